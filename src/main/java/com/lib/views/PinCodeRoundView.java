/*
 * Draws the PIN progress as a centred row of small circles, which setPinLength rebuilds and
 * refresh repaints.
 */
package com.lib.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.dalsafen.lockerforwhatsapp.R;

/** A row of one dot per PIN digit; refresh(n) fills the first n dots (they read as activated). */
public class PinCodeRoundView extends LinearLayout {

    public PinCodeRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setPinLength(int pinLength) {
        removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.pin_dot_size);
        for (int i = 0; i < pinLength; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            // Half a dot of margin on each side leaves one dot's width between neighbours: with a
            // 20 px dot, that is 10 + 10 px.
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        // New dots start empty.
        refresh(0);
    }

    /**
     * A count of 0 or less leaves every dot empty; a count above the number of dots fills them
     * all.
     */
    public void refresh(int filled) {
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setStroke(2, ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            // Filled dots get a solid colour; the rest get colour 0, which is transparent, so only
            // their 2 px ring shows.
            circle.setColor(i < filled ? ContextCompat.getColor(getContext(), R.color.colorPrimaryDark) : 0);
            dot.setBackground(circle);
            dot.setActivated(i < filled);
        }
    }
}
