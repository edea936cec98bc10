/*
 * Draws text bent around circles: each line of text gets its own circular path, and onDraw paints
 * it with the stroke, shadow and fill paints in that order. When a TextElement is attached, most
 * setters both update the paints and write the value back into it. Text changes pass through a
 * TextWatcher that resplits the lines, resizes the path and radius arrays, and then calls
 * updatePath. updatePath recomputes every radius from the stored percent. onDraw indexes texts,
 * path and radius by the same i, so the arrays must be sized before updatePath runs.
 */
package com.quasator.storyhighlightmaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.quasator.storyhighlightmaker.bean.entity.TextElement;
import com.quasator.storyhighlightmaker.utils.DensityUtil;
import com.quasator.storyhighlightmaker.utils.TextUtil;
import com.quasator.storyhighlightmaker.utils.TypefaceCache;

public class ArcTextView extends AppCompatTextView {

    private static final String TAG = "ArcTextView";
    /**
     * Set by updatePath from the sign of percent. onDraw sweeps -360 degrees for CCW and +360 for
     * CW.
     */
    private Path.Direction direction;
    private float letterSpacing;
    private TextPaint paint;
    private TextPaint strokePaint;
    private TextPaint shadowPaint;
    // 记录文本的原始尺寸，即没有进行缩放的尺寸
    private float textSize;

    // 多行文本时，行距，单位是像素
    private float lineSpace = 50;

    /**
     * A 10 px offset at 45 degrees, about 7.07 on each axis. updateShadowLayer multiplies it by
     * shadowRadius and negates x, so the shadow falls down and to the left.
     */
    public float shadowX = (float)(10 * Math.cos(Math.PI/4));
    public float shadowY = (float)(10 * Math.sin(Math.PI/4));
    /**
     * Multiplies the shadow offset rather than blurring it. shadowBlur is what setShadowLayer
     * receives as the blur radius.
     */
    public float shadowRadius = 5.0F;
    public float shadowBlur = 5.0F;
    /**
     * Alpha from 0 to 255, shifted into the top byte of the shadow colour.
     */
    public double shadowOpacity = 255;
    public float outlineSize = 4;

    // 描边颜色，取值为Android系统的颜色方案
    public int outlineColor = 0xffffffff;
    // 阴影颜色，取值为Android系统的颜色方案
    public int shadowColor = 0xff000000;
    // 背景颜色，取值为Android系统的颜色方案
    public int backgroundColor = 0x00000000;

    /**
     * Optional model kept in step with the view. When it is null, setters change only the paints.
     */
    private TextElement textElement;

    /**
     * Last curvature passed to updatePath. Positive values bend one way and zero or negative the
     * other, with 100 and -100 giving the tightest circles.
     */
    private int percent;
    /**
     * Source of the drawn lines. init and each text change split it and size path and radius from
     * the line count.
     */
    String text = "Your honest reviews and advice will help improve our App.";
    /**
     * Circle radius for each line, always the same length as path.
     */
    private float[] radius;

    private TextPaint textPaint;
    /**
     * Lines of text; onDraw draws texts[i] on path[i].
     */
    private String[] texts;
    private Path[] path;
    private RectF rectF;

    /**
     * Start angle of each arc: -90 (top of the circle) when percent > 0, and 90 (bottom)
     * otherwise.
     */
    private float degree = 90f;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Overwrites the field so updatePath measures the new text.
            text = charSequence.toString();
            // String.split drops trailing empty strings, so a trailing newline adds no line, while
            // an empty text still yields one empty line.
            texts = text.split("\n");
            path = new Path[texts.length];
            radius = new float[texts.length];
            // Reuses the stored percent so the curvature survives edits.
            updatePath(percent);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    public int textColor = 0xff000000;


    public ArcTextView(Context context) {
        super(context);
        init();
    }

