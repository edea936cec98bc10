/*
 * Shows a filter chip made of a tag icon followed by single-line text, with a selected and an
 * unselected look. initView builds both children in code inside a horizontal row 30dp high.
 * setImage loads the icon, setText stores the label, and setTextSize displays it, so setText must
 * come before setTextSize. getViewWidth estimates the chip's full horizontal footprint from the
 * stored label.
 */
package com.quasator.storyhighlightmaker.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.utils.MeasureUtil;
import com.squareup.picasso.Picasso;

public class TemplateFilterTextView2 extends LinearLayout implements View.OnClickListener {

    private TextView textView;
    private ImageView imageView;

    private OnTemplateFilterViewListener listener;

    private boolean isShow = false;

    private Context context;

    private String message;

    private int mode = 0;

    public TemplateFilterTextView2(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public TemplateFilterTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public TemplateFilterTextView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Stored for callers; nothing in this class reads it.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setImage(String tagName) {
        // Loads the icon from the app's assets by lowercased tag name, so "Love" maps to
        // tag/love.webp; tagName must not be null.
        Picasso.get().load("file:///android_asset/tag/" + tagName.toLowerCase() + ".webp").into(imageView);
    }

    private void initView() {
        setOrientation(HORIZONTAL);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, MeasureUtil.dp2px(30));
        layoutParams.setMargins(0, 0, MeasureUtil.dp2px(8), 0);
        setLayoutParams(layoutParams);


        imageView = new ImageView(context);
        // A 26dp icon with 2dp margins on every side fills the 30dp row height exactly.
        LayoutParams layoutParams1 = new LayoutParams(MeasureUtil.dp2px(26), MeasureUtil.dp2px(26));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        layoutParams1.setMargins(MeasureUtil.dp2px(2), MeasureUtil.dp2px(2), MeasureUtil.dp2px(2), MeasureUtil.dp2px(2));
        imageView.setLayoutParams(layoutParams1);
        addView(imageView);


        textView = new TextView(context);
        textView.setSingleLine();
        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView.setPadding(MeasureUtil.dp2px(3), 0, MeasureUtil.dp2px(5), 0);
        textView.setLayoutParams(layoutParams2);

        addView(textView);
    }


    public void setText(String message) {
        this.message = message;
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(int size) {
        textView.setTextSize(size);
        textView.setText(message);
        textView.setVisibility(VISIBLE);
        // The background is set on the whole chip, so it wraps both the icon and the text.
        setBackgroundResource(R.drawable.filter_text_bg1);
    }


    public void showCanel() {
        setBackgroundResource(R.drawable.filter_text_bg2);
        textView.setTextColor(Color.BLACK);
        isShow = true;
    }

    public void notShowCanel() {
        setBackgroundResource(R.drawable.filter_text_bg1);
        textView.setTextColor(Color.parseColor("#777777"));
        isShow = false;
    }

    @Override
    public void onClick(View v) {

    }

    public boolean isShow() {
        return isShow;
    }

    public void setListener(OnTemplateFilterViewListener listener) {
        this.listener = listener;
    }

    public interface OnTemplateFilterViewListener {
        void onCancelClick();
    }

    public int getViewWidth() {
        // Call this after setText and the final setTextSize. The 46dp adds the icon's 26, its 2+2
        // side margins, the text's 3+5 padding and the 8dp right margin, so 60dp of text gives
        // 106dp.
        return (int) textView.getPaint().measureText(message) + MeasureUtil.dp2px(46);
    }

    public String getMessage() {
        return message;
    }
}
