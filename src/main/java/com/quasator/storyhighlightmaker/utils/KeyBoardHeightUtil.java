package com.quasator.storyhighlightmaker.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

public class KeyBoardHeightUtil {

    public interface KeyBoardHeigthListener {
        /**
         * @param heigth       the screen y of the keyboard's top line (the bottom of the visible
         *                     window area)
         * @param showKeyBoard whether the keyboard is shown
         * @param keyBoardView the activity's content view
         */
        void onKeyBoardHeigthChange(int heigth, boolean showKeyBoard, View keyBoardView);
    }

    /**
     * Tells the listener each time the soft keyboard opens or closes over the activity. The
     * keyboard counts as shown while it covers more than a quarter of the screen.
     */
    public static void setKeyBoardHeigthListener(Activity activity, KeyBoardHeigthListener listener) {
        View content = activity.findViewById(android.R.id.content);
        boolean[] shown = {false};
        content.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            content.getWindowVisibleDisplayFrame(visible);
            int screenHeight = content.getRootView().getHeight();
            boolean show = screenHeight - visible.bottom > screenHeight / 4;
            if (show != shown[0]) {
                shown[0] = show;
                listener.onKeyBoardHeigthChange(visible.bottom, show, content);
            }
        });
    }
}
