/*
 * ImageView that shows one of two drawable resources depending on a selected flag. setSel records
 * the flag and a timestamp. In state-list mode it then builds a StateListDrawable whose unpressed
 * image matches the current state and whose pressed image is the opposite; otherwise it sets the
 * matching image directly. The setImageResources methods store the pair and apply the initial
 * state, and toggle, getSel and setEnable work from the same fields.
 */
package com.example.regulation.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.AttrRes;

@SuppressLint("AppCompatCustomView")
public class lxImg extends ImageView {
    public static final String TAG = "lxBtn";

    /**
     * Resource ids of 0 mean unset; setSel changes no image until both ids are nonzero.
     */
    public boolean selected = false;
    public int normalRes = 0;
    public int selectedRes = 0;
    /**
     * System.currentTimeMillis() at the last selection, or 0 while unselected.
     */
    public long selectTime = 0;
    /**
     * When true, setSel builds a pressed-state drawable; when false it sets the plain image
     * resource.
     */
    public boolean useStateList = true;
    public Context context;

    public lxImg(@NonNull Context context) {
        super(context);
        this.context = context;
    }
    /**
     * Leaves useStateList unchanged, unlike setImageResourcesWithMode.
     */
    public void setImageResources(boolean defaultIsSel, int Normal, int Selected) {
        // 只有当状态或资源ID发生变化时才重新设置
        if (this.selected == defaultIsSel &&
                Normal == this.normalRes &&
                Selected == this.selectedRes) {
            return; // 状态没变化，直接返回
        }

        this.normalRes = Normal;
        this.selectedRes = Selected;


        this.setFocusable(true);
        this.setClickable(true);

        this.setSel(defaultIsSel);
    }

    /**
     * The early return compares only state and ids, so a call that changes only useStateListMode
     * returns before storing it.
     */
    public void setImageResourcesWithMode(boolean defaultIsSel, int normal, int selected, boolean useStateListMode) {
        if (this.selected == defaultIsSel &&
                normal == this.normalRes &&
                selected == this.selectedRes) {
            return;
        }

        this.normalRes = normal;
        this.selectedRes = selected;
        this.useStateList = useStateListMode;

        this.setFocusable(true);
        this.setClickable(true);
        this.setSel(defaultIsSel);
    }

    /**
     * Returns without change if context is null or either id is 0; a negative id gives a null
     * drawable for that state.
     */
    public void applyStateDrawable(Context context, int defaultDrawable, int pressedDrawable) {
        if (null == context) {
            return;
        }
        if ((0 == defaultDrawable || 0 == pressedDrawable)) {
            return;
        }

        StateListDrawable sd = new StateListDrawable();
        Drawable normal = null;
        if (defaultDrawable >= 0) {
            normal = context.getResources().getDrawable(defaultDrawable);
        } else {
            normal = null;
        }

        Drawable pressed = null;
        if (pressedDrawable >= 0) {
            pressed = context.getResources().getDrawable(pressedDrawable);
        }

        // StateListDrawable uses the first matching entry, so the pressed entry must come before
        // the plain enabled one; the empty set matches when disabled.
        sd.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);  // pressed
        sd.addState(new int[]{android.R.attr.state_enabled}, normal);  // enabled
        sd.addState(new int[]{},normal);  // default

        this.setImageDrawable(sd);

    }
    /**
     * Goes through setSel, so the image and selectTime update too; returns the new state.
     */
    public boolean toggle() {
        if (selected)
            this.setSel(false);
        else
            this.setSel(true);
        return selected;
    }
    public boolean getSel() {
        return this.selected;
    }

    /**
     * Disabled fades to 30% alpha and shows the plain image for the current state; enabled
     * restores full alpha and always builds the state-list drawable, whatever useStateList holds.
     */
    public void setEnable(boolean clickable) {
        this.setClickable(clickable);
        this.setAlpha(clickable ? 1.0f : 0.3f);

        if (clickable) {
            if (selected)
                applyStateDrawable(context, selectedRes, normalRes);
            else
                applyStateDrawable(context, normalRes, selectedRes);
        } else {
            if (selected)
                setImageResource(selectedRes);
            else
                setImageResource(normalRes);
        }
    }
    public void setSel(boolean checked) {
        selected = checked;
        selectTime = checked ? System.currentTimeMillis() : 0;

        // Without a context and two nonzero ids the image is left as is, though the flag and
        // timestamp still update.
        if (this.context != null && this.normalRes != 0 && this.selectedRes != 0) {
            if (this.useStateList) {
                if (selected)
                    applyStateDrawable(context, selectedRes, normalRes);
                else
                    applyStateDrawable(context, normalRes, selectedRes);
            } else {
                this.setImageResource(selected ? selectedRes : normalRes);
            }
        }
    }

    public lxImg(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs); this.context = context;
    }
    public lxImg(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr); this.context = context;
    }






}
