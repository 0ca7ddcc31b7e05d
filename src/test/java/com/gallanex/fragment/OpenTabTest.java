/*
 * Checks the Open tab's list of audio on the device: which files it shows, how each row reads, the
 * name search, and what the effect button does with and without a recording running. Setup puts
 * three files in Music, registers each in MediaStore with its own time, opens the third tab and
 * waits until loading ends with two rows. Tests then read the rows through the list field.
 */
package com.gallanex.fragment;

import static com.gallanex.TestSupport.addToMediaStore;
import static com.gallanex.TestSupport.idle;
import static com.gallanex.TestSupport.mp3;
import static com.gallanex.TestSupport.row;
import static com.gallanex.TestSupport.toastText;
import static com.gallanex.TestSupport.top;
import static com.gallanex.TestSupport.waitFor;
import static com.gallanex.TestSupport.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.audio.voicechanger.music.editor.R;
import com.fennero.voicechanger.ResultActivity;
import com.gallanex.activity.MainActivity;
import com.gallanex.host.Host;
import com.gallanex.service.RecordService;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OpenTabTest {
    private MainActivity main;
    private RecyclerView list;
    private File song;

    /** A two-second mp3 and wav and a half-second mp3 in Music; then Home → Open tab. */
    @Before
    public void start() throws Exception {
        Host.install();
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // The times are one second apart, with Beep oldest and Talk newest, so the list order is
        // fixed.
        long now = System.currentTimeMillis();
        addToMediaStore(mp3(new File(music, "Beep.mp3"), 500), "audio/mpeg", now - 3000);
        addToMediaStore(song = mp3(new File(music, "Song.mp3"), 2000), "audio/mpeg", now - 2000);
        addToMediaStore(wav(new File(music, "Talk.wav"), 2000), "audio/x-wav", now - 1000);
        main = Host.start();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        View page = ((HomeFragment) top(main)).getPageFragment(2).requireView();
        list = page.findViewById(R.id.listAvaiableAudio);
        View progress = page.findViewById(R.id.progress_bar);
        // The list has two rows, not three: the 500 ms Beep is left out and both two-second files
        // are kept.
        waitFor(() -> progress.getVisibility() == View.GONE && list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void listsTheLongEnoughFilesAndFiltersThemByName() {
        // Newest comes first, so Talk.wav, added at now - 1000, is row 0 and Song.mp3 is row 1.
        // Only the wav size is exact; the mp3 size is checked by pattern.
        assertEquals("Talk.wav", text(0, R.id.tvNameAudio));
        assertEquals("00:02   31.3 kB   wav", text(0, R.id.tvTimeAudio));
        assertEquals("Song.mp3", text(1, R.id.tvNameAudio));
        assertTrue(text(1, R.id.tvTimeAudio).matches("00:02   \\d+(\\.\\d)? kB   mp3"));
        // Row numbers count from 1, so row 1 shows 2.
        assertEquals("2", text(1, R.id.tvNumberAudio));

        EditText search = main.findViewById(R.id.edtSearch);
        // Mixed case still matches Song.mp3, so the filter ignores case. Clearing the text brings
        // both rows back.
        search.setText("sONG");
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Song.mp3", text(0, R.id.tvNameAudio));
        search.setText("");
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void effectButtonOpensTheVoiceEffectScreenOnTheFile() {
        row(list, 1).findViewById(R.id.viewEffectAudio).performClick();
        idle();
        ResultActivity screen = (ResultActivity) top(main);
        // The tapped row's full path reaches the screen under key_path_file_change_voice.
        assertEquals(song.getPath(), screen.requireArguments().getString("key_path_file_change_voice"));
        assertEquals("Song.mp3", ((TextView) screen.requireView().findViewById(R.id.tvNameDetail)).getText().toString());
    }

    @Test
    public void effectButtonRefusesWhileARecordingRuns() {
        ((HomeFragment) top(main)).getPageFragment(1).requireView().findViewById(R.id.ivRecord).performClick();
        idle();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The system has created the recording service; its start command is not needed here.
        ServiceController<RecordService> recording = Robolectric.buildService(RecordService.class, start).create();
        // With the recording service only created, the effect tap is refused with
        // please_stop_recording and Home stays on top.
        row(list, 1).findViewById(R.id.viewEffectAudio).performClick();
        idle();
        assertEquals(main.getString(R.string.please_stop_recording), toastText());
        assertTrue(top(main) instanceof HomeFragment);
        recording.destroy();
    }

    private String text(int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }
}
