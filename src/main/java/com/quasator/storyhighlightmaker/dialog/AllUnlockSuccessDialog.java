package com.quasator.storyhighlightmaker.dialog;

public class AllUnlockSuccessDialog {
}
