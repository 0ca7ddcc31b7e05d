/*
 * Hosts one fragment container, fills it with a HomeFragment on a fresh start, and routes back
 * presses according to which fragment is showing. onCreate calls h0.b with the full-screen ad id
 * and builds exitDialog before showMainFragment runs. A back press on HomeFragment hands
 * showRateDialog to exitDialog as a callback, and both buttons of that rate dialog finish the
 * activity. The static wasStopped flag is set in onStop and read in showMainFragment to choose how
 * the fragment transaction is committed. A recreated activity, one with saved state, starts
 * SplashActivity and finishes instead of restoring itself.
 */
package com.gallanex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.audio.voicechanger.music.editor.R;
import com.bsoft.core.h0;
import com.bsoft.core.l0;
import com.bsoft.core.m0;
import com.bsoft.core.t0;
import com.gallanex.fragment.CustomEditorFragment;
import com.gallanex.fragment.HomeFragment;
import com.gallanex.fragment.PreviewFragment;
import com.gallanex.util.AppLog;
import com.gallanex.util.PrefKeys;

public class MainActivity extends AppCompatActivity {
    private static final int REQUEST_CODE_SETTING = 211;
    private AlertDialog rateDialog = null;
    private l0 exitDialog;

    /**
     * Static, so it outlives any one instance: onStop sets it, and the next showMainFragment that
     * sees it clears it.
     */
    public static boolean wasStopped;

    /**
     * When always is true h0.e() is always called; otherwise only when the current millisecond
     * count is even, about half the time.
     */
    public void showInterstitialAd(boolean always) {
        if (always) {
            h0.e();
        } else if (System.currentTimeMillis() % 2 == 0) {
            h0.e();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SETTING) {

        } else if (requestCode == 323) {
            AppLog.logErrorDefaultTag("xxx x33333333333");
            // Any result for request code 323 sends this broadcast; resultCode and data are not
            // checked.
            sendBroadcast(new Intent("action_request_write_setting_voice_changer"));
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
        // Before any fragment is attached, the back press is consumed without calling super, so
        // the activity stays open.
        if (fragment == null) {
            return;
        }
        if (fragment instanceof HomeFragment) {
            // h0.e() runs only when exitDialog.g returns true; showRateDialog is passed in for the
            // dialog to invoke.
            if (exitDialog.g(() -> showRateDialog())) {
                h0.e();
            }
        } else if (fragment instanceof CustomEditorFragment) {
            ((CustomEditorFragment) fragment).goBack();
        } else if (fragment instanceof PreviewFragment) {
            ((PreviewFragment) fragment).returnHome();
        } else {
            // Only fragments other than the three types handled above reach the default back
            // handling, so those three never let the system pop or finish here.
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runs before the saved-state check, so it also runs when the activity is about to be
        // replaced by SplashActivity.
        h0.b(this, getString(R.string.admob_full_ad_id));
        // On this path exitDialog is never built and showMainFragment never runs, because the
        // method returns first.
        if (savedInstanceState != null) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }
        // The lambda given to the builder finishes this activity when it is invoked; the built
        // dialog is kept for onBackPressed.
        exitDialog = new l0.b(this, getString(R.string.admob_native_ad_id), () -> finish())
                .m(false)
                .n(true)
                .l(false)
                .o(R.layout.dialog_exit_app)
                .k();
        showMainFragment();
    }

    private void showMainFragment() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));

        // After a stop the transaction is committed with commitAllowingStateLoss() instead of
        // commit(), and the flag is cleared for the next start.
        if (wasStopped) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, HomeFragment.newInstance()).commitAllowingStateLoss();
            wasStopped = false;
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, HomeFragment.newInstance()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        // A false or absent key_go_to_home lets h0.a() and t0.e().b() run; the key is then reset
        // to false, so a true value affects only the one destroy that reads it.
        if (!PrefKeys.getPrefs(this).getBoolean("key_go_to_home", false)) {
            h0.a();
            t0.e().b();
        }
        PrefKeys.getPrefs(this).edit().putBoolean("key_go_to_home", false).apply();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Makes the next showMainFragment commit with commitAllowingStateLoss.
        wasStopped = true;
    }

    /**
     * Each call builds a new dialog and stores it in rateDialog so the two button handlers can
     * dismiss it.
     */
    private void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = LayoutInflater.from(this).inflate(R.layout.lib_core_rate_dialog, null);
        builder.setView(v);
        v.findViewById(R.id.btn_rate).setOnClickListener(this::onRateClick);
        v.findViewById(R.id.btn_remind_later).setOnClickListener(this::onRemindLaterClick);
        rateDialog = builder.create();
        rateDialog.show();
    }

    /**
     * Dismisses, calls l0.c and m0.h, then finishes the activity, in that order.
     */
    private void onRateClick(View view) {
        rateDialog.dismiss();
        l0.c(this);
        m0.h(this);
        finish();
    }

    /**
     * Like onRateClick but calls l0.d instead of l0.c and m0.h; this path also finishes the
     * activity.
     */
    private void onRemindLaterClick(View view) {
        rateDialog.dismiss();
        l0.d(this);
        finish();
    }
}
