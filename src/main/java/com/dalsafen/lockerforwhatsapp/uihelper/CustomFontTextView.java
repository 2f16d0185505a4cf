/*
 * Text view whose three constructors each pass the view and its XML attributes, or null when it is
 * built from code, to FontApplier.applyFont once the superclass constructor has run.
 */
package com.dalsafen.lockerforwhatsapp.uihelper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import fonts.FontApplier;

/**
 * Custom UI component with altered font
 */

public class CustomFontTextView extends AppCompatTextView {
    public CustomFontTextView(Context context) {
        super(context);
        FontApplier.applyFont(this, context, null);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontApplier.applyFont(this, context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontApplier.applyFont(this, context, attrs);
    }

}
