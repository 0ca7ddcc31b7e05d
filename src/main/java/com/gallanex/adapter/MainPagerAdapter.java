/*
 * Supplies a fixed set of three pages to a FragmentPagerAdapter: SaveAudioFragment, RecordFragment
 * and OpenStudioFragment, at the positions given by the TAB_ constants. The icon arrays follow the
 * same order. getItem creates a new fragment on each call and records it in currentFragment.
 */
package com.gallanex.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.audio.voicechanger.music.editor.R;
import com.gallanex.fragment.OpenStudioFragment;
import com.gallanex.fragment.RecordFragment;
import com.gallanex.fragment.SaveAudioFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {
    public static final int TAB_SAVED = 0;
    public static final int TAB_RECORD = 1;
    public static final int TAB_OPEN_FOLDER = 2;
    public static final int TAB_COUNT = 3;
    /**
     * Both icon arrays are indexed by the TAB_ positions, so their order and length must match the
     * constants and TAB_COUNT.
     */
    public static final int[] TAB_ICONS = new int[]{
            R.drawable.ic_saved_audios,
            R.drawable.ic_record,
            R.drawable.ic_open_folder};
    public static final int[] TAB_ICONS_PRESSED = new int[]{
            R.drawable.ic_saved_audios_press,
            R.drawable.ic_record_press,
            R.drawable.ic_open_folder_press};

    /**
     * Holds the fragment created last. FragmentPagerAdapter calls getItem only for positions it
     * has no fragment for, so this need not be the visible page.
     */
    private Fragment currentFragment = null;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case TAB_SAVED:
                currentFragment = SaveAudioFragment.newInstance();
                break;
            case TAB_RECORD:
                currentFragment = RecordFragment.newInstance();
                break;
            case TAB_OPEN_FOLDER:
                currentFragment = OpenStudioFragment.newInstance();
                break;
            // An out-of-range position leaves currentFragment unchanged, so the call returns the
            // previous fragment, or null if none has been created yet.
            default:
                break;
        }
        return currentFragment;
    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }
}
