/*
 * Runs a four-digit PIN screen that unlocks the app, creates and confirms a new passcode, or
 * checks the old passcode before a change. Key presses build enteredPin through updatePinDisplay,
 * and a full PIN reaches handlePinComplete after a short delay. handlePinComplete moves lockType
 * between UNLOCK, CREATE_PASSWORD and CONFIRM_PASSWORD, while originalLockType keeps the mode the
 * screen opened in. Passcodes are checked and saved through PasscodeStore. Fingerprint unlock uses
 * FingerprintManager up to Android 10 and BiometricPrompt above it. A trial banner, a promoted-app
 * card or an ad banner, and a one-time recovery-email prompt shown before exit, sit around the
 * pad.
 */
package com.dalsafen.lockerforwhatsapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.promo.PromoHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lib.managers.FingerprintAuthManager;
import com.lib.views.KeyboardView;
import com.lib.views.PinCodeRoundView;
import com.dalsafen.lockerforwhatsapp.R;
import com.dalsafen.lockerforwhatsapp.UILApplication;


import app.locker.AdHelper;
import utils.AppConstants;
import app.locker.AppPrefs;
import utils.PasscodeStore;
import app.locker.PasswordMode;
import app.locker.Utils;
import app.locker.VirusNagDialog;

import dialogs.RecoveryEmailDialog;

import enums.KeyboardKey;

import interfaces.KeyboardListener;

import java.util.concurrent.Executor;

public class PasscodeLockActivity extends AppCompatActivity implements KeyboardListener, FingerprintAuthManager.FingerprintCallback {

    /**
     * Current step of the PIN flow. handlePinComplete, updateTitleForState, refreshAdVisibility
     * and onBackPressed branch on it, and it changes as the user goes from create to confirm.
     */
    public PasswordMode lockType = PasswordMode.UNLOCK;

    public Activity activity;
    public PinCodeRoundView pinCodeRoundView;
    public KeyboardView keyboardView;
    public LinearLayout keyboardLayout;
    public RelativeLayout bottomBannerLayout;
    public LinearLayout passcodeLayout;
    public TextView titleText;

    public PasscodeStore passcodeStore;
    public Animation shakeAnimation;

    /**
     * Set from the "isLock" extra; when true, exitLockScreen clears the application's lock flag
     * and broadcasts that the screen closed.
     */
    public boolean isLockMode;
    /**
     * Opened from settings: onCreate forces the create flow, and back records the lock time before
     * closing.
     */
    public boolean fromSettings;
    public boolean fromHomeSideMenu;
    /**
     * When set, back returns RESULT_OK and finishes instead of following the other back rules.
     */
    public boolean clearStorage;
    /**
     * True when the biometric prompt was started for a normal unlock; the success callback uses it
     * to choose between finishing the unlock and resetting to create mode.
     */
    public boolean awaitingFingerprint;
    public boolean fingerprintStarted;

    // Trial banner views
    public TextView tv_trial_expired;
    public TextView tv_upgradeNow;
    public RelativeLayout trialDetailLayout;

    // Ad slider banner
    public ImageView app_icon;
    public TextView desc;
    public TextView title;
    public TextView limited_period_text;

    // Three-dot menu
    public ImageView three_dot_icon;

    /**
     * Promoted app picked by refreshAdVisibility; the install button opens the store for its
     * package, and the catch there absorbs any failure.
     */
    public VirusNagDialog.SliderItem adInfo;
    public View adCustomView;

    // Fingerprint
    public ImageView fingerprintIcon;
    public TextView fingerprintText;
    public FingerprintManager fingerprintManager;
    public FingerprintAuthManager fingerprintAuthManager;
    /**
     * Counts consecutive wrong PINs in unlock mode; a correct PIN resets it to 0, and it is also
     * reset when it reaches 3.
     */
    public int failedAttempts;
    public RecoveryEmailDialog dialog;

    public boolean pendingSubmit;

    // Biometric API
    public BiometricPrompt biometricPrompt;
    public Executor executor;
    public BiometricPrompt.PromptInfo promptInfo;

    /**
     * Number of dots in pinCodeRoundView and the length at which a PIN is submitted.
     */
    public final int PIN_LENGTH = 4;
    /**
     * Mode the screen was opened for. CHANGE_PASSWORD only survives here, because onCreate maps
     * lockType to UNLOCK so the old passcode is checked first.
     */
    public PasswordMode originalLockType;

