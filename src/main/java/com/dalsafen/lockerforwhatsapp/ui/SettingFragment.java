/*
 * Builds the settings screen from an XML preference resource and ties each preference to app state
 * kept in AppPreferences, the accessibility service and SystemSettingsHelper. The resource is
 * loaded in onCreate, and setupPreferences then finds each preference by key, sets its initial
 * checked state or summary, and attaches listeners. setupPreferences runs from onViewCreated and
 * again from onResume, so values changed on other screens, such as the recovery email, are re-read
 * when the fragment returns. Several listeners return false to reject the toggle and instead open
 * another screen.
 */
package com.dalsafen.lockerforwhatsapp.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.dalsafen.lockerforwhatsapp.R;
import com.dalsafen.lockerforwhatsapp.service.AccessibilityServiceHandler1;
import com.dalsafen.lockerforwhatsapp.utils.AppPreferences;
import com.dalsafen.lockerforwhatsapp.utils.ExtraKeys;
import com.dalsafen.lockerforwhatsapp.utils.SystemSettingsHelper;

public class SettingFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onResume() {
        super.onResume();
        // The hidden check stops a fragment that is kept but not shown from taking the title or
        // rebuilding preferences.
        if (getActivity() != null && !isHidden()) {
            getActivity().setTitle("Settings");
            setupPreferences();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupPreferences();
    }

    /**
     * Left empty because the preferences are added in onCreate instead.
     */
    @Override
    public void onCreatePreferences(Bundle s, String s1) {

    }

    /**
     * Each call replaces the listeners set by the previous call rather than adding to them, so
     * running it on every resume does not stack handlers.
     */
    public final void setupPreferences() {
        PreferenceCategory prefCat = (PreferenceCategory) findPreference("category");
        SwitchPreference promotionSwitch = (SwitchPreference) findPreference("show_promotion");
        // The switch is synced from stored state, not from its own saved value.
        promotionSwitch.setChecked(AppPreferences.isShowPromotion());

        promotionSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isEnabled = (boolean) newValue;
                // Hiding promotions requires premium: open the purchase screen instead
                if (!isEnabled && !AppPreferences.isPremium()) {
                    AppPreferences.setShowPromotion(false);
                    Intent intent = new Intent(getActivity(), PurchaseScreen.class)
                            .putExtra(ExtraKeys.MESSAGE, "Purchase screen opening from settings promotion toggle").putExtra("fromLock",false);
                    startActivityForResult(intent, 109);
                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    return false;
                }
                return true;
            }
        });
        SwitchPreference finger_auth = (SwitchPreference) findPreference("fingure_auth");
        FingerprintManagerCompat fingerprintChecker = FingerprintManagerCompat.from(getActivity());
        // When e() returns false the switch is forced off and disabled, with an explanatory
        // summary.
        if (!fingerprintChecker.e()) {
            finger_auth.setChecked(false);
            finger_auth.setEnabled(false);
            finger_auth.setSummary(getActivity().getResources().getString(R.string.fingerprint_not_support));
        }

        finger_auth.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The same check runs again at click time, since the result is not cached from
                // setup.
                if (!fingerprintChecker.e()) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.fingerprint_not_support), Toast.LENGTH_SHORT).show();
                    return false;
                } else return true;
            }
        });
        finger_auth.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (!fingerprintChecker.e()) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.fingerprint_not_support), Toast.LENGTH_SHORT).show();
                    return false;
                } else return true;
            }
        });
        Preference emailpref = findPreference("recovery_email");
        emailpref.setEnabled(true);
        // An empty or null recovery email shows the "tap to set" text instead.
        emailpref.setSummary(TextUtils.isEmpty(AppPreferences.getRecoveryEmail())?getResources().getString(R.string.taptosetemail):AppPreferences.getRecoveryEmail());
        emailpref.setOnPreferenceClickListener(preference -> {

            // The flag is set before PasswordActivity starts; the extra isEmailChange also marks
            // the request. Returning false leaves default click handling to run.
            AppPreferences.setEmailChangeRequested(true);
            startActivity(new Intent(getActivity(), PasswordActivity.class).putExtra("isEmailChange", true));
            return false;
        });
        Preference autoStartPref = findPreference("auto_start");

        if (autoStartPref != null) {
            if (SystemSettingsHelper.isAutoStartSupported()) {
                autoStartPref.setVisible(true);
            }
        }

        autoStartPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SystemSettingsHelper.openAutoStartSettings(getActivity());
                return false;
            }
        });

        SwitchPreference appLockPermissionPref = (SwitchPreference) findPreference("app_lock_permission");
        // Counts as enabled only when both the service check and the accessibility check pass.
        boolean isAppLockAccessibility = AccessibilityServiceHandler1.isServiceEnabled(getActivity()) && AccessibilityServiceHandler1.isAccessibilityEnabled(getActivity());
        appLockPermissionPref.setChecked(isAppLockAccessibility);

        appLockPermissionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning false keeps the switch unchanged; its state is recomputed from the
                // service checks on the next resume.
                SystemSettingsHelper.setAppLockAccessibility(getActivity(), AccessibilityServiceHandler1.isAccessibilityEnabled(getActivity()));
                return false;
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onViewCreated, because setupPreferences looks up these keys and casts
        // the results.
        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing drops any items the host activity added, so this screen shows an empty options
        // menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference returns null for a key not on this screen, which fails the instanceof
        // test and is ignored.
        Preference pref = findPreference(key);
        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) pref;
            // A list preference shows its selected entry label as the summary; other preference
            // types keep their summary.
            pref.setSummary(listPref.getEntry());
        }
    }



}
