/*
 * Runs a four-digit PIN screen that either unlocks a guarded app, creates and confirms a new
 * passcode, or checks the current passcode before a change. Intent extras set isLockScreen, the
 * starting PasswordMode and caller flags. lockType keeps the requested mode while passcodeState
 * moves through CREATE_PASSWORD, CONFIRM_PASSWORD and UNLOCK. Key presses build enteredPasscode,
 * and a full PIN goes to handlePasscodeSubmitted, which either resets input through
 * resetInputDelayed or leaves through finishLockScreen. Fingerprint unlock uses
 * FingerprintAuthManager on API 29 and below, and BiometricPrompt whenever the fingerprint
 * preferences allow it; both paths end in finishLockScreen or in a switch to creating a new
 * passcode. finishLockScreen may show the recovery email dialog first, and on a lock screen it
 * sends ACTION_LOCK_SCREEN_CLOSED locally before the activity finishes.
 */
package com.dalsafen.lockerforwhatsapp.ui;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import com.google.android.gms.ads.AdView;
import com.lib.managers.FingerprintAuthManager;
import com.lib.views.KeyboardView;
import com.lib.views.PinCodeRoundView;
import com.dalsafen.lockerforwhatsapp.R;
import com.dalsafen.lockerforwhatsapp.UILApplication;
import com.dalsafen.lockerforwhatsapp.service.AccessibilityServiceHandler1;

import com.google.android.gms.ads.AdSize;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.locker.AdHelper;
import app.locker.AppConstants;
import app.locker.AppPrefs;
import common.PasscodeStore;
import app.locker.PasswordMode;
import app.locker.CommonUtils;

import androidx.core.content.ContextCompat;

import dialogs.DialogStyles;
import dialogs.RecoveryEmailDialog;

import enums.KeyboardKey;

import listeners.KeyboardListener;

import app.promo.PromoHelper;

import java.util.Locale;
import java.util.concurrent.Executor;

/**
 * Serves as its own keyboard listener, receiving each PIN key, and as the fingerprint callback,
 * whose onLockDismissed leaves through finishLockScreen.
 */
