package com.quasator.storyhighlightmaker.activity;

public class EditActivity {
}
