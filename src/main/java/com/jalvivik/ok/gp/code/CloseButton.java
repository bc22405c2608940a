/*
 * Builds a text button reading Close whose background swaps between two solid colours by press
 * state; the close action is attached through setOnCloseListener.
 */
package com.jalvivik.ok.gp.code;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A plain close button: the word "Close" on a dark square that lightens while pressed.
 */
public class CloseButton extends TextView {
    public CloseButton(Context context) {
        super(context);
        StateListDrawable background = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, so the pressed entry must come
        // before the empty set, which matches every state.
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.GRAY));
        background.addState(new int[0], new ColorDrawable(Color.DKGRAY));
        setBackground(background);
        setText("Close");
        setTextColor(Color.WHITE);
        setTextSize(10);
        setGravity(Gravity.CENTER);
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }
}
