package com.dalsafen.lockerforwhatsapp.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalsafen.lockerforwhatsapp.R;

import core.license.helper.PlanChecker;
import core.locker.app.util.AppPreferences;
import core.locker.app.util.SystemSettingsHelper;

import java.util.Calendar;

/**
 * Shows app information.
 */
public class AboutFrament extends Fragment {

    /**
     * These view fields are filled in onCreateView and stay null until it runs; the click handlers
     * and updatePlanText read them afterwards.
     */
    public TextView appVersionText, urlText, copyrightText,planText,ampText,privacyText,termsText;
    public ImageView rateImage;


    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("About");
        Integer.parseInt(AppPreferences.getAppVersionCode());
        Integer.parseInt(AppPreferences.getLatestVersionCode());
        // planText is assigned only in onCreateView, so this call needs onCreateView to have run
        // first or it throws NullPointerException.
        updatePlanText();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu removes any options items the host activity added, so this screen
        // shows none; this callback only runs because setHasOptionsMenu(true) is called in
        // onCreateView.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about, container, false);
        try {
            // The lookups and listener setup sit inside the try because getPackageInfo can throw
            // NameNotFoundException.
            setHasOptionsMenu(true);
            appVersionText = (TextView) view.findViewById(R.id.app_version);
            urlText = (TextView) view.findViewById(R.id.url);
            copyrightText = (TextView) view.findViewById(R.id.copyright);
            rateImage = (ImageView) view.findViewById(R.id.rate_me);
            planText = (TextView) view.findViewById(R.id.aboutplan);
            ampText=(TextView) view.findViewById(R.id.andtextview);
            privacyText=(TextView) view.findViewById(R.id.privacy_policy);
            termsText=(TextView) view.findViewById(R.id.terms_of_use);


            copyrightText.setText(getResources().getString(R.string.copyright, "" + Calendar.getInstance().get(Calendar.YEAR)));

            // If this lookup throws, the catch block skips every later step, so the version, HTML
            // labels and all four click handlers stay unset, but the inflated view is still
            // returned.
            String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            appVersionText.setText(" : " + version);
            // Html.fromHtml turns markup in these string resources into styled text before it is
            // shown.
            ampText.setText(Html.fromHtml(getString(R.string.amp)));
            privacyText.setText(Html.fromHtml(getString(R.string.privacypolicy)));
            termsText.setText(Html.fromHtml(getString(R.string.termsofuse)));

            urlText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SystemSettingsHelper.openUrl(getActivity(), "https://www.vendor.example/");
                }
            });

            rateImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the Play Store details address from this app's own package name, so
                    // the rate button always points at the installed package.
                    SystemSettingsHelper.openUrl(getActivity(), "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                }
            });

            privacyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SystemSettingsHelper.openUrl(getActivity(), "https://www.vendor.example/privacy-policy");
                }
            });
            termsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SystemSettingsHelper.openUrl(getActivity(), "https://www.vendor.example/terms-of-use");
                }
            });


        } catch (PackageManager.NameNotFoundException e) {
            // The exception is only printed; the fragment still shows, with whatever was set
            // before the failure.
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Sets planText to R.string.currentplan, a space and a plan name taken from
     * AppPreferences.isLicensed and PlanChecker's trial and upgraded flags. Taken as a whole, the
     * branches show "Free upgraded user" whenever isUpgraded is true, or when the app is
     * unlicensed and in trial. Every other case shows "Trial user". For example, licensed, not
     * upgraded and not in trial reaches the final else and shows "Trial user". The method needs
     * planText to be set and the fragment to be attached to an activity.
     */
    public final void updatePlanText(){
        // Branch order matters: the first test that matches decides the label, so an unlicensed
        // trial user gets "Free upgraded user" before any upgraded test is reached.
        if(!AppPreferences.isLicensed() && PlanChecker.isTrial(getActivity())){
            planText.setText(getString(R.string.currentplan)+" "+"Free upgraded user");
        }
        else if(AppPreferences.isLicensed() && PlanChecker.isTrial(getActivity())&&!PlanChecker.isUpgraded(getActivity()))
        {
            planText.setText(getString(R.string.currentplan)+" "+"Trial user");
        }
        else if(AppPreferences.isLicensed() && PlanChecker.isUpgraded(getActivity()))
        {
            planText.setText(getString(R.string.currentplan)+" "+"Free upgraded user");
        }
        else if (!AppPreferences.isLicensed() && PlanChecker.isUpgraded(getActivity())){
            planText.setText(getString(R.string.currentplan)+" "+"Free upgraded user");
        }
        else if (AppPreferences.isLicensed() && !PlanChecker.isUpgraded(getActivity()) && PlanChecker.isTrial(getActivity())){
            planText.setText(getString(R.string.currentplan)+" "+"Trial user");
        }
        else if (AppPreferences.isLicensed() && PlanChecker.isUpgraded(getActivity()) && PlanChecker.isTrial(getActivity())){
            planText.setText(getString(R.string.currentplan)+" "+"Free upgraded user");
        }
        else {
            planText.setText(getString(R.string.currentplan)+" "+"Trial user");
        }
    }
}
