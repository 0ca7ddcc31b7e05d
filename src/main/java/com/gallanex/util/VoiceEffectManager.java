/*
 * Singleton cache of voice effect names from the voice_arrays resource, a fixed table of effect
 * icons, and ListItem wrappers made from the names. Names load on first use by either name getter
 * or by loadVoices; icons and items are rebuilt together by loadVoices, which getVoiceItems and
 * getVoiceItem call when the item list is null or empty and getVoiceIcon calls when the icons are
 * null. Out-of-range indexes return null, an empty string or -1 rather than throwing.
 */
package com.gallanex.util;

import android.content.Context;

import com.audio.voicechanger.music.editor.R;
import com.gallanex.model.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazily caches voice effect names, icons and list items. An index refers to the same effect in
 * all three, so the voice_arrays order must match the voiceIcons order.
 */
public class VoiceEffectManager {
    public String[] voiceNames;
    public int[] voiceIcons;
    public List<ListItem> voiceItems;
    private static VoiceEffectManager instance;

    /**
     * The whole null check runs under one class lock, so concurrent first calls still create a
     * single instance; the inner block re-enters the same monitor.
     */
    public static VoiceEffectManager getInstance() {
        synchronized (VoiceEffectManager.class) {
            if (instance == null) {
                synchronized (VoiceEffectManager.class) {
                    instance = new VoiceEffectManager();
                }
            }

            return instance;
        }

    }

    public String[] getVoiceNames(Context context) {
        if (voiceNames == null) {
            voiceNames = context.getResources().getStringArray(R.array.voice_arrays);
        }
        return voiceNames;
    }

    public List<ListItem> getVoiceItems(Context context) {
        if(voiceItems == null || voiceItems.size() == 0 ){
            loadVoices(context);
        }
        return voiceItems;
    }

    public ListItem getVoiceItem(Context context, int index) {
        if(voiceItems == null || voiceItems.size() == 0 ){
            loadVoices(context);
        }
        // Valid indexes run from 0 to size - 1; anything else returns null.
        if (index < 0 || index > voiceItems.size() - 1) return null;
        return voiceItems.get(index);
    }

    public String getVoiceName(Context context, int index) {

        if (voiceNames == null) {
            voiceNames = context.getResources().getStringArray(R.array.voice_arrays);
        }

        if (index < 0 || index > voiceNames.length - 1) return "";
        return voiceNames[index];
    }

    public int getVoiceIcon(Context context, int index) {
        if (voiceIcons == null) {
            loadVoices(context);
        }
        if (index < 0 || index > voiceIcons.length - 1) return -1;
        return voiceIcons[index];
    }

    public void loadVoices(Context context) {
        // Rebuilt on every loadVoices call; the table holds 26 drawables.
        voiceIcons = new int[]{R.drawable.ic_change_normal,
                R.drawable.ic_change_robot,
                R.drawable.ic_change_chipmunk,
                R.drawable.ic_change_child,
                R.drawable.ic_change_oldman,
                R.drawable.ic_change_martian,
                R.drawable.ic_change_chorus,
                R.drawable.ic_change_bee,
                R.drawable.ic_change_foreigner,
                R.drawable.ic_change_nervous,
                R.drawable.ic_change_drunk,
                R.drawable.ic_change_valley,
                R.drawable.ic_change_church,
                R.drawable.ic_change_telephone,
                R.drawable.ic_change_underwater,
                R.drawable.ic_change_twisted_tongue,
                R.drawable.ic_change_duck,
                R.drawable.ic_change_creepy_movie,
                R.drawable.ic_change_devil,
                R.drawable.ic_change_big_robot,
                R.drawable.ic_change_small_robot,
                R.drawable.ic_change_alien,
                R.drawable.ic_change_giant,
                R.drawable.ic_change_fan,
                R.drawable.ic_change_big__alien,
                R.drawable.ic_change_hoarse};


        // An existing list is cleared and refilled in place, so callers holding the list from
        // getVoiceItems see the new contents.
        if (voiceItems == null) {
            voiceItems = new ArrayList<>();
        } else {
            voiceItems.clear();
        }


        // Names already cached by a getter are reused instead of read again.
        if (voiceNames == null) {
            voiceNames = context.getResources().getStringArray(R.array.voice_arrays);
        }

        // The item count follows voiceNames.length alone; the 26-entry icon table is not
        // consulted.
        int size = voiceNames.length;
        for (int i = 0; i < size; i++) {
            voiceItems.add(new ListItem(voiceNames[i]));
        }
    }
}
