/*
 * Binds a ListView of ChatEntry rows, each with a name, a colored initial and a lock checkbox. For
 * users with no linked email and no fixer bundle, it also puts a suggested app into rows 3, 6, 9
 * and so on. findNextSuggestion hands out suggestions in turn from the application's slider list
 * and remembers its place in lastAdIndex, and adCache keeps each row's suggestion so scrolling
 * back shows the same app. Tapping a lock toggles the entry in the shared items list and reports
 * the change to the ChatLockListener, but a free user who already has two locked chats may be sent
 * to the upgrade screen instead.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsafen.lockerforwhatsapp.R;
import com.dalsafen.lockerforwhatsapp.UILApplication;
import com.dalsafen.lockerforwhatsapp.ui.UpgradeOption;

import app.promo.PromoHelper;
import app.locker.AppConstants;
import app.locker.AppPrefs;
import app.locker.CommonUtils;
import app.locker.VirusNagDialog;
import app.model.ChatEntry;
import app.chat.ChatLockListener;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatLockAdapter extends BaseAdapter {

    public Context context;
    public List<ChatEntry> items;
    public LayoutInflater inflater;
    /**
     * Color table from resources; each entry's colorIndex must be a valid index into it.
     */
    public int[] colors;
    public boolean initialized;

    public ChatLockListener listener;

    public ChatLockAdapter(Context context, ChatLockListener listener, List<ChatEntry> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.colors = context.getResources().getIntArray(R.array.random_colors);
        this.initialized = false;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ChatEntry getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Maps a row position to the suggestion shown there; a value can be null when no suggestion
     * was found for that row.
     */
    public LinkedHashMap adCache = new LinkedHashMap();

    /**
     * Index in the slider list of the last suggestion handed out; -1 means the next search starts
     * from the first item.
     */
    public int lastAdIndex = -1;

    // Returns the next suggested app after the last one shown that is not installed yet
    public VirusNagDialog.SliderItem findNextSuggestion(Context context) {
        List slideItems = UILApplication.getInstance().getSliderItems();
        int count = slideItems.size();
        // Once the last item has been used the search wraps to the start: with 4 items and
        // lastAdIndex 3, it becomes -1 and index 0 is tried first.
        if (lastAdIndex >= count - 1) {
            lastAdIndex = -1;
        }
        // Skips indices up to lastAdIndex and apps already installed; with lastAdIndex 1 and item
        // 2 installed, item 3 is returned and stored. If nothing past lastAdIndex qualifies, null
        // is returned and lastAdIndex is kept, with no wrap.
        for (int k = 0; k < count; k++) {
            if ((PromoHelper.isPackageInstalled(context, ((VirusNagDialog.SliderItem) slideItems.get(k)).getPackageName())) || (k <= lastAdIndex))
                continue;
            lastAdIndex = k;
            return ((VirusNagDialog.SliderItem) slideItems.get(k));
        }
        return null;
    }

    // Rebuilds the cache and returns the suggestion cached three rows further down, if any
    public final VirusNagDialog.SliderItem reuseAdAt(LinkedHashMap cache, int position) {
        // Copying every entry except this position's drops the row's stale suggestion, so the next
        // bind of that row finds no cache entry and asks findNextSuggestion for a new one; the
        // returned item is not stored under position.
        LinkedHashMap copy = new LinkedHashMap();
        Iterator iterator = cache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if ((Integer) entry.getKey() == position)
                continue;
            copy.put((Integer) entry.getKey(), (VirusNagDialog.SliderItem) entry.getValue());
        }
        cache.clear();
        cache.putAll(copy);
        // Ad rows are multiples of three, so position + 3 is the next ad row down.
        if (cache.containsKey(position + 3))
            return (VirusNagDialog.SliderItem) cache.get(position + 3);
        return null;
    }

    /**
     * A new holder is made on each call but is replaced by the tagged one when a view is recycled;
     * all row state is set again below because a recycled view keeps what its previous row set.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChatViewHolder holder = new ChatViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.block_chat_list_adapter_item, null);

            //get the references from layout file
            holder.nameView = convertView.findViewById(R.id.textView_name);
            holder.initialView = convertView.findViewById(R.id.apphabet_text);
            holder.lockBox = convertView.findViewById(R.id.lock);
            holder.adContainer = convertView.findViewById(R.id.adnag);
            holder.iconView = convertView.findViewById(R.id.app_icon);
            holder.adTitleView = convertView.findViewById(R.id.textView_name_);
            convertView.setTag(holder);
        } else {
            holder = (ChatViewHolder) convertView.getTag();
        }
        ChatEntry chat = getItem(position);

        holder.nameView.setText(chat.getName());
        // The position is stored on the checkbox so its click handler acts on the row currently
        // bound, not the one the view was first made for.
        holder.lockBox.setTag(position);
        holder.lockBox.setChecked(chat.isLocked());

        holder.initialView.setText(CommonUtils.capitalizeFirst(chat.getName()));
        ((GradientDrawable) holder.initialView.getBackground()).setColor(colors[chat.getColorIndex()]);
        // every third row after the first two shows a suggested app for free users
        if (!(AppPrefs.hasLinkedEmail())
                && (!(PromoHelper.isFixerBundleInstalled(context)))
                && ((position > 1) && ((position % 3) == 0))) {
            // Only rows 3, 6, 9 and so on get here; row 0 is a multiple of three but fails
            // position > 1.
            VirusNagDialog.SliderItem sliderItem;
            // A cached null counts as missing, so a row that got no suggestion searches again on
            // each bind; if the cached app has since been installed, the cache is pruned instead.
            if (adCache.get(position) != null) {
                sliderItem = (VirusNagDialog.SliderItem) adCache.get(position);
                if (PromoHelper.isPackageInstalled(context,sliderItem.getPackageName()))
                    sliderItem = reuseAdAt(adCache, position);
            } else {
                sliderItem = findNextSuggestion(context);
                adCache.put(position, sliderItem);
            }
            if (sliderItem != null) {
                holder.adTitleView.setText(sliderItem.getAppName());
                holder.iconView.setImageResource(sliderItem.getIconResId());
                holder.adContainer.setVisibility(View.VISIBLE);
            } else {
                holder.adContainer.setVisibility(View.GONE);
            }
            // The click handler reads the suggestion back from this tag.
            holder.adContainer.setTag(sliderItem);
        } else {
            holder.adContainer.setVisibility(View.GONE);
        }
        holder.adContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VirusNagDialog.SliderItem tag = (VirusNagDialog.SliderItem) view.getTag();
                PromoHelper.openAppInStore(context, tag.getPackageName(), false);
            }
        });

        holder.lockBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                ChatEntry chat = items.get(pos);
                // free users locking more than two chats are sent to the upgrade screen
                if (!(chat.isLocked()) && (hasTwoLocked(items)) && (!(AppPrefs.hasLinkedEmail())) && (!(PromoHelper.isFixerBundleInstalled(context)))) {
                    // The lock is refused only when the ad timer has elapsed; otherwise the code
                    // falls through and the chat is locked anyway. Before the upgrade screen
                    // opens, the time is recorded and the passcode flag cleared, and the
                    // transition call requires the context to be an Activity.
                    if (AppPrefs.isAdTimeElapsed()) {
                        AppPrefs.setPurchaseLockTime(System.currentTimeMillis());
                        AppPrefs.setPasscodeNeeded(false);
                        context.startActivity(new Intent(context, UpgradeOption.class).putExtra(AppConstants.screenOpenTagKey, "Purchase screen opening from adapter locking more chats"));
                        ((Activity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        return;
                    }
                }
                // The listener gets the state from before the toggle, so true means the chat was
                // just unlocked.
                boolean selected = chat.isLocked();
                chat.setLocked(!selected);
                items.set(pos, chat);
                listener.onLockChanged(selected, pos, items.get(pos).getName(), items.get(pos).getColorIndex(), items.get(pos).chatId);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Counts locked chats and stops as soon as two are found; an empty list or one with a single
     * locked chat gives false.
     */
    public final boolean hasTwoLocked(List<ChatEntry> items) {
        int lockedCount = 0;
        for (ChatEntry chat : items) {
            if (chat.isLocked()) lockedCount++;
            if (lockedCount >= 2) break;
        }
        return lockedCount >= 2;
    }


    public class ChatViewHolder {
        public TextView nameView;
        public TextView initialView;
        public CheckBox lockBox;
        public LinearLayout adContainer;
        public ImageView iconView;
        public TextView adTitleView;
    }
}
