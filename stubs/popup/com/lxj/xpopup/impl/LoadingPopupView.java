// Stand-in for the popup library's LoadingPopupView (com.lxj.xpopup): a spinner with a text.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;

/**
 * Built in code with fixed colours and pixel padding, not from the library's layout.
 */
public class LoadingPopupView extends CenterPopupView {
    public final TextView textView;

    public LoadingPopupView(Context context, String text) {
        super(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(48, 48, 48, 48);
        box.setBackgroundColor(0xE0222222);
        box.addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        box.addView(textView);
        addView(box);
    }
}
