package com.quasator.storyhighlightmaker.bean.entity;

/**
 * A sticker of a work. type 200 colours it with stickerColor, 201 fills it with the material
 * materialName, 202 leaves it as drawn. isLogo marks the user's logo, whose stickerName is a file
 * path.
 */
public class StickerElement extends BaseElement {
    public String stickerName;
    public String stickerGroup;
    public int type;
    public int stickerColor;
    public String materialName;
    public String materialGroup;
    public float aspect;
    public boolean isLogo;
    public float roration;
    public Constraints constraints;

    public void copy(StickerElement target) {
        target.index = index;
        target.level = level;
        target.alpha = alpha;
        target.imagePath = imagePath;
        target.stickerName = stickerName;
        target.stickerGroup = stickerGroup;
        target.type = type;
        target.stickerColor = stickerColor;
        target.materialName = materialName;
        target.materialGroup = materialGroup;
        target.aspect = aspect;
        target.isLogo = isLogo;
        target.roration = roration;
        target.constraints = constraints == null ? null : constraints.copy();
    }
}
