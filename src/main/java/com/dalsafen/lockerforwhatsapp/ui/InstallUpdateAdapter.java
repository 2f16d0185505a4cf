/*
 * Binds a list of suggested apps into RecyclerView rows, showing each app's name, description,
 * icon and whether its package is currently installed. The adapter keeps the context and list it
 * was built with. onCreateViewHolder inflates a row and caches its views in InstallViewHolder, and
 * onBindViewHolder hands each row to bindItem. Install state is looked up through PromoHelper each
 * time a row is bound and again on each tap, so calling notifyDataSetChanged after the user
 * returns refreshes the status icons and text.
 */
package com.dalsafen.lockerforwhatsapp.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsafen.lockerforwhatsapp.R;

import app.promo.PromoHelper;

import java.util.List;

/**
 * Recycler view item adapter to display list of suggested apps to install if needed
 */

public class InstallUpdateAdapter extends RecyclerView.Adapter {

    /**
     * Elements are stored untyped and cast to UpgradeInstallApps.AppEntry in bindItem, so any
     * other element type fails with a ClassCastException when its row is bound.
     */
    public List items;
    public Context context;

    @Override
    public InstallViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.install_update_item, viewGroup, false);
        return new InstallViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        InstallViewHolder itemHolder = (InstallViewHolder) viewHolder;
        bindItem(itemHolder, position);
    }

    public void bindItem(InstallViewHolder itemHolder, int position) {
        final UpgradeInstallApps.AppEntry entry = (UpgradeInstallApps.AppEntry) items.get(position);
        itemHolder.nameText.setText(entry.appName);
        itemHolder.descriptionText.setText(entry.description);
        itemHolder.icon.setImageResource(entry.iconRes);
        // The icon and the text below query the install state in two separate calls, one for each
        // view.
        itemHolder.installStatusIcon.setImageResource(PromoHelper.isPackageInstalled(context, entry.packageName) ? R.drawable.installed : R.drawable.install_not);
        itemHolder.installedText.setText(PromoHelper.isPackageInstalled(context, entry.packageName) ? context.getString(R.string.alreadyInstalled) : context.getString(R.string.tap_to_install_app));

        // The click re-checks the install state instead of reusing the value from bind time, so a
        // package installed after binding shows the toast rather than opening the upgrade page.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PromoHelper.isPackageInstalled(context, entry.packageName)) {
                    Toast.makeText(context, context.getString(R.string.alreadyInstalled_msg), Toast.LENGTH_SHORT).show();
                } else {
                    PromoHelper.openUpgradePage(context, entry.packageName);
                }
            }
        });
    }

    public InstallUpdateAdapter(Context context, List items) {
        this.items = items;
        this.context = context;
    }


    public static class InstallViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView nameText;
        public TextView descriptionText;
        public TextView installedText;
        public ImageView installStatusIcon;
        /**
         * This field hides ViewHolder's own itemView and holds the child with id view, so bindItem
         * attaches the click listener to that child rather than to the row's root view.
         */
        public View itemView;

        public InstallViewHolder(View v) {
            super(v);
            this.icon = v.findViewById(R.id.app_icon);
            this.installStatusIcon = v.findViewById(R.id.installed_or_noticon);
            this.nameText = v.findViewById(R.id.app_name);
            this.descriptionText = v.findViewById(R.id.des);
            this.installedText = v.findViewById(R.id.alreadyInstalled);
            this.itemView=v.findViewById(R.id.view);
        }
    }

}
