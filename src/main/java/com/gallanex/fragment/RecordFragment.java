/*
 * Starts and stops voice recording through RecordService and shows the elapsed time and a live
 * waveform, then opens ResultActivity's fragment for the saved file. The "key_running_record"
 * preference tracks whether a recording is running, and toggleRecording flips it after checking
 * permissions in addPermission. The service's results arrive through RecordListener callbacks,
 * which ListenerHolder routes here only between onResume and onPause. Those callbacks switch to
 * the UI thread before touching views. EasyPermissions handles the permission dialogs, and a
 * permanent denial sends the user to the app settings screen.
 */
package com.gallanex.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.fennero.voicechanger.ResultActivity;
import com.audio.voicechanger.music.editor.R;
import com.gallanex.customview.CustomToast;
import com.gallanex.callback.ListenerHolder;
import com.gallanex.callback.RecordListener;
import com.gallanex.service.RecordService;
import com.gallanex.util.AppUtil;
import com.gallanex.util.AppUtils;
import com.gallanex.util.AudioFileUtils;
import com.gallanex.util.PermissionUtils;
import com.gallanex.util.PrefKeys;
import com.gallanex.util.RecordNotifications;
import com.gallanex.util.TimeFormatter;
import com.gallanex.visualizer.VisualizerManager;
import com.gallanex.visualizer.WaveformView;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class RecordFragment extends BaseFragment implements RecordListener,
        EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks {

    private AppCompatImageView recordButton;
    private TextView timeText;
    private WaveformView visualizer;
    private static final int RECORD_PERMISSION_REQUEST = 143;
    private Context context;

    private SharedPreferences preferences;

    public static RecordFragment newInstance() {
        return new RecordFragment();
    }

    /**
     * The preference, not the service itself, decides whether this call starts or stops. The
     * ic_btn_play icon is shown while recording and ic_btn_pause while idle.
     */
    private void toggleRecording() {
        if (!preferences.getBoolean("key_running_record", false)) {
            // When storage is low, no recording starts. The toast builds its message from two
            // strings around " 20MB ".
            if (AppUtil.isStorageLow()) {
                Toast.makeText(requireContext(), requireContext().getString(R.string.no_space_left_on_device1) + " 20MB " + requireContext().getString(R.string.no_space_left_on_device2), Toast.LENGTH_SHORT).show();
                return;
            }
            RecordNotifications.startRecordService(getContext());
            preferences.edit().putBoolean("key_running_record", true).apply();
            recordButton.setImageResource(R.drawable.ic_btn_play);
        } else {
            RecordNotifications.stopRecordService(getContext());
            preferences.edit().putBoolean("key_running_record", false).apply();
            recordButton.setImageResource(R.drawable.ic_btn_pause);
        }
    }

    /**
     * EasyPermissions calls this method again once every requested permission is granted, so the
     * toggle then runs without a second tap.
     */
    @AfterPermissionGranted(RECORD_PERMISSION_REQUEST)
    private void addPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.hasPermissionsSkippingWriteStorage(requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO)) {
                toggleRecording();
            } else if (AudioFileUtils.isAndroid11OrLater()) {
                EasyPermissions.requestPermissions(this,
                        getString(R.string.msg_need_permission),
                        RECORD_PERMISSION_REQUEST,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO);
            } else {
                EasyPermissions.requestPermissions(this,
                        getString(R.string.msg_need_permission),
                        RECORD_PERMISSION_REQUEST,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO);
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            toggleRecording();
        }
    }

    /**
     * Resets the button and preference before the size check, so both outcomes leave the recorder
     * idle.
     */
    private void onRecordingFinished(String path) {
        recordButton.setImageResource(R.drawable.ic_btn_pause);
        preferences.edit().putBoolean("key_running_record", false).apply();
        // Files of 1000 bytes or less are rejected as too small. A file of 1001 bytes opens the
        // editor.
        if (AppUtil.getFileSize(path) <= 1000) {
            CustomToast.display(context, context.getString(R.string.file_is_too_small));
        } else {
            Fragment resultActivity = ResultActivity.newInstance();
            Bundle bundle = new Bundle();
            bundle.putString("key_path_file_change_voice", path);
            bundle.putString("key_title", new File(path).getName());
            resultActivity.setArguments(bundle);
            showFragment(resultActivity);
        }
    }

    private void updateTimeText(String seconds) {
        try {
            // The elapsed time arrives as a string of seconds. A non-numeric value is logged,
            // and the label keeps its previous text.
            long elapsedSeconds = Long.parseLong(seconds);
            // For example, 3725 seconds is passed to formatHoursMinutesSeconds, whose output
            // becomes the label.
            timeText.setText(TimeFormatter.formatHoursMinutesSeconds(elapsedSeconds));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init() {

        preferences = PrefKeys.getPrefs(requireContext());
        timeText = findViewById(R.id.tvTimeRecord);
        recordButton = findViewById(R.id.ivRecord);
        recordButton.setOnClickListener(this);

        preferences = requireContext().getSharedPreferences(PrefKeys.PREF_NAME, Context.MODE_PRIVATE);
        // The icon follows whether RecordService is running, which can differ from the stored
        // preference.
        if (AppUtil.isServiceRunning(RecordService.class, requireContext())) {
            recordButton.setImageResource(R.drawable.ic_btn_play);
        } else {
            recordButton.setImageResource(R.drawable.ic_btn_pause);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!isAdded()) {
            return;
        }
        // Recording starts here only for RECORD_PERMISSION_REQUEST, and only when RECORD_AUDIO and,
        // up to API 29, WRITE_EXTERNAL_STORAGE are granted, as addPermission checks them.
        boolean permissionGranted = PermissionUtils.hasPermissionsSkippingWriteStorage(requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        if (permissionGranted) {
            if (requestCode == RECORD_PERMISSION_REQUEST) {
                toggleRecording();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for onRecordingFinished's toast, which runs inside a UI-thread callback.
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.ivRecord) {
            addPermission();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_record, container, false);
        visualizer = rootView.findViewById(R.id.visualizer_full);
        // Attaches the view to the shared VisualizerManager, so the waveform pushed from
        // onWaveform is drawn here.
        VisualizerManager.getInstance().attachWaveform(visualizer);
        if (visualizer != null) {
            visualizer.start();
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops service callbacks from reaching this fragment while it is not in the foreground.
        ListenerHolder.getInstance().setListener(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied and runs the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the screen awake while this screen is shown, and re-registers for service
        // callbacks on each resume.
        AppUtils.keepScreenOn(requireActivity());
        ListenerHolder.getInstance().setListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Service callbacks may arrive off the main thread, so each one posts its view work to the UI
     * thread, and only while attached.
     */
    @Override
    public void onWaveform(double[] data) {
        if (isAdded()) {
            requireActivity().runOnUiThread(() -> {
                VisualizerManager.getInstance().updateWaveform(data);
            });
        }
    }

    @Override
    public void onElapsedTime(String time) {
        if (isAdded()) {
            requireActivity().runOnUiThread(() -> {
                updateTimeText(time);
            });
        }
    }

    @Override
    public void onFileSaved(String path) {
        if (isAdded()) {
            requireActivity().runOnUiThread(() -> {
                onRecordingFinished(path);
            });
        }
    }

    @Override
    public void onError() {
        if (isAdded()) {
            requireActivity().runOnUiThread(() -> {
                // A recording error returns the button and preference to idle without opening any
                // result.
                recordButton.setImageResource(R.drawable.ic_btn_pause);
                preferences.edit().putBoolean("key_running_record", false).apply();
            });
        }
    }

    /**
     * Adds the fragment over main_container without removing this one, so Back returns here. The
     * back stack entry is named after the fragment's simple class name.
     */
    public void showFragment(Fragment targetFragment) {
        requireActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit, R.anim.slide_right_enter, R.anim.slide_right_exit)
                .add(R.id.main_container, targetFragment)
                .addToBackStack(targetFragment.getClass().getSimpleName())
                .commit();
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // The settings dialog uses RECORD_PERMISSION_REQUEST, so returning from the settings
        // screen reaches onActivityResult, which rechecks the permissions.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setRequestCode(RECORD_PERMISSION_REQUEST).build().show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }
}
