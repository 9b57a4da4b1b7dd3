/*
 * A centered popup that shows a title and a scrolling picker filled from a copy of a string list,
 * and reports the chosen row to a registered listener. The constructors copy the list and title.
 * onCreate binds the views, fills the picker and wires the buttons, and onShow scrolls the picker
 * to selectedPosition. That one field is shared by the confirm button, both selectPosition methods
 * and onShow, so a position chosen before showing is applied when the popup appears. The listener
 * and the requestId it gets back in every callback are registered together through
 * setSelectListener.
 */
package com.example.regulation.Dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.regulation.View.PickerView;
import com.lxj.xpopup.core.CenterPopupView;
import com.snail.regulation.R;

import java.util.ArrayList;
import java.util.List;

import com.example.regulation.Layout.MainActivity;
import androidx.annotation.NonNull;
import unnamed.ScreenUtils;

public class FunSetDialog extends CenterPopupView {
    public String title;
    public Button cancelButton,sureButton;
    /**
     * A private copy of the rows: the constructors, setItems and replaceItems all clear it and
     * refill it with addAll, so replacing the caller's list afterwards does not change it.
     */
    public List<String> items = new ArrayList<>();

    public Context context;

    public PickerView pickerView;

    public int textSize = 20;

    public int selectedPosition = 0;

    /**
     * The value the caller treats as the current default. Callbacks compare it with the row at the
     * chosen position to compute isDefault. When it is empty, onCreate leaves the default label
     * with the layout's own text.
     */
    public String selectedValue = "";

    public SelectListener selectListener;
    /**
     * Echoed unchanged as the first argument of every onSelect call, so one listener can tell
     * several dialogs apart.
     */
    public int requestId;

    public FunSetDialog(@NonNull Context context, List<String> list1, String str) {
        super(context);
        this.context = context;
        items.clear();
        items.addAll(list1);
        title = str;
    }

    public FunSetDialog(@NonNull Context context, List<String> list1, String str, String selectvln) {
        super(context);
        this.context = context;
        items.clear();
        items.addAll(list1);
        title = str;
        selectedValue = selectvln;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        ConstraintLayout layoutbg = this.findViewById(R.id.FunSetDilaogBg);
        TextView titletx = this.findViewById(R.id.FunSetTip);
        TextView selecttx = this.findViewById(R.id.FunSetDefault);
        cancelButton = this.findViewById(R.id.CancleBtn);
        sureButton = this.findViewById(R.id.SureBtn);
        titletx.setText(title);
        // textSize is read only here, so setTextSize must be called before the popup is created to
        // have any effect.
        titletx.setTextSize(textSize);


        if (!selectedValue.equals("")) selecttx.setText(selectedValue);
        // Same background call and arguments as RetrunDialog and SaveDialog, so these dialogs
        // share one look.
        MainActivity.setRoundBackground(Color.BLACK,
                2,
                0xff03a9f4,
                18,
                layoutbg);
        pickerView = this.findViewById(R.id.FunSetListView);

        // The picker is given the rows only here in onCreate.
        pickerView.setData(items);


        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The listener gets `isUserClick` true and `outOfRange` false. `isDefault` is true when the
        // row at the picked position equals `selectedValue`.
        sureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectListener != null) {
                    // The picker's position is stored before the callback, so the next onShow
                    // reopens at this row. This happens only when a listener is set; without one,
                    // the confirm button just dismisses and selectedPosition keeps its old value.
                    setCurrentIndex(pickerView.getPosition());
                    selectListener.onSelect(requestId, pickerView.getPosition(), selectedValue.equals(items.get(getCurrentIndex())), true, false);
                }
                dismiss();
            }
        });
    }



    /**
     * Runs on every showing, so a position set through selectPosition while the popup was hidden
     * is applied now. The null check covers the picker not yet having been looked up.
     */
    @Override
    public void onShow() {
        super.onShow();
        if (pickerView != null) {
            pickerView.setPosition(selectedPosition);
        }
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.funsetdialog;
    }

    @Override
    public int getPopupWidth() {
        // For example, a 1080-pixel-wide screen gives 864 pixels, with the fraction truncated by
        // the int cast.
        return (int) (ScreenUtils.getScreenWidth(getContext()) * 0.8f);
    }

    @Override
    public int getPopupHeight() {
        return (int) (ScreenUtils.getScreenHeight(getContext()) * 0.6f);
    }

    private int getCurrentIndex() {
        return selectedPosition;
    }

    private void setCurrentIndex(int index) {
        this.selectedPosition = index;
    }

    /**
     * Returns the last stored position, which the confirm button (when a listener is set) or
     * either selectPosition method updates.
     */
    public int getSelectedPosition2(){
        return selectedPosition;
    }

    public interface SelectListener {
        void onSelect(int requestId,  int position, boolean isDefault, boolean isUserClick, boolean outOfRange);
    }

    /**
     * Both values are replaced together, so registering a second listener also replaces the
     * requestId.
     */
    public void setSelectListener(int requestId, SelectListener listener) {
        this.requestId = requestId;
        this.selectListener = listener;
    }

    public void setItems(List<String> list1) {
        items.clear();
        items.addAll(list1);
    }

    /**
     * Does the same as setItems.
     */
    public void replaceItems(List<String> list1) {
        items.clear();
        items.addAll(list1);
    }

    /**
     * Unlike selectPosition, this passes `isUserClick` = true. A position at or past the end falls
     * back to 0 and reports `outOfRange` = true. The position must not be negative, and `items`
     * must not be empty while a listener is set, because `items.get` is called on the result.
     */
    public void selectPositionSmooth(int poistion)
    {
        boolean outOfRange = false;
        if(poistion >= items.size()){
            selectedPosition=0;
            outOfRange=true;
        }else{
            selectedPosition=poistion;
        }
        if (selectListener != null) {
            selectListener.onSelect(requestId, selectedPosition, selectedValue.equals(items.get(selectedPosition)), true,outOfRange);
        }
        if (pickerView != null) {
            pickerView.setPosition(selectedPosition);
        }
    }
    /**
     * Takes the same path as selectPositionSmooth except that isUserClick is false. With 3 rows, 2
     * stays 2 and 5 becomes 0 with outOfRange true.
     */
    public void selectPosition(int poistion)
    {
        boolean outOfRange = false;
        if(poistion >= items.size()){
            selectedPosition=0;
            outOfRange=true;
        }else{
            selectedPosition=poistion;
        }
        if (selectListener != null) {
            selectListener.onSelect(requestId, selectedPosition, selectedValue.equals(items.get(selectedPosition)), false,outOfRange);
        }
        if (pickerView != null) {
            pickerView.setPosition(selectedPosition);
        }
    }

    public void setTextSize(int size) {
        textSize = size;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
