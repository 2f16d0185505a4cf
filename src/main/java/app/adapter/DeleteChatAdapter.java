/*
 * Lists ChatEntry rows with a name, a colored initial and a checkbox so that chats can be picked.
 * Tapping a checkbox flips the entry's selected flag in the shared items list, passes the new
 * state to the ChatSelectionListener and redraws the list. The caller reads the chosen chats back
 * from the same list it passed in.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalsafen.lockerforwhatsapp.R;

import app.locker.CommonUtils;
import app.model.ChatEntry;
import app.settings.ChatSelectionListener;

import java.util.ArrayList;
import java.util.List;

public class DeleteChatAdapter extends BaseAdapter {

    public Context context;
    /**
     * The constructor replaces this empty list with the caller's list, which is then shared and
     * changed in place.
     */
    public List<ChatEntry> items = new ArrayList<>();
    public LayoutInflater inflater;
    public int[] colors;
    public boolean initialized;

    public ChatSelectionListener listener;

    public DeleteChatAdapter(Context context, List<ChatEntry> items, ChatSelectionListener listener) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.colors = context.getResources().getIntArray(R.array.random_colors);
        this.initialized = false;
        this.listener = listener;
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new holder is made on each call but is replaced by the tagged one when the view is
        // recycled, so every field below is set again for the current row.
        DeleteViewHolder holder = new DeleteViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.delete_chat_list_adapter_item, null);

            //get the references from layout file
            holder.nameView = convertView.findViewById(R.id.textView_name);
            holder.initialView = convertView.findViewById(R.id.apphabet_text);
            holder.checkBox = convertView.findViewById(R.id.checkbox);

            convertView.setTag(holder);

        } else {
            holder = (DeleteViewHolder) convertView.getTag();
        }
        ChatEntry chat = getItem(position);

        // Storing the position lets the click handler find the row currently bound to this
        // recycled view.
        holder.checkBox.setTag(position);
        // The initial's background must be a GradientDrawable for the cast below, and colorIndex
        // must fall within the random_colors array.
        holder.initialView.setText(CommonUtils.capitalizeFirst(chat.getName()));
        ((GradientDrawable) holder.initialView.getBackground()).setColor(colors[chat.getColorIndex()]);
        holder.nameView.setText(chat.getName());
        holder.checkBox.setChecked(chat.isSelected());


        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                ChatEntry chat = items.get(pos);
                // The listener receives the new state, true when the chat was just selected, and
                // notifyDataSetChanged redraws every row from the updated flags.
                boolean selected = chat.isSelected();

                chat.setSelected(!selected);
                listener.onSelectionChanged(!selected);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }


    public class DeleteViewHolder {
        public TextView nameView;
        public TextView initialView;
        public CheckBox checkBox;
    }
}
