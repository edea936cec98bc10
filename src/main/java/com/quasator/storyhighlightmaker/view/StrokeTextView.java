/*
 * Renders editable text with an optional shadow, outline, bitmap-texture fill and curved arc
 * layout, and writes every style change back into an attached TextElement. A second
 * AppCompatTextView mirrors this view's text, size, typeface, spacing, gravity, padding and
 * bounds; in flat mode it is drawn first as the shadow and outline layers, and the inherited
 * TextView drawing then paints the fill on top. When the curve value is nonzero, onDraw skips the
 * TextView drawing and draws each line along its own arc using three TextPaints for shadow, stroke
 * and fill. setElement is expected first, because most setters persist into textElement only when
 * it is non-null. After the text changes, setCurve, updateCurve or adjustSize must run before a
 * curved draw so that every line has a path.
 */
package com.quasator.storyhighlightmaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import com.prilaren.utils.EncryptShaderUtil;
import com.quasator.storyhighlightmaker.bean.entity.TextElement;
import com.quasator.storyhighlightmaker.manager.ResManager;
import com.quasator.storyhighlightmaker.utils.DensityUtil;
import com.quasator.storyhighlightmaker.utils.SystemUtil;
import com.quasator.storyhighlightmaker.utils.TextUtil;
import com.quasator.storyhighlightmaker.utils.TypefaceCache;

import java.util.Locale;

public class StrokeTextView extends AppCompatTextView {
    private static final String TAG = "StrokeTextView";
    /**
     * Mirror view used only as a drawing layer for shadow and outline. It is assigned after
     * super(...) returns, so it is still null if the superclass constructor calls an overridden
     * setter; that is why most overrides check it for null.
     */
    private AppCompatTextView outlineTextView = null;
    /**
     * The TextView's own paint; in flat mode the texture shader is attached here so super.onDraw
     * fills the glyphs with the bitmap.
     */
    private Paint paint;
    /**
     * Multiplier for the alpha byte of shadow and outline colors; 1.0 gives 255, so both layers
     * are drawn fully opaque.
     */
    private float alpha = 1.0f;
    /**
     * Repeating bitmap shader built by setMaterialBitmap; null means plain color fill.
     * setTextColor clears it.
     */
    private Shader shader;
    private float[] hsv = new float[3];


    /**
     * One entry per line of the text, split on newlines; path holds the arc for the line at the
     * same index, so both arrays must have equal length.
     */
    private String[] texts;
    private Path[] path;
    private float[] radius;
    private TextElement textElement;

    /**
     * Pixel size applied to the three curve paints, derived from textElement.fontSize (sp) by
     * setCurve, updateCurve and adjustSize.
     */
    private float textSize;

    private TextPaint curvePaint;
    private TextPaint strokePaint;
    private TextPaint shadowPaint;
    private PorterDuffXfermode xfermode;
    private Bitmap fxBitmap;
    private Matrix matrix;

    /**
     * Curve amount copied from textElement.curve. 0 selects flat TextView drawing; a negative
     * value bends the arcs one way and a positive value the other, and adjustSize scales its
     * estimate by |value| / 100.
     */
    private int percent;
    /**
     * Font size (sp) and view width captured by saveMultiDefaultText; updateCurve(float) scales
     * the font by the ratio of a new width to this stored width.
     */
    private float multiDefaultFontSize;
    private int multiDefaultWidth;
    /**
     * Runs init lazily if the curve paint has not been built yet, so callers always receive a
     * configured paint.
     */
    public TextPaint getCurvePaint() {
        if (curvePaint==null) {
            init();
        }
        return curvePaint;
    }

    public StrokeTextView(Context context) {
        super(context);
        outlineTextView = new AppCompatTextView(context);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlineTextView = new AppCompatTextView(context, attrs);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        outlineTextView = new AppCompatTextView(context, attrs, defStyle);
        init();

    }



