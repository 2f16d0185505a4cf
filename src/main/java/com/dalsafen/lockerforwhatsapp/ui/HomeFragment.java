/*
 * Shows the stored list of chat entries, lets each be toggled, and switches between that list and
 * a phone-number tab, while a floating button opens either an external chat app or an upgrade
 * screen depending on plan and trial checks. The list lives in one ArrayList shared with
 * ChatListAdapter: loadChatList refills it from the "Selected_Chat" store, may cut the selected
 * entries down to two and save them back, and onChatToggled saves it after each change. onResume
 * reloads it only once after each onPause, guarded by needsRefresh. The select and recommend menu
 * items are shown or hidden from several places: onCreateOptionsMenu, loadChatList, the tab
 * selectors through noChats, and updateAppLockVisibility.
 */
package com.dalsafen.lockerforwhatsapp.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import shared.billing.status.PurchaseStatus;
import shared.billing.status.callback.AppLockCallback;
import shared.locker.core.adapter.ChatListAdapter;
import shared.locker.core.model.ChatItem;
import shared.locker.core.util.AdHelper;
import shared.locker.core.util.AppPreferences;
import shared.locker.core.util.ExtraKeys;
import shared.locker.core.util.SystemSettingsHelper;
import shared.locker.core.util.listener.ChatToggleListener;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalsafen.lockerforwhatsapp.R;
import com.dalsafen.lockerforwhatsapp.UILApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lal.adhish.gifprogressbar.GifView;

/**
 * Serves as the toggle listener handed to ChatListAdapter and as the click listener of both tab
 * views.
 */
public class HomeFragment extends Fragment implements ChatToggleListener, OnClickListener {
    /**
     * Only cleared and refilled in place, never replaced, so the adapter built on it in
     * loadChatList keeps seeing current data and getChatList returns this same object.
     */
    public ArrayList<ChatItem> chatList = new ArrayList();
    /**
     * Created on the first non-empty load; later loads only call notifyDataSetChanged.
     */
    public ChatListAdapter chatAdapter;
    public ListView chatListView;
    public AlertDialog alertDialog;
    /**
     * Starts true so the first pass through onResume loads the list; onPause sets it again, so the
     * list is reloaded once per onResume that follows an onPause.
     */
    public boolean needsRefresh = true;
    public TextView noAppsText;
    /**
     * True while the select item should stay hidden, either because no chats exist or because the
     * number tab is showing; onResume reads it after reloading.
     */
    public boolean noChats = false;
    /**
     * Its checked state is read from the "app_lock" preference when the menu is built, and
     * onOptionsItemSelected writes the opposite of that state back.
     */
    public MenuItem appLockMenuItem;
    public FloatingActionButton floatingButton;
    public RelativeLayout mtunLayout;
    public TextView mtunLabel;
    public ImageView mtunIcon;
    public LinearLayout mtunTab;
    public TextView refreshAccessibilityText;
    /**
     * Assigned in onCreateOptionsMenu, so it is null until the menu exists; loadChatList checks
     * for that.
     */
    public MenuItem selectMenuItem;
    public RelativeLayout chatsLayout;
    public SwitchCompat appLockSwitch;
    /**
     * Visible only while app lock is off, both in onResume and in updateAppLockVisibility.
     */
    public RelativeLayout appLockLayout;
    public LinearLayout chatListTab;
    public TextView chatListLabel;
    public ImageView chatIcon;
    /**
     * Visible only while app lock is off.
     */
    public MenuItem recommendMenuItem;


