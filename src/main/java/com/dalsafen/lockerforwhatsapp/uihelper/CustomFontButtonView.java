/*
 * Button that sets its typeface from a custom font-name attribute, loading a file named by that
 * attribute plus ".ttf" through FontLoader and applying a text style on top of it. Each of the
 * three constructors calls applyFont after the superclass constructor; applyFont and loadTypeface
 * are static and take any TextView, so other views can reuse them.
 */
package com.dalsafen.lockerforwhatsapp.uihelper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import attrs.FontStyleable;

import fonts.FontLoader;

/**
 * Button with custom font specified in styleable resource
 */

public class CustomFontButtonView extends AppCompatButton {

    public CustomFontButtonView(Context context) {
        super(context);
        applyFont(this, context, null);
    }

    public CustomFontButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(this, context, attrs);
    }

    public CustomFontButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(this, context, attrs);
    }


    public static void applyFont(TextView label, Context context, AttributeSet attrs) {

        // Index 0 is read as the font name and index 1 as the style, so these reads must follow
        // the order of the FontStyleable.CustomFontTextView array.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, FontStyleable.CustomFontTextView);
        String fontName = typedArray.getString(0);
        // 0 is both the default and the value treated below as "style not set".
        int textStyle = typedArray.getInt(1, 0);

        // without attributes (created from code) there is no fallback style to read
        if (textStyle == 0 && attrs != null) {
            // Falls back to the standard android:textStyle; for example, android:textStyle="bold"
            // with no custom style gives 1, which is Typeface.BOLD.
            textStyle = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0);
        }

        Typeface typeface = loadTypeface(context, fontName, textStyle);
        label.setTypeface(typeface);

        // Recycled only after both values have been read and the typeface set.
        typedArray.recycle();
    }

    public static Typeface loadTypeface(Context context, String fontName, int textStyle) {
        // For example, fontName "Title" loads the file "Title.ttf".
        String fileName = fontName +".ttf";
        return Typeface.create(FontLoader.load(fileName, context), textStyle);
    }
}
