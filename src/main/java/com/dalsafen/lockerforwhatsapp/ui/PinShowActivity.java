/*
 * The lock screen built on AppLockActivity decides where to go after G is called and how back and
 * home behave. The "flag" extra switches it between two modes: with it, the screen only stamps the
 * lock time and marks the intro as seen, and back finishes it. Without it, G opens Home when a
 * recovery email exists or was skipped, and otherwise shows a recovery-email dialog. The dialog's
 * buttons lead to PasswordActivity or, after a short delay, to Home. Every route forward goes
 * through startAndFinish, so the lock screen doesn't stay on the back stack.
 */
package com.dalsafen.lockerforwhatsapp.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.KeyEvent;

import com.lib.managers.AppLockActivity;
import com.dalsafen.lockerforwhatsapp.R;
import com.dalsafen.lockerforwhatsapp.UILApplication;

import app.locker.AppPrefs;
import app.locker.Utils;

import dialogs.DialogStyles;
import dialogs.RecoveryEmailDialog;

/**
 * Activity used for displaying AppLock
 */
public class PinShowActivity extends AppLockActivity {
    /**
     * Kept in a field so showRecoveryDialog can see whether the dialog is already up.
     */
    private RecoveryEmailDialog recoveryDialog;

    @Override
    public int w() {
        return super.w();
    }

    @Override
    public void onBackPressed() {
        // With the "flag" extra, back closes this screen. Without it, back never closes the
        // screen; it only stamps the lock time and moves the task to the background.
        if (getIntent().getBooleanExtra("flag", false))
            finish();
        else {
            AppPrefs.setLockTime(System.currentTimeMillis());
            moveTaskToBack(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            // Home sends the task to the background without stamping the lock time, unlike back.
            PinShowActivity.this.moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        UILApplication.getInstance().setCurrentActivity(this);
        super.onResume();
    }

    @Override
    public void F(int failedAttempts) {

    }

    /**
     * Always stamps the lock time and marks the intro as seen. With the "flag" extra nothing
     * more happens. Otherwise it goes to Home if a recovery email is set or was skipped, and asks
     * for one if not.
     */
    @Override
    public void G(int requestType) {
        boolean isCallBackMode = getIntent().getBooleanExtra("flag", false);
        AppPrefs.setLockTime(System.currentTimeMillis());

        if (isCallBackMode) {

            if (!AppPrefs.isIntroSeen())
                AppPrefs.markIntroSeen();

        } else {
            if (!AppPrefs.isIntroSeen())
                AppPrefs.markIntroSeen();
            if (AppPrefs.isRecoveryEmailSkipped() || !AppPrefs.getRecoveryEmail().isEmpty()) {
                startAndFinish(new Intent(this, HomeActivity.class));
            } else
                showRecoveryDialog();
        }
    }

    @Override
    public void J() {
        Utils.showActivityDialog(this, null);
    }

    private void showRecoveryDialog() {
        // Repeated calls while the dialog is showing return early, so the dialogs never stack.
        if (recoveryDialog != null && recoveryDialog.isShowing())
            return;

        final Resources resources = getResources();

        RecoveryEmailDialog.RecoveryEmailDialogBuilder recoveryDialogBuilder = new RecoveryEmailDialog.RecoveryEmailDialogBuilder(this, resources.getString(R.string.passocoderecoveryemail), resources.getString(R.string.setup));
        recoveryDialogBuilder.setMessage(resources.getString(R.string.recoveryemailmsg));
        recoveryDialogBuilder.setNegativeText(resources.getString(R.string.skip));
        recoveryDialogBuilder.setCancelable(false);
        recoveryDialogBuilder.setTypeface(Typeface.SANS_SERIF);
        recoveryDialogBuilder.setTitleColor(resources.getColor(R.color.light_blue_500));
        recoveryDialogBuilder.setButtonColor(resources.getColor(R.color.light_blue_500));
        // The buttons don't close the dialog on their own. onSkip dismisses it explicitly, while
        // onSetup leaves it open, starts PasswordActivity and finishes this screen.
        recoveryDialogBuilder.setAutoDismiss(false);
        recoveryDialogBuilder.setTitleAlignment(DialogStyles.DialogAlignment.CENTER);
        recoveryDialogBuilder.setMessageAlignment(DialogStyles.DialogAlignment.CENTER);
        recoveryDialogBuilder.setShowDivider(false);
        recoveryDialog = recoveryDialogBuilder.build();

        recoveryDialog.setCancelable(false);
        recoveryDialog.setCanceledOnTouchOutside(false);
        recoveryDialog.setCanceledOnTouchOutside(false);
        // The window background is made transparent, so only the dialog layout's own drawing
        // shows.
        recoveryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        recoveryDialog.setListener(new RecoveryEmailDialog.RecoveryEmailListener() {

            @Override
            public void onSetup() {
                // Both buttons set the skipped flag, so on later calls G sends the user straight
                // to Home.
                AppPrefs.setRecoveryEmailSkipped(true);
                launchActivity(PinShowActivity.this, new Intent(PinShowActivity.this, PasswordActivity.class));
            }

            @Override
            public void onSkip() {
                AppPrefs.setRecoveryEmailSkipped(true);
                AppPrefs.setLockTime(System.currentTimeMillis());
                recoveryDialog.dismiss();
                Handler handler = new Handler();
                // Home is launched 150 ms after the dismiss, through a Handler on the thread that
                // handled the click.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        launchActivity(PinShowActivity.this, new Intent(PinShowActivity.this, HomeActivity.class));
                    }
                }, 150);
            }
        });

        recoveryDialog.show();
    }

    private void launchActivity(PinShowActivity pinShowActivity, Intent intent) {
        pinShowActivity.startAndFinish(intent);
    }

    /**
     * Starts the target with a fade and finishes the lock screen, so back from the new screen
     * doesn't return here.
     */
    public final void startAndFinish(Intent intent) {
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }
}
