/*
 * Shows a full-screen PIN pad as a system overlay window and takes it through creating,
 * confirming, changing, disabling and checking a PIN, reporting results to subclass hooks. The
 * constructor inflates the layout and adds it to the WindowManager hidden. setOverlayVisibility
 * shows or hides it, and each call resets input, starts or stops fingerprint listening, registers
 * or drops a local broadcast receiver and picks a banner ad or a built-in promo card. Keypad
 * presses append digits through onKeyboardClick. When the ripple ends on a full PIN, onPinEntered
 * checks it against the passcode store from AppExecutors and calls onPinSuccess or handleWrongPin.
 * The typed PIN, first PIN, round view and store holder are static, so all instances share them
 * and the latest inflation wins.
 */
package com.lib.managers;

import applock.AppExecutors;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lib.views.KeyboardView;
import com.lib.views.PinCodeRoundView;
import com.dalsafen.lockerforwhatsapp.R;
import com.dalsafen.lockerforwhatsapp.UILApplication;
import com.dalsafen.lockerforwhatsapp.service.AccessibilityServiceHandler1;
import com.dalsafen.lockerforwhatsapp.ui.UpgradeOption;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import app.locker.AdHelper;
import app.locker.AppConstants;
import app.locker.CommonUtils;
import app.locker.AppPrefs;
import app.locker.VirusNagDialog;

import app.promo.PromoHelper;

import app.model.ChatEntry;

import java.util.Iterator;
import java.util.List;

import callbacks.LockCallback;
import app.callback.UpdateCallback;

import enums.KeyboardKey;
import keyboard.KeyboardListener;

/**
 * Helper abstract class for showing the app lock PIN input overlay
 */
