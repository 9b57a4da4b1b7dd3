// Stand-in for the popup library's CenterPopupView (com.lxj.xpopup): a popup shown in the middle
// of the screen. All the work is in BasePopupView.
package com.lxj.xpopup.core;

import android.content.Context;

public class CenterPopupView extends BasePopupView {
    public CenterPopupView(Context context) {
        super(context);
    }
}
