/*
 * Shows the saved recordings in a list, plays them in a bottom player bar, and lets any row be
 * renamed, deleted or set as the phone ringtone from an action sheet. A background task loads the
 * recordings into audioList, which the adapter also reads, and finds the playing row again by its
 * path after each reload. Playback state is spread over currentIndex, playingSave, each item's
 * isPlaying flag and paused. startPlayback(int) reads them to choose between loading a file from
 * the start and resuming the paused player. A Handler adds one to elapsedSeconds each second to
 * move the seek bar. On Android 11 and later, rename and delete can need user consent; the same
 * operation is then repeated from onActivityResult using the stored selectedSave, newName and
 * newPath.
 */
package com.gallanex.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennero.voicechanger.ResultActivity;
import com.audio.voicechanger.music.editor.R;
import com.gallanex.adapter.MainPagerAdapter;
import com.gallanex.adapter.SavedAudioAdapter;
import com.gallanex.customview.CustomLinearLayoutManager;
import com.gallanex.customview.CustomToast;
import com.gallanex.model.ModelSave;
import com.gallanex.util.AppLog;
import com.gallanex.util.AudioFileUtils;
import com.gallanex.util.MediaUtil;
import com.gallanex.util.TimeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SaveAudioFragment extends BaseFragment implements FileActionSheet.FileActionListener, SavedAudioAdapter.SavedAudioListener, MediaPlayer.OnCompletionListener {

    /**
     * Request codes for the consent screens; onActivityResult matches them to repeat the rename or
     * the delete.
     */
    private static final int REQUEST_RENAME = 0x15;
    private static final int REQUEST_DELETE = 0x16;
    /**
     * Track length in whole seconds for the current item; the progress timer compares
     * elapsedSeconds against it.
     */
    private static long durationSeconds;
    private RecyclerView recyclerView;
    private SavedAudioAdapter adapter;
    private FileActionSheet dialog;
    /**
     * Target of the last delete, rename or ringtone action; it is kept so the action can run again
     * after a permission screen returns.
     */
    private ModelSave selectedSave;
    /**
     * Row of the last delete target, or -1 before any delete; deleteSelectedFile compares it with
     * currentIndex to stop playback of a deleted row.
     */
    private int selectedIndex = -1;
    /**
     * Row of the item in the player bar; LoadAudioTask sets it again by matching currentPath after
     * a reload.
     */
    private int currentIndex;
    /**
     * Set while the system write-settings screen is open, so a later call without the permission
     * returns instead of opening the screen again.
     */
    private boolean awaitingWriteSettings = false;
    /**
     * True after pausePlayback; it makes startPlayback(int) call start() on the loaded player
     * instead of loading the file again.
     */
    private boolean paused;
    /**
     * Target path and file name of a pending rename, kept for the retry after consent.
     */
    private String newPath;
    private String newName;
    private View bottomView;
    private AppCompatImageView playButton;
    private TextView emptyText;
    private TextView currentTimeText;
    private TextView endTimeText;
    private ModelSave playingSave;
    private AppCompatSeekBar seekBar;
    private MediaPlayer mediaPlayer;
    /**
     * Playback position in seconds, counted by the timer and set by user seeks rather than read
     * from the player.
     */
    private int elapsedSeconds;
    private Handler handler;
    /**
     * Handler and tick are made fresh by each startProgressTimer; cancelProgressTimer removes
     * pending ticks of the newest pair.
     */
    private Runnable progressRunnable;
    /**
     * Handles two app broadcasts. The write-settings action retries the ringtone for the stored
     * selection. The new-file action reloads the list, which re-finds currentPath in it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no action is ignored.
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("action_request_write_setting_voice_changer")) {
                    if (selectedSave == null) {
                        return;
                    }
                    // Uses the save picked earlier from the action sheet, so the ringtone is set
                    // after returning from the settings screen.
                    setAsRingtone(selectedSave);

                } else if (intent.getAction().equals("key_add_new_file")) {
                    // updateEmptyState runs here on the old list; LoadAudioTask runs it again once
                    // the new list arrives.
                    updateEmptyState();
                    new LoadAudioTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    };
    private List<ModelSave> audioList = new ArrayList<>();
    private boolean hasLoaded = false;
    private String currentPath = null;
    private boolean hasSelection = false;
    private FragmentManager.OnBackStackChangedListener backStackListener;
    private ProgressBar progressBar;

    /**
     * Checks index against the list bounds; with 3 items, 0 to 2 pass and -1 or 3 fail.
     */
    private boolean isValidIndex(int index) {
        return index >= 0 && audioList.size() > 0 && index <= audioList.size() - 1;
    }

    /**
     * Deletes selectedSave through MediaStore on Android 11 and later, or by file path on older
     * versions. Only a result of 1 counts as success. When consent is needed,
     * requestDeletePermission opens it, and a RESULT_OK from it calls this method again for the
     * same save.
     */
    private void deleteSelectedFile() {
        if (selectedSave == null) return;

        int result;
        if (AudioFileUtils.isAndroid11OrLater()) {
            result = MediaUtil.deleteUri(requireContext(), selectedSave.uri, exception -> {
                requestDeletePermission(exception);
            });
        } else {
            result = MediaUtil.deleteFile(requireContext(), selectedSave.path);
        }
        if (result == 1) {

            // Stops the player only when the deleted row is the one in the player bar.
            if (currentIndex == selectedIndex && selectedIndex != -1) {
                bottomView.setVisibility(View.GONE);
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                // The stopped player holds the deleted file, so the next row plays from its own.
                paused = false;
                cancelProgressTimer();
            }
            // Resets the player index to the first row before reloading, because the old index may
            // be past the shortened list.
            currentIndex = 0;
            reloadAudioList();
            // Reloads the open-folder tab as well, so both lists drop the deleted file.
            refreshMainFragment();
            updateEmptyState();
            CustomToast.display(requireContext(), getString(R.string.delete_succes));
        }
    }

    /**
     * Opens the system consent screen carried by the exception; the answer arrives in
     * onActivityResult under REQUEST_RENAME.
     */
    private void requestRenamePermission(RecoverableSecurityException exception) {
        try {
            startIntentSenderForResult(exception.getUserAction()
                            .getActionIntent()
                            .getIntentSender(),
                    REQUEST_RENAME, null, 0, 0, 0, null);
        } catch (IntentSender.SendIntentException intentSenderException) {
            intentSenderException.printStackTrace();
        }
    }

    /**
     * Needs selectedSave, newName and newPath from onRenameRequested; with any of them null
     * nothing happens. On Android 11 and later, a consent request makes the update return early,
     * and the same call repeats from onActivityResult.
     */
    private void renameSelectedFile() {
        if (selectedSave != null && newPath != null && newName != null) {
            if (AudioFileUtils.isAndroid11OrLater()) {
                int result = MediaUtil.updateUriData(requireContext(), selectedSave.uri, newName, newPath, exception -> {
                    requestRenamePermission(exception);
                });
                if (result == 1) {
                    // The model is updated at once so the list shows the new name before the
                    // reload finishes.
                    selectedSave.title = newName;
                    selectedSave.path = newPath;
                    reloadAudioList();
                    refreshMainFragment();
                    CustomToast.display(getContext(), getString(R.string.rename_file_successfully));

                }
            } else {
                // Below Android 11 the rename goes through MediaUtil with the name only, and the
                // path is set from newPath.
                MediaUtil.renameAudioFile(requireContext(), newName, selectedSave);
                selectedSave.title = newName;
                selectedSave.path = newPath;
                {
                    reloadAudioList();
                    refreshMainFragment();
                    CustomToast.display(getContext(), getString(R.string.rename_file_successfully));
                }
            }

        }
    }

    /**
     * Same consent flow as for rename, answered under REQUEST_DELETE.
     */
    private void requestDeletePermission(RecoverableSecurityException exception) {
        try {
            startIntentSenderForResult(exception.getUserAction()
                            .getActionIntent()
                            .getIntentSender(),
                    REQUEST_DELETE, null, 0, 0, 0, null);
        } catch (IntentSender.SendIntentException intentSenderException) {
            intentSenderException.printStackTrace();
        }
    }

    /**
     * Stores the choice first, so a retry from the write-settings broadcast finds the same save.
     */
    private void onSetRingtoneChosen(ModelSave save) {
        selectedSave = save;
        setAsRingtone(save);
    }

    public static SaveAudioFragment newInstance() {
        return new SaveAudioFragment();
    }

    /**
     * Steps back one row if one exists. paused is cleared so startPlayback loads the new file
     * instead of resuming the old one.
     */
    private void playPrevious() {
        if (audioList != null && (currentIndex - 1) >= 0) {
            // The item that was playing is marked as stopped so its row no longer shows as
            // playing.
            if (playingSave != null) playingSave.isPlaying = false;
            currentIndex--;
            MediaUtil.setSelection(audioList, currentIndex);
            adapter.setPlaying(true);
            adapter.notifyDataSetChanged();
            paused = false;
            startPlayback(currentIndex);
            AppLog.logErrorDefaultTag("oooooooo play previous position=" + currentIndex);
        }
    }

    /**
     * Moves forward one row only while currentIndex + 1 is inside the list; with 3 items, index 2
     * is the last that plays.
     */
    private void playNext() {
        if (audioList != null) {
            if (audioList.size() > 0 && currentIndex + 1 < audioList.size()) {
                if (playingSave != null) playingSave.isPlaying = false;
                currentIndex++;
                MediaUtil.setSelection(audioList, currentIndex);
                adapter.setPlaying(true);
                adapter.notifyDataSetChanged();
                paused = false;
                startPlayback(currentIndex);
            }
        }
    }

    /**
     * Finds the open-folder page inside HomeFragment and reloads its list. It does nothing when
     * the main fragment is something else or that page does not exist.
     */
    private void refreshMainFragment() {
        Fragment fragment = getMainFragment();
        AppLog.logError("HANLLEELELEL 11 ");
        if (fragment != null && fragment instanceof HomeFragment) {
            HomeFragment homeFragment = (HomeFragment) fragment;
            Fragment f = homeFragment.getPageFragment(MainPagerAdapter.TAB_OPEN_FOLDER);
            if (f != null && f instanceof OpenStudioFragment) {
                OpenStudioFragment openStudioFragment = (OpenStudioFragment) f;
                openStudioFragment.loadAudioList();
            }
        }

    }

    /**
     * Needs permission to write system settings: canWrite on Android M and later, the
     * WRITE_SETTINGS permission check before. With it, the default ringtone is pointed at the
     * media row for save.id. Without it, the settings screen or a permission request opens, and a
     * second call that still lacks the permission only clears awaitingWriteSettings.
     */
    private void setAsRingtone(ModelSave save) {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? Settings.System.canWrite(getContext()) : (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED)) {
            boolean set = false;
            File file = new File(save.path);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DURATION, save.duration);
            values.put(MediaStore.MediaColumns.TITLE, save.title);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.Audio.Media.ARTIST, "voicechanger");
            values.put(MediaStore.MediaColumns.DATA, save.path);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            values.put(MediaStore.MediaColumns.DATE_ADDED, save.dateText);
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, save.dateText);
            String fileSelected = new File(file.getAbsolutePath()).getAbsolutePath();

            // The extension is the text after the last dot of the path; a path with no dot has
            // none and is refused.
            String ext = getFileExtension(fileSelected);

            if (TextUtils.isEmpty(ext)) {
                Toast.makeText(getContext(), R.string.msg_cannot_set_ringtone, Toast.LENGTH_SHORT).show();
                return;
            }
            // Builds a MediaStore content URI from the save's id, so the ringtone refers to the
            // media row and not the file path.
            Uri newUri = Uri.parse("content://media/external/audio/media/" + save.id);
            try {
                RingtoneManager.setActualDefaultRingtoneUri(getContext(),
                        RingtoneManager.TYPE_RINGTONE, newUri);
                set = true;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            if (set) {
                CustomToast.display(getContext(), getString(R.string.setting_ringtone_successful));
            } else {
                Toast.makeText(getContext(), R.string.msg_cannot_set_ringtone, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Returns here if the settings screen was already opened once; this clears the flag,
            // so the next call opens it again.
            if (awaitingWriteSettings) {
                AppLog.logErrorDefaultTag("xxx 123456");
                awaitingWriteSettings = false;
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                awaitingWriteSettings = true;
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                // The result goes to the activity, not to this fragment; the retry comes through
                // the write-settings broadcast.
                getActivity().startActivityForResult(intent, 323);
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_SETTINGS}, 323);
            }
        }
    }

    /**
     * start playing media from position
     */
    private void startPlayback(int position) {
        // position must be a valid index; callers check bounds first. Nothing happens while isPlaying of
        // the item is already true.
        if (audioList != null) {
            // The bar is shown even when nothing else changes because the item is already playing.
            bottomView.setVisibility(View.VISIBLE);
            playingSave = audioList.get(position);
            currentPath = playingSave.path;
            AppLog.logError("PAUSUUUU " + playingSave.isPlaying + " " + paused + " " + currentIndex + " " + position);
            AppLog.logError("PAUSUUUU  path=" + playingSave.path + "     position=" + currentIndex);
            if (!playingSave.isPlaying) {
                // Must come before isPlaying is set below, because cancelProgressTimer clears isPlaying.
                cancelProgressTimer();
                playingSave.isPlaying = true;
                playButton.setImageResource(R.drawable.ic_play_audio);
                endTimeText.setText(playingSave.durationText);
                // Whole seconds, truncated: duration of 65400 gives 65, which also becomes the seek bar
                // maximum.
                durationSeconds = playingSave.duration / 1000;
                // Not paused means a new file, so the clock restarts at zero and the file is
                // loaded; paused means the player still holds this file and only resumes.
                if (!paused) {
                    currentTimeText.setText("00:00");
                    elapsedSeconds = 0;
                    startPlayback(playingSave.path);
                } else {
                    mediaPlayer.start();
                    paused = false;
                }
                adapter.setPlaying(true);
                adapter.notifyDataSetChanged();

                // On resume elapsedSeconds keeps its paused value, so the bar continues from where
                // it stopped.
                seekBar.setProgress(elapsedSeconds);
                seekBar.setMax((int) durationSeconds);
                startProgressTimer();
            }

        }
    }

    /**
     * Gives other code access to the single player this fragment creates in init and releases in
     * onDestroy.
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public void onFileOpened() {
        pausePlayback();
    }

    /**
     * Pauses the player and stops the clock, leaving elapsedSeconds as it is. Setting paused lets
     * the next play call resume instead of reload. It has no effect before anything has played,
     * when playingSave is null.
     */
    public void pausePlayback() {
        try {
            if (mediaPlayer != null && playingSave != null) {
                paused = true;
                mediaPlayer.pause();

                cancelProgressTimer();
                playingSave.isPlaying = false;
                playButton.setImageResource(R.drawable.ic_pause_audio);
                adapter.setPlaying(false);
                adapter.notifyDataSetChanged();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * stop and reset return the player to the idle state that setDataSource requires; reset also
     * runs when stop throws on a player that never prepared. The two try blocks are separate so a
     * failed teardown does not stop the new file from loading.
     */
    public void startPlayback(String filePath) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.reset();
        }

        try {
            if (mediaPlayer != null) {
                mediaPlayer.setDataSource(filePath);
                // The listener is set again after each reset, because reset removes it.
                mediaPlayer.setOnCompletionListener(this);
                // prepare is synchronous and runs on the calling thread; any failure is only
                // printed, so the player stays silent while the bar and row show it as playing.
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
            AppLog.logError("VOICECALLLLFRAGMETN " + filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also clears isPlaying on the playing item, so callers that test isPlaying afterwards see false.
     */
    public void cancelProgressTimer() {
        // Clearing the flag here makes pausing, stopping and the end-of-track reset all leave the
        // item marked as not playing.
        if (playingSave != null)
            playingSave.isPlaying = false;
        if (handler != null && progressRunnable != null)
            handler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onPlay(int index) {
        AppLog.logErrorDefaultTag("oooooooooo      indexSelected=" + index + "  listSize=" + audioList.size());
        if (index == -1 || audioList.size() == 0 || index > audioList.size() - 1) {
            return;
        }

        // Switching rows clears paused so the new file loads, and unmarks the old item so its row
        // stops showing as playing.
        if (currentIndex != index) {
            paused = false;
            if (currentIndex >= 0 && currentIndex < audioList.size())
                audioList.get(currentIndex).isPlaying = false;

        }
        currentIndex = index;
        hasSelection = true;
        // Stored so LoadAudioTask can find this row again after the list reloads.
        currentPath = audioList.get(index).path;
        startPlayback(index);

    }

    public void reloadAudioList() {
        new LoadAudioTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Clears the row selection and hides the player bar without stopping the player or the clock.
     * It does nothing before init has made the adapter.
     */
    public void clearSelection() {
        if (adapter == null) return;
        MediaUtil.clearSelection(audioList);
        bottomView.setVisibility(View.GONE);
        adapter.setPlaying(false);
        adapter.notifyDataSetChanged();
    }

    private void updateEmptyState() {
        if (audioList.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the part after the last dot: "voice.mp3" gives "mp3", "a.b.wav" gives "wav", and
     * "voice" gives "". A dot anywhere in the string counts, including one in a folder name.
     */
    public static String getFileExtension(String fullName) {
        String[] parts = fullName.split("\\.");
        if (parts.length >= 2)
            return parts[parts.length - 1];
        return "";
    }

    /**
     * Starts a tick that first runs one second from now.
     */
    private void startProgressTimer() {
        handler = new Handler();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Each tick adds one second, so a track of 65 s reaches 65 after about 65 ticks.
                elapsedSeconds++;
                seekBar.setProgress(elapsedSeconds);
                currentTimeText.setText(TimeFormatter.formatMinutesSeconds(elapsedSeconds));
                // When the count equals the track length, the next tick comes after 250 ms instead
                // of a second, so the bar resets soon after the end.
                if (elapsedSeconds == durationSeconds) {
                    handler.postDelayed(this, 250);

                } else {
                    handler.postDelayed(this, 1000);
                }
                // The tick at 66 for a 65 s track goes past the length. The bar and clock return
                // to zero, and cancelProgressTimer removes the tick that was just posted, so
                // counting stops.
                if (elapsedSeconds > durationSeconds) {
                    playButton.setImageResource(R.drawable.ic_pause_audio);
                    seekBar.setProgress(0);
                    currentTimeText.setText("00:00");
                    cancelProgressTimer();
                }
            }
        };
        handler.postDelayed(progressRunnable, 1000);
    }

    /**
     * The action sheet is made once and reused. Its ringtone callback goes to onSetRingtoneChosen,
     * and its other actions go to this fragment as listener.
     */
    private void setupDialog() {
        dialog = FileActionSheet.newInstance(save -> {
            onSetRingtoneChosen(save);
        });
        dialog.setListener(this);
    }

    /**
     * Sets the fragment up: it makes the player, binds the views, hooks the listeners, and starts
     * the first load last, once the adapter and progress bar exist for the task to use.
     */
    @Override
    @SuppressLint("NewApi")
    public void init() {
        mediaPlayer = new MediaPlayer();

        setupDialog();

        // Registered here and unregistered in onDestroy.
        registerUpdateReceiver();
        findViewById(R.id.ivBackAudio).setOnClickListener(this);

        findViewById(R.id.ivNextAudio).setOnClickListener(this);

        findViewById(R.id.ivPlayAudio).setOnClickListener(this);

        progressBar = findViewById(R.id.progress_bar);

        seekBar = findViewById(R.id.sbPlay);

        // Tints the bar track and thumb with the app's orange colour.
        seekBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(requireContext(), R.color.orange), PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(ContextCompat.getColor(requireContext(), R.color.orange), PorterDuff.Mode.SRC_IN);
        bottomView = findViewById(R.id.viewBottom);
        playButton = findViewById(R.id.ivPlayAudio);

        emptyText = findViewById(R.id.tv_no_file);

        currentTimeText = findViewById(R.id.tvTimeCurrent);

        endTimeText = findViewById(R.id.tvEnd);

        recyclerView = findViewById(R.id.listSaveAudio);

        // The adapter gets the same list object that LoadAudioTask clears and fills, so
        // notifyDataSetChanged is enough after a reload.
        adapter = new SavedAudioAdapter(getContext(), audioList);
        adapter.setListener(this);
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        try {
            // The listener is kept in backStackListener so onDestroyView can remove it.
            getActivity().getSupportFragmentManager().addOnBackStackChangedListener(
                    backStackListener = new FragmentManager.OnBackStackChangedListener() {
                        @Override
                        public void onBackStackChanged() {
                            // When every pushed screen has been popped and home shows again, the
                            // rows redraw to reflect changes made meanwhile.
                            if (getActivity() != null && getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
                                Fragment fragment = getMainFragment();
                                boolean isHome = fragment instanceof HomeFragment;
                                AppLog.logError("onBACKKKKKKKKKKKKKKK " + isHome);
                                if (fragment != null && isHome) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
            );

        } catch (IllegalStateException e) {
            e.printStackTrace();

        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player. The timer's own setProgress calls also trigger
                // this method, and without the fromUser check they would seek the player every
                // second.
                if (mediaPlayer != null && fromUser) {
                    elapsedSeconds = progress;
                    // Bar units are seconds and seekTo takes milliseconds: progress 30 seeks to
                    // 30000 ms.
                    mediaPlayer.seekTo(progress * 1000);
                    currentTimeText.setText(TimeFormatter.formatMinutesSeconds(elapsedSeconds));
                    AppLog.logError("SEEKBARRRRRRRRRRR " + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        new LoadAudioTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDeleteRequested(int position) {
        if (isValidIndex(position)) {
            selectedSave = audioList.get(position);
            this.selectedIndex = position;
            deleteSelectedFile();
        }
    }


    /**
     * Listens for the write-settings retry and the new-file reload that the receiver handles.
     */
    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_request_write_setting_voice_changer");
        intentFilter.addAction("key_add_new_file");
        requireContext().registerReceiver(receiver, intentFilter);
    }

    /**
     * Stops the player and returns the bar, clock and rows to the stopped state. paused is cleared
     * because a stopped player cannot simply resume, so the next play loads the file again.
     */
    public void stopPlayback() {
        try {
            if (mediaPlayer != null) {
                paused = false;
                mediaPlayer.stop();
                cancelProgressTimer();
                currentTimeText.setText("00:00");
                seekBar.setProgress(0);
                playButton.setImageResource(R.drawable.ic_pause_audio);
                adapter.setPlaying(false);
                adapter.notifyDataSetChanged();

            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only RESULT_OK repeats the pending rename or delete; a cancelled consent screen leaves the
     * file as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_RENAME:
                    renameSelectedFile();
                    break;
                case REQUEST_DELETE:
                    deleteSelectedFile();
                    break;
            }
        }

    }

    /**
     * Handles the three player-bar buttons: play or pause, previous, and next.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivPlayAudio:
                // isPlaying decides whether the button plays or pauses.
                if (!playingSave.isPlaying) {
                    startPlayback(currentIndex);
                } else {
                    pausePlayback();
                }

                break;
            case R.id.ivBackAudio:
                playPrevious();
                break;
            case R.id.ivNextAudio:
                playNext();
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (isAdded()) {
            adapter.setPlaying(false);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_save_audio, container, false);
    }

    @Override
    public void onDestroyView() {
        // init adds the listener again for a new view.
        requireActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws if the receiver was never registered, which this catch
            // absorbs.
            requireContext().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mediaPlayer != null) {
                // A released player cannot be used again.
                mediaPlayer.release();
            }
            // The timer is cancelled so no pending tick runs after the fragment is destroyed.
            cancelProgressTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen stops playback fully, so coming back starts the item from the
        // beginning.
        stopPlayback();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onRenameRequested(String name, String ext, int position) {
        if (isValidIndex(position)) {


            if (TextUtils.isEmpty(name)) {
                CustomToast.display(getContext(), getString(R.string.file_name_empty));
                return;
            } else {
                String title = name + "." + ext;
                String path = AudioFileUtils.getRecordDirectory() + File.separator + title;
                AppLog.logError("vvvvvvvv title=" + title);
                AppLog.logError("vvvvvvvv path=" + path);
                AppLog.logError("vvvvvvvv extension=" + ext);
                File file = new File(path);
                if (file.exists()) {
                    CustomToast.display(getContext(), getString(R.string.file_name_is_exist));
                    return;
                } else {
                    boolean containsSpecialCharacter = false;
                    String listSpecialCharacter[] = ResultActivity.listSpecialCharacter;
                    for (int i = 0; i < listSpecialCharacter.length; i++) {
                        if (title.contains(listSpecialCharacter[i])) {
                            containsSpecialCharacter = true;
                            break;
                        }
                    }
                    if (containsSpecialCharacter) {
                        CustomToast.display(getContext(), getString(R.string.file_can_not_contain_special_character));
                    } else {

                        selectedSave = audioList.get(position);
                        newName = title;
                        newPath = path;
                        renameSelectedFile();
                    }
                }
            }
        }
    }

    /**
     * Opens the action sheet for a row, passing its position and model as arguments. Bad indexes
     * are ignored.
     */
    @Override
    public void onOptionsClick(int index) {
        if (index == -1 || audioList.size() == 0 || index > audioList.size() - 1) {
            return;
        }

        // The check stops a second tap from showing a sheet that is already shown.
        if (dialog.isAdded()) return;

        try {
            Bundle bundle = new Bundle(index);
            bundle.putInt("key_pos_audio", index);
            bundle.putParcelable("key_model_save", audioList.get(index));
            dialog.setArguments(bundle);
            dialog.show(requireActivity().getSupportFragmentManager(), dialog.getTag());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the recordings off the main thread; the progress bar stays visible until
     * onPostExecute, which puts them in the shared list on the main thread, where the adapter reads
     * it, and finds the current row in it again.
     */
    private class LoadAudioTask extends AsyncTask<Void, Void, List<ModelSave>> {
        @Override
        protected List<ModelSave> doInBackground(Void... param) {
            // requireContext throws once the fragment is detached, so a detached fragment returns
            // null and the list keeps its old contents.
            if (isAdded()) {
                return MediaUtil.getRecordsWithDateFlags(requireContext());
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<ModelSave> result) {
            super.onPostExecute(result);
            if (result != null) {
                audioList.clear();
                audioList.addAll(result);
                // If currentPath is no longer in the list, currentIndex keeps its previous value.
                if (audioList.size() != 0 && currentPath != null) {
                    for (int i = 0; i < audioList.size(); i++) {
                        if (currentPath.equals(audioList.get(i).path)) {
                            currentIndex = i;
                            break;
                        }
                    }
                }
            }
            // The adapter refresh, progress bar and empty text run even for a null result, so the
            // spinner always hides.
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            updateEmptyState();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

    }

}
