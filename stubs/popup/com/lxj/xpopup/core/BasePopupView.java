// Stand-in for the popup library's BasePopupView (com.lxj.xpopup), which no registry here serves.
// Written from this app's callers: a popup inflates getImplLayoutId() on its first show and runs
// onCreate() once, every show runs onShow() once the popup is laid out, dismiss() runs onDismiss();
// it shows centred over the activity it was built with, sized getPopupWidth() x getPopupHeight(),
// over a dimmed background.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {
    public boolean dismissOnTouchOutside = true;
    public boolean dismissOnBackPressed = true;
    private Dialog dialog;
    private boolean created;
    private boolean showing;

    public BasePopupView(Context context) {
        super(context);
    }

    public int getImplLayoutId() {
        return 0;
    }

    public int getPopupWidth() {
        return 0;
    }

    public int getPopupHeight() {
        return 0;
    }

    public void onCreate() {
    }

    public void onShow() {
    }

    public void onDismiss() {
    }

    public boolean isShow() {
        return showing;
    }

    public BasePopupView show() {
        if (dialog == null) {
            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog reports a dismissal later, by message: by then the popup may show again.
            dialog.setOnDismissListener(d -> {
                if (!dialog.isShowing()) {
                    dismissed();
                }
            });
        }
        if (!created) {
            created = true;
            if (getImplLayoutId() != 0) {
                LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            }
            onCreate();
            int w = getPopupWidth() > 0 ? getPopupWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
            int h = getPopupHeight() > 0 ? getPopupHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.setContentView(this, new ViewGroup.LayoutParams(w, h));
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(w, h);
        }
        dialog.setCancelable(dismissOnBackPressed);
        dialog.setCanceledOnTouchOutside(dismissOnTouchOutside);
        showing = true;
        dialog.show();
        // Like the library, onShow() runs once the popup is shown: after its first layout and
        // after what its views posted before it, such as a picker's first scroll.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                post(() -> {
                    if (showing) {
                        onShow();
                    }
                });
            }
        });
        return this;
    }

    public void dismiss() {
        if (dialog != null && showing) {
            dialog.dismiss();
            dismissed();
        }
    }

    private void dismissed() {
        if (showing) {
            showing = false;
            onDismiss();
        }
    }
}
