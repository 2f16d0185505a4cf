package app.settings;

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

import app.locker.CommonUtils;
import app.locker.AppPrefs;
import app.promo.PromoHelper;

import com.dalsafen.lockerforwhatsapp.R;

import java.util.Calendar;

public class AboutFragment extends Fragment {

    public TextView appVersionText, urlText, copyrightText, planText, andText;
    public ImageView rateMeView;
    public TextView privacyPolicyText, termsText;

    /**
     * Each check below overwrites planText, so the last one that matches wins. A linked email
     * gives premium. Without one, either promo bundle gives the free-upgrade text, and having
     * neither gives trial. For example, a user with the kids bundle and a linked email ends on
     * premium.
     */
    private void updatePlanText() {
        if (PromoHelper.isFixerBundleInstalled(getActivity()) || PromoHelper.isKidsBundleInstalled(getActivity())) {
            planText.setText(getString(R.string.currentplan) + getString(R.string.free_upgrade_user));
        } else {
            planText.setText(getString(R.string.currentplan) + getString(R.string.trial_user));

        }
        if (!AppPrefs.hasLinkedEmail()) {
            if (AppPrefs.isNewUser() && !PromoHelper.isKidsBundleInstalled(getActivity()) && !PromoHelper.isFixerBundleInstalled(getActivity())) {
                planText.setText(getString(R.string.currentplan) + getString(R.string.trial_user));
            }
        }
        if (AppPrefs.hasLinkedEmail()) {
            planText.setText(getString(R.string.currentplan) + getString(R.string.premium_user));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu drops the items already in it, so this screen shows no options.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.about, container, false);

        try {
            // This makes the fragment receive onCreateOptionsMenu, where the menu is cleared.
            setHasOptionsMenu(true);
            appVersionText = v.findViewById(R.id.app_version);
            urlText = v.findViewById(R.id.url);
            copyrightText = v.findViewById(R.id.copyright);
            rateMeView = v.findViewById(R.id.rate_me);

            planText = v.findViewById(R.id.aboutplan);

            andText = v.findViewById(R.id.andtextview);

            privacyPolicyText = v.findViewById(R.id.privacy_policy);
            termsText = v.findViewById(R.id.terms_of_use);

            copyrightText.setText(getResources().getString(R.string.copyright, "" + Calendar.getInstance().get(Calendar.YEAR)));
            // getPackageInfo can throw NameNotFoundException, which the surrounding try catches.
            // When it does, every later setText call and click listener in this block is skipped,
            // but the inflated view is still returned.
            appVersionText.setText(" : " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
            // These strings are parsed as HTML, so their markup shows as styled text.
            andText.setText(Html.fromHtml(getString(R.string.amp)));
            privacyPolicyText.setText(Html.fromHtml(getString(R.string.privacypolicy)));
            termsText.setText(Html.fromHtml(getString(R.string.termsofuse)));

            urlText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.openUrl(getActivity(), "https://www.appvendor.example/");
                }
            });

            rateMeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The store details link is built from this app's own package name, so it
                    // follows whatever package is installed.
                    String url = "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                    CommonUtils.openUrl(getActivity(), url);
                }
            });

            privacyPolicyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.openUrl(getActivity(), "https://www.appvendor.example/privacy-policy?utm_source=lfw_android&utm_medium=fromandroidapp");
                }
            });

            termsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.openUrl(getActivity(), "https://www.appvendor.example/terms-of-use");
                }
            });

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set here, not in onCreateView, so it is put back whenever this fragment
        // returns to the front.
        getActivity().setTitle(getString(R.string.menu_about));

        Integer.parseInt(AppPrefs.getAppVersion());
        Integer.parseInt(AppPrefs.getOldVersion());
        updatePlanText();
    }
}
