/*
 * Central constants: pitch and speed defaults, key strings for intents and preferences, and a temp
 * directory path derived from external storage.
 */
package com.gallanex.util;

import android.os.Environment;

public class AppConstants {

    public static final String FOLDER_NAME = "VoiceChanger";

    /**
     * The default pitch of 10 sits midway between MIN_PITCH 9 and MAX_PITCH 11.
     */
    public static final int DEFAULT_PITCH = 10;
    public static final int MAX_PITCH = 11;
    public static final int MIN_PITCH = 9;
    public static final int DEFAULT_SPEED = 10;

    public static final String KEY_NEW_PATH = "key_new_path";
    public static final String PATH_CUSTOM = "path_custom";
    public static final String KEY_TITLE = "key_title";
    public static String CROSS_APPS_URL = "http://crossapps.example/cross_apps.txt";
    public static final String TEMP_SUFFIX = ".temp";
    public static final String KEY_PATH_FILE_CHANGE_VOICE = "key_path_file_change_voice";
    public static final String KEY_POS_AUDIO = "key_pos_audio";
    public static final int NONE_INDEX = 0;
    public static final String KEY_MODEL_SAVE = "key_model_save";
    public static final int MAX_ITEMS = 999;

    /**
     * Computed once at class load as the external storage root, then VoiceChanger, then .temp, for
     * example /storage/emulated/0/VoiceChanger/.temp.
     */
    public static String TEMP_DIR = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + FOLDER_NAME + "/" + AppConstants.TEMP_SUFFIX);

}
