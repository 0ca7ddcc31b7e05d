/*
 * Runs a custom audio editor screen: the user plays a file with adjustable pitch and tempo, seeks
 * through it, and saves the result as an .mp3 under a name they choose. init wires the toolbar,
 * reads the file path and title from the arguments, binds the views and sets up a banner. Playback
 * runs an s instance on its own thread, and a Handler repeats progressRunnable every 500 ms to
 * move the time bar and its label. The fields pitchSemi and tempo are shared by the seek bars, the
 * typed-value dialog, the player and the exporter, so each new player or export picks up the
 * latest values. Saving goes from showSaveDialog to applyInputFileName to exportToFile, where a u
 * instance runs on its own thread and reports through callbacks that update the progress dialog,
 * finish or clean up the output, and open a preview.
 */
package com.gallanex.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.fennero.voicechanger.ResultActivity;
import com.bsoft.core.f0;
import com.smp.soundtouchandroid.r;
import com.smp.soundtouchandroid.s;
import com.smp.soundtouchandroid.u;
import com.gallanex.customview.CustomToast;
import com.gallanex.util.AppLog;
import com.gallanex.util.AppUtil;
import com.gallanex.util.AudioFileUtils;
import com.gallanex.util.MediaUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Gets seek bar events for pitch, tempo and playback position through the SeekBar listener, and
 * the progress dialog's cancel button through CancelCallback.
 */
public class CustomEditorFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener, SaveProgressDialog.CancelCallback {
    private static final String PITCH_UNIT = "semi - tones";
    private static final String PITCH_LABEL_PREFIX = "Pitch: ";
    private static final String TEMPO_LABEL_PREFIX = "Tempo: ";
    private static final String PERCENT_SIGN = "%";
    /**
     * Divisor that turns a percent into a tempo factor, so 150 becomes 1.5.
     */
    private static final int SEEK_MAX_PERCENT = 100;
    private static final int SEEK_DEFAULT_PERCENT = 100;

    /**
     * The two modes tell showValueDialog and applyValueInput whether the typed value is a pitch or
     * a tempo.
     */
    public static final int MODE_PITCH = 0;
    public static final int MODE_TEMPO = 1;
    TextView title;
    /**
     * Stays null until the first startPlayer. Each later startPlayer builds a new instance from
     * path, tempo and pitchSemi.
     */
    public s player = null;
    /**
     * Semitones, from -12 to +12. The slider only gives whole steps, but typed input can leave a
     * fraction here.
     */
    public float pitchSemi = 0;
    /**
     * A factor where 1 means 100 percent. The slider gives (progress + 25) / 100, and typed input
     * is clamped to 0.25 through 2.5.
     */
    public float tempo = 1f;
    /**
     * Set by the progress dialog's cancel and read by the export callbacks. exportToFile and
     * applyInputFileName clear it before each new save.
     */
    boolean isCancel = false;

    private String path = null;
    private String keyTitle = null;

    /**
     * While true, the seek buttons do nothing and the save button shows an error toast.
     */
    private boolean isDoing = false;

    /**
     * The MediaStore row that applyInputFileName creates on Android 11 or later.
     * finishSuccessfulExport copies the finished file into it.
     */
    private Uri exportUri;
    private DismissCallback dismissCallback;
    /**
     * Posted on handler. It posts itself again after 500 ms only while player is non-null, m0() is
     * true and B() is false, so the loop ends on its own once that fails. togglePlayback posts it
     * again.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {

            if (player != null && player.m0() && !player.B()) {
                // Divided by 1000 to match the time bar, whose max is the duration in milliseconds set
                // in bindViews.
                long currentPostion = player.q() / 1000;
                int progress = (int) currentPostion;
                runStartText.setText(AppUtil.formatDuration(currentPostion));
                timeSeekBar.setProgress(progress);
                // A position of zero or less is treated as a return to the start, so the button
                // and the labels are reset there.
                if (currentPostion <= 0) {
                    Log.e("xxx", "wtf" + currentPostion);

                    playButton.setImageResource(com.audio.voicechanger.music.editor.R.drawable.ic_pause_audio);
                    runStartText.setText("00:00");
                    timeSeekBar.setProgress(0);
                } else {
                    timeSeekBar.setProgress(progress);
                    if (!player.D())
                        playButton.setImageResource(com.audio.voicechanger.music.editor.R.drawable.ic_play_audio);
                }
                // A new listener is passed to player.b0 on every tick, not just once in
                // startPlayer.
                attachPlayerListener();

                handler.postDelayed(this, 500);
            }
        }
    };
    private TextView pitchText;
    private TextView tempoText;
    private TextView runStartText;
    private TextView runEndText;
    private SeekBar pitchSeekBar;
    private SeekBar tempoSeekBar;
    private SeekBar timeSeekBar;
    private ImageView playButton;
    private ImageView fastNextButton;
    private ImageView fastPreviousButton;

    // handler for the background updating
    private Handler handler;
    /**
     * Holds whichever dialog was opened last, the value dialog or the save dialog, since both
     * assign it. Every dismiss acts on that latest one.
     */
    private AlertDialog inputDialog;

