/*
 * Bottom sheet of actions on one saved audio file: open, rename, share, show details, delete, cut,
 * and set as ringtone. onCreate reads the list position and the ModelSave from the arguments,
 * onViewCreated wires each action row to onClick, and onClick dispatches by view id. Most actions
 * first close the sheet through dismissSheet, then show a follow-up dialog or start an activity.
 * The rename and details dialogs also send their buttons back to onClick. Rename, delete and open
 * are reported through FileActionListener and the ringtone action through RingtoneListener, so the
 * host does the actual file work.
 */
package com.gallanex.fragment;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.audio.voicechanger.music.editor.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.gallanex.customview.CustomToast;
import com.gallanex.model.ModelSave;
import com.gallanex.util.AppLog;
import com.gallanex.util.AppUtils;
import com.gallanex.util.MediaUtil;
import com.gallanex.util.PrefKeys;

import java.io.File;

public class FileActionSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    public static final String ACTION_REQUEST_WRITE_SETTING = "action_request_write_setting_voice_changer";

    /**
     * Index of the file in the caller's list, read from the key_pos_audio argument and passed back
     * unchanged with delete and rename requests.
     */
    private int position;
    /**
     * The file being acted on, from the key_model_save argument. Every action reads its path; the
     * details dialog also uses its duration, size and date texts.
     */
    private ModelSave saveModel;
    private RingtoneListener ringtoneListener;
    private FileActionListener listener;
    private TextView nameView;
    private AlertDialog renameDialog;
    private AlertDialog detailDialog;
    private SharedPreferences prefs;

    /**
     * Read once in init from the key_running_record preference. While it is true, opening the file
     * is refused with a toast.
     */
    private boolean isRecording;

    /**
     * Static, so the value is shared by every instance. init resets it to false, and each action
     * branches on it through dismissSheet.
     */
    private static boolean pendingPermission;
    private static final int REQUEST_CODE_DEFAULT = 1;

    /**
     * Set by showRename and read in onClick when the rename dialog's OK view is clicked.
     */
    private EditText renameInput;
    /**
     * Set when setRingtone sends the user to the write-settings screen. The next call that still
     * finds no permission clears it and returns instead of asking again.
     */
    private boolean waitingForSettings = false;

    /**
     * Closes the sheet the same way dismissSheet does, then shows a confirmation that cannot be
     * cancelled by tapping outside. OK calls onDeleteConfirmed; Cancel only closes the dialog.
     * onClick reaches this only when a listener is set, which onDeleteConfirmed relies on.
     */
    private void showDeleteConfirm() {
        if (pendingPermission) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(false)
                .setMessage(R.string.dialog_message)
                .setNegativeButton(R.string.cancel, (dialog, which) -> {})
                .setPositiveButton(R.string.ok, this::onDeleteConfirmed);
        builder.show();
    }

    /**
     * Closes the sheet, then fills a dialog with the file's name, full path, duration, size and
     * creation time. The dialog's OK view routes to onClick, which dismisses detailDialog.
     */
    private void showDetails() {
        dismissSheet();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        final View layout = inflater.inflate(R.layout.fragment_detail_file, null);

        layout.findViewById(R.id.viewOkDetail).setOnClickListener(this);

        TextView nameView = layout.findViewById(R.id.tvNameDetail);
        TextView pathView = layout.findViewById(R.id.tvPathDetail);
        TextView durationView = layout.findViewById(R.id.tvDurationDetail);
        TextView sizeView = layout.findViewById(R.id.tvSizeDetail);
        TextView createTimeView = layout.findViewById(R.id.tvCreateTimeDetail);

        // The name is the last path segment, so /sdcard/rec/voice.mp3 shows voice.mp3.
        nameView.setText(getString(R.string.name) + ": " + new File(saveModel.path).getName());
        pathView.setText(getString(R.string.path) + ": " + saveModel.path);
        durationView.setText(getString(R.string.duration) + ": " + saveModel.durationText);
        sizeView.setText(getString(R.string.size) + ": " + saveModel.sizeText);
        createTimeView.setText(getString(R.string.create_time) + ": " + saveModel.dateText);

        builder.setView(layout);
        detailDialog = builder.show();
    }

    /**
     * Prefills the input with the file name minus its extension and selects it, so typing replaces
     * the whole name.
     */
    private void showRename() {
        if (saveModel == null) {
            return;
        }
        dismissSheet();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle);
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        final View layout = inflater.inflate(R.layout.fragment_rename_file, null);

        renameInput = layout.findViewById(R.id.edtName);
        // The extension is the text after the last dot in the whole path. For /a/b/voice.mp3 the
        // split gives [/a/b/voice, mp3], and removing .mp3 from voice.mp3 leaves voice. A path
        // with no dot splits into one element, the whole path, so nothing matches and the full
        // name is kept.
        String[] split = saveModel.path.split("\\.");
        if (split.length > 0) {
            String extension = split[split.length - 1];
            String baseName = new File(saveModel.path).getName().replace("." + extension, "");
            renameInput.setText(baseName);
            renameInput.selectAll();
        }

        layout.findViewById(R.id.viewOK).setOnClickListener(this);
        layout.findViewById(R.id.viewCancel).setOnClickListener(this);

        builder.setView(layout);
        renameDialog = builder.create();
        if (renameDialog.getWindow() != null) {
            // Asks for the soft keyboard to appear with the dialog, so the selected name can be
            // typed over at once.
            renameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        renameDialog.show();
    }

    /**
     * Uses the state-loss-tolerant dismiss while pendingPermission is set, and a normal dismiss
     * otherwise.
     */
    private void dismissSheet() {
        if (pendingPermission) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }

    /**
     * Hands the deletion to the listener with the stored position; the sheet itself deletes
     * nothing.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        listener.onDeleteRequested(position);
    }

    /**
     * Sets only the ringtone listener. Callers must still supply arguments with key_pos_audio and
     * key_model_save, because onCreate reads them from getArguments. They must also call
     * setListener to receive rename, delete and open callbacks.
     */
    public static FileActionSheet newInstance(RingtoneListener ringtoneListener) {
        FileActionSheet fileActionSheet = new FileActionSheet();
        fileActionSheet.setRingtoneListener(ringtoneListener);
        return fileActionSheet;
    }

    /**
     * Asks another app to view the file as audio. From Android N it passes a content URI from the
     * app's FileProvider and grants read access; earlier versions get a file URI. Any exception,
     * such as no app to handle the intent, shows a toast instead.
     */
    private void openFile(String pathname) {
        dismissSheet();
        try {
            if (pathname != null) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(getContext(), "com.audio.voicechanger.music.editor.provider", new File(pathname));
                } else {
                    uri = Uri.fromFile(new File(pathname));
                }
                intent.setDataAndType(uri, "audio/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), getString(R.string.dont_have_any_app), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * When write-settings access is held, registers the file in MediaStore as a ringtone and makes
     * it the default ringtone. Otherwise it sends the user to grant that access.
     */
    private void setRingtone() {
        dismissSheet();

        // From Android M, write-settings access is a special grant checked with
        // Settings.System.canWrite. Before M it is checked as an ordinary permission.
        boolean canWrite = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? Settings.System.canWrite(getContext())
                : androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED;

        if (canWrite) {
            File file = new File(saveModel.path);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DURATION, saveModel.duration);
            values.put(MediaStore.MediaColumns.TITLE, saveModel.title);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.Audio.Media.ARTIST, "voicechanger");
            values.put(MediaStore.MediaColumns.DATA, saveModel.path);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            // Any existing MediaStore row for this path is deleted first, so the insert creates
            // one fresh row with IS_RINGTONE set rather than a second row for the same file.
            getContext().getContentResolver().delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
            Uri uri = getContext().getContentResolver().insert(contentUri, values);
            try {
                // Errors from setting the default are caught and printed, and the success toast
                // follows.
                RingtoneManager.setActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_RINGTONE, uri);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            CustomToast.display(getContext(), getString(R.string.setting_ringtone_successful));
        } else {
            // A later call that still finds no grant stops here and resets the flag instead of
            // opening the settings screen again.
            if (waitingForSettings) {
                AppLog.logErrorDefaultTag("xxx 123456");
                waitingForSettings = false;
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From M the user grants the access on the system settings page for this package,
                // opened with startActivityForResult.
                waitingForSettings = true;
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                startActivityForResult(intent, 323);
            } else {
                androidx.core.app.ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_SETTINGS}, 323);
            }
        }
    }

    /**
     * Opens a chooser to send the file as an audio stream, building the URI the same way openFile
     * does. With a null path the chooser is still shown, but no stream is attached.
     */
    private void shareFile(String pathname) {
        dismissSheet();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        if (pathname != null) {
            Uri uri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    ? FileProvider.getUriForFile(requireContext(), "com.audio.voicechanger.music.editor.provider", new File(pathname))
                    : Uri.fromFile(new File(pathname));
            intent.setType("audio/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        startActivity(Intent.createChooser(intent, "Share audio to.."));
    }

    /**
     * Runs from onViewCreated once the sheet's view exists, so getView is non-null here. It clears
     * pendingPermission for every instance, reads the recording flag, and routes each action row
     * to onClick.
     */
    private void init() {
        pendingPermission = false;
        prefs = requireActivity().getSharedPreferences(PrefKeys.PREF_NAME, Context.MODE_PRIVATE);
        isRecording = prefs.getBoolean("key_running_record", false);
        nameView = getView().findViewById(R.id.tvNameFile);
        getView().findViewById(R.id.viewOpenFile).setOnClickListener(this);
        getView().findViewById(R.id.viewRename).setOnClickListener(this);
        getView().findViewById(R.id.viewShare).setOnClickListener(this);
        getView().findViewById(R.id.viewDetails).setOnClickListener(this);
        getView().findViewById(R.id.viewdele).setOnClickListener(this);
        getView().findViewById(R.id.viewCutAudio).setOnClickListener(this);
        getView().findViewById(R.id.viewSetDefaultRingtones).setOnClickListener(this);

        // Without a model or path, the title keeps the layout's own text.
        if (saveModel != null && saveModel.path != null) {
            nameView.setText(new File(saveModel.path).getName());
        }
    }

    public void setRingtoneListener(RingtoneListener ringtoneListener) {
        this.ringtoneListener = ringtoneListener;
    }

    public void setListener(FileActionListener listener) {
        this.listener = listener;
    }

    /**
     * Handles both the sheet's action rows and the buttons of the rename and details dialogs,
     * which register this fragment as their listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.viewOK:
                renameDialog.dismiss();
                if (listener != null) {
                    // Sends the trimmed new base name together with the extension MediaUtil
                    // derives from the original path. For example, the input " song " arrives as
                    // song, and the listener performs the rename.
                    listener.onRenameRequested(renameInput.getText().toString().trim(), MediaUtil.getFileExtension(saveModel.path), position);
                }
                break;
            case R.id.viewCancel:
                renameDialog.dismiss();
                break;
            case R.id.viewDetails:
                showDetails();
                break;
            case R.id.viewOpenFile:
                // Opening is blocked while the preference read in init reports that a recording is
                // running.
                if (isRecording) {
                    CustomToast.display(getContext(), getContext().getString(R.string.please_stop_recording));
                } else {
                    openFile(saveModel.path);
                    // The listener is notified right after openFile returns, even if openFile only
                    // showed its no-app toast.
                    if (listener != null) listener.onFileOpened();
                }
                break;
            case R.id.viewRename:
                showRename();
                break;
            case R.id.viewShare:
                shareFile(saveModel.path);
                break;
            case R.id.viewSetDefaultRingtones:
                // The ringtone listener is optional; dismissSheet runs either way.
                if (ringtoneListener != null) ringtoneListener.onSetRingtone(saveModel);
                dismissSheet();
                break;
            case R.id.viewOkDetail:
                AppLog.logError("VIEWOKDETAILLLLLLLLLL " + getActivity());
                detailDialog.dismiss();
                break;
            case R.id.viewCutAudio:
                // Opens the audio cutter without closing the sheet, unlike the other row actions.
                AppUtils.openCutAudio(getContext(), AppUtils.CUT_AUDIO_TARGET);
                break;
            case R.id.viewdele:
                // Delete is offered only when a listener exists to receive the request.
                if (listener != null) {
                    showDeleteConfirm();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are read only while attached to an activity; otherwise position stays 0 and
        // saveModel stays null.
        if (getActivity() != null) {
            position = getArguments().getInt("key_pos_audio");
            saveModel = getArguments().getParcelable("key_model_save");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the sheet content, in which init then finds the action rows.
        return inflater.inflate(R.layout.fragment_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    /**
     * Implemented by the host to carry out file operations; the position identifies the item in
     * its list.
     */
    public interface FileActionListener {
        void onFileOpened();

        void onDeleteRequested(int pos);

        void onRenameRequested(String inputText, String extension, int pos);
    }

    /**
     * Receives the whole model for the ringtone action, so the host decides how to apply it.
     */
    public interface RingtoneListener {
        void onSetRingtone(ModelSave modelSave);
    }
}
