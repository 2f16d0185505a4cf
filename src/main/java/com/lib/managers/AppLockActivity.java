/*
 * Runs a PIN screen that checks a stored passcode, or walks through creating, confirming, changing
 * or disabling one, as chosen by the integer "type" extra. initFromIntent binds the views and the
 * shared lock manager. Keyboard presses then build enteredPin until it reaches getPinLength, and
 * onPinEntered acts on the current step. Results reach the subclass through onUnlocked,
 * onFailedAttemptsChanged and onForgotPin. In unlock mode it also listens for fingerprints, loads
 * a banner ad and shows trial details. The PIN buffer, first PIN, success flag and round view are
 * static, so every instance shares them.
 */
package com.lib.managers;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ads.AdEventListener;
import ads.BannerAdRequest;

import applock.AppExecutors;
import applock.PinManager;

import com.google.android.gms.ads.AdView;
import com.lib.PinActivity;
import com.lib.views.KeyboardView;
import com.lib.views.PinCodeRoundView;
import com.dalsafen.lockerforwhatsapp.R;
import com.dalsafen.lockerforwhatsapp.UILApplication;
import com.dalsafen.lockerforwhatsapp.ui.UpgradeOption;

import common.AppConstants;
import app.locker.AppPrefs;
import common.PromoSlider;
import app.locker.Utils;

import enums.KeyboardKey;

import listeners.KeyboardListener;

import models.ChatEntry;

import app.promo.PromoHelper;

import themes.ThemeContextWrapper;

import java.util.List;

public abstract class AppLockActivity extends PinActivity implements KeyboardListener, View.OnClickListener, FingerprintAuthManager.FingerprintCallback {
    /**
     * Built from AppLockActivity's own simple name, so the value is
     * "AppLockActivity.actionCancelled" even when a subclass is running.
     */
    public static final String ACTION_CANCELLED = AppLockActivity.class.getSimpleName() + ".actionCancelled";
    /**
     * Null until initFromIntent assigns the singleton, which is why finish checks it before use.
     */
    public static AppExecutors lockManager = null;
    public static PinCodeRoundView pinCodeView;
    public static final String TAG = AppLockActivity.class.getSimpleName();
    /**
     * Only set to true in the code here, by onUnlockSuccess; finish reads it to decide whether to
     * record the last active time.
     */
    public static boolean unlockSucceeded = false;
    /**
     * Digits typed so far. initFromIntent resets it to an empty string. Change it through
     * setEnteredPin so the round view's dots stay in step with its length.
     */
    public static String enteredPin;
    /**
     * Holds the entry from the create step (0) so the confirm step (3) can compare against it.
     */
    public static String firstPin;
    public TextView forgotView;
    public ImageView fingerprintIcon;
    public TextView fingerprintText;
    public KeyboardView keyboardView;
    public TextView titleText;
    /**
     * Current step: 4 unlock, 0 create, 3 confirm, 1 disable, 2 change. It moves between 0 and 3
     * during creation and from 2 to 0 after the old PIN is verified.
     */
    public int mType = 4;
    /**
     * Keeps the step the intent asked for, so the confirm step can tell a change from a first-time
     * set.
     */
    public int initialType = 4;
    /**
     * Set when change mode passes the old-PIN check, so the next create title uses the "create
     * new" wording; getStepTitle clears it after one use.
     */
    public boolean isNewPinPrompt = false;
    public ImageView threeDotIcon;
    /**
     * Starts at 1 rather than 0 and is reset to 1 after a success or after the forgot flow is
     * offered.
     */
    public int failedAttempts = 1;
    /**
     * Lets the onResume that follows onCreate skip a second initFromIntent; onResume clears it so
     * later resumes do reinitialize.
     */
    public boolean isCreated = false;
    public boolean isLoaded = false;
    public PromoSlider.SliderItem appInfo;
    public LinearLayout adaptiveBannerHolder;
    public AdView bannerAd;
    public TextView descView;
    public FingerprintManager fingerprintManager;
    public TextView titleView;
    public TextView limitedPeriodView;
    public LinearLayout adHolder;
    public View adCustomView;
    public ImageView appIconView;


