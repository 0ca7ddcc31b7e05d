/*
 * Wraps a non-cancelable AlertDialog that shows save progress as a bar, a percentage and an
 * "n/100" count, with a cancel button that reports to the caller. The constructor inflates the
 * layout and builds the dialog at once; callers then show it, push progress values and dismiss it.
 */
package com.gallanex.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.audio.voicechanger.music.editor.R;

public class SaveProgressDialog {
    private Context context;
    private AlertDialog.Builder builder;
    private ProgressBar progressBar;
    private TextView percentView;
    private TextView progressView;
    private AlertDialog dialog;
    private CancelCallback callback;
    public SaveProgressDialog(Context context, CancelCallback callback) {
        this.context = context;
        this.callback = callback;
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        progressView = contentView.findViewById(R.id.tv_progress);
        percentView = contentView.findViewById(R.id.tv_percent);
        progressBar = contentView.findViewById(R.id.progressBar2);
        // Cancelling is possible only through this button, since the dialog ignores back presses
        // and outside touches.
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> onCancelClicked(v));
        builder = new AlertDialog.Builder(context);
        builder.setView(contentView);
        dialog = builder.create();
        dialog.setCancelable(false);
    }

    /**
     * Tells the caller first, then closes the dialog.
     */
    private void onCancelClicked(View view) {
        callback.onCancelled();
        dialog.dismiss();
    }

    public interface CancelCallback {
        void onCancelled();
    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    public int getProgress() {
        if (progressBar != null)
            return progressBar.getProgress();
        return 0;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Drops the dialog reference; afterwards show and dismiss do nothing and isShowing returns
     * false.
     */
    public void releaseDialog() {
        if (dialog != null)
            dialog = null;
    }

    /**
     * The texts assume a scale of 0 to 100: 45 gives "45%", "45/100" and a bar at 45.
     */
    public void setProgress(int progress) {
        percentView.setText(progress + "%");
        progressView.setText(progress + "/" + "100");
        progressBar.setProgress(progress);
    }

    public void show() {
        if (dialog != null)
            dialog.show();
    }
}
