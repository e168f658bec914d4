/*
 * Styles a TextView as the screens' close button entirely in its constructor; callers attach the
 * behaviour with a click listener, and the content description "closeButton" is how the view is
 * told apart in the tree MicroBrowserExample prints.
 */
package com.fyber.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The close button of the SDK's screens: the word "Close" in white on a solid dark red.
 */
public class CloseButton extends TextView {

    public CloseButton(Context context) {
        super(context);
        setText("Close");
        setContentDescription("closeButton");
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.parseColor("#B71C1C"));
        // 8 dp converted to pixels with the display density; at density 2 this is 16 px on each
        // side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        // Marks the view clickable even before any click listener is attached.
        setClickable(true);
    }
}