    public FingerprintAuthManager fingerprintHandler;

    /**
     * Returns early when an email is linked or either bundle is installed. Otherwise it picks the
     * promoted app for the install button, then loads the banner if the feature flag and Play
     * services check pass. If picking the app throws, only the custom ad view is hidden and the
     * banner still loads.
     */
    private void loadBannerAd() {
        try {
            if (AppPrefs.hasLinkedEmail() || PromoHelper.isFixerBundleInstalled(this) || PromoHelper.isKidsBundleInstalled(this))
                return;
            appInfo = PromoHelper.pickTrackedApp(this);

        } catch (Exception e) {
            e.printStackTrace();
            adCustomView.setVisibility(View.GONE);

        }
        if (!AppConstants.featureEnabled) return;
        if (!PromoHelper.checkPlayServices(this)) {
            return;
        }

        BannerAdRequest request = new BannerAdRequest.AdRequestBuilder()
                .build();

        bannerAd = findViewById(R.id.banner_bottom);
        bannerAd.loadAd(request);
        // The banner is shown only once an ad has loaded and is hidden again when the ad is
        // closed.
        bannerAd.setAdListener(new AdEventListener() {

            @Override
            public void onAdClosed() {
                getBannerAd(AppLockActivity.this).setVisibility(View.GONE);

            }

            @Override
            public void onAdLoaded() {
                getBannerAd(AppLockActivity.this).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }
        });


    }


    /**
     * Replaces the shared buffer and redraws the dots for the new length. pinCodeView must already
     * be bound by initFromIntent, and a null pin would throw.
     */
    public static void setEnteredPin(String pin) {
        enteredPin = pin;
        pinCodeView.refresh(enteredPin.length());
    }

    public static AdView getBannerAd(AppLockActivity activity) {
        return activity.bannerAd;
    }

    /**
     * A new handler is built on every call, which happens in each onResume. The fingerprint UI
     * appears and listening starts only in unlock mode, and only when the "fingure_auth"
     * preference (default true) is on, hardware is present, the handler reports it is available
     * and the lock allows it. Every other path, including any exception, hides the icon and text.
     */
    public void setupFingerprint() {


        fingerprintIcon = (ImageView) findViewById(R.id.pin_code_fingerprint_imageview);
        fingerprintText = (TextView) findViewById(R.id.pin_code_fingerprint_textview);


        if (mType == 4) {
            fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            fingerprintHandler = new FingerprintAuthManager.FingerprintHelperBuilder(
                    fingerprintManager).build(fingerprintIcon, fingerprintText, this);

            try {
                if (UILApplication.getInstance().getPreferences().getBoolean("fingure_auth", true)) {
                    if (fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintHandler.isFingerprintAuthAvailable() && lockManager.getAppLock().isFingerprintAuthAllowed()) {
                        fingerprintIcon.setVisibility(View.VISIBLE);
                        fingerprintText.setVisibility(View.VISIBLE);
                        fingerprintHandler.startListening();
                        return;
                    }
                }

                fingerprintHandler.stopListening();
                fingerprintIcon.setVisibility(View.GONE);
                fingerprintText.setVisibility(View.GONE);
            } catch (SecurityException e) {
                Log.e(TAG, e.toString());
                fingerprintIcon.setVisibility(View.GONE);
                fingerprintText.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                fingerprintIcon.setVisibility(View.GONE);
                fingerprintText.setVisibility(View.GONE);
            }

        } else {
            fingerprintIcon.setVisibility(View.GONE);
            fingerprintText.setVisibility(View.GONE);
        }
    }

