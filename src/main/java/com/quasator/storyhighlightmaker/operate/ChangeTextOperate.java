/*
 * Records the text of the element at index before and after an edit; redoState picks which string
 * is applied.
 */
package com.quasator.storyhighlightmaker.operate;

/**
 * Text content change at index; operateType 7.
 */
public class ChangeTextOperate extends BaseOperate {
    public int index;
    public String oldText;
    public String text;

    public ChangeTextOperate(int index, String oldText, String text) {
        this.index = index;
        this.oldText = oldText;
        this.text = text;
        this.operateType = 7;
    }
}
