/*
 * Hosts the app's main screen: a toolbar with a navigation drawer whose items swap fragments into
 * a content frame or launch other screens, plus a bottom banner area for ads or a promoted app.
 * Drawer taps are delayed through a shared Handler as ItemSelectorRunnable tasks, and the
 * back-press exit window uses the same Handler; both pending tasks are removed in onStop and
 * onDestroy. Each onResume runs an ordered chain of checks (accessibility, permission guide, first
 * upgrade screen, app lock dialog, battery check, slider), and at most one of them shows a prompt.
 * The two permission dialogs share the alertDialog field, so only one of them is on screen at a
 * time.
 */
package com.dalsafen.lockerforwhatsapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdView;
import com.dalsafen.lockerforwhatsapp.R;
import com.dalsafen.lockerforwhatsapp.UILApplication;
import com.dalsafen.lockerforwhatsapp.service.AccessibilityServiceHandler1;

import app.adapter.DrawerAdapter;
import app.callback.ActionCallback;
import app.settings.AboutFragment;
import app.settings.DrawerItemClickListener;
import app.settings.FeedbackFragment;
import app.settings.HomeFragment;
import app.settings.SettingsFragment;
import app.promo.PromoHelper;
import app.locker.AdHelper;
import app.locker.AppConstants;
import app.locker.AppPrefs;
import app.locker.PasswordMode;
import app.locker.CommonUtils;
import app.locker.VirusNagDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import pl.droidsonroids.gif.GifImageView;

/**
 * Drawer selection, resume-time prompts and banner state all live on this single activity
 * instance. Fields are public, so other code can reach them directly.
 */
public class HomeActivity extends BaseActivity {
    /**
     * Created once in onCreate and reused. onResume shows it passively, while drawer position 7
     * forces it and first checks hasItems().
     */
    public VirusNagDialog virusNagDialog;

    public Toolbar toolbar;
    public ListView drawerList;
    public LinearLayout contentLayout;
    public String[] drawerItemNames;
    public DrawerLayout drawerLayout;
    public androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;
    public ImageView appIcon;
    public TextView desc, title;
    public TextView tv_limitedPeriod;
    /**
     * Shared by both permission dialogs. Each one returns early if this dialog is already showing,
     * which stops them stacking. onPause dismisses it, so the next onResume can rebuild it.
     */
    public AlertDialog alertDialog;
    /**
     * Mirrors the last title passed to setTitle, as a String.
     */
    public String titleText = "";
    public RelativeLayout bottomBannerLayout;
    public AdView banner_bottom;
    public LinearLayout adaptive_banner_ad;
    public View customAdView;
    /**
     * The promoted app that the install button opens. loadBannerAd sets it, and the click handler
     * picks one lazily if it is still null.
     */
    public VirusNagDialog.SliderItem installItem;
    /**
     * True only during the short window after a first back press at the root entry.
     * BackPressResetRunnable or cancelPendingTasks clears it.
     */
    public boolean backPressed = false;
    public Dialog alerdialog;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the activity. Every
     * delayed task in this class is posted here, so cancelPendingTasks can remove them by
     * reference.
     */
    public Handler handler = new Handler();
    /**
     * Holds the most recently created selector task, so cancelPendingTasks can remove it from the
     * handler.
     */
    public ItemSelectorRunnable itemSelectorTask;
    /**
     * Non-null only while a back-press reset is pending. cancelPendingTasks uses this to decide
     * whether the double-press flag also needs clearing.
     */
    public BackPressResetRunnable backPressResetTask;

    public DrawerAdapter drawerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below. Otherwise every lookup
        // returns null.
        setContentView(R.layout.activity_home);

