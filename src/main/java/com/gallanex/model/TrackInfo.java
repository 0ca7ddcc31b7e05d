/*
 * Mutable holder for a track's title, artist, album and duration, with plain getters and setters.
 * No value is checked, so the strings stay null and the duration stays 0 until they are set.
 */
package com.gallanex.model;

public class TrackInfo {
    private String title;
    private String artist;
    private String album;
    private int duration;

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public int getDuration() {
        return duration;
    }

    public String getAlbum() {
        return album;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setAlbum(String album) {
        this.album = album;
    }
}
