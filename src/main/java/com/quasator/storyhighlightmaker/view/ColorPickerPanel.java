/*
 * Bottom sheet that holds a colour preview and Done and Cancel buttons, shared by sticker, text,
 * background, shadow and stroke editing. A show method records the mode and a snapshot of what was
 * being edited, sets the preview and slides the sheet up. Done reports the chosen colour and then
 * hands the snapshot back through onColorPickerDone. Cancel hands it back through onCancel so the
 * caller can restore it. Both paths then report onEditHide with the stored mode, so the mode set
 * by the last show call picks which snapshot is sent.
 */
package com.quasator.storyhighlightmaker.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.BackgroundBean;
import com.quasator.storyhighlightmaker.bean.entity.BaseElement;
import com.quasator.storyhighlightmaker.bean.entity.StickerElement;
import com.quasator.storyhighlightmaker.bean.entity.TextElement;
import com.quasator.storyhighlightmaker.utils.DensityUtil;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Layout for color selection
 */
public class ColorPickerPanel implements View.OnClickListener {
    private static final String TAG = "ColorPickerPanel";


    /**
     * Mode values passed to the show methods and echoed back to the callback to say what the
     * colour applies to.
     */
    public static final int STICKER = 1;
    public static final int TEXT = 2;
    public static final int BACKGROUND = 3;
    public static final int SHADOW = 4;
    public static final int STROKE = 5;

    /**
     * Callback for the host. Overloads of onCancel and onColorPickerDone carry whichever snapshot
     * matches the mode: an element, a background, or a plain colour.
     */
    public interface ColorSelectCallback {
        void colorSelect(int color);
        void onDone(int color);
        void onCancel(int originalColor,int mode);
        void onCancel(BaseElement originalElement,int mode);
        void onCancel(BackgroundBean originalElement);
        void showRedoUndo(boolean show);
        void changeRedoUndoPosition(int position);
        void onEditHide(int mode);
        void onColorPickerCancel();
        void onColorPickerDone(BaseElement originalElement, int mode);
        void onColorPickerDone(BackgroundBean originalElement);
        void onColorPickerDone(int originalColor,int mode);
    }

    public FrameLayout panelView;
    private RelativeLayout parentView;
    private CircleImageView ivImage;
    private ImageView btDone;
    private ImageView btCancel;

    private Activity activity;

    /**
     * Colour last set on the preview; sent through onDone when Done is pressed.
     */
    private int selectColor;
    private ColorSelectCallback callback;

    /**
     * Snapshots taken by the show methods and given back to the callback on Done or Cancel. The
     * element ones start as empty objects, so a first show with a null element sends those blanks.
     */
    private int originalColor;
    private BackgroundBean originalBgElement;
    private StickerElement originalStickerElement;
    private TextElement originalTextElement;

    private int mode;

    /**
     * True from a slide-in until a slide-out starts; the animations themselves may still be
     * running.
     */
    public boolean isShow = false;

    public ColorPickerPanel(Activity activity, RelativeLayout parentView, ColorSelectCallback callback){
        originalBgElement = new BackgroundBean();
        originalStickerElement = new StickerElement();
        originalTextElement = new TextElement();
        this.callback = callback;
        this.activity = activity;
        // The sheet is inflated without a parent and then added to parentView, which gives it
        // RelativeLayout params; initPanel needs those params, so it must run after addView.
        panelView = (FrameLayout) LayoutInflater.from(MyApplication.appContext)
                .inflate(R.layout.panel_color_picker_view,null,false);
        this.parentView = parentView;
        parentView.addView(panelView);
        initPanel();
        ivImage = panelView.findViewById(R.id.iv_image);
        btDone = panelView.findViewById(R.id.bt_done);
        btCancel = panelView.findViewById(R.id.bt_cancel);
        // A click listener on the sheet itself uses up taps on its empty area, so they do not
        // reach views behind it; onClick has no case for them.
        panelView.setOnClickListener(this);
        btDone.setOnClickListener(this);
        btCancel.setOnClickListener(this);

    }

    /**
     * Set the selected color
     * @param color
     */
    public void setSelectColor(int color){
        // Pure white and pure black use their own preview images; any other colour tints the black
        // image.
        selectColor = color;
        if(color == 0xFFFFFFFF){
            ivImage.setImageResource(R.drawable.color_white);
        }else if(color == 0xFF000000){
            ivImage.setImageResource(R.drawable.color_black);
        }else{
            Drawable drawable = MyApplication.appContext.getResources().getDrawable(R.drawable.color_black);
            // With a multiplier of 0, each pixel's RGB becomes the colour's RGB while its alpha
            // stays. For 0xFF3366CC every visible pixel turns 33,66,CC. A colour of 0 therefore
            // previews as black.
            LightingColorFilter lightingColorFilter = new LightingColorFilter(0,color);
            drawable.setColorFilter(lightingColorFilter);
            ivImage.setImageDrawable(drawable);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_done:
                if(callback != null){
                    // The new colour is reported first, then the snapshot for the current mode.
                    // BACKGROUND sends the background snapshot when there is one and the plain
                    // colour otherwise.
                    callback.onDone(selectColor);
                    if(mode == ColorPickerPanel.BACKGROUND){
                        if(originalBgElement != null) callback.onColorPickerDone(originalBgElement);
                        else callback.onColorPickerDone(originalColor, mode);
                    }else if(mode == ColorPickerPanel.STICKER){
                        callback.onColorPickerDone(originalStickerElement, mode);
                    }else if(mode == ColorPickerPanel.TEXT){
                        callback.onColorPickerDone(originalTextElement, mode);
                    }else if(mode == ColorPickerPanel.STROKE || mode == ColorPickerPanel.SHADOW){
                        callback.onColorPickerDone(originalColor, mode);
                    }
                }
                // Slides the sheet out and restores redo and undo through the callback.
                hideEditPanel();
                break;
            case R.id.bt_cancel:
                // Cancel restores the original and hides the panel through onCancel, then shows
                // redo and undo again.
                onCancel();
                if(callback != null) callback.showRedoUndo(true);
                break;
        }
    }

