/*
 * Confirmation popup in which the close and cancel buttons share one listener that only dismisses.
 * The sure button gets whatever listener SetClick stored, and that listener must dismiss the popup
 * itself if needed. SetClick works whether it is called before or after the layout is built.
 */
package com.example.regulation.Dialog;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.example.regulation.View.lxImg;
import com.lxj.xpopup.core.CenterPopupView;
import com.snail.regulation.R;

import unnamed.ScreenUtils;

/**
 * Asks to start motor detection. Cancel and close dismiss it; the sure button runs the listener
 * given by SetClick.
 */
public class CalibrationDialog extends CenterPopupView {
    public OnClickListener clickListener;

    public CalibrationDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        lxImg returnButton = findViewById(R.id.Return_Btn);
        returnButton.setImageResources(false, R.mipmap.wds_close_nor, R.mipmap.wds_close_sel);
        OnClickListener close = new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        };
        returnButton.setOnClickListener(close);
        findViewById(R.id.CacnleBtn).setOnClickListener(close);
        // Attaches a listener stored by an earlier SetClick; if none was given yet, this sets
        // null.
        findViewById(R.id.SureBtn).setOnClickListener(clickListener);
    }

    public void SetClick(OnClickListener listener) {
        clickListener = listener;
        View sureButton = findViewById(R.id.SureBtn);
        // The button is only found once the layout is in place; before that, onCreate attaches the
        // stored listener instead.
        if (sureButton != null) {
            sureButton.setOnClickListener(listener);
        }
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.calibrationdialog;
    }

    @Override
    public int getPopupWidth() {
        return (int) (ScreenUtils.getScreenWidth(getContext()) * 0.8f);
    }

    @Override
    public int getPopupHeight() {
        return (int) (ScreenUtils.getScreenWidth(getContext()) * 0.6f);
    }
}
