/*
 * A centered popup that shows a save in progress and then its result. onCreate and every later
 * show() set the image and message to the in-progress state, so a reused instance reopens as
 * "saving" instead of showing the last result. setSaveResult switches to the success or error
 * state. The OK and close controls only dismiss.
 */
package com.example.regulation.Dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.regulation.View.lxImg;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.snail.regulation.R;

import com.example.regulation.Layout.MainActivity;
import androidx.annotation.NonNull;
import unnamed.ScreenUtils;

public class SaveDialog extends CenterPopupView {
   public lxImg closeButton;
   public Context context;
   public ImageView statusImage;
    public TextView messageText, okButton;
    public SaveDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ConstraintLayout layoutbg = this.findViewById(R.id.SaveDialogBg);
        closeButton = this.findViewById(R.id.SaveDilaogClose_Btn);
        closeButton.setImageResources(false,R.mipmap.wds_close_nor,R.mipmap.wds_close_sel);
        statusImage = this.findViewById(R.id.SaveDialogImg);
        messageText = this.findViewById(R.id.SaveDialogTx);
        okButton = this.findViewById(R.id.SaveOkBtn);

        // Sets the in-progress state for the first showing, because show() finds the views still
        // null before creation and skips its own reset.
        messageText.setText(context.getString(R.string.saveing));
        statusImage.setImageResource(R.mipmap.parm_save_ing);
        MainActivity.setRoundBackground(Color.BLACK,
                2,
                0xff03a9f4,
                18,
                layoutbg);

        bindClickListeners();
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.savedialog;
    }

    @Override
    public void onShow() {
        super.onShow();
    }
    @Override
    public BasePopupView show() {
        // The views are null until onCreate has run. On the first show this block is skipped, and
        // onCreate sets the same state.
        if (messageText != null&&statusImage!=null) {
            messageText.setText(context.getString(R.string.saveing));
            statusImage.setImageResource(R.mipmap.parm_save_ing);
        }

        return super.show();
    }

    /**
     * Success shows only the success image with an empty message. Failure shows the error image
     * and the error string. The views are used without null checks, so call this only after the
     * popup has been created.
     */
    public void setSaveResult(boolean success) {
        if (success) {
            statusImage.setImageResource(R.mipmap.parm_save_ok);
            messageText.setText("");

        }
        else {
            statusImage.setImageResource(R.mipmap.parm_save_err);
            messageText.setText(context.getString(R.string.saveerro));
        }
    }
    /**
     * Neither control reports anything back. Both only close the popup.
     */
    private void bindClickListeners() {
        okButton.setOnClickListener(new OnClickListener() {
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
    }

    @Override
    public int getPopupWidth() {
        return (int) (ScreenUtils.getScreenWidth(getContext()) * 0.8f);
    }

    @Override
    public int getPopupHeight() {
        // Height is 60% of the screen width. For example, 1080 gives 648 pixels.
        return (int) (ScreenUtils.getScreenWidth(getContext()) * 0.6f);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
