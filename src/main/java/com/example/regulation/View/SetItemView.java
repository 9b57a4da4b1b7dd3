/*
 * Compound row that inflates setitemlayout into itself and keeps its title and value TextViews,
 * which setItemText and setValue fill.
 */
package com.example.regulation.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.snail.regulation.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SetItemView extends ConstraintLayout {
    public TextView valueView;
    public TextView titleView;
    public ConstraintLayout valueBgLayout;
    public SetItemView(@NonNull Context context) {
        super(context);
        initViews(context);
    }
    /**
     * Called by every constructor; the three ids must exist in setitemlayout, or findViewById
     * leaves the fields null and the setters below throw.
     */
    public final void initViews(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.setitemlayout,this,true);
        titleView = view.findViewById(R.id.ItemTip);
        valueBgLayout = view.findViewById(R.id.SetItemLayoutBg);
        valueView = view.findViewById(R.id.ItemValue);
    }
    /**
     * Changes text only; the value color stays whatever the layout or the last setValue set.
     */
    public void setItemText(String tip,String value){
        titleView.setText(tip);
        valueView.setText(value);
    }
    /**
     * outOfRange selects 0xfff44336 for the value text; otherwise it is 0xff03a9f4.
     */
    public void setValue(String value, boolean isDefault, boolean outOfRange){
        // The final color depends only on outOfRange.
        valueView.setText(value);
        valueView.setTextColor(0xff03a9f4);
        if (outOfRange){
            valueView.setTextColor(0xfff44336);
        }else {
            valueView.setTextColor(0xff03a9f4);
        }
    }
    public SetItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SetItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
}
