// Stand-in for the FMOD engine's Java side (org.fmod.FMOD, fmod.jar, not obtainable): keeps
// whether the engine is set up.
package org.fmod;

import android.content.Context;

public class FMOD {
    private static boolean initialized;

    private FMOD() {
    }

    public static boolean init(Context context) {
        initialized = context != null;
        return initialized;
    }

    public static void close() {
        initialized = false;
    }
}
