package com.quasator.storyhighlightmaker.bean;

/**
 * What a home cover shows: a background (colour or image), a frame ("circle") sticker, a sticker
 * and a text. Centres are "{x, y}" fractions of the canvas, percentages are widths as fractions of
 * the canvas width, colours are "#RRGGBB".
 */
public class Content {
    public String bgColor;
    public String background;
    public String bgGroup;

    public String circleCenter;
    public float circlePercentage;
    public float circleRotateAngle;
    public String circleSticker;
    public String circleStickerGroup;
    public String circleMaterail;
    public String circleMaterailGroup;
    public String circleColor;

    public String stickerCenter;
    public float stickerPercentage;
    public float stickerRotateAngle;
    public String sticker;
    public String stickerGroup;
    public String stickerMaterail;
    public String materailGroup;
    public String stickerColor;

    public String textCenter;
    public int textSize;
    public float textRotateAngle;
    public String text;
    public String fontName;
    public String textMaterail;
    public String textMaterailGroup;
    public String textColor;
}
