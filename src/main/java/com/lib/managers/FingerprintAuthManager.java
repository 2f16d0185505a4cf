/*
 * Wraps a FingerprintManager as its own authentication callback and shows each outcome on an icon
 * and a text view. A builder picks one of two callback types: the PIN screen hears only a match,
 * and the overlay hears both matches and errors. startListening and stopListening bracket each
 * attempt through a CancellationSignal. Whether that signal is present also tells a real error
 * apart from the one that cancelling causes.
 */
package com.lib.managers;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsafen.lockerforwhatsapp.R;

/**
 * Fingerprint check through the legacy FingerprintManager (Android 10 and below), shown on an icon and
 * a text: listening starts and stops with the lock screen, a match dismisses the lock.
 */
@SuppressWarnings("deprecation")
public class FingerprintAuthManager extends FingerprintManager.AuthenticationCallback {

    /** The PIN screen's callback. */
    public interface FingerprintCallback {
        void onLockDismissed();
    }

    /** The lock overlay's callback. */
    public interface Callback {
        void onFingerprintError();

        void onFingerprintAuthenticated();
    }

    private final FingerprintManager fingerprintManager;
    private final ImageView icon;
    private final TextView text;
    /**
     * Only one of these two is set, depending on which build overload made the object.
     */
    private FingerprintCallback screenCallback;
    private Callback overlayCallback;
    private CancellationSignal cancellationSignal;

    private FingerprintAuthManager(FingerprintManager fingerprintManager, ImageView icon, TextView text) {
        this.fingerprintManager = fingerprintManager;
        this.icon = icon;
        this.text = text;
    }

    /** Hardware present and at least one fingerprint enrolled. */
    public boolean isFingerprintAuthAvailable() {
        // The manager may be null where the device offers no fingerprint service; the check then
        // fails and startListening does nothing.
        return fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
    }

    public void startListening() {
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        // A cancelled signal cannot be reused, so each attempt gets a fresh one.
        cancellationSignal = new CancellationSignal();
        text.setText(R.string.fingerprint_hint);
        fingerprintManager.authenticate(null, cancellationSignal, 0, this, null);
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            // Clearing the field marks the stop as deliberate for onAuthenticationError.
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        text.setText(R.string.fingerprint_success);
        icon.setActivated(true);
        if (screenCallback != null) screenCallback.onLockDismissed();
        if (overlayCallback != null) overlayCallback.onFingerprintAuthenticated();
    }

    @Override
    public void onAuthenticationFailed() {
        // A finger that does not match leaves the sensor listening, so only the text changes.
        text.setText(R.string.fingerprint_not_recognized);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // Cancelling through stopListening also reports an error; since the signal has already
        // been cleared, that error is ignored here.
        if (cancellationSignal == null) {
            return;
        }
        text.setText(errString);
        if (overlayCallback != null) overlayCallback.onFingerprintError();
    }

    public static class FingerprintHelperBuilder {
        private final FingerprintManager fingerprintManager;

        public FingerprintHelperBuilder(FingerprintManager fingerprintManager) {
            this.fingerprintManager = fingerprintManager;
        }

        /**
         * The overload is chosen by the callback's type.
         */
        public FingerprintAuthManager build(ImageView icon, TextView text, FingerprintCallback callback) {
            FingerprintAuthManager manager = new FingerprintAuthManager(fingerprintManager, icon, text);
            manager.screenCallback = callback;
            return manager;
        }

        public FingerprintAuthManager build(ImageView icon, TextView text, Callback callback) {
            FingerprintAuthManager manager = new FingerprintAuthManager(fingerprintManager, icon, text);
            manager.overlayCallback = callback;
            return manager;
        }
    }
}
