/*
 * Holds one text of a work with its font, fill, spacing, curve, outline, shadow, rotation and box,
 * and copies all of them onto another TextElement. The copy lets an edit work on a separate
 * instance without changing the source.
 */
package com.quasator.storyhighlightmaker.bean.entity;

/**
 * A text of a work. textType 0 fills it with textColor, 1 with the material fontFx of
 * materialGroup. fontSize is in sp, curve in -100..100. textContentType ("name", "slogan",
 * "slogan2") and the length range say which user text a logo template takes.
 */
public class TextElement extends BaseElement {
    public String text;
    public boolean hasHint;
    public String textContentType;
    public int textMinLength;
    public int textMaxLength;
    public String fontName;
    public float fontSize;
    public int textType;
    public int textColor;
    public String fontFx;
    public String materialGroup;
    public String textAlignment;
    public float wordSpacing;
    public float lineSpacing;
    public int curve;
    public boolean hasOutline;
    public float outlineSize;
    public int outlineColor;
    public boolean hasShadow;
    public float shadowSize;
    public int shadowColor;
    public float shadowOpacity;
    public float roration;
    public Constraints constraints;

    /**
     * Sets each of the four BaseElement fields and all 24 fields of this class on target, which
     * must not be null. A field added to this class stays uncopied until it gets its own line
     * here.
     */
    public void copy(TextElement target) {
        target.index = index;
        target.level = level;
        target.alpha = alpha;
        target.imagePath = imagePath;
        target.text = text;
        target.hasHint = hasHint;
        target.textContentType = textContentType;
        target.textMinLength = textMinLength;
        target.textMaxLength = textMaxLength;
        target.fontName = fontName;
        target.fontSize = fontSize;
        target.textType = textType;
        target.textColor = textColor;
        target.fontFx = fontFx;
        target.materialGroup = materialGroup;
        target.textAlignment = textAlignment;
        target.wordSpacing = wordSpacing;
        target.lineSpacing = lineSpacing;
        target.curve = curve;
        target.hasOutline = hasOutline;
        target.outlineSize = outlineSize;
        target.outlineColor = outlineColor;
        target.hasShadow = hasShadow;
        target.shadowSize = shadowSize;
        target.shadowColor = shadowColor;
        target.shadowOpacity = shadowOpacity;
        target.roration = roration;
        // Gives target its own Constraints, so moving one element's box never moves the other's; a
        // null box stays null.
        target.constraints = constraints == null ? null : constraints.copy();
    }
}
