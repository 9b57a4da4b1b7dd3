/*
 * A centered debug popup with one text area: setText replaces its content and appendText adds a
 * line. Both return silently before onCreate has found the view, so text sent earlier is dropped
 * rather than kept.
 */
package com.example.regulation.Dialog;

import android.content.Context;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.snail.regulation.R;

import androidx.annotation.NonNull;
import unnamed.ScreenUtils;

public class TestDialog extends CenterPopupView {
    public TextView debugText;
    public TestDialog(@NonNull Context context) {
        super(context);
    }
    @Override
    public void onCreate() {
        super.onCreate();
       debugText=findViewById(R.id.testdebugtx);
    }

    public void setText(String str){
        if(debugText==null)
            return;
        debugText.setText(str);
    }
    public void appendText(String str){
        if(debugText==null)
            return;
        // Each call adds its own newline. For example, appending "a" and then "b" gives "a\nb\n".
        debugText.append(str+"\n");
    }
    @Override
    public int getImplLayoutId() {
        return R.layout.testdialog;
    }

    @Override
    public int getPopupWidth() {
        return (int) (ScreenUtils.getScreenWidth(getContext()) * 0.8f);
    }

    @Override
    public int getPopupHeight() {
        // For example, a 2000-pixel-tall screen gives 800 pixels.
        return (int) (ScreenUtils.getScreenHeight(getContext()) * 0.4f);
    }


}
