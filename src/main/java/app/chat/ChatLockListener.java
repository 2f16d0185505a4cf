package app.chat;

/** A chat's lock box changed in the home list. */
public interface ChatLockListener {
    void onLockChanged(boolean wasLocked, int position, String name, int colorIndex, int chatId);
}
