/*
 * Builds the keypad in code from a table of KeyboardKey rows, with one Button per key. Every tap
 * goes through a single onClick, which reads the key back from the button's tag. Two listener
 * types can be attached at once. One gets only the key; the other gets the key and then, after the
 * system's pressed-state duration, a ripple-end call.
 */
package com.lib.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalsafen.lockerforwhatsapp.R;

import enums.KeyboardKey;

/**
 * The PIN keypad: rows 1-2-3, 4-5-6, 7-8-9 and clear-0. Each button carries its KeyboardKey as tag.
 * A tap is reported to the listener; the overlay's listener also hears when the tap feedback ends.
 */
public class KeyboardView extends LinearLayout implements View.OnClickListener {
    /**
     * The last row has two keys, so each of its buttons takes half the row's width instead of a
     * third.
     */
    private static final KeyboardKey[][] ROWS = {
            {KeyboardKey.BUTTON_1, KeyboardKey.BUTTON_2, KeyboardKey.BUTTON_3},
            {KeyboardKey.BUTTON_4, KeyboardKey.BUTTON_5, KeyboardKey.BUTTON_6},
            {KeyboardKey.BUTTON_7, KeyboardKey.BUTTON_8, KeyboardKey.BUTTON_9},
            {KeyboardKey.BUTTON_CLEAR, KeyboardKey.BUTTON_0}};

    private listeners.KeyboardListener keyListener;
    private keyboard.KeyboardListener overlayListener;
    private final Handler feedback = new Handler(Looper.getMainLooper());

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (KeyboardKey[] keys : ROWS) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER);
            for (KeyboardKey key : keys) {
                Button button = new Button(context);
                // Digits show their KeyboardKey code; only the clear key shows a text resource.
                button.setText(key == KeyboardKey.BUTTON_CLEAR ? context.getString(R.string.keyboard_clear) : String.valueOf(key.getCode()));
                button.setTag(key);
                button.setOnClickListener(this);
                // A width of 0 with weight 1 shares the row equally among its buttons.
                row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setKeyboardButtonClickedListener(listeners.KeyboardListener listener) {
        keyListener = listener;
    }

    public void setKeyboardButtonClickedListener(keyboard.KeyboardListener listener) {
        overlayListener = listener;
    }

    @Override
    public void onClick(View v) {
        KeyboardKey key = (KeyboardKey) v.getTag();
        if (keyListener != null) {
            keyListener.onKeyboardKeyPressed(key);
        }
        if (overlayListener != null) {
            overlayListener.onKeyboardClick(key);
            final keyboard.KeyboardListener listener = overlayListener;
            // The listener is captured at tap time, so the delayed call still reaches it even if
            // another listener is set in between.
            feedback.postDelayed(listener::onRippleAnimationEnd, ViewConfiguration.getPressedStateDuration());
        }
    }
}