        // Portrait is locked on every API level except O. On O the requested orientation is left
        // as the manifest declares it.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);    //Locks the orientation to portrait
        }

        // The flag changes let the activity draw its own status bar background. Without them, the
        // status bar colour set below would not take effect.
        Window window = null;
        try {
            window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        alerdialog = new Dialog(this, R.style.DialogTheme);

        toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the support action bar, so getSupportActionBar() is non-null from
        // here on. setTitle and the home-button handling depend on that.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        drawerList = findViewById(R.id.listView_drawer_item);
        contentLayout = findViewById(R.id.linearLayout);

        //Set drawer name texts from  string-array "name_array"
        drawerItemNames = getResources().getStringArray(R.array.name_array);
        //Set drawer icon resource from  typed array "icon_array"
        TypedArray drawerItemIcon = getResources().obtainTypedArray(R.array.icon_array);
        // The drawer layout and the drawer list must both exist before the adapter and the toggle
        // are wired to them further down.
        drawerLayout = findViewById(R.id.drawer_layout);
        appIcon = findViewById(R.id.app_icon);

        desc = findViewById(R.id.desc);
        tv_limitedPeriod = findViewById(R.id.tv_limited_period);
        title = findViewById(R.id.title);
        banner_bottom = findViewById(R.id.banner_bottom);
        bottomBannerLayout = findViewById(R.id.bottom_banner_lay);

        adaptive_banner_ad = findViewById(R.id.adaptive_banner_ad);
        // Creates an adaptive banner inside its container and then shows it. This is separate from
        // banner_bottom, which updateBottomBanner and loadBannerAd manage on each resume.
        AdView adView = AdHelper.createAndLoadBanner(this,
                adaptive_banner_ad);
        AdHelper.showBanner(adaptive_banner_ad, this, adView);


        // Names and icons go to the adapter in parallel. Each row tap reports its index to
        // selectDrawerItem, so position N in ItemSelectorRunnable means row N of name_array.
        drawerAdapter = new DrawerAdapter(HomeActivity.this, drawerItemNames, drawerItemIcon,
                new DrawerItemClickListener() {
                    @Override
                    public void onDrawerItemClick(int pos) {
                        selectDrawerItem(pos);
                    }
                });
        drawerList.setAdapter(drawerAdapter);

        // Started once per creation. No callback is passed.
        CommonUtils.checkForUpdate(true, this, null);

        // Called directly rather than posted, so position 0 (the home fragment, with the app name
        // as title) is in place before onCreate returns. It is never queued on the handler, so
        // there is nothing here for cancelPendingTasks to remove.
        itemSelectorTask = new ItemSelectorRunnable(0);
        itemSelectorTask.run();

        virusNagDialog = new VirusNagDialog(HomeActivity.this);
        // The toggle animates the toolbar's drawer icon. onPostCreate and onConfigurationChanged
        // keep it in sync after state restores and configuration changes.
        drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(HomeActivity.this, drawerLayout, toolbar,
                R.string.drawer_open_content_desc, R.string.drawer_close_content_desc);
        drawerLayout.setDrawerListener(drawerToggle);

        customAdView = findViewById(R.id.adCustomView);

        // The install button in the bottom banner area opens the store page of the promoted app
        // chosen for installItem.
        View install = findViewById(R.id.install);
        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // installItem is assigned in loadBannerAd, which onResume reaches through
                // updateBottomBanner unless a bundle keeps the banner as it is; then the app is
                // picked here. With every promoted app installed there is none to open.
                if (installItem == null)
                    installItem = PromoHelper.resetAndPickApp(HomeActivity.this);
                if (installItem != null)
                    PromoHelper.openAppInStore(HomeActivity.this, installItem.getPackageName(), true);
            }
        });
    }

    /**
     * Closes the drawer and hides the keyboard first, then runs the selection 300 ms later on the
     * handler, so the drawer can close before the content changes. The new task replaces the
     * itemSelectorTask reference, so cancelPendingTasks can only remove the latest one.
     */
    public void selectDrawerItem(int pos) {
        try {
            drawerLayout.closeDrawer(Gravity.START);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CommonUtils.hideKeyboard(HomeActivity.this);
        try {
            itemSelectorTask = new ItemSelectorRunnable(pos);
            handler.postDelayed(this.itemSelectorTask, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces whatever fragment is in content_frame. When addToBackStack is true, each call adds
     * one back-stack entry. onBackPressed counts those entries to decide between exit and
     * returning to home.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }

        transaction.commit();
    }

    /**
     * Called from onStop and onDestroy so that no delayed selection or back-press reset runs on a
     * stopped or destroyed activity.
     */
    public final void cancelPendingTasks() {

        if (backPressResetTask != null) {

            handler.removeCallbacks(backPressResetTask);
            backPressResetTask = null;
            // The reset that was removed would have closed the double-press window.
            backPressed = false;
        }

        try {
            // A removed selection never runs, so the drawer check and the title it would have set
            // stay as they were.
            if (itemSelectorTask != null) {
                handler.removeCallbacks(itemSelectorTask);
                itemSelectorTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries one drawer position from selectDrawerItem, or from onCreate, to the code that acts
     * on it. Positions without a case, such as 3, fall to default and only update the checked row
     * and the title.
     */
    public class ItemSelectorRunnable implements Runnable {

        public int position;

        public ItemSelectorRunnable(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            // Handles the selected drawer item, then checks it in the list and updates the title
            if (AppConstants.debugEnabled) {
                System.out.println("LFW debug step 10 Inside ItemSelectorRunnable 497 ");
            }
            // Cases that end in return skip the shared setItemChecked/setTitle tail. These are
            // share, rate, the slider, change password, privacy policy and the battery check,
            // which leave the drawer highlight and the title unchanged. Cases that end in break
            // run the tail.
            switch (this.position) {
                case 0:
                    try {
                        if (AppConstants.debugEnabled) {
                            System.out.println("LFW debug step 11 Inside ItemSelectorRunnable 502 ");
                        }
                        // For example, if a SettingsFragment is showing, a new HomeFragment goes
                        // onto the back stack. If home is already showing, no transaction happens
                        // and only the drawer row is checked.
                        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                        if (!(currentFragment instanceof HomeFragment)) {
                            showFragment(new HomeFragment(), true);
                        } else {
                            drawerList.setItemChecked(this.position, true);
                            try {
                                drawerLayout.closeDrawer(Gravity.START);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    showFragment(new SettingsFragment(), true);
                    break;
                case 2:
                    showFragment(new AboutFragment(), true);
                    break;
                // Clears the slider-dismissed flag before sharing, so the slider can appear again
                // on a later resume.
                case 4:
                    AppPrefs.setSliderDismissed(false);
                    CommonUtils.shareApp(HomeActivity.this);
                    return;
                case 5:
                    // Opens the store page for this app's own package id.
                    CommonUtils.openUrl(HomeActivity.this, "http://play.google.com/store/apps/details?id=" + getPackageName());
                    return;
                case 6:
                    showFragment(new FeedbackFragment(), true);
                    break;
                case 7:
                    // With nothing left to promote, a message dialog is shown instead of the
                    // slider.
                    if (!virusNagDialog.hasItems()) {
                        CommonUtils.showMessageDialog(HomeActivity.this, getString(R.string.installed_all_apps_msg));
                        return;
                    }
                    virusNagDialog.checkAndShow(true);
                    return;
                case 8:
                    // If the external package is installed, it is launched. A null launch intent
                    // means it has no launcher activity, and then nothing happens. If it is not
                    // installed, its store page opens.
                    if (PromoHelper.isPackageInstalled(HomeActivity.this, "com.tweaking.message_to_unknownnumber")) {
                        PackageManager manager = HomeActivity.this.getPackageManager();
                        Intent in = manager.getLaunchIntentForPackage("com.tweaking.message_to_unknownnumber");
                        if (in != null) {
                            try {
                                HomeActivity.this.startActivity(in);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        try {
                            // The market: scheme needs a store app to handle it. When none is
                            // present, the https store page is opened instead.
                            HomeActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.tweaking.message_to_unknownnumber")));
                        } catch (ActivityNotFoundException e) {
                            HomeActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.tweaking.message_to_unknownnumber")));
                        }
                    }
                    break;
                case 9:
                    // Marks the slider as dismissed and clears the service's pending lock flag
                    // before the change-password screen opens.
                    AppPrefs.setSliderDismissed(true);
                    AccessibilityServiceHandler1.lockRequested = false;
                    Intent intent = new Intent(HomeActivity.this, PasscodeLockActivityWithBiomatric.class);
                    // These extras tell the passcode screen to run in change-password mode, not to
                    // clear storage, and that it was opened from the drawer.
                    intent.putExtra("lock_type", PasswordMode.CHANGE_PASSWORD);
                    intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.putExtra("isClearStorage", false);
                    intent.putExtra("isFromHomeSideMemuBar", true);
                    startActivity(intent);
                    HomeActivity.this.overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    return;

                case 10:
                    CommonUtils.openUrl(HomeActivity.this, "https://www.vendor.example/privacy-policy?utm_source=lfw_android&utm_medium=fromandroidapp");
                    return;
                case 11:
                    checkBatteryOptimisation(true);
                    return;
                case 12:

                    // Both stored versions are parsed as integers. A non-numeric value makes
                    // parseInt throw, and this method does not catch it. When the current version
                    // is lower than the old one, nothing is launched, and the tail still checks
                    // the row and sets the title.
                    if (Integer.parseInt(AppPrefs.getAppVersion()) >= Integer.parseInt(AppPrefs.getOldVersion())) {
                        // Every branch below first resets the slider flag, stamps the purchase
                        // lock time with the current clock, and clears the passcode-needed flag,
                        // and only then opens a screen. Returning users with the kids bundle get
                        // PurchaseScreen, and new users with it get UpgradeOption.
                        if (!AppPrefs.isNewUser() && PromoHelper.isKidsBundleInstalled(HomeActivity.this)) {
                            AppPrefs.setSliderDismissed(false);
                            AppPrefs.setPurchaseLockTime(System.currentTimeMillis());
                            AppPrefs.setPasscodeNeeded(false);
                            startActivity(new Intent(HomeActivity.this, PurchaseScreen.class).putExtra(AppConstants.screenOpenTagKey, "Purchase screen open from navigation"));
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            return;
                        } else if (AppPrefs.isNewUser() && PromoHelper.isKidsBundleInstalled(HomeActivity.this)) {
                            AppPrefs.setSliderDismissed(false);
                            AppPrefs.setPurchaseLockTime(System.currentTimeMillis());
                            AppPrefs.setPasscodeNeeded(false);
                            startActivity(new Intent(HomeActivity.this, UpgradeOption.class).putExtra(AppConstants.screenOpenTagKey, "Purchase screen open from navigation"));
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            return;
                        } else if (AppPrefs.isNewUser() && PromoHelper.isFixerBundleInstalled(HomeActivity.this)) {
                            AppPrefs.setSliderDismissed(false);
                            AppPrefs.setPurchaseLockTime(System.currentTimeMillis());
                            AppPrefs.setPasscodeNeeded(false);
                            startActivity(new Intent(HomeActivity.this, PurchaseScreen.class).putExtra(AppConstants.screenOpenTagKey, "Purchase screen open from navigation"));
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            return;
                        } else if (!AppPrefs.isNewUser() && PromoHelper.isFixerBundleInstalled(HomeActivity.this)) {
                            AppPrefs.setSliderDismissed(false);
                            AppPrefs.setPurchaseLockTime(System.currentTimeMillis());
                            AppPrefs.setPasscodeNeeded(false);
                            startActivity(new Intent(HomeActivity.this, PurchaseScreen.class).putExtra(AppConstants.screenOpenTagKey, "Purchase screen open from navigation"));
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            return;
                        } else if (AppPrefs.isNewUser() && PromoHelper.isFixerBundleInstalled(HomeActivity.this) && PromoHelper.isKidsBundleInstalled(HomeActivity.this)) {
                            AppPrefs.setSliderDismissed(false);
                            AppPrefs.setPurchaseLockTime(System.currentTimeMillis());
                            AppPrefs.setPasscodeNeeded(false);
                            startActivity(new Intent(HomeActivity.this, PurchaseScreen.class).putExtra(AppConstants.screenOpenTagKey, "Purchase screen open from navigation"));
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            return;

                        } else {
                            // The fallback opens UpgradeOption without returning, so the shared
                            // tail below also checks the drawer row and sets its title.
                            AppPrefs.setSliderDismissed(false);
                            AppPrefs.setPurchaseLockTime(System.currentTimeMillis());
                            AppPrefs.setPasscodeNeeded(false);
                            startActivity(new Intent(HomeActivity.this, UpgradeOption.class).putExtra(AppConstants.screenOpenTagKey, "Purchase screen open from navigation"));
                        }

                    }
                    break;
                default:
                    break;
            }
            drawerList.setItemChecked(this.position, true);
            // Position 0 is titled with the app name. Any other position uses its drawer label, so
            // the position must be a valid index into drawerItemNames.
            setTitle(this.position == 0 ? getString(R.string.app_name) : drawerItemNames[this.position]);
        }
    }

    /**
     * Runs a chain of gates, and each one that shows something returns, so at most one prompt
     * appears per resume. The order is: accessibility dialog, permission guide, first-time upgrade
     * screen, app lock dialog, battery check, slider. Moving a step changes which prompt wins.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("OnResume_called->", "OnResume_called->HomeActivity");
        if (AppConstants.debugEnabled) {
            System.out.println("LFW debug step 1 homeactivity 285 ");
        }


        try {
            // Records this activity as the current one on the application object. Failures are
            // only logged, so the prompt chain still runs.
            UILApplication.getInstance().setCurrentActivity(HomeActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (AppConstants.debugEnabled) {
            System.out.println("LFW debug step 2 homeactivity 295 ");
        }
        // Users with a linked email never see the custom promo view. loadBannerAd applies the same
        // rule to the ad banner.
        if (AppPrefs.hasLinkedEmail() && customAdView != null) {
            customAdView.setVisibility(View.GONE);
        }

        if (AppConstants.debugEnabled) {
            System.out.println("LFW debug step 3 homeactivity 324 ");
        }
        // Runs before any prompt check, so the banner state is refreshed even when a prompt ends
        // this resume early.
        updateBottomBanner();

        // Both checks must pass. The first tests whether accessibility is on at all, the second
        // whether it is on for this package. If either fails, the accessibility dialog is the only
        // prompt shown.
        if (AccessibilityServiceHandler1.isAccessibilityEnabled(HomeActivity.this) &&
                AccessibilityServiceHandler1.isAccessibilityEnabledForPackage(HomeActivity.this)) {
            if (AppConstants.debugEnabled) {
                System.out.println("LFW debug step 4 homeactivity 333 ");
            }
            // Type 3 selects the auto-start branch of the guide dialog. Its OK button clears the
            // help-due flag, which turns this gate off.
            if (AppPrefs.isPermissionHelpDue() && CommonUtils.isAggressiveOem()) {
                showPermissionGuideDialog(3);
                return;
            } else {
                if (AppConstants.debugEnabled) {
                    System.out.println("LFW debug step 5 homeactivity 340 ");
                }
                // Only users with no linked email, neither bundle installed and no earlier upgrade
                // screen reach this. The screen opens 500 ms later, after this resume has already
                // returned.
                if (!AppPrefs.hasLinkedEmail() && !PromoHelper.isFixerBundleInstalled(HomeActivity.this) &&
                        !PromoHelper.isKidsBundleInstalled(HomeActivity.this) &&
                        !AppPrefs.isUpgradeScreenShown()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            AppPrefs.setPurchaseLockTime(System.currentTimeMillis());
                            AppPrefs.setPasscodeNeeded(false);

                            startActivity(new Intent(HomeActivity.this, UpgradeOption.class).putExtra(AppConstants.screenOpenTagKey, "Purchase screen first default open"));
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                            // Setting this flag after the launch is what makes the upgrade screen
                            // a one-time gate. On the next resume the chain moves past it to the
                            // app lock dialog.
                            AppPrefs.setUpgradeScreenShown(true);
                        }
                    }, 500);
                    return;
                }

                if (AppConstants.debugEnabled) {
                    System.out.println("LFW debug step 6 homeactivity 355 ");
                }
                // showAppLockDialog reports whether it displayed anything. Only then does this resume
                // stop here.
                if (UILApplication.getInstance().appLockDialogEnabled) {
                    // The accept callback refreshes the home fragment's lock state only when
                    // HomeFragment is the one in content_frame. The dismiss callback resets the
                    // slider flag and runs this chain again.
                    boolean isAppLockDialogShown = CommonUtils.showAppLockDialog(HomeActivity.this, true, new ActionCallback() {
                        @Override
                        public void onAccept() {
                            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                            if (fragment instanceof HomeFragment) {
                                ((HomeFragment) fragment).refreshAppLockState();
                            }

                            if (AppConstants.debugEnabled) {
                                System.out.println("LFW debug step 7 homeactivity 380 ");
                            }
                        }

                        @Override
                        public void onDismiss() {
                            if (AppConstants.debugEnabled) {
                                System.out.println("LFW debug step 8 homeactivity onDissmissListener 387 ");
                            }
                            AppPrefs.setSliderDismissed(false);
                            // Calls onResume() directly rather than through the lifecycle, so the
                            // gate chain is re-run once the app lock dialog closes.
                            onResume();
                        }
                    });
                    if (isAppLockDialogShown) {
                        return;
                    }
                }

                // This applies when the main permission flag is set but the alternate one is not.
                // Passing false means an already-exempt device shows no message.
                if (!AppPrefs.isPermissionGrantedAlt() && AppPrefs.isPermissionGranted()) {
                    checkBatteryOptimisation(false);
                    return;
                }

                if (AppConstants.debugEnabled) {
                    System.out.println("LFW debug step 9 homeactivity 400 ");
                }

                // Passing false lets VirusNagDialog decide for itself whether to show, unlike the
                // forced call from drawer position 7.
                virusNagDialog.checkAndShow(false);

                // Redraws the drawer rows so any state they read is fresh. This only happens on
                // the path where no prompt was shown.
                if (drawerAdapter != null)
                    drawerAdapter.notifyDataSetChanged();
            }
        } else {
            // Type 1 shows the consent checkbox. OK then opens accessibility settings only once
            // the box is ticked.
            showAccessibilityPermissionDialog(1);
            return;
        }
    }

    /**
     * Builds a non-cancelable dialog that explains the accessibility or whitelist steps with an
     * animated image. The dialog is shown before its views are filled, and they fill in place.
     */
    public final void showAccessibilityStepsDialog() {

        final LayoutInflater layoutInflater = getLayoutInflater();
        View views = layoutInflater.inflate(R.layout.steps_lock_accessbility_layout, null);
        final AlertDialog dialog = new AlertDialog.Builder(HomeActivity.this).create();
        dialog.setView(views);
        dialog.setCancelable(false);
        dialog.show();
        TextView permission = views.findViewById(R.id.give_permission);
        TextView messageTxtView = views.findViewById(R.id.tv_message);
        TextView txtCancel = views.findViewById(R.id.cancel);
        GifImageView gifImageView = views.findViewById(R.id.img_gif_image);
        FrameLayout frameLayout;
        // A banner loads into the dialog's frame when either condition group holds. Otherwise the
        // frame stays empty.
        if (AppPrefs.isNewUser() && PromoHelper.isKidsBundleInstalled(HomeActivity.this) && !PromoHelper.isFixerBundleInstalled(HomeActivity.this)) {
            frameLayout = views.findViewById(R.id.id_FrameLayout_adp);
            AdHelper.loadBanner(frameLayout, HomeActivity.this, 80);
        } else if (!AppPrefs.isNewUser() && !PromoHelper.isKidsBundleInstalled(HomeActivity.this) || AppPrefs.isNewUser() && PromoHelper.isKidsBundleInstalled(HomeActivity.this) || AppPrefs.isNewUser() && !PromoHelper.isFixerBundleInstalled(HomeActivity.this)) {
            frameLayout = views.findViewById(R.id.id_FrameLayout_adp);
            AdHelper.loadBanner(frameLayout, HomeActivity.this, 80);
        }
        // On the manufacturer matched here, the dialog shows the whitelist animation and text, and
        // OK opens that vendor's whitelist screen. Every other device gets the lock animation and
        // text.
        if ("GIONEE".equalsIgnoreCase(Build.MANUFACTURER)) {
            gifImageView.setImageResource(R.drawable.accessibility_whitelist);
            messageTxtView.setText(getResources().getString(R.string.whitelist_app));

        } else {
            gifImageView.setImageResource(R.drawable.accessibility_lock);
            messageTxtView.setText(getResources().getString(R.string.lock_app));
        }
        // The message text size follows the density bucket. For example, XHDPI converts 35 px to
        // sp, and XXXHDPI converts 55 px. Any other bucket keeps the size set in the layout.
        if (CommonUtils.getDensityBucket(this).equalsIgnoreCase("MDPI")) {
            messageTxtView.setTextSize(CommonUtils.pxToSp(this, 20));
        } else if (CommonUtils.getDensityBucket(this).equalsIgnoreCase("HDPI")) {
            messageTxtView.setTextSize(CommonUtils.pxToSp(this, 25));
        } else if (CommonUtils.getDensityBucket(this).equalsIgnoreCase("XHDPI")) {
            messageTxtView.setTextSize(CommonUtils.pxToSp(this, 35));

        } else if (CommonUtils.getDensityBucket(this).equalsIgnoreCase("XXHDPI")) {
            messageTxtView.setTextSize(CommonUtils.pxToSp(this, 46));
        } else if (CommonUtils.getDensityBucket(this).equalsIgnoreCase("XXXHDPI")) {
            messageTxtView.setTextSize(CommonUtils.pxToSp(this, 55));
        }
        permission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean isManufacturerGionee = "GIONEE"
                        .equalsIgnoreCase(Build.MANUFACTURER);
                // The legacy permission flag is set before branching, so it is recorded on both
                // paths, even when the vendor screen fails to open.
                AppPrefs.setPermissionGrantedLegacy(true);
                if (isManufacturerGionee) {
                    dialog.dismiss();
                    // A missing vendor activity throws here, and the exception is only logged. The
                    // dialog is already dismissed by then.
                    try {
                        Intent intent = new Intent();
                        intent.setClassName("com.gionee.softmanager",
                                "com.gionee.softmanager.oneclean.WhiteListMrgActivity");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        HomeActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    dialog.dismiss();

                }

            }
        });
        // Cancel only closes the dialog and changes no preference.
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * 1-> Show Accessibility box, 2- Show Overlay Permission, any other value- Show auto start permission
     */
    public void showAccessibilityPermissionDialog(int typeModule) {

        // Prevents a second dialog on top of one that is already showing, for example when
        // onResume runs again from the app lock dismiss callback.
        if (alertDialog != null && alertDialog.isShowing()) return;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(HomeActivity.this);

        LayoutInflater inflater = LayoutInflater.from(HomeActivity.this);
        View viewDialog = inflater.inflate(R.layout.accessibility_permission_dialog, null);
        dialogBuilder.setView(viewDialog);
        dialogBuilder.setCancelable(false);
        // The frame is looked up but never filled here, so this dialog shows no banner.
        FrameLayout frameLayout = viewDialog.findViewById(R.id.id_FrameLayout_adp);
        final CheckBox checkBox = viewDialog.findViewById(R.id.checkbox);
        final TextView txtOk = viewDialog.findViewById(R.id.txtOk);
        TextView txtCancel = viewDialog.findViewById(R.id.txtCancel);

        // The OK button's background follows the checkbox, turning from grey to the accept shape
        // when the box is ticked.
        checkBox.setOnCheckedChangeListener(
                (buttonView, isChecked) -> {
                    if (checkBox.isChecked()) {
                        txtOk.setBackground(ContextCompat.getDrawable(HomeActivity.this, R.drawable.buttonshape_accept));
                    } else {
                        txtOk.setBackground(ContextCompat.getDrawable(HomeActivity.this, R.drawable.buttonshape_accept_grey));
                    }

                });

        // Only type 1 shows the checkbox and starts the button grey. For other types, OK acts
        // without any consent.
        if (typeModule == 1) {
            txtOk.setBackground(ContextCompat.getDrawable(HomeActivity.this,
                    checkBox.isChecked() ? R.drawable.buttonshape_accept :
                            R.drawable.buttonshape_accept_grey));
            checkBox.setVisibility(View.VISIBLE);
        }

        txtOk.setOnClickListener(
                (v) -> {
                    // In type 1, an unticked box shows a toast and leaves the dialog open, because
                    // the dialog is not cancelable.
                    if (typeModule == 1) {
                        if (checkBox.isChecked()) {
                            if (alertDialog != null) {
                                alertDialog.dismiss();
                            }
                            AppPrefs.setSliderDismissed(false);
                            CommonUtils.openAccessibilitySettings(this, false);
                        } else {
                            Toast.makeText(HomeActivity.this, "Please Tap to accept Accessibility Permission", Toast.LENGTH_SHORT).show();
                        }
                    } else if (typeModule == 2) {
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                        AppPrefs.setSliderDismissed(false);
                        // Opens the overlay-permission screen for this package with the given
                        // request code. The flags launch it as a new, cleared task that is kept
                        // out of recents.
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK),
                                1010);

                    } else {
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                        // The slider flag is reset on every OK path that leaves for a settings
                        // screen, so the slider can appear after returning.
                        AppPrefs.setSliderDismissed(false);
                        // Clearing the help flag switches off the onResume gate
                        // (isPermissionHelpDue() && isAggressiveOem()), so the guide dialog is
                        // not shown again.
                        AppPrefs.setPermissionHelpDue(false);
                        CommonUtils.openAutoStartSettings(this);
                    }
                });
        txtCancel.setOnClickListener(
                (v) ->
                {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                });

        // Stored in the shared field, so the guard above and onPause can find this dialog later.
        alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Follows the same three-type flow as showAccessibilityPermissionDialog, but with the
     * email-style layout, coloured OK text, per-type message strings and a possible banner.
     * onResume calls it with type 3.
     */
    public void showPermissionGuideDialog(int type) {
        if (alertDialog != null && alertDialog.isShowing()) return;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(HomeActivity.this);

        LayoutInflater inflater = LayoutInflater.from(HomeActivity.this);
        View viewDialog = inflater.inflate(R.layout.send_email_dialog, null);
        dialogBuilder.setView(viewDialog);
        dialogBuilder.setCancelable(false);
        FrameLayout frameLayout = viewDialog.findViewById(R.id.id_FrameLayout_adp);
        final CheckBox checkBox = viewDialog.findViewById(R.id.checkbox);
        if (AppPrefs.isNewUser() && PromoHelper.isKidsBundleInstalled(HomeActivity.this) && !PromoHelper.isFixerBundleInstalled(HomeActivity.this)) {
            frameLayout = viewDialog.findViewById(R.id.id_FrameLayout_adp);
            AdHelper.loadBanner(frameLayout, HomeActivity.this, 80);
        } else if (!AppPrefs.isNewUser() && !PromoHelper.isKidsBundleInstalled(HomeActivity.this) || AppPrefs.isNewUser() && PromoHelper.isKidsBundleInstalled(HomeActivity.this) || AppPrefs.isNewUser() && !PromoHelper.isFixerBundleInstalled(HomeActivity.this)) {
            frameLayout = viewDialog.findViewById(R.id.id_FrameLayout_adp);
            AdHelper.loadBanner(frameLayout, HomeActivity.this, 80);
        }
        final TextView message = viewDialog.findViewById(R.id.titleMessage);

        TextView txtHead = viewDialog.findViewById(R.id.title);
        final TextView txtOk = viewDialog.findViewById(R.id.txtOk);
        txtOk.setText(getResources().getString(R.string.enable_permission));
        TextView txtCancel = viewDialog.findViewById(R.id.txtCancel);
        // With Cancel hidden and the dialog not cancelable, OK or the dismissal in onPause are the
        // only ways this dialog closes.
        txtCancel.setVisibility(View.GONE);
        txtHead.setText(getResources().getString(R.string.app_name));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The OK text is the accent colour when the box is ticked and grey when it is not,
                // which mirrors the background swap in the other dialog.
                if (checkBox.isChecked()) {
                    txtOk.setTextColor(Color.parseColor("#009688"));
                } else {
                    txtOk.setTextColor(Color.parseColor("#b8b7b7"));
                }
            }
        });
        String messageString;
        // Type 1 shows the checkbox and the accessibility text. Type 2 shows the overlay text. Any
        // other value shows the auto-start text.
        if (type == 1) {
            txtOk.setTextColor(Color.parseColor(checkBox.isChecked() ? "#009688" : "#b8b7b7"));
            checkBox.setVisibility(View.VISIBLE);
            messageString = getResources().getString(R.string.accessibility_service_des);
        } else if (type == 2) {
            messageString = getResources().getString(R.string.overlay_permission_msg);
        } else {
            messageString = getResources().getString(R.string.auto_start_permission);
        }
        // Message strings are parsed as HTML, so markup in these resources is rendered rather than
        // shown literally.
        message.setText(Html.fromHtml(messageString));
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    if (checkBox.isChecked()) {
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                        AppPrefs.setSliderDismissed(false);
                        CommonUtils.openAccessibilitySettings(HomeActivity.this, false);
                    } else {
                        Toast.makeText(HomeActivity.this, "Please Tap to accept Accessibility Permission", Toast.LENGTH_SHORT).show();
                    }
                } else if (type == 2) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                    AppPrefs.setSliderDismissed(false);
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK),
                            1010);

                } else {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                    AppPrefs.setSliderDismissed(false);
                    // Clearing this flag closes the onResume gate that opened this dialog, so the
                    // guide is not shown again after the user is sent to auto-start settings.
                    AppPrefs.setPermissionHelpDue(false);
                    CommonUtils.openAutoStartSettings(HomeActivity.this);
                }
            }
        });
        txtCancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                    }
                });

        alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both pending handler tasks are removed here, so a drawer selection made just before
        // leaving never runs afterwards.
        cancelPendingTasks();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here avoids leaking the window. The next onResume decides afresh whether a
        // dialog is needed.
        if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();

    }

    /**
     * Syncs the drawer toggle indicator with the drawer state.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();

    }

    /**
     * Sync drawer toggle when device configuration changes
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle is told about the new configuration, so the drawer icon keeps matching the
        // drawer state.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Posted 1000 ms after the first back press at the root entry. When it runs, a second press no
     * longer exits.
     */
    public class BackPressResetRunnable implements Runnable {

        @Override
        public void run() {
            backPressed = false;
        }
    }

    /*Override on back pressed methods handle back stack changes on back press*/
    @Override
    public void onBackPressed() {
        try {
            // An open drawer takes the back press. Nothing else happens on that press.
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final androidx.fragment.app.FragmentManager manager = getSupportFragmentManager();

        // One back-stack entry means the user is on the first fragment added after launch. For
        // example, opening home from onCreate adds one entry.
        int stackChangeCount = manager.getBackStackEntryCount();
        Log.e("count", "count " + stackChangeCount);
        if (stackChangeCount == 1) {
            // A second press within 1000 ms clears the service's lock-request flag and finishes
            // the activity.
            if (backPressed) {
                AccessibilityServiceHandler1.lockRequested = false;
                finish();
            } else {
                backPressed = true;
                Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
                // The reset task is stored so cancelPendingTasks can remove it and clear the flag
                // if the activity stops first.
                backPressResetTask = new BackPressResetRunnable();
                handler.postDelayed(backPressResetTask, 1000);
            }
        } else {
            // For any other count, including 0, manager.popBackStack() runs stackChangeCount times and then a
            // fresh HomeFragment is shown. For example, a count of 3 gives three calls and one new
            // HomeFragment.
            while (stackChangeCount > 0) {
                manager.popBackStack();
                stackChangeCount--;
            }
            showFragment(new HomeFragment(), true);
        }

    }

    @Override
    public void setTitle(CharSequence title) {
        // Keeps the text in titleText and then shows it on the action bar. A null title would
        // throw at toString.
        titleText = title.toString();
        Log.w("title", "title  m," + title);
        getSupportActionBar().setTitle(title);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                try {
                    if (drawerLayout.isDrawerOpen(Gravity.START)) {
                        drawerLayout.closeDrawer(Gravity.START);
                    } else {
                        drawerLayout.openDrawer(Gravity.START);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME: {

                moveTaskToBack(true);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * On the manufacturer matched here, this checks whether the app is exempt from battery
     * optimisation and shows a dialog if it is not. When it is exempt, a message appears only if
     * showWhiteListedMsg is true. On other devices it opens the accessibility steps dialog
     * instead.
     */
    public final void checkBatteryOptimisation(boolean showWhiteListedMsg) {
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("motorola")) {
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            boolean isIgnoringBatteryOptimizations = pm.isIgnoringBatteryOptimizations(packageName);
            if (!isIgnoringBatteryOptimizations) {
                CommonUtils.showBatteryDialog(this, getResources().getString(R.string.battery_optimisation));

            } else if (showWhiteListedMsg) {
                CommonUtils.showMessageDialog(this, getResources().getString(R.string.already_whitelisted));
            }
        } else {
            showAccessibilityStepsDialog();
        }
    }

    /**
     * Fills the bottom banner for users without a linked email or the fixer bundle. Those users
     * have both views hidden and the method returns early, but only when customAdView is non-null.
     */
    public final void loadBannerAd() {
        if (AppPrefs.hasLinkedEmail() || PromoHelper.isFixerBundleInstalled(HomeActivity.this)) {
            if (customAdView != null) {
                customAdView.setVisibility(View.GONE);
                banner_bottom.setVisibility(View.GONE);
                return;
            }

        }

        // The promoted app is picked before the feature and Play Services checks, so the install
        // button has a target even when no ad is requested.
        installItem = PromoHelper.resetAndPickApp(HomeActivity.this);
        if (!AppConstants.featureEnabled) {
            return;
        }
        // Without Play Services no ad is requested, and the custom view stays as it was.
        if (!CommonUtils.checkPlayServices(HomeActivity.this))
            return;
        final AdRequest adRequest = new AdRequest.Builder().build();
        banner_bottom.loadAd(adRequest);
        banner_bottom.setAdListener(new AdListener() {
            // A loaded ad replaces the custom promo view: the ad becomes visible and the promo
            // view is hidden.
            @Override
            public void onAdLoaded() {
                if (AppConstants.debugEnabled) {
                    Toast.makeText(HomeActivity.this, "onAdLoaded", Toast.LENGTH_SHORT).show();
                }
                banner_bottom.setVisibility(View.VISIBLE);
                customAdView.setVisibility(View.GONE);

            }

            @Override
            public void onAdClosed() {
                if (AppConstants.debugEnabled) {
                    Toast.makeText(HomeActivity.this, "onAdClosed", Toast.LENGTH_SHORT).show();
                }
                banner_bottom.setVisibility(View.GONE);

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (AppConstants.debugEnabled) {
                    Toast.makeText(getApplicationContext(), "Ad open application!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Chooses the banner state from the new-user flag and the installed bundles. The first
     * matching branch wins. Any fixer or kids bundle hides the banner, except for new users with
     * the kids bundle, whose banner is left as it is. Everyone else goes through loadBannerAd.
     */
    public final void updateBottomBanner() {
        if (!AppPrefs.isNewUser() && PromoHelper.isKidsBundleInstalled(HomeActivity.this)) {
            bottomBannerLayout.setVisibility(View.GONE);
        } else if (AppPrefs.isNewUser() && PromoHelper.isKidsBundleInstalled(HomeActivity.this)) {
            // Banner is left as it is
            return;
        } else if (AppPrefs.isNewUser() && PromoHelper.isFixerBundleInstalled(HomeActivity.this)) {
            bottomBannerLayout.setVisibility(View.GONE);
        } else if (!AppPrefs.isNewUser() && PromoHelper.isFixerBundleInstalled(HomeActivity.this)) {
            bottomBannerLayout.setVisibility(View.GONE);
        } else if (AppPrefs.isNewUser() && PromoHelper.isFixerBundleInstalled(HomeActivity.this) && PromoHelper.isKidsBundleInstalled(HomeActivity.this)) {
            bottomBannerLayout.setVisibility(View.GONE);
        } else {
            loadBannerAd();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any handler task still pending, in case onStop did not run before destruction.
        cancelPendingTasks();
    }
}
