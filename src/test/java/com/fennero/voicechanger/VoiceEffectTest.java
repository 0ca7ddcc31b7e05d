/*
 * Robolectric tests of the voice-effect screen opened on a two-second MP3 in the record directory.
 * They cover preview and save with an effect, cancelling during a save, and rejected file names.
 * Each test drives the real list, dialogs and toasts, then checks the files on disk and the
 * MediaStore.
 */
package com.fennero.voicechanger;

import static com.gallanex.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.audio.voicechanger.music.editor.R;
import com.gallanex.activity.MainActivity;
import com.gallanex.fragment.PreviewFragment;
import com.gallanex.host.Host;
import com.gallanex.util.AudioFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VoiceEffectTest {
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void openRecording() throws Exception {
        main = Host.start();
        // Writes the tone first, so the screen opens on a real file named take1.mp3.
        openVoiceScreen(main, mp3(new File(AudioFileUtils.getRecordDirectory(), "take1.mp3"), 2000));
        list = main.findViewById(R.id.listTypeVoice);
    }

    @Test
    public void previewsAndSavesWithRobotVoice() throws Exception {
        assertEquals("take1.mp3", ((TextView) main.findViewById(R.id.tvNameDetail)).getText().toString());
        // One row per effect; index 0 is Original, so row 1 is the Robot effect.
        assertEquals(26, list.getAdapter().getItemCount());
        View robot = row(list, 1);
        assertEquals("Robot", ((TextView) robot.findViewById(R.id.tvNameVoice)).getText().toString());
        robot.performClick();
        idle();
        // Selecting an effect switches that row's icon to ic_play_change.
        assertEquals(R.drawable.ic_play_change, playIcon(1));

        // Lets real time pass before the next tap on the list.
        Thread.sleep(350);
        row(list, 1).findViewById(R.id.ivSave).performClick();
        EditText name = (EditText) dialogView(R.id.edt_input_name);
        // The suggested name ends with the effect's name after an underscore.
        assertTrue(name.getText().toString().endsWith("_Robot"));
        name.setText("robot take");
        dialogView(R.id.tv_next).performClick();
        // Polls, advancing the main looper, until PreviewFragment is on top.
        waitFor(() -> top(main) instanceof PreviewFragment);

        File saved = new File(AudioFileUtils.getRecordDirectory(), "robot take.mp3");
        assertTrue(saved.length() > 0);
        assertTrue(toastText().startsWith(main.getString(R.string.create_file_voice_change)));
        // The saved file must have exactly one MediaStore row matching its path.
        try (Cursor row = main.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, "_data=?", new String[]{saved.getPath()}, null)) {
            assertEquals(1, row.getCount());
        }
        idle();
        assertEquals("robot take.mp3", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        // The preview ends with row 1 showing the pause icon.
        assertEquals(R.drawable.ic_pause_change, playIcon(1));
    }

    @Test
    public void cancelStopsTheSaveAndRemovesItsFiles() throws Exception {
        row(list, 2).findViewById(R.id.ivSave).performClick();
        String name = ((EditText) dialogView(R.id.edt_input_name)).getText().toString();
        dialogView(R.id.tv_next).performClick();
        // Taps the cancel view of the dialog shown after the name is confirmed.
        dialogView(R.id.tv_cancel).performClick();
        // Waits until the effect-processing flag drops.
        waitFor(() -> !ResultActivity.libIsRunning);
        idle();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Neither the output nor any temporary file may remain, and the screen must stay in place.
        assertFalse(new File(AudioFileUtils.getRecordDirectory(), name + ".mp3").exists());
        assertEquals(0, new File(AudioFileUtils.getTempDirectory(main)).list().length);
        assertTrue(top(main) instanceof ResultActivity);
    }

    @Test
    public void refusesBadNames() throws Exception {
        row(list, 1).findViewById(R.id.ivSave).performClick();
        ((EditText) dialogView(R.id.edt_input_name)).setText("robot-take");
        // A hyphen is refused with a toast before any processing starts.
        dialogView(R.id.tv_next).performClick();
        assertEquals(main.getString(R.string.file_can_not_contain_special_character), toastText());

        Thread.sleep(350);
        row(list, 1).findViewById(R.id.ivSave).performClick();
        ((EditText) dialogView(R.id.edt_input_name)).setText("take1");
        // "take1" clashes with the existing take1.mp3 and is refused.
        dialogView(R.id.tv_next).performClick();
        assertEquals(main.getString(R.string.file_name_is_exist), toastText());

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ResultActivity.libIsRunning);
        // Only the original recording remains in the directory.
        assertEquals(1, new File(AudioFileUtils.getRecordDirectory()).list().length);
    }

    private int playIcon(int position) {
        // The resource id the row's play icon was created from, read through its Robolectric
        // shadow.
        return shadowOf(((ImageView) row(list, position).findViewById(R.id.ivPlay)).getDrawable()).getCreatedFromResId();
    }
}
