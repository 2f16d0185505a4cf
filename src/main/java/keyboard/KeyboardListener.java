package keyboard;

import enums.KeyboardKey;

/** The lock overlay's side of the keypad: each key, then the end of its tap feedback. */
public interface KeyboardListener {
    void onKeyboardClick(KeyboardKey key);

    void onRippleAnimationEnd();
}