    /**
     * pick color cancel
     */
    public void onCancel(){
        // The sheet starts to slide out before the callback restores anything.
        hideTextEditPanel();
        if(callback != null) {
            // Each mode gets back the snapshot taken by the show call that set it. Modes outside
            // the five constants only get onColorPickerCancel and onEditHide.
            callback.onColorPickerCancel();
            if(mode == ColorPickerPanel.BACKGROUND){
                if(originalBgElement != null) callback.onCancel(originalBgElement);
                else callback.onCancel(originalColor, mode);
            }else if(mode == ColorPickerPanel.STICKER){
                callback.onCancel(originalStickerElement, mode);
            }else if(mode == ColorPickerPanel.TEXT){
                callback.onCancel(originalTextElement, mode);
            }else if(mode == ColorPickerPanel.STROKE || mode == ColorPickerPanel.SHADOW){
                callback.onCancel(originalColor, mode);
            }
            callback.onEditHide(mode);
        }
    }





    /**
     * Display pick color window
     * @param type
     */
    public void showColorPickerEditPanel(int type, BaseElement element){
        if(element != null) {
            if(type == STICKER){
                StickerElement s = (StickerElement) element;
                // copy is called with the stored snapshot object, which Done and Cancel later pass
                // back. With a null element the snapshots keep what the previous call left in
                // them.
                s.copy(originalStickerElement);
                // 200: sticker drawn in a solid color
                if(s.type == 200){
                    setSelectColor(s.stickerColor);
                }else{
                    // Non-solid stickers preview as 0, which shows black.
                    setSelectColor(0);
                }
            }else if(type == TEXT){
                TextElement textElement = (TextElement) element;
                textElement.copy(originalTextElement);
                // 0: text drawn in a solid color
                if(textElement.textType == 0){
                    setSelectColor(textElement.textColor);
                }else{
                    setSelectColor(0);
                }
            }
        }
        showTextEditPanel();
        this.mode = type;
        // Lifts the sheet above its siblings in parentView so it draws on top of the editing area.
        parentView.bringChildToFront(panelView);
    }

    /**
     * Display pick color window
     * @param type
     */
    public void showColorPickerEditPanel(int type, BackgroundBean originalBgElement, int originalColor){
        this.originalColor = originalColor;
        this.originalBgElement = originalBgElement;
        if(originalBgElement != null) {
            setSelectColor(0);
        }else{
            setSelectColor(originalColor);
        }
        showTextEditPanel();
        this.mode = type;
        parentView.bringChildToFront(panelView);
    }

    /**
     * Display pick color window
     * @param type
     */
    public void showColorPickerEditPanel(int type, int originalColor){
        this.originalColor = originalColor;
        setSelectColor(originalColor);
        showTextEditPanel();
        this.mode = type;
        parentView.bringChildToFront(panelView);
    }
    /**
     * Initialize layout
     */
    public void initPanel(){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) DensityUtil.dp2px(180);
        panelView.setLayoutParams(layoutParams);
        panelView.setY(0);
    }

    /**
     * Slide the panel in
     */
    public void showTextEditPanel(){
        // Translation runs from 180dp below its resting spot up to 0 over 500ms. Redo and undo are
        // hidden while the sheet is up.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y,
                DensityUtil.dp2px(180), DensityUtil.dp2px(0));
        objectAnimator.setDuration(500);
        objectAnimator.start();
        if(callback != null) {
            callback.showRedoUndo(false);
        }
        isShow =true;
    }

    /**
     * Slide the panel out
     */
    public void hideTextEditPanel(){
        // Only the slide-out runs here; the callbacks are left to the caller, which lets onCancel
        // and hideEditPanel send their own.
        isShow =false;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(panelView,
                View.TRANSLATION_Y, DensityUtil.dp2px(0),
                DensityUtil.dp2px(180));
        objectAnimator.setDuration(500);
        objectAnimator.start();
    }

    /**
     * Hide the panel and notify the callback
     */
    public boolean hideEditPanel(){
        // Restores redo and undo and reports the mode before sliding out. Always returns true.
        if(callback != null) {
            callback.showRedoUndo(true);
            callback.onEditHide(mode);
        }
        isShow =false;
        hideTextEditPanel();
        return true;
    }
}
