/*
 * Lets its children draw, then clips them to a nine-patch bubble bitmap stretched over a width ×
 * height box at the top-left corner. The box starts at half the screen width by a quarter of the
 * screen height. setRatio fits the box to an aspect ratio and redraws. The tag chooses which
 * bubble bitmap is used as the mask.
 */
package com.prilaren.feedback.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.prilaren.common.R;

public class BubbleMaskFrame extends RelativeLayout {
    private BitmapDrawable maskDrawable;
    private Bitmap maskBitmap;
    public int width;
    public int height;
    private Paint bgPaint;
    private Paint paint;
    private int MAX_VIEW_HEIGHT = 0;
    private int MAX_VIEW_WIDTH = 0;

    public BubbleMaskFrame(Context context) {
        super(context);
        this.initBitmap(context);
    }

    public BubbleMaskFrame(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.initBitmap(context);
    }

    private void initBitmap(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        this.MAX_VIEW_WIDTH = dm.widthPixels / 2;
        this.MAX_VIEW_HEIGHT = dm.heightPixels / 4;
        this.height = this.MAX_VIEW_HEIGHT;
        this.width = this.MAX_VIEW_WIDTH;
        // The view's tag must be a numeric string: 0 selects chat_bubble1 and any other number
        // selects chat_bubble2.
        if (Integer.parseInt((String)this.getTag()) == 0) {
            this.maskBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.chat_bubble1);
        } else {
            this.maskBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.chat_bubble2);
        }

        this.bgPaint = new Paint();
        this.bgPaint.setColor(Color.RED);
        this.paint = new Paint();
        // DST_IN keeps child pixels that are already drawn only where the mask is opaque, scaled
        // by the mask's alpha.
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw into an offscreen layer so that the DST_IN mask affects only them and not
        // what lies under this view. restore then composites the masked layer back.
        canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        Rect rect = new Rect(0, 0, this.width, this.height);
        NinePatch patch = new NinePatch(this.maskBitmap, this.maskBitmap.getNinePatchChunk(), null);
        patch.draw(canvas, rect, this.paint);
        canvas.restore();
    }

    public void setRatio(double ratio) {
        if (ratio <= 0.0D) {
            ratio = 1.0D;
        }

        // A ratio wider than the max box caps the width, otherwise the height is capped. On a
        // 1080×1920 screen the max box is 540×480, a limit ratio of 1.125. Ratio 2 gives 540×270,
        // and ratio 0.5 gives 240×480.
        if (ratio > (double)this.MAX_VIEW_WIDTH / (double)this.MAX_VIEW_HEIGHT) {
            this.width = this.MAX_VIEW_WIDTH;
            this.height = (int)(this.width / ratio);
        } else {
            this.height = this.MAX_VIEW_HEIGHT;
            this.width = (int)(this.height * ratio);
        }

        this.invalidate();
    }
}
