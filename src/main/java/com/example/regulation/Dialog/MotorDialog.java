/*
 * A centered confirmation popup with confirm, cancel and close controls. Cancel and close always
 * dismiss. The confirm action comes only from SetClick, which works whether it is called before or
 * after onCreate, because both paths bind the stored clickListener. This class adds no dismiss to
 * the confirm button, so the caller's listener decides what happens next.
 */
package com.example.regulation.Dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.regulation.View.lxImg;
import com.lxj.xpopup.core.CenterPopupView;
import com.snail.regulation.R;

import androidx.annotation.NonNull;
import unnamed.ScreenUtils;

public class MotorDialog  extends CenterPopupView {
    public TextView sureButton, cancelButton;
    public lxImg returnButton;
    public OnClickListener clickListener;

    public MotorDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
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
        // Binds a listener stored by SetClick before the popup was created. If none was set, the
        // confirm button gets no handler from this class.
        if (clickListener != null) {
            sureButton.setOnClickListener(clickListener);
        }

    }
    @Override
    public int getImplLayoutId() {
        return R.layout.motordialog;
    }
    /**
     * When the views already exist the listener is bound at once. Otherwise it is only stored, and
     * onCreate binds it later.
     */
    public void SetClick(OnClickListener listener){
        clickListener=listener;
        if (sureButton!=null) {
            sureButton.setOnClickListener(listener);
        }
    }

    @Override
    public int getPopupWidth() {
        return (int) (ScreenUtils.getScreenWidth(getContext()) * 0.8f);
    }

    @Override
    public int getPopupHeight() {
        // For example, a 2000-pixel-tall screen gives 900 pixels.
        return (int) (ScreenUtils.getScreenHeight(getContext()) * 0.45f);
    }


}
