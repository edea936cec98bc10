package com.quasator.storyhighlightmaker.fragment;

public class HomeGroupFragment {
}
