/*
 * Exercises the custom voice editor, opened on a 1.5-second recording: typed pitch and tempo
 * values, playback to the end, saving under a chosen name, and cancelling a save. Setup opens the
 * voice screen on the file and taps the first voice type. Every test then works through the
 * editor's view, held in the editor field. The helpers click, type a value through the input
 * dialog, and read labels or the play icon's drawable resource.
 */
package com.gallanex.fragment;

import static com.gallanex.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;


import com.audio.voicechanger.music.editor.R;
import com.fennero.voicechanger.ResultActivity;
import com.gallanex.activity.MainActivity;
import com.gallanex.host.Host;
import com.gallanex.util.AudioFileUtils;
import com.smp.soundtouchandroid.u;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CustomEditorTest {
    private MainActivity main;
    private View editor;

    @Before
    public void openEditor() throws Exception {
        main = Host.start();
        // The 1500 ms length sets the end label and the seekbar bounds checked in
        // playReachesTheEnd.
        openVoiceScreen(main, mp3(new File(AudioFileUtils.getRecordDirectory(), "take1.mp3"), 1500));
        row(main.findViewById(R.id.listTypeVoice), 0).performClick();
        idle();
        editor = top(main).getView();
    }

    @Test
    public void typedValuesAreClampedOrRefused() {
        // Pitch 20 is brought down to +12.0 and tempo 10 up to 25%, the edges of their ranges.
        typeValue(R.id.iv_input_pitch, "20");
        assertEquals("Pitch: +12.0", text(R.id.tv_pitch));
        typeValue(R.id.iv_input_tempo, "10");
        assertEquals("Tempo: 25%", text(R.id.tv_tempo));
        // A lone dot is refused with a toast, and the tempo bar keeps its earlier value; 25% sits
        // at progress 0.
        typeValue(R.id.iv_input_tempo, ".");
        assertEquals(main.getString(R.string.please_input_value), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((SeekBar) editor.findViewById(R.id.seekbar_tempo)).getProgress());
    }

    @Test
    public void playReachesTheEnd() throws Exception {
        SeekBar time = editor.findViewById(R.id.seekbar_time_play);
        // 1500 ms shows as 00:01, in whole seconds only, and the bar's max may be up to 100 ms off
        // the file length.
        assertEquals("00:01", text(R.id.tv_run_end));
        assertTrue(time.getMax() >= 1400 && time.getMax() <= 1600);
        click(R.id.iv_play);
        // While playing, the button shows ic_play_audio. It goes back to ic_pause_audio once
        // playback ends.
        assertEquals(R.drawable.ic_play_audio, playIcon());
        // A one-slot array keeps the largest progress seen across polls, because the lambda may
        // only capture effectively final locals.
        int[] furthest = {0};
        waitFor(() -> (furthest[0] = Math.max(furthest[0], time.getProgress())) > 0 && playIcon() == R.drawable.ic_pause_audio);
        // The polled peak stays below max. After the end, the start label and the bar are back at
        // zero.
        assertTrue(furthest[0] < time.getMax());
        assertEquals("00:00", text(R.id.tv_run_start));
        assertEquals(0, time.getProgress());
    }

    @Test
    public void savesAndOpensPreview() throws Exception {
        click(R.id.ivSave);
        EditText name = (EditText) dialogView(R.id.edt_input_name);
        assertTrue(name.getText().toString().startsWith("VC_"));
        name.setText("custom take");
        dialogView(R.id.tv_next).performClick();
        waitFor(() -> top(main) instanceof PreviewFragment);

        File saved = new File(AudioFileUtils.getRecordDirectory(), "custom take.mp3");
        assertTrue(saved.length() > 0);
        // Exactly one MediaStore row must point at the saved file's path.
        try (Cursor row = main.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, "_data=?", new String[]{saved.getPath()}, null)) {
            assertEquals(1, row.getCount());
        }
        idle();
        assertEquals("custom take.mp3", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void cancelRemovesTheFilesAndBackReturns() throws Exception {
        click(R.id.ivSave);
        ((EditText) dialogView(R.id.edt_input_name)).setText("custom take");
        dialogView(R.id.tv_next).performClick();
        dialogView(R.id.tv_cancel).performClick();
        u exporter = ReflectionHelpers.getField(top(main), "exporter");
        waitFor(exporter::B);
        Thread.sleep(100);
        idle();

        // A cancelled save leaves neither the named output nor any file in the temp directory, and
        // the editor stays on top. The navigation button then goes back to ResultActivity.
        assertFalse(new File(AudioFileUtils.getRecordDirectory(), "custom take.mp3").exists());
        assertEquals(0, new File(AudioFileUtils.getTempDirectory(main)).list().length);
        assertTrue(top(main) instanceof CustomEditorFragment);
        click(R.id.ivNavi);
        assertTrue(top(main) instanceof ResultActivity);
    }

    private void typeValue(int button, String value) {
        click(button);
        ((EditText) dialogView(R.id.edt_input)).setText(value);
        dialogView(R.id.tv_ok).performClick();
        idle();
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    private int playIcon() {
        return shadowOf(((ImageView) editor.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId();
    }
}
