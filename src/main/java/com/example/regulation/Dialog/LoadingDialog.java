/*
 * A centered popup with a spinning image and a percentage label. onCreate builds the rotation,
 * onShow starts it, and onDismiss stops it and resets the label to "0%", so each showing starts
 * from zero. setProgress writes the label directly and needs onCreate to have run, because
 * progressText is used without a null check.
 */
package com.example.regulation.Dialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.snail.regulation.R;

import androidx.annotation.NonNull;
import unnamed.ScreenUtils;

public class LoadingDialog extends CenterPopupView {

    public ImageView spinner;
    public TextView progressText;
    public RotateAnimation rotateAnimation;

    public LoadingDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        spinner = findViewById(R.id.staticCircularProgressBar);
        progressText = findViewById(R.id.Progresstx);
        // A full turn from 0 to 360 degrees, pivoting on the image's own center (0.5 of its width
        // and height).
        rotateAnimation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // 2000 ms per turn with a linear interpolator gives a constant speed, and the infinite
        // repeat keeps it spinning until onDismiss clears it.
        rotateAnimation.setDuration(2000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(ValueAnimator.INFINITE);


    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        spinner.clearAnimation();
        progressText.setText("0" + "%");
    }

    @Override
    public void onShow() {
        super.onShow();
        spinner.startAnimation(rotateAnimation);
    }

    /**
     * For example, 42 shows "42%". The value is not clamped, so 150 shows "150%".
     */
    public void setProgress(int progress) {
        progressText.setText(progress + "%");
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.loadingdialog;
    }

    @Override
    public int getPopupWidth() {
        return (int) (ScreenUtils.getScreenWidth(getContext()) * 0.7f);
    }

    @Override
    public int getPopupHeight() {
        return (int) (ScreenUtils.getScreenHeight(getContext()) * 0.35f);
    }

}
