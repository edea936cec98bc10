package com.quasator.storyhighlightmaker.listener;

import com.quasator.storyhighlightmaker.bean.ItemType;

/**
 * 栏目点击监听
 */
public interface ItemClickListener {
    /**
     * 点击事件
     * @param index
     * @param itemType
     */
    void itemClick(int index, ItemType itemType);
}
