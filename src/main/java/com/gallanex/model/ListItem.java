/*
 * Plain list entry with a label, an enabled flag and a position index.
 */
package com.gallanex.model;

public class ListItem {
    public String label;
    public boolean enabled;
    public int index;

    public ListItem(){

    }
    public ListItem(String label) {
        this.label = label;
    }
}
