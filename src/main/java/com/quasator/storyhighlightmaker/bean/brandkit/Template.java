package com.quasator.storyhighlightmaker.bean.brandkit;

import com.quasator.storyhighlightmaker.bean.entity.MediaElement;
import com.quasator.storyhighlightmaker.bean.entity.StickerElement;
import com.quasator.storyhighlightmaker.bean.entity.TextElement;

import java.util.List;

/**
 * A brand kit work as saved in its JSON (Gson): a width x height canvas, its background
 * (backgroundType as in entity.Template) and its elements; isFree as on the BrandKitTemplate it was
 * made from. editScale is width over the width of the edit view the constraints were taken on.
 */
public class Template {
    public String templatePath;
    public float width;
    public float height;
    public boolean isFree;
    public float editScale;
    public int backgroundType;
    public String background;
    public int backgroundColor;
    public List<StickerElement> stickerElements;
    public List<TextElement> textElements;
    public List<MediaElement> mediaElements;
}