    /**
     * A disabled view returns false without dispatching, so the touch goes to the parent instead.
     * init disables the view, so it ignores touches until setEnabled(true) is called.
     */
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        if (!isEnabled()) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }
    /**
     * Copies every edit of this view's text into the mirror so that the outline and shadow layers
     * always show the same characters as the fill.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            outlineTextView.setText(getText());
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Called once from every constructor after outlineTextView exists. It configures the mirror's
     * paint as a round-joined stroke, builds the three curve paints at a default of 20sp, and
     * sizes the per-line arrays from the current text field.
     */
    public void init() {
        paint = getPaint();

        xfermode = new
                PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        // Removes the background and disables touch handling; the view behaves as a passive
        // renderer until it is enabled.
        setBackground(null);
        setEnabled(false);
        this.addTextChangedListener(textWatcher);
        TextPaint tp = outlineTextView.getPaint();
        tp.setStyle(Paint.Style.STROKE);
        tp.setStrokeJoin(Paint.Join.ROUND);

        // Centers the text by default; textElement is still null here, so nothing is written back.
        setAlignment(1);

        // Zero padding keeps the text area identical in both views, which the overlaid shadow and
        // outline layers rely on.
        setPadding(0,0,0,0);

        matrix = new Matrix();


        // The curve paint fills the glyphs when the text is drawn on arcs; center alignment
        // centers each line's text along its arc path.
        curvePaint = new TextPaint();
        curvePaint.setTextAlign(Paint.Align.CENTER);
        textSize = DensityUtil.sp2px(20);
        curvePaint.setTextSize(textSize);
        curvePaint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 1));
        curvePaint.setAntiAlias(true);
        curvePaint.setColor(Color.BLACK);
        curvePaint.setStrokeWidth(1);

        // FILL_AND_STROKE lets the outline grow outward from the glyph by its stroke width, and
        // the fill paint drawn over it leaves only the border visible.
        strokePaint = new TextPaint();
        strokePaint.setTextAlign(Paint.Align.CENTER);
        strokePaint.setTextSize(textSize);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setStrokeWidth(0);

        shadowPaint = new TextPaint();
        shadowPaint.setTextAlign(Paint.Align.CENTER);
        shadowPaint.setTextSize(textSize);
        shadowPaint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 1));
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setStrokeWidth(0);

        // The text field starts as "Tap to Edit", so texts has one entry and path one null slot
        // until a curve method fills it.
        texts = text.split("\n");
        path = new Path[texts.length];
        radius = new float[texts.length];
    }


    /**
     * Binds a model and applies all of its properties through the normal setters. Because
     * textElement is assigned first, each setter writes its value straight back into the same
     * object. A null argument is ignored and the current binding stays.
     */
    public void setElement(TextElement text) {
        if (text == null) return;
        textElement = text;
            // An element that has a hint and no text (null or empty) shows the placeholder instead
            // of a blank view.
            if (text.hasHint && (textElement.text == null || textElement.text.equals(""))) {
                setText("Tap to Edit");
            } else if (text.text != null) {
                setText(text.text);
            }
            if (text.fontName != null) {
                setTypeface(text.fontName);
            }
            // A color of 0 is treated as unset and falls back to opaque black, so a fully
            // transparent text color cannot be chosen this way.
            if (text.textColor != 0) {
                setTextColor(text.textColor);
            } else {
                setTextColor(Color.parseColor("#000000"));
            }
            // setCurve reads textElement.fontSize, which already belongs to this element, so
            // calling it before setTextSize still gives the curve paints the right size.
            setCurve(text.curve);
            if (text.fontSize != 0) {
                setTextSize(text.fontSize);
            }

            setMyLetterSpacing(text.wordSpacing);
            if (text.textAlignment != null) {
                if (text.textAlignment.equals("left")) {
                    setAlignment(0);
                } else if (text.textAlignment.equals("right")) {
                    setAlignment(2);
                } else {
                    setAlignment(1);
                }
            }
            setStrokeWidth(text.outlineSize);
            setStrokeColor(text.outlineColor);
            setShadowRadius(text.shadowSize);
            setShadowColor(text.shadowColor);
            setShadowOpacity(text.shadowOpacity);
            setLineSpace(text.lineSpacing);
            // Both views get the same uniform auto-size range (1 to 500 sp, step 1); if they
            // differed, the outline and shadow layers would be laid out at a different size from
            // the fill and would not line up.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(outlineTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 1, 500, 1, TypedValue.COMPLEX_UNIT_SP);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(outlineTextView, 1, 500, 1, TypedValue.COMPLEX_UNIT_SP);
        // Type 1 means a texture fill; the bitmap named by fontFx is loaded and replaces the color
        // shader set above.
        if (textElement.textType == 1) {
            if (textElement.fontFx != null) {
                setMaterialBitmap(textElement.fontFx);
            }
    }
    }

    /**
     * Applies the given element's values to the view while keeping the existing binding. It does
     * nothing unless both the argument and the current element are non-null.
     */
    public void resetElement(TextElement text) {
        if (text != null && textElement != null) {
            text.copy(textElement);
            if (textElement.hasHint && (textElement.text == null || textElement.text.equals(""))) {
                setText("Tap to Edit");
            } else if (text.text != null) {
                setText(text.text);
            }
            if (text.fontName != null) {
                setTypeface(text.fontName);
            }
            if (text.textColor != 0) {
                setTextColor(text.textColor);
            } else {
                setTextColor(Color.parseColor("#000000"));
            }
            // Here the font size is applied before setCurve, so the curve paints pick up the newly
            // written textElement.fontSize.
            if (text.fontSize != 0) {
                setTextSize(text.fontSize);
            }
            setCurve(text.curve);

            setMyLetterSpacing(text.wordSpacing);
            if (text.textAlignment != null) {
                if (text.textAlignment.equals("left")) {
                    setAlignment(0);
                } else if (text.textAlignment.equals("right")) {
                    setAlignment(2);
                } else {
                    setAlignment(1);
                }
            }
            setStrokeWidth(text.outlineSize);
            setStrokeColor(text.outlineColor);
            setShadowRadius(text.shadowSize);
            setShadowColor(text.shadowColor);
            setShadowOpacity(text.shadowOpacity);
            setLineSpace(text.lineSpacing);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(outlineTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 1, 500, 1, TypedValue.COMPLEX_UNIT_SP);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(outlineTextView, 1, 500, 1, TypedValue.COMPLEX_UNIT_SP);

            if (textElement.textType == 1) {
                if (textElement.fontFx != null) {
                    setMaterialBitmap(textElement.fontFx);
                }
            }
        }
    }

    /**
     * saveTextSize must run first: it converts the current paint size from px to sp and stores it
     * in the element, and getTextSize then returns that sp value. Both values serve as the
     * baseline for updateCurve(float).
     */
    public void saveMultiDefaultText() {
        saveTextSize();
        multiDefaultWidth = getWidth();
        multiDefaultFontSize = getTextSize();
    }

    public void setMultiDefaultFontSize(float multiDefaultFontSize) {
        this.multiDefaultFontSize = multiDefaultFontSize;
    }

    public float getMultiDefaultFontSize() {
        return multiDefaultFontSize;
    }

    public void setMultiDefaultWidth(int multiDefaultWidth) {
        this.multiDefaultWidth = multiDefaultWidth;
    }

    public int getMultiDefaultWidth() {
        return multiDefaultWidth;
    }

    /**
     * Writes the current on-screen text back into the model; it has no effect when no element is
     * bound.
     */
    public void saveText() {
        if (textElement != null) {
            textElement.text = getText().toString();
        }
    }

    /**
     * Accepts 0 (left), 1 (center) or 2 (right); any other value changes nothing. Left and right
     * also center vertically, and the chosen name is stored in the element.
     */
    public void setAlignment(float alignment) {
        if (alignment == 0) {
            setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            if (textElement != null) {
                textElement.textAlignment = "left";
            }
        } else if (alignment == 1){
            setGravity(Gravity.CENTER);
            if (textElement != null) {
                textElement.textAlignment = "center";
            }
        } else if (alignment == 2) {
            setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            if (textElement != null) {
                textElement.textAlignment = "right";
            }
        }
    }

    /**
     * 1 makes the text upper case, 2 title case and 3 lower case; any other value leaves it as it
     * is. Any exception is swallowed, so an empty string (charAt(0) fails) leaves the text
     * unchanged.
     */
    public void setCapital(int capital) {
        try {
            String s = getText().toString();
            if (capital == 1) {
                s = s.toUpperCase(Locale.ENGLISH);
            } else if (capital == 2) {
                // Title case first lowercases everything after the first character, then
                // capitalizes the character after each space or newline. For example, "hello
                // WORLD" becomes "Hello world" and then "Hello World".
                s = String.valueOf(s.charAt(0)).toUpperCase(Locale.ENGLISH) +
                        s.subSequence(1, s.length()).toString().toLowerCase(
                                Locale.ENGLISH);
                for (int i = 0; i < s.length(); i++) {
                    if (String.valueOf(s.charAt(i)).contains(" ")) {
                        s = s.subSequence(0, i + 1) + String.valueOf(s.charAt(i + 1)).toUpperCase(Locale.ENGLISH) +
                                s.subSequence(i + 2, s.length()).toString().toLowerCase(Locale.ENGLISH);
                    } else if (String.valueOf(s.charAt(i)).contains("\n")) {
                        s = s.subSequence(0, i + 1) + String.valueOf(s.charAt(i + 1)).toUpperCase(Locale.ENGLISH) +
                                s.subSequence(i + 2, s.length()).toString().toLowerCase(Locale.ENGLISH);
                    }
                }
            } else if (capital == 3) {
                s = s.toLowerCase(Locale.ENGLISH);
            }
            // The new text is applied only when an element is bound.
            if (textElement != null) {
                setText(s);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adds lineSpace pixels of extra spacing with a multiplier of 1 to both views, so the mirrored
     * outline lines keep the same gaps as the fill.
     */
    public void setLineSpace(float lineSpace) {
        super.setLineSpacing(lineSpace, 1);
        if (textElement != null) {
            textElement.lineSpacing = lineSpace;
        }
        if (outlineTextView != null) {
            outlineTextView.setLineSpacing(lineSpace, 1);
        }
    }
    /**
     * Without a bound element this returns a fresh, unattached TextElement, so changes made to it
     * do not reach this view.
     */
    public TextElement getTextElement() {
        if (textElement == null) {
            return new TextElement();
        }
        return textElement;
    }

    /**
     * Outline width in px. Flat drawing draws the outline only above 1, curved drawing above 0.01.
     */
    public float outlineSize = 4;
    /**
     * The field and the stroke paint keep the raw width, while the element stores 0 for any width
     * that is not positive.
     */
    public void setStrokeWidth(float width) {
        outlineSize = width;
        strokePaint.setStrokeWidth(width);
        if (width > 0) {
            if (textElement != null) {
                textElement.outlineSize = width;
            }
        } else {
            if (textElement != null) {
                textElement.outlineSize = 0;
            }
        }
        invalidate();
    }

    public int outlineColor = Color.WHITE;
    public void setStrokeColor(int color) {
        outlineColor = color;
        strokePaint.setColor(color);
        if (textElement != null) {
            textElement.outlineColor = color;
        }
        invalidate();
    }

    public int shadowColor = Color.BLACK;
    public int backgroundColor = Color.TRANSPARENT;
    /**
     * Shadow offset direction of 45 degrees with length 10, so both components are about 7.07
     * before onDraw scales them by shadowRadius and text size.
     */
    public float shadowX = (float) (Math.cos(0.7853981633974483)*10);
    public float shadowY = (float) (Math.sin(0.7853981633974483)*10);
    public float shadowRadius = 2;
    public float shadowBlur = 5;
    /**
     * Stored in this field and in the element; onDraw builds the shadow alpha from the alpha
     * field.
     */
    public double shadowOpacity = 255;
    /**
     * The radius both scales the shadow offset in onDraw and decides whether a shadow is drawn at
     * all (above 1 when flat, above 0.01 when curved).
     */
    public void setShadowRadius(float radius) {
        shadowRadius = radius;
        shadowPaint.setStrokeWidth(radius);
        if (textElement != null) {
            textElement.shadowSize = radius;
        }
        invalidate();
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        shadowPaint.setColor(color);
        if (textElement != null) {
            textElement.shadowColor = color;
        }
        invalidate();
    }

    public void setShadowOpacity(float opacity) {
        shadowOpacity = opacity;
        if (textElement != null) {
            textElement.shadowOpacity = opacity;
        }
        invalidate();
    }

    /**
     * Every text change, including those made by the superclass, is forwarded to the mirror so
     * both views always lay out the same characters.
     */
    public void setText(CharSequence text, final BufferType type) {
        super.setText(text, type);
        if(outlineTextView != null){
            outlineTextView.setText(text, type);
        }
    }

    /**
     * Last plain string set through setText(String); init splits it into lines.
     */
    private String text = "Tap to Edit";
    /**
     * Besides updating both views and the model, this rebuilds texts, path and radius for the new
     * line count. Each new path slot is null until setCurve, updateCurve or adjustSize runs.
     */
    public void setText(String text) {
        setText(text, BufferType.NORMAL);
        this.text = text;
        if(outlineTextView != null){
            outlineTextView.setText(text);
        }
        if (textElement != null) {
            textElement.text = text;
        }
        texts = text.split("\n");
        path = new Path[texts.length];
        radius = new float[texts.length];

    }

    public int textColor = Color.BLACK;
    /**
     * Choosing a solid color clears any texture shader on both the TextView paint and the curve
     * paint, so a texture fill and a color fill never apply at the same time.
     */
    public void setTextColor(int color) {
        shader = null;
        paint.setShader(null);
        curvePaint.setShader(null);
        if (textElement != null) {
            textElement.textColor = color;
        }
        if (textElement != null) {
            Color.colorToHSV(textElement.textColor, hsv);
        }
        // Setting the same color again would be ignored, so switch to a different one first
        if (textColor == color) {
            if (textColor == Color.BLACK) {
                super.setTextColor(Color.WHITE);
            } else {
                super.setTextColor(Color.BLACK);
            }
        }
        // The new color is applied to the TextView after the workaround above, and the curve paint
        // receives the same color for curved drawing.
        super.setTextColor(color);
        textColor = color;
        curvePaint.setColor(color);
        invalidate();
    }

    /**
     * Keeps the mirror's alignment identical so the outline sits exactly over the fill.
     */
    @Override
    public void setGravity(int gravity) {
        super.setGravity(gravity);
        if(outlineTextView != null) {
            outlineTextView.setGravity(gravity);
        }
    }

    /**
     * TextView's single-argument setTextSize takes sp; the same sp value is stored in the element
     * and applied to the mirror.
     */
    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        if (textElement != null) {
            textElement.fontSize = size;
        }
        if(outlineTextView != null) {
            outlineTextView.setTextSize(size);
        }

    }

    /**
     * Returns the element's size in sp, not the paint's px size the superclass would return, and 0
     * when no element is bound; callers that need pixels must convert.
     */
    @Override
    public float getTextSize() {
        if (textElement != null) {
            return textElement.fontSize;
        }
        return 0;
    }

    /**
     * Records the size actually in use, in sp. In curved mode this is the curve paint's size;
     * otherwise it is the TextView paint's size, which auto-size may have changed from the size
     * that was set.
     */
    public void saveTextSize() {
        if (textElement != null) {
            if (textElement.curve != 0 && curvePaint != null) {
                textElement.fontSize = DensityUtil.px2sp(curvePaint.getTextSize());
            } else {
                textElement.fontSize = DensityUtil.px2sp(getPaint().getTextSize());
            }
        }
    }

    /**
     * Looks the font name up in TypefaceCache; if no typeface comes back, nothing changes and the
     * element keeps its previous font name.
     */
    public void setTypeface(String font) {
        Typeface typeface = TypefaceCache.getInstance().getFont(font);
        if (typeface != null) {
            if (textElement != null) {
                textElement.fontName = font;
            }
            curvePaint.setTypeface(typeface);
            strokePaint.setTypeface(typeface);
            shadowPaint.setTypeface(typeface);
            super.setTypeface(typeface);
            if(outlineTextView != null) {
                outlineTextView.setTypeface(typeface);
            }
        }
    }

    /**
     * The mirror gets the same layout params so it is measured against the same constraints.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);
        outlineTextView.setLayoutParams(params);
    }

    /**
     * Spacing is divided by 13 to get the em-based letter spacing Android uses; for example, 13
     * gives 1.0 em and 6.5 gives 0.5 em. Letter spacing on paints and views needs API 21, so older
     * devices only record the value in the element.
     */
    public void setMyLetterSpacing(float spacing) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            curvePaint.setLetterSpacing(spacing / 13);
            strokePaint.setLetterSpacing(spacing / 13);
            shadowPaint.setLetterSpacing(spacing /13);
            setLetterSpacing(spacing /13);
            if(outlineTextView != null) {
                outlineTextView.setLetterSpacing(spacing /13);
            }
        }
        if (textElement != null) {
            textElement.wordSpacing = spacing;
        }
    }

    /**
     * After the normal measurement, the mirror's text is resynced if it has drifted and the mirror
     * is measured with the same specs, so both views lay out the text identically.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence outText = outlineTextView.getText();
        if(outText == null || !outText.equals(getText())){
            outlineTextView.setText(getText());
            postInvalidate();
        }
        outlineTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The mirror receives the same bounds, which keeps its auto-sized layout matched to this view
     * before it is drawn onto this view's canvas.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        outlineTextView.layout(left, top, right, bottom);
    }

    /**
     * Padding is mirrored so both views place the text at the same offset.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        if(outlineTextView != null) {
            outlineTextView.setPadding(left, top, right, bottom);
        }
    }


    /**
     * Fits curved text by estimating its bounding box from the text, not from layout. Each line is
     * treated as a circle whose circumference equals the line width, so its diameter is width / π.
     * For example, a 314 px line gives arcDiameter = 100. The code returns early when curve is 0,
     * so flat text keeps its size and paths.
     */
    public void adjustSize() {
        if (textElement != null) {
            // Stores the curve in percent and exits before any sizing or path creation when the
            // text is flat.
            if ((percent = textElement.curve) == 0) {
                return;
            }
            // Starts from the element's font size in px and measures with a copy of the curve
            // paint, so the shrinking below does not touch the paint used for drawing.
            textSize = DensityUtil.sp2px(textElement.fontSize);
            TextPaint textPaint = new TextPaint(curvePaint);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                textPaint.setLetterSpacing(getTextElement().wordSpacing / 13);
            }
            textPaint.setTypeface(TypefaceCache.getInstance().getFont(getTextElement().fontName));
            textPaint.setTextSize(textSize);
            if (getTextElement().text != null && !"".equals(getTextElement().text)) {
                StaticLayout staticLayout = TextUtil.measure(textPaint, getTextElement().text, 0, 1, 0);
                float lineHeight = textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top;
                float lineSpacing = this.getTextElement().lineSpacing;
                int arcDiameter = (int) (staticLayout.getLineWidth(0) / Math.PI);
                // Positive curves size the arc from the last line and other curves from the first
                // line.
                if (percent > 0) {
                    arcDiameter = (int) (TextUtil.getLastLineWidth(staticLayout) / Math.PI);
                }
                // A zero diameter, for example when the chosen line is empty, falls back to the
                // widest line.
                if (arcDiameter == 0) {
                    arcDiameter = (int) (TextUtil.getMaxLineWidth(staticLayout) / Math.PI);
                }
                int maxLineWidth = (int) TextUtil.getMaxLineWidth(staticLayout);
                int flatHeight = (int) (staticLayout.getHeight() + lineHeight);
                String[] texts = getTextElement().text.split("\n");
                // arcSize and flatWidth add two line heights per line and two line spacings per
                // gap between lines. With 2 lines, lineHeight 30 and lineSpacing 5, that is
                // arcDiameter + 120 + 10.
                int arcSize = (int) ((int) (arcDiameter + texts.length * 2 * lineHeight) +
                        (texts.length - 1) * 2 * lineSpacing);
                int flatWidth = (int) ((int) (maxLineWidth + texts.length * 2 * lineHeight) +
                        (texts.length - 1) * 2 * lineSpacing);
                int width;
                int height;

                // Width moves from flatWidth at curve 0 to arcSize at |curve| 100. Height moves
                // from flatHeight toward arcSize twice as fast and is then clamped to arcSize. For
                // example, flatWidth 500, arcSize 200, flatHeight 100 and curve ±50 give width 350
                // and height 200.
                if (percent > 0) {
                    width = (int) (flatWidth - (flatWidth - arcSize) * percent / 100.0F);
                    height = (int) (flatHeight + (arcSize - flatHeight) * percent / 50.0F);
                } else {
                    width = (int) (flatWidth + (flatWidth - arcSize) * percent / 100.0F);
                    height = (int) (flatHeight - (arcSize - flatHeight) * percent / 50.0F);
                }
                if (width < arcSize) {
                    width = arcSize;
                }
                if (height > arcSize) {
                    height = arcSize;
                }
                Log.e(TAG, "adjustSize: " + getWidth());
                // Shrink the text step by step until the curved text fits into the view
                while (width > getWidth() || height > getHeight()) {
                    // Each pass lowers the size by 1sp (converted to px) and recomputes every
                    // estimate, stopping once the estimated box fits within the view's current
                    // width and height.
                    textSize -= DensityUtil.sp2px(1);
                    Log.e(TAG, "adjustSize: " + textSize);
                    textPaint.setTextSize(textSize);
                    staticLayout = TextUtil.measure(textPaint, getTextElement().text, 0, 1, 0);
                    lineHeight = textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top;
                    lineSpacing = this.getTextElement().lineSpacing;
                    arcDiameter = (int) (staticLayout.getLineWidth(0) / Math.PI);
                    if (percent > 0) {
                        arcDiameter = (int) (TextUtil.getLastLineWidth(staticLayout) / Math.PI);
                    }
                    if (arcDiameter == 0) {
                        arcDiameter = (int) (TextUtil.getMaxLineWidth(staticLayout) / Math.PI);
                    }
                    maxLineWidth = (int) TextUtil.getMaxLineWidth(staticLayout);
                    flatHeight = (int) (staticLayout.getHeight() + lineHeight);
                    arcSize = (int) ((int) (arcDiameter + texts.length * 2 * lineHeight) +
                            (texts.length - 1) * 2 * lineSpacing);
                    flatWidth = (int) ((int) (maxLineWidth + texts.length * 2 * lineHeight) +
                            (texts.length - 1) * 2 * lineSpacing);
                    if (percent > 0) {
                        width = (int) (flatWidth - (flatWidth - arcSize) * percent / 100.0F);
                        height = (int) (flatHeight + (arcSize - flatHeight) * percent / 50.0F);
                    } else {
                        width = (int) (flatWidth + (flatWidth - arcSize) * percent / 100.0F);
                        height = (int) (flatHeight - (arcSize - flatHeight) * percent / 50.0F);
                    }
                    if (width < arcSize) {
                        width = arcSize;
                    }
                    if (height > arcSize) {
                        height = arcSize;
                    }
                }
            }
            // The fitted size is written back to the element in sp, so later setCurve or
            // updateCurve calls reproduce it.
            textElement.fontSize = DensityUtil.px2sp(textSize);
        }
        // Gives each line a path. setText(String) replaces the array with nulls, so the curved
        // branch of onDraw needs setCurve, updateCurve or adjustSize to have run after it.
        for (int i = 0; i < path.length; i++) {
            path[i] = new Path();
        }
        curvePaint.setTextSize(textSize);
        strokePaint.setTextSize(textSize);
        shadowPaint.setTextSize(textSize);
        invalidate();
    }

    /**
     * Records the curve, resets textSize to the element's font size (20sp when no element is
     * bound), and creates an empty path for every line; onDraw fills those paths in each frame.
     */
    public void setCurve(int percent) {
        this.textSize = DensityUtil.sp2px(20);
        if (textElement != null) {
            textElement.curve = percent;
            textSize = DensityUtil.sp2px(textElement.fontSize);
        }
        this.percent = percent;
        for (int i = 0; i < path.length; i++) {
            path[i] = new Path();
        }
        curvePaint.setTextSize(textSize);
        strokePaint.setTextSize(textSize);
        shadowPaint.setTextSize(textSize);
        invalidate();
    }

    /**
     * Same as setCurve without changing the curve value, for use after the text or font size
     * changes so the path array matches the current lines.
     */
    public void updateCurve() {
        this.textSize = DensityUtil.sp2px(20);
        if (textElement != null) {
            textSize = DensityUtil.sp2px(textElement.fontSize);
        }
        for (int i = 0; i < path.length; i++) {
            path[i] = new Path();
        }

        curvePaint.setTextSize(textSize);
        strokePaint.setTextSize(textSize);
        shadowPaint.setTextSize(textSize);
        invalidate();
    }

    /**
     * Scales the font in proportion to width: with multiDefaultWidth 400, multiDefaultFontSize 20
     * and w 600 the new size is 600 / 400 × 20 = 30sp. A nonzero multiDefaultWidth must have been
     * set first through saveMultiDefaultText or setMultiDefaultWidth.
     */
    public void updateCurve(float w) {
        this.textSize = DensityUtil.sp2px(20);
        if (textElement != null) {
            textElement.fontSize = w / multiDefaultWidth * multiDefaultFontSize;
            textSize = DensityUtil.sp2px(textElement.fontSize);
        }
        for (int i = 0; i < path.length; i++) {
            path[i] = new Path();
        }
        curvePaint.setTextSize(textSize);
        strokePaint.setTextSize(textSize);
        shadowPaint.setTextSize(textSize);
        invalidate();
    }

    /**
     * Flat text is drawn as up to three stacked layers: the mirror with a shadow, the mirror as a
     * stroke, then the TextView fill. Curved text is drawn line by line along arcs recomputed from
     * the current view size.
     */
    protected void onDraw(Canvas canvas) {
        Log.e(TAG, "onDraw: " + SystemUtil.getSystemVersion() + " " + Build.VERSION.SDK_INT);
        if (percent == 0) {
            int color;
            if (shadowRadius > 1){
                // Keep the RGB of the shadow color and replace its alpha
                color = shadowColor & 0x00FFFFFF | ((int) (255 * alpha) << 24);
                outlineTextView.getPaint().setStrokeWidth(shadowRadius);
                outlineTextView.getPaint().setStyle(Paint.Style.FILL);
                outlineTextView.setTextColor(color);
                float size = outlineTextView.getTextSize();
                float shadowScale = size / 600;
                Log.e("TAG", "onDraw: " + shadowScale);
                // The offset grows with text size: at 60px the scale is 0.1, so radius 2 gives dx
                // and dy of about 7.07 × 2 × 0.1 ≈ 1.41.
                outlineTextView.setShadowLayer(shadowBlur, shadowX * shadowRadius * shadowScale, shadowY * shadowRadius * shadowScale, color);
                outlineTextView.draw(canvas);
            } else {
                // Clears any shadow left from an earlier frame, because the mirror is reused for
                // the outline layer below.
                outlineTextView.setShadowLayer(0, 0, 0, 0);
            }
            // Drawn after the shadow so the border covers it; the mirror's paint is switched back
            // to STROKE because the shadow pass set it to FILL.
            if(outlineSize > 1) {
                color = outlineColor & 0x00FFFFFF | ((int) (255 * alpha) << 24);
                outlineTextView.getPaint().setStrokeWidth(outlineSize);
                outlineTextView.getPaint().setStyle(Paint.Style.STROKE);
                outlineTextView.setTextColor(color);
                outlineTextView.draw(canvas);
            }
            // The matrix stretches one copy of the texture over the whole view; a 300×300 bitmap
            // in a 600×300 view is scaled by 2 horizontally and 1 vertically.
            if (shader != null) {
                matrix.reset();
                if (fxBitmap != null) {
                    matrix.setScale((float) getWidth() / fxBitmap.getWidth(), (float) getHeight() / fxBitmap.getHeight());
                }
                shader.setLocalMatrix(matrix);
                paint.setShader(shader);
            }
            // The inherited drawing paints the fill, using the texture shader if one was attached,
            // on top of the shadow and outline layers.
            super.onDraw(canvas);
        } else {
            try {
                canvas.drawColor(Color.TRANSPARENT);
                // Full line height from the font metrics; it sets the inset of each arc and, for
                // negative curves, the downward shift of the text.
                float textHeight = curvePaint.getFontMetrics().bottom - curvePaint.getFontMetrics().top;
                float lineSpace = 0;
                if (textElement != null) {
                    lineSpace = textElement.lineSpacing;
                }
                // Each line gets its own oval, inset by textHeight plus one step of (lineSpace +
                // textHeight) per ring. Negative curves give the outermost ring to the last line,
                // positive curves to the first.
                for (int i = 0; i < path.length; i++) {
                    path[i].reset();
                    // Negative curves start each arc at the top (-90°) and sweep 359°
                    // counterclockwise. In wide views the oval's top is moved above the view so
                    // the curve is flatter.
                    if (percent < 0) {
                        if (getHeight() < getWidth()) {
                            if (getHeight() * 2 < getWidth()) {
                                // Example with width 600, height 200, textHeight 40, lineSpace 0
                                // and one line: the oval is (40, -160, 560, 160).
                                path[i].addArc(new RectF(textHeight + ((lineSpace + textHeight) * (path.length - 1 - i)), textHeight + ((lineSpace + textHeight) * (path.length - 1 - i)) - getHeight(), getWidth() - textHeight - ((lineSpace + textHeight) * (path.length - 1 - i)), getHeight() - textHeight - ((lineSpace + textHeight) * (path.length - 1 - i))), -90, -359);
                            } else {
                                path[i].addArc(new RectF(textHeight + ((lineSpace + textHeight) * (path.length - 1 - i)), textHeight + ((lineSpace + textHeight) * (path.length - 1 - i)) - (getWidth() - getHeight()), getWidth() - textHeight - ((lineSpace + textHeight) * (path.length - 1 - i)), getHeight() - textHeight - ((lineSpace + textHeight) * (path.length - 1 - i))), -90, -359);
                            }
                        } else {
                            path[i].addArc(new RectF(textHeight + ((lineSpace + textHeight) * (path.length - 1 - i)), textHeight + ((lineSpace + textHeight) * (path.length - 1 - i)), getWidth() - textHeight - ((lineSpace + textHeight) * (path.length - 1 - i)), getHeight() - textHeight - ((lineSpace + textHeight) * (path.length - 1 - i))), -90, -359);
                        }
                    } else {
                        // Positive curves start at the bottom (90°) and sweep 359° clockwise; in
                        // wide views the oval's bottom is moved below the view instead.
                        if (getHeight() < getWidth()) {
                            if (getHeight() * 2 < getWidth()) {
                                // Example with width 600, height 200, textHeight 40 and one line:
                                // the oval is (40, 40, 560, 360), which is taller than the view.
                                path[i].addArc(new RectF(textHeight + ((lineSpace + textHeight) * i), textHeight + ((lineSpace + textHeight) * i), getWidth() - textHeight - ((lineSpace + textHeight) * i), getHeight() - textHeight + (getHeight() - ((lineSpace + textHeight) * i))), 90, 359);
                            } else {
                                path[i].addArc(new RectF(textHeight + ((lineSpace + textHeight) * i), textHeight + ((lineSpace + textHeight) * i), getWidth() - textHeight - ((lineSpace + textHeight) * i), getHeight() - textHeight + (getWidth() - getHeight() - ((lineSpace + textHeight) * i))), 90, 359);
                            }
                        } else {
                            path[i].addArc(new RectF(textHeight + ((lineSpace + textHeight) * i), textHeight + ((lineSpace + textHeight) * i), getWidth() - textHeight - ((lineSpace + textHeight) * i), getHeight() - textHeight - ((lineSpace + textHeight) * i)), 90, 359);
                        }
                    }
                    int color;
                    // Shadow and stroke paints are refreshed each line from the current fields, so
                    // setter changes take effect on the next frame without rebuilding the paints.
                    if (shadowRadius > 0.01) {
                        color = shadowColor & 0x00FFFFFF | ((int) (255 * alpha) << 24);
                        shadowPaint.setStrokeWidth(shadowRadius);
                        shadowPaint.setStyle(Paint.Style.FILL);
                        shadowPaint.setColor(color);
                        float size = shadowPaint.getTextSize();
                        float shadowScale = size / 600;
                        Log.e("TAG", "onDraw: " + shadowScale);
                        shadowPaint.setShadowLayer(shadowBlur, shadowX * shadowRadius * shadowScale, shadowY * shadowRadius * shadowScale, color);
                    }
                    if (outlineSize > 0.01) {
                        color = outlineColor & 0x00FFFFFF | ((int) (255 * alpha) << 24);
                        strokePaint.setStrokeWidth(outlineSize);
                        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        strokePaint.setColor(color);
                    }
                    if (shader != null) {
                        matrix.reset();
                        if (fxBitmap != null) {
                            matrix.setScale((float) getWidth() / fxBitmap.getWidth(), (float) getHeight() / fxBitmap.getHeight());
                        }
                        shader.setLocalMatrix(matrix);
                        // In curved mode the texture goes on the curve paint, since the TextView
                        // paint is not used for drawing.
                        curvePaint.setShader(shader);
                    }

                    // Shadow, then outline, then fill are drawn on the same path so each layer
                    // covers the one before it; negative curves shift the text by half a line
                    // height.
                    if (percent < 0) {
                        if (shadowRadius > 0.01) {
                            canvas.drawTextOnPath(texts[i], path[i], 0, textHeight / 2, shadowPaint);
                        }
                        if (outlineSize > 0.01) {
                            canvas.drawTextOnPath(texts[i], path[i], 0, textHeight / 2, strokePaint);
                        }
                        canvas.drawTextOnPath(texts[i], path[i], 0, textHeight / 2, curvePaint);
                    } else {
                        if (shadowRadius > 0.01) {
                            canvas.drawTextOnPath(texts[i], path[i], 0, 0, shadowPaint);
                        }
                        if (outlineSize > 0.01) {
                            canvas.drawTextOnPath(texts[i], path[i], 0, 0, strokePaint);
                        }
                        canvas.drawTextOnPath(texts[i], path[i], 0, 0, curvePaint);
                    }
                }
            } catch (Exception e) {
                // Any exception in the curved pass, such as a null path entry after setText, is
                // logged and the rest of that frame is skipped.
                Log.e(TAG, "onDraw: " + e);
            }
        }
    }

    /**
     * Switches the element to texture fill and remembers the material name (an empty name keeps
     * the previous one), then loads the bitmap and wraps it in a repeating shader that onDraw
     * scales to the view.
     */
    public void setMaterialBitmap(String materialPath) {
        if (textElement != null) {
            textElement.textType = 1;
            if (!TextUtils.isEmpty(materialPath)) {
                textElement.fontFx = materialPath;
            }
        }


        // The bundled asset is tried first; if it yields no bitmap, the file from ResManager's
        // material path is used.
        Bitmap bitmap = EncryptShaderUtil.instance.getImageFromAsset("materail/" + materialPath);
        if (bitmap == null) {
            bitmap = com.prilaren.utils.EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().materailPath(materialPath).getPath());
        }

        // The previous bitmap is recycled only when a new, different bitmap has replaced it, so a
        // bitmap still used by the shader is never recycled.
        Bitmap oldBtimap = fxBitmap;
        fxBitmap = bitmap;
        if (fxBitmap != null) {
            this.shader = new BitmapShader(fxBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            if (oldBtimap != null && oldBtimap != fxBitmap) {
                oldBtimap.recycle();
            }
        }
        // In flat mode the current text is set again so the TextView redraws with the new shader.
        if (percent == 0) {
            setText(getText().toString());
        }
        invalidate();
    }

    /**
     * Restores the fill type, texture name and color from another element, then reapplies either
     * the texture or the solid color. An element must already be bound, because its fields are
     * written without a null check.
     */
    public void resetTextColor(TextElement originTextElement) {
        textElement.textType = originTextElement.textType;
        textElement.fontFx = originTextElement.fontFx;
        textElement.textColor = originTextElement.textColor;
        if (originTextElement.textType == 1) {
            setMaterialBitmap(originTextElement.fontFx);
        } else {
            setTextColor(originTextElement.textColor);
        }
    }
}
