package app.settings;

/** A chat ticked or unticked on the remove-chats screen. */
public interface ChatSelectionListener {
    void onSelectionChanged(boolean isSelect);
}
