/*
 * Checks that launch ends on the home screen with three tabs and the middle one selected, and that
 * each tab changes both the title and the page fragment.
 */
package com.gallanex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.audio.voicechanger.music.editor.R;
import com.gallanex.fragment.HomeFragment;
import com.gallanex.fragment.OpenStudioFragment;
import com.gallanex.fragment.RecordFragment;
import com.gallanex.fragment.SaveAudioFragment;
import com.gallanex.host.Host;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashOpensHomeWithItsThreeTabs() {
        MainActivity main = Host.start();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        TextView title = main.findViewById(R.id.tvTitleHome);
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(main.getString(R.string.voice_changer), title.getText().toString());

        // Both arrays are indexed by tab position, so titles[tab] and pages[tab] give what each
        // tab must show.
        int[] titles = {R.string.save_audio, R.string.voice_changer, R.string.open_audio};
        Class<?>[] pages = {SaveAudioFragment.class, RecordFragment.class, OpenStudioFragment.class};
        // The order 0, 2, 1 makes each switch come from a different tab and ends on the start tab.
        // Tab 1 is already selected, so visiting it first would only reselect it.
        for (int tab : new int[]{0, 2, 1}) {
            tabs.getTabAt(tab).select();
            // The title and page are read only after pending main-thread work has run.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(main.getString(titles[tab]), title.getText().toString());
            assertTrue(pages[tab].isInstance(home.getPageFragment(tab)));
        }
    }
}
