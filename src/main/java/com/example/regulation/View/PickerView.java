/*
 * Implements a vertical wheel picker on a ScrollView. setData fills one LinearLayout with a
 * TextView per string, with a blank row at each end, and each row takes itemHeight * 2 of scroll
 * distance. The view is fixed at six item heights, so three rows show, and the middle row sits on
 * a band that the background draws. onScrollChanged turns the scroll offset into the selected
 * index and recolors the rows. After a touch ends, a posted runnable waits for scrolling to stop
 * and then snaps to the nearest row; setPosition also scrolls through post, so it takes effect
 * after layout.
 */
package com.example.regulation.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.snail.regulation.R;

import java.util.List;

import unnamed.AppResources;

public class PickerView extends ScrollView {
    public Context context;

    public List<String> items;

    /**
     * Height in pixels of one row's TextView; with its two half-height margins each row spans
     * itemHeight * 2 of scroll distance, the unit used by the position and snap math.
     */
    public int itemHeight;

    /**
     * Always itemHeight * 6, which is three rows of itemHeight * 2 each.
     */
    public float visibleHeight;

    /**
     * lastScrollY is the offset sampled by the snap runnable; lastPosition starts at -1 so the
     * first onScrollChanged always recolors the rows.
     */
    public int lastScrollY, lastPosition = -1;

    /**
     * Zero-based index into items of the row in the middle band.
     */
    public int position;

    public Paint paint;

    public LinearLayout container;

    public float textSize;

    public float density;



    /**
     * Passes one third of the velocity to ScrollView, so flings travel less far; 3000 px/s becomes
     * 1000.
     */
    @Override
    public void fling(int velocityY) {
        super.fling(velocityY / 3);
    }

    /**
     * Each row is itemHeight tall with itemHeight / 2 above and below, so consecutive rows start
     * itemHeight * 2 apart; rows start gray and onScrollChanged recolors them.
     */
    public final TextView createItemView(String text) {
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextColor(getResources().getColor(android.R.color.darker_gray));
        item.setTextSize(textSize);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, itemHeight);
        params.bottomMargin = itemHeight / 2;
        params.topMargin = itemHeight / 2;

        item.setLayoutParams(params);

