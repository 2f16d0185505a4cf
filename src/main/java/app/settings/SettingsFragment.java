/*
 * A settings screen whose preference hierarchy comes from an XML resource, with each entry tied to
 * app-wide state held in AppPrefs and helper classes. setupPreferences sets each control's current
 * value and listeners, and it runs both when the view is created and on every resume, so values
 * changed outside the screen show up on return. loadLanguageSummary works out the current language
 * index, from the stored choice or the device locale, and assigns the language preference store.
 * showLanguageDialog relies on that store when the user confirms a new language, then restarts the
 * app through Splash.
 */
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
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import app.adapter.SingleChoiceAdapter;
import app.locker.AppConstants;
import app.locker.CommonUtils;
import app.locker.AppPrefs;
import app.model.ChoiceItem;
import security.FingerprintHelper;

import com.dalsafen.lockerforwhatsapp.R;
import com.dalsafen.lockerforwhatsapp.service.AccessibilityServiceHandler1;
import com.dalsafen.lockerforwhatsapp.ui.PasswordActivity;
import com.dalsafen.lockerforwhatsapp.ui.PurchaseScreen;
import com.dalsafen.lockerforwhatsapp.ui.Splash;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Language preference store; assigned in loadLanguageSummary and written by the language
     * dialog's OK handler.
     */
    public SharedPreferences preferences;
    /**
     * Display names, indexed the same way as the stored "multilangcode" value and
     * selectedLanguageIndex.
     */
    public String[] languageNames;
    public String[] languageCodes;
    public AlertDialog languageDialog = null;
    public AlertDialog pendingDialog = null;
    /**
     * Index into languageNames for the active language; 0 until loadLanguageSummary sets it.
     */
    public int selectedLanguageIndex;
    public SingleChoiceAdapter languageAdapter;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clears any items already in the menu before the superclass adds its own, so this screen
        // shows none carried over.
        menu.clear();
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu would not be invoked.
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips rebinding when the fragment is detached or being removed, since getActivity()
        // would be null or going away.
        if (getActivity() != null && !isRemoving()) {
            getActivity().setTitle(getString(R.string.setting));
            setupPreferences();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        languageNames = getResources().getStringArray(R.array.language_arrays);
        languageCodes = getResources().getStringArray(R.array.multilanguagecode_array);
        setupPreferences();
        loadLanguageSummary();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hierarchy is loaded here, which is why onCreatePreferences does nothing.
        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    public final void loadLanguageSummary() {

        languageNames = getResources().getStringArray(R.array.language_arrays);
        Preference languagePreference = findPreference("change_lang");
        // Sets a first summary from the current field, which is 0 on the first call; the branches
        // below replace it.
        languagePreference.setSummary(languageNames[selectedLanguageIndex]);

        preferences = CommonUtils.getLanguagePrefs(getActivity());

        if (AppPrefs.isLanguageChanged()) {
            // A language was chosen explicitly, so the stored index wins; 0 if the key is absent.
            selectedLanguageIndex = preferences.getInt("multilangcode", 0);
            languagePreference.setSummary(languageNames[selectedLanguageIndex]);
        } else {
            // Looks up the device language among the codes, e.g. a code at position 6 gives index
            // 6, and a code not listed gives -1.
            selectedLanguageIndex = new ArrayList<>(Arrays.asList(languageCodes)).indexOf(Locale.getDefault().getLanguage());
            // device language not in the list: fall back to the first entry
            if (selectedLanguageIndex < 0) {
                selectedLanguageIndex = 0;
            }
            languagePreference.setSummary(languageNames[selectedLanguageIndex]);
        }
    }

    public final void setupPreferences() {
        SwitchPreference promotionSwitch = findPreference("show_promotion");
        promotionSwitch.setChecked(AppPrefs.isShowPromotion());
        promotionSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Switching on is always allowed, and so is switching off when an email is linked.
                boolean enabled = (Boolean) newValue;
                if (enabled || AppPrefs.hasLinkedEmail()) {
                    return true;
                }
                AppPrefs.setPasscodeNeeded(false);
                // Turning the promotion off without a linked email opens the purchase screen
                // (request code 109) instead.
                startActivityForResult(new Intent(getActivity(), PurchaseScreen.class).putExtra(AppConstants.screenOpenTagKey, "Purchase screen opening from settings promotion toggle").putExtra("fromLock", false), 109);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // Rejects the change, so the switch stays checked.
                return false;
            }
        });

        final FingerprintHelper fingerprintHelper = FingerprintHelper.getInstance(getActivity());
        SwitchPreference fingerprintSwitch = findPreference("fingure_auth");
        // No fingerprint hardware or support: the switch is forced off and disabled, and its
        // summary explains why.
        if (!fingerprintHelper.isFingerprintAvailable()) {
            fingerprintSwitch.setChecked(false);
            fingerprintSwitch.setEnabled(false);
            fingerprintSwitch.setSummary(getActivity().getResources().getString(R.string.fingerprint_not_support));
        }
        fingerprintSwitch.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Checks availability again at click time, since it can change after setup.
                if (!fingerprintHelper.isFingerprintAvailable()) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.fingerprint_not_support), Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    return true;
                }
            }
        });

        fingerprintSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (fingerprintHelper.isFingerprintAvailable()) {
                    return true;
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.fingerprint_not_support), Toast.LENGTH_SHORT).show();
                    // Returning false keeps the old checked state.
                    return false;
                }
            }
        });

        Preference preference = findPreference("recovery_email");
        preference.setEnabled(true);
        // Shows the stored recovery email, or a prompt to set one when it is empty.
        preference.setSummary(TextUtils.isEmpty(AppPrefs.getRecoveryEmail()) ? getResources().getString(R.string.taptosetemail) : AppPrefs.getRecoveryEmail());
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Flags an email change before opening the password screen with isEmailChange set.
                AppPrefs.setEmailChanged(true);
                startActivity(new Intent(getActivity(), PasswordActivity.class).putExtra("isEmailChange", true));
                return false;
            }
        });


        Preference autoStart = findPreference("auto_start");

        // The entry is made visible only on devices that CommonUtils.isAggressiveOem reports.
        if (autoStart != null && CommonUtils.isAggressiveOem()) {
            autoStart.setVisible(true);
        }

        autoStart.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                CommonUtils.openAutoStartSettings(getActivity());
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

        SwitchPreference accessibilitySwitch = findPreference("app_lock_permission");
        // Checked only when accessibility is on in general and also for this package.
        accessibilitySwitch.setChecked(AccessibilityServiceHandler1.isAccessibilityEnabled(getActivity()) && AccessibilityServiceHandler1.isAccessibilityEnabledForPackage(getActivity()));
        accessibilitySwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Always rejects the toggle and sends the user to system accessibility settings;
                // the switch's new state is read in onResume when they return.
                CommonUtils.openAccessibilitySettings(getActivity(), AccessibilityServiceHandler1.isAccessibilityEnabledForPackage(getActivity()));
                return false;
            }
        });
    }

    public final void showLanguageDialog() {
        final ArrayList<ChoiceItem> languages = new ArrayList<ChoiceItem>();

        // Every language starts unchecked; one entry is checked below.
        for (String language : languageNames)
            languages.add(new ChoiceItem(language, false));

        // Inflate the list holding the languages
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View root = inflater.inflate(R.layout.alert_list, null);
        ListView listView = root.findViewById(R.id.listview);
        // codes without a case below preselect the second entry
        int langCodeIndex = 1;

        // Maps the current index to a language code and then to a list position, e.g. "de" checks
        // position 3. The position comes from the code, not from selectedLanguageIndex directly.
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

        // Assumes the list holds more entries than the chosen position, at least ten when "hi"
        // matches.
        languages.get(langCodeIndex).checked = true;
        listView.setAdapter(languageAdapter = new SingleChoiceAdapter(languages, 1));

        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getActivity());
        dlgBuilder.setTitle(R.string.select_ur_choice);
        dlgBuilder.setMessage(getResources().getString(R.string.app_restart_language));
        dlgBuilder.setView(root).setPositiveButton(getResources().getString(R.string.ok_alert), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The checked position becomes the stored "multilangcode", which
                // loadLanguageSummary later reads as an index into languageNames.
                int langCode = languageAdapter.findCheckedIndex();
                AppPrefs.setFirstRunPurchased(true);
                AppPrefs.setLanguageChanged(true);
                // Uses the store assigned in loadLanguageSummary, which runs in onViewCreated
                // before the user can open this dialog.
                preferences.edit().putInt("multilangcode", langCode).apply();
                // Applies the locale, then restarts from Splash and finishes this activity so the
                // new language is loaded.
                CommonUtils.changeLanguage(CommonUtils.getLanguageCode(langCode), getActivity());
                Intent intent = new Intent(getActivity(), Splash.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        languageDialog = dlgBuilder.create();
        languageDialog.show();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference connectionPref = findPreference(key);
        // Only list preferences get their summary refreshed, set to the label of the selected
        // entry; other keys are ignored.
        if (connectionPref instanceof ListPreference) {
            connectionPref.setSummary(((ListPreference) connectionPref).getEntry());
        }
    }

}
