/*
 * Holds one shared ListenerHolder, created on first getInstance under a class lock. Its single
 * RecordListener slot lets the recording service report to whichever listener was set last, and
 * each setListener replaces the previous one.
 */
package com.gallanex.callback;

public class ListenerHolder {

    private static ListenerHolder instance;
    private RecordListener listener;

    public static ListenerHolder getInstance() {
        synchronized (ListenerHolder.class) {
            if (instance == null) {
                synchronized (ListenerHolder.class) {
                    instance = new ListenerHolder();
                }
            }
            return instance;
        }
    }

    public RecordListener getListener() {
        return listener;
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }
}
