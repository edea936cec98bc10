/*
 * Holds a background's type, color, lock flag, name and group as public fields, set once by the
 * constructor and passed in pairs to OperateHelper.doBackground.
 */
package com.quasator.storyhighlightmaker.operate.bean;

public class OperateBackgroundBean {
    public int type;
    public int color;
    public boolean lock;
    public String backgroundName;
    public String backgroundGroup;

    public OperateBackgroundBean(int type, int color, boolean lock, String backgroundName, String backgroundGroup) {
        this.type = type;
        this.color = color;
        this.lock = lock;
        this.backgroundName = backgroundName;
        this.backgroundGroup = backgroundGroup;
    }
}