public abstract class AppLockActivityOverLay implements KeyboardListener, View.OnClickListener, FingerprintAuthManager.Callback {
    public static final String TAG = "AppLockActivityOverLay";
    /**
     * Resolves to "AppLockActivityOverLay.actionCancelled", since getSimpleName gives the class
     * name without its package.
     */
    public static final String ACTION_CANCELLED = AppLockActivityOverLay.class.getSimpleName() + ".actionCancelled";
    // Screen orientation from 'Configuration.ORIENTATION_X'
    public int orientation = Configuration.ORIENTATION_PORTRAIT;
    public Context context;
    /**
     * Static, so all instances share one round view; updatePinInput redraws whichever view was
     * inflated last.
     */
    public static PinCodeRoundView pinCodeView;
    public TextView forgotTextView;
    public KeyboardView keyboardView;
    public ImageView threeDotIcon;
    public ImageView fingerprintImageView;
    public TextView fingerprintTextView;
    /**
     * Digits typed so far, kept as a string of key codes; shared by all instances and emptied by
     * each inflateLockView and each updatePinInput("").
     */
    public static String enteredPin;
    /**
     * First entry made in mode 0, compared with the second entry in mode 3.
     */
    public static String firstPin;
    /**
     * Modes 0, 1, 2, 3 and 4 pick the create, disable, change, confirm and unlock titles in
     * getPinStepText; onPinEntered treats 0 then 3 as a two-step entry, checks the stored passcode
     * in 1, 2 and 4, and clears it in 1.
     */
    public int pinMode = 4;
    /**
     * One-based number of the current attempt, not a count of failures: it starts at 1 and
     * handleWrongPin passes it on before incrementing.
     */
    public int failedAttempts = 1;
    public boolean dismissed = false;
    public FingerprintManager fingerprintManager;
    public LayoutInflater inflater;
    public View overlayView;
    public WindowManager windowManager;
    public boolean pendingHide = false;
    public LockCallback callback;
    public Animation shakeAnimation;
    public TextView titleText;
    public boolean trialChecked = false;
    public TextView trialExpiredView, upgradeNowView;
    public RelativeLayout trialDetailLayout;
    public View adCustomLayout;
    public VirusNagDialog.SliderItem adInfo;
    /**
     * Static holder of the passcode store, fetched again on each inflation.
     */
    public static AppExecutors lockManager;
    public com.lib.managers.FingerprintAuthManager fingerprintHelper;
    /**
     * Registered only while the overlay is shown, for AppConstants.pageOpenAction; any such local
     * broadcast hides the overlay.
     */
    public BroadcastReceiver lockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setOverlayVisibility(View.GONE);
        }
    };
    public IntentFilter intentFilter;
    public LinearLayout adHolder;
    public AdView bannerAd;
    public LinearLayout adaptiveBannerHolder;
    /**
     * Set true by the banner's onAdLoaded, and false when the ad closes or when a show with
     * network starts a fresh banner load.
     */
    public boolean adLoaded;
    public ImageView appIconView;
    public TextView adDescView;
    public TextView adTitleView, adLimitedPeriodView;


    /**
     * Field initializers, including handler and hideRunnable, run before this body, so they
     * already exist when initView wires the click listeners. A pinMode of 0 keeps the default 4,
     * so mode 0 is reached only from onPinEntered.
     */
    public AppLockActivityOverLay(Context context, int pinMode, LockCallback callback) {
        this.context = context;
        this.callback = callback;
        if (pinMode != 0) {
            this.pinMode = pinMode;
        }

        shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
        inflater = (LayoutInflater) UILApplication.getInstance().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        intentFilter = new IntentFilter();
        // This is the only action lockReceiver listens for; the same filter is reused on every
        // show.
        intentFilter.addAction(AppConstants.pageOpenAction);
        // Runs last because it needs the inflater, the window manager and the pin mode set above.
        initView();
    }


    /**
     * Shows the trial panel to users with no linked email and neither bundle, in portrait only.
     * The second check ignores orientation, so a new user in that state rotated to landscape first
     * gets GONE and then VISIBLE. The message follows the ad timer: no time recorded yet, days
     * left, one day left, or expired.
     */
    private void updateTrialText() {
        if ((!AppPrefs.hasLinkedEmail() && !PromoHelper.isFixerBundleInstalled(context) && (!PromoHelper.isKidsBundleInstalled(context)) && orientation != Configuration.ORIENTATION_LANDSCAPE)) {
            trialDetailLayout.setVisibility(View.VISIBLE);
        } else {
            trialDetailLayout.setVisibility(View.GONE);
        }
        if (!AppPrefs.hasLinkedEmail() && (AppPrefs.isNewUser()) && (!PromoHelper.isKidsBundleInstalled(context) && !PromoHelper.isFixerBundleInstalled(context))) {
            trialDetailLayout.setVisibility(View.VISIBLE);
        }
        if (!AppPrefs.hasAdShownTime()) {
            trialExpiredView.setText(context.getString(R.string.limited_chat_msg));
        } else {
            if (!AppPrefs.isAdTimeElapsed()) {
                long deadlineDay = CommonUtils.daysUntilDeadline();
                // Any count other than 1, including 0, uses the plural format with the number as
                // text; exactly 1 uses the fixed single-day string.
                if (deadlineDay != 1) {
                    trialExpiredView.setText(context.getString(R.string.trial_expire_days, deadlineDay + ""));
                } else {
                    trialExpiredView.setText(context.getString(R.string.oneday_remaining));
                }
            } else {
                trialExpiredView.setText(context.getString(R.string.trial_expired_to_add_more));
            }
        }
    }

    /**
     * Once the ad timer has elapsed, trims the chat list saved under "Selected_Chat" so that at
     * most two entries stay locked. Both blocks apply the same trim, for two groups of users
     * without a linked email: new users with the kids bundle but not the fixer bundle, and users
     * with neither bundle.
     */
    private void handleSelectedChats() {
        List<ChatEntry> chatEntries = null;
        if (!AppPrefs.hasLinkedEmail() && AppPrefs.isNewUser() && (PromoHelper.isKidsBundleInstalled(context) && !PromoHelper.isFixerBundleInstalled(context))) {
            if (AppPrefs.isAdTimeElapsed()) {
                try {
                    // A failed load is printed and leaves the list null, which skips the trim.
                    chatEntries = (List<ChatEntry>) CommonUtils.loadObject("Selected_Chat", context);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // The size test counts all entries, locked or not, so a three-entry list with two
                // locked chats changes nothing yet is still saved and still marks first run done.
                if (chatEntries != null && chatEntries.size() > 2) {
                    // Only the first two locked chats stay locked
                    int keptCount = 0;
                    // Keeps the first two locked entries in list order and unlocks later ones; for
                    // locks [on, off, on, on, on], entries 0 and 2 stay locked and entries 3 and 4
                    // are unlocked.
                    for (Iterator<ChatEntry> iterator = chatEntries.iterator(); iterator.hasNext(); ) {
                        ChatEntry chat = iterator.next();
                        if (chat.isLocked()) {
                            if (keptCount < 2) {
                                keptCount++;
                                continue;
                            }
                            chat.setLocked(false);
                        }
                    }
                    AppPrefs.markFirstRunDone();
                    try {
                        CommonUtils.saveObject(context, "Selected_Chat", chatEntries);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        // The first block needs the kids bundle installed and this one needs it absent, so the two
        // never run in the same call.
        if (!AppPrefs.hasLinkedEmail() && !PromoHelper.isFixerBundleInstalled(context) && !PromoHelper.isKidsBundleInstalled(context)) {
            if (AppPrefs.isAdTimeElapsed()) {
                try {
                    chatEntries = (List<ChatEntry>) CommonUtils.loadObject("Selected_Chat", context);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (chatEntries != null && chatEntries.size() > 2) {
                    // Only the first two locked chats stay locked
                    int keptCount = 0;
                    for (Iterator<ChatEntry> iterator = chatEntries.iterator(); iterator.hasNext(); ) {
                        ChatEntry chat = iterator.next();
                        if (chat.isLocked()) {
                            if (keptCount < 2) {
                                keptCount++;
                                continue;
                            }
                            chat.setLocked(false);
                        }
                    }
                    AppPrefs.markFirstRunDone();
                    try {
                        CommonUtils.saveObject(context, "Selected_Chat", chatEntries);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }


    public void initView() {
        // Records the orientation the layout was built for, so setOverlayVisibility can spot a
        // rotation that happened while hidden. The view is added to the window but kept GONE until
        // the first show.
        this.orientation = context.getResources().getConfiguration().orientation;
        inflateLockView();
        addOverlayToWindow();
        overlayView.setVisibility(View.GONE);
    }


    /**
     * Only mode 4 builds a FingerprintAuthManager, and it starts hidden until a show turns it on.
     * Other modes hide the fingerprint views and leave fingerprintManager as it was, which on a
     * new object is null, so updateFingerprintVisibility then does nothing.
     */
    public void setupFingerprint() {
        fingerprintImageView = overlayView.findViewById(R.id.pin_code_fingerprint_imageview);
        fingerprintImageView.setImageResource(R.drawable.touch_id_icon);
        fingerprintTextView = overlayView.findViewById(R.id.pin_code_fingerprint_textview);
        if (pinMode == 4) {
            fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            fingerprintHelper = new com.lib.managers.FingerprintAuthManager.FingerprintHelperBuilder(fingerprintManager).build(fingerprintImageView, fingerprintTextView, this);
            updateFingerprintVisibility(View.GONE);
        } else {
            fingerprintImageView.setVisibility(View.GONE);
            fingerprintTextView.setVisibility(View.GONE);
        }
    }


    public boolean isShowing() {
        // False before the first inflation as well as while hidden.
        return overlayView != null && overlayView.getVisibility() == View.VISIBLE;
    }

    public final void loadBannerAd(int visibility) {
        // Looks the banner up again in the current overlay first, so it still works after
        // setOverlayVisibility clears bannerAd or after a rotation rebuilds the layout.
        this.bannerAd = overlayView.findViewById(R.id.banner_bottom);
        if (this.adCustomLayout == null) {
            return;
        }

        // A GONE request, a linked email, either bundle, or landscape hides both the banner and
        // the promo card.
        if (visibility == View.GONE || (AppPrefs.hasLinkedEmail()) || PromoHelper.isFixerBundleInstalled(context) || PromoHelper.isKidsBundleInstalled(context) || orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.adCustomLayout.setVisibility(View.GONE);
            this.bannerAd.setVisibility(View.GONE);
            return;

        }
        // Picks the promo app here as well, so the install button has a target on the banner path
        // too.
        adInfo = getAdInfo(context);
        // With the feature flag off no request is made, and the banner keeps whatever visibility
        // the layout gave it.
        if (AppConstants.featureEnabled) {
            AdRequest adRequest = new AdRequest.Builder().build();
            this.bannerAd.loadAd(adRequest);
            bannerAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    getAdView(AppLockActivityOverLay.this).setVisibility(View.GONE);
                    adLoaded = false;
                }

                @Override
                public void onAdLoaded() {
                    // A loaded banner replaces the offline promo card.
                    getAdView(AppLockActivityOverLay.this).setVisibility(View.VISIBLE);
                    getAdCustomLayout(AppLockActivityOverLay.this).setVisibility(View.GONE);
                    adLoaded = true;
                    AppPrefs.setLastAccessTime(System.currentTimeMillis());
                }

                @Override
                public void onAdOpened() {
                    // Opening or tapping the ad leaves the app, so the overlay is hidden a second
                    // later through scheduleHide.
                    super.onAdOpened();
                    scheduleHide();
                }
            });
            bannerAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    scheduleHide();
                }
            });
        }

    }

    /**
     * Rebuilds only when the orientation really changed and the overlay is not GONE. A hidden
     * overlay keeps its old orientation value, so the next VISIBLE call to setOverlayVisibility
     * sees the mismatch and rebuilds then. Exceptions are printed, not thrown.
     */
    public void changeOrientation(int newOrientation, int visibility) {
        try {
            if (this.orientation != newOrientation) {
                if (this.overlayView != null && visibility != View.GONE) {
                    // Stored first, so inflateLockView, updateTrialText and loadBannerAd all read
                    // the new value.
                    this.orientation = newOrientation;
                    this.overlayView.setVisibility(View.GONE);
                    // The old layout leaves the window; the new one takes its place.
                    windowManager.removeViewImmediate(this.overlayView);
                    // inflateLockView replaces overlayView and resets the static PIN state, so a
                    // partly typed PIN is lost on rotation.
                    inflateLockView();
                    addOverlayToWindow();
                    overlayView.setVisibility(View.VISIBLE);
                    // Fingerprint views stay hidden in landscape.
                    updateFingerprintVisibility(orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
                    updateTrialText();
                    loadBannerAd(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates lock overlayView
     */
    public void inflateLockView() {
        // Everything except setupFingerprint sits in one try, so a missing view is printed and the
        // later lookups are skipped, while fingerprint setup still runs afterwards.
        try {


            overlayView = inflater.inflate(R.layout.activity_pin_code, null);
            // Only logs whether the framework reports a navigation bar; the result is not used for
            // layout.
            Log.e("hasNavBar", "hasNavBar  " + hasNavigationBar(context.getResources()));
            lockManager = AppExecutors.getInstance();
            // Clears the shared PIN state for the fresh view.
            enteredPin = "";
            firstPin = "";
            initLockManager();
            // initLockManager makes sure a store exists before it is marked inactive here.
            lockManager.getAppLock().setActive(false);
            titleText = overlayView.findViewById(R.id.titleText);
            pinCodeView = overlayView.findViewById(R.id.pin_code_round_view);
            // getPinLength can be overridden; the round view and the full-PIN check in
            // onRippleAnimationEnd both use it.
            pinCodeView.setPinLength(getPinLength());
            forgotTextView = overlayView.findViewById(R.id.pin_code_forgot_textview);
            forgotTextView.setOnClickListener(this);

            keyboardView = overlayView.findViewById(R.id.pin_code_keyboard_view);

            threeDotIcon = overlayView.findViewById(R.id.three_dot_icon);
            keyboardView.setKeyboardButtonClickedListener(this);
            // The menu icon for resetting the PIN appears only in unlock mode.
            if (pinMode == 4) {
                threeDotIcon.setVisibility(View.VISIBLE);
            }
            forgotTextView.setText(getForgotText());
            trialExpiredView = overlayView.findViewById(R.id.tv_trial_expired);
            upgradeNowView = overlayView.findViewById(R.id.tv_upgradeNow);
            trialDetailLayout = overlayView.findViewById(R.id.trialDetailLayout);
            // The string is parsed as HTML so that its markup is rendered.
            upgradeNowView.setText(Html.fromHtml(context.getString(R.string.upgradenow)));
            adHolder = overlayView.findViewById(R.id.ad_holder);
            bannerAd = overlayView.findViewById(R.id.banner_bottom);
            adaptiveBannerHolder = overlayView.findViewById(R.id.adaptive_banner_ad);
            updateTrialText();

            upgradeNowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((AccessibilityServiceHandler1) getContext(AppLockActivityOverLay.this)).needsLock = true;
                    // The click casts the context to AccessibilityServiceHandler1 to set
                    // needsLock, so it needs the overlay to run in that service. NEW_TASK is
                    // required to start an activity from a context that is not an activity. The
                    // overlay hides 1.7 seconds later.
                    getContext(AppLockActivityOverLay.this).startActivity(new Intent(getContext(AppLockActivityOverLay.this), UpgradeOption.class).putExtra(AppConstants.screenOpenTagKey, "Purchase screen opening whatsapp lock screen overlay").putExtra("fromLock", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setOverlayVisibility(View.GONE);
                        }
                    }, 1700);

                }
            });

            threeDotIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    androidx.appcompat.view.ContextThemeWrapper contextThemeWrapper = new androidx.appcompat.view.ContextThemeWrapper(getContext(AppLockActivityOverLay.this), R.style.BaseAppTheme);
                    PopupMenu popup = new PopupMenu(contextThemeWrapper, threeDotIcon, Gravity.RIGHT);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.forgot_pass_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // Any menu item starts the reset flow, the same as tapping the forgot
                            // text.
                            failedAttempts = 1;
                            forgotTextView.setVisibility(View.GONE);
                            onForgotPin();
                            return true;
                        }
                    });
                    popup.show();
                }
            });

            // The promo card fills these views when the device is offline; its install button
            // opens the picked app's store page and then schedules a hide.
            adCustomLayout = overlayView.findViewById(R.id.adCustomView);
            appIconView = adCustomLayout.findViewById(R.id.app_icon);
            adDescView = adCustomLayout.findViewById(R.id.desc);
            adLimitedPeriodView = adCustomLayout.findViewById(R.id.tv_limited_period);
            adTitleView = adCustomLayout.findViewById(R.id.title);
            overlayView.findViewById(R.id.install).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PromoHelper.openAppInStore(getContext(AppLockActivityOverLay.this), adInfo.getPackageName(), true);
                    scheduleHide();
                }
            });
            updateTitle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setupFingerprint();
    }

    public void updateTitle() {
        // getPinStepText returns null for modes outside 0 to 4, which leaves the title empty.
        titleText.setText(getPinStepText(pinMode));
    }

    /**
     * Shows or hides lock
     *
     * @param visibility -- Visibility constant from {@link View}
     */
    public void setOverlayVisibility(int visibility) {
        // Steps run in a fixed order: device guard, rotation rebuild, chat trim and trial text,
        // receiver and update check, view visibility, fingerprint, input reset, then ads. Every
        // exception is printed, so a failure partway leaves the later steps undone.
        try {
            Log.e("Visibility", "Visibility  " + (visibility == View.VISIBLE ? "Visible" : "Gone"));
            // On devices whose manufacturer string matches, a show within 200 ms of the last hide
            // is dropped: hiding stores now plus 200 ms as the backup time, and a show before that
            // moment returns here.
            if (Build.MANUFACTURER.equals("OnePlus")) {
                if ((visibility == View.VISIBLE) && AppPrefs.getLastBackupTime() > System.currentTimeMillis()) {
                    return;
                }
            }
            // If the device turned since the view was inflated, the layout is rebuilt and shown by
            // changeOrientation. The steps below then run on the new layout as on any show.
            if (visibility == View.VISIBLE && this.orientation != context.getResources().getConfiguration().orientation) {
                changeOrientation(context.getResources().getConfiguration().orientation, visibility);
            }
            handleSelectedChats();
            updateTrialText();
            if (visibility == View.VISIBLE) {
                // Runs the update check only when more than 24 hours (86,400,000 ms) have passed
                // since the stored dialog time; accepting opens the store page and schedules a
                // hide.
                if (AppPrefs.getLastDialogShownTime() + (24 * 60 * 60 * 1000) < System.currentTimeMillis()) {
                    UpdateCallback updateCallback = new UpdateCallback() {
                        @Override
                        public void onComplete() {
                            try {
                                getContext(AppLockActivityOverLay.this).startActivity(
                                        new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=" + getContext(AppLockActivityOverLay.this).getPackageName())).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                scheduleHide();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    CommonUtils.checkForUpdate(false, context, updateCallback);
                }
                // Registered on each show, so a pageOpenAction broadcast hides the overlay while
                // it is visible.
                LocalBroadcastManager.getInstance(context).registerReceiver(lockReceiver, intentFilter);
            } else {
                // Hiding drops the receiver and closes any dialog opened through CommonUtils.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(lockReceiver);
                CommonUtils.dismissDialog();
            }
            overlayView.setVisibility(visibility);
            // Feeds the 200 ms guard at the top of this method.
            if (visibility == View.GONE) AppPrefs.setLastBackupTime(System.currentTimeMillis() + 200);
            fingerprintImageView.setImageResource(R.drawable.touch_id_icon);
            updateFingerprintVisibility(visibility);
            // Each show or hide starts with an empty PIN and a fresh attempt count.
            updatePinInput("");
            failedAttempts = 1;
            if (visibility == View.VISIBLE) {
                loadBannerAd(visibility);
            } else {
                // Hiding releases the banner; a later show finds the view again in the layout.
                if (this.bannerAd != null) this.bannerAd.destroy();
            }
            // Zero marks the overlay as no longer prompting.
            AppPrefs.setLastPromptTime(visibility == View.VISIBLE ? System.currentTimeMillis() : 0);
            // Users with a linked email or either bundle get neither ads nor the promo card.
            if ((AppPrefs.hasLinkedEmail()) || PromoHelper.isFixerBundleInstalled(context) || PromoHelper.isKidsBundleInstalled(context)) {

                return;
            }
            // Offline, the built-in promo card takes the banner's place; with no picked app the
            // card is hidden.
            if (!CommonUtils.isNetworkConnected(context)) {// Load Promo instead ad
                adCustomLayout.setVisibility(View.VISIBLE);
                adInfo = getAdInfo(context);
                if (adInfo != null) {
                    adTitleView.setText(adInfo.getAppName());
                    adDescView.setText(adInfo.getLabel());
                    // One package name also shows the limited-period label.
                    if (adInfo.getPackageName().equalsIgnoreCase("com.dalsafen.photosrecovery"))
                        adLimitedPeriodView.setVisibility(View.VISIBLE);
                    else adLimitedPeriodView.setVisibility(View.GONE);
                    appIconView.setImageResource(adInfo.getIconResId());
                    adCustomLayout.setVisibility(View.VISIBLE);
                } else {
                    adCustomLayout.setVisibility(View.GONE);
                }
            } else {
                // With network the banner starts from scratch: the field is cleared here, and
                // loadBannerAd finds the view in the layout again before it requests an ad.
                adLoaded = false;
                bannerAd = null;
                if (visibility == View.VISIBLE) {
                    if (visibility == View.VISIBLE) {
                        loadBannerAd(visibility);
                        return;
                    }
                    if (visibility == View.VISIBLE) {
                        Log.e("visibility->", "visibility->" + visibility + "->" + View.VISIBLE);
                        bannerAd.resume();
                        bannerAd.setVisibility(View.VISIBLE);
                    }
                    if (bannerAd != null && visibility == View.VISIBLE && !adLoaded) {
                        bannerAd.resume();
                        loadBannerAd(visibility);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates fingerprint UI visibility
     *
     * @param visibility -- Visibility constant from {@link View}
     */
    @SuppressWarnings("deprecation")
    public void updateFingerprintVisibility(int visibility) {
        // Returns at once when fingerprint support was never set up, as happens outside unlock
        // mode.
        if (fingerprintManager == null)
            return;
        try {
            // Shows the views and listens only when all of these hold: portrait, the
            // "fingure_auth" preference (default true), a VISIBLE request, hardware present, the
            // helper reporting authentication available, and fingerprint enabled on the app lock.
            // Otherwise the views hide, and listening stops when the sensor is usable.
            if (orientation != Configuration.ORIENTATION_LANDSCAPE && UILApplication.getInstance().getDefaultPreferences().getBoolean("fingure_auth", true) && visibility == View.VISIBLE && fingerprintManager.isHardwareDetected() && fingerprintHelper.isFingerprintAuthAvailable() && (lockManager != null && lockManager.getAppLock().isFingerprintAuthEnabled())) {
                fingerprintImageView.setVisibility(View.VISIBLE);
                fingerprintTextView.setVisibility(View.VISIBLE);
                fingerprintHelper.startListening();
            } else {
                fingerprintImageView.setVisibility(View.GONE);
                fingerprintTextView.setVisibility(View.GONE);
                if (fingerprintManager.isHardwareDetected() && fingerprintHelper.isFingerprintAuthAvailable() && lockManager != null) {
                    fingerprintHelper.stopListening();
                }
            }
        } catch (SecurityException e) {
            // A SecurityException, such as a missing fingerprint permission, hides the views
            // instead of crashing.
            Log.e(TAG, e.toString());
            fingerprintImageView.setVisibility(View.GONE);
            fingerprintTextView.setVisibility(View.GONE);

        }
    }


    /**
     * Wrapper that sends the Back key to the home screen and follows orientation changes
     */
    public class CustomLayout extends LinearLayout {
        public AppLockActivityOverLay owner;

        public CustomLayout(AppLockActivityOverLay owner) {
            super(AppLockActivityOverLay.getContext(owner));
            this.owner = owner;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Back is swallowed. The first down event starts tracking, and a tracked, uncancelled
            // up event opens the home screen instead of closing the overlay. Repeated down events
            // go on to the superclass.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null) {
                        state.startTracking(event, this);
                    }
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null) {
                        state.handleUpEvent(event);
                    }
                    if (event.isTracking() && !event.isCanceled()) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        // Starting an activity from outside an activity needs NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppLockActivityOverLay.getContext(AppLockActivityOverLay.this).startActivity(intent);
                        return true;
                    }
                }
            }
            return super.dispatchKeyEvent(event);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            try {
                AppLockActivityOverLay lockOverlay = AppLockActivityOverLay.this;
                // Only the soft-key wrapper gets this callback, so an unwrapped overlay does not
                // follow rotation here and waits for the next show to rebuild.
                lockOverlay.changeOrientation(newConfig.orientation, getOverlayView(lockOverlay).getVisibility());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Static, so it writes the shared PIN and redraws the round view from the latest inflation;
     * inflateLockView must have set pinCodeView first.
     */
    public static void updatePinInput(String pin) {
        enteredPin = pin;
        pinCodeView.refresh(enteredPin.length());
    }

    public String getPinStepText(final int step) {
        // Modes outside 0 to 4 return null.
        switch (step) {
            case 0:
                return context.getString(R.string.pin_code_step_create, getPinLength());
            case 1:
                return context.getString(R.string.pin_code_step_disable, getPinLength());
            case 2:
                return context.getString(R.string.pin_code_step_change, getPinLength());
            case 3:
                return context.getString(R.string.pin_code_step_enable_confirm, getPinLength());
            case 4:
                return context.getString(R.string.pin_code_step_unlock, getPinLength());
            default:
                return null;
        }
    }

    /**
     * Pin code entered and matches
     */
    public void onPinSuccess() {
        pinVerified = true;
        Log.w("onPinCodeSuccess", "onPinCodeSuccess called");
        // onUnlocked receives the one-based attempt on which the PIN or fingerprint succeeded, and
        // then the count restarts at 1.
        onUnlocked(failedAttempts);
        failedAttempts = 1;
    }

    public static boolean pinVerified = false;

    /**
     * Pin code entered and was wrong
     */
    public void handleWrongPin() {
        // Passes the current attempt and then increments it. Starting from 1, the third wrong PIN
        // passes 3 and raises the count to 4, so in unlock mode onForgotPin runs and the count
        // restarts at 1; other modes keep counting.
        onWrongAttempt(failedAttempts++);
        if (failedAttempts > 3 && pinMode == 4) {
            onForgotPin();
            failedAttempts = 1;
        } else {
            forgotTextView.setVisibility(View.GONE);
        }

        // The entry is cleared before the keypad shakes.
        updatePinInput("");

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake);
        keyboardView.startAnimation(animation);
    }

    /**
     * Occurs when user wrong attempts count increases
     *
     * @param attemptNumber -- Wrong attempt number
     */
    public abstract void onWrongAttempt(int attemptNumber);

    /**
     * Occurs when the entered PIN code or the fingerprint is accepted
     *
     * @param attemptNumber -- Attempt count at the time of unlocking
     */
    public abstract void onUnlocked(int attemptNumber);

    /**
     * Occurs when the user asks to reset the PIN or fails too many times
     */
    public abstract void onForgotPin();


    /**
     * Helper method to get Context from outer class
     *
     * @param owner - the lock overlay
     * @return Context
     */
    public static Context getContext(AppLockActivityOverLay owner) {
        // Lets the nested classes and listeners reach the overlay's context.
        return owner.context;
    }

    public String getForgotText() {
        return context.getString(R.string.pin_code_forgot_text);
    }

    /**
     * Class registered with the lock manager
     */
    public Class getLockClass() {
        // The class is abstract, so this is the concrete subclass handed to enableAppLock.
        return this.getClass();
    }

    public int getPinLength() {
        // Four digits; overriding this changes the round view, the titles and the point at which a
        // PIN counts as complete.
        return 4;
    }


    public static View getOverlayView(AppLockActivityOverLay owner) {
        return owner.overlayView;
    }

    public static AdView getAdView(AppLockActivityOverLay owner) {
        return owner.bannerAd;
    }

    public static View getAdCustomLayout(AppLockActivityOverLay owner) {
        return owner.adCustomLayout;
    }

    public static boolean setAdLoaded(AppLockActivityOverLay owner, boolean adLoaded) {
        // Assigns the flag and returns the new value.
        return owner.adLoaded = adLoaded;
    }


    public void showMessageDialog(Context context, final String msg) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            final View dialogView = LayoutInflater.from(context).inflate(
                    R.layout.show_message_dialog, null);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setView(dialogView);
            FrameLayout frameLayout = dialogView.findViewById(R.id.id_FrameLayout_adp);
            // Both versions are parsed as integers, so a non-numeric value throws, the catch
            // prints it and no dialog appears. When the app version is not below the stored old
            // version, AdHelper.loadBanner is called with 80 for the listed user and bundle
            // combinations.
            if (Integer.parseInt(AppPrefs.getAppVersion()) >= Integer.parseInt(AppPrefs.getOldVersion())) {
                if (AppPrefs.isNewUser() && PromoHelper.isKidsBundleInstalled(context) && !PromoHelper.isFixerBundleInstalled(context)) {
                    AdHelper.loadBanner(frameLayout, context, 80);
                } else if ((!AppPrefs.isNewUser() && !PromoHelper.isKidsBundleInstalled(context)) || (AppPrefs.isNewUser() && PromoHelper.isKidsBundleInstalled(context)) || (AppPrefs.isNewUser() && !PromoHelper.isFixerBundleInstalled(context))) {
                    AdHelper.loadBanner(frameLayout, context, 80);
                }
            }
            final TextView title;
            TextView txtOk;
            title = dialogView.findViewById(R.id.titleMessage);
            txtOk = dialogView.findViewById(R.id.txtOk);
            title.setText(msg);
            txtOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses whichever dialog was created last, since dialog is one shared
                    // field.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            dialog = alertDialogBuilder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasNavigationBar(Resources resources) {
        // getIdentifier returns 0 when the framework has no config_showNavigationBar bool, which
        // gives false.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    public boolean hasSoftKeys() {
        // Without a window manager there are no metrics to compare, so it reports no soft keys.
        if (windowManager == null)
            return false;
        boolean hasSoftwareKeys;

        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        // Any shortfall of usable size against the full display size, in width or height, counts
        // as soft keys; a real height of 2340 against a usable 2208 leaves 132 pixels and gives
        // true.
        hasSoftwareKeys = (realWidth - displayWidth) > 0 ||
                (realHeight - displayHeight) > 0;

        return hasSoftwareKeys;
    }


    @Override
    public void onClick(View v) {
        // Tapping the forgot text restarts the attempt count, hides the text and starts the reset
        // flow.
        failedAttempts = 1;
        forgotTextView.setVisibility(View.GONE);
        onForgotPin();
    }

    @Override
    public void onRippleAnimationEnd() {
        // The PIN is checked only after the ripple ends with every digit in, so the last dot is
        // drawn before the check.
        if (enteredPin.length() == getPinLength()) {
            Log.w("onRippleAnimationEnd", "onRippleAnimationEnd called  ");
            onPinEntered();
        }
    }

    public void onPinEntered() {
        Log.w("onPinCodeInputed", "onPinCodeInputed called  " + pinMode);

        // Mode 0 stores the entry and moves to 3. Mode 3 saves the entry as the passcode when both
        // entries match; otherwise it restarts at 0 and counts a wrong attempt. Mode 1 clears the
        // passcode after a correct PIN, mode 2 moves to 0 for a new PIN, and mode 4 only unlocks.
        // Other modes return without counting.
        switch (pinMode) {
            case 0:
                // Create: remember the first entry and ask for confirmation
                firstPin = enteredPin;
                updatePinInput("");
                pinMode = 3;
                updateTitle();
                return;
            case 3:
                if (enteredPin.equals(firstPin)) {
                    lockManager.getAppLock().setPasscode(enteredPin);
                    onPinSuccess();
                    return;
                }
                // Passwords do not match
                firstPin = "";
                updatePinInput("");
                pinMode = 0;
                updateTitle();
                break;
            case 1:
                if (lockManager.getAppLock().checkPasscode(enteredPin)) {
                    // Disabled.
                    lockManager.getAppLock().setPasscode(null);
                    onPinSuccess();
                    return;
                }
                break;
            case 2:
                if (lockManager.getAppLock().checkPasscode(enteredPin)) {
                    // Old PIN accepted
                    pinMode = 0;
                    updateTitle();
                    updatePinInput("");
                    onPinSuccess();
                    return;
                }
                break;
            case 4:
                // Entering PIN code using keyboard
                if (lockManager.getAppLock().checkPasscode(enteredPin)) {
                    onPinSuccess();
                    return;
                }
                break;
            default:
                return;
        }
        // Wrong password
        handleWrongPin();
    }

    @Override
    public void onKeyboardClick(final KeyboardKey key) {
        // Keys are ignored once the PIN is full, so extra presses cannot overflow it, and clear on
        // an empty entry leaves it empty. Other keys append their numeric code, so a key with code
        // 7 turns "12" into "127".
        if (enteredPin.length() < getPinLength()) {
            int code = key.getCode();
            if (code == KeyboardKey.BUTTON_CLEAR.getCode()) {
                String text = enteredPin;
                if (!text.isEmpty()) {
                    text = text.substring(0, text.length() - 1);
                }
                updatePinInput(text);
            } else {
                updatePinInput(enteredPin + code);
            }
        }
    }

    @Override
    public void onFingerprintError() {
        Log.e(TAG, "Fingerprint READ ERROR!!!");
    }

    @Override
    public void onFingerprintAuthenticated() {
        Log.e(TAG, "Fingerprint READ!!!");
        // Counts as a PIN success and then hides the overlay itself.
        onPinSuccess();
        setOverlayVisibility(View.GONE);
    }

    /**
     * Schedules window hide event to happen in one second
     *
     * @see HideRunnable
     */
    public void scheduleHide() {
        // Does nothing when already hidden; otherwise it tells the callback and hides one second
        // later. Each call posts its own delayed hide.
        if (overlayView.getVisibility() == View.GONE) return;
        if (callback != null) callback.onHideRequested();

        handler.postDelayed(hideRunnable, 1000);
    }

    public HideRunnable hideRunnable = new HideRunnable();

    /**
     * Finishes the current activity and hides the overlay
     */
    public class HideRunnable implements Runnable {
        @Override
        public void run() {
            // Finishes the app's tracked current activity, if any, before hiding the overlay.
            if (UILApplication.getInstance().currentActivity != null) {
                UILApplication.getInstance().currentActivity.finish();
            }
            setOverlayVisibility(View.GONE);
        }
    }

    /**
     * Bound to the looper of the thread that constructs the overlay, so delayed hides run on that
     * thread.
     */
    public Handler handler = new Handler();
    /**
     * Last dialog built by showMessageDialog.
     */
    public AlertDialog dialog = null;

    /**
     * Adds lock overlayView to WindowManager
     * <p/>
     * With soft keys the view is wrapped first; any attached copy is removed before it is added again
     */
    public final void addOverlayToWindow() {
        boolean hasSoftKeys = hasSoftKeys();
        Log.w("hasSoftKeys", "hasSoftKeys  " + hasSoftKeys);
        // Without soft keys the window is not focusable and so gets no key events. With soft keys
        // it stays focusable, and the view is wrapped in CustomLayout, which swallows Back and
        // follows rotation.
        int flags = !hasSoftKeys
                ? WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                : WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                CommonUtils.getOverlayWindowType(),
                flags,
                PixelFormat.TRANSLUCENT
        );

        if (hasSoftKeys) {
            ViewGroup relativeLayout = new CustomLayout(this);
            relativeLayout.addView(overlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // overlayView now points at the wrapper, so later hides, removals and isShowing act on
            // it.
            overlayView = relativeLayout;

        }
        try {
            // Removing first keeps a view that is already in the window from being added twice;
            // for a view not yet attached the window manager throws, and the exception is only
            // printed.
            windowManager.removeViewImmediate(overlayView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            windowManager.addView(overlayView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public VirusNagDialog.SliderItem getAdInfo(Context context) {
        // Returns the promo app chosen by PromoHelper; a null result hides the promo card when
        // setOverlayVisibility fills it.
        return PromoHelper.pickTrackedApp(context);
    }

    private void initLockManager() {
        try {
            // Creates the app lock with this subclass only when none exists, so later instances
            // reuse it; errors are only logged.
            if (lockManager.getAppLock() == null) {
                lockManager.enableAppLock(context, getLockClass());
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
}
