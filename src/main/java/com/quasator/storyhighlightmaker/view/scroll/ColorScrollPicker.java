package com.quasator.storyhighlightmaker.view.scroll;

public class ColorScrollPicker {
}
