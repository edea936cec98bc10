/*
 * Bottom sheet for picking a colour from a hue and saturation wheel, a brightness bar, white and
 * black buttons and three recent-colour slots. Wheel and bar changes are kept together in one HSV
 * array, turned into a colour and sent through colorSelect on each change. Picking a slot or
 * button goes through setColor, which moves the wheel marker and the bar to match before the
 * colour is sent. On hide, the current colour is pushed to the front of the three stored recent
 * colours.
 */
package com.quasator.storyhighlightmaker.view;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.utils.DensityUtil;
import com.quasator.storyhighlightmaker.utils.SharePreferenceUtil;

/**
 * Custom color picker view
 */
public class ColorSelectPanel implements View.OnClickListener, ColorPickerView.OnColorChangedListener {


    @Override
    public void onColorChanged(float hue, float saturation) {
        // Hue and saturation come from the wheel and brightness from the bar's progress divided by
        // 100. Hue 180, saturation 0.25 and progress 80 give 0xFF99CCCC.
        hsv[0] = hue;
        hsv[1] = saturation;
        hsv[2] = Float.valueOf(mLightSeekbar.getProgress()) / 100;
        color = Color.HSVToColor(hsv);
        updateColor();

    }

    public interface ColorSelectCallback {
        void onDone();
        void colorSelect(int color);
    }

    private RelativeLayout panelView;
    private RelativeLayout parentView;
    private ImageView btDone;

    private ImageView colorWhite;
    private ImageView colorBlack;
    private ImageView colorView1;
    private ImageView colorView2;
    private ImageView colorView3;

    private ColorPickerView colorPickerView;
    private VerticalSeekBar mLightSeekbar;

    /**
     * Current colour, kept with hsv. setColor fills hsv from a colour, and the wheel and bar
     * handlers rebuild the colour from hsv.
     */
    private int color;
    private float[] hsv = new float[3];
    /**
     * Recent colours read from preferences on each show. A value of 0 marks an empty slot.
     */
    private int color1 = 0;
    private int color2 = 0;
    private int color3 = 0;


    private ColorSelectCallback callback;

    public boolean isShow = false;

