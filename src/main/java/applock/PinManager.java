package applock;

import android.content.Context;

import app.locker.AppPrefs;
import common.PasscodeStore;

/** The lock overlay's PIN manager: it checks and sets the one PIN that PasscodeStore keeps. */
public class PinManager {
    private final PasscodeStore store;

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

    /**
     * Whether the lock follows the app's own lifecycle. Here the accessibility service drives locking,
     * so there is no lifecycle lock to turn on or off.
     */
    public void setActive(boolean active) {
    }

    public boolean isFingerprintAuthEnabled() {
        return AppPrefs.isFingerprintAuthEnabled();
    }
}
