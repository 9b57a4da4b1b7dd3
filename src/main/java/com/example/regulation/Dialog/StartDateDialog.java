/*
 * A centered two-button prompt with optional custom tip and button texts. Texts and listeners can
 * be stored in fields before creation and applied in onCreate. Once the views exist,
 * setClickListeners and SetClick bind listeners directly, while setTexts only stores values. By
 * default confirm, cancel and close all dismiss. A listener passed in replaces the default confirm
 * or cancel handler, so it must dismiss itself if it needs to.
 */
package com.example.regulation.Dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.example.regulation.View.lxImg;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.snail.regulation.R;

import androidx.annotation.NonNull;
import unnamed.ScreenUtils;

public class StartDateDialog extends CenterPopupView {

    public TextView tipText,sureButton, cancelButton;
    public lxImg returnButton;
    public OnClickListener sureListener,cancelListener;
    public Context context;
    public String tip,sureText,cancelText;

    public StartDateDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        tipText=this.findViewById(R.id.UpdateTip);
        sureButton = this.findViewById(R.id.SureBtn);
        cancelButton = this.findViewById(R.id.CacnleBtn);
        returnButton = this.findViewById(R.id.Return_Btn);
        returnButton.setImageResources(false,R.mipmap.wds_close_nor,R.mipmap.wds_close_sel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        returnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The default confirm handler only dismisses. It is overwritten just below when
        // sureListener was set before creation.
        sureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        if (sureListener != null) {
            sureButton.setOnClickListener(sureListener);
        }
        if(cancelListener!=null){
            cancelButton.setOnClickListener(cancelListener);
        }
        // setTexts stores all three texts together, so a non-null tip alone decides whether the
        // custom texts are applied. Without one, the layout's texts stay.
        if(tip!=null) {
            tipText.setText(tip);
            sureButton.setText(sureText);
            cancelButton.setText(cancelText);
            // Only a custom tip is centered. The layout's default tip keeps its own gravity.
            tipText.setGravity(Gravity.CENTER);
        }
    }
    @Override
    public int getImplLayoutId() {
        return R.layout.updatedialog1;
    }
    @Override
    public void onShow() {
        super.onShow();
    }
    @Override
    public BasePopupView show() {

        return super.show();
    }
    /**
     * Stores the confirm listener and, once views exist, binds it in place of the default dismiss
     * handler.
     */
    public void SetClick(OnClickListener listener){
        sureListener = listener;
        if (sureButton!=null) {
            sureButton.setOnClickListener(listener);
        }
    }
    /**
     * Only stores the values. Views are updated only in onCreate, so this must be called before
     * the popup is created.
     */
    public void setTexts(String tip1,String suretx,String canceltx){
        tip=tip1;
        sureText=suretx;
        cancelText=canceltx;
    }
    /**
     * Only sureButton is checked, because onCreate assigns both buttons together. A null listener
     * clears the default dismiss handler on that button.
     */
    public void setClickListeners(OnClickListener listener1,OnClickListener listener2){
        sureListener=listener1;
        cancelListener=listener2;
        if (sureButton!=null) {
            sureButton.setOnClickListener(listener1);
            cancelButton.setOnClickListener(listener2);
        }
    }

    @Override
    public int getPopupWidth() {
        return (int) (ScreenUtils.getScreenWidth(getContext()) * 0.8f);
    }

    @Override
    public int getPopupHeight() {
        return (int) (ScreenUtils.getScreenWidth(getContext()) * 0.6f);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
