/*
 * Shows a colour picker panel that slides up from the bottom of a parent RelativeLayout and
 * reports the user's choice through a ColorSelectCallback. A show overload first records the
 * starting state: a copied element or BackgroundBean, a starting colour, and the mode. It then
 * sets the picker, hex label and swatch, and animates the panel in. While the panel is open, each
 * picker change becomes an ARGB int in selectColor and is streamed to colorSelect. Done or Cancel
 * hides the panel and reports back, choosing the callback overload and saved original by mode, so
 * a mode-setting show call must come before them.
 */
package com.quasator.storyhighlightmaker.view;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.BackgroundBean;
import com.quasator.storyhighlightmaker.bean.entity.BaseElement;
import com.quasator.storyhighlightmaker.bean.entity.StickerElement;
import com.quasator.storyhighlightmaker.bean.entity.TextElement;
import com.quasator.storyhighlightmaker.utils.DensityUtil;

public class NewColorSelectPanel implements View.OnClickListener, NewColorPickerView.OnColorChangedListener {

    /**
     * Mode codes kept in mode. They choose which saved original Done and Cancel report, and for
     * STICKER and TEXT they decide the cast of the BaseElement passed to the two-argument show.
     */
    public static final int STICKER = 1;
    public static final int TEXT = 2;
    public static final int BACKGROUND = 3;
    public static final int SHADOW = 4;
    public static final int STROKE = 5;


    private NewColorPickerView colorPickerView;
    private TextView colorMessage;
    private View colorView;
    private float[] hsv = new float[3];

    private int color;
    private RelativeLayout parentView;
    private RelativeLayout panelView;
    public boolean isShow = false;
    private ImageView btnDone,btnCancel,btnDye;
    private ColorSelectCallback callback;
    /**
     * Snapshots of the element being edited. Each keeps its value until the matching show overload
     * replaces it. The background one starts non-null but takes whatever BackgroundBean is passed
     * in, including null.
     */
    private BackgroundBean originalBgElement = new BackgroundBean();
    private StickerElement originalStickerElement = new StickerElement();
    private TextElement originalTextElement = new TextElement();
    /**
     * Starting colour from the int show overloads. Done and Cancel report it for STROKE and
     * SHADOW, and for BACKGROUND when no BackgroundBean was given.
     */
    private int originalColor;
    /**
     * Set only by the show overloads that take a mode, after the slide has started. The
     * one-argument show leaves it as it was.
     */
    private int mode;
    /**
     * Latest colour from the picker, setColor or setSelectColor. Done passes it before any
     * mode-specific call.
     */
    private int selectColor;

    /**
     * Forwards the color field, not selectColor, to colorSelect.
     */
    private void updateColor(){
        if (callback != null){
            callback.colorSelect(color);
        }
    }

    /**
     * height becomes the panel's fixed layout height. The panel is added to parentView at once, so
     * it exists in the hierarchy before any show call.
     */
    public NewColorSelectPanel(RelativeLayout parentView, int height, ColorSelectCallback callback){
        this.callback = callback;
        this.parentView = parentView;
        panelView = (RelativeLayout) LayoutInflater.from(parentView.getContext()).inflate(R.layout.new_panel_color_select,null,false);
        parentView.addView(panelView);
        // addView without params gives the child the RelativeLayout's default params, which is
        // what makes this cast valid.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = height;
        panelView.setLayoutParams(layoutParams);
        panelView.setY(0);
        // The panel itself is clickable, so taps on its background are consumed here and match no
        // branch in onClick.
        panelView.setOnClickListener(this);
        btnDye = panelView.findViewById(R.id.bt_dye);
        btnDone = panelView.findViewById(R.id.bt_done);
        btnCancel = panelView.findViewById(R.id.bt_cancel);
        colorView = panelView.findViewById(R.id.color_view);
        colorMessage = panelView.findViewById(R.id.color_message);
        colorPickerView = panelView.findViewById(R.id.color_picker_view);
        btnDye.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        colorPickerView.setOnColorChangedListener(this);

        colorMessage.setOnClickListener(this);
    }

    public void setVisibility(int visibility){
        if (panelView != null){
            panelView.setVisibility(visibility);
        }
    }

