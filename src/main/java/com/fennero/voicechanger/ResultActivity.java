/*
 * Implements a voice-changer screen: it runs an input audio file through native effect code, lets
 * the user audition each effect, and saves the chosen one under a user-typed name. init starts a
 * background thread that hands the input path and a temporary output path to the native main, and
 * the lifecycle callbacks forward create, start, stop and destroy states to that native side.
 * Picking a list row either opens the custom editor (row 0) or plays that effect index. Saving
 * goes from a name dialog, to a native save, to progress reports that are turned into handler
 * messages on the UI thread, and ends when the temporary file is moved or copied to its final
 * location. Static flags record whether the screen is alive and whether a native save is still
 * running, so that the teardown can wait for the save to finish.
 */
package com.fennero.voicechanger;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.audio.voicechanger.music.editor.R;
import com.bsoft.core.f0;
import com.gallanex.activity.MainActivity;
import com.gallanex.adapter.VoiceTypeAdapter;
import com.gallanex.customview.CustomToast;
import com.gallanex.fragment.BaseFragment;
import com.gallanex.fragment.CustomEditorFragment;
import com.gallanex.fragment.PreviewFragment;
import com.gallanex.fragment.SaveProgressDialog;
import com.gallanex.model.ListItem;
import com.gallanex.util.AppLog;
import com.gallanex.util.AudioFileUtils;
import com.gallanex.util.MediaUtil;
import com.gallanex.util.VoiceEffectManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.fmod.FMOD;

public class ResultActivity extends BaseFragment implements Runnable, VoiceTypeAdapter.VoiceTypeListener {

    private static final long TIME_CHECK_FILE_ERROR = 5000;

    /**
     * Background thread started in init. It runs this fragment's run method, which calls the
     * native main.
     */
    public static Thread effectThread;
    /**
     * True from init until onDestroy. While false, progress reports skip the handler and
     * renameFileSave does nothing.
     */
    public static boolean creatingActivity;

    /**
     * Set when a save starts, or in onStop if the save dialog is still showing. Codes 1, 2 or 3
     * from updateScreen clear it. While it is set, onDestroy leaves the native and FMOD teardown
     * to updateScreen.
     */
    public static boolean libIsRunning;


    private static final String TAG = "FMOD";

    /**
     * Placeholder value that init replaces with the path from the arguments when arguments are
     * present.
     */
    private String filePath = "inp";

    /**
     * Placeholder value that init replaces with a timestamped file path from createOutputFile.
     * Saved audio is written here first and then moved to mExportPath.
     */
    private String mTempDstPath = "out";

    /**
     * Effect index passed to the native play and save calls. Row 0 opens the custom editor instead
     * of playing.
     */
    private int mIndexEffect = 0;

    private static final int TYPE_CANCEL = 1;
    private static int TYPE_SAVE = 0;

    private TextView tvNameFile;

    private RecyclerView mListTypeVoiceRecycleView;
    private VoiceTypeAdapter adapter;

    private Handler mHandler = null;

    private String mExportPath = null;
    private String title = null;
    private boolean isCancelSave = false;
    /**
     * Row whose item was last started by playFile. onStop and the editor paths use it to stop that
     * row before leaving.
     */
    private int indexPlaying = 0;


    /**
     * Native methods are resolved from the libraries loaded in the static block at the end of the
     * class, so that block runs before any of these can be called.
     */
    private native void playAudio(int index);

    private native void saveAudio(int index);

    private native void cancelDecoding();

    private native void setStateCreate();

    private native void setStateDestroy();

    private native void setStateStart();

    private native void setStateStop();

    private boolean isError = true;
    private boolean isStopMusic = false;

    private SaveProgressDialog progressSave;

    private AlertDialog.Builder builder;

    private Uri mUri;
    private AlertDialog alertDialog;
    private EditText edtSaveFile;


    private void checkFileError() {
    }


    private native void main(String inputPath, String outputPath);

    /**
     * A typed file name containing any of these strings is rejected by applyInputFileName.
     */
    public static final String[] listSpecialCharacter = {"%", "/", "#", "^", ":", "?", ",", "{", "}", "]", "[", "<", ">", "~", "-", "\\"};

