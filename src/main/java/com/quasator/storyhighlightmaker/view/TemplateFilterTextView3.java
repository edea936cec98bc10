/*
 * Shows a removable tag chip made of single-line text followed by a delete icon. Clicks on either
 * child go to a listener that receives the label, plus the tag type for the icon. showCanel and
 * notShowCanel toggle the icon and adjust the text's right padding to match. setText only stores
 * the label and setTextSize displays it, so setText comes first.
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

public class TemplateFilterTextView3 extends LinearLayout implements View.OnClickListener{

    private TextView textView;
    private ImageView imageViewCancel;

    private Context context;

    private boolean isShow = false;

    private OnTemplateFilterTextView3Listener listener;

    private String message;

    private int tagType;

    public TemplateFilterTextView3(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public TemplateFilterTextView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public TemplateFilterTextView3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        setOrientation(HORIZONTAL);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, MeasureUtil.dp2px(25));
        layoutParams.setMargins(0, 0, MeasureUtil.dp2px(10), 0);
        setLayoutParams(layoutParams);

        textView = new TextView(context);
        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        textView.setPadding(MeasureUtil.dp2px(12),0,MeasureUtil.dp2px(12),0);
        textView.setLayoutParams(layoutParams2);
        // This view registers itself on both children, and onClick tells them apart by identity.
        textView.setOnClickListener(this);


        imageViewCancel = new ImageView(context);
        LayoutParams layoutParams3 = new LayoutParams(MeasureUtil.dp2px(25), MeasureUtil.dp2px(25));
        layoutParams3.setMargins(0, MeasureUtil.dp2px(3), 0, 0);
        imageViewCancel.setLayoutParams(layoutParams3);
        // The icon starts visible and stays until notShowCanel hides it.
        imageViewCancel.setImageDrawable(getResources().getDrawable(R.drawable.tag_delete));
        imageViewCancel.setOnClickListener(this);

        addView(textView);
        addView(imageViewCancel);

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
        setBackgroundResource(R.drawable.filter_text_bg2);
        textView.setTextColor(Color.BLACK);
    }

    public void showCanel() {
        // Right padding drops from 12dp to 3dp so the text sits close to the now visible icon.
        textView.setPadding(MeasureUtil.dp2px(12),0,MeasureUtil.dp2px(3),0);
        imageViewCancel.setVisibility(VISIBLE);
        isShow = true;
    }
    public void notShowCanel() {
        textView.setPadding(MeasureUtil.dp2px(12),0,MeasureUtil.dp2px(12),0);
        // GONE rather than INVISIBLE, so the hidden icon takes no width and the chip shrinks.
        imageViewCancel.setVisibility(GONE);
        isShow = false;
    }

    @Override
    public void onClick(View v) {
        if(v == imageViewCancel){
            if(listener!=null){
                // tagType is whatever setTagType last set, or 0 if it was never called.
                listener.onCancelClick(message,tagType);
            }
        }else if(v == textView){
            if(listener!=null){
                listener.onClickText(message);
            }
        }

    }

    public boolean isShow(){
        return isShow;
    }

    public void setListener(OnTemplateFilterTextView3Listener listener) {
        this.listener = listener;
    }

    public interface OnTemplateFilterTextView3Listener{
        void onCancelClick(String tagName,int tagType);
        void onClickText(String tagName);
    }

    public int getViewWidth(){
        // Call this after setText. The 34dp is 12+12 padding plus the 10dp right margin, which
        // matches the layout with the icon hidden; showing the icon adds 16dp (3 padding plus the
        // 25dp icon replace 12). For example, 50dp of text gives 84dp.
        return (int) textView.getPaint().measureText(message) + MeasureUtil.dp2px(34);

    }

    public String getMessage(){
        return message;
    }

    public void setTagType(int type){
        this.tagType = type;
    }

    public int getTagType(){
        return tagType;
    }
}
