package com.quasator.storyhighlightmaker.bean.entity;

/**
 * A user picture of a brand kit work; aspect is its width over height. roration and constraints
 * place it as they place a StickerElement.
 */
public class MediaElement extends BaseElement {
    public String mediaPath;
    public float aspect;
    public float roration;
    public Constraints constraints;

    public void copy(MediaElement target) {
        target.index = index;
        target.level = level;
        target.alpha = alpha;
        target.imagePath = imagePath;
        target.mediaPath = mediaPath;
        target.aspect = aspect;
        target.roration = roration;
        target.constraints = constraints == null ? null : constraints.copy();
    }
}
