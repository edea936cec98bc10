package com.quasator.storyhighlightmaker.adapter;

public class FontAdapter {
}
