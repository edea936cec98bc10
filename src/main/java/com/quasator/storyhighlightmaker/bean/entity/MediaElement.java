package com.quasator.storyhighlightmaker.bean.entity;

/**
 * A user picture of a brand kit work; aspect is its width over height.
 */
public class MediaElement extends BaseElement {
    public String mediaPath;
    public float aspect;

    public void copy(MediaElement target) {
        target.index = index;
        target.level = level;
        target.alpha = alpha;
        target.imagePath = imagePath;
        target.mediaPath = mediaPath;
        target.aspect = aspect;
    }
}
