// Stand-in for the popup library's builder (com.lxj.xpopup), which no registry here serves.
// Written from this app's callers: it sets how a popup may be dismissed and hands back the popup
// itself (asCustom), a loading popup (asLoading) or a confirm popup (asConfirm).
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class PopupFactory {
    public static class Builder {
        private final Context context;
        private boolean dismissOnTouchOutside = true;
        private boolean dismissOnBackPressed = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDismissOnTouchOutside(boolean dismiss) {
            dismissOnTouchOutside = dismiss;
            return this;
        }

        public Builder setDismissOnBackPressed(boolean dismiss) {
            dismissOnBackPressed = dismiss;
            return this;
        }

        /**
         * Copies just the two dismiss flags; the library's builder hands the popup its whole set
         * of options.
         */
        public <T extends BasePopupView> T asCustom(T popup) {
            popup.dismissOnTouchOutside = dismissOnTouchOutside;
            popup.dismissOnBackPressed = dismissOnBackPressed;
            return popup;
        }

        public LoadingPopupView asLoading(String text) {
            return asCustom(new LoadingPopupView(context, text));
        }

        public BasePopupView asConfirm(String title, String text, OnConfirmListener confirm, OnCancelListener cancel) {
            return asConfirm(title, text, null, null, confirm, cancel, false);
        }

        public BasePopupView asConfirm(String title, String text, String cancelText, String okText,
                                       OnConfirmListener confirm, OnCancelListener cancel, boolean hideCancel) {
            return asCustom(new ConfirmPopupView(context, title, text, cancelText, okText, confirm, cancel, hideCancel));
        }
    }

    /** Title, text and two buttons: OK runs the confirm listener, cancel the cancel listener. */
    public static class ConfirmPopupView extends CenterPopupView {
        public final Button okButton, cancelButton;

        public ConfirmPopupView(Context context, String title, String text, String cancelText, String okText,
                                OnConfirmListener confirm, OnCancelListener cancel, boolean hideCancel) {
            super(context);
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setPadding(48, 48, 48, 48);
            box.setBackgroundColor(0xF0222222);
            for (String s : new String[]{title, text}) {
                TextView tv = new TextView(context);
                tv.setTextColor(Color.WHITE);
                tv.setText(s);
                box.addView(tv);
            }
            cancelButton = new Button(context);
            // A null text falls back to the platform's Cancel string; the library keeps its own
            // default label.
            cancelButton.setText(cancelText != null ? cancelText : context.getString(android.R.string.cancel));
            cancelButton.setVisibility(hideCancel ? View.GONE : View.VISIBLE);
            cancelButton.setOnClickListener(v -> {
                if (cancel != null) cancel.onCancel();
                dismiss();
            });
            okButton = new Button(context);
            okButton.setText(okText != null ? okText : context.getString(android.R.string.ok));
            // OK always dismisses here; the library dismisses after onConfirm only while
            // autoDismiss is on, which it is by default.
            okButton.setOnClickListener(v -> {
                if (confirm != null) confirm.onConfirm();
                dismiss();
            });
            box.addView(cancelButton);
            box.addView(okButton);
            addView(box);
        }
    }
}
