/*
 * Shows a centered popup with a colored multi-line message and a close button that counts down
 * from 20 seconds. Each time the popup appears, onShow resets the counter and schedules
 * countdownTask on a main-looper handler once per second. Each tick lowers the counter and
 * relabels the button. When the counter reaches zero, the listener gets TimeOut and the popup
 * dismisses. Tapping the button sends Ok instead and dismisses. dismiss removes any pending tick,
 * so no tick runs after the popup closes.
 */
package com.example.regulation.Dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.snail.regulation.R;

import unnamed.ScreenUtils;
import androidx.annotation.NonNull;

public class UpdateSuccDialog extends CenterPopupView {
    /**
     * Lets the listener tell an expired countdown apart from a button tap.
     */
    public enum CloseReason {
        TimeOut,
        Ok
    }

    public interface ResultListener {
        void onResult(UpdateSuccDialog dialog, CloseReason reason);
    }

    public Context context;
    /**
     * Optional; when it is null, both paths only dismiss the popup.
     */
    public ResultListener listener = null;

    public UpdateSuccDialog(@NonNull Context context, ResultListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Bound to the main looper so every tick runs on the UI thread, where okButton's text may be
     * changed.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Decrements before relabeling, so the first tick one second after onShow shows 19.
            // The twentieth tick reaches 0 and closes, about 20 seconds in all.
            secondsLeft--;
            updateOkButtonText();
            if (secondsLeft <= 0) {
                if (UpdateSuccDialog.this.listener != null) {
                    UpdateSuccDialog.this.listener.onResult(UpdateSuccDialog.this, CloseReason.TimeOut);
                }
                dismiss();
            } else {
                // 继续倒计时
                handler.postDelayed(this, 1000);
            }
        }
    };

    public TextView tipText = null;
    public TextView okButton = null;
    /**
     * Only the starting value; onShow sets it back to 20, so showing the popup again restarts the
     * full countdown.
     */
    public int secondsLeft = 20;

    @Override
    public void onCreate() {
        super.onCreate();
        tipText = findViewById(R.id.UpdateSuccTip);

        // Builds one styled text: succ1 in white, succ2 in red, a blank line, then succ3, succ4
        // and succ5 in white on separate lines.
        Spanned stip =Html.fromHtml("<font color='#ffffff'>"+ context.getString(R.string.succ1)+"</font>" +
                "<font color='red'>"+ context.getString(R.string.succ2)+"</font>" +
                "<br>" +
                "<br><font color='#ffffff'>"+context.getString(R.string.succ3)+"<br>" +
                context.getString(R.string.succ4)+"<br>" +
                context.getString(R.string.succ5)+"</font>");

        tipText.setText(stip);

        okButton = findViewById(R.id.SaveOkBtn);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (UpdateSuccDialog.this.listener != null) {
                    UpdateSuccDialog.this.listener.onResult(UpdateSuccDialog.this, CloseReason.Ok);
                }
                dismiss();
            }
        });

        // Labels the button, for example "(20S)", as soon as it exists. updateOkButtonText
        // dereferences okButton, so it may be called only after this assignment.
        updateOkButtonText();
    }

    @Override
    public BasePopupView show() {
        return super.show();
    }

    @Override
    public void onShow() {
        secondsLeft = 20;
        // 启动倒计时任务
        handler.removeCallbacks(countdownTask);
        handler.postDelayed(countdownTask, 1000);

        updateOkButtonText();
        super.onShow();
    }

    @Override
    public void dismiss() {
        // 移除倒计时任务
        handler.removeCallbacks(countdownTask);
        super.dismiss();
    }

    public final void updateOkButtonText() {
        // The label is the closeapp string followed by the remaining seconds, e.g. "(7S)" when
        // secondsLeft is 7.
        okButton.setText(context.getString(R.string.closeapp)+"(" + secondsLeft + "S)");
    }


    @Override
    public int getImplLayoutId() {
        return R.layout.updatedialog2;
    }

    @Override
    public int getPopupWidth() {
        return (int)(ScreenUtils.getScreenWidth(getContext()) * 0.8F);
    }

    @Override
    public int getPopupHeight() {
        // Height is also taken from the screen width; a 1080-pixel-wide screen gives an 864 x 648
        // popup.
        return (int)(ScreenUtils.getScreenWidth(getContext()) * 0.6F);
    }

}
