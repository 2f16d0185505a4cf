/*
 * Shows the user's list of locked chats with a lock toggle for each chat, a second tab panel, a
 * phone-number field that opens a chat through CommonUtils, an app-lock switch and a bottom banner
 * ad. On each resume that follows a pause, loadChatsFromPref first renders whatever chatList
 * already holds. loadChatsFromDatabase then reads the entries on a background executor, may unlock
 * all but two of the locked chats, and on the main thread refills chatList and renders it again.
 * chatList is one shared object that the adapter, the options menu, the banner rules and the
 * select screen all read. Lock toggles come back from the adapter into onLockChanged, which writes
 * the entry through the DAO off the main thread.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalsafen.lockerforwhatsapp.R;
import com.dalsafen.lockerforwhatsapp.UILApplication;
import com.dalsafen.lockerforwhatsapp.ui.HomeActivity;
import com.dalsafen.lockerforwhatsapp.ui.UpgradeOption;
import com.dalsafen.lockerforwhatsapp.utils.AppDatabase;

import app.adapter.ChatLockAdapter;
import app.locker.AdHelper;
import app.locker.AppConstants;
import app.locker.AppExecutors;
import app.locker.AppPrefs;
import app.locker.CommonUtils;
import app.promo.PromoHelper;

import app.callback.ActionCallback;

import app.model.ChatEntry;

import app.chat.ChatLockListener;

import pl.droidsonroids.gif.GifImageView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements ChatLockListener, View.OnClickListener {

    /**
     * Raw list of ChatEntry objects. The adapter receives this same object when it is created, so
     * its contents must be changed in place (clear and addAll) rather than the field being
     * reassigned, or the adapter would keep showing the old list.
     */
    public ArrayList chatList = new ArrayList();
    public ListView listView;
    public AppDatabase database;
    /**
     * Holds a fresh empty list on the calling thread until the background task in
     * loadChatsFromDatabase replaces it with the DAO result. The main-thread runnable posted by
     * that task then copies it into chatList.
     */
    public List chatEntries;
    public TextView emptyText;
    public AdView adView;
    public SwitchCompat appLockSwitch;
    public LinearLayout chatListLayout, mtunLayout, mtunnLayout;
    public ChatLockAdapter chatAdapter;
    public RelativeLayout appLockLayout, chatsListLayout, mtunRelativeLayout;
    public SharedPreferences preferences;
    public TextView mtunText, chatListText;
    public ImageView mtunImage, chatImage;
    public FrameLayout collapseBannerLayout;
    public RelativeLayout bottomBannerLayout;
    /**
     * Starts true so the first onResume loads chats. onResume clears it and onPause sets it again,
     * so each return to the fragment after a pause reloads once, and repeated resumes without a
     * pause skip the reload.
     */
    public boolean needsReload = true;
    /**
     * Set by selectChatTab and selectMtunTab: true when chatList is null or empty, false
     * otherwise.
     */
    public boolean noChats = false;
    /**
     * onResume dismisses this dialog if it is showing. The accessibility steps dialog built in
     * onCreateView is a separate local variable and is not stored here.
     */
    public AlertDialog dialog;
    public FloatingActionButton fab;

    public MenuItem selectMenuItem, appLockMenuItem, sysIconMenuItem;
    public TextView refreshAccessibilityText;
    /**
     * The banner rules hide the ad when chatList.size() is greater than this value, so 3 chats
     * hide it and 2 do not. The fab upsell check and the unlocking in loadChatsFromDatabase
     * compare against the literal 2 instead of this field.
     */
    public int freeChatLimit = 2;

    public MenuItem recommendMenuItem;


    /**
     * Runs again each time invalidateOptionsMenu is called, for example after the main lock item
     * is toggled. menu.clear drops the items from the previous inflation so they are not added
     * twice. The stored item references are later used by loadChatsFromPref, the tab methods and
     * refreshAppLockState.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.home_fragment, menu);
        recommendMenuItem = menu.findItem(R.id.recommend_applock);
        selectMenuItem = menu.findItem(R.id.select);
        // The recommend item shows only while the main lock is off.
        recommendMenuItem.setVisible(!AppPrefs.isMainLockEnabled());
        // The select item is visible only while chatList has entries. The main lock item's check
        // mark is read directly from the default preferences under "app_lock", and it reads false
        // when that key is absent.
        try {
            if (chatList != null && chatList.size() > 0) {
                selectMenuItem.setVisible(true);
            }
            if (chatList.size() == 0) {
                selectMenuItem.setVisible(false);
            }

            sysIconMenuItem = menu.findItem(R.id.sys_icon);
            appLockMenuItem = menu.findItem(R.id.mainlock);
            SharedPreferences prefs = UILApplication.getInstance().getDefaultPreferences();
            appLockMenuItem.setChecked(prefs.getBoolean("app_lock", false));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inflates the layout, binds the views into fields and wires every listener inside one try
     * block. loadAd runs after that block, so it runs even when a binding step threw. loadAd works
     * on the adView and emptyText fields and does not read its parameter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        try {

            rootView = inflater.inflate(R.layout.home_fragment, container, false);
            emptyText = rootView.findViewById(R.id.textView_not_apps);
            listView = rootView.findViewById(R.id.listView);
            chatListLayout = rootView.findViewById(R.id.llChatList);
            mtunLayout = rootView.findViewById(R.id.llMtun);
            mtunnLayout = rootView.findViewById(R.id.llMtunn);
            chatsListLayout = rootView.findViewById(R.id.rlChatsList);
            mtunRelativeLayout = rootView.findViewById(R.id.rlMtun);
            chatListText = rootView.findViewById(R.id.txtChatlist);
            mtunText = rootView.findViewById(R.id.txtMtun);
            chatImage = rootView.findViewById(R.id.imgChat);
            mtunImage = rootView.findViewById(R.id.imgMtun);
            adView = rootView.findViewById(R.id.banner_bottom_ad);
            
            bottomBannerLayout = rootView.findViewById(R.id.bottom_banner_layout);
            collapseBannerLayout = rootView.findViewById(R.id.collapseBannerAdLayout);
            // The collapsing banner container starts hidden, and nothing in this fragment makes it
            // visible.
            collapseBannerLayout.setVisibility(View.GONE);
            if (AppConstants.debugEnabled)
                System.out.println("LFW debug step 12 Inside HomeFragment 126 ");

            // Both tab headers use this fragment's onClick(View), which chooses the tab by view
            // id.
            chatListLayout.setOnClickListener(this);
            mtunLayout.setOnClickListener(this);
            appLockLayout = rootView.findViewById(R.id.enable_appLockLayout);
            appLockSwitch = rootView.findViewById(R.id.switchAppLock);
            if (AppConstants.debugEnabled)
                System.out.println("LFW debug step 13 Inside HomeFragment 150 ");


            // The switch writes the main lock flag directly, then updates the banner layout and
            // menu item to match.
            appLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppPrefs.setMainLockEnabled(isChecked);
                    refreshAppLockState();
                }
            });


            // phoneNumber is captured by both click listeners below. They behave the same way: the
            // trimmed text is passed on, and blank text only shows a toast.
            EditText phoneNumber = rootView.findViewById(R.id.phonenumber);
            View arrowIcon = rootView.findViewById(R.id.arrow_icon);
            arrowIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Input "  123 " is trimmed to "123" before it is passed on. Input of only
                    // spaces trims to "" and takes the toast branch.
                    if (!phoneNumber.getText().toString().trim().equals("")) {
                        String phone = phoneNumber.getText().toString().trim();
                        CommonUtils.openWhatsAppChat(getActivity(), phone);
                    } else
                        Toast.makeText(getActivity(), "please enter phone number", Toast.LENGTH_SHORT).show();
                }
            });

            View sendMsg = rootView.findViewById(R.id.sendmsg1);
            sendMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!phoneNumber.getText().toString().trim().equals("")) {
                        String phone = phoneNumber.getText().toString().trim();
                        CommonUtils.openWhatsAppChat(getActivity(), phone);
                    } else {
                        Toast.makeText(getActivity(), "Please enter phone number", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            // Without this call the host never calls onCreateOptionsMenu, and the select, main
            // lock and recommend items would not appear.
            setHasOptionsMenu(true);

            fab = rootView.findViewById(R.id.fab);

            // The checks run in order and the first match wins. First, the target package is not
            // installed: show the install dialog. Then the two upsell branches open UpgradeOption,
            // and both need no linked email, at least two chats and elapsed ad time. One is for a
            // new user with the kids bundle but no fixer bundle; the other is for a user with
            // neither bundle. Example: no email, neither bundle, 2 chats, time elapsed opens the
            // purchase screen, while the same user with 1 chat falls through and launches the app.
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("fab_icon_issue_0", "fab_icon_issue_0");
                    if (!isPackageInstalled(AppConstants.whatsAppPackage)) {
                        Log.e("fab_icon_issue_1", "fab_icon_issue_1");
                        CommonUtils.showInstallDialog(getActivity(), getString(R.string.not_installed_title), getResources().getString(R.string.not_installed));
                        return;
                    } else if (!AppPrefs.hasLinkedEmail() && AppPrefs.isNewUser() && PromoHelper.isKidsBundleInstalled(getActivity()) && !PromoHelper.isFixerBundleInstalled(getActivity()) && chatList != null && chatList.size() >= 2 && AppPrefs.isAdTimeElapsed()) {
                        Log.e("fab_icon_issue_2", "fab_icon_issue_2");
                        // Before leaving for the purchase screen, this stores the current time as
                        // the purchase lock time and clears the passcode-needed flag.
                        AppPrefs.setPurchaseLockTime(System.currentTimeMillis());
                        AppPrefs.setPasscodeNeeded(false);
                        startActivity(new Intent(getActivity(), UpgradeOption.class).putExtra(AppConstants.screenOpenTagKey, "Purchase screen opening when adding more chats"));
                        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        return;
                    } else if (!AppPrefs.hasLinkedEmail() && !PromoHelper.isFixerBundleInstalled(getActivity()) && !PromoHelper.isKidsBundleInstalled(getActivity()) && chatList != null && chatList.size() >= 2 && AppPrefs.isAdTimeElapsed()) {
                        Log.e("fab_icon_issue_3", "fab_icon_issue_3");
                        AppPrefs.setPurchaseLockTime(System.currentTimeMillis());
                        AppPrefs.setPasscodeNeeded(false);
                        startActivity(new Intent(getActivity(), UpgradeOption.class).putExtra(AppConstants.screenOpenTagKey, "Purchase screen opening when adding more chats"));
                        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        return;
                    }
                    // The launch intent is looked up with the literal package name, while the
                    // install check above uses AppConstants.whatsAppPackage. A null launch intent
                    // throws at addFlags and is caught below, so nothing is started and none of
                    // the flags after it are written.
                    AppPrefs.setCurrentTab("chats");
                    try {
                        Log.e("fab_icon_issue_4", "fab_icon_issue_4");
                        Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                        // NEW_TASK together with CLEAR_TASK starts the target app in a fresh task
                        // and clears any task it already had.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(launchIntent);
                        // These writes run only when startActivity returned without throwing. The
                        // lock time is set one second ahead, at the current time plus 1000 ms.
                        AppConstants.isRestricted = true;
                        AppPrefs.setWhatsAppOpened(true);
                        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        AppPrefs.setLockTime(System.currentTimeMillis() + 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("fab_icon_issue_5", e.getMessage());
                    }
                }
            });

            refreshAccessibilityText = rootView.findViewById(R.id.tv_refreshaccessbility);
            // Text size depends on the screen density bucket
            if (CommonUtils.getDensityBucket(getActivity()).equalsIgnoreCase("MDPI")) {
                // Each bucket passes a pixel value to CommonUtils.pxToSp: 20, 25, 35, 46 or 55
                // from MDPI up to XXXHDPI. A bucket outside this list keeps the size set in the
                // layout. The bucket is fetched again for each comparison.
                refreshAccessibilityText.setTextSize(CommonUtils.pxToSp(getActivity(), 20));
            } else if (CommonUtils.getDensityBucket(getActivity()).equalsIgnoreCase("HDPI")) {
                refreshAccessibilityText.setTextSize(CommonUtils.pxToSp(getActivity(), 25));
            } else if (CommonUtils.getDensityBucket(getActivity()).equalsIgnoreCase("XHDPI")) {
                refreshAccessibilityText.setTextSize(CommonUtils.pxToSp(getActivity(), 35));
            } else if (CommonUtils.getDensityBucket(getActivity()).equalsIgnoreCase("XXHDPI")) {
                refreshAccessibilityText.setTextSize(CommonUtils.pxToSp(getActivity(), 46));
            } else if (CommonUtils.getDensityBucket(getActivity()).equalsIgnoreCase("XXXHDPI")) {
                refreshAccessibilityText.setTextSize(CommonUtils.pxToSp(getActivity(), 55));
            }
            // A new dialog is built on every tap. It is not cancelable, so only its two buttons
            // close it. Its child views are looked up after show(), which works because dialogView
            // was already inflated.
            refreshAccessibilityText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.steps_layout, null);
                    AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                    dialog.setView(dialogView);
                    dialog.setCancelable(false);
                    dialog.show();
                    TextView okButton = dialogView.findViewById(R.id.give_permission);
                    TextView messageText = dialogView.findViewById(R.id.tv_message);
                    TextView cancelButton = dialogView.findViewById(R.id.cancel);
                    final GifImageView image = dialogView.findViewById(R.id.img_gif_image);
                    FrameLayout adFrame = dialogView.findViewById(R.id.id_FrameLayout_adp);
                    if (AppPrefs.isNewUser() && PromoHelper.isKidsBundleInstalled(getActivity()) && !PromoHelper.isFixerBundleInstalled(getActivity())) {
                        AdHelper.loadBanner(adFrame, getActivity(), 80);
                    }
                    // && binds tighter than ||, so this is three alternatives joined by "or". Both
                    // conditions can hold, and the frame takes one banner.
                    else if (!AppPrefs.isNewUser() && !PromoHelper.isKidsBundleInstalled(getActivity()) || AppPrefs.isNewUser() && PromoHelper.isKidsBundleInstalled(getActivity()) || AppPrefs.isNewUser() && !PromoHelper.isFixerBundleInstalled(getActivity())) {
                        // Tracing the alternatives: an existing user without the kids bundle
                        // matches the first one and gets a banner. An existing user with the kids
                        // bundle matches none of them and gets no banner.
                        AdHelper.loadBanner(adFrame, getActivity(), 80);
                    }
                    if (CommonUtils.getDensityBucket(getActivity()).equalsIgnoreCase("MDPI")) {
                        messageText.setTextSize(CommonUtils.pxToSp(getActivity(), 20));
                    } else if (CommonUtils.getDensityBucket(getActivity()).equalsIgnoreCase("HDPI")) {
                        messageText.setTextSize(CommonUtils.pxToSp(getActivity(), 25));
                    } else if (CommonUtils.getDensityBucket(getActivity()).equalsIgnoreCase("XHDPI")) {

                        messageText.setTextSize(CommonUtils.pxToSp(getActivity(), 35));
                    } else if (CommonUtils.getDensityBucket(getActivity()).equalsIgnoreCase("XXHDPI")) {
                        messageText.setTextSize(CommonUtils.pxToSp(getActivity(), 46));
                    } else if (CommonUtils.getDensityBucket(getActivity()).equalsIgnoreCase("XXXHDPI")) {
                        messageText.setTextSize(CommonUtils.pxToSp(getActivity(), 55));
                    }
                    image.setImageResource(R.drawable.accessibility_lfw);

                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The dialog is captured as an effectively final local. It is
                            // dismissed right after the accessibility settings are requested.
                            CommonUtils.openAccessibilitySettings(getActivity(), false);
                            dialog.dismiss();
                        }
                    });

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                }
            });

            mtunnLayout.setOnClickListener(view -> openUnknownNumberApp(view));

        } catch (Exception e) {
            e.printStackTrace();
        }
        loadAd(rootView);
        return rootView;
    }

    /**
     * Always returns the superclass result, so the items handled here are not reported as
     * consumed.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.select) {
            if (AppConstants.debugEnabled)
                System.out.println("LFW debug step 64 Inside HomeFragment > ChatLockUnlockFragment() 547 ");
            // The select screen receives chatList in its arguments under the key "chat_list".
            ChatLockFragment fragment = new ChatLockFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("chat_list", chatList);
            fragment.setArguments(bundle);
            ((HomeActivity) getActivity()).showFragment(fragment, true);
        } else if (itemId == R.id.mainlock) {

            // This writes the inverse of the item's current check mark and then rebuilds the menu,
            // whose onCreateOptionsMenu reads the new value back. Example: checked true writes
            // false, and the rebuilt item shows unchecked.
            UILApplication.getInstance().getDefaultPreferences().edit().putBoolean("app_lock", !appLockMenuItem.isChecked()).apply();
            getActivity().invalidateOptionsMenu();
        } else if (itemId == R.id.recommend_applock) {

            // Only accepting the dialog refreshes the lock layout and the recommend item.
            // Dismissing it does nothing.
            CommonUtils.showAppLockDialog(getActivity(), false, new ActionCallback() {
                @Override
                public void onAccept() {
                    refreshAppLockState();
                }

                @Override
                public void onDismiss() {

                }

            });
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns early when the fragment is detached or being removed. The switch and the lock layout
     * are synced on every resume, before the reload gate, so they stay current even when the chats
     * are not reloaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("OnResume_called->", "OnResume_called->Homefragment");
        if (getActivity() == null || isRemoving())
            return;
        if (AppConstants.debugEnabled)
            System.out.println("LFW debug step 14 Inside HomeFragment onResume() 583 ");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (recommendMenuItem != null)
            recommendMenuItem.setVisible(!AppPrefs.isMainLockEnabled());

        // These values are only logged. A version string that is not a decimal integer makes
        // parseInt throw, and nothing in onResume catches it.
        int currentAppVersion = Integer.parseInt(AppPrefs.getAppVersion());
        int oldAppVersion = Integer.parseInt(AppPrefs.getOldVersion());
        if (AppConstants.debugEnabled)
            System.out.println("LFW debug step 15 Inside HomeFragment onResume() 594 ");
        Log.e("TAG", "onResume currentAppVersion : " + currentAppVersion);
        Log.e("TAG", "onResume oldAppVersion : " + oldAppVersion);
        // CompoundButton notifies its listener only when the checked state actually changes. So
        // this call writes the main lock flag back and refreshes only if the switch was out of
        // date.
        appLockSwitch.setChecked(AppPrefs.isMainLockEnabled());
        appLockLayout.setVisibility(AppPrefs.isMainLockEnabled() ? View.GONE : View.VISIBLE);
        Log.e("chatlist_data_check_2", needsReload + "");

        if (!needsReload)
            return;
        needsReload = false;
        if (AppConstants.debugEnabled)
            System.out.println("LFW debug step 16 Inside HomeFragment onResume() 622 ");

        // The in-memory list is rendered at once, and the database result arrives later through a
        // posted runnable. The banner checks below therefore see chatList before that result. On
        // the first resume the list is empty, so only the email and bundle conditions can hide the
        // banner here, and the later re-render hides it if there are more than freeChatLimit
        // chats.
        try {
            loadChatsFromPref();
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadChatsFromDatabase();
        getActivity().setTitle(getResources().getString(R.string.app_name));
        // Each of the three blocks below hides the banner and centres the empty text. None of them
        // makes the banner visible, so once hidden it stays hidden for the rest of this fragment's
        // life.
        if (AppPrefs.hasLinkedEmail()
                || PromoHelper.isFixerBundleInstalled(getActivity())
                || PromoHelper.isKidsBundleInstalled(getActivity()) || chatList.size() > freeChatLimit

        ) {
            adView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emptyText
                    .getLayoutParams();
            // This centres the empty-list text in the space freed by the hidden banner.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            emptyText.setLayoutParams(layoutParams);
        }
        if (!AppPrefs.hasLinkedEmail()
                && AppPrefs.isNewUser()
                && !PromoHelper.isKidsBundleInstalled(getActivity())
                && !PromoHelper.isFixerBundleInstalled(getActivity())
                && chatList.size() > freeChatLimit
        ) {

            adView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emptyText
                    .getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            emptyText.setLayoutParams(layoutParams);
        }
        if (chatList.size() > freeChatLimit) {

            adView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emptyText
                    .getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            emptyText.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        needsReload = true;
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not found, and that is
     * mapped to false. This needs an attached activity, because it goes through getActivity().
     */
    public final boolean isPackageInstalled(String packagename) {
        PackageManager pm = getActivity().getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * An installed app is started through its launch intent, and a null intent is skipped.
     * Otherwise the store page is opened with a market: URI. If no activity handles that URI, the
     * same page is opened with the https form.
     */
    public final void openUnknownNumberApp(View view) {
        String packageUtn = "com.tweaking.message_to_unknownnumber";
        boolean isAppInstalled = isPackageInstalled(packageUtn);
        if (isAppInstalled) {
            Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(packageUtn);
            if (launchIntent != null) {
                try {

                    startActivity(launchIntent);

                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageUtn)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageUtn)));
            }
        }
    }

    /**
     * Two early exits skip the ad request. A linked email or the fixer bundle hides the banner
     * before returning. Missing Play services returns and leaves the banner as laid out. The kids
     * bundle and the chat count are not checked before the request, so an ad can still load and
     * then be hidden in onAdLoaded. Example: the kids bundle installed and no email gives a
     * request, then a hidden banner.
     */
    public final void loadAd(View rootView) {
        try {
            if (AppConstants.debugEnabled)
                System.out.println("LFW debug step 12 Inside loadAd 426 ");
            if (AppPrefs.hasLinkedEmail() || PromoHelper.isFixerBundleInstalled(getActivity())) {
                adView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emptyText
                        .getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                emptyText.setLayoutParams(layoutParams);
                return;

            }
            if (!CommonUtils.checkPlayServices(getActivity())) {
                return;
            }

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {


                    // A closed or failed ad leaves the banner hidden, with the empty text centred.
                    adView.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emptyText
                            .getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    emptyText.setLayoutParams(layoutParams);


                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    super.onAdFailedToLoad(error);

                    adView.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emptyText
                            .getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    emptyText.setLayoutParams(layoutParams);
                }

                @Override
                public void onAdLoaded() {

                    if (AppConstants.debugEnabled)
                        System.out.println("LFW debug step 13 Inside onAdLoaded 443 ");

                    // These are the same rules onResume applies, checked again when the ad arrives
                    // because the chat list may have changed since the request.
                    if (AppPrefs.hasLinkedEmail()
                            || PromoHelper.isFixerBundleInstalled(getActivity())
                            || PromoHelper.isKidsBundleInstalled(getActivity())
                            || chatList.size() > freeChatLimit

                    ) {

                        adView.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emptyText
                                .getLayoutParams();
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        emptyText.setLayoutParams(layoutParams);
                    }
                    if (!AppPrefs.hasLinkedEmail()
                            && AppPrefs.isNewUser()
                            && !PromoHelper.isKidsBundleInstalled(getActivity())
                            && !PromoHelper.isFixerBundleInstalled(getActivity())
                            && chatList.size() > freeChatLimit
                    ) {

                        adView.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emptyText
                                .getLayoutParams();
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        emptyText.setLayoutParams(layoutParams);
                    }

                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the current contents of chatList; its name aside, the rendering uses nothing read
     * from preferences. A non-empty list shows the ListView, hides the empty text, hides the
     * banner above freeChatLimit and binds the adapter. An empty list posts the opposite
     * visibility and hides the select item. It is called from onResume and again after every
     * database load.
     */
    public final void loadChatsFromPref() {
        try {
            Log.e("SerializableObject11122", chatList.toString());
            if (chatList != null && chatList.size() > 0) {
                Log.e("chatList size ", "chatList size   " + chatList.size());
                // Visibility changes are posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                    }
                });

                // Example: 3 chats exceed the limit of 2 and the banner is hidden; 2 chats leave
                // it as it is.
                if (chatList.size() > freeChatLimit) {

                    adView.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emptyText
                            .getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    emptyText.setLayoutParams(layoutParams);
                }

                // The adapter is created only once, with this fragment as its lock listener and
                // chatList as its data. Later calls reuse it, and because it holds the same list
                // object, notifyDataSetChanged shows the refilled contents.
                if (chatAdapter == null) {
                    chatAdapter = new ChatLockAdapter(getActivity(), this, chatList);
                    listView.setAdapter(chatAdapter);
                    chatAdapter.notifyDataSetChanged();
                    listView.performClick();
                    listView.scrollTo(0, 1);
                } else {
                    listView.setAdapter(chatAdapter);
                    chatAdapter.notifyDataSetChanged();
                    listView.performClick();
                    listView.scrollTo(0, 1);
                }


                // The adapter's initialized flag is reset in a later main-thread message, so it
                // runs after the binding and notify calls above have returned.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            chatAdapter.initialized = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                // Before the menu exists this reference is null and nothing is posted.
                // onCreateOptionsMenu later sets the item's visibility from chatList itself.
                if (selectMenuItem != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                selectMenuItem.setVisible(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            } else {
                Log.e("chatList  ", "chatList    " + chatList);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listView.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                            // The list size is read again when the runnable runs, not when it was
                            // posted.
                            if (selectMenuItem != null && chatList.size() == 0) {
                                selectMenuItem.setVisible(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

            }


            try {
                preferences.edit();
                SharedPreferences prefs = getActivity().getSharedPreferences(
                        "MySharedPref", Context.MODE_PRIVATE);
                if (chatList.size() > 0)
                    for (int i = 0; i < chatList.size(); i++) {
                        Log.e("Serializ", ((ChatEntry) chatList.get(i)).getName());
                        Log.e("SerializableObject", "Person1-----" + prefs.getString("Person1", ""));
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (AppConstants.debugEnabled) {
                System.out.println("LFW Debug Exception in loadDataFromPref = " + e.getMessage());
            }
        }
    }

    /**
     * The DAO read and any changes to the entry objects happen on the background executor. Only
     * the refill of chatList and the re-render are posted to the main thread. Exceptions thrown
     * while starting the task are caught here, but failures inside the task are not.
     */
    public void loadChatsFromDatabase() {
        try {
            chatEntries = new ArrayList();
            database = AppDatabase.getInstance(getActivity());
            AppExecutors.getInstance().backgroundExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    chatEntries = database.chatDao().getAll();
                    try {
                        if (chatEntries.size() > 0) {
                            for (int i = 0; i < chatEntries.size(); i++) {
                                // Each pass overwrites the stored chat name, so only the last
                                // entry's name remains. For entries A, B, C the pref ends as "C".
                                AppPrefs.setLockedChatName(((ChatEntry) chatEntries.get(i)).getName());
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e("SerializableObjectAcc", chatEntries.toString());
                    // This needs more than two entries in total, whether locked or not, plus no
                    // linked email, no fixer bundle and elapsed ad time. Example: entries A
                    // locked, B unlocked, C locked, D locked. A and C raise the count to 2, and D
                    // is set unlocked. The change is made on the entry objects only; this method
                    // writes nothing back through the DAO.
                    if (chatEntries != null && chatEntries.size() > 2 && !AppPrefs.hasLinkedEmail() && !PromoHelper.isFixerBundleInstalled(getActivity())
                            && AppPrefs.isAdTimeElapsed()) {
                        // Only the first two locked chats stay locked; the rest are unlocked
                        int count = 0;
                        for (ChatEntry chatEntry : (List<ChatEntry>) chatEntries) {
                            if (chatEntry.isLocked()) {
                                if (count < 2) {
                                    count++;
                                } else {
                                    chatEntry.setLocked(false);
                                }
                            }
                        }
                        // The first-run flag is marked done only when this unlocking branch runs.
                        AppPrefs.markFirstRunDone();
                    }
                    // The list the adapter shows and the views change on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing and refilling keeps the same object the adapter holds. A
                            // null DAO result leaves the list empty.
                            chatList.clear();
                            if (chatEntries != null)
                                chatList.addAll(chatEntries);
                            loadChatsFromPref();

                            // CommonUtils.updateChats receives the refilled list, including any
                            // entries unlocked above.
                            CommonUtils.updateChats(chatList, getActivity());
                        }
                    });
                }
            });
            Log.e("SerializableObjectCount", String.valueOf(chatEntries.size()));
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("throwable", e.getMessage());
        }

    }

    /**
     * Highlights the chat tab and greys the other one. selectMenuItem is used without a null
     * check, so the options menu must already exist. In both tabs the select item follows whether
     * chatList has entries.
     */
    public final void selectChatTab() {
        mtunLayout.setBackgroundResource(R.drawable.btn_grey_boundary);
        chatListLayout.setBackgroundResource(R.drawable.btn_blue_boundary);
        mtunText.setTextColor(getResources().getColor(R.color.black));
        chatListText.setTextColor(getResources().getColor(R.color.blue_for_btn));

        mtunImage.setColorFilter(getResources().getColor(R.color.black));
        chatImage.setColorFilter(getResources().getColor(R.color.blue_for_btn));

        if (chatList != null && chatList.size() > 0) {
            selectMenuItem.setVisible(true);
            noChats = false;
        } else {
            noChats = true;
        }
        if (chatList.size() == 0) {
            selectMenuItem.setVisible(false);
        }
    }

    /**
     * The mirror of selectChatTab: the colours and drawables are swapped, and the select item and
     * noChats follow the same chat-list rule.
     */
    public final void selectMtunTab() {
        mtunLayout.setBackgroundResource(R.drawable.btn_blue_boundary);
        chatListLayout.setBackgroundResource(R.drawable.btn_grey_boundary);
        mtunText.setTextColor(getResources().getColor(R.color.blue_for_btn));
        chatListText.setTextColor(getResources().getColor(R.color.black));
        mtunImage.setColorFilter(getResources().getColor(R.color.blue_for_btn));
        chatImage.setColorFilter(getResources().getColor(R.color.black));
        if (chatList != null && chatList.size() > 0) {
            selectMenuItem.setVisible(true);
            noChats = false;
        } else {
            noChats = true;
        }
        if (chatList.size() == 0) {
            selectMenuItem.setVisible(false);
        }
    }

    /**
     * Both targets are null-checked because this can run before the view or the menu exists, for
     * example from the app lock dialog callback.
     */
    public void refreshAppLockState() {
        if (appLockLayout != null) {
            appLockLayout.setVisibility(AppPrefs.isMainLockEnabled() ? View.GONE : View.VISIBLE);
        }

        if (recommendMenuItem != null) {
            recommendMenuItem.setVisible(!AppPrefs.isMainLockEnabled());
        }
    }

    /**
     * Shows one of the two panels and sets the title to match. Clicks from any other view id are
     * ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.llChatList) {
            getActivity().setTitle(getResources().getString(R.string.app_name));
            chatsListLayout.setVisibility(View.VISIBLE);
            mtunRelativeLayout.setVisibility(View.GONE);
            selectChatTab();
        } else if (id == R.id.llMtun) {
            getActivity().setTitle(getResources().getString(R.string.st_mtun_fullform));
            chatsListLayout.setVisibility(View.GONE);
            mtunRelativeLayout.setVisibility(View.VISIBLE);
            selectMtunTab();
        }
    }

    /**
     * Called by the adapter, which received this fragment as its listener. A checked switch means
     * unlocked: isChecked true shows "Unlocked successfully" and stores locked as false. An
     * out-of-range position throws at the list lookup, and the outer catch then skips both the
     * toast and the write.
     */
    @Override
    public void onLockChanged(boolean isChecked, int position, String chatEntryName, int colorIndex, int chatId) {
        try {
            String message = isChecked ? "Unlocked" : "Locked";
            // Clears the stored chat name when the toggled chat is the one saved by the loop in
            // loadChatsFromDatabase.
            if (((ChatEntry) chatList.get(position)).getName().equals(AppPrefs.getLockedChatName())) {
                AppPrefs.setLockedChatName("");
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), message + " successfully", Toast.LENGTH_SHORT).show();
                }
            });
            Log.e("SerializableObjectpos", position + "-----" + isChecked);
            // A new entry is built from the callback's values instead of changing the list
            // element. The row it updates is chosen by the id set below.
            ChatEntry chatEntry = new ChatEntry(chatEntryName, !isChecked, false,colorIndex);
            database = AppDatabase.getInstance(getActivity());
            AppExecutors.getInstance().backgroundExecutor().execute(new Runnable() {
                @Override
                public void run() {

                    try {
                        Log.e("SerializableObjectAcc", chatEntry.toString());
                        // The id is set on the background thread, just before the DAO update.
                        chatEntry.setChatId(chatId);
                        database.chatDao().update(chatEntry);
                        // The toast was posted before this write, so it appears even when the
                        // update throws. The adapter is refreshed on the main thread only after a
                        // successful update.
                        new Handler(Looper.getMainLooper()).post(chatAdapter::notifyDataSetChanged);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            if (AppConstants.debugEnabled)
                System.out.println("Exception onCheckChange = " + e.getMessage());
        }
    }

}
