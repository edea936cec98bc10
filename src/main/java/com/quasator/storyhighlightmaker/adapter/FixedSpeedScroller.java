package com.quasator.storyhighlightmaker.adapter;

public class FixedSpeedScroller {
}