    /**
     * Reports the count before incrementing it. Failures one and two report 1 and 2 and leave the
     * counter at 2 and 3. The third reports 3 and raises it to 4, which in unlock mode offers the
     * forgot flow if the lock allows it and then resets the counter to 1.
     */
    public void onPinFailed() {
        onFailedAttemptsChanged(failedAttempts++);
        if (failedAttempts > 3 && mType == 4) {
            if (lockManager.getAppLock().shouldShowForgot())
                onForgotPin();
            failedAttempts = 1;
        } else {
            forgotView.setVisibility(View.GONE);
        }
        // Only the Runnable's run method is used here; no separate thread is started. Clearing the
        // buffer and shaking the keyboard happen on the UI thread.
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                enteredPin = "";
                pinCodeView.refresh(enteredPin.length());
                Animation animShake = AnimationUtils.loadAnimation(AppLockActivity.this, R.anim.shake);
                keyboardView.startAnimation(animShake);
            }

        });

    }

    /**
     * Called once a full-length entry exists; what it does depends on mType.
     */
    public void onPinEntered() {
        switch (mType) {
            // unlock
            case 4:
                // A correct PIN sets RESULT_OK but does not finish the activity here; that is left
                // to the subclass's onUnlocked.
                if (lockManager.getAppLock().checkPasscode(enteredPin)) {
                    setResult(RESULT_OK);
                    onUnlockSuccess();
                    return;
                }
                onPinFailed();
                break;

            // create a new pin
            case 0:
                // Stores the first entry and moves to the confirm step with an empty buffer.
                firstPin = enteredPin;
                setEnteredPin("");
                mType = 3;
                updateTitle();
                break;

            // confirm the new pin
            case 3:
                // A mismatch goes back to the create step and counts as a failure. Since mType is
                // then 0, onPinFailed never offers the forgot flow here.
                if (enteredPin.equals(firstPin)) {
                    setResult(RESULT_OK);
                    lockManager.getAppLock().setPasscode(enteredPin);
                    Toast.makeText(AppLockActivity.this, getString(initialType == 2 ? R.string.changed_pass_successfully : R.string.set_pass_successfully), Toast.LENGTH_SHORT).show();
                    onUnlockSuccess();
                    // After a change (initialType 2) the screen closes itself; after a first-time
                    // set, closing is left to onUnlocked.
                    if (initialType == 2) {
                        finish();
                    }
                } else {
                    firstPin = "";
                    setEnteredPin("");
                    mType = 0;
                    updateTitle();
                    onPinFailed();
                }
                break;

            // disable the pin
            case 1:
                if (lockManager.getAppLock().checkPasscode(enteredPin)) {
                    setResult(RESULT_OK);
                    // Disabling stores a null passcode, but only after the current PIN is
                    // verified.
                    lockManager.getAppLock().setPasscode(null);
                    onUnlockSuccess();
                    return;
                }
                onPinFailed();
                break;

            // change the pin
            case 2:
                // Once the old PIN matches, the flag is set before updateTitle so the create step
                // shows the "new PIN" title. onUnlockSuccess also runs here, so onUnlocked fires
                // for the verified old PIN before the new one is chosen.
                if (lockManager.getAppLock().checkPasscode(enteredPin)) {
                    mType = 0;
                    isNewPinPrompt = true;
                    updateTitle();
                    setEnteredPin("");
                    onUnlockSuccess();

                } else {
                    onPinFailed();

                }
                break;
        }
    }

    /**
     * Passes the counter to the subclass before resetting it, so a correct first try reports 1.
     */
    public void onUnlockSuccess() {
        unlockSucceeded = true;
        onUnlocked(failedAttempts);
        failedAttempts = 1;
    }

    public void updateTitle() {
        titleText.setText(getStepTitle(mType));
    }

    @Override
    public void onPinLengthReached() {
        // Proceeds only at exactly the configured length; calls at any other length do nothing.
        if (enteredPin.length() == getPinLength()) {

            onPinEntered();
        }
    }

    @Override
    public void onKeyboardButtonClicked(KeyboardKey button) {
        // Once the buffer is full, every key is ignored, clear included, until onPinFailed or a
        // step change empties it.
        if (enteredPin.length() >= getPinLength())
            return;
        int keyCode = button.getButtonValue();
        String newStr;
        if (keyCode == KeyboardKey.BUTTON_CLEAR.getButtonValue()) {
            if (!enteredPin.isEmpty()) {
                newStr = enteredPin.substring(0, enteredPin.length() - 1);
            } else {
                newStr = "";
            }

        } else {

            // Appends the key's integer value as decimal text, so a value of 7 after "12" gives
            // "127".
            newStr = enteredPin + keyCode;
        }
        setEnteredPin(newStr);

    }

    // Leaves at most two chats selected once the trial time is over.
    public final void removeExtraSelectedChats() {
        // Runs for users with no linked email and an elapsed ad time who are new, have the kids
        // bundle and do not have the fixer bundle. Only lists with more than two entries are
        // touched. The first two selected entries, in list order, are kept and the rest are
        // deselected; for example, selected entries at positions 0, 1, 3 and 4 lose 3 and 4. The
        // first-run flag is then marked and the list saved back.
        if (!AppPrefs.hasLinkedEmail() && AppPrefs.isNewUser() && PromoHelper.isKidsBundleInstalled(this) && !PromoHelper.isFixerBundleInstalled(this) && AppPrefs.isAdTimeElapsed()) {


            List<ChatEntry> chatEntries = null;
            try {
                // A load failure leaves the list null, and the trimming is skipped.
                chatEntries = (List<ChatEntry>) Utils.loadObject("Selected_Chat", this);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (chatEntries != null) {
                // This tests the number of entries, not the number selected, so five entries with
                // two selected are left unchanged but are still saved and marked.
                if (chatEntries.size() > 2) {
                    int i = 0;
                    for (ChatEntry entry : chatEntries) {
                        if (entry.isSelected()) {
                            if (i < 2) {
                                i++;
                            } else {
                                Log.e("Sam ApplockAc", "" + entry.isSelected());
                                entry.setSelected(false);
                            }
                        }
                    }
                    AppPrefs.markFirstRunDone();
                    try {
                        Utils.saveObject(AppLockActivity.this, "Selected_Chat", chatEntries);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The same trimming applies when neither bundle is installed, with no new-user condition.
        if (!AppPrefs.hasLinkedEmail() && !PromoHelper.isFixerBundleInstalled(this) && !PromoHelper.isKidsBundleInstalled(this) && AppPrefs.isAdTimeElapsed()) {
            List<ChatEntry> chatEntries = null;
            try {
                chatEntries = (List<ChatEntry>) Utils.loadObject("Selected_Chat", this);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (chatEntries != null) {
                if (chatEntries.size() > 2) {
                    int i = 0;
                    for (ChatEntry entry : chatEntries) {
                        if (entry.isSelected()) {
                            if (i < 2) {
                                i++;
                            } else {
                                Log.e("Sam ApplockAc", "" + entry.isSelected());
                                entry.setSelected(false);
                            }
                        }
                    }
                    AppPrefs.markFirstRunDone();
                    try {
                        Utils.saveObject(AppLockActivity.this, "Selected_Chat", chatEntries);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Creates the app lock for this activity's class only if none exists. It needs lockManager to
     * be assigned first, as initFromIntent does, and any exception is only logged.
     */
    public final void initLockManager() {

        try {
            if (lockManager.getAppLock() == null) {
                lockManager.enableAppLock(this, getActivityClass());
            }
        } catch (Exception e) {

            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void onFingerprintReadError() {
        Log.e(TAG, "Fingerprint READ ERROR!!!");

    }

    public int getLayoutId() {
        return R.layout.activity_pin_code;
    }

    /**
     * Returns the runtime subclass, so the lock is registered against the concrete screen.
     */
    public Class getActivityClass() {
        return this.getClass();
    }

    public String getForgotText() {
        return getString(R.string.pin_code_forgot_text);
    }

    /**
     * Unlike the PIN path, a fingerprint success finishes the activity right after
     * onUnlockSuccess.
     */
    @Override
    public void onFingerprintSuccess() {
        Log.e(TAG, "Fingerprint READ!!!");
        setResult(RESULT_OK);

        onUnlockSuccess();
        finish();
    }

    /**
     * Drives the round view's dot count, the keyboard guard and the numbers in the step titles.
     */
    public int getPinLength() {
        return 4;
    }

    /**
     * Returns null for any step outside 0 to 4. For step 0 it has the side effect of clearing
     * isNewPinPrompt, so a second call gets the plain create title.
     */
    public String getStepTitle(int mType) {
        String mLastTitle = null;
        switch (mType) {
            case 0:
                if (isNewPinPrompt) {
                    mLastTitle = getString(R.string.pin_code_step_create_new, getPinLength());
                    isNewPinPrompt = false;
                } else
                    mLastTitle = getString(R.string.pin_code_step_create, getPinLength());

                break;
            case 1:
                mLastTitle = getString(R.string.pin_code_step_disable, getPinLength());
                break;

            case 2:
                mLastTitle = getString(R.string.pin_code_step_change, getPinLength());
                break;

            case 4:
                mLastTitle = getString(R.string.pin_code_step_unlock, getPinLength());
                break;

            case 3:
                mLastTitle = getString(R.string.pin_code_step_enable_confirm, getPinLength());
                break;
        }
        return mLastTitle;
    }

    public int getType() {
        return mType;
    }

    /**
     * Reads the step, gets the manager, resets both buffers, makes sure a lock exists and clears
     * its cancelled flag. It then binds the views and handlers, sets the title, fills in the trial
     * panel and trims the chats. Everything sits in one try block, so an exception skips every
     * later step and is only printed.
     */
    public void initFromIntent(Intent intent) {
        try {
            overridePendingTransition(R.anim.nothing, R.anim.nothing);
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // A missing "type" extra means unlock (4). When the intent has no extras at all,
                // mType keeps its current value.
                mType = extras.getInt("type", 4);
                Log.e("mType ASSDSF", "mType ASF  " + mType);
                initialType = mType;
            }

            lockManager = AppExecutors.getInstance();

            enteredPin = "";
            firstPin = "";

            initLockManager();

            // If initLockManager could not create the lock, getAppLock is null here and the outer
            // catch ends initialization.
            lockManager.getAppLock().setPinChallengeCancelled(false);

            titleText = ((TextView) findViewById(R.id.titleText));
            pinCodeView = ((PinCodeRoundView) findViewById(R.id.pin_code_round_view));
            pinCodeView.setPinLength(getPinLength());

            forgotView = (TextView) findViewById(R.id.pin_code_forgot_textview);
            forgotView.setOnClickListener(this);

            keyboardView = (KeyboardView) findViewById(R.id.pin_code_keyboard_view);
            keyboardView.setKeyboardButtonClickedListener(this);
            threeDotIcon = (ImageView) findViewById(R.id.three_dot_icon);

            // The menu appears only in unlock mode. Any item chosen hides the forgot text and
            // calls onForgotPin.
            if (mType == 4) {
                threeDotIcon.setVisibility(View.VISIBLE);
            }


            forgotView.setText(getForgotText());
            threeDotIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ThemeContextWrapper wrapper = new ThemeContextWrapper(AppLockActivity.this, R.style.BaseAppTheme);
                    PopupMenu popupMenu = new PopupMenu(wrapper, view);
                    popupMenu.getMenuInflater().inflate(R.menu.forgot_pass_menu, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(
                            new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    forgotView.setVisibility(View.GONE);
                                    onForgotPin();

                                    return true;
                                }
                            });
                    popupMenu.show();

                }
            });
            updateTitle();

            TextView tv_trial_expired = findViewById(R.id.tv_trial_expired);
            TextView tv_upgradeNow = findViewById(R.id.tv_upgradeNow);
            RelativeLayout trialDetailLayout = findViewById(R.id.trialDetailLayout);
            if (mType == 4) {
                if (!AppPrefs.hasLinkedEmail() && !PromoHelper.isFixerBundleInstalled(this) && !PromoHelper.isKidsBundleInstalled(this)) {
                    trialDetailLayout.setVisibility(View.VISIBLE);
                } else {
                    trialDetailLayout.setVisibility(View.GONE);
                }
                if (!AppPrefs.hasLinkedEmail() && AppPrefs.isNewUser() && !PromoHelper.isKidsBundleInstalled(this) && !PromoHelper.isFixerBundleInstalled(this)) {
                    trialDetailLayout.setVisibility(View.VISIBLE);
                }
                long daysLeft = 0;
                String trialText = "";
                // There are three states. With no ad time recorded, the limited-chat message
                // shows. With time left, the days remaining show: exactly 1 uses the singular
                // string, and 3 fills trial_expire_days with "3". Once the time has elapsed, the
                // expired message shows.
                if (!AppPrefs.hasAdShownTime()) {
                    trialText = getString(R.string.limited_chat_msg);
                } else if (!AppPrefs.isAdTimeElapsed()) {
                    daysLeft = Utils.daysUntilDeadline();

                    if (daysLeft == 1) {
                        trialText = getString(R.string.oneday_remaining);
                    } else {
                        trialText = getString(R.string.trial_expire_days, daysLeft + "");
                    }
                } else {
                    trialText = getString(R.string.trial_expired_to_add_more);
                }
                tv_trial_expired.setText(trialText);
            }
            // The upgrade string resource holds HTML markup, which is rendered rather than shown
            // as text.
            tv_upgradeNow.setText(Html.fromHtml(getString(R.string.upgradenow)));

            trialDetailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(AppLockActivity.this, UpgradeOption.class).putExtra(AppConstants.screenOpenTagKey, "Purchase screen opening app lock activity"));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });

            findViewById(R.id.install).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // appInfo is set only by loadBannerAd; while it is null the click throws
                        // and the catch just prints it.
                        PromoHelper.openStoreLink(AppLockActivity.this, appInfo.getPackageName(), true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Runs on every initialization, so the selection limit is applied each time the screen
            // is rebuilt.
            removeExtraSelectedChats();
        } catch (Exception ee) {
            ee.printStackTrace();
            if (AppConstants.debugEnabled)
                System.out.println("Exception : = " + ee.getMessage());
        }
    }

    /**
     * Receives the count before this failure incremented it.
     */
    public abstract void onFailedAttemptsChanged(int failedAttempts);

    /**
     * Receives the attempt count, 1 on a correct first try, before it is reset.
     */
    public abstract void onUnlocked(int failedAttempts);

    public abstract void onForgotPin();

    /**
     * The last active time is recorded only after a successful unlock and only when both the
     * manager and the lock exist. The exit animation becomes a slide down.
     */
    @Override
    public void finish() {
        super.finish();
        if (unlockSucceeded && lockManager != null) {
            PinManager pinManager = lockManager.getAppLock();
            if (pinManager != null)
                pinManager.updateLastActiveTime();
        }
        overridePendingTransition(R.anim.nothing, R.anim.slide_down);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        forgotView.setVisibility(View.GONE);
        onForgotPin();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It must run before setContentView, which is why it comes ahead of the try block.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        try {
            setContentView(getLayoutId());

            adCustomView = findViewById(R.id.adCustomView);
            appIconView = (ImageView) findViewById(R.id.app_icon);
            descView = (TextView) findViewById(R.id.desc);
            titleView = (TextView) findViewById(R.id.title);
            limitedPeriodView = (TextView) findViewById(R.id.tv_limited_period);
            adHolder = (LinearLayout) findViewById(R.id.ad_holder);
            bannerAd = (AdView) findViewById(R.id.banner_bottom);
            adaptiveBannerHolder = (LinearLayout) findViewById(R.id.adaptive_banner_ad);


            initFromIntent(getIntent());
            // Stays false if layout or initialization threw, so the next onResume retries
            // initFromIntent.
            isCreated = true;

        } catch (Exception ee) {
            ee.printStackTrace();
        }
        Log.e("AppLockActivity", "AppLockActivity");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later resumes rebuild the screen from getIntent(), so it must be this one.
        setIntent(intent);
        // Rebuilds the whole screen for the new intent's step.
        initFromIntent(intent);
    }

    @Override
    public void onPause() {
        // Stops the sensor while the screen is hidden; setupFingerprint restarts it in onResume.
        super.onPause();
        if (fingerprintHandler != null)
            fingerprintHandler.stopListening();
    }

    @Override
    public void onResume() {

        super.onResume();
        // On a later resume this check sees the step left from before, because initFromIntent has
        // not yet run again.
        if (mType == 4) {
            loadBannerAd();
        }
        if (!isCreated)
            initFromIntent(this.getIntent());
        isCreated = false;
        // Runs after any reinitialization so it sees the current mType and a bound lock manager.
        setupFingerprint();
    }
}
