package applock;

import android.content.Context;

import app.locker.AppPrefs;
import common.PasscodeStore;

/** The lock overlay's PIN manager: it checks and sets the one PIN that PasscodeStore keeps. */
public class PinManager {
    private final PasscodeStore store;
    private boolean active = true;

    PinManager(Context context) {
        store = new PasscodeStore(context);
    }

    public boolean checkPasscode(String passcode) {
        return store.isPasscodeValid(passcode);
    }

    /** Sets the PIN; null removes it. */
    public void setPasscode(String passcode) {
        store.savePasscode(passcode);
    }

    /** Whether the lock follows the app's own lifecycle; the accessibility service drives it instead. */
    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isFingerprintAuthEnabled() {
        return AppPrefs.isFingerprintAuthEnabled();
    }
}