    private EditText fileNameInput;
    private EditText valueInput;
    private AlertDialog.Builder saveDialogBuilder;
    private AlertDialog.Builder inputDialogBuilder;
    private SaveProgressDialog progressDialog;
    /**
     * Loop bounds. The seek buttons take their loop branch only when both are above zero. The time
     * bar compares them with its progress in milliseconds.
     */
    private long loopStart;
    private long loopEnd;
    private String[] audioExtensions = {".mp3", ".m4a", ".aac", ".ogg", ".wav", ".flac", ".amr", ".msv", ".wma", ".wv", ".8svx", ".opus", ".m4b", ".m4p"};
    private u exporter = null;
    /**
     * The final file: the record directory plus the typed name plus ".mp3".
     */
    private String exportPath;
    /**
     * Used only on Android 11 or later. The exporter writes here first, and the file is then
     * copied to exportUri.
     */
    private String tempExportPath;
    /**
     * Set true after a save succeeds, so the later b() callback pops the back stack instead of
     * reporting a failure.
     */
    private boolean finishActivity = false;


    /**
     * Leaves the editor by popping this fragment after the toast. onPlayFailed calls it on the UI
     * thread.
     */
    private void alertError() {
        Toast.makeText(getContext(), getString(com.audio.voicechanger.music.editor.R.string.msg_cannot_play_this_file), Toast.LENGTH_SHORT).show();

        requireActivity().getSupportFragmentManager().popBackStack();
    }



    /**
     * The bundle is read by readArguments under the keys "path_custom" and "key_title".
     */
    public static CustomEditorFragment newInstance(Bundle bundle) {
        CustomEditorFragment fragment = new CustomEditorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Callbacks d and a both lead to onPlayFailed, which closes the screen. Callback e resets the
     * controls to the start.
     */
    private void attachPlayerListener() {
        player.b0(new r() {


            @Override
            public void d(String message) {
                AppLog.logErrorWithTag("xxx", "ex play file :" + message);
                onPlayFailed();
            }

            @Override
            public void a() {
                onPlayFailed();
            }

            @Override
            public void f(int num, double fraction, long position) {

            }

            @Override
            public void e(int num) {
                Log.e("xxx", "end");
                try {
                    // A failure in i0 is only printed, so the view reset below still runs.
                    player.i0();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The views are reset on the main thread, which owns them.
                playButton.post(() -> {
                    runStartText.setText("00:00");

                    timeSeekBar.setProgress(0);
                    playButton.setImageResource(com.audio.voicechanger.music.editor.R.drawable.ic_pause_audio);
                });

            }

        });
    }
    /**
     * The isAdded check matters because the callback can arrive after the fragment is detached,
     * and requireActivity would then throw.
     */
    private void onPlayFailed() {
        if (isAdded()) {
            requireActivity().runOnUiThread(this::alertError);
        }
    }

    /**
     * Unlike handleExportError, this stays on the screen and calls i0 on the exporter when B() is
     * false, before it deletes the output files.
     */
    private void onExportFailed() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!exporter.B()) {
            exporter.i0();

        }
        deleteTempFiles();
        Toast.makeText(requireContext(), getString(com.audio.voicechanger.music.editor.R.string.can_notsave_this_file), Toast.LENGTH_SHORT).show();
    }
    /**
     * Acts only in the same state where togglePlayback pauses: m0() true, B() false and D() false.
     */
    private void pausePlayback() {
        if (player != null && player.m0() && !player.B() && !player.D()) {
            player.R();
            playButton.setImageResource(com.audio.voicechanger.music.editor.R.drawable.ic_pause_audio);
        }
    }