    public ArcTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ArcTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A disabled view dispatches nothing and reports the touch as unhandled.
        if(!isEnabled())
            return false;
        return super.dispatchTouchEvent(event);
    }

    /**
     * Applies every style stored in the element through the setters, each of which also writes its
     * value back into the element.
     */
    public void setElement(TextElement element){
        if(element == null)
            return;

        this.textElement = element;

        // setText with a String argument resolves to setText(String), so the shown string,
        // placeholder included, is stored back into the element.
        if(element.hasHint && (textElement.text == null || textElement.text.equals("")))
            setText("Tap to Edit");
        else if(element.text != null){
            setText(element.text);
        }

        if(element.fontName != null){
            setTypeface(element.fontName);
        }

        // A colour of 0 is treated as unset and replaced by opaque black.
        if(element.textColor != 0)
            setTextColor(element.textColor);
        else
            setTextColor(Color.parseColor("#000000"));
        // Size 0 means unset and keeps the current size.
        if(element.fontSize != 0)
            setTextSize(element.fontSize);
        setMyLetterSpacing(element.wordSpacing);
        // Any value other than left or right, unknown strings included, becomes centred.
        if(element.textAlignment != null){
            if(element.textAlignment.equals("left"))
                setAlignment(0.0f);
            else if(element.textAlignment.equals("right"))
                setAlignment(2.0f);
            else
                setAlignment(1.0f);
        }

        // hasOutline with no size uses a width of 8. Otherwise the stored size is applied as it
        // is.
        if(element.hasOutline && element.outlineSize == 0)
            setStrokeWidth(8);
        else
            setStrokeWidth(element.outlineSize);
        setStrokeColor(element.outlineColor);
        // hasShadow with no size uses a multiplier of 4.
        if(element.hasShadow && element.shadowSize == 0)
            setShadowRadius(4);
        else
            setShadowRadius(element.shadowSize);
        setShadowColor(element.shadowColor);
        setShadowOpacity(element.shadowOpacity);
        setLineSpace(element.lineSpacing);
    }

    /**
     * Unlike setElement, it needs an element already attached, and it applies outline and shadow
     * sizes as given, without the hasOutline or hasShadow defaults.
     */
    public void resetElement(TextElement element){
        if(element == null || this.textElement == null)
            return;

        element.copy(this.textElement);

        // The hint check reads the attached element, while every other value is read from the
        // argument.
        if(this.textElement.hasHint && (this.textElement.text == null || this.textElement.text.equals("")))
            setText("Tap to Edit");
        else if(element.text != null){
            setText(element.text);
        }

        if(element.fontName != null){
            setTypeface(element.fontName);
        }

        if(element.textColor != 0)
            setTextColor(element.textColor);
        else
            setTextColor(Color.parseColor("#000000"));
        if(element.fontSize != 0)
            setTextSize(element.fontSize);
        setMyLetterSpacing(element.wordSpacing);
        if(element.textAlignment != null){
            if(element.textAlignment.equals("left"))
                setAlignment(0.0f);
            else if(element.textAlignment.equals("right"))
                setAlignment(2.0f);
            else
                setAlignment(1.0f);
        }

        setStrokeWidth(element.outlineSize);
        setStrokeColor(element.outlineColor);
        setShadowRadius(element.shadowSize);
        setShadowColor(element.shadowColor);
        setShadowOpacity(element.shadowOpacity);
        setLineSpace(element.lineSpacing);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    /**
     * Copies the displayed text into the element, which stores the placeholder if that is what is
     * showing.
     */
    public void saveText(){
        if(this.textElement != null)
            this.textElement.text = getText().toString();
    }

    /**
     * Only exactly 0, 1 or 2 has an effect; any other value leaves gravity and the element
     * unchanged.
     */
    public void setAlignment(float alignment){

        if(alignment == 0.0f) {
            setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            if (textElement != null)
                textElement.textAlignment = "left";
        }

        else if(alignment == 1.0f) {
            setGravity(Gravity.CENTER);
            if (textElement != null)
                textElement.textAlignment = "center";
        }

        else if(alignment == 2.0f) {
            setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            if (textElement != null)
                textElement.textAlignment = "right";
        }
    }

    /**
     * Changes only TextView's own line spacing. Arc line spacing comes from the lineSpace field,
     * which this does not touch.
     */
    public void setLineSpace(float spacing){
        // spacing is extra pixels between lines, with the multiplier kept at 1.0.
        super.setLineSpacing(spacing, 1.0f);

        if(textElement != null)
            textElement.lineSpacing = spacing;
    }

    /**
     * Never returns null. The fresh TextElement returned when none is attached is not stored, so
     * changes to it never reach the view.
     */
    public TextElement getTextElement(){
        if(textElement == null)
            return new TextElement();

        return textElement;
    }

    /**
     * 设置文本描边的宽度
     */
    public void setStrokeWidth(float width){
        outlineSize = width;
        strokePaint.setStrokeWidth(width);
        // Negative widths are stored in the element as 0, but outlineSize keeps width.
        if(width > 0) {
            if(textElement != null)
                textElement.outlineSize = width;
        }
        else{
            if(textElement != null)
                textElement.outlineSize = 0;
        }

        invalidate();
    }

    /**
     * 设置描边的颜色，使用Android系统的颜色方案设置
     */
    public void setStrokeColor(int outline){
        outlineColor = outline;
        strokePaint.setColor(outline);

        if(textElement != null)
            textElement.outlineColor = outline;

        invalidate();
    }

    /**
     * The size multiplies the offset: size 4 moves the shadow about 28 px left and 28 px down.
     */
    public void setShadowRadius(float size){
        shadowRadius = size;
        updateShadowLayer();

        if(textElement != null)
            textElement.shadowSize = size;

        invalidate();
    }

    public void setShadowColor(int color){
        shadowColor = color;
        updateShadowLayer();

        if(textElement != null)
            textElement.shadowColor = color;

        invalidate();
    }

    /**
     * Expects 0 to 255, which becomes the alpha byte of the shadow colour.
     */
    public void setShadowOpacity(float opacity){
        shadowOpacity = opacity;
        updateShadowLayer();

        if(textElement != null)
            textElement.shadowOpacity = opacity;

        invalidate();
    }

    /**
     * The shadow offset as in init, in shadowColor with shadowOpacity (0 to 255) as its alpha.
     */
    private void updateShadowLayer(){
        // The mask keeps the RGB of shadowColor and puts the opacity in its alpha. For example,
        // 0xff000000 with opacity 128 gives 0x80000000.
        shadowPaint.setShadowLayer(shadowBlur, -shadowX* shadowRadius, shadowY * shadowRadius, shadowColor & 0x00FFFFFF | ((int) shadowOpacity << 24));
    }

    /**
     * Any String argument lands here rather than on the CharSequence overload. The TextWatcher
     * then rebuilds the arc paths.
     */
    public void setText(String newText){
        setText(newText, BufferType.NORMAL);

        if(textElement != null)
            textElement.text = newText;
    }


    @Override
    public void setTextColor(int color){
        // Clears any shader so the plain colour shows on the arc text.
        paint.setShader(null);
        paint.setColor(color);
        if(textElement != null)
            textElement.textColor = color;

        // 颜色未变化时先切换到另一种颜色，确保重新设置生效
        if(textColor == color){
            if(textColor == 0xff000000)
                super.setTextColor(0xffffffff);
            else
                super.setTextColor(0xff000000);
        }
        // This sets only TextView's own colour. The arc fill uses paint, which was set above.
        super.setTextColor(color);
        textColor = color;
    }

    @Override
    public void setGravity(int gravity) {
        super.setGravity(gravity);
    }

    @Override
    public void setTextSize(float px){
        // TextView takes the value as sp, and DensityUtil.sp2px converts it to pixels for the arc
        // paints, so 20 becomes sp2px(20).
        super.setTextSize(px);
        textSize = DensityUtil.sp2px(px);
        updatePath(percent);

        if(textElement != null)
            textElement.fontSize = px;
    }

    @Override
    public float getTextSize(){
        if(textElement!=null)
            return textElement.fontSize;
        else
            return 0.0f;
    }

    public void setTypeface(String font){

        Typeface tf = TypefaceCache.getInstance().getFont(font);
        // A name that TypefaceCache cannot resolve leaves all paints and the element unchanged.
        if(tf != null){
            if(textElement != null)
                textElement.fontName = font;
            paint.setTypeface(tf);
            strokePaint.setTypeface(tf);
            shadowPaint.setTypeface(tf);
        }
    }

    public void setMyLetterSpacing(float spacing){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Letter spacing is in ems, so spacing = 6.5 gives 0.5 em. Below Lollipop nothing
            // changes on screen, but wordSpacing is still stored.
            paint.setLetterSpacing(spacing/13.0f);
            strokePaint.setLetterSpacing(spacing/13.0f);
            shadowPaint.setLetterSpacing(spacing/13.0f);
            textPaint.setLetterSpacing(spacing/13.0f);
        }

        // Re-measures because new spacing changes the widest line and so every radius.
        updatePath(percent);

        if(textElement != null)
            textElement.wordSpacing = spacing;

    }

    private void init(){
        textPaint = new TextPaint();
        paint = new TextPaint();
        paint.setTextAlign(Paint.Align.CENTER);
        textSize = DensityUtil.sp2px(20);
        paint.setTextSize(textSize);
        paint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 1.0f));
        paint.setAntiAlias(true);
        paint.setColor(Color.CYAN);
        paint.setStrokeWidth(1.0f);

        strokePaint = new TextPaint();
        strokePaint.setTextAlign(Paint.Align.CENTER);
        strokePaint.setTextSize(textSize);
        strokePaint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 1.0f));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setStrokeWidth(5.0f);
        strokePaint.setColor(0xff000000);

        shadowPaint = new TextPaint();
        shadowPaint.setTextAlign(Paint.Align.CENTER);
        shadowPaint.setTextSize(textSize);
        shadowPaint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 1.0f));
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setStrokeWidth(1.0f);
        shadowPaint.setShadowLayer(shadowBlur, -shadowX* shadowRadius, shadowY * shadowRadius, 0xff000000);
        shadowPaint.setColor(0xff000000);

        setTypeface("CygnetRound");
        // split leaves a trailing empty string only when the whole text is empty, so in that case
        // there are zero paths and nothing is drawn.
        texts = text.split("\n");
        if(texts[texts.length-1].equals("")) {
            path = new Path[texts.length - 1];
            radius = new float[texts.length-1];
        }else{
            path = new Path[texts.length];
            radius = new float[texts.length];
        }
        // Starts at full curvature.
        updatePath(100);
        // Added last, so text set before this point triggers no path rebuild.
        addTextChangedListener(textWatcher);
    }

    /**
     * Recomputes the radius for each line from the current text and percent and creates empty
     * paths. The arcs are built in onDraw, where the view width is known.
     */
    public void updatePath(int percent) {
        // textPaint, at the unscaled textSize, is the paint used to measure line widths.
        textPaint.setTextSize(textSize);

        this.percent = percent;

        if (percent > 0) {
            degree = -90f;
            direction = Path.Direction.CCW;
        } else {
            degree = 90f;
            direction = Path.Direction.CW;
        }
        StaticLayout staticLayout = TextUtil.measure(textPaint, text, 0, 1.0f, 0.0f);
        for (int i = 0; i < path.length; i++) {
            // halfWidth is half the widest line. A radius of halfWidth/π gives a circumference of
            // twice halfWidth, so at percent 100 the widest line spans exactly one full circle. For
            // example, halfWidth = 200 gives a radius of about 63.7, and percent 90 adds 1000.
            float halfWidth = TextUtil.getMaxLineWidth(staticLayout)/2.0f;
            if (percent > 0) {
                // Each percent point below 100 adds 100 px, and line i adds i * lineSpace (50 px),
                // so lower lines sit on wider circles. Percent 99 moves every line out by 100.
                radius[i] = (float) (halfWidth/Math.PI) + (100 - percent)*100 + i * lineSpace;
            } else {
                // For zero or negative percent the order reverses, so the last line gets the
                // smallest circle. Percent 0 adds 10000 px, an almost straight arc.
                radius[i] = (float) (halfWidth/Math.PI) + (percent + 100)*100 + (path.length - i - 1) * lineSpace;
            }
            path[i] = new Path();
        }
        rectF = new RectF(100,100 , 500, 500);
        paint.setTextSize(textSize);
        strokePaint.setTextSize(textSize);
        shadowPaint.setTextSize(textSize);


        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fills the view white. super.onDraw is never called, so TextView's normal text is not
        // drawn.
        canvas.drawColor(Color.WHITE);
        for(int i = 0; i < path.length; i++) {
            // The circle is centred at (width/2, width/2). It starts at degree and sweeps a full
            // turn in direction, and the text sits 10 px off the arc.
            path[i].reset();
            path[i].addArc(
                    new RectF(getWidth()/2f - radius[i], getWidth()/2f - radius[i], getWidth()/2f + radius[i], getWidth()/2f + radius[i]),
                    degree,
                    direction == Path.Direction.CCW ? -360f : 360f);
            // Drawing stroke, then shadow, then fill leaves the fill on top, with the outline
            // showing only around its edges.
            canvas.drawTextOnPath(texts[i], path[i], 0, 10, strokePaint);
            canvas.drawTextOnPath(texts[i], path[i], 0, 10, shadowPaint);
            canvas.drawTextOnPath(texts[i], path[i], 0, 10, paint);
        }
    }
}
