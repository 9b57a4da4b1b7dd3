/*
 * A centered yes/no popup with a close control and a rounded background. The no and close controls
 * dismiss. The yes button receives whatever commitListener holds at the moment onCreate runs, so
 * SetCommitClick has to be called before the popup is created for the yes button to act. The width
 * and height both come from the screen width, giving a fixed shape.
 */
package com.example.regulation.Dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.regulation.View.lxImg;
import com.lxj.xpopup.core.CenterPopupView;
import com.snail.regulation.R;

import com.example.regulation.Layout.MainActivity;
import androidx.annotation.NonNull;
import unnamed.ScreenUtils;

public class RetrunDialog extends CenterPopupView {
    public lxImg returnButton;
    public OnClickListener commitListener;

    public RetrunDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ConstraintLayout layoutbg = this.findViewById(R.id.RetrunDialogBg);
        lxImg closeButton = this.findViewById(R.id.ReturnDilaog_Btn);
        // The false flag and the two close images are the same as in the other dialogs' close
        // controls.
        closeButton.setImageResources(false,R.mipmap.wds_close_nor,R.mipmap.wds_close_sel);

        MainActivity.setRoundBackground(Color.BLACK,
                2,
                0xff03a9f4,
                18,
                layoutbg);

        TextView sureBtn = this.findViewById(R.id.YesBtn);
        TextView nobtn = this.findViewById(R.id.NOBtn);
        nobtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // If commitListener is still null here, the yes button gets a null listener and does
        // nothing when clicked.
        sureBtn.setOnClickListener(commitListener);


    }

    @Override
    public int getImplLayoutId() {
        return R.layout.returndialog;
    }


    /**
     * Stores the listener that onCreate later gives to the yes button. The immediate binding
     * targets returnButton, and only when that field is not null.
     */
    public void SetCommitClick(OnClickListener listener) {
        commitListener = listener;
        if (returnButton != null) {
            returnButton.setOnClickListener(listener);
        }
    }

    @Override
    public int getPopupWidth() {
        return (int) (ScreenUtils.getScreenWidth(getContext()) * 0.8f);
    }

    @Override
    public int getPopupHeight() {
        // Height is taken from the screen width, not the height. For example, a width of 1080
        // gives 432 pixels.
        return (int) (ScreenUtils.getScreenWidth(getContext()) * 0.4f);
    }
}