    /**
     * Picks an action from the player's state. With no player, or when m0() and B() are both true,
     * it builds a new player with the current pitch and tempo. With m0() true and B() false, D()
     * chooses between h0 with the play icon and R with the pause icon. Any other state builds a
     * new player as well. The progress loop is posted after every branch.
     */
    private void togglePlayback() {
        if (player == null) {
            startPlayer();
        } else if (player.m0() && player.B()) {
            startPlayer();
        } else if (player.m0() && !player.B() && player.D()) {
            playButton.setImageResource(com.audio.voicechanger.music.editor.R.drawable.ic_play_audio);
            player.h0();
        } else if (player.m0() && !player.B() && !player.D()) {
            playButton.setImageResource(com.audio.voicechanger.music.editor.R.drawable.ic_pause_audio);
            player.R();
        } else {
            startPlayer();
        }
        scheduleProgressUpdate();
    }
    /**
     * Slider progress 12 means 0 semitones, because onStopTrackingTouch subtracts 12. setProgress
     * from code updates the label through onProgressChanged, but it never reaches
     * onStopTrackingTouch, so the player gets the value directly here.
     */
    private void resetPitch() {
        pitchSemi = 0f;
        pitchSeekBar.setProgress(12);
        if (player != null && player.m0()) {
            player.c0(pitchSemi);
        }
    }
    private void resetTempo() {
        tempo = 1.0f;
        // tempo seek bar starts at 25%, so 75 means 100%
        tempoSeekBar.setProgress(75);
        if (player != null && player.m0()) {
            player.f0(tempo);
        }
    }
    /**
     * The dialog closes first, so it also closes on invalid input. Empty, "." and "-" are turned
     * away before parsing, and any other text that fails to parse ends in the catch.
     */
    private void applyValueInput(int mode) {
        inputDialog.dismiss();
        String value = valueInput.getText().toString().trim();
        if (value.isEmpty() || value.equals(".") || value.equals("-")) {
            Toast.makeText(getContext(),
                    getString(com.audio.voicechanger.music.editor.R.string.please_input_value),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (mode == MODE_PITCH) {

            try {
                float semitones = Float.parseFloat(value);


                // Clamps the value to [-12, 12]. Typing 7.6 stores 7.6 semitones, but the slider
                // moves to (int) 19.6 = 19, and its label reads "+7.0".
                if (semitones >= 12)
                    semitones = 12f;
                else if (semitones < -12)
                    semitones = -12f;
                pitchSemi = semitones;

                pitchSeekBar.setProgress((int) (pitchSemi+12));
                if (player != null && player.m0()) player.c0(pitchSemi);
            } catch (Exception e) {
                Toast.makeText(getContext(), getString(com.audio.voicechanger.music.editor.R.string.please_input_value), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                return;
            }
        } else if (mode == MODE_TEMPO) {
            try {
                float percent = Float.parseFloat(value);
                // Clamps the value to [25, 250] percent. Typing 300 gives a tempo of 2.5 and
                // slider progress 225. Typing 10 gives 0.25 and progress 0. Typing 130 gives 1.3
                // and progress 105.
                if (percent > 250f)
                    percent = 250f;
                else if (percent <= 25f)
                    percent = 25f;
                tempo = percent / SEEK_MAX_PERCENT;

                tempoSeekBar.setProgress(Math.round(percent - 25));
                if (player != null && player.m0()) player.f0(tempo);
            } catch (Exception e) {
                Toast.makeText(getContext(), getString(com.audio.voicechanger.music.editor.R.string.please_input_value), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
    /**
     * Always returns true. The export itself reports success or failure later through its
     * callbacks.
     */
    private boolean exportSourceFile() {


        exportToFile(path);


        return true;

    }
    private void dismissValueDialog(int mode) {
        inputDialog.dismiss();
    }
    private void markCancelled() {
        this.isCancel = true;
    }
    /**
     * The handler is created on first use. Its no-argument constructor binds it to the calling
     * thread's looper, and here that is the main thread of the click and seek callbacks.
     */
    private void scheduleProgressUpdate() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(progressRunnable, 500);
    }
    /**
     * Builds a new dialog on each call. The soft input flag is set before show so the keyboard
     * opens with it. valueInput is replaced each time and is read later by applyValueInput. Both
     * buttons keep the mode they were given.
     */
    private void showValueDialog(int mode) {


        View viewDialogInput = getLayoutInflater().inflate(com.audio.voicechanger.music.editor.R.layout.dialog_input_value, null);
        inputDialogBuilder = new AlertDialog.Builder(getContext());
        inputDialogBuilder.setView(viewDialogInput);
        inputDialog = inputDialogBuilder.create();



        if (inputDialog.getWindow() != null) {
            inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        inputDialog.show();

        valueInput = viewDialogInput.findViewById(com.audio.voicechanger.music.editor.R.id.edt_input);
        TextView tvTitle = viewDialogInput.findViewById(com.audio.voicechanger.music.editor.R.id.tv_title2);
        TextView tvUnit = viewDialogInput.findViewById(com.audio.voicechanger.music.editor.R.id.tv_value);
        View tvCancel = viewDialogInput.findViewById(com.audio.voicechanger.music.editor.R.id.tv_cancel);
        View tvOk = viewDialogInput.findViewById(com.audio.voicechanger.music.editor.R.id.tv_ok);
        tvCancel.setOnClickListener(view -> onValueCancel(mode, view));
        tvOk.setOnClickListener(view -> onValueConfirm(mode, view));
        if (mode == MODE_PITCH) {
            tvTitle.setText(getString(com.audio.voicechanger.music.editor.R.string.enter_new_pitch));
            tvUnit.setText(PITCH_UNIT);
        } else if (mode == MODE_TEMPO) {
            tvTitle.setText(getString(com.audio.voicechanger.music.editor.R.string.enter_new_tempo));
            tvUnit.setText(PERCENT_SIGN);
        }
    }


    /**
     * exportPath is deleted whenever it is set. tempExportPath is deleted only on Android 11 or
     * later, the only case where the exporter writes there.
     */
    private void deleteTempFiles() {
        if (exportPath != null)
            new File(exportPath).delete();
        if (AudioFileUtils.isAndroid11OrLater()) {
            if (tempExportPath != null)
                new File(tempExportPath).delete();
        }
    }
    /**
     * Pauses playback first. The default name is "VC_" plus a timestamp formatted as
     * year_month_day_hour_minute_second in the US locale, so its digits are ASCII. Always returns
     * true.
     */
    private boolean showSaveDialog() {


        pausePlayback();

        String date = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(System.currentTimeMillis());

        View viewDialogInput = getLayoutInflater().inflate(com.audio.voicechanger.music.editor.R.layout.dialog_save_file, null);
        saveDialogBuilder = new AlertDialog.Builder(getContext());
        saveDialogBuilder.setView(viewDialogInput);
        inputDialog = saveDialogBuilder.create();


        inputDialog.show();


        fileNameInput = viewDialogInput.findViewById(com.audio.voicechanger.music.editor.R.id.edt_input_name);
        fileNameInput.setText("VC_" + date);
        if (fileNameInput != null && fileNameInput.getText().length() > 0) {
            fileNameInput.setSelection(fileNameInput.getText().length());
        }

        viewDialogInput.findViewById(com.audio.voicechanger.music.editor.R.id.tv_cancel).setOnClickListener(view -> onSaveCancel(view));
        viewDialogInput.findViewById(com.audio.voicechanger.music.editor.R.id.tv_next).setOnClickListener(view -> onSaveConfirm(view));

        return true;
    }
    /**
     * Position units are 1000 per millisecond, as progressRunnable shows, so 5000 * 1000 is a 5 s
     * step and 1000 * 1000 is 1 s. With no loop, when k() is within 5 s of q(), the jump goes to 1
     * s before k(). Otherwise it moves 5 s ahead.
     */
    private void seekForward() {
        if (isDoing)
            return;
        if (player != null && player.m0() && !player.B()) {
            if (loopStart > 0 && loopEnd > 0) {
                if (player.k() / 1000 >= loopEnd * 1000)
                    player.V(loopEnd * 1000 - 1000 * 1000);
                else
                    player.V(player.q() + 5000 * 1000);
            } else if (player.k() <= player.q() + 5000 * 1000)
                player.V(player.k() - 1000 * 1000);
            else
                player.V(player.q() + 5000 * 1000);
        }
    }
    /**
     * With no loop, a position of 5 s or less goes to 1 s rather than below it. Inside a loop, a
     * step that would reach loopStart in milliseconds lands 1 s after loopStart instead.
     */
    private void seekBackward() {
        if (isDoing)
            return;
        if (player != null && player.m0() && !player.B()) {
            if (loopStart > 0 && loopEnd > 0) {
                if ((player.q() / 1000) - 5000 <= loopStart)
                    player.V(loopStart * 1000 + 1000 * 1000);
                else
                    player.V(player.q() - 5000 * 1000);
            } else if (player.q() <= 5000 * 1000)
                player.V(1000 * 1000);
            else
                player.V(player.q() - 5000 * 1000);
        }
    }
    /**
     * Used for the exporter's d() callback and for exceptions while an export starts. Unlike
     * onExportFailed, it also pops this fragment. It returns early once the fragment is detached.
     */
    private void handleExportError() {
        if (!isAdded()) return;
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        deleteTempFiles();
        Toast.makeText(requireContext(),
                getString(com.audio.voicechanger.music.editor.R.string.can_notsave_this_file),
                Toast.LENGTH_SHORT).show();
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Strips the base name and matches what remains. For "song.flac" the base is "song", the
     * remainder ".flac" matches, and any unknown ending gives ".mp3".
     */
    private String getAudioExtension(String originFileName) {
        String[] arrExt = audioExtensions;
        String fileName = originFileName.substring(0, originFileName.lastIndexOf("."));
        for (int i = 0; i < arrExt.length; i++) {
            if (originFileName.replace(fileName, "").equals(arrExt[i])) {
                return arrExt[i];
            }
        }
        return ".mp3";
    }


    /**
     * Must run after bindToolbar, which assigns title, and before bindViews, which reads path. The
     * title first shows the path, then keyTitle whenever the path is non-null.
     */
    private void readArguments() {
        if (getArguments() != null) {
            path = getArguments().getString("path_custom");
            keyTitle = getArguments().getString("key_title");

            title.setText(path);


            if (path != null) {
                title.setText(keyTitle);
            }
        }
    }

    /**
     * Builds the player from the current path, tempo and pitchSemi, starts it on its own thread,
     * calls h0, then attaches the listener. Any exception ends in onPlayFailed, which leaves the
     * screen.
     */
    private void startPlayer() {
        try {

            player = new s(0, path, tempo, pitchSemi);
            new Thread(player).start();
            player.h0();
            attachPlayerListener();
            playButton.setImageResource(com.audio.voicechanger.music.editor.R.drawable.ic_play_audio);
        } catch (Exception ex) {
            ex.printStackTrace();
            onPlayFailed();
        }
    }

    private void initProgressDialog() {
        // Passes this as the CancelCallback, so the dialog's cancel reaches onCancelled.
        progressDialog = new SaveProgressDialog(getContext(), this);
        progressDialog.setProgress(0);
    }

    private void bindToolbar() {
        findViewById(com.audio.voicechanger.music.editor.R.id.ivNavi).setOnClickListener(view -> onNavigateBackClick(view));
        findViewById(com.audio.voicechanger.music.editor.R.id.ivSave).setOnClickListener(view -> onSaveClick(view));
        title = findViewById(com.audio.voicechanger.music.editor.R.id.tvTitleHome);
        // readArguments replaces this text with the path or keyTitle right after.
        title.setText(com.audio.voicechanger.music.editor.R.string.custom);
    }

    private void bindViews() {
        playButton = findViewById(com.audio.voicechanger.music.editor.R.id.iv_play);
        fastNextButton = findViewById(com.audio.voicechanger.music.editor.R.id.iv_fast_next);
        fastPreviousButton = findViewById(com.audio.voicechanger.music.editor.R.id.iv_fast_previous);
        tempoText = findViewById(com.audio.voicechanger.music.editor.R.id.tv_tempo);
        pitchText = findViewById(com.audio.voicechanger.music.editor.R.id.tv_pitch);
        runEndText = findViewById(com.audio.voicechanger.music.editor.R.id.tv_run_end);
        runStartText = findViewById(com.audio.voicechanger.music.editor.R.id.tv_run_start);
        pitchSeekBar = findViewById(com.audio.voicechanger.music.editor.R.id.seekbar_pitch);
        tempoSeekBar = findViewById(com.audio.voicechanger.music.editor.R.id.seekbar_tempo);
        timeSeekBar = findViewById(com.audio.voicechanger.music.editor.R.id.seekbar_time_play);

        tempoSeekBar.setOnSeekBarChangeListener(this);
        pitchSeekBar.setOnSeekBarChangeListener(this);
        timeSeekBar.setOnSeekBarChangeListener(this);

        playButton.setOnClickListener(view -> onPlayClick(view));
        fastNextButton.setOnClickListener(view -> onFastNextClick(view));
        fastPreviousButton.setOnClickListener(view -> onFastPreviousClick(view));
        findViewById(com.audio.voicechanger.music.editor.R.id.iv_input_tempo).setOnClickListener(view -> onTempoInputClick(view));
        findViewById(com.audio.voicechanger.music.editor.R.id.iv_input_pitch).setOnClickListener(view -> onPitchInputClick(view));
        findViewById(com.audio.voicechanger.music.editor.R.id.iv_refresh_pitch).setOnClickListener(view -> onPitchResetClick(view));
        findViewById(com.audio.voicechanger.music.editor.R.id.iv_refresh_tempo).setOnClickListener(view -> onTempoResetClick(view));

        findViewById(com.audio.voicechanger.music.editor.R.id.view_pitch).setOnClickListener(this);
        findViewById(com.audio.voicechanger.music.editor.R.id.view_tempo).setOnClickListener(this);
        findViewById(com.audio.voicechanger.music.editor.R.id.view_play).setOnClickListener(this);

        // The time bar counts the milliseconds of the file's duration.
        runEndText.setText(AppUtil.formatDuration(AppUtil.getDurationMillis(path)));
        // The file's duration is read from path twice, once for the end label and once for the
        // bar's maximum.
        timeSeekBar.setMax(AppUtil.getDurationMillis(path));
    }

    private void onValueCancel(int mode, View view) {
        dismissValueDialog(mode);
    }
    /**
     * The steps run in order: dismiss the dialog, check for a blank name, check that exportPath
     * does not exist, then scan every entry of the special-character list. Only after that does
     * Android 11 or later get a temp path and a MediaStore row, and the export begins. A typed
     * name "take 1" gives exportPath as the record directory plus "take 1.mp3".
     */
    private void applyInputFileName() {
        inputDialog.dismiss();
        isCancel = false;
        if (fileNameInput != null && !TextUtils.isEmpty(fileNameInput.getText().toString().trim())) {
            String inputFileName = fileNameInput.getText().toString().trim();


            exportPath = AudioFileUtils.getRecordDirectory() + File.separator
                    + inputFileName + ".mp3";
            // exportPath is already assigned when this check turns the name away. The next attempt
            // overwrites it.
            if (new File(exportPath).exists()) {
                Toast.makeText(requireContext(), getString(com.audio.voicechanger.music.editor.R.string.file_name_is_exist), Toast.LENGTH_SHORT).show();
                return;
            }

            boolean isContain = false;
            String[] listSpecialCharacter = ResultActivity.listSpecialCharacter;
            for (int i = 0; i < listSpecialCharacter.length; i++) {
                if (inputFileName.contains(listSpecialCharacter[i])) {
                    isContain = true;
                }
            }

            if (isContain) {
                CustomToast.display(requireContext(), getString(com.audio.voicechanger.music.editor.R.string.file_can_not_contain_special_character));

            } else {
                // The MediaStore entry is made only for a name that passed the checks above.
                if (AudioFileUtils.isAndroid11OrLater()) {
                    tempExportPath = AudioFileUtils.getTempDirectory(requireContext()) + File.separator + inputFileName + ".mp3";

                    // The row is created in the Music directory's subfolder before the export
                    // starts. finishSuccessfulExport later fills it by copying.
                    exportUri = AudioFileUtils.insertAudioIntoMediaStore(requireContext(), new File(exportPath),
                            Environment.DIRECTORY_MUSIC + File.separator + "VoiceChanger", "audio/*");
                }

                exportSourceFile();

            }

        } else {
            Toast.makeText(getContext(), getString(com.audio.voicechanger.music.editor.R.string.please_input_file_name), Toast.LENGTH_SHORT).show();
        }
    }
    private void onValueConfirm(int mode, View view) {
        applyValueInput(mode);
    }
    private void cancelInputFileName() {
        if (inputDialog != null) {
            inputDialog.dismiss();
        }
    }
    private void onSaveCancel(View view) {
        cancelInputFileName();
    }
    private void onSaveConfirm(View view) {
        applyInputFileName();
    }

    private void onNavigateBackClick(View view) {
        goBack();
    }
    /**
     * The isDoing check and the low-storage check both come before the dialog. The storage message
     * quotes 20MB between its two strings.
     */
    private void onSaveClick(View view) {
        if (isDoing) {
            Toast.makeText(getContext(), getString(com.audio.voicechanger.music.editor.R.string.can_notsave_this_file), Toast.LENGTH_SHORT).show();
            return;
        }

        if (AppUtil.isStorageLow()) {
            Toast.makeText(requireContext(), requireContext().getString(com.audio.voicechanger.music.editor.R.string.no_space_left_on_device1) + " 20MB " + requireContext().getString(com.audio.voicechanger.music.editor.R.string.no_space_left_on_device2), Toast.LENGTH_SHORT).show();
            return;
        }
        showSaveDialog();
    }

    private void onPlayClick(View view) {
        togglePlayback();
    }

    private void onFastNextClick(View view) {
        seekForward();
    }

    private void onFastPreviousClick(View view) {
        seekBackward();
    }

    private void onTempoInputClick(View view) {
        showValueDialog(MODE_TEMPO);
    }

    private void onPitchInputClick(View view) {
        showValueDialog(MODE_PITCH);
    }

    private void onPitchResetClick(View view) {
        resetPitch();
    }

    private void onTempoResetClick(View view) {
        resetTempo();
    }
    /**
     * The callback is notified before this fragment is popped.
     */
    public void goBack() {
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
        getFragmentManager().popBackStack();
    }
    /**
     * Resets the progress dialog to 0 and shows it. It also clears finishActivity and isCancel so
     * nothing carries over from an earlier save. The exporter gets tempo and pitchSemi as they are
     * now, and it writes to tempExportPath on Android 11 or later, otherwise to exportPath.
     */
    public void exportToFile(String originalPath) {

        if (progressDialog != null) {
            progressDialog.setProgress(0);
            progressDialog.show();
        }
        finishActivity = false;
        isCancel = false;
        try {

            exporter = new u(1, originalPath,
                    AudioFileUtils.isAndroid11OrLater() ? tempExportPath : exportPath,
                    tempo, pitchSemi, getContext());
            exporter.n0(new u.a() {

                @Override
                public void d(String message) {
                    // Routes an exporter error to handleExportError on the UI thread, but only
                    // while the fragment is still added.
                    if (isAdded()) {
                        requireActivity().runOnUiThread(() -> handleExportError());
                    }
                }

                @Override
                public void a() {
                }

                @Override
                public void f(int num, double fraction, long position) {
                    // fraction times 100 is the percent shown, so 0.5 becomes 50.
                    if (!isAdded()) return;

                    // a cancelled export is stopped unless it is almost done
                    if (isCancel && exporter != null) {
                        // A cancel is honoured only below 98 percent. At fraction 0.975, (int)
                        // 97.5 = 97 stops the export and deletes the files. At 0.985 it runs to
                        // the end, and finishSuccessfulExport then deletes the output.
                        if ((int) (fraction * 100) < 98) {
                            if (!exporter.B()) {
                                exporter.i0();
                                deleteTempFiles();
                            }
                        }
                    }
                    try {
                        if (progressDialog != null) {
                            progressDialog.setProgress((int) (fraction * 100));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                // The result flag is not read. The finish step is queued on the UI thread, and the
                // progress dialog is dismissed right away.
                @Override
                public void c(boolean result) {
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() -> finishSuccessfulExport());
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void e(int num) {
                }

                @Override
                public void b() {
                    if (isAdded()) {
                        requireActivity().runOnUiThread(() -> finishExport());
                    }
                }

                private void finishExport() {
                    // b() also follows a save that succeeded (finishActivity set); only one that
                    // did not is reported as failed and its files deleted.
                    if (finishActivity) {
                        finishActivity = false;
                        requireActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        onExportFailed();
                    }
                }

                // After a late cancel, it only deletes the files. On Android 11 or later it copies
                // the temp file into exportUri. If the copy fails, it deletes the temp file and
                // shows no toast or preview. On earlier versions it registers exportPath through
                // MediaUtil.
                private void finishSuccessfulExport() {
                    if (isCancel) {
                        deleteTempFiles();
                        if (progressDialog != null) progressDialog.dismiss();
                        return;
                    }

                    if (AudioFileUtils.isAndroid11OrLater()) {
                        File tmp = new File(tempExportPath);
                        boolean isCopy = AudioFileUtils.copyFileToUri(requireContext(), exportUri, tmp);
                        if (isCopy) {
                            // tmp.length() is read here, before tmp.delete() below, so the entry
                            // gets the real size.
                            AudioFileUtils.updateMediaEntry(requireContext(), exportUri, exportPath, tmp.length());
                            finishActivity = true;
                            Toast.makeText(getContext(), getString(com.audio.voicechanger.music.editor.R.string.saved_file) + " : " + exportPath, Toast.LENGTH_SHORT).show();
                            addFragment(PreviewFragment.newInstance(exportPath));
                            tmp.delete();
                        } else {
                            tmp.delete();
                        }

                        AppLog.logError("bbbbbb copy=" + isCopy);
                        AppLog.logError("bbbbbb tmpPath=" + tempExportPath);
                        AppLog.logError("bbbbbb tmp exist=" + new File(tempExportPath).exists());
                        AppLog.logError("bbbbbb exportPath=" + exportPath);
                        AppLog.logError("bbbbbb exportPath exist=" + new File(exportPath).exists());

                    } else {
                        finishActivity = true;
                        Toast.makeText(getContext(), getString(com.audio.voicechanger.music.editor.R.string.saved_file) + " : " + exportPath, Toast.LENGTH_SHORT).show();
                        MediaUtil.addAudioFile(getContext(), exportPath);
                        addFragment(PreviewFragment.newInstance(exportPath));
                    }
                }
            });

            // h0 is called only after the exporter's thread has started.
            new Thread(exporter).start();
            exporter.h0();
        } catch (Exception ex) {
            handleExportError();
        }
    }
    /**
     * Returns this so it can be chained after newInstance.
     */
    public CustomEditorFragment withDismissCallback(DismissCallback callback) {
        this.dismissCallback = callback;
        return this;
    }

    /**
     * The order matters: the progress dialog must exist before any save, bindToolbar assigns title
     * for readArguments, and readArguments sets path for bindViews.
     */
    @Override
    public void init() {
        initProgressDialog();
        bindToolbar();
        readArguments();
        bindViews();
        initAdMob(getView());
    }

    /**
     * Passes the activity and the layout_ad_banner container to f0.d, then chains g with the
     * banner id string and e.
     */
    private void initAdMob(View view) {
        f0.d(requireActivity(), view.findViewById(com.audio.voicechanger.music.editor.R.id.layout_ad_banner))
                .g(getString(com.audio.voicechanger.music.editor.R.string.admob_banner_ad_id))
                .e();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.audio.voicechanger.music.editor.R.layout.fragment_custom, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Calls i0 when the player has m0() true and B() false, while onStop calls R in the same
     * state.
     */
    @Override
    public void onDetach() {
        if (player != null && player.m0() && !player.B()) {
            player.i0();
            playButton.setImageResource(com.audio.voicechanger.music.editor.R.drawable.ic_pause_audio);
        }
        super.onDetach();
    }

    /**
     * Only the labels change here. The sound changes in onStopTrackingTouch, so while dragging the
     * text updates but the sound does not until release. Pitch progress 5 shows "Pitch: -7.0", and
     * tempo progress 75 shows "Tempo: 100%". The time bar has no case.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case com.audio.voicechanger.music.editor.R.id.seekbar_pitch:
                // progress 0..24 maps to -12..+12 semitones
                int pitch = progress - 12;
                if (pitch >= 0)
                    pitchText.setText(PITCH_LABEL_PREFIX + "+" + (double) pitch);
                else pitchText.setText(PITCH_LABEL_PREFIX + (double) pitch);
                break;
            case com.audio.voicechanger.music.editor.R.id.seekbar_tempo:
                tempoText.setText(TEMPO_LABEL_PREFIX + (progress + 25) + PERCENT_SIGN);
                break;
        }


    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStop() {
        if (player != null && player.m0() && !player.B()) {
            player.R();
            playButton.setImageResource(com.audio.voicechanger.music.editor.R.drawable.ic_pause_audio);
        }
        super.onStop();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case com.audio.voicechanger.music.editor.R.id.seekbar_pitch:
                // Progress 15 gives 3 semitones. When the player's state check fails, the value is
                // only stored, and the next startPlayer uses it.
                pitchSemi = seekBar.getProgress() - 12;
                if (player != null && player.m0() && !player.B())
                    player.c0(pitchSemi);
                break;
            case com.audio.voicechanger.music.editor.R.id.seekbar_tempo:
                // Progress 50 gives (50 + 25) / 100 = 0.75.
                tempo = (seekBar.getProgress() + 25) / (float) SEEK_MAX_PERCENT;
                if (player != null && player.m0() && !player.B())
                    player.f0(tempo);
                break;
            case com.audio.voicechanger.music.editor.R.id.seekbar_time_play:
                try {
                    if (player != null && player.m0() && !player.B()) {
                        // && binds tighter than ||, so the check against loopStart runs even when
                        // loopEnd is 0. A drop outside the range restarts playback and jumps to
                        // loopStart. Otherwise progress, in milliseconds, is multiplied by 1000 to go
                        // back to the player's position units.
                        if (loopEnd > 0 && seekBar.getProgress() > loopEnd || seekBar.getProgress() < loopStart) {
                            player.i0();
                            togglePlayback();

                            player.V(loopStart * 1000);
                        } else player.V(seekBar.getProgress() * 1000L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * The running export is not stopped here. f() stops it at its next report below 98 percent, or
     * finishSuccessfulExport deletes the output.
     */
    @Override
    public void onCancelled() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        markCancelled();
    }
    /**
     * goBack calls this just before it pops the fragment.
     */
    public interface DismissCallback {
        void onDismiss();
    }
}
