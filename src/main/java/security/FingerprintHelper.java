package security;

import android.content.Context;

import androidx.biometric.BiometricManager;

/** Tells whether this device can authenticate with a fingerprint (or another enrolled biometric). */
public class FingerprintHelper {
    private final Context context;

    private FingerprintHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FingerprintHelper getInstance(Context context) {
        return new FingerprintHelper(context);
    }

    public boolean isFingerprintAvailable() {
        return BiometricManager.from(context).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
    }
}
