/*
 * Shows ChoiceItem entries as single-choice checked rows. Tapping a row checks it and unchecks
 * every other item in the shared items list, then redraws the list. findCheckedIndex reads the
 * current choice back from the same flags.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.dalsafen.lockerforwhatsapp.R;

import java.util.ArrayList;

import app.model.ChoiceItem;

public class SingleChoiceAdapter extends BaseAdapter {

    public ArrayList<ChoiceItem> items;
    public int selected;

    public SingleChoiceAdapter(ArrayList<ChoiceItem> items, int selected) {
        this.items = items;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ChoiceItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Both branches bind the row, so a recycled view always shows the current position's text
        // and checked state.
        if (convertView == null) {
            // inflate the layout
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.simple_list_item_single_choice, parent, false);

            SingleChoiceViewHolder holder = new SingleChoiceViewHolder(convertView);

            bindItem(holder, position);

            convertView.setTag(holder);
        } else {
            SingleChoiceViewHolder holder = (SingleChoiceViewHolder) convertView.getTag();
            bindItem(holder, position);
        }

        return convertView;

    }

    /**
     * The listener captures this position; because bindItem runs on every getView, a recycled view
     * gets a new listener for its current row.
     */
    public final void bindItem(final SingleChoiceViewHolder holder, final int position) {
        holder.checkedText.setText(items.get(position).text);
        holder.checkedText.setChecked(items.get(position).checked);
        holder.checkedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the tapped item ends up checked; for example, tapping row 1 of three sets
                // the flags to false, true, false.
                for (int i = 0; i < items.size(); i++) {
                    if (i == position) {
                        items.get(i).checked = true;
                    } else
                        items.get(i).checked = false;
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns the first checked index, or 0 when none is checked, so having no choice and choosing
     * the first row give the same result.
     */
    public int findCheckedIndex() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).checked) {
                return i;
            }
        }
        return 0;
    }

    public class SingleChoiceViewHolder {
        public CheckedTextView checkedText;

        public SingleChoiceViewHolder(View itemView) {
            checkedText = itemView.findViewById(R.id.text1);
        }

    }
}
