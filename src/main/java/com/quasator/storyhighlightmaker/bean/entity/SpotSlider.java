package com.quasator.storyhighlightmaker.bean.entity;

import android.view.View;

/**
 * The selection spot under a group strip: the moving spot, its track and its left offset.
 */
public class SpotSlider {
    public View rlSpot;
    public View moveSpot;
    public int moveLeft;
}
