package com.quasator.storyhighlightmaker.adapter;

public class CenterLayoutManager {
}
