package com.quasator.storyhighlightmaker.bean.event;

/**
 * The selected element was scaled or turned on the canvas: size is its scale (0 for none),
 * rotation its angle in 0..360.
 */
public class NudgeChangeEvent {
    public float size;
    public int rotation;

    public NudgeChangeEvent(float size, int rotation) {
        this.size = size;
        this.rotation = rotation;
    }
}
