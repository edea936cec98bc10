package com.quasator.storyhighlightmaker.bean.entity;

import java.util.List;

/**
 * A work or logo template as saved in its JSON (Gson). backgroundType 105 is a user picture at
 * background, 106 the colour backgroundColor, 107 the background image named background.
 * editScale is 1242 over the width of the edit view the constraints were taken on.
 */
public class Template {
    public String templatePath;
    public int backgroundType;
    public String background;
    public int backgroundColor;
    public float editScale;
    public List<StickerElement> stickerElements;
    public List<TextElement> textElements;
    public String thumbnail;
    public String allItemsPath;
}
