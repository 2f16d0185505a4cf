package app.callback;

/** The update button of the "new version" dialog. */
public interface UpdateCallback {
    void onComplete();
}
