/*
 * Builds a bar of 20 lxImg segments from the sliderview layout, gives each segment its own pair of
 * normal and selected images, and stores them in order in Sliders. setLevel lights a run of
 * segments starting at the middle, either upward from index 10 or downward ending at index 9. The
 * run length grows in steps of ten level units, and every other segment is cleared. A negative
 * level clears the whole bar.
 */
package com.example.regulation.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.snail.regulation.R;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SliderView extends LinearLayout {

    /**
     * slider1 to slider20 hold the views with ids Slider1 to Slider20; setLevel reaches them only
     * through Sliders.
     */
    public lxImg slider1;
    public lxImg slider2;
    public lxImg slider3;
    public lxImg slider4;
    public lxImg slider5;
    public lxImg slider6;
    public lxImg slider7;
    public lxImg slider8;
    public lxImg slider9;
    public lxImg slider10;
    public lxImg slider11;
    public lxImg slider12;
    public lxImg slider13;
    public lxImg slider14;
    public lxImg slider15;
    public lxImg slider16;
    public lxImg slider17;
    public lxImg slider18;
    public lxImg slider19;
    public lxImg slider20;
    /**
     * List order is the bar order: index i is slider(i + 1), indexes 0 to 9 form the lower half
     * and 10 to 19 the upper half.
     */
    public List<lxImg> Sliders = new ArrayList<>();
    public SliderView(@NonNull Context context) {
        super(context);
        initSliders(context);
    }
    /**
     * Runs from every constructor. Each segment starts unselected, with images speed_nor_k and
     * speed_sel_k where k is its list index.
     */
    public final void initSliders(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.sliderview , this,true);

        slider1 = view.findViewById(R.id.Slider1);
        // The last argument false stores useStateList false, so setSel sets the image resource
        // directly instead of building a StateListDrawable.
        slider1.setImageResourcesWithMode(false, R.mipmap.speed_nor_0, R.mipmap.speed_sel_0, false);
        Sliders.add(slider1);
        slider2 = view.findViewById(R.id.Slider2);
        slider2.setImageResourcesWithMode(false, R.mipmap.speed_nor_1, R.mipmap.speed_sel_1, false);
        Sliders.add(slider2);
        slider3 = view.findViewById(R.id.Slider3);
        slider3.setImageResourcesWithMode(false, R.mipmap.speed_nor_2, R.mipmap.speed_sel_2, false);
        Sliders.add(slider3);
        slider4 = view.findViewById(R.id.Slider4);
        slider4.setImageResourcesWithMode(false, R.mipmap.speed_nor_3, R.mipmap.speed_sel_3, false);
        Sliders.add(slider4);
        slider5 = view.findViewById(R.id.Slider5);
        slider5.setImageResourcesWithMode(false, R.mipmap.speed_nor_4, R.mipmap.speed_sel_4, false);
        Sliders.add(slider5);
        slider6 = view.findViewById(R.id.Slider6);
        slider6.setImageResourcesWithMode(false, R.mipmap.speed_nor_5, R.mipmap.speed_sel_5, false);
        Sliders.add(slider6);
        slider7 = view.findViewById(R.id.Slider7);
        slider7.setImageResourcesWithMode(false, R.mipmap.speed_nor_6, R.mipmap.speed_sel_6, false);
        Sliders.add(slider7);
        slider8 = view.findViewById(R.id.Slider8);
        slider8.setImageResourcesWithMode(false, R.mipmap.speed_nor_7, R.mipmap.speed_sel_7, false);
        Sliders.add(slider8);
        slider9 = view.findViewById(R.id.Slider9);
        slider9.setImageResourcesWithMode(false, R.mipmap.speed_nor_8, R.mipmap.speed_sel_8, false);
        Sliders.add(slider9);
        slider10 = view.findViewById(R.id.Slider10);
        slider10.setImageResourcesWithMode(false, R.mipmap.speed_nor_9, R.mipmap.speed_sel_9, false);
        Sliders.add(slider10);
        slider11 = view.findViewById(R.id.Slider11);
        slider11.setImageResourcesWithMode(false, R.mipmap.speed_nor_10, R.mipmap.speed_sel_10, false);
        Sliders.add(slider11);
        slider12 = view.findViewById(R.id.Slider12);
        slider12.setImageResourcesWithMode(false, R.mipmap.speed_nor_11, R.mipmap.speed_sel_11, false);
        Sliders.add(slider12);
        slider13 = view.findViewById(R.id.Slider13);
        slider13.setImageResourcesWithMode(false, R.mipmap.speed_nor_12, R.mipmap.speed_sel_12, false);
        Sliders.add(slider13);
        slider14 = view.findViewById(R.id.Slider14);
        slider14.setImageResourcesWithMode(false, R.mipmap.speed_nor_13, R.mipmap.speed_sel_13, false);
        Sliders.add(slider14);
        slider15 = view.findViewById(R.id.Slider15);
        slider15.setImageResourcesWithMode(false, R.mipmap.speed_nor_14, R.mipmap.speed_sel_14, false);
        Sliders.add(slider15);
        slider16 = view.findViewById(R.id.Slider16);
        slider16.setImageResourcesWithMode(false, R.mipmap.speed_nor_15, R.mipmap.speed_sel_15, false);
        Sliders.add(slider16);
        slider17 = view.findViewById(R.id.Slider17);
        slider17.setImageResourcesWithMode(false, R.mipmap.speed_nor_16, R.mipmap.speed_sel_16, false);
        Sliders.add(slider17);
        slider18 = view.findViewById(R.id.Slider18);
        slider18.setImageResourcesWithMode(false, R.mipmap.speed_nor_17, R.mipmap.speed_sel_17, false);
        Sliders.add(slider18);
        slider19 = view.findViewById(R.id.Slider19);
        slider19.setImageResourcesWithMode(false, R.mipmap.speed_nor_18, R.mipmap.speed_sel_18, false);
        Sliders.add(slider19);
        slider20 = view.findViewById(R.id.Slider20);
        slider20.setImageResourcesWithMode(false, R.mipmap.speed_nor_19, R.mipmap.speed_sel_19, false);
        Sliders.add(slider20);
    }
    /**
     * UpOrDown true lights segments upward from index 10; false lights them downward ending at
     * index 9.
     */
    public void setLevel(boolean UpOrDown,int level){
        // Segment count: 0 for level 0, 1 for levels 1 to 9, level / 10 + 1 for 10 to 99 (45 gives
        // 5, 99 gives 10), and 10 for 100 and above; a negative level leaves it 0.
        int LightNum = 0 ;
        // Begin and End bound the lit range [Begin, End); both are overwritten whenever level >=
        // 0.
        int Begin = 0 ;
        int End = 10 ;
        //设置要点亮的小灯数目
        if (level == 0)
            LightNum = 0 ;
        else if (0 < level && level  < 10)
            LightNum = 1 ;
        else if (10 <= level && level < 100)
            LightNum = level / 10 + 1;
        else if (level >= 100)
            LightNum = 10 ;

        // Up: Begin 10 and End 10 + LightNum, so level 45 lights indexes 10 to 14. Down: Begin 10
        // - LightNum and End 10, so level 45 lights 5 to 9. A LightNum of at most 10 keeps both
        // ranges within the 20 entries.
        if (level >= 0) {
            if (UpOrDown == true) {
                Begin = 10 ;
                End = Begin + LightNum ;
            } else {
                Begin = 10 - LightNum;
                End = 10 ;
            }

            // Lights the range; the two loops below clear every index before Begin and from End
            // on, so each call sets all 20 segments.
            for (int i = Begin; i < End; i++) {
                Sliders.get(i).setSel(true);
            }
            for (int i = 0; i < Begin; i++) {
                Sliders.get(i).setSel(false);
            }
            for (int i = End; i < Sliders.size(); i++) {
                Sliders.get(i).setSel(false);
            }
        }
        else {
            // A negative level turns off every segment.
            for (int i = 0; i < Sliders.size(); i++) {
                Sliders.get(i).setSel(false);
            }
        }
    }

    /**
     * Every constructor inflates the segments, so XML inflation and construction in code give the
     * same bar.
     */
    public SliderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initSliders(context);
    }

    public SliderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSliders(context);
    }

    /**
     * LinearLayout's four-argument constructor exists only from API level 21.
     */
    public SliderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initSliders(context);
    }
}