    public String enteredPin = "";
    /**
     * First entry from the create step, kept so the confirm step can compare the second entry
     * against it.
     */
    public String createdPin = "";


    /**
     * Single place that replaces enteredPin and redraws the dots from its length.
     */
    private void updatePinDisplay(String pin) {
        enteredPin = pin;
        Log.e("setpin","setpin length "+enteredPin.length());
        pinCodeRoundView.refresh(enteredPin.length());
    }

    // ======================== Ad Management ========================
    private void refreshAdVisibility() {
        try {
           final AdView bannerView = findViewById(R.id.banner_bottom);

            // Outside unlock mode only the custom card is hidden; the banner keeps its current
            // visibility.
            if (lockType != PasswordMode.UNLOCK) {
                adCustomView.setVisibility(View.GONE);
                return;
            }

            final boolean isNewInstall = AppPrefs.isNewUser();
            // For a new user, only the kids bundle hides the ads; a linked email or the fixer
            // bundle does not apply in this branch.
            if (isNewInstall) {
                if (PromoHelper.isKidsBundleInstalled(this)) {
                    if (adCustomView != null) {
                        adCustomView.setVisibility(View.GONE);
                        bannerView.setVisibility(View.GONE);
                    }
                    return;
                }
            } else {
                // For an existing user, any one of these hides both the card and the banner.
                boolean hideAd = AppPrefs.hasLinkedEmail()
                        || PromoHelper.isFixerBundleInstalled(this)
                        || PromoHelper.isKidsBundleInstalled(this);

                if (hideAd) {
                    if (adCustomView != null) adCustomView.setVisibility(View.GONE);
                    bannerView.setVisibility(View.GONE);
                    return;
                }
            }

            // The promoted app is picked before the feature and Play Services checks, so the
            // install button has a target even when no banner is requested.
            adInfo = PromoHelper.pickTrackedApp(PasscodeLockActivity.this);

            if (!AppConstants.featureEnabled) return;
            if (!Utils.checkPlayServices(this)) return;

            AdRequest adRequest = new AdRequest.Builder().build();
            bannerView.loadAd(adRequest);

            bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    bannerView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    // A loaded banner replaces the custom card, so the card is what shows until an
                    // ad arrives.
                    bannerView.setVisibility(View.VISIBLE);
                    adCustomView.setVisibility(View.GONE);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ======================== Lifecycle ========================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_code);
        activity = this;

        try {
            // The extras are read inside the try, so a failed cast keeps the defaults for the
            // fields that follow it.
            isLockMode = getIntent().getBooleanExtra("isLock", false);
            lockType = (PasswordMode) getIntent().getSerializableExtra("lock_type");
            fromSettings = getIntent().hasExtra("isFromSettings")
                    ? getIntent().getBooleanExtra("isFromSettings", false) : false;
            clearStorage = getIntent().getBooleanExtra("isClearStorage", false);
            fromHomeSideMenu = getIntent().getBooleanExtra("isFromHomeSideMemuBar", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Defaults
        if (lockType == null) lockType = PasswordMode.UNLOCK;
        // Example: opened with CHANGE_PASSWORD, lockType becomes UNLOCK so the old PIN is
        // verified, while originalLockType stays CHANGE_PASSWORD so onPinSetFinished moves to
        // create instead of exiting.
        originalLockType = lockType;
        if (lockType == PasswordMode.CHANGE_PASSWORD) {
            lockType = PasswordMode.UNLOCK;
        }

        passcodeStore = new PasscodeStore(this);
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);

        // Find all views
        trialDetailLayout = findViewById(R.id.trialDetailLayout);
        tv_trial_expired = findViewById(R.id.tv_trial_expired);
        tv_upgradeNow = findViewById(R.id.tv_upgradeNow);

        app_icon = findViewById(R.id.app_icon);
        desc = findViewById(R.id.desc);
        title = findViewById(R.id.title);
        limited_period_text = findViewById(R.id.tv_limited_period);

        fingerprintText = findViewById(R.id.pin_code_fingerprint_textview);
        passcodeLayout = findViewById(R.id.passcode_llayout);
        bottomBannerLayout = findViewById(R.id.bottom_banner_lay);

        // Height 0 with weights 0.73 and 0.27 splits the parent vertically, giving the PIN area
        // about 73% and the banner area about 27%.
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.73f
        );
        passcodeLayout.setLayoutParams(param1);

        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.27f
        );
        bottomBannerLayout.setLayoutParams(param2);

