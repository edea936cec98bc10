package com.quasator.storyhighlightmaker.buyfeedback;

public class PostManLicense {
}
