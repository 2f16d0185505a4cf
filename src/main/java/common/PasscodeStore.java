package common;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The PIN, kept under "passCode" in the default preferences, where the recovery e-mail reads it and
 * where the lock overlay checks it.
 */
public class PasscodeStore {
    public static final String KEY = "passCode";
    private final SharedPreferences preferences;

    public PasscodeStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public boolean hasPasscode() {
        return !preferences.getString(KEY, "").isEmpty();
    }

    public boolean isPasscodeValid(String passcode) {
        return hasPasscode() && preferences.getString(KEY, "").equals(passcode);
    }

    /** Saves the PIN; null removes it. */
    public void savePasscode(String passcode) {
        preferences.edit().putString(KEY, passcode).apply();
    }
}
