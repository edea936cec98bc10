/*
 * Callback that tells a paged grid decoration whether a row, column or position ends its page.
 */
package com.quasator.storyhighlightmaker.horizontalpage;

public interface PageDecorationLastJudge {

    /**
     * 根据行号判断是否为同一页的最后一行
     */
    boolean isLastRow(int rowIndex);

    /**
     * 根据列号判断是否是同一页的最后一列
     */
    boolean isLastColumn(int columnIndex);

    /**
     * 是否是该列的最后一页
     */
    boolean isPageLast(int position);
}
