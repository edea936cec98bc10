package com.quasator.storyhighlightmaker.bean;

/**
 * What an ItemClickListener click was on.
 */
public enum ItemType {
    MYWORK,
    STICKER,
    STICKER_GROUP,
    TEXT_MATERAIL,
    MATERAIL_GROUP,
    FONT,
    BACKGROUND,
    BACKGROUND_GROUP
}
