package com.quasator.storyhighlightmaker.view.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.quasator.storyhighlightmaker.bean.Materail;
import com.quasator.storyhighlightmaker.utils.MeasureUtil;

/**
 * A ScrollPickerView of colour swatches: each Materail's name is a "#RRGGBB" colour, drawn as a
 * dot; the centre one is larger and ringed.
 */
public class ColorScrollPicker extends ScrollPickerView<Materail> {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorScrollPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(MeasureUtil.dp2px(2));
        ring.setColor(Color.parseColor("#8C8C8C"));
    }

    /**
     * The list was changed in place (a colour added): shows it with position in the centre.
     */
    public void updatePosition(int position) {
        setSelectedPosition(position);
    }

    @Override
    protected void drawItem(Canvas canvas, Materail item, float cx, float cy, boolean selected) {
        float radius = itemWidth * (selected ? 0.4f : 0.3f);
        paint.setColor(Color.parseColor(item.name));
        canvas.drawCircle(cx, cy, radius, paint);
        canvas.drawCircle(cx, cy, radius, ring);
        if (selected) {
            canvas.drawCircle(cx, cy, radius + MeasureUtil.dp2px(3), ring);
        }
    }
}
