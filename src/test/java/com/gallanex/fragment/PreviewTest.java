/*
 * Plays a five-second recording in the preview screen and checks the labels, icon, seekbar and
 * elapsed time through play, a drag, pause, resume and the natural end. All timing comes from
 * moving the main looper's clock, so positions are exact to the millisecond.
 */
package com.gallanex.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.audio.voicechanger.music.editor.R;
import com.gallanex.TestSupport;
import com.gallanex.activity.MainActivity;
import com.gallanex.host.Host;
import com.gallanex.util.AudioFileUtils;
import com.gallanex.util.MediaUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    @Test
    public void playsPausesAndSeeks() throws Exception {
        MainActivity main = Host.start();
        File file = TestSupport.mp3(new File(AudioFileUtils.getRecordDirectory(), "voice.mp3"), 5000);
        MediaUtil.addAudioFile(main, file.getPath());
        ((HomeFragment) TestSupport.top(main)).addFragment(PreviewFragment.newInstance(file.getPath()));
        TestSupport.idle();
        View root = TestSupport.top(main).requireView();
        assertEquals("voice.mp3", text(root, R.id.tv_title));
        assertEquals(MediaUtil.formatFileSize(file.length()) + " | 00:05", text(root, R.id.tv_size));
        assertEquals("00:05", text(root, R.id.tv_end_time));

        ImageView play = root.findViewById(R.id.iv_play);
        SeekBar bar = root.findViewById(R.id.seekbar);
        play.performClick();
        // Two seconds of looper time move playback by exactly 2000 ms. While playing, the button
        // shows ic_play_preview.
        idleFor(2000);
        assertEquals(R.drawable.ic_play_preview, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertEquals(2000, bar.getProgress());
        assertEquals("00:02/", text(root, R.id.tv_time));

        // setProgress alone does not run the touch callbacks, so the start and stop of a drag are
        // called by hand around it. The stop seeks to 3000.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(3000);
        drag.onStopTrackingTouch(bar);
        idleFor(1000);
        // 3000 from the drag plus 1000 ms of play gives 4000.
        assertEquals(4000, bar.getProgress());
        assertEquals("00:04/", text(root, R.id.tv_time));

        // This tap pauses: the icon turns to ic_pause_play and the time holds at 00:04 through the
        // next 2000 ms.
        play.performClick();
        idleFor(2000);
        assertEquals(R.drawable.ic_pause_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertEquals("00:04/", text(root, R.id.tv_time));

        // Resuming from 4000, 2000 ms is more than the 1000 left, so playback ends with the bar at
        // max, the time at 00:05 and the paused icon.
        play.performClick();
        idleFor(2000);
        assertEquals(R.drawable.ic_pause_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertEquals(bar.getMax(), bar.getProgress());
        assertEquals("00:05/", text(root, R.id.tv_time));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
