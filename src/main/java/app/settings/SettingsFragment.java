package app.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import app.adapter.SingleChoiceAdapter;
import locker.AppConstants;
import locker.CommonUtils;
import locker.Preferences;
import model.LanguageItem;
import security.FingerprintHelper;

import com.dalsafen.lockerforwhatsapp.R;
import com.dalsafen.lockerforwhatsapp.service.AccessibilityServiceHandler1;
import com.dalsafen.lockerforwhatsapp.ui.PasswordActivity;
import com.dalsafen.lockerforwhatsapp.ui.PurchaseScreen;
import com.dalsafen.lockerforwhatsapp.ui.Splash;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Settings screen. It reflects the lock, fingerprint, recovery email, auto-start, language and
 * accessibility state, and routes changes to the matching screens.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    public SharedPreferences preferences;
    public String[] languageNames;
    public String[] languageCodes;
    public AlertDialog languageDialog = null;
    public AlertDialog pendingDialog = null;
    public int selectedLanguageIndex;
    public SingleChoiceAdapter languageAdapter;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clears items added by the host so this screen shows only its own menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        F1(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void T0() {
        super.T0();
        if (z() != null && !j0()) {
            // setupPreferences runs again here so switch states pick up changes made in other
            // screens or in system settings while this one was in the background.
            z().setTitle(c0(R.string.setting));
            setupPreferences();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both arrays are indexed by the same position, so they must have the same length and
        // order.
        languageNames = V().getStringArray(R.array.language_arrays);
        languageCodes = V().getStringArray(R.array.multilanguagecode_array);
        setupPreferences();
        loadLanguageSummary();
    }

    @Override
    public void x0(Bundle savedInstanceState) {
        super.x0(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    public final void loadLanguageSummary() {

        languageNames = V().getStringArray(R.array.language_arrays);
        Preference languagePreference = (Preference) findPreference("change_lang");
        // On the first call selectedLanguageIndex is still 0, so the first entry shows until the
        // index is worked out below.
        languagePreference.y0(languageNames[selectedLanguageIndex]);

        preferences = CommonUtils.getLanguagePrefs(z());

        if (Preferences.isLanguageChanged()) {
            // The stored value is a row position, not a code. A value past the end of
            // languageNames throws.
            selectedLanguageIndex = preferences.getInt("multilangcode", 0);
            languagePreference.y0(languageNames[selectedLanguageIndex]);
        } else {
            // Only the bare language part is matched, so a device set to "pt_BR" selects the "pt"
            // row.
            selectedLanguageIndex = new ArrayList<>(Arrays.asList(languageCodes)).indexOf(Locale.getDefault().getLanguage());
            // device language not in the list: fall back to the first entry
            if (selectedLanguageIndex < 0) {
                selectedLanguageIndex = 0;
            }
            languagePreference.y0(languageNames[selectedLanguageIndex]);
        }
    }

    public final void setupPreferences() {
        PreferenceCategory pf = (PreferenceCategory) findPreference("category");
        SwitchPreference sp = (SwitchPreference) findPreference("show_promotion");
        sp.J0(Preferences.isAppLockEnabled());
        sp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Switching on, or switching off with a linked email, is always accepted.
                // Otherwise false keeps the switch on and the purchase screen opens with request
                // code 109.
                boolean enabled = (Boolean) newValue;
                if (enabled || Preferences.hasLinkedEmail()) {
                    return true;
                }
                Preferences.setPasscodeNeeded(false);
                startActivityForResult(new Intent(z(), PurchaseScreen.class).putExtra(AppConstants.screenOpenTagKey, "Purchase screen opening from settings promotion toggle").putExtra("fromLock", false), 109);
                z().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return false;
            }
        });

        final FingerprintHelper fingerprintHelper = FingerprintHelper.getInstance(z());
        SwitchPreference sw = (SwitchPreference) findPreference("fingure_auth");
        // When fingerprint is unavailable, the switch is forced off before the listeners are
        // attached.
        if (!fingerprintHelper.isFingerprintAvailable()) {
            sw.J0(false);
            sw.o0(false);
            sw.y0(z().getResources().getString(R.string.fingerprint_not_support));
        }
        sw.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Availability is checked again at tap time, not taken from setup, so it follows
                // later changes on the device.
                if (!fingerprintHelper.isFingerprintAvailable()) {
                    Toast.makeText(z(), z().getResources().getString(R.string.fingerprint_not_support), Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    return true;
                }
            }
        });

        sw.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Rejecting the change leaves the stored value as it was.
                if (fingerprintHelper.isFingerprintAvailable()) {
                    return true;
                } else {
                    Toast.makeText(z(), z().getResources().getString(R.string.fingerprint_not_support), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        });

        Preference preference = findPreference("recovery_email");
        preference.o0(true);
        preference.y0(TextUtils.isEmpty(Preferences.getRecoveryEmail()) ? V().getString(R.string.taptosetemail) : Preferences.getRecoveryEmail());
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Preferences.setEmailChanged(true);
                startActivity(new Intent(z(), PasswordActivity.class).putExtra("isEmailChange", true));
                return false;
            }
        });


        Preference autoStart = findPreference("auto_start");

        if (autoStart != null && CommonUtils.isAggressiveOem()) {
            autoStart.C0(true);
        }

        autoStart.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                CommonUtils.openAutoStartSettings(z());
                return false;
            }
        });

        Preference languagePref = findPreference("change_lang");
        languagePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showLanguageDialog();
                return false;
            }
        });

        SwitchPreference rm = (SwitchPreference) findPreference("app_lock_permission");
        // On only when accessibility is enabled both globally and for this package.
        rm.J0(AccessibilityServiceHandler1.isAccessibilityEnabled2(z()) && AccessibilityServiceHandler1.isAccessibilityEnabledForPackage2(z()));
        rm.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Always false, so a tap never flips the switch. It only changes when
                // setupPreferences runs again after returning from system settings.
                CommonUtils.openAccessibilitySettings(z(), AccessibilityServiceHandler1.isAccessibilityEnabledForPackage2(z()));
                return false;
            }
        });
    }

    public final void showLanguageDialog() {
        final ArrayList<LanguageItem> languages = new ArrayList<LanguageItem>();

        for (String language : languageNames)
            languages.add(new LanguageItem(language, false));

        // Inflate the list holding the languages
        LayoutInflater inflater = z().getLayoutInflater();
        View root = inflater.inflate(R.layout.alert_list, null);
        ListView listView = (ListView) root.findViewById(R.id.listview);
        // codes without a case below preselect the second entry
        int langCodeIndex = 1;

        // Maps the current code to a row position. The positions must follow the order of
        // language_arrays.
        switch (CommonUtils.getLanguageCode(selectedLanguageIndex)) {
            case "en":
                langCodeIndex = 0;
                break;
            case "ar":
                langCodeIndex = 1;
                break;
            case "pt":
                langCodeIndex = 2;
                break;
            case "de":
                langCodeIndex = 3;
                break;
            case "ru":
                langCodeIndex = 4;
                break;
            case "zh":
                langCodeIndex = 5;
                break;
            case "fr":
                langCodeIndex = 6;
                break;
            case "es":
                langCodeIndex = 7;
                break;
            case "el":
                langCodeIndex = 8;
                break;
            case "hi":
                langCodeIndex = 9;
                break;
        }

        // Exactly one row is checked. langCodeIndex must be below languageNames.length, or get
        // throws IndexOutOfBoundsException.
        languages.get(langCodeIndex).checked = true;
        listView.setAdapter(languageAdapter = new SingleChoiceAdapter(languages, 1));

        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(z());
        dlgBuilder.n(R.string.select_ur_choice);
        dlgBuilder.g(V().getString(R.string.app_restart_language));
        dlgBuilder.p(root).k(V().getString(R.string.ok_alert), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The checked row position is saved as "multilangcode", and loadLanguageSummary
                // later uses it as an index into languageNames.
                int langCode = languageAdapter.findCheckedIndex();
                // The flags and the saved index are written before the locale switch and restart.
                // Splash then starts under the new language, and finishing this activity keeps the
                // old-locale screen off the back stack.
                Preferences.setFirstRunPurchased(true);
                Preferences.setLanguageChanged(true);
                preferences.edit().putInt("multilangcode", langCode).apply();
                CommonUtils.changeLanguage(CommonUtils.getLanguageCode(langCode), z());
                Intent intent = new Intent(z(), Splash.class);
                startActivity(intent);
                z().finish();
            }
        });

        languageDialog = dlgBuilder.a();
        languageDialog.show();
        TextView textView = (TextView) languageDialog.getWindow().findViewById(android.R.id.message);
        TextView titleTextView = (TextView) languageDialog.getWindow().findViewById(R.id.alertTitle);
        Button okButton = (Button) languageDialog.getWindow().findViewById(android.R.id.button1);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys that are not on this screen give null, and instanceof is false for null, so those
        // are skipped.
        Preference connectionPref = findPreference(key);
        if (connectionPref instanceof ListPreference) {
            // Only list preferences are handled. Other types keep their summary unchanged.
            connectionPref.y0(((ListPreference) connectionPref).Q0());
        }
    }

}
