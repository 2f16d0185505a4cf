package listeners;

import enums.KeyboardKey;

/** The PIN screen's side of the keypad: each key as it is pressed. */
public interface KeyboardListener {
    void onKeyboardKeyPressed(KeyboardKey key);

    void onKeyboardShown();

    void onKeyboardHidden();
}
