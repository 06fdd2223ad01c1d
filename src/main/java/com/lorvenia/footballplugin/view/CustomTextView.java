package com.lorvenia.footballplugin.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

/**
 * TextView in the game's own font (assets/fonts/custom.ttf), loaded once by init. Views made
 * before init, or when the font cannot be loaded, keep the default face.
 */
public class CustomTextView extends TextView {

    private static final String FONT_ASSET = "fonts/custom.ttf";

    private static Typeface typeface;

    public static void init(Context context) {
        if (typeface == null && context != null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
            } catch (RuntimeException e) {
                Log.d("CustomTextView", "init: " + e.getMessage());
            }
        }
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
