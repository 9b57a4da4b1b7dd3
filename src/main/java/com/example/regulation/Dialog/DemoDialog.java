package com.example.regulation.Dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.regulation.View.lxImg;
import com.lxj.xpopup.core.CenterPopupView;
import com.snail.regulation.R;

import java.util.List;
import java.util.Locale;

import unnamed.ScreenUtils;

/**
 * Throttle setting steps. It shows up to three step texts with the current one highlighted and a
 * live value; the next button reports the current step to the listener, which moves the steps on
 * (nextTip, or stepOne / stepTwo / finishSteps where the dialog records the live throttle value
 * as neutral, full throttle and full brake).
 */
public class DemoDialog extends CenterPopupView {
    public List<String> steps;
    public TextView[] tips = new TextView[3];
    public TextView valueText;
    public OnDemoListener listener;
    public int tipNum = 0;
    public float throttleValue, midThrottle, maxThrottle, minThrottle;

    public interface OnDemoListener {
        void onStepSelected(int index);

        void onClosed();
    }

    public DemoDialog(@NonNull Context context, List<String> steps) {
        super(context);
        this.steps = steps;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        tips[0] = findViewById(R.id.DemoDialogTip1);
        tips[1] = findViewById(R.id.DemoDialogTip2);
        tips[2] = findViewById(R.id.DemoDialogTip3);
        valueText = findViewById(R.id.OutputTx);
        for (int i = 0; i < tips.length; i++) {
            tips[i].setText(i < steps.size() ? steps.get(i) : "");
        }
        findViewById(R.id.DemoNextBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onStepSelected(tipNum);
            }
        });
        lxImg closeButton = findViewById(R.id.Return_Btn);
        closeButton.setImageResources(false, R.mipmap.wds_close_nor, R.mipmap.wds_close_sel);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClosed();
                dismiss();
            }
        });
    }

    /** Every show starts again at the first step. */
    @Override
    public void onShow() {
        super.onShow();
        tipNum = 0;
        valueText.setText("");
        refresh();
    }

    public void setOnDemoListener(OnDemoListener listener) {
        this.listener = listener;
    }

    public int getTipNum() {
        return tipNum;
    }

    public void nextTip() {
        tipNum++;
        refresh();
    }

    /** The device's hand-set state (its throttle input in percent). */
    public void updateState(int state) {
        if (valueText != null) valueText.setText(state + "%");
    }

    public void setThrottleValue(float value) {
        throttleValue = value;
        if (valueText != null) valueText.setText(String.format(Locale.ENGLISH, "%.3f", value));
    }

    public void stepOne() {
        midThrottle = throttleValue;
        nextTip();
    }

    public void stepTwo() {
        maxThrottle = throttleValue;
        nextTip();
    }

    public void finishSteps() {
        minThrottle = throttleValue;
    }

    /** Full brake, neutral and full throttle must lie in that order. */
    public boolean isValid() {
        return minThrottle < midThrottle && midThrottle < maxThrottle;
    }

    public float getMinthrottles() {
        return minThrottle;
    }

    public float getMidthrottles() {
        return midThrottle;
    }

    public float getMaxthrottles() {
        return maxThrottle;
    }

    public void refresh() {
        for (int i = 0; i < tips.length; i++) {
            if (tips[i] != null) tips[i].setTextColor(i == tipNum ? 0xFF03A9F4 : 0xFFFFFFFF);
        }
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.demodialoglayout;
    }

    @Override
    public int getPopupWidth() {
        return (int) (ScreenUtils.getScreenWidth(getContext()) * 0.8f);
    }

    @Override
    public int getPopupHeight() {
        return (int) (ScreenUtils.getScreenHeight(getContext()) * 0.6f);
    }
}