    /**
     * Looks up package info and takes NameNotFoundException to mean the package is absent; the
     * fragment must be attached, since getActivity is used without a check.
     */
    public final boolean isPackageInstalled(String packageName) {        //checks whether the given package is installed
        android.content.pm.PackageManager pm = getActivity().getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.e("OnResume_called->", "OnResume_called->Homefragment");
        if (getActivity() != null && !isRemoving()) {

            // Dismiss the AlertDialog if it's currently showing
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            if (recommendMenuItem != null) {
                recommendMenuItem.setVisible(!AppPreferences.isAppLockEnabled());
            }

            // These values are only logged; a version string that is not a plain integer makes
            // parseInt throw NumberFormatException, which nothing here catches.
            int currentAppVersion = Integer.parseInt(AppPreferences.getAppVersion());
            int oldAppVersion = Integer.parseInt(AppPreferences.getOldAppVersion());
            Log.e("TAG", "onResume currentAppVersion : " + currentAppVersion);
            Log.e("TAG", "onResume oldAppVersion : " + oldAppVersion);

            // When the stored value differs from the switch, setChecked fires the listener set in
            // onCreateView, which writes the same value back and calls updateAppLockVisibility.
            appLockSwitch.setChecked(AppPreferences.isAppLockEnabled());
            appLockLayout.setVisibility(AppPreferences.isAppLockEnabled() ? View.GONE : View.VISIBLE);

            // Cleared before loading, so a second pass without onPause in between leaves the list as
            // it is.
            if (!needsRefresh) {
                return;
            }
            needsRefresh = false;
            loadChatList();

            // Restores the title, since selecting the number tab sets a different one.
            getActivity().setTitle(getResources().getString(R.string.app_name));
            // noChats is set by the tab selectors, so if the number tab was last selected this
            // hides the select item that loadChatList has just shown.
            if (noChats) {
                selectMenuItem.setVisible(false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        needsRefresh = true;
    }

    /**
     * Stores the whole list under "Selected_Chat", the key loadChatList reads; errors are only
     * printed and the caller is not told.
     */
    public void saveChatList() {
        try {
            SystemSettingsHelper.saveObject(getActivity(), "Selected_Chat", chatList);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the stored list into chatList, keeps at most two selected entries when the plan
     * checks call for it, then shows either the list or the empty text. Entries are trimmed and
     * saved back when the first condition fails, and again whenever the trial-period, on-trial and
     * no-paid-plan checks all hold. Trimming changes the loaded ChatItem objects themselves before
     * they are copied in.
     */
    public void loadChatList() {
        try {
            List<ChatItem> mychatList = (List<ChatItem>) SystemSettingsHelper.loadObject("Selected_Chat", getActivity());
            // Any one of these keeps the stored list unchanged; a list of two or fewer entries
            // can't hold more than two selected ones, so it never needs trimming.
            if (AppPreferences.isPurchased() || mychatList == null || mychatList.size() <= 2 || AppPreferences.isTrialActive() ||
                    PurchaseStatus.hasPaidPlan(getActivity()) || PurchaseStatus.isOnTrial(getActivity()) || !AppPreferences.isUpgradePromptDue()) {
                chatList.clear();
                if (mychatList != null) {
                    chatList.addAll(mychatList);
                }

            } else {
                // Keep the first two selected chats, deselect the rest
                int i = 0;
                // Counts selected entries in list order: the first two keep their flag and each
                // later one is cleared, while unselected entries are left alone. For selected
                // flags T,F,T,T,T the result is T,F,T,F,F.
                Iterator it = mychatList.iterator();
                while (it.hasNext()) {
                    ChatItem am = (ChatItem) it.next();
                    if (am.isSelected()) {
                        if (i < 2) {
                            i++;
                        } else {
                            Log.e("Robin Home", "" + am.isSelected());
                            am.setSelected(false);
                        }
                    }
                }
                chatList.clear();
                if (mychatList != null) {
                    chatList.addAll(mychatList);
                }
                // Saving at once makes the trimmed selection the one the next load reads; the
                // purchase reminder is reset afterward.
                saveChatList();
                AppPreferences.resetPurchaseReminder();

            }

            // Runs after either branch above. When nothing is stored, mychatList is null, so the
            // iterator call throws; the catch below prints it and chatList stays empty.
            if (AppPreferences.isTrialPeriod() && PurchaseStatus.isOnTrial(getActivity()) && !PurchaseStatus.hasPaidPlan(getActivity())) {
                int i = 0;
                Iterator it = mychatList.iterator();
                while (it.hasNext()) {
                    ChatItem am = (ChatItem) it.next();
                    if (am.isSelected()) {
                        if (i < 2) {
                            i++;
                        } else {
                            Log.e("Robin Home", "" + am.isSelected());
                            am.setSelected(false);
                        }
                    }
                }
                chatList.clear();
                if (mychatList != null) {
                    chatList.addAll(mychatList);
                }
                saveChatList();
                AppPreferences.resetPurchaseReminder();

            }
        } catch (Throwable e2) {
            e2.printStackTrace();
        }
        // An empty list hides the list view and the select item and shows the no-apps text
        // instead.
        if (chatList == null || chatList.size() <= 0) {
            Log.e("chatList  ", "chatList    " + chatList);
            chatListView.setVisibility(View.GONE);
            noAppsText.setVisibility(View.VISIBLE);
            if (selectMenuItem != null) {
                selectMenuItem.setVisible(false);
            }
        } else {
            Log.e("chatList size ", "chatList size   " + chatList.size());
            chatListView.setVisibility(View.VISIBLE);
            noAppsText.setVisibility(View.GONE);
            if (chatAdapter == null) {
                ChatListAdapter chatListAdapter = new ChatListAdapter(getActivity(), this, chatList);
                chatAdapter = chatListAdapter;
                chatListView.setAdapter(chatListAdapter);
            } else {
                chatAdapter.notifyDataSetChanged();
            }
            // Each load leaves the adapter out of selection mode.
            chatAdapter.selectionMode = false;
            if (selectMenuItem != null) {
                selectMenuItem.setVisible(true);
            }
        }
    }

    /**
     * Highlights the chat tab in blue and the number tab in grey and black, and records in noChats
     * whether the list is empty so onResume keeps the select item in step; selectMenuItem must
     * already be set.
     */
    public final void selectChatTab() {
        mtunTab.setBackgroundResource(R.drawable.btn_grey_boundary);
        chatListTab.setBackgroundResource(R.drawable.btn_blue_boundary);
        mtunLabel.setTextColor(getResources().getColor(R.color.black));
        chatListLabel.setTextColor(getResources().getColor(R.color.blue_for_btn));
        mtunIcon.setColorFilter(getResources().getColor(R.color.black));
        chatIcon.setColorFilter(getResources().getColor(R.color.blue_for_btn));

        if (chatList == null || chatList.size() <= 0) {
            selectMenuItem.setVisible(false);
            noChats = true;
        } else {
            selectMenuItem.setVisible(true);
            noChats = false;
        }
    }

    /**
     * Mirror of selectChatTab with the two tabs' colours swapped.
     */
    public final void selectMtunTab() {
        mtunTab.setBackgroundResource(R.drawable.btn_blue_boundary);
        chatListTab.setBackgroundResource(R.drawable.btn_grey_boundary);
        mtunLabel.setTextColor(getResources().getColor(R.color.blue_for_btn));
        chatListLabel.setTextColor(getResources().getColor(R.color.black));
        mtunIcon.setColorFilter(getResources().getColor(R.color.blue_for_btn));
        chatIcon.setColorFilter(getResources().getColor(R.color.black));

        // Select is hidden while this tab is showing even if chats exist; setting noChats keeps a
        // later onResume from showing it again.
        selectMenuItem.setVisible(false);
        noChats = true;
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        // Removes every item already in the menu, including any the activity added, so repeated
        // calls after invalidateOptionsMenu don't stack copies of this menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.home_fragment, menu);
        recommendMenuItem = menu.findItem(R.id.recommend_applock);
        selectMenuItem = menu.findItem(R.id.select);
        recommendMenuItem.setVisible(!AppPreferences.isAppLockEnabled());
        // Failures here, such as a missing item id, are only printed; items handled before the
        // failure keep what was set on them.
        try {
            if (chatList == null || chatList.size() <= 0) {
                selectMenuItem.setVisible(false);
            } else {
                MenuItem selectMenuItem2 = selectMenuItem;
                selectMenuItem2.setVisible(true);
            }
            menu.findItem(R.id.sys_icon);
            appLockMenuItem = menu.findItem(R.id.mainlock);
            // The flag comes from UILApplication's preferences with false as default, the same
            // store onOptionsItemSelected writes.
            appLockMenuItem.setChecked(UILApplication.getInstance().getPreferences().getBoolean("app_lock", false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = null;
        try {
            view = layoutInflater.inflate(R.layout.home_fragment, viewGroup, false);
            noAppsText = view.findViewById(R.id.textView_not_apps);
            chatListView = view.findViewById(R.id.listView);
            chatListTab = view.findViewById(R.id.llChatList);
            mtunTab = view.findViewById(R.id.llMtun);
            chatsLayout = view.findViewById(R.id.rlChatsList);
            mtunLayout = view.findViewById(R.id.rlMtun);

            chatListLabel = view.findViewById(R.id.txtChatlist);
            mtunLabel = view.findViewById(R.id.txtMtun);

            chatIcon = view.findViewById(R.id.imgChat);
            mtunIcon = view.findViewById(R.id.imgMtun);

            chatListTab.setOnClickListener(this);
            mtunTab.setOnClickListener(this);

            appLockLayout = view.findViewById(R.id.enable_appLockLayout);
            appLockSwitch = view.findViewById(R.id.switchAppLock);
            // Each change is stored first, so updateAppLockVisibility reads the new value.
            appLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppPreferences.setAppLock(isChecked);
                    updateAppLockVisibility();
                }
            });

            // The arrow and the send view share one handler: trimmed input that is empty shows a
            // toast, otherwise the trimmed number is passed to openWhatsAppChat.
            EditText number = view.findViewById(R.id.phonenumber);
            View arrow = view.findViewById(R.id.arrow_icon);
            arrow.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    if (number.getText().toString().trim().equals("")) {
                        Toast.makeText(getActivity(), "please enter phone number", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String msg = number.getText().toString().trim();
                    SystemSettingsHelper.openWhatsAppChat(getActivity(), msg);
                }
            });
            View send1 = view.findViewById(R.id.sendmsg1);
            send1.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    if (number.getText().toString().trim().equals("")) {
                        Toast.makeText(getActivity(), "please enter phone number", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String msg = number.getText().toString().trim();
                    SystemSettingsHelper.openWhatsAppChat(getActivity(), msg);
                }
            });
            // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this
            // fragment.
            setHasOptionsMenu(true);
            floatingButton = view.findViewById(R.id.fab);
            // Checks run in order: a missing app package shows a message; next, the upgrade screen
            // opens when no trial is active, the trial period is on, the user is on trial without
            // a paid plan, the list holds two or more entries and a prompt is due. After that, any
            // of trial active, paid plan, on trial, fewer than two entries or no prompt due opens
            // the external app. The last branch is reached only when none of those hold; e.g.
            // three entries, no trial, no paid plan, not on trial and a prompt due open the
            // upgrade screen there.
            floatingButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!HomeFragment.isAppInstalled(HomeFragment.this, ExtraKeys.WHATSAPP_PACKAGE)) {
                        SystemSettingsHelper.showMessageDialog(getActivity(), getString(R.string.not_installed_title), getResources().getString(R.string.not_installed));
                    } else if (!AppPreferences.isTrialActive() && AppPreferences.isTrialPeriod() && PurchaseStatus.isOnTrial(getActivity()) && !PurchaseStatus.hasPaidPlan(getActivity()) && getChatList(HomeFragment.this) != null && getChatList(HomeFragment.this).size() >= 2 && AppPreferences.isUpgradePromptDue()) {
                        // The prompt time is stored and the pending flag cleared before the
                        // upgrade screen opens, in both branches that open it.
                        AppPreferences.setLastUpgradePromptTime(System.currentTimeMillis());
                        AppPreferences.setUpgradePromptPending(false);
                        startActivity(new Intent(getActivity(), UpgradeOption.class).putExtra(ExtraKeys.EXTRA_REASON, "Purchase screen opening when adding more chats"));
                        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else if (AppPreferences.isTrialActive() || PurchaseStatus.hasPaidPlan(getActivity()) || PurchaseStatus.isOnTrial(getActivity()) || getChatList(HomeFragment.this) == null || getChatList(HomeFragment.this).size() < 2 || !AppPreferences.isUpgradePromptDue()) {
                        AppPreferences.setCurrentTab("chats");
                        try {
                            Intent intent = new Intent();
                            intent.setClassName("com.whatsapp", "com.whatsapp.HomeActivity");
                            // NEW_TASK with CLEAR_TASK starts the target in a fresh task, clearing
                            // any task already holding it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            HomeFragment.this.startActivityForResult(intent, 1);
                            AppPreferences.setWhatsAppOpened(true);
                            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            // The stored launch time is one second (1000 ms) ahead of now.
                            AppPreferences.setLastLaunchTime(System.currentTimeMillis() + 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        AppPreferences.setLastUpgradePromptTime(System.currentTimeMillis());
                        AppPreferences.setUpgradePromptPending(false);
                        startActivity(new Intent(getActivity(), UpgradeOption.class).putExtra(ExtraKeys.EXTRA_REASON, "Purchase screen opening when adding more chats"));
                        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }

                }
            });
            TextView tv_refreshAccessibility = view.findViewById(R.id.tv_refreshaccessbility);
            this.refreshAccessibilityText = tv_refreshAccessibility;
            // Picks a base text size by density bucket name, 20, 25, 35, 46 or 55 for MDPI through
            // XXXHDPI, scaled by getScaledTextSize; any other bucket leaves the layout's size.
            if (SystemSettingsHelper.getScreenDensity(getActivity()).equalsIgnoreCase("MDPI")) {
                TextView textView = refreshAccessibilityText;
                textView.setTextSize(SystemSettingsHelper.getScaledTextSize(getActivity(), 20.0f));
            } else if (SystemSettingsHelper.getScreenDensity(getActivity()).equalsIgnoreCase("HDPI")) {
                TextView textView2 = refreshAccessibilityText;
                textView2.setTextSize(SystemSettingsHelper.getScaledTextSize(getActivity(), 25.0f));
            } else if (SystemSettingsHelper.getScreenDensity(getActivity()).equalsIgnoreCase("XHDPI")) {
                TextView textView3 = refreshAccessibilityText;
                textView3.setTextSize(SystemSettingsHelper.getScaledTextSize(getActivity(), 35.0f));
            } else if (SystemSettingsHelper.getScreenDensity(getActivity()).equalsIgnoreCase("XXHDPI")) {
                TextView textView4 = refreshAccessibilityText;
                textView4.setTextSize(SystemSettingsHelper.getScaledTextSize(getActivity(), 46.0f));
            } else if (SystemSettingsHelper.getScreenDensity(getActivity()).equalsIgnoreCase("XXXHDPI")) {
                TextView textView5 = refreshAccessibilityText;
                textView5.setTextSize(SystemSettingsHelper.getScaledTextSize(getActivity(), 55.0f));
            }

            // Builds a new non-cancelable dialog on each tap; it is held only in a local, so
            // onResume's alertDialog check does not dismiss it.
            refreshAccessibilityText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view7) {


                    View alertLayout = getActivity().getLayoutInflater().inflate(R.layout.steps_layout, null);
                    AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                    dialog.setView(alertLayout);
                    dialog.setCancelable(false);
                    dialog.show();
                    TextView give_permission = (TextView) alertLayout.findViewById(R.id.give_permission);
                    TextView textView_message = (TextView) alertLayout.findViewById(R.id.tv_message);
                    TextView cancel = (TextView) alertLayout.findViewById(R.id.cancel);
                    GifView imageView = (GifView) alertLayout.findViewById(R.id.img_gif_image);
                    FrameLayout adContainer = (FrameLayout) alertLayout.findViewById(R.id.id_FrameLayout_adp);

                    if (AppPreferences.isTrialPeriod() && PurchaseStatus.isOnTrial(getActivity()) && !PurchaseStatus.hasPaidPlan(getActivity())) {
                        AdHelper.loadBanner(adContainer, getActivity(), 80);
                    }

                    // The check above loads a banner during a trial without a paid plan; this one
                    // can also hold then, so loadBanner may run twice on the same container. It is
                    // false when the trial period is off but the user is on trial, and then no
                    // banner loads at all.
                    if (!AppPreferences.isTrialPeriod() && !PurchaseStatus.isOnTrial(getActivity()) || AppPreferences.isTrialPeriod() && PurchaseStatus.isOnTrial(getActivity()) || AppPreferences.isTrialPeriod() && !PurchaseStatus.hasPaidPlan(getActivity())) {
                        AdHelper.loadBanner(adContainer, getActivity(), 80);
                    }

                    // Same density sizes as the accessibility text above.
                    if (SystemSettingsHelper.getScreenDensity(getActivity()).equalsIgnoreCase("MDPI")) {
                        textView_message.setTextSize(SystemSettingsHelper.getScaledTextSize(getActivity(), 20.0f));
                    } else if (SystemSettingsHelper.getScreenDensity(getActivity()).equalsIgnoreCase("HDPI")) {
                        textView_message.setTextSize(SystemSettingsHelper.getScaledTextSize(getActivity(), 25.0f));
                    } else if (SystemSettingsHelper.getScreenDensity(getActivity()).equalsIgnoreCase("XHDPI")) {
                        textView_message.setTextSize(SystemSettingsHelper.getScaledTextSize(getActivity(), 35.0f));
                    } else if (SystemSettingsHelper.getScreenDensity(getActivity()).equalsIgnoreCase("XXHDPI")) {
                        textView_message.setTextSize(SystemSettingsHelper.getScaledTextSize(getActivity(), 46.0f));
                    } else if (SystemSettingsHelper.getScreenDensity(getActivity()).equalsIgnoreCase("XXXHDPI")) {
                        textView_message.setTextSize(SystemSettingsHelper.getScaledTextSize(getActivity(), 55.0f));
                    }
                    imageView.setImageResource(R.drawable.accessibility_lfw);
                    give_permission.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SystemSettingsHelper.setAccessibilityEnabled(getActivity(), false);
                            dialog.dismiss();
                        }
                    });
                    cancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });


                }
            });

            return view;
        } catch (Exception e2) {
            e2.printStackTrace();
            return view;
        }
    }

    @Override // shared.locker.core.util.listener.ChatToggleListener
    public void onChatToggled(boolean lockSelected, int position) {
        String selectedText;
        if (lockSelected) {
            selectedText = "Unlocked";
        } else {
            selectedText = "Locked";
        }
        if (chatList.get(position).getId().equals(AppPreferences.getUnlockedChatId())) {
            //Clear the stored unlocked chat id when that chat is toggled
            AppPreferences.setUnlockedChatId("");
        }
        Toast.makeText(getActivity(), selectedText + " successfully", Toast.LENGTH_SHORT).show();
        saveChatList();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId != R.id.llChatList) {
            if (viewId == R.id.llMtun) {
                getActivity().setTitle(getResources().getString(R.string.st_mtun_fullform));
                chatsLayout.setVisibility(View.GONE);
                mtunLayout.setVisibility(View.VISIBLE);
                selectMtunTab();
            }
        } else {
            getActivity().setTitle(getResources().getString(R.string.app_name));
            chatsLayout.setVisibility(View.VISIBLE);
            mtunLayout.setVisibility(View.GONE);
            selectChatTab();
        }
    }

    /**
     * The null checks let it run from the switch or dialog callbacks before the views or the menu
     * exist.
     */
    public void updateAppLockVisibility() {
        if (appLockLayout != null) {
            appLockLayout.setVisibility((!AppPreferences.isAppLockEnabled()) ? View.VISIBLE : View.GONE);
        }
        if (recommendMenuItem != null) {
            recommendMenuItem.setVisible(!AppPreferences.isAppLockEnabled());
        }
    }


    @Override // androidx.fragment.app.Fragment
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        int menuId = menuItem.getItemId();
        if (menuId == R.id.mainlock) {
            SharedPreferences.Editor editor = UILApplication.getInstance().getPreferences().edit();
            editor.putBoolean("app_lock", !appLockMenuItem.isChecked());
            editor.apply();
            getActivity().invalidateOptionsMenu();
        } else if (menuId == R.id.recommend_applock) {
            // Only a successful dialog updates the banner layout and recommend item; onFailure
            // does nothing.
            SystemSettingsHelper.showAppLockDialog(getActivity(), false, new AppLockCallback() {
                @Override // shared.billing.status.callback.AppLockCallback
                public void onSuccess() {
                    updateAppLockVisibility();
                }

                @Override // shared.billing.status.callback.AppLockCallback
                public void onFailure() {
                }
            });
        } else if (menuId == R.id.select) {
            // Passes the list under "chat_list"; the cast requires the host activity to be a
            // HomeActivity, or it throws ClassCastException.
            ChatLockUnlockFragment chatLockUnlockFragment = new ChatLockUnlockFragment();
            Bundle args = new Bundle();
            args.putSerializable("chat_list", chatList);
            chatLockUnlockFragment.setArguments(args);
            ((HomeActivity) getActivity()).replaceFragment(chatLockUnlockFragment, true);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Static wrapper used by the floating button's listener.
     */
    public static boolean isAppInstalled(HomeFragment home_fragment, String packageName) {
        return home_fragment.isPackageInstalled(packageName);
    }

    /**
     * Returns the live field, not a copy, typed as a raw ArrayList.
     */
    public static ArrayList getChatList(HomeFragment home_fragment) {
        return home_fragment.chatList;
    }
}
