package com.quasator.storyhighlightmaker.bean.event;

/**
 * Every file of the custom result at pos is on the device.
 */
public class CustomSuccessEvent {
    public int pos;

    public CustomSuccessEvent(int pos) {
        this.pos = pos;
    }
}
