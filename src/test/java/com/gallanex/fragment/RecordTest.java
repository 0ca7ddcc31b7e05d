/*
 * Drives recording from the record tab through RecordService: a normal three-second take, a take
 * cut off by a full disk, a take whose file cannot be created, and a denied microphone. Tapping
 * the record button only asks for the service. deliver plays the system's part: it takes the next
 * started service intent and runs it through a created service. Each tap must be followed by a
 * deliver call, and the second call reuses the running service.
 */
package com.gallanex.fragment;

import static com.gallanex.TestSupport.idle;
import static com.gallanex.TestSupport.toastText;
import static com.gallanex.TestSupport.top;
import static com.gallanex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.audio.voicechanger.music.editor.R;
import com.fennero.voicechanger.ResultActivity;
import com.gallanex.activity.MainActivity;
import com.gallanex.host.Host;
import com.gallanex.service.RecordService;
import com.gallanex.util.AudioFileUtils;
import com.mpatric.mp3agic.Mp3File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    private MainActivity main;
    private RecordFragment record;

    @Before
    public void openRecordTab() {
        main = Host.start();
        record = (RecordFragment) ((HomeFragment) top(main)).getPageFragment(1);
    }

    @Test
    public void threeSecondsRecordedOpenInTheVoiceEffectScreen() throws Exception {
        tapRecord();
        ServiceController<RecordService> service = deliver(null);
        TextView time = record.getView().findViewById(R.id.tvTimeRecord);
        // The timer reaching 00:00:03 shows three seconds have passed while the service runs in
        // the foreground with the running_record notification.
        waitFor(() -> time.getText().toString().equals("00:00:03"));
        assertEquals(main.getString(R.string.running_record),
                shadowOf(service.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
        tapRecord();
        // The stop tap's intent goes to the same service instance.
        deliver(service);
        assertEquals(main.getString(R.string.stop_record), toastText());
        waitFor(() -> top(main) instanceof ResultActivity);

        File[] files = new File(AudioFileUtils.getRecordDirectory()).listFiles();
        assertEquals(1, files.length);
        long ms = new Mp3File(files[0]).getLengthInMilliseconds();
        // The host's recorder reads half-second blocks; a stop ends the recording at the block being read.
        assertTrue(ms + " ms", ms >= 2500 && ms < 4000);
        assertEquals(files[0].getName(), ((TextView) main.findViewById(R.id.tvNameDetail)).getText().toString());
        // The row must carry the file's path and byte size, and a duration within 100 ms of the
        // mp3's own length.
        try (Cursor row = main.getContentResolver().query(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                new String[]{"_data", "_size", "duration"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(files[0].getPath(), row.getString(0));
            assertEquals(files[0].length(), row.getLong(1));
            assertEquals(ms, row.getLong(2), 100);
        }
    }

    @Test
    public void aRecordingCutOffBeforeAnySoundIsTooSmall() throws Exception {
        tapRecord();
        // The disk fills before the recorder reads anything.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
        // With no free blocks the take ends before any data. A too-small message then appears as a
        // custom toast and the app stays on Home.
        deliver(null);
        waitFor(() -> customToastShown(main.getString(R.string.file_is_too_small)));
        assertTrue(top(main) instanceof HomeFragment);
    }

    @Test
    public void aRecordingThatCannotOpenItsFileIsRefused() throws Exception {
        // A plain file holds the record folder's name, so the recording's file cannot be opened.
        File folder = new File(AudioFileUtils.getRecordDirectory());
        // delete only succeeds on an empty folder, so the record directory must hold nothing at
        // this point.
        assertTrue(folder.delete() && folder.createNewFile());
        tapRecord();
        deliver(null);
        // No wait is needed here: the refusal toast is already shown once deliver has run the
        // start command and drained the looper, and the button is back to ic_btn_pause.
        assertTrue(customToastShown(main.getString(R.string.msg_not_support_record)));
        assertFalse(RecordService.isRecording);
        assertEquals(R.drawable.ic_btn_pause, shadowOf(((ImageView) record.getView().findViewById(R.id.ivRecord))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aDeniedMicrophoneLeadsToTheSettingsDialog() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        tapRecord();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // The user keeps the microphone denied.
        int[] answers = new int[asked.requestedPermissions.length];
        for (int i = 0; i < answers.length; i++) {
            // Each answer is the current permission state, so the denied microphone reports denied
            // and any other requested permission reports its own state.
            answers[i] = main.checkSelfPermission(asked.requestedPermissions[i]);
        }
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
        idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        // Keeping the microphone denied leads to the settings dialog's holder activity, and no
        // recording service is started.
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    private void tapRecord() {
        record.getView().findViewById(R.id.ivRecord).performClick();
        idle();
    }

    /**
     * Only toasts with a custom view count, matched by the text of their tvToast label; plain text
     * toasts are skipped.
     */
    private static boolean customToastShown(String text) {
        return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream().anyMatch(toast -> toast.getView() != null
                && text.equals(((TextView) toast.getView().findViewById(R.id.tvToast)).getText().toString()));
    }

    /** Hands the intent the app started to RecordService, as the system does. */
    private static ServiceController<RecordService> deliver(ServiceController<RecordService> running) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // With no running service, a new one is built and created. Otherwise the new intent goes
        // to the existing instance, so one service sees both the start and the stop.
        ServiceController<RecordService> service = running == null
                ? Robolectric.buildService(RecordService.class, intent).create() : running.withIntent(intent);
        // Runs onStartCommand with flags 0 and start id 1, then drains the main looper.
        service.startCommand(0, 1);
        idle();
        return service;
    }
}
