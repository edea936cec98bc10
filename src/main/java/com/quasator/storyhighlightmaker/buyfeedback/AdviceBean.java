package com.quasator.storyhighlightmaker.buyfeedback;

public class AdviceBean {
}
