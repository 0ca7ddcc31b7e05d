/*
 * Tests the Saved tab, which lists recordings under day headers, plays them through a bottom
 * player, and renames or deletes them from a per-row action sheet. Setup registers three
 * recordings at fixed times relative to today, opens the first tab and waits for three rows.
 * Several tests check that playback follows the right file when the list reloads, when rows shift,
 * or when a row is deleted mid-reload. The helpers open the sheet, confirm deletions, rename
 * through the dialog, and count MediaStore rows for a path.
 */
package com.gallanex.fragment;

import static com.gallanex.TestSupport.addToMediaStore;
import static com.gallanex.TestSupport.dialogView;
import static com.gallanex.TestSupport.idle;
import static com.gallanex.TestSupport.mp3;
import static com.gallanex.TestSupport.row;
import static com.gallanex.TestSupport.toastText;
import static com.gallanex.TestSupport.top;
import static com.gallanex.TestSupport.waitFor;
import static com.gallanex.TestSupport.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.audio.voicechanger.music.editor.R;
import com.gallanex.activity.MainActivity;
import com.gallanex.host.Host;
import com.gallanex.util.AudioFileUtils;
import com.gallanex.util.TimeFormatter;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SavedTabTest {
    /**
     * Milliseconds in a day, used to place recordings on earlier dates.
     */
    private static final long DAY = 24 * 3600_000L;
    /**
     * Read once per test instance, so every time in a test is placed relative to the same moment.
     */
    private final long today = System.currentTimeMillis();
    private MainActivity main;
    private SaveAudioFragment saved;
    private RecyclerView list;
    private File dir;

    /** Three recordings, the two older ones from three days ago; then Home → Saved tab. */
    @Before
    public void start() throws Exception {
        Host.install();
        dir = new File(AudioFileUtils.getRecordDirectory());
        addToMediaStore(wav(new File(dir, "first.wav"), 2000), "audio/x-wav", today - 3 * DAY);
        // second.mp3 is 60 s newer than first.wav on the same day, so it sorts above it.
        addToMediaStore(mp3(new File(dir, "second.mp3"), 3000), "audio/mpeg", today - 3 * DAY + 60_000);
        addToMediaStore(wav(new File(dir, "third.wav"), 1000), "audio/x-wav", today);
        main = Host.start();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(0).select();
        saved = (SaveAudioFragment) ((HomeFragment) top(main)).getPageFragment(0);
        list = saved.requireView().findViewById(R.id.listSaveAudio);
        loaded(3);
    }

    @Test
    public void listsTheRecordingsUnderDayHeadersWithDurationsAndSizes() {
        // Newest comes first, so third.wav, from today, heads row 0 and row 1 heads the older day.
        // Row 2 shares that day and shows no header.
        assertEquals(TimeFormatter.formatDate(today, "EEE, MMM dd, yyyy"), text(0, R.id.section_title));
        assertEquals(TimeFormatter.formatDate(today - 3 * DAY, "EEE, MMM dd, yyyy"), text(1, R.id.section_title));
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.view_section).getVisibility());
        String[] names = {"third.wav", "second.mp3", "first.wav"};
        for (int i = 0; i < 3; i++) {
            assertEquals(String.valueOf(i + 1), text(i, R.id.tvNumberAudio));
            assertEquals(names[i], text(i, R.id.tvNameAudio));
        }
        // One second of wav shows 15.7 kB and two seconds 31.3 kB; only the mp3 size is checked by
        // pattern.
        assertEquals("00:01   15.7 kB   wav", text(0, R.id.tvTimeAudio));
        assertTrue(text(1, R.id.tvTimeAudio).matches("00:03   \\d+(\\.\\d)? kB   mp3"));
        assertEquals("00:02   31.3 kB   wav", text(2, R.id.tvTimeAudio));
    }

    @Test
    public void playsARowThenTheNextAndThePrevious() {
        row(list, 1).findViewById(R.id.viewCenter).performClick();
        idle();
        assertPlaying(1, "second.mp3", "00:03");
        // 1100 ms of looper time puts playback at 1.1 s, shown as 00:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("00:01", screenText(R.id.tvTimeCurrent));

        // Next moves down to row 2 and starts first.wav from 00:00.
        saved.requireView().findViewById(R.id.ivNextAudio).performClick();
        idle();
        assertPlaying(2, "first.wav", "00:02");
        assertEquals("00:00", screenText(R.id.tvTimeCurrent));

        saved.requireView().findViewById(R.id.ivBackAudio).performClick();
        idle();
        assertPlaying(1, "second.mp3", "00:03");
    }

    @Test
    public void renameRefusesEmptyExistingAndSpecialNamesThenRenames() throws Exception {
        // Each refusal leaves the name unchanged: an empty name, a name that clashes with
        // first.wav because the extension is kept, and a name with a colon.
        rename(0, "");
        assertEquals(main.getString(R.string.file_name_empty), toastText());
        rename(0, "first");
        assertEquals(main.getString(R.string.file_name_is_exist), toastText());
        rename(0, "a:b");
        assertEquals(main.getString(R.string.file_can_not_contain_special_character), toastText());
        assertEquals("third.wav", text(0, R.id.tvNameAudio));

        rename(0, "voice");
        // The rename keeps .wav, moves the file on disk and points the MediaStore row at the new
        // path.
        waitFor(() -> "voice.wav".equals(text(0, R.id.tvNameAudio)));
        assertEquals(main.getString(R.string.rename_file_successfully), toastText());
        assertFalse(new File(dir, "third.wav").exists());
        assertTrue(new File(dir, "voice.wav").exists());
        assertEquals(1, rows(new File(dir, "voice.wav")));
        assertEquals(0, rows(new File(dir, "third.wav")));
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndItsRow() throws Exception {
        // deleteRow leaves the confirmation's listener posted. loaded waits until it has run and
        // the list has reloaded with two rows.
        deleteRow(2);
        loaded(2);
        assertEquals(main.getString(R.string.delete_succes), toastText());
        assertFalse(new File(dir, "first.wav").exists());
        assertEquals(0, rows(new File(dir, "first.wav")));
        assertEquals("second.mp3", text(1, R.id.tvNameAudio));
    }

    @Test
    public void thePlayingRowStaysCurrentWhenTheListReloads() throws Exception {
        row(list, 1).findViewById(R.id.viewCenter).performClick();
        idle();
        // A new recording comes first and moves the playing row down.
        addToMediaStore(wav(new File(dir, "fourth.wav"), 1000), "audio/x-wav", today + 60_000);
        // The key_add_new_file broadcast makes the tab reload. fourth.wav, a minute newer than
        // third.wav, becomes row 0 and pushes the playing second.mp3 from row 1 to row 2.
        main.sendBroadcast(new Intent("key_add_new_file"));
        loaded(4);
        // Back from row 2 gives row 1, third.wav, which only holds if the player followed its file
        // to the new row.
        saved.requireView().findViewById(R.id.ivBackAudio).performClick();
        idle();
        assertPlaying(1, "third.wav", "00:01");

        // Deleting another row keeps the player's row current.
        deleteRow(3);
        loaded(3);
        // Row 3 was first.wav, so the rows are now fourth, third and second. Next from third.wav
        // at row 1 plays second.mp3 at row 2.
        saved.requireView().findViewById(R.id.ivNextAudio).performClick();
        idle();
        assertPlaying(2, "second.mp3", "00:03");
    }

    @Test
    public void aRowPlaysItsFileAfterThePausedRowIsDeleted() throws Exception {
        row(list, 0).findViewById(R.id.viewCenter).performClick();
        idle();
        // This tap pauses the row-0 file before that row is deleted.
        saved.requireView().findViewById(R.id.ivPlayAudio).performClick();
        idle();
        deleteRow(0);
        loaded(2);
        // The new row 0, second.mp3, must play its own file, not the deleted one.
        row(list, 0).findViewById(R.id.viewCenter).performClick();
        idle();
        assertPlaying(0, "second.mp3", "00:03");
    }

    @Test
    public void aRowTappedWhileTheListReloadsPlaysTheFileItShows() throws Exception {
        // This row view is kept from before the delete; it shows second.mp3.
        View second = row(list, 1);
        deleteRow(0);
        // Runs just the posted confirmation listener, which starts the delete and the reload
        // without letting the reload's result reach the list.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The reload's query ends before the main thread takes its result.
        Thread.sleep(1000);
        // There is no idle after the tap: the player's data source must already be the file this
        // row shows, even though the list still holds the old rows.
        second.findViewById(R.id.viewCenter).performClick();
        assertEquals(DataSource.toDataSource(new File(dir, "second.mp3").getPath()),
                shadowOf(saved.getMediaPlayer()).getDataSource());
    }

    @Test
    public void aSheetRestoredWithTheScreenOpensItsFile() {
        sheet(0);
        // recreate replaces the activity, so the new MainActivity is found among the resumed
        // activities and the sheet among its fragments.
        main.recreate();
        idle();
        for (Activity recreated : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (recreated instanceof MainActivity) {
                main = (MainActivity) recreated;
            }
        }
        FileActionSheet restored = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FileActionSheet) {
                restored = (FileActionSheet) f;
            }
        }
        restored.requireView().findViewById(R.id.viewOpenFile).performClick();
        idle();
        // The restored sheet still knows its file and fires a view intent.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
    }

    private void loaded(int count) throws InterruptedException {
        View progress = saved.requireView().findViewById(R.id.progress_bar);
        // The hidden progress bar marks a finished load, and the count confirms it is the load
        // expected.
        waitFor(() -> progress.getVisibility() == View.GONE && list.getAdapter().getItemCount() == count);
    }

    /**
     * Playing means the player is on the named file and running, the bottom bar is visible with
     * the file's length in tvEnd, and the row at position shows its wave.
     */
    private void assertPlaying(int position, String name, String end) {
        assertEquals(DataSource.toDataSource(new File(dir, name).getPath()),
                shadowOf(saved.getMediaPlayer()).getDataSource());
        assertTrue(saved.getMediaPlayer().isPlaying());
        assertEquals(View.VISIBLE, saved.requireView().findViewById(R.id.viewBottom).getVisibility());
        assertEquals(end, screenText(R.id.tvEnd));
        assertEquals(View.VISIBLE, row(list, position).findViewById(R.id.viewWave).getVisibility());
    }

    /**
     * Opens the row's action sheet and returns the first FileActionSheet among the activity's
     * fragments, failing the test if there is none.
     */
    private FileActionSheet sheet(int position) {
        row(list, position).findViewById(R.id.viewShowBottomSheet).performClick();
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FileActionSheet) {
                return (FileActionSheet) f;
            }
        }
        throw new AssertionError("no sheet");
    }

    /** Deletes the row through its sheet; the confirmation's listener is posted, not yet run. */
    private void deleteRow(int position) {
        sheet(position).requireView().findViewById(R.id.viewdele).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void rename(int position, String name) {
        sheet(position).requireView().findViewById(R.id.viewRename).performClick();
        idle();
        ((EditText) dialogView(R.id.edtName)).setText(name);
        dialogView(R.id.viewOK).performClick();
        idle();
    }

    private String text(int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private String screenText(int id) {
        return ((TextView) saved.requireView().findViewById(id)).getText().toString();
    }

    /**
     * Counts MediaStore audio rows whose DATA path equals this file's path: 1 while it is
     * registered, 0 after it is deleted or renamed away.
     */
    private int rows(File file) {
        try (Cursor c = main.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.DATA + "=?", new String[]{file.getPath()}, null)) {
            return c.getCount();
        }
    }
}
