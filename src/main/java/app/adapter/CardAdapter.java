/*
 * Shows FeedbackOption cards, each with a title and a checkbox, in a RecyclerView, and after any
 * tap leaves exactly one option checked. onCreateViewHolder inflates the card layout into a
 * CardViewHolder, and bindCard fills it from the shared items list and wires the checkbox click.
 * Checked flags are changed in place in that list, so a caller can read the choice back from the
 * same list it passed in.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsafen.lockerforwhatsapp.R;

import java.util.ArrayList;

import app.model.FeedbackOption;

public class CardAdapter extends RecyclerView.Adapter {

    public ArrayList<FeedbackOption> items;

    public CardAdapter(ArrayList<FeedbackOption> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CardViewHolder instances.
        bindCard((CardViewHolder) holder, position);

    }

    public void bindCard(final CardViewHolder holder, final int position) {
        holder.titleView.setText(items.get(position).getText());
        holder.checkBox.setChecked(items.get(position).isChecked());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every flag is cleared first, so the tapped item is unchecked when tested below
                // and ends up checked; for example, tapping row 2 of three leaves only row 2
                // checked.
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setChecked(false);
                }
                if (items.get(position).isChecked()) {
                    holder.checkBox.setChecked(false);
                    items.get(position).setChecked(false);
                } else {
                    holder.checkBox.setChecked(true);
                    items.get(position).setChecked(true);
                }
                // A full refresh is needed because the other rows' checkboxes still show their old
                // state on screen.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview, parent, false);
        return new CardViewHolder(v);
    }



    public static class CardViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public TextView titleView;
        public CardViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.rd1);
            titleView = itemView.findViewById(R.id.txt1);
        }
    }
}
