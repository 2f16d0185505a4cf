package callbacks;

/** Told when the lock overlay is about to hide. */
public interface LockCallback {
    void onHideRequested();
}