        return item;
    }



    public int getPosition() {
        return position;
    }

    /**
     * Adds the container as the ScrollView's single direct child and fills it with a blank row,
     * one row per item, then a trailing blank row; the blanks let the first and last items reach
     * the middle band. ScrollView accepts only one direct child, so this runs once per instance.
     */
    public final void buildContent() {
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);

        addView(container);
        container.addView(createItemView(""));
        for (int i = 0; i < items.size(); i++) {
            container.addView(createItemView("" + items.get(i)));
        }
        container.addView(createItemView(""));

        setBackground(new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                // The band spans from half the measured height minus itemHeight to half plus
                // itemHeight, the middle row's slot; with itemHeight 62 and height 372 that is 124
                // to 248.
                Rect bound = new Rect();
                bound.left = 0;
                bound.top = getMeasuredHeightOf(PickerView.this) / 2 - getItemHeight(PickerView.this);
                bound.right = getMeasuredWidthOf(PickerView.this);
                bound.bottom = getMeasuredHeightOf(PickerView.this) / 2 + getItemHeight(PickerView.this);
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.self_btn_bg), null, bound, null);

            }

            @Override
            public void setAlpha(int i) {

            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                return 0;
            }
        });

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1f);
        paint.setColor(getResources().getColor(android.R.color.holo_blue_dark));

        // Selecting 0 posts a one-pixel scroll, which runs onScrollChanged and colors the first
        // item.
        setPosition(0);
    }

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        setOverScrollMode(OVER_SCROLL_NEVER);
        // The TypedArray is recycled in finally even if reading the attribute fails.
        TypedArray array = context.obtainStyledAttributes(attrs, AppResources.Styleable.PickerView, defStyleAttr, 0);


        try {
            this.textSize = array.getDimension(AppResources.Styleable.PickerView_textSize, 25f);

            density = getResources().getDisplayMetrics().density;
            // Scales text size by density plus 0.5 and truncates: textSize 25 (the default) with
            // density 2.0 gives (int) 62.5 = 62, so visibleHeight is 372.
            itemHeight = (int) (textSize * (density + 0.5));
            visibleHeight = itemHeight * 6;
        } finally {
            array.recycle();
        }

    }

    /**
     * Keeps the spec size only for EXACTLY; for AT_MOST or UNSPECIFIED it returns visibleHeight,
     * even if that exceeds the AT_MOST limit.
     */
    public final int getResolvedSize(int measureSpec) {
        int size = MeasureSpec.getSize(measureSpec);
        int mode = MeasureSpec.getMode(measureSpec);
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED)
            size = (int) visibleHeight;
        return size;
    }

    /**
     * Sizes stored by onMeasure and read by the background band through the static accessors.
     */
    public int measuredWidth;

    public int measuredHeight;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // super measures the child container first; the result is then replaced, so width follows
        // getResolvedSize and height is always visibleHeight.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getResolvedSize(widthMeasureSpec); // 允许自适应的
        measuredHeight = (int) visibleHeight; // 限制大小
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public static int getMeasuredHeightOf(PickerView pickerView) {
        return pickerView.measuredHeight;
    }

    public static int getMeasuredWidthOf(PickerView pickerView) {
        return pickerView.measuredWidth;
    }


    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Adding itemHeight before dividing by the row span rounds to the nearest row: with
        // itemHeight 50, t from 0 to 49 gives 0 and t from 50 to 149 gives 1.
        int _data = t + itemHeight; // 计算出数据依附点
        position = (_data / (itemHeight * 2));
        if (lastPosition != position) { // 改变选中项
            int count = container.getChildCount();
            for (int i = 0; i < count; i++) {
                TextView single = (TextView) container.getChildAt(i);
                // Child i holds item i - 1, because child 0 is the leading blank row; the selected
                // row turns blue and all others gray.
                if (position + 1 == i)
                    single.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
                else
                    single.setTextColor(getResources().getColor(android.R.color.darker_gray));
            }
        }
        lastPosition = position;

    }

    public static int getItemHeight(PickerView pickerView) {
        return pickerView.itemHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // On finger lift, records the offset and checks again after 30 ms whether scrolling has
        // stopped.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            lastScrollY = getScrollY();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Equal samples mean the scroll has settled; otherwise the new offset is
                    // stored and the check reposted without delay until two samples match.
                    if (getLastScrollY(PickerView.this) == getScrollY()) {
                        // dis is the distance past the last row boundary; if it exceeds itemHeight
                        // the view snaps forward, otherwise back. With itemHeight 50, 230 snaps to
                        // 200, 270 to 300, and exactly 250 snaps back to 200.
                        int dis = getLastScrollY(PickerView.this) % (getItemHeight(PickerView.this) * 2);
                        if (dis > getItemHeight(PickerView.this)) {
                            smoothScrollTo(0, getLastScrollY(PickerView.this) - dis + getItemHeight(PickerView.this) * 2);
                        } else {
                            smoothScrollTo(0, getLastScrollY(PickerView.this) - dis);
                        }


                    } else {
                        setLastScrollY(PickerView.this, getScrollY());
                        post(this);
                    }
                }
            }, 30);
        }

        // The event still goes to ScrollView, so dragging and flinging keep working.
        return super.onTouchEvent(ev);
    }

    public static int getLastScrollY(PickerView pickerView) {
        return pickerView.lastScrollY;
    }

    public static void setLastScrollY(PickerView pickerView, int lastScrollY) {

        pickerView.lastScrollY = lastScrollY;
    }

    /**
     * Must run before any scrolling, because onScrollChanged reads the container that buildContent
     * creates.
     */
    public void setData(List<String> items) {
        this.items = items;

        buildContent();
    }

    public void setPosition(int position) {
        this.position = position;
        if (this.position == 0)
            post(new Runnable() {
                @Override
                public void run() {
                    scrollTo(0, 1); // a one-pixel scroll triggers onScrollChanged for position 0
                }
            });
        else
            post(new Runnable() {
                @Override
                public void run() {
                    // position is read when the runnable runs, so the latest setPosition wins;
                    // position 3 with itemHeight 50 scrolls to 300.
                    scrollTo(0, getSelectedPosition(PickerView.this) * (getItemHeight(PickerView.this) * 2));
                }
            });
    }

    public static int getSelectedPosition(PickerView pickerView) {
        return pickerView.position;
    }

}
