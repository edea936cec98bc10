package com.quasator.storyhighlightmaker.horizontalpage;

/**
 * Paging of a horizontal list; its page listener is what a paged panel implements.
 */
public class PagingScrollHelper {

    public interface onPageChangeListener {
        void onPageChange(int index);
    }
}