    public ColorSelectPanel(RelativeLayout parentView, int height, final ColorSelectCallback callback) {
        this.callback = callback;
        this.parentView = parentView;
        panelView = (RelativeLayout) LayoutInflater.from(parentView.getContext()).inflate(R.layout.panel_color_select, null, false);
        parentView.addView(panelView);
        // The sheet is added without params, so the parent supplies RelativeLayout ones; they are
        // changed to pin it to the bottom at the given height.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = height;
        panelView.setLayoutParams(layoutParams);
        panelView.setY(0);

        btDone = panelView.findViewById(R.id.bt_done);
        colorWhite = panelView.findViewById(R.id.color_white);
        colorBlack = panelView.findViewById(R.id.color_black);
        colorView1 = panelView.findViewById(R.id.color1);
        colorView2 = panelView.findViewById(R.id.color2);
        colorView3 = panelView.findViewById(R.id.color3);
        colorPickerView = panelView.findViewById(R.id.color_picker);
        mLightSeekbar = panelView.findViewById(R.id.light_seekbar);


        btDone.setOnClickListener(this);
        colorWhite.setOnClickListener(this);
        colorBlack.setOnClickListener(this);
        colorView1.setOnClickListener(this);
        colorView2.setOnClickListener(this);
        colorView3.setOnClickListener(this);
        colorPickerView.setOnColorChangedListenner(this);
        // Both a drag and the end of a drag rebuild the colour with only brightness changed,
        // keeping the wheel's hue and saturation.
        mLightSeekbar.setOnSeekBarChangeListener(new VerticalSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChange(SeekBar seekBar) {
                hsv[2] = Float.valueOf(seekBar.getProgress()) / 100;
                color = Color.HSVToColor(hsv);
                updateColor();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                hsv[2] = Float.valueOf(seekBar.getProgress()) / 100;
                color = Color.HSVToColor(hsv);
                updateColor();

                Log.e("colorselect", "onProgressChanged: "+seekBar.getProgress());
                Log.e("colorselect", "onStopTrackingTouch: "+seekBar.getProgress());
            }
        });

    }

    /**
     * White slots start from the white image and the rest from the black one, and each is tinted
     * by LightingColorFilter(0, colour), which sets every pixel's RGB to the slot colour. Empty
     * slots keep the background they had before.
     */
    private void updateColorUi(){
        Drawable drawable1 = null;
        Drawable drawable2 = null;
        Drawable drawable3 = null;
        if(color1 == Color.WHITE){
            drawable1 = MyApplication.appContext.getResources().getDrawable(R.drawable.color_white);
        }else{
            drawable1 = MyApplication.appContext.getResources().getDrawable(R.drawable.color_black);
        }
        if(color2 == Color.WHITE){
            drawable2 = MyApplication.appContext.getResources().getDrawable(R.drawable.color_white);
        }else{
            drawable2 = MyApplication.appContext.getResources().getDrawable(R.drawable.color_black);
        }
        if(color3 == Color.WHITE){
            drawable3 = MyApplication.appContext.getResources().getDrawable(R.drawable.color_white);
        }else{
            drawable3 = MyApplication.appContext.getResources().getDrawable(R.drawable.color_black);
        }
        if(color1 != 0) {
            LightingColorFilter lightingColorFilter2 = new LightingColorFilter(0, color1);
            drawable1.setColorFilter(lightingColorFilter2);
            colorView1.setBackground(drawable1);
        }
        if(color2 != 0) {
            LightingColorFilter lightingColorFilter1 = new LightingColorFilter(0, color2);
            drawable2.setColorFilter(lightingColorFilter1);
            colorView2.setBackground(drawable2);
        }
        if(color3 != 0) {
            LightingColorFilter lightingColorFilter = new LightingColorFilter(0, color3);
            drawable3.setColorFilter(lightingColorFilter);
            colorView3.setBackground(drawable3);
        }
    }
    private void updateColor(){
        if(callback != null) callback.colorSelect(color);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_done:
                // Hiding comes first, and that writes the recent colours before onDone runs.
                hideColorSelectPanel();
                if(callback != null) callback.onDone();
                break;
            case R.id.color1:
                // Slot values are used as stored. An empty slot sets colour 0, which setColor
                // turns into black at zero brightness.
                color = color1;
                setColor(color);
                updateColor();
                break;
            case R.id.color2:
                color = color2;
                // Each slot also moves the wheel indicator and brightness bar through
                // setColor.
                setColor(color);
                updateColor();
                break;
            case R.id.color3:
                color = color3;
                setColor(color);
                updateColor();
                break;
            case R.id.color_white:
                color = 0xffffffff;
                setColor(color);
                updateColor();
                break;
            case R.id.color_black:
                color = 0xff000000;
                setColor(color);
                updateColor();
                break;
        }
    }

    /**
     * Display pick color window
     * @param colorType
     */
    public void showColorSelectPanel(int colorType){
        // Slides up from 222dp below its resting spot, a distance separate from the height given
        // to the constructor.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y,
                DensityUtil.dp2px(222), 0);
        objectAnimator.setDuration(500);
        objectAnimator.start();
        isShow =true;
        parentView.bringChildToFront(panelView);
        // Slots are reloaded each time the sheet opens, so they show what the last hide saved.
        color1 = SharePreferenceUtil.getInstance().getPreferences().getInt("backgroudColor1",0);
        color2 = SharePreferenceUtil.getInstance().getPreferences().getInt("backgroudColor2",0);
        color3 = SharePreferenceUtil.getInstance().getPreferences().getInt("backgroudColor3",0);
        updateColorUi();
        // For types 111 and 112 the white and black buttons are hidden; all other types show them.
        if(colorType == 111 || colorType == 112){
            colorWhite.setVisibility(View.GONE);
            colorBlack.setVisibility(View.GONE);
        }else{
            colorWhite.setVisibility(View.VISIBLE);
            colorBlack.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Only moves the controls; it does not call the callback, so the click handlers call
     * updateColor after it.
     */
    public void setColor(int color) {
        this.color = color;
        Color.colorToHSV(color, hsv);

        // Brightness maps to the bar as a 0 to 1 value times 100, truncated: 0xFF808080 has a
        // value of about 0.502, which gives progress 50.
        mLightSeekbar.setProgress((int) (hsv[2] * 100));
        mLightSeekbar.updateThumb();
        // The wheel update is posted because the wheel maps with the size it saved during its last
        // draw. Before its first draw that size is 0 and the marker would land at the corner.
        panelView.post(new Runnable() {
            @Override
            public void run() {
                colorPickerView.setColor(hsv[0], hsv[1]);
            }
        });
    }
    /**
     * Same rebuild as onColorChanged, so press, drag and lift on the wheel all update the colour.
     */
    @Override
    public void onSelectColor(float hue, float saturation) {
        hsv[0] = hue;
        hsv[1] = saturation;
        hsv[2] = Float.valueOf(mLightSeekbar.getProgress()) / 100;
        color = Color.HSVToColor(hsv);
        updateColor();

    }
    @Override
    public void onMoveColor(int r, int g, int b) {
    }

    /**
     * Hide pick color window
     */
    public void hideColorSelectPanel(){
        // The slide-out starts at once and isShow turns false before the animation ends.
        isShow =false;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(panelView,
                View.TRANSLATION_Y, 0,
                DensityUtil.dp2px(222));
        objectAnimator.setDuration(500);
        objectAnimator.start();
        // Shifts the recent colours down one: with slots A, B, C and current colour D they become
        // D, A, B. The colour is saved even if it already sits in a slot, so a slot can repeat.
        SharePreferenceUtil.getInstance().save("backgroudColor1", color);
        SharePreferenceUtil.getInstance().save("backgroudColor2", color1);
        SharePreferenceUtil.getInstance().save("backgroudColor3",color2);
    }
}
