package com.quasator.storyhighlightmaker.bean.event;

/**
 * A purchase changed what is unlocked; goodName is the good bought, or null.
 */
public class VipStateChangeEvent {
    public String goodName;

    public VipStateChangeEvent(String goodName) {
        this.goodName = goodName;
    }
}