    public void setTouchCallback(NewColorPickerView.TouchActionCallback callback){
        colorPickerView.setTouchCallback(callback);
    }

    /**
     * Done and Cancel both slide the panel out before calling back. Done fires
     * onSelectColorDone(selectColor) and then one mode-specific overload; Cancel fires
     * onColorSelectCancel and then the matching onCancel.
     */
    @Override
    public void onClick(View v) {
        if (btnDone == v){
            hideColorSelectPanel();
            if (callback != null){
                callback.onSelectColorDone(selectColor);
                // For BACKGROUND the saved bean wins when present, otherwise originalColor. A mode
                // outside the five codes, such as 0 before any show, gets only the first callback.
                if (mode == BACKGROUND){
                    if (originalBgElement != null){
                        callback.onSelectColorDone(originalBgElement);
                    }else {
                        callback.onSelectColorDone(originalColor,mode);
                    }
                }else if (mode == STICKER){
                    callback.onSelectColorDone(originalStickerElement,mode);
                }else if (mode == TEXT){
                    callback.onSelectColorDone(originalTextElement,mode);
                }else if (mode == STROKE || mode == SHADOW){
                    callback.onSelectColorDone(originalColor,mode);
                }
            }
        }else  if (btnCancel == v){
            hideColorSelectPanel();
            if (callback != null){
                callback.onColorSelectCancel();
                // Same mode dispatch as Done, reporting the saved originals rather than
                // selectColor.
                if (mode == BACKGROUND){
                    if (originalBgElement != null){
                        callback.onCancel(originalBgElement);
                    }else {
                        callback.onCancel(originalColor,mode);
                    }
                }else if (mode == STICKER){
                    callback.onCancel(originalStickerElement,mode);
                }else if (mode == TEXT){
                    callback.onCancel(originalTextElement,mode);
                }else if (mode == STROKE || mode == SHADOW){
                    callback.onCancel(originalColor,mode);
                }
            }
        }else if (btnDye == v){
            if (callback != null)
                callback.onClickBtnDye();
        }else if (colorMessage == v){
            if (callback != null && colorMessage != null){
                callback.onClickColorMessage(colorMessage.getText().toString());
            }
        }
    }

    /***
     * 显示颜色选择面板 并设置初始值
     */
    public void showColorSelectPanel(int mode, BaseElement element){
        // The cast follows mode, so an element of the wrong class for the mode throws
        // ClassCastException. With a null element, the earlier snapshots and picker colour stay as
        // they were.
        if (element != null){
            if (mode == STICKER){
                StickerElement stickerElement = (StickerElement) element;
                // The stored snapshot field is passed as the argument to copy.
                stickerElement.copy(originalStickerElement);
                // Only type 200 seeds the picker with stickerColor. Any other type starts at 0,
                // which as an ARGB int is transparent black.
                if (stickerElement.type == 200){
                    setSelectColor(stickerElement.stickerColor);
                }else {
                    setSelectColor(0);
                }
            }else if (mode == TEXT){
                TextElement textElement = (TextElement) element;
                textElement.copy(originalTextElement);

                if (textElement.textType == 0){
                    setSelectColor(textElement.textColor);
                }else {
                    setSelectColor(0);
                }
            }
        }

        // The panel slides first, then mode is stored, then the panel is raised so it draws above
        // its siblings.
        showTextEditPanel();
        this.mode = mode;
        parentView.bringChildToFront(panelView);
    }

    /***
     * 显示颜色选择面板 并设置初始值
     */
    public void showColorSelectPanel(int mode, BackgroundBean element, int color){
        originalColor = color;
        this.originalBgElement = element;
        // When a bean is given the picker starts at 0 rather than at the given colour, though
        // originalColor is still saved for reporting.
        if (this.originalBgElement != null){
            setSelectColor(0);
        }else {
            setSelectColor(originalColor);
        }
        showTextEditPanel();
        this.mode = mode;
        parentView.bringChildToFront(panelView);
    }

    /***
     * 显示颜色选择面板 并设置初始值
     */
    public void showColorSelectPanel(int mode,int color){
        originalColor = color;
        setSelectColor(originalColor);
        showTextEditPanel();
        this.mode = mode;
        parentView.bringChildToFront(panelView);
    }



