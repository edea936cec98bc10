/*
 * Shows a single-line filter label with an optional "new" badge, gives it a selected or unselected
 * look, and widens the view for long labels. The label and badge views come from an inflated
 * layout and are moved into this layout. setText only stores the text and decides the badge from
 * TabNewManager's new-tab set. setTextSize then actually displays the text and sizes the view, so
 * it must follow setText.
 */
package com.quasator.storyhighlightmaker.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.manager.TabNewManager;
import com.quasator.storyhighlightmaker.utils.DensityUtil;
import com.quasator.storyhighlightmaker.utils.MeasureUtil;

public class TemplateFilterTextView1 extends RelativeLayout implements View.OnClickListener{

    private TextView textView;
    private ImageView tagNew;

    private Context context;

    private boolean isShow = false;

    private RelativeLayout panelView;

    private OnTemplateFilterViewListener listener;

    private String message;

    public TemplateFilterTextView1(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public TemplateFilterTextView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TemplateFilterTextView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        panelView = (RelativeLayout) LayoutInflater.from(MyApplication.appContext).inflate(R.layout.item_classify_view,null,false);
        textView = panelView.findViewById(R.id.tvName);
        tagNew = panelView.findViewById(R.id.tagNew);

        // Both children are detached from the inflated panel before being added here, since a view
        // can have only one parent; the panel is then no longer used.
        removeAllViews();
        panelView.removeAllViews();
        addView(textView);
        addView(tagNew);
        textView.setSingleLine();
    }


    public void setText(String message) {
        this.message = message;

        if(TabNewManager.getInstance().newTab.contains(message)){
            tagNew.setVisibility(VISIBLE);
        }else tagNew.setVisibility(GONE);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(int size) {
        textView.setTextSize(size);
        textView.setText(message);
        textView.setVisibility(VISIBLE);
        textView.setBackgroundResource(R.drawable.filter_text_bg1);
        // A label wider than 80dp grows this view to text width plus 16dp and the text view to
        // text width plus 10dp; a 100dp label gives 116dp and 110dp. The casts need
        // RelativeLayout.LayoutParams already set on both views.
        if(getTextWidth()>MeasureUtil.dp2px(80)){
            LayoutParams layoutParams = (LayoutParams) getLayoutParams();
            layoutParams.width = (int) (getTextWidth()+DensityUtil.dp2px(16));
            setLayoutParams(layoutParams);

            LayoutParams layoutParams1 = (LayoutParams) textView.getLayoutParams();
            layoutParams1.width = (int) (getTextWidth()+DensityUtil.dp2px(10));
            textView.setLayoutParams(layoutParams1);
        }
    }


    /**
     * Selected look; the badge is also cleared in TabNewManager, so later setText calls for this
     * label keep it hidden.
     */
    public void showCanel() {
        textView.setBackgroundResource(R.drawable.filter_text_bg2);
        tagNew.setVisibility(GONE);
        TabNewManager.getInstance().removeNewTab(message);
        textView.setTextColor(Color.BLACK);
        isShow = true;
    }
    /**
     * Unselected look; the badge is left as it is.
     */
    public void notShowCanel() {
        textView.setBackgroundResource(R.drawable.filter_text_bg1);
        textView.setTextColor(Color.parseColor("#777777"));
        isShow = false;
    }

    public void removeNewTab() {
        tagNew.setVisibility(GONE);
        TabNewManager.getInstance().removeNewTab(message);
    }
    @Override
    public void onClick(View v) {

    }

    public boolean isShow(){
        return isShow;
    }

    public void setListener(OnTemplateFilterViewListener listener) {
        this.listener = listener;
    }

    public interface OnTemplateFilterViewListener{
        void onCancelClick();
    }

    public int getTextWidth(){
        // UNSPECIFIED specs give the text view's full single-line width, including padding and
        // background, whatever the current layout allows.
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        textView.measure(w, h);
        return textView.getMeasuredWidth();
    }

    public String getMessage(){
        return message;
    }
}
