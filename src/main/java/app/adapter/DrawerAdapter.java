/*
 * Fills a navigation drawer from parallel title and icon arrays, one row per title, and sends taps
 * to a DrawerItemClickListener with the row position. Fixed positions get special handling during
 * binding. Row 3 is always hidden, and rows 3 and 8 show section headers instead of a divider.
 * Rows 7 and 8 show an ads label, row 10 is hidden on Samsung devices, and row 12 is hidden once
 * an email is linked and may have its title replaced. Views are recycled, so each of these
 * visibility settings is written again on every bind.
 */
package app.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsafen.lockerforwhatsapp.R;

import app.locker.AppPrefs;
import app.promo.PromoHelper;
import app.settings.DrawerItemClickListener;

public class DrawerAdapter extends BaseAdapter {
    public Context context;
    public String[] titles;
    /**
     * Icon resources, indexed by the same row position as titles.
     */
    public TypedArray icons;
    public LayoutInflater inflater;
    /**
     * Read once per adapter and checked for "samsung", ignoring case, to hide row 10.
     */
    public String manufacturer = Build.MANUFACTURER;

    public DrawerItemClickListener listener;

    public DrawerAdapter(Context context, String[] titles, TypedArray icons, DrawerItemClickListener listener) {
        this.context = context;
        this.titles = titles;
        this.icons = icons;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public String getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DrawerViewHolder holder = new DrawerViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.drawer_adapter_item, null);
            holder.titleView = convertView.findViewById(R.id.textView_name);
            holder.headerView = convertView.findViewById(R.id.header);
            holder.drawerIconView = convertView.findViewById(R.id.icon);
            holder.divider = convertView.findViewById(R.id.view);
            holder.rootView = convertView.findViewById(R.id.rootView);
            holder.adsView = convertView.findViewById(R.id.txtAds);
            convertView.setTag(holder);
        } else {
            holder = (DrawerViewHolder) convertView.getTag();
        }

        holder.titleView.setText(titles[position]);
        try {
            // An exception here is logged and binding goes on, leaving whatever icon the recycled
            // view already had.
            holder.drawerIconView.setImageResource(icons.getResourceId(position, -1));
        }catch (Exception e){
            e.printStackTrace();
        }
        // The position tag lets the click listener report the row currently bound to this recycled
        // view.
        holder.rootView.setTag(position);

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                listener.onDrawerItemClick(pos);
            }
        });

        // Set on every bind, so a recycled row shows the label only at 7 and 8.
        holder.adsView.setVisibility(position == 7 || position == 8 ? View.VISIBLE : View.GONE);

        // This hide is overwritten by the Samsung check below, so the same check is repeated after
        // it.
        if (position == 3) {
            holder.rootView.setVisibility(View.GONE);
        }

        // Rows 3 and 8 start sections: they show a header and no divider, and every other row the
        // reverse.
        if (position != 3 && position != 8) {
            holder.headerView.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            if (position == 3)
                holder.headerView.setText(context.getResources().getString(R.string.communication));
            else if (position == 8)
                holder.headerView.setText(context.getResources().getString(R.string.security));
            holder.divider.setVisibility(View.GONE);
                holder.headerView.setVisibility(View.VISIBLE);
        }

        // Resets visibility for every row, so a view hidden as row 3, 10 or 12 shows again when
        // recycled elsewhere; on a Samsung device row 10 stays hidden.
        holder.rootView.setVisibility(position == 10 && manufacturer.toLowerCase().contains("samsung") ? View.GONE : View.VISIBLE);

        // Must come after the reset above, or row 3 would become visible again.
        if (position == 3)
            holder.rootView.setVisibility(View.GONE);

        // Row 12 is shown only while no email is linked, and its title goes through bindTitle.
        if (position == 12) {
            holder.rootView.setVisibility(AppPrefs.hasLinkedEmail() ? View.GONE : View.VISIBLE);
            Integer .parseInt(AppPrefs.getAppVersion());
            Integer.parseInt(AppPrefs.getOldVersion());
            bindTitle(holder.titleView,titles[position]);
        }

        return convertView;
    }

    /**
     * The condition reduces to: fixer bundle installed, or not a new user and kids bundle
     * installed. For example, a new user with only the kids bundle keeps the plain title, while
     * any user with the fixer bundle sees the upgrade text.
     */
    public final void bindTitle(TextView titleView, String title) {
        if ((!(AppPrefs.isNewUser()) && (PromoHelper.isKidsBundleInstalled(context)))
                || (((!(AppPrefs.isNewUser())) || (!(PromoHelper.isKidsBundleInstalled(context))) || (PromoHelper.isFixerBundleInstalled(context)))
                && (((AppPrefs.isNewUser()) && (PromoHelper.isFixerBundleInstalled(context)))
                || ((!(AppPrefs.isNewUser())) && (PromoHelper.isFixerBundleInstalled(context)))
                || ((AppPrefs.isNewUser()) && (PromoHelper.isFixerBundleInstalled(context)) && (PromoHelper.isKidsBundleInstalled(context))))))
            titleView.setText(context.getString(R.string.paytoupgrade));
        else
            titleView.setText(title);
    }

    public class DrawerViewHolder {
        public TextView titleView;
        public ImageView drawerIconView;
        public View divider;
        public TextView headerView;
        public View rootView;
        public TextView adsView;
    }
}
