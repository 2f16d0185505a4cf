/*
 * Collects the recovery email used by the lock screens. With the isEmailChange extra, the field is
 * prefilled from the stored email; otherwise it is prefilled from a device account whose name
 * looks like an email address. Saving checks that the text is present and valid, stores it with a
 * new lock time and, outside change mode, moves to Home on a cleared task. onResume skips the
 * screen and goes straight to Home when an email is already set or was skipped, unless the
 * email-changed flag is set.
 */
package com.dalsafen.lockerforwhatsapp.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dalsafen.lockerforwhatsapp.R;
import com.dalsafen.lockerforwhatsapp.UILApplication;

import app.locker.AppPrefs;
import app.locker.CommonUtils;

import java.util.regex.Pattern;

public class PasswordActivity extends BaseActivity {

    private EditText emailField;
    private Button saveButton;
    /**
     * This is set when the isEmailChange extra is present, whatever its value.
     */
    boolean emailChangeMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_activity);

        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        if (getIntent() != null && getIntent().hasExtra("isEmailChange"))
            emailChangeMode = true;

        getSupportActionBar().hide();
        emailField = findViewById(R.id.et_email);
        saveButton = findViewById(R.id.btn_save);

        Pattern emailPattern = Patterns.EMAIL_ADDRESS;


        if (emailChangeMode) {
            // Prefilling, by contrast, also needs the extra's value to be true and a stored email
            // that is not empty.
            if (!AppPrefs.getRecoveryEmail().isEmpty() && getIntent().getBooleanExtra("isEmailChange", false))
                emailField.setText(AppPrefs.getRecoveryEmail());
        } else {
            Account[] accounts = AccountManager.get(this).getAccounts();
            // Every matching account overwrites the field, so the last email-like account name in
            // the list wins.
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches())
                    emailField.setText(account.name);
            }
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The text is checked in two steps: an empty field gets the empty-email error,
                    // and a non-empty but invalid one gets the invalid-email error. Both keep the
                    // focus on the field.
                    if (!emailField.getText().toString().trim().isEmpty()) {

                        if (CommonUtils.isValidEmail(emailField.getText().toString().trim())) {
                            View view = getCurrentFocus();
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }

                            // The toast is chosen before the new address is stored, so an empty
                            // stored email yields the "set" text and any earlier address yields
                            // the "updated" text.
                            Toast.makeText(PasswordActivity.this, AppPrefs.getRecoveryEmail().isEmpty() ? getResources().getString(R.string.security_email_set) : getResources().getString(R.string.security_email_updated), Toast.LENGTH_SHORT).show();
                            AppPrefs.setRecoveryEmail(emailField.getText().toString().trim());
                            // The lock time is stamped 1000 ms ahead of now.
                            AppPrefs.setLockTime(System.currentTimeMillis() + 1000);
                            // Outside change mode, Home starts on a cleared task; in both modes
                            // this screen then finishes.
                            if (!isEmailChangeMode()) {
                                startActivity(new Intent(PasswordActivity.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            }
                            finish();
                        } else {
                            emailField.requestFocus();
                            emailField.setError(getString(R.string.error_invalid_email));
                        }
                    } else {
                        emailField.requestFocus();
                        emailField.setError(getString(R.string.error_empty_email));
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private boolean isEmailChangeMode() {
        return emailChangeMode;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            PasswordActivity.this.moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back just closes the screen, with no lock time stamp.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        UILApplication.getInstance().setCurrentActivity(this);
        // The redirect happens when the email-changed flag is off and an email is either skipped
        // or already stored. Each resume then clears the flag, so a set flag holds back the
        // redirect only once.
        if (!AppPrefs.isEmailChanged() && (AppPrefs.isRecoveryEmailSkipped() || !AppPrefs.getRecoveryEmail().isEmpty())) {
            startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
        AppPrefs.setEmailChanged(false);
    }
}
