/*
 * Plays back one audio file given by path in the arguments. It shows the file's name, size,
 * duration and a seek bar, and offers open-with, share and set-as-ringtone actions plus a native
 * ad. init reads the path and a stored id and leaves by popping the back stack when either is
 * missing or the duration is zero; otherwise it binds the views and prepares the MediaPlayer
 * synchronously. The click handler, the seek bar callbacks and a Runnable that reposts itself
 * every second share the playback flags. Setting a ringtone may first open the system
 * write-settings screen and resume in onActivityResult.
 */
package com.gallanex.fragment;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.audio.voicechanger.music.editor.R;
import com.bsoft.core.h0;
import com.bsoft.core.NativeAd;
import com.gallanex.activity.MainActivity;
import com.gallanex.customview.CustomToast;
import com.gallanex.util.AppLog;
import com.gallanex.util.AppUtil;
import com.gallanex.util.MediaUtil;
import com.gallanex.util.PrefKeys;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class PreviewFragment extends BaseFragment implements View.OnClickListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener,
        EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    /**
     * Argument key for the file path; newInstance sets it and init reads it.
     */
    public static final String KEY_MUSIC_PATH = "key_music_path";
    /**
     * Used both as an intent extra for MainActivity and as a preference key, each set to true by
     * the home menu item.
     */
    public static final String KEY_GO_TO_HOME = "key_go_to_home";
    private ImageView playImage;
    private SeekBar seekBar;
    private MediaPlayer mediaPlayer;
    private TextView timeView, endTimeView, sizeView, titleView;
    /**
     * The no-argument constructor binds the Handler to the looper of the thread that creates the
     * fragment; it runs progressUpdater and is cleared on pause clicks.
     */
    private Handler handler = new Handler();
    /**
     * Set when preparation throws IOException or the player reports an error, and never cleared;
     * once set, the play button only shows a toast.
     */
    private boolean hasError = false;
    /**
     * Set only in onPrepared; play and pause, progress updates and seeking all do nothing while it
     * is false.
     */
    private boolean isPrepared = false;
    private String musicPath = null;
    /**
     * Milliseconds, the unit MediaPlayer positions use: it is the seek bar maximum, while progress
     * comes from getCurrentPosition and feeds seekTo.
     */
    private long duration = 0;
    private static final long CLICK_INTERVAL_MS = 200;
    public static final int REQUEST_WRITE_SETTINGS = 32;
    /**
     * Returns without reposting once the fragment is detached, the player is null or not prepared,
     * which ends the loop. While paused or finished, it keeps polling every 1000 ms without
     * touching the UI until a pause click clears the handler.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (!isAdded() || mediaPlayer == null || !isPrepared)
                return;
            if (mediaPlayer.isPlaying()) {
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                // The trailing slash joins this text with endTimeView, which shows the total
                // duration.
                timeView.setText(AppUtil.formatDuration(mediaPlayer.getCurrentPosition()) + "/");
            }
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * Set when the write-settings screen is opened. If permission is still missing on the next
     * call, that call clears the flag instead of opening the screen again, so a later tap asks
     * again.
     */
    private boolean waitingWriteSettings = false;
    private long lastClickTime = 0;

    /**
     * Accepts a click only if more than 200 ms have passed since the last accepted one. Accepted
     * at 1000, lastClickTime becomes 1000; a click at 1150 (150 ms) is dropped and does not move
     * the window; a click at 1250 (250 ms) is accepted. A gap of exactly 200 ms is dropped.
     */
    private boolean shouldHandleClick() {
        if (System.currentTimeMillis() - lastClickTime > CLICK_INTERVAL_MS) {
            lastClickTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * The container's visibility follows the ad result: visible once loaded, GONE on failure, so a
     * failed ad leaves no empty space.
     */
    private void loadNativeAd() {
        final FrameLayout ad = findViewById(R.id.fl_ad_banner);
        NativeAd nativeAdLoader = new NativeAd.Builder(getContext()).setContainer(ad).setLayout(R.layout.layout_ad_native_audio_saved)
                .setAdUnitId(getString(R.string.admob_native_ad_id)).build();
        nativeAdLoader.load();
        nativeAdLoader.setListener(new NativeAd.Listener() {
            @Override
            public void onLoaded() {
                ad.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailed(int errorCode) {
                ad.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Removes MediaStore file rows whose _data column equals path exactly; a path spelled
     * differently matches no row.
     */
    public static void deleteMediaFile(Context context, String path) {
        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[]{path});
    }

    /**
     * For the home item, restarts MainActivity in a new, cleared task with KEY_GO_TO_HOME set and
     * records the same flag in preferences. Returns false for every item, the home item included.
     */
    private boolean onHomeMenuItemClicked(MenuItem item) {
        if (item.getItemId() == R.id.item_home) {
            Intent intent = new Intent(requireContext(), MainActivity.class);
            intent.putExtra(KEY_GO_TO_HOME, true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            PrefKeys.getPrefs(requireContext()).edit().putBoolean(KEY_GO_TO_HOME, true).apply();

            h0.e();
        }
        return false;
    }

    private void onNavigationClick(View view) {
        returnHome();
    }

    /**
     * The only path that sets the arguments init reads; a fragment created another way has no
     * arguments for init to read.
     */
    public static PreviewFragment newInstance(String musicPath) {
        Bundle args = new Bundle();
        args.putString(KEY_MUSIC_PATH, musicPath);
        PreviewFragment fragment = new PreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts at 0 and is replaced in init by the stored "KEY_ID" long, which is -1 when absent; -1
     * makes init leave and setAsRingtone do nothing.
     */
    private long ringtoneId = 0;
    /**
     * Write permission is checked with Settings.System.canWrite on API 23 and up, and with
     * checkSelfPermission for WRITE_SETTINGS below. With permission, the default ringtone becomes
     * the media URI of ringtoneId, and a toast reports the outcome. Without it, the first call on
     * API 23+ opens the settings screen and a second call clears the waiting flag; below API 23 a
     * runtime request goes through the activity.
     */
    private void setAsRingtone() {
        if (ringtoneId == -1)
            return;
        boolean success = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(getContext()) : ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
            File file = new File(musicPath);
            ContentValues values = new ContentValues();
            values.put("duration", Long.valueOf(duration));
            values.put("title", new File(musicPath).getName());
            values.put("mime_type", "audio/*");
            values.put("_size", Long.valueOf(file.length()));
            values.put("artist", "voicechanger");
            values.put("_data", musicPath);
            values.put("is_ringtone", true);
            values.put("is_music", false);
            long timeInSeconds = System.currentTimeMillis() / 1000;
            values.put("date_added", Long.valueOf(timeInSeconds));
            values.put("date_modified", Long.valueOf(timeInSeconds));
            values.put("datetaken", Long.valueOf(System.currentTimeMillis()));
            Uri uri = Uri.parse("content://media/external/audio/media/" + ringtoneId);
            try {
                // Any Throwable from the settings write counts as failure and leads to the
                // msg_cannot_set_ringtone toast.
                RingtoneManager.setActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_RINGTONE, uri);
                success = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (success) {
                CustomToast.display(getContext(), getString(R.string.setting_ringtone_successful));
            } else {
                Toast.makeText(getContext(), R.string.msg_cannot_set_ringtone, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Reached when the settings screen returned without granting write access: the flag is
            // cleared and nothing else happens, so the next tap opens the settings screen again.
            if (waitingWriteSettings) {
                AppLog.logErrorDefaultTag("xxx 123456");
                waitingWriteSettings = false;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    waitingWriteSettings = true;
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                    // Started from this fragment with code 32, so onActivityResult here sees the
                    // return from the settings screen.
                    startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_SETTINGS}, 323);
                }
            }
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // When a denial is permanent, only the app settings screen can grant the permission, so
        // the EasyPermissions settings dialog is shown.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setRequestCode(11).build().show();
        }
    }

    /**
     * The MediaPlayer is created before any early return, so onDestroy always has a player to
     * release. A missing path, an id of -1 or a zero duration pops the back stack before any view
     * is bound.
     */
    @Override
    public void init() {
        mediaPlayer = new MediaPlayer();
        musicPath = getArguments().getString(KEY_MUSIC_PATH);
        ringtoneId = PrefKeys.getPrefs(requireContext()).getLong("KEY_ID", -1);
        if (musicPath == null || ringtoneId == -1) {
            requireActivity().getSupportFragmentManager().popBackStack();
        } else {
            this.duration = AppUtil.getDuration(this.musicPath);
            if (this.duration == 0) {
                requireActivity().getSupportFragmentManager().popBackStack();
                return;
            }

            seekBar = findViewById(R.id.seekbar);
            seekBar.setOnSeekBarChangeListener(this);
            // The cast to int is exact for durations under 2^31 ms, about 24.8 days.
            seekBar.setMax((int) duration);
            playImage = findViewById(R.id.iv_play);
            titleView = findViewById(R.id.tv_title);
            sizeView = findViewById(R.id.tv_size);
            timeView = findViewById(R.id.tv_time);
            endTimeView = findViewById(R.id.tv_end_time);

            endTimeView.setText(AppUtil.formatDuration(duration));
            titleView.setText(new File(musicPath).getName());
            // Shows the formatted file size and the formatted duration separated by " | ".
            sizeView.setText(MediaUtil.formatFileSize(new File(musicPath).length()) + " | " + AppUtil.formatDuration(duration));

            findViewById(R.id.iv_play).setOnClickListener(this);
            findViewById(R.id.iv_open_width).setOnClickListener(this);
            findViewById(R.id.iv_share).setOnClickListener(this);
            findViewById(R.id.iv_set_ringtone).setOnClickListener(this);

            // prepare() blocks until the file is ready. An IOException sets hasError, so the play
            // button shows the cannot-play toast instead of starting playback.
            try {
                mediaPlayer.setDataSource(musicPath);
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnCompletionListener(this);
            } catch (IOException e) {
                hasError = true;
                e.printStackTrace();
            }
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.inflateMenu(R.menu.menu_home);
            toolbar.setOnMenuItemClickListener(this::onHomeMenuItemClicked);
            toolbar.setNavigationOnClickListener(this::onNavigationClick);
            // The ad loads last, after all views and the player are set up.
            loadNativeAd();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Retries the ringtone whenever the settings screen returns: it answers RESULT_CANCELED
        // even after the user allows writing, and setAsRingtone checks the permission itself.
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            setAsRingtone();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles playback. Pausing shows ic_pause_play and removes all handler callbacks,
            // which stops the progress loop; starting shows ic_play_preview and posts the loop at
            // once.
            case R.id.iv_play:
                if (hasError) {
                    Toast.makeText(requireContext(), getString(R.string.msg_cannot_play_this_file), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isPrepared && mediaPlayer != null) {
                    try {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            playImage.setImageResource(R.drawable.ic_pause_play);
                            handler.removeCallbacksAndMessages(null);
                        } else {
                            mediaPlayer.start();
                            playImage.setImageResource(R.drawable.ic_play_preview);
                            handler.post(progressUpdater);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.iv_open_width:
                if (shouldHandleClick() && musicPath != null) {
                    try {
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_VIEW);
                        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(getContext(), "com.audio.voicechanger.music.editor.provider", new File(musicPath)) : Uri.fromFile(new File(musicPath));
                        i.setDataAndType(uri, "audio/*");
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(i);
                    } catch (Exception e) {
                        Toast.makeText(getContext(), getString(R.string.dont_have_any_app), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.iv_set_ringtone:
                if (shouldHandleClick()) {
                    setAsRingtone();
                }
                break;
            // Sends the file through a chooser titled with the share string, using the same URI
            // choice and read grant as open-with.
            case R.id.iv_share:
                if (shouldHandleClick()) {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_SEND);
                    i.setType("audio/*");
                    Uri fileToShare = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(getContext(), "com.audio.voicechanger.music.editor.provider", new File(musicPath)) : Uri.fromFile(new File(musicPath));
                    i.putExtra(Intent.EXTRA_STREAM, fileToShare);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(i, getString(R.string.share)));
                }
                break;
        }
    }

    /**
     * Moves the UI to the end: the play icon resets, the time shows the full duration and the seek
     * bar fills.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        playImage.setImageResource(R.drawable.ic_pause_play);
        timeView.setText(AppUtil.formatDuration(duration) + "/");
        seekBar.setProgress(seekBar.getMax());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview_play, container, false);
    }

    /**
     * Stops, resets and releases the player, then clears the field so the other callbacks see
     * null.
     */
    @Override
    public void onDestroy() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            // stop throws on a player that never prepared; it is still released.
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Returning false makes MediaPlayer call onCompletion as well, so the UI also moves to the end
     * after an error.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        hasError = true;
        return false;
    }

    /**
     * Pauses playback and resets the icon but leaves the progress loop posted; it keeps polling
     * without updating until a pause click clears it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playImage.setImageResource(R.drawable.ic_pause_play);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPrepared = true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Forwards the result to EasyPermissions, which reports back through onPermissionsGranted or
     * onPermissionsDenied on this fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Seeks only when the thumb is released, not on each progress change, using the bar's
     * millisecond position.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mediaPlayer != null && isPrepared) {
            try {
                mediaPlayer.seekTo(seekBar.getProgress());
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The isAdded check keeps requireActivity from throwing once the fragment is detached.
     */
    public void returnHome() {
        if (!isAdded()) return;
        requireActivity().getSupportFragmentManager().popBackStack();
        h0.e();
    }
}
