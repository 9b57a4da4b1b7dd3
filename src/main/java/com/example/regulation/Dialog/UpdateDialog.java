/*
 * A centered version popup that shows the app version from CommonUtils, a local version and a
 * found version. forceUpdate picks one of two layouts: confirm and cancel buttons with the found
 * version shown, or a single OK button with the found version hidden. Versions and mode can be set
 * before creation, where onCreate applies them, or afterwards, where setVersions and
 * setForceUpdate update the views directly. Both paths repeat the same text and visibility rules,
 * so they must be changed together.
 */
package com.example.regulation.Dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.regulation.View.lxImg;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.snail.regulation.R;

import unnamed.CommonUtils;
import androidx.annotation.NonNull;
import unnamed.ScreenUtils;

public class UpdateDialog extends CenterPopupView {
    public TextView sureButton,localVersionText,findVersionText,appVersionText, cancelButton,okButton;
    public lxImg returnButton;
    public OnClickListener clickListener;
    public Context context;
    /**
     * Empty defaults, so a label shows only its resource prefix until setVersions supplies a
     * value.
     */
    public String findVersion="",localVersion="";
    public boolean forceUpdate;
    public UpdateDialog(@NonNull Context context) {
        super(context);
        this.context=context;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        okButton = this.findViewById(R.id.okBtn);
        findVersionText=this.findViewById(R.id.FindVersionTx);
        localVersionText=this.findViewById(R.id.LocalVersionTx);
        appVersionText=this.findViewById(R.id.APPVersionTx);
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
        // A placeholder dismiss handler, replaced below when clickListener was stored by SetClick
        // before creation.
        sureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Each label is its resource prefix plus the raw string with no separator added, so for
        // example a version of "1.2" is appended directly after the prefix text.
        localVersionText.setText(context.getString(R.string.versiontip)+localVersion);
        appVersionText.setText(context.getString(R.string.appversion)+ CommonUtils.getAppVersion());
        findVersionText.setText(context.getString(R.string.findversion)+findVersion);
        if (clickListener != null) {
            sureButton.setOnClickListener(clickListener);
        }
        // true: confirm, cancel and found version visible, OK gone. false: only OK visible. GONE
        // also frees the layout space these views would take.
        if(forceUpdate)  {
            sureButton.setVisibility(VISIBLE);
            cancelButton.setVisibility(VISIBLE);
            okButton.setVisibility(GONE);
            findVersionText.setVisibility(VISIBLE);
        }else{
            sureButton.setVisibility(GONE);
            cancelButton.setVisibility(GONE);
            okButton.setVisibility(VISIBLE);
            findVersionText.setVisibility(GONE);
        }
    }
    @Override
    public int getImplLayoutId() {
        return R.layout.updatedialog;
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
     * Replaces the confirm button's handler, including the default dismiss, so the given listener
     * must close the popup itself if needed.
     */
    public void SetClick(OnClickListener listener){
        clickListener=listener;
        if (sureButton!=null) {
            sureButton.setOnClickListener(listener);
        }
    }
    /**
     * Only findVersionText is checked, because onCreate assigns all four views together. Before
     * creation the value is only stored, and onCreate applies it.
     */
    public void setForceUpdate(boolean  force){
        forceUpdate=force;
        if(findVersionText!=null) {
            if (forceUpdate) {
                sureButton.setVisibility(VISIBLE);
                cancelButton.setVisibility(VISIBLE);
                okButton.setVisibility(GONE);
                findVersionText.setVisibility(VISIBLE);
            } else {
                sureButton.setVisibility(GONE);
                cancelButton.setVisibility(GONE);
                okButton.setVisibility(VISIBLE);
                findVersionText.setVisibility(GONE);
            }
        }
    }
    /**
     * After creation this also re-reads the app version, so all three labels are refreshed
     * together.
     */
    public void setVersions(String local,String find){
        findVersion=find;
        localVersion=local;
        if(localVersionText!=null){
            appVersionText.setText(context.getString(R.string.appversion)+CommonUtils.getAppVersion());
            localVersionText.setText(context.getString(R.string.versiontip)+localVersion);
            findVersionText.setText(context.getString(R.string.findversion)+findVersion);
        }
    }

    @Override
    public int getPopupWidth() {
        return (int) (ScreenUtils.getScreenWidth(getContext()) * 0.8f);
    }

    @Override
    public int getPopupHeight() {
        // Height comes from the screen width. For example, 1080 gives 648 pixels.
        return (int) (ScreenUtils.getScreenWidth(getContext()) * 0.6f);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
