/*
 * Lets the user pick chats from a list given in the fragment arguments and remove the picked ones
 * after confirming. A single chatList instance is passed to the adapter, the select-all handler,
 * the unlock button and the delete step. Because of this, removing entries and calling
 * notifyDataSetChanged updates the visible list. onCreate must load chatList before onCreateView
 * and onCreateOptionsMenu use it. The select-all checkbox and the adapter's selection callback
 * keep each other in step. Confirmed deletion removes the picked entries, saves the rest under
 * "Selected_Chat" and leaves the screen through onBackPressed.
 */
package com.dalsafen.lockerforwhatsapp.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalsafen.lockerforwhatsapp.R;

import core.license.helper.PlanChecker;
import core.locker.app.adapter.ChatListAdapter;
import core.locker.app.model.ChatItem;
import core.locker.app.listener.OnSelectionChangeListener;
import core.locker.app.util.AdHelper;
import core.locker.app.util.AppPreferences;
import core.locker.app.util.SystemSettingsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat lock and unlock screen
 */
public class ChatLockUnlockFragment extends Fragment {

    public TextView emptyText;
    public ListView listView;
    public Button unlockButton;
    public ChatListAdapter adapter;
    public List<ChatItem> chatList;
    public AlertDialog dialog;
    public CheckBox selectAllCheckBox;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * Get chat list
         */
        chatList = (ArrayList<ChatItem>) getArguments().getSerializable("chat_list");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.fragment_menu, menu);
        final MenuItem menuItem = menu.findItem(R.id.select_all);
        View actionView = menuItem.getActionView();
        // The select-all item is hidden when the list is empty. In that case showChatList never
        // creates the adapter, so hiding it keeps the click handler below from calling
        // notifyDataSetChanged on a null adapter.
        if(chatList.size() == 0){
            menuItem.setVisible(false);
        }
        LinearLayout parent = (LinearLayout) actionView.findViewById(R.id.parent);
        selectAllCheckBox = (CheckBox) actionView.findViewById(R.id.checkbox);
        // A click anywhere on the action view's parent layout flips the checkbox. The new state is
        // then copied to every chat, so all entries end up selected or all end up deselected.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            boolean isChecked = !selectAllCheckBox.isChecked();
            selectAllCheckBox.setChecked(isChecked);
            for(int i=0; i< chatList.size(); i++){
                chatList.get(i).setSelected(isChecked);
            }
            adapter.notifyDataSetChanged();
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_lock_unlock, container, false);
        setHasOptionsMenu(true);

        emptyText = (TextView) view.findViewById(R.id.textView_not_apps);
        listView = (ListView) view.findViewById(R.id.listView);
        unlockButton = (Button) view.findViewById(R.id.btn_unlock);
        showChatList(chatList);

        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int count = 0;
                // Counting stops as soon as it passes 1, so count is only 0, 1 or 2. For example,
                // five selected chats give 2. The value only decides whether the dialog or the "No
                // chat selected." toast is shown.
                for (int i = chatList.size()-1; i >= 0; i--) {
                    if (chatList.get(i).isSelected())
                        if (++count > 1) break;
                }
                if(count > 0)
                    showDeleteConfirmDialog(count);
                else
                    Toast.makeText(getActivity(), "No chat selected.", Toast.LENGTH_SHORT).show();


            }
        });
        return view;
    }

    /**
     * selectAllCheckBox is assigned only in onCreateOptionsMenu, so this must not run before the
     * menu has been created.
     */
    public final void updateSelectAllCheckBox(boolean isSelect){
        // selected starts at -1, so after the loop it equals the number of selected chats minus
        // one, and the test below matches only when every chat is selected. Example with 3 chats:
        // all selected gives selected=2, which equals 3-1, so the box is checked. With two
        // selected, selected=1 and unselected=1, so the else branch clears the box.
        int selected=-1,unselected=0;
        for (int i = chatList.size()-1; i >= 0; i--) {
            if (chatList.get(i).isSelected())
                selected++;
            else
                unselected++;
        }
        Log.e("IsSelect","IsSelect  "+isSelect);
        Log.e("selected","selected  "+selected);
        Log.e("unselected","unselected  "+unselected);
        if(isSelect && selected==chatList.size()-1){
            selectAllCheckBox.setChecked(true);
        }
        else{
           // When the change was a deselection, or not every chat is selected yet, the box is
           // cleared only if at least one chat is unselected.
           if(unselected >  0){
               selectAllCheckBox.setChecked(false);

           }
        }
    }
    /**
     * Show chat list
     *
     * @param chatItems
     */
    public void showChatList(List<ChatItem> chatItems) {
        if (chatItems != null && chatItems.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            // The adapter is made once and keeps a reference to the list passed in. Later calls
            // only notify it, and its selection callback passes each change to
            // updateSelectAllCheckBox.
            if (adapter == null) {
                adapter = new ChatListAdapter(getActivity(), chatItems, new OnSelectionChangeListener() {
                    @Override
                    public void onSelectionChanged(boolean isselect) {
                      updateSelectAllCheckBox(isselect);
                    }
                });
                listView.setAdapter(adapter);
            } else
                adapter.notifyDataSetChanged();
            // selectionMode is set to false each time a non-empty list is shown.
            adapter.selectionMode = false;
        } else {
            listView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    public void showDeleteConfirmDialog(int count){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.send_email_dialog,null);
        builder.setView(view);
        builder.setCancelable(true);

        /**
         * Ads loading
         */
        FrameLayout mframeLayout = (FrameLayout) view.findViewById(R.id.id_FrameLayout_adp);
        // A bottom banner goes into the dialog's ad frame when the app is licensed, in trial and
        // not upgraded.
        if(AppPreferences.isLicensed() && PlanChecker.isTrial(getActivity()) && !PlanChecker.isUpgraded(getActivity())){
            AdHelper.addBanner(mframeLayout, getActivity(),Gravity.BOTTOM);
        }
        // && binds tighter than ||, so this adds a banner when the app is unlicensed and not in
        // trial, or licensed and in trial, or licensed and not upgraded.
        if(!AppPreferences.isLicensed() && !PlanChecker.isTrial(getActivity())
                || AppPreferences.isLicensed() && PlanChecker.isTrial(getActivity())
                || AppPreferences.isLicensed() && !PlanChecker.isUpgraded(getActivity())){
            AdHelper.addBanner(mframeLayout, getActivity(),Gravity.BOTTOM);
        }

        TextView subject = (TextView) view.findViewById(R.id.titleMessage);
        TextView reason = (TextView) view.findViewById(R.id.title);
        reason.setVisibility(View.GONE);
        TextView okButton = (TextView) view.findViewById(R.id.txtOk);
        okButton.setText(getActivity().getResources().getString(R.string.yes));
        TextView cancelButton = (TextView) view.findViewById(R.id.txtCancel);
        cancelButton.setText(getActivity().getResources().getString(R.string.no));

        reason.setText(getResources().getString(R.string.del_confirm_title));
        subject.setText(getResources().getString(R.string.del_confirm_msg));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog field is set at the end of this method, before the dialog is shown,
                // so it refers to this dialog by the time any button can be clicked.
                if(dialog != null) dialog.dismiss();
                deleteSelectedChats();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dialog != null) dialog.dismiss();
            }
        });
        // The dialog is stored in a field so the yes and no handlers above can dismiss it.
        dialog = builder.create();
        dialog.show();
    }
    public void deleteSelectedChats(){
        // Walking from the end means a removal at index i does not shift the indices still to be
        // visited. For example, [A,B,C] with A and B selected: i=2 keeps C, i=1 removes B, i=0
        // removes A, leaving [C].
        for (int i = chatList.size()-1; i >= 0; i--) {
            if (chatList.get(i).isSelected()) {
                // If a removed chat's name matches the chat stored in AppPreferences, that stored
                // selection is reset so it no longer names a removed chat.
                if(chatList.get(i).getName().equals(AppPreferences.getSelectedChat()))
                    AppPreferences.setSelectedChat("");
                chatList.remove(i);
            }
        }
        // Any Throwable from saving is only printed, so the adapter refresh, toast and back
        // navigation still happen even if the list was not saved.
        try {
            SystemSettingsHelper.saveList(getActivity(),"Selected_Chat", chatList);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        Toast.makeText(getActivity(), "Removed Successfully", Toast.LENGTH_SHORT).show();
        // After deletion the fragment closes itself by triggering the activity's back handling.
        getActivity().onBackPressed();
    }
}
