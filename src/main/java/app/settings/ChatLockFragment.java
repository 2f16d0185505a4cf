/*
 * Lists locked chats with checkboxes and removes the selected ones after a yes/no dialog. The list
 * comes either from the fragment arguments or from the database via a background executor.
 * lockedChats is the list that the adapter, the select-all checkbox and the delete path all read
 * and change. Row changes reach updateSelectAll through ChatSelectionListener. The unlock button
 * leads to showDeleteConfirmation and then to deleteSelectedChats, which rewrites the database
 * from the remaining chats and leaves the screen. lockedChats is assigned and changed on the main
 * thread, and the executor runs only database calls.
 */
package app.settings;

import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.adapter.DeleteChatAdapter;
import app.locker.AdHelper;
import app.locker.AppConstants;
import app.locker.AppExecutors;
import app.locker.AppPrefs;
import app.model.ChatEntry;
import app.promo.PromoHelper;

import com.dalsafen.lockerforwhatsapp.R;
import com.dalsafen.lockerforwhatsapp.utils.AppDatabase;

import java.util.List;

public class ChatLockFragment extends Fragment {

    /**
     * Created once, in showChats, over the lockedChats list, so removals from lockedChats appear
     * after notifyDataSetChanged.
     */
    public DeleteChatAdapter chatAdapter;
    /**
     * Holds ChatEntry items without a type parameter. It is null until it is loaded from the
     * arguments or the database.
     */
    public List lockedChats;
    public ListView chatListView;
    public TextView emptyText;
    public Button unlockButton;
    public AlertDialog confirmDialog;
    /**
     * Taken from the menu's action view and replaced each time the menu is built.
     */
    public CheckBox selectAllCheckBox;
    public AppDatabase database;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.fragment_menu, menu);
        // The select-all item uses a custom action view. Tapping its parent layout flips the
        // checkbox, copies the new state onto every chat, and redraws the list.
        final MenuItem item = menu.findItem(R.id.select_all);
        View view = item.getActionView();
        // Select-all is hidden when there are no chats, or while they are still loading; the menu is
        // built again once they are.
        if (lockedChats == null || lockedChats.size() == 0)
            item.setVisible(false);
        View parent = view.findViewById(R.id.parent);
        // The reference is refreshed from each newly built action view, so updateSelectAll acts on
        // the checkbox from the latest menu.
        selectAllCheckBox = view.findViewById(R.id.checkbox);

        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSelected = !selectAllCheckBox.isChecked();
                selectAllCheckBox.setChecked(isSelected);
                for (int i = 0; i < lockedChats.size(); i++) {
                    ((ChatEntry) lockedChats.get(i)).setSelected(isSelected);
                }
                chatAdapter.notifyDataSetChanged();
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.chat_lock_unlock, container, false);
        setHasOptionsMenu(true);
        emptyText = v.findViewById(R.id.textView_not_apps);
        chatListView = v.findViewById(R.id.listView);
        unlockButton = v.findViewById(R.id.btn_unlock);
        // lockedChats may still be null here if the database load has not finished. In that case
        // the empty text shows until the posted result calls showChats again.
        showChats(lockedChats);
        if (AppConstants.debugEnabled)
            System.out.println("LFW debug step 65 Inside ChatLockUnlockFragment() 65 ");
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // count selected chats, stopping once a second one is found
                int deleteCount = 0;
                for (int i = lockedChats.size()-1; 0<=i; i--) {

                    if (((ChatEntry) lockedChats.get(i)).isSelected()) {
                        deleteCount++;
                        if(deleteCount<=1)
                            continue;
                        else
                        break;
                    }
                }
                // The count stops at two, so showDeleteConfirmation receives 1 or 2. For example,
                // five selected chats give 2, and no selection gives a toast instead of the
                // dialog.
                if (deleteCount > 0)
                    showDeleteConfirmation(deleteCount);
                else
                    Toast.makeText(getActivity(), "No chat selected.", Toast.LENGTH_SHORT).show();
            }
        });

        return v;
    }

    /**
     * Called through ChatSelectionListener when a row changes. Because selected starts at -1, it
     * ends one below the number of selected chats, so comparing it with size-1 tests that every
     * chat is selected. For example, with 3 chats all selected, selected is 2 and size-1 is 2, so
     * the box is checked. Any unselected chat unchecks it.
     */
    public final void updateSelectAll(boolean isSelect) {

        int selected = -1, unselected = 0;
        for (int i = lockedChats.size()-1; 0<=i; i--) {
            if (((ChatEntry) lockedChats.get(i)).isSelected()) {
                selected++;
            } else {
                unselected++;
            }
        }
        Log.e("IsSelect", "IsSelect  " + isSelect);
        Log.e("selected", "selected  " + selected);
        Log.e("unselected", "unselected  " + unselected);
        if (isSelect && selected == lockedChats.size()-1) {
            selectAllCheckBox.setChecked(true);
        } else if (unselected > 0) {
            selectAllCheckBox.setChecked(false);
        }

    }

    public void deleteSelectedChats() {
        if (AppConstants.debugEnabled)
            System.out.println("LFW debug step 71 Inside ChatLockUnlockFragment() deleteFromSerialized() 229  ");
        // The walk runs from the end, so removing index i does not shift the entries still to be
        // visited.
        for (int i = lockedChats.size()-1; 0 <= i; i--) {
            if (((ChatEntry) lockedChats.get(i)).isSelected()) {
                // Removing the chat whose name matches the stored chat name also clears that
                // preference.
                if (((ChatEntry) lockedChats.get(i)).getName().equals(AppPrefs.getLockedChatName())) {
                    AppPrefs.setLockedChatName("");
                }

                if (AppConstants.debugEnabled)
                    System.out.println("LFW debug step 72 Inside ChatLockUnlockFragment() deleteFromSerialized() 237  ");
                lockedChats.remove(i);

            }


        }

        try {

            // When chats remain, the table is cleared and each remaining chat is inserted again.
            // Each of these database calls is queued as its own executor task.
            if (lockedChats.size() > 0)
                AppExecutors.getInstance().backgroundExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        database.chatDao().deleteAll();
                        if (AppConstants.debugEnabled)
                            System.out.println("LFW debug step 73 Inside ChatLockUnlockFragment() deleteFromSerialized() 252  ");
                    }
                });

            if (lockedChats.size() > 0) {

                for (int i = 0; i < lockedChats.size(); i++) {

                    // Each copy is built on the main thread before its task is queued, so the task
                    // never reads lockedChats later.
                    final ChatEntry chat = new ChatEntry(((ChatEntry) lockedChats.get(i)).getName(),
                            ((ChatEntry) lockedChats.get(i)).isLocked(),
                            ((ChatEntry) lockedChats.get(i)).isSelected(),
                            ((ChatEntry) lockedChats.get(i)).getColorIndex());
                    try {

                        AppExecutors.getInstance().backgroundExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                database.chatDao().insert(
                                        chat);
                            }
                        });
                    } catch (final Exception ex) {
                        ex.printStackTrace();
                        if (AppConstants.debugEnabled)
                            System.out.println("Exception = " + ex.getMessage());

                    }
                }
            }


            // The deleteAll above runs only when chats remain. This check clears the table when
            // select-all is checked. If nothing remains and the box is unchecked, no database call
            // is made.
            if (selectAllCheckBox.isChecked()) {
                AppExecutors.getInstance().backgroundExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        database.chatDao().deleteAll();
                    }
                });
            }

            if (AppConstants.debugEnabled)
                System.out.println("LFW debug step 74 Inside ChatLockUnlockFragment() deleteFromSerialized() 290  ");

        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        {
            // The adapter is redrawn at once. The toast and the switch to the empty view are
            // posted to the main looper, so they run after this method returns.
            chatAdapter.notifyDataSetChanged();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(getActivity(), "Removed Successfully", Toast.LENGTH_SHORT).show();
                    chatListView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);

                }
            });
        }
        // The method ends by leaving this screen through the activity's back handling.
        getActivity().onBackPressed();

    }

    public void showChats(List chatArray) {

        if (AppConstants.debugEnabled)
            System.out.println("LFW debug step 68 Inside ChatLockUnlockFragment() setAdapter() 173  ");
        // A null or empty list hides the list and shows the empty-state text.
        if (chatArray == null || chatArray.size() <= 0) {
            chatListView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            chatListView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            // The adapter is built once and bound to the list view. Later calls only ask it to
            // redraw.
            if (chatAdapter == null) {
                chatAdapter = new DeleteChatAdapter(getActivity(), chatArray, new ChatSelectionListener() {
                    @Override
                    public void onSelectionChanged(boolean isSelect) {
                        updateSelectAll(isSelect);
                    }
                });
                chatListView.setAdapter(chatAdapter);
                if (AppConstants.debugEnabled)
                    System.out.println("LFW debug step 69 Inside ChatLockUnlockFragment() setAdapter() 188  ");
            } else {

                chatAdapter.notifyDataSetChanged();
            }
            chatAdapter.initialized = false;

        }

    }

    public void showDeleteConfirmation(int deleteCount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.send_email_dialog, null);
        builder.setView(dialogView);
        builder.setCancelable(true);

        // The banner frame comes from the dialog layout. It takes a banner when either condition
        // below holds.
        FrameLayout adFrame = dialogView.findViewById(R.id.id_FrameLayout_adp);
        // The banner loads under either condition; both can hold for the same user, and the frame
        // takes one banner.
        if (AppPrefs.isNewUser() && PromoHelper.isKidsBundleInstalled(getActivity()) && !PromoHelper.isFixerBundleInstalled(getActivity())) {
            AdHelper.loadBanner(adFrame, getActivity(), 80);
        } else if ((!AppPrefs.isNewUser() && !PromoHelper.isKidsBundleInstalled(getActivity())) || (AppPrefs.isNewUser() && PromoHelper.isKidsBundleInstalled(getActivity())) || (AppPrefs.isNewUser() && !PromoHelper.isFixerBundleInstalled(getActivity()))) {
            AdHelper.loadBanner(adFrame, getActivity(), 80);
        }

        TextView titleMessage = dialogView.findViewById(R.id.titleMessage);
        TextView title = dialogView.findViewById(R.id.title);
        title.setVisibility(View.GONE);
        TextView okButton = dialogView.findViewById(R.id.txtOk);
        okButton.setText(getActivity().getResources().getString(R.string.yes));
        TextView cancelButton = dialogView.findViewById(R.id.txtCancel);
        cancelButton.setText(getActivity().getResources().getString(R.string.no));


        title.setText(getResources().getString(R.string.del_confirm_title));

        titleMessage.setText(getResources().getString(R.string.del_confirm_msg));

        // Yes dismisses the dialog before deleting, because deleteSelectedChats ends by going back
        // from this screen.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // confirmDialog is assigned just before show, at the end of this method, so by the
                // time a button is tapped it refers to this dialog.
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                deleteSelectedChats();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
            }
        });

        confirmDialog = builder.create();
        confirmDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConstants.debugEnabled)
            System.out.println("LFW debug step 66 Inside ChatLockUnlockFragment() 114 ");
        // The database handle is taken before either loading path, so the load and delete code can
        // both use it.
        database = AppDatabase.getInstance(getActivity());

        // The home screen hands over its chat list, so the list and menu have it from the start.
        if (getArguments() != null && getArguments().getSerializable("chat_list") != null) {
            lockedChats = (List) getArguments().getSerializable("chat_list");
            return;
        }
        // Without it, the chats are loaded on the executor and handed to the main thread, which
        // shows them and builds the menu again if the view was created first.
        AppExecutors.getInstance().backgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // getAll runs on the executor. Its result is posted to the main thread, so
                // lockedChats is only assigned there.
                final List chats = database.chatDao().getAll();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        lockedChats = chats;
                        if (getView() != null) {
                            showChats(lockedChats);
                            getActivity().invalidateOptionsMenu();
                        }
                    }
                });

                if (AppConstants.debugEnabled)
                    System.out.println("LFW debug step 67 Inside ChatLockUnlockFragment() 123 person.size() = "
                            + chats.size());
            }
        });
    }
}
