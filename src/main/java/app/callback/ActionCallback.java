package app.callback;

/** Answer of a dialog: its accept button, or its closing. */
public interface ActionCallback {
    void onAccept();

    void onDismiss();
}