        adCustomView = findViewById(R.id.adCustomView);
        keyboardLayout = findViewById(R.id.keyboardLayout);
        titleText = findViewById(R.id.titleText);
        keyboardView = findViewById(R.id.pin_code_keyboard_view);
        three_dot_icon = findViewById(R.id.three_dot_icon);

        // This activity receives the key presses through onKeyPressed.
        keyboardView.setKeyboardButtonClickedListener(this);
        pinCodeRoundView = findViewById(R.id.pin_code_round_view);
        pinCodeRoundView.setPinLength(PIN_LENGTH);

        // Determine initial state
        boolean passcodeExists = passcodeStore.hasPasscode();

        // With no stored passcode, or when opened from settings, both modes become
        // CREATE_PASSWORD, which drops any change mode so a later confirm reports "set".
        if (!passcodeExists || fromSettings) {
            lockType = PasswordMode.CREATE_PASSWORD;
            originalLockType = lockType;
        }

        // Older devices use FingerprintManager here; newer ones start BiometricPrompt from
        // updateTitleForState instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            try {
                initFingerprint();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs after lockType is final and the views are found, because it sets the title, the
        // menu icon and the fingerprint state from lockType.
        updateTitleForState();

        three_dot_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showForgotPassMenu();
            }
        });

        // Upgrade button
        tv_upgradeNow.setText(Html.fromHtml(getString(R.string.upgradenow)));
        try {
            updateTrialBanner();
        } catch (Exception e) {
            e.printStackTrace();
        }

        tv_upgradeNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fingerprint listening stops before the purchase screen opens in a new task.
                setFingerprintState(View.GONE);
                AppPrefs.setSliderDismissed(false);
                AppPrefs.setPasscodeNeeded(true);
                startActivity(new Intent(PasscodeLockActivity.this, UpgradeOption.class)
                        .putExtra(AppConstants.screenOpenTagKey, "Purchase screen opening own app lock screen overlay")
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("fromLock", true));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // Install app button click listener
        findViewById(R.id.install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    setFingerprintState(View.GONE);
                    PromoHelper.openStoreLink(PasscodeLockActivity.this, adInfo.getPackageName(), true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAdVisibility();
    }

    @Override
    public void onStop() {
        // The dialogs are dismissed before the activity finishes, so their windows don't outlive
        // the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (recoveryDialog != null && recoveryDialog.isShowing()) {
            recoveryDialog.dismiss();
        }
        super.onStop();
        // Finishing in onStop means the screen never survives being hidden, so the next launch
        // starts with fresh PIN and mode state.
        finish();
    }

    @Override
    public void finish() {
        // Every finish, including the one in onStop, also removes the task from recents.
        super.finishAndRemoveTask();
    }

    @Override
    public void onBackPressed() {
        // Back rules in order: clear-storage returns OK; the confirm step goes back to create; the
        // change flow and settings record the lock time and close; any other case moves the task
        // to the background so the lock stays in place.
        if (clearStorage) {
            stopFingerprintListening();
            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        } else if (lockType == PasswordMode.CONFIRM_PASSWORD) {
            // createdPin is kept, but the create step overwrites it on the next full entry.
            lockType = PasswordMode.CREATE_PASSWORD;
            clearPinDelayed(true);
        } else if (originalLockType == PasswordMode.CHANGE_PASSWORD) {
            stopFingerprintListening();
            AppPrefs.setLockTime(System.currentTimeMillis());
            super.onBackPressed();
        } else if (!fromSettings) {
            stopFingerprintListening();
            // The activity is not finished here, so the app under the lock stays covered.
            moveTaskToBack(true);
        } else {
            stopFingerprintListening();
            AppPrefs.setLockTime(System.currentTimeMillis());
            super.onBackPressed();
        }
    }

    // ======================== Trial Banner ========================

    public final void updateTrialBanner() {
        boolean shouldHideBanner = !AppPrefs.isNewUser()
                && (AppPrefs.hasLinkedEmail()
                || PromoHelper.isFixerBundleInstalled(this)
                || PromoHelper.isKidsBundleInstalled(this)
                || originalLockType != PasswordMode.UNLOCK);

        if (shouldHideBanner) {
            trialDetailLayout.setVisibility(View.GONE);
            return;
        }
        trialDetailLayout.setVisibility(View.VISIBLE);

        // With no stored ad time the limited message shows. Within the period the days left show,
        // for example 3 gives the days text with "3", and 1 gives the one-day text. After the
        // period the expired text shows.
        if (!AppPrefs.hasAdShownTime()) {
            tv_trial_expired.setText(getString(R.string.limited_chat_msg));
        } else if (!AppPrefs.isAdTimeElapsed()) {
            long daysLeft = Utils.daysUntilDeadline();
            if (daysLeft != 1) {
                tv_trial_expired.setText(getString(R.string.trial_expire_days, daysLeft + ""));
            } else {
                tv_trial_expired.setText(getString(R.string.oneday_remaining));
            }
        } else {
            tv_trial_expired.setText(getString(R.string.trial_expired_to_add_more));
        }
    }

    // ======================== Keyboard Input ========================

    @Override
    public void onKeyPressed(KeyboardKey key) {
        if (enteredPin.length() < PIN_LENGTH) {
            pendingSubmit = true;
            int keyCode = key.getCode();
            String newPin;
            if (keyCode == KeyboardKey.BUTTON_CLEAR.getCode()) {
                // Clear on an empty PIN leaves it empty.
                newPin = !enteredPin.isEmpty() ? enteredPin.substring(0, enteredPin.length() - 1) : "";
            } else {
                // A digit key appends its code as decimal text, for example "12" plus key 3 gives
                // "123".
                newPin = enteredPin + keyCode;
            }
            updatePinDisplay(newPin);
        }

        if (enteredPin.length() == PIN_LENGTH) {
            // pendingSubmit is set by the key that fills the PIN and cleared here, so the same
            // full PIN is submitted once. The 300 ms wait lets the fourth dot show first.
            if (pendingSubmit) {
                pendingSubmit = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handlePinComplete();
                    }
                }, 300);
            }
        }
    }

    @Override
    public void onPinLengthChanged() {
        Log.e("len","len "+enteredPin.length());
    }

    @Override
    public void onKeyboardCleared() {
    }

    /**
     * Dispatches a full PIN by lockType. Every branch clears the display through clearPinDelayed,
     * and only the steps that change mode also refresh the title.
     */
    public void handlePinComplete() {
        switch (lockType) {
            case UNLOCK:
                if (isPinCorrect()) {
                    failedAttempts = 0;
                    onPinSetFinished();
                } else {
                    // Example: the third wrong PIN brings the counter to 3, which resets it to 0
                    // and opens the forgot-password flow.
                    failedAttempts++;
                    keyboardLayout.startAnimation(shakeAnimation);
                    clearPinDelayed(false);
                    if (failedAttempts >= 3) {
                        failedAttempts = 0;
                        showForgotPassword();
                    }
                }
                break;

            case CREATE_PASSWORD:
                // The first entry is stored and the screen switches to confirm; the delayed clear
                // then shows the confirm title.
                createdPin = enteredPin;
                lockType = PasswordMode.CONFIRM_PASSWORD;
                clearPinDelayed(true);
                break;

            case CONFIRM_PASSWORD:
                // savePasscode reads enteredPin before the 300 ms clear runs, so the matched PIN
                // is what gets stored.
                if (createdPin.equals(enteredPin)) {
                    savePasscode();
                    clearPinDelayed(false);
                    // The toast uses originalLockType, because lockType is CONFIRM_PASSWORD in
                    // both the set and change flows.
                    Utils.showToast(this, originalLockType == PasswordMode.CHANGE_PASSWORD
                            ? getString(R.string.passcode_changed) : getString(R.string.passcode_set));
                    AppPrefs.setPasscodeUsed(true);
                    exitLockScreen();
                } else {
                    // On a mismatch the screen stays in confirm with createdPin kept, so the user
                    // retries only the second entry.
                    keyboardLayout.startAnimation(shakeAnimation);
                    clearPinDelayed(false);
                }
                break;
        }
    }

    /**
     * Shared follow-up to a verified PIN or a biometric unlock. The change flow goes on to create
     * a new passcode, and any other flow leaves the screen.
     */
    public final void onPinSetFinished() {
        if (originalLockType == PasswordMode.CHANGE_PASSWORD) {
            lockType = PasswordMode.CREATE_PASSWORD;
            clearPinDelayed(true);
        } else {
            clearPinDelayed(false);
            exitLockScreen();
        }
    }

    /**
     * The check is delegated to PasscodeStore against the digits typed so far.
     */
    public final boolean isPinCorrect() {
        return passcodeStore.checkPasscode(enteredPin);
    }

    public final void savePasscode() {
        passcodeStore.savePasscode(enteredPin);
    }

    // ======================== State Management ========================

    public final void updateTitleForState() {
        // Called at startup and after each mode change through clearPinDelayed(true). It shows the
        // forgot-password menu only in unlock mode. On Android 11 and above, and not when opened
        // from the side menu, it marks a normal unlock and starts the biometric prompt if enabled
        // in preferences.
        try {
            switch (lockType) {
                case UNLOCK:
                    three_dot_icon.setVisibility(View.VISIBLE);
                    titleText.setText(getString(R.string.enter_passcode));
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && !fromHomeSideMenu) {
                        awaitingFingerprint = true;
                        if (AppPrefs.isFingerprintAuthEnabled()) {
                            startFingerprintAuth();
                        }
                    }
                    break;
                case CREATE_PASSWORD:
                    // Create and confirm hide the fingerprint UI, which also stops
                    // FingerprintManager listening on older devices.
                    setFingerprintState(View.GONE);
                    three_dot_icon.setVisibility(View.GONE);
                    titleText.setText(getString(R.string.create_passcode));
                    break;
                case CONFIRM_PASSWORD:
                    setFingerprintState(View.GONE);
                    three_dot_icon.setVisibility(View.GONE);
                    titleText.setText(getString(R.string.confirm_passcode));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * The mode change happens at once, but the reset waits 300 ms so the full dots and the shake
     * stay visible. The title updates after the reset so the text matches the new lockType.
     */
    public final void clearPinDelayed(final boolean updateTitle) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updatePinDisplay("");
                if (updateTitle) {
                    updateTitleForState();
                }
            }
        }, 300);
    }

    // ======================== Exit & Navigation ========================

    public final void exitLockScreen() {
        // Without a recovery email that was never skipped, the recovery prompt shows instead of
        // exiting. showRecoveryDialog sets the skipped flag, so later calls, including those from
        // its buttons, take the exit path.
        if (!AppPrefs.isRecoveryEmailSkipped() && AppPrefs.getRecoveryEmail().isEmpty()) {
            showRecoveryDialog();
        } else {
            setFingerprintState(View.GONE);
            // The lock time is recorded before finishing, on both the unlock and the create paths.
            AppPrefs.setLockTime(System.currentTimeMillis());
            if (isLockMode) {
                UILApplication.getInstance().lockScreenShowing = false;
                LocalBroadcastManager.getInstance(this).sendBroadcast(
                        new Intent("com.dalsafen.applocker.action.ACTION_LOCK_SCREEN_CLOSED")
                                .putExtra("isUnlock", true)
                );
            }
            finish();
        }
    }

    /**
     * Kept so onStop can dismiss it if it is still showing.
     */
    public AlertDialog recoveryDialog = null;

    /**
     * Builds the recovery prompt with an ad slot. Setup opens PasswordActivity and then exits;
     * skip dismisses, waits 150 ms, opens HomeActivity and then exits.
     */
    public final void showRecoveryDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogview = LayoutInflater.from(this).inflate(R.layout.recovery_email_dialog, null);
        builder.setView(dialogview);
        FrameLayout frameLayout = dialogview.findViewById(R.id.id_FrameLayout_adp);
        Integer.parseInt(AppPrefs.getSecurityAnswer());
        Integer.parseInt(AppPrefs.getOldVersion());
        loadAdInto(frameLayout);

        TextView txtSetup = dialogview.findViewById(R.id.txtSetup);
        TextView txtSkip = dialogview.findViewById(R.id.txtSkip);

        txtSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFingerprintState(View.GONE);
                AppPrefs.setRecoveryEmailSkipped(true);
                AppPrefs.setEmailChanged(true);
                startActivity(new Intent(PasscodeLockActivity.this, PasswordActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                AppPrefs.setLockTime(System.currentTimeMillis());
                exitLockScreen();
                if (recoveryDialog != null) recoveryDialog.dismiss();
            }
        });

        txtSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPrefs.setRecoveryEmailSkipped(true);
                // The lock time set here is replaced with the current time when the delayed step
                // runs.
                AppPrefs.setLockTime(System.currentTimeMillis() + 1000);
                if (recoveryDialog != null) recoveryDialog.dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setFingerprintState(View.GONE);
                        startActivity(new Intent(PasscodeLockActivity.this, HomeActivity.class));
                        PasscodeLockActivity.this.overridePendingTransition(
                                android.R.anim.fade_in, android.R.anim.fade_out);
                        AppPrefs.setLockTime(System.currentTimeMillis());
                        exitLockScreen();
                    }
                }, 150);
            }
        });

        recoveryDialog = builder.create();
        // Set before the dialog shows, so the exitLockScreen calls from either button finish the
        // screen instead of building the prompt again.
        AppPrefs.setRecoveryEmailSkipped(true);
        recoveryDialog.show();
    }

    public final void loadAdInto(FrameLayout adContainer) {
        // The banner is skipped for linked-email users and for existing users with the kids bundle
        if (AppPrefs.hasLinkedEmail() || (!AppPrefs.isNewUser() && PromoHelper.isKidsBundleInstalled(this))) return;

        AdHelper.loadBanner(adContainer, this, 80);
    }

    @Override
    public void onLocalVoiceInteractionStopped() {
    }

    // ======================== Three-Dot Menu ========================

    public final void showForgotPassMenu() {
        // Any item in the menu opens the forgot-password flow; the clicked item is not checked.
        PopupMenu popupMenu = new PopupMenu(this, three_dot_icon);
        popupMenu.getMenuInflater().inflate(R.menu.forgot_pass_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showForgotPassword();
                return true;
            }
        });
        popupMenu.show();
    }

    public void showForgotPassword() {
        Utils.showActivityDialog(this, null);
    }

    // ======================== Fingerprint ========================

    public void initFingerprint() {
        try {
            fingerprintIcon = findViewById(R.id.pin_code_fingerprint_imageview);
            fingerprintIcon.setImageResource(R.drawable.touch_id_icon);

            fingerprintText = findViewById(R.id.pin_code_fingerprint_textview);

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
                fingerprintAuthManager = new FingerprintAuthManager.FingerprintHelperBuilder(fingerprintManager)
                        .build(fingerprintIcon, fingerprintText, this);
                setFingerprintState(lockType == PasswordMode.UNLOCK ? View.VISIBLE : View.GONE);
            } else {
                fingerprintIcon.setVisibility(View.GONE);
                fingerprintText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A VISIBLE request shows the fingerprint UI and starts listening only when the preference
     * (default true), the hardware and enrolled fingerprints all allow it. Any other request, or a
     * failed check, stops listening and hides the UI.
     */
    public void setFingerprintState(int state) {
        try {
            // Null on Android 11 and above, so calls from the create, exit and button paths do
            // nothing there.
            if (fingerprintManager == null) return;
            if (state == View.VISIBLE
                    && UILApplication.getInstance().getPreferences().getBoolean("fingure_auth", true)
                    && state == View.VISIBLE
                    && fingerprintManager.isHardwareDetected()
                    && fingerprintAuthManager.isFingerprintAuthAvailable()) {
                fingerprintIcon.setVisibility(View.VISIBLE);
                fingerprintText.setVisibility(View.VISIBLE);
                fingerprintAuthManager.startListening();
            } else {
                fingerprintAuthManager.stopListening();
                fingerprintIcon.setVisibility(View.GONE);
                fingerprintText.setVisibility(View.GONE);
            }
        } catch (SecurityException e) {
            // A SecurityException hides the fingerprint UI instead of leaving it in a half-set
            // state.
            e.printStackTrace();
            fingerprintIcon.setVisibility(View.GONE);
            fingerprintText.setVisibility(View.GONE);
        }
    }

    /**
     * Checks availability first, which shows a dialog for missing hardware or enrollment. The
     * prompt and its info are built once and reused. Callbacks run on the main executor, so they
     * can touch views directly.
     */
    public final void startFingerprintAuth() {
        fingerprintStarted = true;
        if (!checkFingerprintAvailable()) {
            Log.e("fingerprintauth ---- 4", "fingerprintauth");
            return;
        }

        if (biometricPrompt == null) {
            Log.e("fingerprintauth ---- 5", "fingerprintauth" + biometricPrompt);
            executor = ContextCompat.getMainExecutor(this);
            biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                    // Only a permanent lockout keeps the error text on screen. The message dialog
                    // appears only outside a normal unlock.
                    if (errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
                        fingerprintText.setText(errString);
                        fingerprintText.setVisibility(View.VISIBLE);
                        if (!awaitingFingerprint)
                            showMessageDialog(errString.toString());
                    } else {
                        fingerprintText.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                }

                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    Log.e("fingerprintauth ---- 7", "fingerprintauth");
                    // A normal unlock goes on as a correct PIN does: it exits the screen, or in the
                    // change flow moves to the create step. Otherwise the user is sent to create a
                    // new passcode, and both modes are set so later steps treat it as a fresh create.
                    if (awaitingFingerprint) {
                        onPinSetFinished();
                    } else {
                        lockType = PasswordMode.CREATE_PASSWORD;
                        originalLockType = PasswordMode.CREATE_PASSWORD;
                        fingerprintText.setVisibility(View.GONE);
                        clearPinDelayed(true);
                    }
                }
            });

            // Cancel is the negative button; biometric-only prompts need one.
            promptInfo = new BiometricPrompt.PromptInfo.Builder().setTitle(getString(R.string.fingerprint_auth)).setSubtitle(getString(R.string.auth_recover_pass)).setNegativeButtonText(getString(R.string.cancel)).build();
        }
        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * Maps canAuthenticate to a boolean. No hardware, unavailable hardware and no enrolled
     * fingerprints each show an OK-only dialog; any other status returns false without a message.
     */
    public final boolean checkFingerprintAvailable() {
        BiometricManager biometricManager = BiometricManager.from(this);
        Log.e("fingerprintauth ---- 1", "fingerprintauth" + biometricManager.canAuthenticate());
        switch (biometricManager.canAuthenticate()) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                Log.e("fingerprintauth ---- 2", "fingerprintauth" + biometricManager.canAuthenticate());
                return true;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                showAlertDialog("", getString(R.string.fingerprint_error_hw_not_available), false);
                return false;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                showAlertDialog("", getString(R.string.fingerprint_error_hw_not_available), false);
                return false;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                showAlertDialog("", getString(R.string.fingerprint_error_no_fingerprints), false);
                Log.e("fingerprintauth ---- 3", "fingerprintauth" + biometricManager.canAuthenticate());
                return false;
            default:
                return false;
        }
    }

    /**
     * With showcancel false the dialog is not cancelable and OK only dismisses it. With true, Yes
     * clears awaitingFingerprint and starts the prompt, so a success resets the screen to create a
     * new passcode.
     */
    public final void showAlertDialog(String title, String message, final boolean showcancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(showcancel);
        builder.setPositiveButton(showcancel ? getString(R.string.yes) : getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        if (showcancel) {
                            awaitingFingerprint = false;
                            startFingerprintAuth();
                        }
                    }
                });

        if (showcancel) {
            builder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
        }

        AlertDialog fingerPrintDialog = builder.create();
        fingerPrintDialog.show();
    }

    /**
     * Non-cancelable notice with a single button; the permanent-lockout error uses it outside a
     * normal unlock.
     */
    public final void showMessageDialog(String msg) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            builder.setMessage(msg);
            builder.setCancelable(false);
            builder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog messageDialog = builder.create();
            messageDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops only while the icon is visible, since setFingerprintState hides the icon whenever it
     * stops listening. The icon stays null on Android 11 and above, and BiometricPrompt is not
     * touched here.
     */
    public final void stopFingerprintListening() {
        if (fingerprintIcon != null && fingerprintIcon.getVisibility() == View.VISIBLE) {
            if (fingerprintAuthManager != null) {
                fingerprintAuthManager.stopListening();
            }
        }
    }

    @Override
    public void onFingerprintFailed() {
        keyboardLayout.startAnimation(shakeAnimation);
    }

}