    /**
     * Names have one-second resolution, so two calls within the same second give the same name.
     */
    public String createFileNameSave() {
        return new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(new Date()) + ".mp3";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_play_audio, container, false);
    }

    public static ResultActivity newInstance() {
        return new ResultActivity();
    }

    /**
     * Must run after the view exists, because it looks up views and passes getView() to the banner
     * setup. The temporary output path and the handler are created before the effect thread
     * starts, because run and the progress callbacks use both.
     */
    @Override
    public void init() {
        if (getArguments() != null) {
            filePath = getArguments().getString("key_path_file_change_voice");
            title = getArguments().getString("key_title");
        }
        findViewById(R.id.ivBack).setOnClickListener(this);
        tvNameFile = findViewById(R.id.tvNameDetail);


        mListTypeVoiceRecycleView = findViewById(R.id.listTypeVoice);
        adapter = new VoiceTypeAdapter(getContext());
        adapter.setListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mListTypeVoiceRecycleView.setLayoutManager(layoutManager);
        mListTypeVoiceRecycleView.setAdapter(adapter);
        // The title is shown only when a path was found, but a missing title argument still leaves
        // the label empty.
        if (filePath != null) tvNameFile.setText(title);


        creatingActivity = true;
        mTempDstPath = createOutputFile();
        // The no-argument Handler constructor binds to the looper of the calling thread, so
        // messages are handled on the thread that ran init.
        mHandler = new MessageHandler(this);

        FMOD.init(getContext());
        effectThread = new Thread(this, "Effect Thread");
        effectThread.start();

        setStateCreate();
        initAdMob(getView());
    }

    private void initAdMob(View view) {
        f0.d(requireActivity(), view.findViewById(R.id.layout_ad_banner))
                .g(getString(R.string.admob_banner_ad_id))
                .e();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivBack) {
            requireActivity().onBackPressed();
        }

    }


    /**
     * If a native save is still running, only the superclass teardown happens here. The dismissal,
     * setStateDestroy and FMOD.close are left to updateScreen, which calls the last two once code
     * 1, 2 or 3 arrives while creatingActivity is false.
     */
    @Override
    public void onDestroy() {
        creatingActivity = false;
        AppLog.logErrorDefaultTag("RESULLTLLTTL onDestroy " + libIsRunning);
        try {
            if (libIsRunning) {
                super.onDestroy();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (progressSave != null) {
            progressSave.dismiss();
            progressSave = null;
        }


        setStateDestroy();

        FMOD.close();
        AppLog.logError("RESULLTLLTTL onDestroy ");
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.e("xxx", "onResume");

    }

    @Override
    public void onStart() {
        super.onStart();
        setStateStart();
    }


    /**
     * If the last played row is still enabled, this clears the flag and repeats the play call for
     * that index before stopping. It is the same step that precedes opening the custom editor.
     */
    @Override
    public void onStop() {
        ListItem item = VoiceEffectManager.getInstance().getVoiceItem(requireContext(),
                indexPlaying);
        if (item != null) {
            if (item.enabled) {
                item.enabled = false;
                adapter.notifyDataSetChanged();
                playAudioByEffectIndex(indexPlaying);
            }
        }
        try {
            // A visible save dialog means a save is still in progress. Marking the library as
            // running keeps onDestroy from closing FMOD under it.
            if (progressSave != null && progressSave.isShowing()) {
                libIsRunning = true;
            }
            setStateStop();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }

    /**
     * Returns a fixed string instead of asking a Context for the package name.
     */
    public String getPackageName() {
        return "com.fennero.voicechanger";
    }

    /**
     * Runs on effectThread. The native main receives both the input path and the temporary output
     * path, and it blocks this thread for as long as it runs.
     */
    @Override
    public void run() {
        try {


            File file = new File(filePath);
            if (file.exists()) {
                AppLog.logError("MAINNNNNNNNNNNNNNNNNNNN ");
                main(filePath, mTempDstPath);
            } else {
                // If the input file is gone, the host activity is finished instead of starting the
                // native side.
                requireActivity().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void dimissProgressDialog() {
        if (creatingActivity) {
            if (progressSave != null && progressSave.isShowing()) {
                progressSave.dismiss();
                progressSave = null;
            }
        }
    }

    /**
     * Deletes a side file whose path is whatever MediaUtil.removeExtension leaves of the temporary
     * path, followed by "_.wav".
     */
    public void deleteOldFile() {
        String path = (MediaUtil.removeExtension(mTempDstPath) + "_" + ".wav");
        File f = new File(path);
        AppLog.logErrorDefaultTag("FILEDELELLE 2 " + f.getPath() + " " + f.exists());

        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * Row 0 stops the current preview and opens the custom editor. Any other row remembers the
     * index and asks for a file name, and the save only starts once that name is accepted.
     */
    @Override
    public void onSaveTypeVoiceListener(int position) {
        isCancelSave = false;
        if (position == 0) {

            ListItem item = VoiceEffectManager.getInstance().getVoiceItem(requireContext(),
                    indexPlaying);
            if (item.enabled) {
                item.enabled = false;
                adapter.notifyDataSetChanged();
                playAudioByEffectIndex(indexPlaying);
            }
            isStopMusic = false;
            addFragmentCustom();
            ((MainActivity) requireContext()).showInterstitialAd(false);
        } else {
            mIndexEffect = position;

            dialogSelectLocalSaveFile();
        }

    }

    private void addFragmentCustom() {
        Bundle bundle = new Bundle();
        bundle.putString("path_custom", filePath);
        bundle.putString("key_title", title);
        // The editor is added on top of this fragment and pushed onto the back stack, so going
        // back returns here. Its dismiss callback clears isStopMusic.
        requireActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_right_enter,
                        R.anim.slide_right_exit,
                        R.anim.slide_right_enter,
                        R.anim.slide_right_exit)
                .add(R.id.main_container,
                        CustomEditorFragment.newInstance(bundle).withDismissCallback(() -> resetStopMusic()),
                        ResultActivity.class.getName())
                .addToBackStack(null)
                .commit();
    }

    private void resetStopMusic() {
        this.isStopMusic = false;
        AppLog.logErrorDefaultTag("xxx istop faaaaaaaaaaaaaaaaaaaaa");
    }

    /**
     * Row 0 opens the editor only when it is being selected. Deselecting it, or touching any other
     * row, plays that index.
     */
    @Override
    public void onSelectTypeVoiceListener(int position, boolean isSelecting) {
        if (position == 0) {
            if (isSelecting) {
                ListItem item = VoiceEffectManager.getInstance().getVoiceItem(requireContext(),
                        indexPlaying);
                if (item != null) {
                    if (item.enabled) {
                        item.enabled = false;
                        adapter.notifyDataSetChanged();
                        playAudioByEffectIndex(indexPlaying);
                    }
                }

                addFragmentCustom();
                ((MainActivity) requireContext()).showInterstitialAd(false);
            } else {
                mIndexEffect = position;
                playFile(position);
            }

        } else {
            mIndexEffect = position;
            playFile(position);
        }

    }

    /**
     * Both branches set indexPlaying and play mIndexEffect. Callers set mIndexEffect to position
     * first, so the two always match. An enabled item has its flag cleared, and a disabled one is
     * selected through the adapter.
     */
    private void playFile(int position) {
        ListItem item = VoiceEffectManager.getInstance().getVoiceItem(requireContext(), position);
        if (item != null) {
            if (item.enabled) {
                indexPlaying = position;
                item.enabled = false;
                adapter.notifyDataSetChanged();
                playAudioByEffectIndex(mIndexEffect);
            } else {
                indexPlaying = position;
                adapter.selectVoice(position);
                adapter.notifyDataSetChanged();
                playAudioByEffectIndex(mIndexEffect);
            }
        }
    }

    /**
     * Sets isCancelSave so that a later code-1 message makes renameFileSave delete the output
     * files instead of publishing them.
     */
    private void cancelSave() {
        cancelDecoding();
        isCancelSave = true;
        new File(mTempDstPath).delete();
    }

    private void createSaveDialog() {
        progressSave = new SaveProgressDialog(getContext(), () -> cancelSave());
        progressSave.setProgress(0);
        progressSave.show();
    }

    private void onCancelClick(View view) {
        cancelInputFileName();
    }

    private void onNextClick(View view) {
        applyInputFileName();
    }

    /**
     * The dialog closes before validation, so a rejected name needs a new save tap. For example,
     * typing "a-b" gives "a-b.mp3", which contains "-", so a toast is shown and nothing is saved.
     * A name that already exists in the record directory is rejected in the same way.
     */
    private void applyInputFileName() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if (edtSaveFile != null) {
            mExportPath = AudioFileUtils.getRecordDirectory() + File.separator + edtSaveFile.getText().toString().trim() + ".mp3";
            String inputFileName = edtSaveFile.getText().toString().trim() + ".mp3";

            boolean containsSpecialCharacter = false;
            for (int i = 0; i < listSpecialCharacter.length; i++) {
                if (!containsSpecialCharacter && inputFileName.contains(listSpecialCharacter[i])) {
                    containsSpecialCharacter = true;
                }
            }
            if (containsSpecialCharacter) {
                CustomToast.display(getContext(), getString(R.string.file_can_not_contain_special_character));
                return;
            }
            File f = new File(mExportPath);
            if (f.exists()) {
                CustomToast.display(getContext(), getString(R.string.file_name_is_exist));
                return;
            }
            saveAudioByEffectIndex(mIndexEffect);
        }
    }


    private void cancelInputFileName() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Also logs the raw values. Progress is only forwarded when it exceeds the dialog's current
     * value. With the bar at 40, a report of 35 is dropped, so repeated or late reports never move
     * it backwards.
     */
    public void updateScreen(int code, int progress) {
        isError = false;
        Log.d(TAG, "i1: " + code);
        Log.d(TAG, "i2: " + progress);
        AppLog.logErrorTagged("RESULLTLLTTL ", "" + progress);
        if (progressSave != null) {
            if (progress > progressSave.getProgress()) {
                // The engine calls from its own thread; the dialog's views belong to the main one.
                mHandler.post(() -> updateProgressDialog(progress));
            }
        }

        if (progress >= 100 || code == 1) {
            Log.d(TAG, "id: " + code);
            Log.d(TAG, "DONE: " + progress);
        }


        // Codes 1, 2 and 3 end a native run. When the screen is already gone, the teardown that
        // onDestroy skipped is done here instead.
        if (creatingActivity) {
            Message msg = mHandler.obtainMessage();
            msg.what = code;
            msg.arg1 = progress;
            msg.sendToTarget();
            if (code == 1 || code == 2 || code == 3) {
                libIsRunning = false;
            }
        } else {
            if (code == 1 || code == 2 || code == 3) {
                libIsRunning = false;
                setStateDestroy();
                FMOD.close();
            }
        }
    }

    public void updateProgressDialog(int progress) {
        try {
            if (progressSave != null && progressSave.isShowing()) {
                progressSave.setProgress(progress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards both arguments to the handler unconditionally, even when creatingActivity is false.
     */
    public void updateScreen2(int code, int arg1, int arg2) {
        AppLog.logErrorDefaultTag("xxx i2= " + code + "  i3=" + arg1 + "   i4=" + arg2 + "___" + isStopMusic);

        isError = false;

        Message msg = mHandler.obtainMessage();
            msg.what = code;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.sendToTarget();

    }


    /**
     * Inner, non-static handler, so it can read isStopMusic, mIndexEffect and the adapter of the
     * enclosing fragment.
     */
    class MessageHandler extends Handler {
        ResultActivity activity;

        MessageHandler(ResultActivity resultActivity) {
            activity = resultActivity;
        }

        @Override
        public void handleMessage(Message message) {
            AppLog.logErrorDefaultTag("xxx what= " + message.what + "   isStop=" + isStopMusic);
            // While isStopMusic is set, every message only clears the flag of the current effect's
            // item and repeats the play call. isAdded() guards requireContext(), which would throw
            // if the fragment were detached.
            if (isStopMusic) {
                if (ResultActivity.this.isAdded()) {
                    ListItem item = VoiceEffectManager.getInstance().getVoiceItem(requireContext(),
                            mIndexEffect);
                    if (item != null) {

                        item.enabled = false;
                        adapter.notifyDataSetChanged();
                        playAudioByEffectIndex(mIndexEffect);
                    }
                }
            } else {
                isError = false;
                switch (message.what) {
                    // Code 1 publishes the saved file and then falls through to the break of case
                    // 4. Codes 1, 3 and 4 end by clearing the list selection, and any other code
                    // returns before that.
                    case 1:
                        activity.renameFileSave();
                        activity.dimissProgressDialog();
                        activity.deleteOldFile();
                        activity.dimissProgressDialog();
                    case 4:
                        break;
                    case 3:
                        activity.deleteOldFile();
                        activity.dimissProgressDialog();
                        break;
                    default:
                        return;
                }
                adapter.clearSelection();
                adapter.notifyDataSetChanged();
                AppLog.logError("HANNNNNNNNNNNNNN " + message.what);

            }


        }
    }

    /**
     * Runs on the handler thread after code 1. A cancelled save deletes the side file, the
     * temporary file and the export path. Otherwise the file is published, unless a file already
     * exists at the export path.
     */
    public void renameFileSave() {
        if (creatingActivity) {

            File file = new File(mExportPath);
            if (isCancelSave) {
                deleteOldFile();
                new File(mTempDstPath).delete();
                new File(mExportPath).delete();
                return;
            }
            if (file.exists()) {
                CustomToast.display(getContext(), getString(R.string.file_exist));
                return;
            }

            AppLog.logErrorWithTag("xxx", "File save path :" + mTempDstPath + "_____" + mExportPath);

            // On Android 11 and later, the temporary file is copied into the MediaStore Uri
            // created in saveAudioByEffectIndex. The temporary file is deleted whether or not the
            // copy succeeds.
            if (AudioFileUtils.isAndroid11OrLater()) {
                File fileSrc = new File(mTempDstPath);
                if (AudioFileUtils.copyFileToUri(requireContext(), mUri, fileSrc)) {
                    AudioFileUtils.updateMediaEntry(requireContext(), mUri, mExportPath, new File(mTempDstPath).length());
                    CustomToast.display(requireContext(), getString(R.string.create_file_voice_change) + " " + mExportPath);
                    addFragment(PreviewFragment.newInstance(mExportPath));
                } else {
                    CustomToast.display(requireContext(), getString(R.string.failed_save_file));
                }
                fileSrc.delete();

            } else {
                // On older versions, the temporary file is renamed into place in the record
                // directory and then registered with the media library.
                File oldfile = new File(mTempDstPath);
                File newfile = new File(mExportPath);
                oldfile.renameTo(newfile);
                deleteOldFile();
                MediaUtil.addAudioFile(requireContext(), mExportPath);
                CustomToast.display(requireContext(), getString(R.string.create_file_voice_change) + " " + mExportPath);
                addFragment(PreviewFragment.newInstance(mExportPath));
            }

        }
    }

    public void playAudioByEffectIndex(int index) {
        AppLog.logError("PATHHHHHHHHFILEE playyyy " + index);
        checkFileError();
        // Removes any code-4 messages still queued before a new playback starts.
        mHandler.removeMessages(4);
        playAudio(index);
    }

    /**
     * Does nothing if the input file is gone. The progress dialog exists before saveAudio runs, so
     * updateScreen can find progressSave. mUri must be set here because renameFileSave needs it on
     * Android 11 and later.
     */
    public void saveAudioByEffectIndex(int index) {
        File file = new File(filePath);
        if (file.exists()) {
            if (AudioFileUtils.isAndroid11OrLater()) {
                mUri = AudioFileUtils.insertAudioIntoMediaStore(requireContext(),
                        new File(mExportPath),
                        Environment.DIRECTORY_MUSIC + File.separator + "VoiceChanger",
                        "audio/*");
            }

            createSaveDialog();
            checkFileError();
            saveAudio(index);
            libIsRunning = true;
        }

    }

    /**
     * On Android 11 and later the temporary file goes in the app's temp directory, and on older
     * versions directly in the record directory. The directory is created if it is missing.
     */
    private String createOutputFile() {

        String fileDefault = "";
        if (AudioFileUtils.isAndroid11OrLater()) {
            fileDefault = AudioFileUtils.getTempDirectory(requireContext());
        } else {
            fileDefault = AudioFileUtils.getRecordDirectory();
        }
        AudioFileUtils.ensureDirectoryExists(fileDefault);
        File fOutput = new File(fileDefault, createFileNameSave());
        return fOutput.getAbsolutePath();
    }

    private void dialogSelectLocalSaveFile() {
        View viewInflate = getLayoutInflater().inflate(R.layout.dialog_save_file, null);
        builder = new AlertDialog.Builder(requireContext());
        builder.setView(viewInflate);
        alertDialog = builder.create();
        alertDialog.show();
        edtSaveFile = viewInflate.findViewById(R.id.edt_input_name);

        // Suggests a default name built from the temporary path and the effect name. Only the last
        // path segment is kept, and the final ".mp3" is cut at the last dot, so a name ending in
        // "X_Robot.mp3" becomes "X_Robot".
        String nameFile =
                new File(MediaUtil.removeExtension(mTempDstPath) + "_" + VoiceEffectManager.getInstance().getVoiceName(
                        requireContext(), mIndexEffect) + ".mp3").getName();
        nameFile = nameFile.substring(0, nameFile.lastIndexOf("."));
        edtSaveFile.setText(nameFile);

        // Places the cursor at the end of the suggested name.
        if (edtSaveFile != null && edtSaveFile.getText().length() > 0) {
            edtSaveFile.setSelection(edtSaveFile.getText().length());
        }
        viewInflate.findViewById(R.id.tv_cancel).setOnClickListener(this::onCancelClick);
        viewInflate.findViewById(R.id.tv_next).setOnClickListener(this::onNextClick);
    }


    static {
        // Loads the native libraries once per class load, before any native method of this class
        // can run.
        System.loadLibrary("fmod");
        System.loadLibrary("example");
        libIsRunning = false;
    }
}
