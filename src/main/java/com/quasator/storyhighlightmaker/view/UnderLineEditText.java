/*
 * An EditText that draws a black line along its bottom edge on top of its normal drawing.
 */
package com.quasator.storyhighlightmaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.quasator.storyhighlightmaker.utils.DensityUtil;

public class UnderLineEditText extends EditText {

    private Paint paint;

    public UnderLineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        //颜色，记得设置个
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(DensityUtil.dp2px(1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //在底部画一条横线
        canvas.drawLine(getScrollX(), getScrollY() + getHeight() - 2,
                getScrollX() + getWidth() - 2, getScrollY() + getHeight() - 2, paint);
    }

}
