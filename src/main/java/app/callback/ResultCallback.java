package app.callback;

/** The outcome of a background task. */
public interface ResultCallback {
    void onResult(Object result);
}