    public void showTextEditPanel(){
        // Animates translationY from 252 dp down to 0 over 500 ms. isShow turns true at once, not
        // when the animation ends.
        float slideDistance = DensityUtil.dp2px(252);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, slideDistance,DensityUtil.dp2px(0));
        objectAnimator.setDuration(500);
        objectAnimator.start();
        isShow = true;
    }

    /**
     * Same slide-in, but neither mode nor the colour is changed, and updateColorUi has an empty
     * body.
     */
    public void showColorSelectPanel(int colorMode){
        float slideDistance = DensityUtil.dp2px(252);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, slideDistance,0);
        objectAnimator.setDuration(500);
        objectAnimator.start();
        isShow = true;
        parentView.bringChildToFront(panelView);
        updateColorUi();
    }

    private void updateColorUi() {
    }

    /**
     * Updates the stored colour, picker, label and swatch without notifying the callback.
     */
    public void setSelectColor(int color){
        selectColor = color;
        if (colorPickerView != null)
            colorPickerView.setColor(color);
        if (colorMessage != null)
            colorMessage.setText(converArgbToRgb(color));
        if (colorView != null)
            colorView.setBackgroundColor(color);
    }

    /**
     * Like setSelectColor, but also reports colorSelect. The callback is skipped when colorMessage
     * is null.
     */
    public void setColor(int color) {
        selectColor = color;
        if (colorPickerView != null)
            colorPickerView.setColor(color);
        if (colorMessage != null)
            colorMessage.setText(converArgbToRgb(color));
        if (colorView != null)
            colorView.setBackgroundColor(color);
        if (callback != null && colorMessage != null){
            callback.colorSelect(color);
        }
    }

    /**
     * isShow clears before the animation. The slide always starts from translationY 0, whatever
     * the current position.
     */
    public void hideColorSelectPanel(){
        isShow = false;
        float slideDistance = DensityUtil.dp2px(252);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, 0,slideDistance);
        objectAnimator.setDuration(500);
        objectAnimator.start();
    }

    @Override
    public void onColorChanged(float[] hsv) {

        // Converts the picker's HSV to an opaque ARGB int. Label, swatch and callback are updated,
        // but the picker itself is not set again.
        int color = Color.HSVToColor(hsv);
        selectColor = color;
        if (callback != null){
            callback.colorSelect(color);
        }
        if (colorMessage != null){
            colorMessage.setText(converArgbToRgb(color));
        }
        if (colorView != null)
            colorView.setBackgroundColor(color);
    }

    /**
     * Drops alpha and returns six hex digits. For example, 0xFF3366CC gives r=51, g=102, b=204,
     * which becomes "3366CC".
     */
    public String converArgbToRgb(int color){
        int r = (color & 0xff0000) >> 16;
        int g = (color & 0xff00) >> 8;
        int b = (color & 0xff);

        return  rgb2Hex(new int[]{r,g,b});
    }

    /**
     * Each channel is clamped to 0..255, then written as two uppercase digits from /16 and %16.
     * For example, 300 clamps to 255 and gives "FF", -5 gives "00", and 51 gives 3 and 3, so "33".
     */
    public String rgb2Hex(int[] rgb){
        String colorStr = "";
        for(int i = 0;i < rgb.length;i++){
            int color = rgb[i];
            if(color < 0){
                color = 0;
            }else if(color > 255){
                color = 255;
            }
            String strHex="0123456789ABCDEF";
            int high = color /16;//取整
            int low = color % 16;//取余
            colorStr+=strHex.substring(high, high+1)+strHex.substring(low, low+1);
        }
        return colorStr;
    }

    /**
     * Done calls an onSelectColorDone pair, and Cancel calls onColorSelectCancel plus one
     * onCancel. The remaining methods fire on picker changes and button taps.
     */
    public static interface ColorSelectCallback{

        public void colorSelect(int color);

        public void onColorSelectCancel();

        public void onSelectColorDone(int color);

        public void onSelectColorDone(BaseElement element, int mode);

        public void onSelectColorDone(BackgroundBean element);

        public void onSelectColorDone(int color, int mode);

        public void onCancel(BackgroundBean element);

        public void onCancel(BaseElement element, int mode);

        public void onCancel(int color, int mode);

        public void onClickBtnDye();
        public void onClickColorMessage(String txt);
    }

}