public class PasscodeLockActivityWithBiomatric extends AppCompatActivity implements KeyboardListener, FingerprintAuthManager.FingerprintCallback {
  /**
   * Fixed PIN size. pinCodeView is given this length, and a submit happens only when
   * enteredPasscode reaches it.
   */
  public final int PIN_LENGTH = 4;
  public LinearLayout keyboardLayout;
  public RecoveryEmailDialog recoveryDialog;
  /**
   * Read from the isFromSettings extra. It forces CREATE_PASSWORD in onCreate even when a passcode
   * exists, and it lets back press return to the caller instead of going home.
   */
  public boolean fromSettings;
  /**
   * Set only by initFingerprintUi on API 29 and below. setFingerprintVisibility does nothing while
   * this is null.
   */
  public FingerprintManager fingerprintManager;
  public FingerprintAuthManager fingerprintHelper;
  public ImageView fingerprintIcon;
  public TextView fingerprintText;
  public PasscodeStore passcodeStore;
  /**
   * Current step of the PIN flow, used by refreshTitle, handlePasscodeSubmitted and onBackPressed.
   * It is UNLOCK until onCreate reads the lock_type extra.
   */
  public PasswordMode passcodeState = PasswordMode.UNLOCK;
  /**
   * Mode the screen was opened for, kept while passcodeState advances. A value of CHANGE_PASSWORD
   * makes a correct unlock lead to creating a new passcode.
   */
  public PasswordMode lockType;
  public ImageView threeDotIcon;
  public PinCodeRoundView pinCodeView;
  public KeyboardView keyboardView;
  public TextView titleText;
  public Animation shakeAnimation;
  /**
   * Digits typed so far, never more than PIN_LENGTH. Only setPasscodeText writes it, which keeps
   * the dot view in step.
   */
  public String enteredPasscode = "";
  /**
   * First entry from the create step, compared against the second entry in CONFIRM_PASSWORD.
   */
  public String confirmPasscode = "";
  /**
   * Static, so it holds the dialog most recently built by any instance. The dialog's buttons
   * dismiss through this reference.
   */
  public static AlertDialog forgotPasswordDialog;
  public boolean isAccessibilityLock = false;
  public boolean isLockScreen;
  public boolean isFromHomeSideMenu;
  /**
   * When true, biometric success finishes the screen directly and availability problems or errors
   * show no dialogs. When false, success switches the flow to creating a new passcode.
   */
  public boolean silentFingerprint;
  /**
   * Registered in onCreate for the local close_ad action and unregistered in onDestroy. It
   * restarts the biometric prompt under the same preference checks that onResume uses.
   */
  public BroadcastReceiver lockReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (AppPrefs.isFingerprintAuthEnabled() && !AppPrefs.isSliderDismissed()) {
        startFingerprintAuth();
      }
    }
  };


  public TextView trialExpiredText, upgradeNowText, limitedPeriodText,titleView,descriptionText;
  public LinearLayout adLayout;
  public RelativeLayout trialDetailLayout;
  public ImageView appIcon;

  /**
   * Created lazily on the first startFingerprintAuth call and reused afterwards, so later calls
   * only call authenticate again.
   */
  public BiometricPrompt biometricPrompt;
  public Executor executor;
  public BiometricPrompt.PromptInfo promptInfo;

  /**
   * Asks for a recovery email before the screen is left. It returns early while the dialog is
   * already showing, so repeated finishLockScreen calls don't stack dialogs.
   */
  private void showRecoveryEmailDialog() {
    if (recoveryDialog != null && recoveryDialog.isShowing()) {
      return;
    }

    Resources resources = getResources();
    RecoveryEmailDialog.RecoveryEmailDialogBuilder dialogBuilder =
            new RecoveryEmailDialog.RecoveryEmailDialogBuilder(this,
                    resources.getString(R.string.passocoderecoveryemail),
                    resources.getString(R.string.setup));
    dialogBuilder.setMessage(resources
            .getString(R.string.recoveryemailmsg));

    dialogBuilder.setSkipLabel(resources.getString(R.string.skip));

    dialogBuilder.setCancelable(false);
    dialogBuilder.setTypeface(Typeface.SANS_SERIF);

    dialogBuilder.setPrimaryColor(resources.getColor(R.color.light_blue_500));
    dialogBuilder.setSecondaryColor(resources.getColor(R.color.light_blue_500));
    dialogBuilder.setDividerVisible(false);
    DialogStyles.Alignment alignment = DialogStyles.Alignment.CENTER;
    dialogBuilder.setTitleAlignment(alignment);
    dialogBuilder.setMessageAlignment(alignment);
    dialogBuilder.setBackgroundEnabled(false);
    recoveryDialog = dialogBuilder.build();
    recoveryDialog.setCancelable(false);
    recoveryDialog.setCanceledOnTouchOutside(false);
    recoveryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    recoveryDialog.setListener(new RecoveryEmailDialog.RecoveryEmailListener() {
      @Override
      public void onSetup() {

        // The skipped flag is set before finishLockScreen is called, so that call passes its
        // recovery check and finishes instead of reopening this dialog.
        setFingerprintVisibility(View.GONE);

        AppPrefs.setRecoveryEmailSkipped(true);
        AppPrefs.setEmailChanged(true);
        startActivity(new Intent(PasscodeLockActivityWithBiomatric.this, PasswordActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        AppPrefs.setLockTime(System.currentTimeMillis());
        finishLockScreen();
        if (recoveryDialog != null) {
          recoveryDialog.dismiss();
        }
      }

      @Override
      public void onSkip() {
        AppPrefs.setRecoveryEmailSkipped(true);
        // The lock time is written again when the delayed start runs.
        AppPrefs.setLockTime(System.currentTimeMillis() + 1000);
        recoveryDialog.dismiss();

        // Home is started 150 ms after the dismiss, through a Handler on the main thread that
        // created it.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            startActivity(new Intent(PasscodeLockActivityWithBiomatric.this, HomeActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            AppPrefs.setLockTime(System.currentTimeMillis());
            finishLockScreen();
          }
        }, 150);
      }
    });
    // The flag is set as soon as the dialog shows. Later finishLockScreen calls therefore skip
    // this dialog even if it closes without a choice, such as when onStop dismisses it.
    AppPrefs.setRecoveryEmailSkipped(true);
    recoveryDialog.show();
  }

  /**
   * Shows the system biometric prompt after two gates: the device must report usable biometrics,
   * and the fingure_auth default preference, which is true when unset, must be on.
   */
  private void startFingerprintAuth() {

    // With silentFingerprint true, unavailability returns quietly. Otherwise
    // isFingerprintAvailable first shows a dialog explaining why.
    if (!isFingerprintAvailable(silentFingerprint)) {
      return;
    }

    if(!UILApplication.getInstance().getDefaultPreferences().getBoolean("fingure_auth",true))
      return;

    if(biometricPrompt==null){

      // Callbacks run on the main executor, so they can update views directly.
      executor = ContextCompat.getMainExecutor(this);
      biometricPrompt = new BiometricPrompt(PasscodeLockActivityWithBiomatric.this, executor, new BiometricPrompt.AuthenticationCallback() {
        @Override
        public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
          super.onAuthenticationError(errorCode, errString);
          Log.e("Preferenceside",String.valueOf(errorCode));
          // Every error, including a press of the negative button, also shows a short toast with
          // the numeric code.
          Toast.makeText(PasscodeLockActivityWithBiomatric.this, "error "+errorCode, Toast.LENGTH_SHORT).show();
          // Only a permanent lockout keeps the message on screen, and it shows a dialog only when
          // not silent. Every other error hides the text.
          if(errorCode==BiometricPrompt.ERROR_LOCKOUT_PERMANENT){
            fingerprintText.setText(errString);
            fingerprintText.setVisibility(View.VISIBLE);
            if (!silentFingerprint) {
              showErrorDialog(errString.toString());
            }
          }else{
            fingerprintText.setVisibility(View.GONE);

          }

        }

        // A rejected finger leaves the prompt open for another try, and nothing else changes here.
        @Override
        public void onAuthenticationFailed() {
          super.onAuthenticationFailed();
        }

        @Override
        public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
          super.onAuthenticationSucceeded(result);
          // In silent mode a match counts as an unlock. Otherwise the match recovers access: the
          // flow moves to creating a new passcode. lockType is changed too, so the confirm step
          // later shows passcode_set rather than passcode_changed.
          if (silentFingerprint) {
            finishLockScreen();
          } else {
            passcodeState = PasswordMode.CREATE_PASSWORD;
            lockType = passcodeState;
            fingerprintText.setVisibility(View.GONE);
            resetInputDelayed(true);
          }
        }
      });

      // The prompt builder requires negative button text here. Pressing Cancel comes back through
      // onAuthenticationError.
      promptInfo = new BiometricPrompt.PromptInfo.Builder()
              .setTitle(getString(R.string.fingerprint_auth))
              .setSubtitle(getString(R.string.auth_recover_pass))
              .setNegativeButtonText(getString(R.string.cancel))
              .build();
    }
    // Runs on every call, including when the prompt object is being reused.
    biometricPrompt.authenticate(promptInfo);
  }


  /**
   * Shows a non-cancelable alert with one OK button. Any exception from building or showing it is
   * printed and swallowed, so an error callback never throws from here.
   */
  private void showErrorDialog(String errString) {
    try {
      AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
      alertDialog.setMessage(errString);
      alertDialog.setCancelable(false);
      alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });
      alertDialog.create().show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Anchors the popup menu to the three-dot icon. The listener ignores which item was picked, so
   * any item opens the forgot-password dialog.
   */
  private void showForgotMenu() {
    // Inflate the PopupMenu
    PopupMenu popupMenu = new PopupMenu(this, threeDotIcon);
    MenuInflater inflater = popupMenu.getMenuInflater();
    inflater.inflate(R.menu.forgot_pass_menu, popupMenu.getMenu());

    // Open the forgot password dialog when a menu item is selected
    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        showForgotPasswordDialog();
        return true;
      }
    });
    popupMenu.show();
  }

  /**
   * isSkipYesNo picks one of two forms: a cancelable Yes/Cancel prompt whose Yes retries
   * startFingerprintAuth, or a non-cancelable notice with only OK. The availability checks use the
   * OK form.
   */
  private void  showMessageDialog(String title, final String message, final boolean isSkipYesNo) {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
    alertDialog.setTitle(title);
    alertDialog.setMessage(message);
    alertDialog.setCancelable(isSkipYesNo);
    alertDialog.setPositiveButton(getString(isSkipYesNo ? R.string.yes : R.string.ok), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (isSkipYesNo) startFingerprintAuth();
      }
    });
    if (isSkipYesNo) alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    alertDialog.create().show();
  }

  /**
   * Shared exit after a successful unlock or a new passcode is set. If no recovery email is stored
   * and it was never skipped, the recovery dialog is shown instead and the screen stays open; that
   * dialog's buttons set the skipped flag and come back here.
   */
  private void finishLockScreen() {
    if (!AppPrefs.isRecoveryEmailSkipped() && AppPrefs.getRecoveryEmail().isEmpty()) {
      showRecoveryEmailDialog();
      return;
    }
    setFingerprintVisibility(View.GONE);
    AppPrefs.setLockTime(System.currentTimeMillis());
    // Only a lock screen clears the running flag and broadcasts its closing, with isUnlock set to
    // true.
    if (isLockScreen) {
      // clear the running page flag for lock screen only
      UILApplication.getInstance().isLockScreenRunning = false;

      Intent in = new Intent(PasscodeLockActivityWithBiomatric.ACTION_LOCK_SCREEN_CLOSED);
      in.putExtra("isUnlock", true);
      LocalBroadcastManager.getInstance(PasscodeLockActivityWithBiomatric.this).sendBroadcast(in);
    }
    // The accessibility handler's serviceActive flag is turned back on only after a lock-screen
    // exit.
    if (isLockScreen) AccessibilityServiceHandler1.serviceActive = true;

    finish();
  }


  /**
   * A correct PIN in change mode does not leave the screen. It clears the input and, after 300 ms,
   * shows the create title so a new PIN can be typed. In every other mode the verified PIN is
   * saved and the screen exits.
   */
  private void onUnlockSuccess() {
    if (lockType == PasswordMode.CHANGE_PASSWORD) {
      passcodeState = PasswordMode.CREATE_PASSWORD;
      setFingerprintVisibility(View.GONE);
      resetInputDelayed(true);
    } else {
      savePasscode();

      resetInputDelayed(false);

      finishLockScreen();
    }
  }

  /**
   * Sets the title for the current state; the three-dot forgot icon is visible only in UNLOCK.
   * passcodeState is never CHANGE_PASSWORD here, because onCreate maps that mode to UNLOCK.
   */
  private void refreshTitle() {
    switch (passcodeState) {
      case CREATE_PASSWORD:
        threeDotIcon.setVisibility(View.GONE);
        titleText.setText(getString(R.string.create_passcode));
        break;
      case CONFIRM_PASSWORD:
        threeDotIcon.setVisibility(View.GONE);
        titleText.setText(getString(R.string.confirm_passcode));
        break;
      case UNLOCK:
        threeDotIcon.setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.enter_passcode));
        // Above API 29, unless the screen was opened from the home side menu, the unlock step
        // switches to silent mode and may start the biometric prompt.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && !isFromHomeSideMenu){
          silentFingerprint = true;
          if (isLockScreen && !AppPrefs.isLanguageChanged() && !PromoHelper.isFixerBundleInstalled(this) && !PromoHelper.isKidsBundleInstalled(this)) {
            AppPrefs.isAdIntervalPassed();

          }
          if (isLockScreen && AppPrefs.isNewUser() && PromoHelper.isKidsBundleInstalled(this) && !PromoHelper.isFixerBundleInstalled(this)) {
            AppPrefs.isAdIntervalPassed();

          }
          if (AppPrefs.isFingerprintAuthEnabled() && !AppPrefs.isSliderDismissed()) {
            startFingerprintAuth();
          }
        }
        break;
    }
  }

  /**
   * Checking is left to PasscodeStore; this class never reads the stored PIN itself.
   */
  private boolean verifyEnteredPasscode() {
    return passcodeStore.isPasscodeValid(enteredPasscode);
  }

  private void savePasscode() {
    passcodeStore.savePasscode(enteredPasscode);
  }

  /**
   * After 300 ms the dots are cleared, and inputBusy is released one shake-animation duration
   * later. With nextStep, the title is also refreshed for the new state. For example, with a 400
   * ms shake, input clears at 300 ms and inputBusy drops at 700 ms.
   */
  private void resetInputDelayed(final boolean nextStep) {
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        // The Handler posts to the thread that created it, which is the main thread here.
        setPasscodeText("");
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            inputBusy = false;
          }
        }, shakeAnimation.getDuration());
        if (!nextStep) return;
        refreshTitle();
      }
    }, 300);
  }

  /**
   * Only writer of enteredPasscode, so the round view always fills as many dots as characters
   * typed.
   */
  private void setPasscodeText(String text) {
    enteredPasscode = text;
    pinCodeView.refresh(enteredPasscode.length());
  }

  /**
   * Builds a new non-cancelable dialog on every call and replaces the static reference. OK
   * dismisses the dialog and hands off to CommonUtils.sendEmail; Cancel only dismisses.
   */
  public void showForgotPasswordDialog() {
    final Resources resources = getResources();
    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
    LayoutInflater inflater = LayoutInflater.from(this);
    View dialogView = inflater.inflate(R.layout.send_email_dialog, null);
    builder.setView(dialogView);
    builder.setCancelable(false);
    FrameLayout frameLayout = dialogView.findViewById(R.id.id_FrameLayout_adp);
    // Both version strings are parsed as integers, so a value that is not numeric throws
    // NumberFormatException here. The banner loads only when the app version is at least the
    // stored old version and the two promo bundles are not both installed.
    if (Integer.parseInt(AppPrefs.getAppVersion()) >= Integer.parseInt(AppPrefs.getOldVersion())) {
      if (!PromoHelper.isFixerBundleInstalled(this) || !PromoHelper.isKidsBundleInstalled(this))
        AdHelper.loadBanner(frameLayout,this,80);
    }
    TextView titleMessage = dialogView.findViewById(R.id.titleMessage);
    TextView title = dialogView.findViewById(R.id.title);
    TextView txtOK = dialogView.findViewById(R.id.txtOk);
    TextView txtCancel = dialogView.findViewById(R.id.txtCancel);
    title.setText(resources.getString(R.string.activity_dialog_title));
    titleMessage.setText(resources.getString(R.string.activity_dialog_content));
    txtOK.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (forgotPasswordDialog != null) {
          forgotPasswordDialog.dismiss();
        }
        CommonUtils.sendEmail(PasscodeLockActivityWithBiomatric.this);
      }
    });
    txtCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (forgotPasswordDialog != null) {
          forgotPasswordDialog.dismiss();
        }
      }
    });
    forgotPasswordDialog = builder.create();
    forgotPasswordDialog.show();
  }

  @Override
  public void onKeyboardShown() {

  }

  @Override
  public void onKeyboardHidden() {

  }

  /**
   * A key changes the PIN only while it is shorter than PIN_LENGTH. For example, with "123" typed,
   * a digit makes four characters and a submit follows. With four characters already typed, the
   * key is ignored and only the submit check runs.
   */
  @Override
  public void onKeyboardKeyPressed(KeyboardKey key) {
    if (enteredPasscode.length() < PIN_LENGTH) {
      // Any key pressed below full length releases the submit guard.
      inputBusy = false;

      String newPasscode;
      // BUTTON_CLEAR drops the last character, and on an empty PIN it leaves the PIN empty.
      if (key.getCode() == KeyboardKey.BUTTON_CLEAR.getCode()) {
        if (!enteredPasscode.isEmpty())
          newPasscode = enteredPasscode.substring(0, enteredPasscode.length() - 1);
        else newPasscode = "";
      } else {
        // The key code is appended through string concatenation.
        newPasscode = enteredPasscode + key.getCode();
      }

      setPasscodeText(newPasscode);
    }

    if (enteredPasscode.length() != PIN_LENGTH) return;

    // inputBusy stays true until resetInputDelayed releases it, so further presses on a full PIN
    // don't submit again.
    if (inputBusy) return;
    inputBusy = true;

    handlePasscodeSubmitted();
  }


  /**
   * Counts consecutive wrong unlock PINs. A correct PIN resets it, and so does the third miss,
   * which also opens the forgot dialog.
   */
  public int wrongAttempts = 0;

  /**
   * Guards against submitting the same full PIN twice. It is set on submit and cleared by
   * resetInputDelayed or by a key press below full length.
   */
  public boolean inputBusy = false;

  /**
   * On API 29 and below, builds FingerprintAuthManager with this activity as the callback and
   * shows the sensor UI only in UNLOCK. Above that level both views are hidden and the biometric
   * prompt is used instead. Any exception is printed and ignored.
   */
  public void initFingerprintUi() {
    try {
      fingerprintIcon = findViewById(R.id.pin_code_fingerprint_imageview);
      fingerprintIcon.setImageResource(R.drawable.fingerprint);
      fingerprintText = findViewById(R.id.pin_code_fingerprint_textview);
      if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q){
      fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        fingerprintHelper = new FingerprintAuthManager.FingerprintHelperBuilder(fingerprintManager).build(fingerprintIcon, fingerprintText, PasscodeLockActivityWithBiomatric.this);
        setFingerprintVisibility(passcodeState == PasswordMode.UNLOCK ? View.VISIBLE : View.GONE);
      }else{
        fingerprintIcon.setVisibility(View.GONE);
        fingerprintText.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      e.printStackTrace();

    }
  }

  /**
   * Returns true only for BIOMETRIC_SUCCESS. Missing or unavailable hardware and no enrolled
   * fingerprints show an OK dialog unless the flag is true; any other code fails without a dialog.
   */
  public final boolean isFingerprintAvailable(boolean isDialogNotCancellable) {
    int fingerPrintError = BiometricManager.from(this).canAuthenticate();
    switch (fingerPrintError) {
      case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
      case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
        // Device doesn't have a fingerprint sensor or it's not available
        if (!isDialogNotCancellable) {
          showMessageDialog("", getString(R.string.fingerprint_error_hw_not_available), false);
        }
        return false;
      case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
        // The user hasn't enrolled any fingerprints
        if (!isDialogNotCancellable) {
          showMessageDialog("", getString(R.string.fingerprint_error_no_fingerprints), false);
        }
        return false;
      case BiometricManager.BIOMETRIC_SUCCESS:
        // Fingerprint hardware is available
        return true;
      default:
        // Other errors
        return false;
    }
  }




  /**
   * Logs each running process name that the system reports to this app, and adds a second entry
   * when a name matches this app's package.
   */
  public void logRunningProcesses() {
    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    java.util.List<ActivityManager.RunningAppProcessInfo> procList = manager.getRunningAppProcesses();

    for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
      Log.e("isForegound", procInfo.processName + "");
      if (procInfo.processName.equals("com.dalsafen.lockerforwhatsapp")) {
        Log.e("isForegound_new", procInfo.processName + "");
      }
    }
  }


  /**
   * Listens for the local ACTION_ACTIVITY_SCREEN_OPEN. Broadcasts sent by this class carry
   * isActivity true and are ignored, so a new lock screen does not close an open one. A broadcast
   * with isActivity false or missing closes this screen and clears isLockScreenRunning.
   */
  public class ScreenOpenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(ACTION_ACTIVITY_SCREEN_OPEN)) {
        boolean isActivity = intent.getBooleanExtra("isActivity", false);
        if (isActivity) {
          // do nothing we are self activity
        } else {
          UILApplication.getInstance().isLockScreenRunning = false;
          finish();
        }
      }
    }
  }


  /**
   * Registered in onCreate and unregistered in onDestroy, as lockReceiver is.
   */
  public final ScreenOpenReceiver screenOpenReceiver = new ScreenOpenReceiver();

  /**
   * Both actions are sent only through LocalBroadcastManager, so they stay inside this app's
   * process.
   */
  public static final String ACTION_ACTIVITY_SCREEN_OPEN = "com.dalsafen.applocker.action.ACTION_ACTIVITY_SCREEN_OPEN";
  public static final String ACTION_LOCK_SCREEN_CLOSED = "com.dalsafen.applocker.action.ACTION_LOCK_SCREEN_CLOSED";

  @Override
  public void onLockDismissed() {
    finishLockScreen();
  }

  /**
   * On a lock screen, back opens the launcher home instead of returning to the guarded app.
   * Otherwise the cases are: a clear-storage caller gets RESULT_OK; the confirm step returns to
   * the create step; change-password and settings callers go back normally after the lock time is
   * stamped; anything else goes home.
   */
  @Override
  public void onBackPressed() {
    if (isLockScreen) {
      goToHome();
    } else if (clearStorageRequested) {
      setFingerprintVisibility(View.GONE);
      setResult(RESULT_OK, new Intent());
      finish();
    } else {
      if (passcodeState == PasswordMode.CONFIRM_PASSWORD) {
        passcodeState = PasswordMode.CREATE_PASSWORD;
        // passcodeState was just set to CREATE_PASSWORD, so this always hides the sensor and stops
        // listening.
        setFingerprintVisibility(passcodeState == PasswordMode.UNLOCK ? View.VISIBLE : View.GONE);
        resetInputDelayed(true);
      } else {
        if (lockType == PasswordMode.CHANGE_PASSWORD) {
          setFingerprintVisibility(View.GONE);
          AppPrefs.setLockTime(System.currentTimeMillis());
          super.onBackPressed();
        } else {
          setFingerprintVisibility(View.GONE);
          if (fromSettings) {
            AppPrefs.setLockTime(System.currentTimeMillis());
            super.onBackPressed();
          } else {

            goToHome();
          }
        }
      }
    }
  }

  /**
   * Sends the user to the home screen with ACTION_MAIN and CATEGORY_HOME, then finishes this
   * screen.
   */
  public final void goToHome() {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_HOME);
    startActivity(intent);
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The theme is set before super.onCreate and setContentView, which is when it must be set to
    // style this window.
    setTheme(R.style.AppTheme_No_ActionBar_PinShow);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pin_code);
    getSupportActionBar().hide();
    AppPrefs.setLastAccessPackage(getPackageName());
    // Both flags are false when the intent or the extra is missing.
    isLockScreen = getIntent() != null && getIntent().hasExtra("isLock") && getIntent().getBooleanExtra("isLock", false);
    isAccessibilityLock = getIntent() != null && getIntent().hasExtra("isAccessibility") &&
            getIntent().getBooleanExtra("isAccessibility", false);


    LocalBroadcastManager.getInstance(this).registerReceiver(screenOpenReceiver, new IntentFilter(ACTION_ACTIVITY_SCREEN_OPEN));

    // Apply the selected app language
    String language;
    if (AppPrefs.isLanguageChanged()) {
      // A language index of 0 is used when multilangcode was never stored.
      language = CommonUtils.getLanguageCode(CommonUtils.getLanguagePrefs(this).getInt("multilangcode", 0));
      CommonUtils.logDebug("lngg = " + language);
    } else language = Locale.getDefault().getLanguage();
    CommonUtils.changeLanguage(language, this);
    // A pending isRestricted flag is used up once: it is cleared and finish is requested. The rest
    // of onCreate still runs, because finish does not return early.
    if (AppConstants.isRestricted) {
      AppConstants.isRestricted = false;
      finish();
    }
    // Orientation is locked to portrait on every API level except 26.
    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    // A missing lock_type extra gives null, which becomes UNLOCK just below.
    passcodeState = (PasswordMode) getIntent().getSerializableExtra("lock_type");
    fromSettings = getIntent().hasExtra("isFromSettings") && getIntent().getBooleanExtra("isFromSettings", false);
    clearStorageRequested = getIntent().getBooleanExtra("isClearStorage", false);
    isFromHomeSideMenu = getIntent().getBooleanExtra("isFromHomeSideMemuBar", false);
    if (passcodeState == null) passcodeState = PasswordMode.UNLOCK;
    lockType = passcodeState;

    // Change mode starts by checking the current PIN. For example, a lock_type of CHANGE_PASSWORD
    // leaves lockType as CHANGE_PASSWORD and sets passcodeState to UNLOCK.
    passcodeState = lockType == PasswordMode.CHANGE_PASSWORD
            ? PasswordMode.UNLOCK
            : lockType;

    passcodeStore = new PasscodeStore(this);
    shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
    keyboardLayout = findViewById(R.id.keyboardLayout);
    titleText = findViewById(R.id.titleText);
    keyboardView = findViewById(R.id.pin_code_keyboard_view);
    threeDotIcon = findViewById(R.id.three_dot_icon);
    fingerprintText = findViewById(R.id.pin_code_fingerprint_textview);
    trialExpiredText = findViewById(R.id.tv_trial_expired);
    upgradeNowText = findViewById(R.id.tv_upgradeNow);
    trialDetailLayout = findViewById(R.id.trialDetailLayout);
    appIcon = findViewById(R.id.app_icon);
    descriptionText = findViewById(R.id.desc);
    titleView = findViewById(R.id.title);
    limitedPeriodText = findViewById(R.id.tv_limited_period);
    trialDetailLayout.setVisibility(View.GONE);
    adLayout = findViewById(R.id.adaptive_banner_ad);
    AdView adView = AdHelper.createBannerAd(
            this,
            adLayout,
            AdSize.BANNER
    );
    AdHelper.showBanner(adLayout, this, adView);
    // updateTrialBanner decides visibility on its own; these two guards only decide whether it
    // runs, and it may run twice.
    if (!AppPrefs.isLanguageChanged() || !PromoHelper.isFixerBundleInstalled(this) || !PromoHelper.isKidsBundleInstalled(this)) {
      updateTrialBanner();
    }

    if (!AppPrefs.isLanguageChanged() && AppPrefs.isNewUser() && !PromoHelper.isKidsBundleInstalled(this) && !PromoHelper.isFixerBundleInstalled(this)) {
      updateTrialBanner();
    }

    // The broadcast carries isActivity true, so ScreenOpenReceiver instances ignore it.
    if (isLockScreen) {
      // set current page id flag for check which pages is running now
      Intent in = new Intent(ACTION_ACTIVITY_SCREEN_OPEN);
      in.putExtra("isActivity", true);
      LocalBroadcastManager.getInstance(PasscodeLockActivityWithBiomatric.this).sendBroadcast(in);

      try {
        // The icon comes from the pkg extra. An unknown package throws NameNotFoundException, and
        // the layout's default logo stays.
        Drawable drawable = getPackageManager().getApplicationIcon(getIntent().getStringExtra("pkg"));
        ImageView imageView = findViewById(R.id.logoImage);
        imageView.setImageDrawable(drawable);
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    }
    threeDotIcon.setVisibility(View.VISIBLE);
    keyboardView.setKeyboardButtonClickedListener(PasscodeLockActivityWithBiomatric.this);

    pinCodeView = findViewById(R.id.pin_code_round_view);
    pinCodeView.setPinLength(PIN_LENGTH);

    // Ask user to set pin it does not exist on storage
    if (!passcodeStore.hasPasscode() || fromSettings) {
      passcodeState = PasswordMode.CREATE_PASSWORD;
      lockType = passcodeState;
    }
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
        try {
          initFingerprintUi();
        } catch (Exception e) {
          e.printStackTrace();
        }
    }

    // Runs after the state is final. Above API 29 it can also start the biometric prompt.
    refreshTitle();
    threeDotIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showForgotMenu();
      }
    });
    // The upgrade link's string resource is rendered as HTML.
    upgradeNowText.setText(Html.fromHtml(getString(R.string.upgradenow)));
    upgradeNowText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setFingerprintVisibility(View.GONE);
        // Before UpgradeOption opens, the sensor listener stops and two preferences are reset.
        AppPrefs.setSliderDismissed(false);
        AppPrefs.setPasscodeNeeded(true);

        Intent intent = new Intent(PasscodeLockActivityWithBiomatric.this,
                UpgradeOption.class).putExtra(AppConstants.screenOpenTagKey, "Purchase screen opening own app lock screen overlay")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("fromLock", true);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
      }
    });
    // In unlock mode with biometrics enabled, the prompt starts in silent mode, so a match simply
    // unlocks and errors show no dialogs.
    if (passcodeState == PasswordMode.UNLOCK && AppPrefs.isFingerprintAuthEnabled() && !AppPrefs.isSliderDismissed()) {
      silentFingerprint = true;
      startFingerprintAuth();
    }
    LocalBroadcastManager.getInstance(this).registerReceiver(lockReceiver, new IntentFilter("close_ad"));
    logRunningProcesses();


  }



  /**
   * Read from the isClearStorage extra. When true, back press finishes with RESULT_OK.
   */
  public boolean clearStorageRequested;

  /**
   * Removes both local receivers that onCreate registered.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(lockReceiver);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(screenOpenReceiver);
  }

  /**
   * Restarts the prompt each time the screen returns to the front in UNLOCK, keeping whatever
   * silentFingerprint was last set to.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (passcodeState == PasswordMode.UNLOCK && AppPrefs.isFingerprintAuthEnabled() && !AppPrefs.isSliderDismissed()) {
      startFingerprintAuth();
    }
  }

  /**
   * Leaving the foreground always finishes the screen, so the lock must be passed again next time.
   * The recovery prompt closes with it, so its window doesn't outlive the screen.
   */
  @Override
  public void onStop() {
    super.onStop();
    if (recoveryDialog != null && recoveryDialog.isShowing()) {
      recoveryDialog.dismiss();
    }
    finish();
  }

  /**
   * Shows the trial panel only when the language was never changed and neither promo bundle is
   * installed, and otherwise hides it.
   */
  public final void updateTrialBanner() {
    if (!AppPrefs.isLanguageChanged() && !PromoHelper.isFixerBundleInstalled(this) && !PromoHelper.isKidsBundleInstalled(this)) {
      trialDetailLayout.setVisibility(View.VISIBLE);
    } else {
      trialDetailLayout.setVisibility(View.GONE);
    }
    if (!AppPrefs.isLanguageChanged() && AppPrefs.isNewUser()) {
      if (!PromoHelper.isKidsBundleInstalled(this) && !PromoHelper.isFixerBundleInstalled(this)) {
        trialDetailLayout.setVisibility(View.VISIBLE);
      }
    }

    String trialExpireText;
    // The text is chosen as follows. With no stored ad time, the limited message is shown. Before
    // the ad time elapses, the days left are shown, using the singular text only for exactly 1
    // day: 3 gives trial_expire_days with "3", 1 gives oneday_remaining, and 0 gives
    // trial_expire_days with "0". Once the time has elapsed, the expired text is shown.
    if (!AppPrefs.hasAdShownTime()) {
      trialExpireText = getString(R.string.limited_chat_msg);
    } else if (!AppPrefs.isAdTimeElapsed()) {
      long remaining = CommonUtils.daysUntilDeadline();
      if (remaining != 1) {
        trialExpireText = getString(R.string.trial_expire_days, String.valueOf(remaining));
      } else {
        trialExpireText = getString(R.string.oneday_remaining);
      }
    } else {
      trialExpireText = getString(R.string.trial_expired_to_add_more);
    }
    trialExpiredText.setText(trialExpireText);
  }

  /**
   * Handles a full PIN according to the current state. CREATE keeps the first entry and moves to
   * CONFIRM. CONFIRM saves on a match, and on a mismatch it shakes and waits. UNLOCK checks the
   * PIN and counts misses.
   */
  public void handlePasscodeSubmitted() {
    switch (passcodeState) {
      case CREATE_PASSWORD:
        confirmPasscode = enteredPasscode;
        passcodeState = PasswordMode.CONFIRM_PASSWORD;
        // The state was just set to CONFIRM_PASSWORD, so this always hides the sensor and stops
        // listening.
        setFingerprintVisibility(passcodeState == PasswordMode.UNLOCK ? View.VISIBLE : View.GONE);
        resetInputDelayed(true);
        break;
      case CONFIRM_PASSWORD:
        // A mismatch keeps CONFIRM_PASSWORD and confirmPasscode, so only the second entry has to
        // be typed again.
        if (confirmPasscode.equals(enteredPasscode)) {
          savePasscode();
          resetInputDelayed(false);

          CommonUtils.showToast(this, getString(lockType == PasswordMode.CHANGE_PASSWORD
                  ? R.string.passcode_changed
                  : R.string.passcode_set));
          AppPrefs.setPasscodeUsed(true);

          finishLockScreen();

        } else {
          keyboardLayout.startAnimation(shakeAnimation);
          resetInputDelayed(false);
        }
        break;
      case UNLOCK:
        if (verifyEnteredPasscode()) {
          wrongAttempts = 0;
          onUnlockSuccess();
        } else {
          ++wrongAttempts;
          keyboardLayout.startAnimation(shakeAnimation);
          resetInputDelayed(false);

          // Every third consecutive miss, such as the 3rd or the 6th, opens the forgot dialog, and
          // the count starts again from zero.
          if (wrongAttempts >= 3) {
            wrongAttempts = 0;
            showForgotPasswordDialog();
          }
        }
        break;
    }
  }

  /**
   * Starts or stops the older fingerprint listener together with its views. It does nothing above
   * API 29, where fingerprintManager stays null. VISIBLE takes effect only when the preference,
   * the hardware and enrolled fingerprints all allow it; otherwise listening stops. A
   * SecurityException also hides both views.
   */
  public void setFingerprintVisibility(int visibility) {
    if (fingerprintManager == null) return;

    try {
      if (AppConstants.debugEnabled)
      System.out.println("Jordan LFSC_ Step 3 Inside fingure_auth = " + UILApplication.getInstance().getDefaultPreferences().getBoolean("fingure_auth", true));
      if (visibility == View.VISIBLE && UILApplication.getInstance().getDefaultPreferences().getBoolean("fingure_auth", true)
              && fingerprintManager.isHardwareDetected() && fingerprintHelper.isFingerprintAuthAvailable()) {
        fingerprintIcon.setVisibility(View.VISIBLE);
        fingerprintText.setVisibility(View.VISIBLE);
        fingerprintHelper.startListening();
      } else {
        fingerprintHelper.stopListening();
        fingerprintIcon.setVisibility(View.GONE);
        fingerprintText.setVisibility(View.GONE);
      }
    } catch (SecurityException e) {
      e.printStackTrace();
      fingerprintIcon.setVisibility(View.GONE);
      fingerprintText.setVisibility(View.GONE);
    }
  }
}
