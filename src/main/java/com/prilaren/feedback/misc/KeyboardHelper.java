package com.prilaren.feedback.misc;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the window's visible height: when the soft keyboard covers more than a quarter of the
 * decor view it counts as opened, and closed again when it no longer does.
 */
public class KeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View decorView;
    private final Listener listener;
    private boolean opened;

    public KeyboardHelper(View decorView, Listener listener) {
        this.decorView = decorView;
        this.listener = listener;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        decorView.getWindowVisibleDisplayFrame(visible);
        int keyboardHeight = decorView.getRootView().getHeight() - visible.bottom;
        if (keyboardHeight > decorView.getRootView().getHeight() / 4) {
            if (!opened) {
                opened = true;
                listener.onKeyboardOpened(keyboardHeight);
            }
        } else if (opened) {
            opened = false;
            listener.onKeyboardClosed();
        }
    }

    public interface Listener {
        void onKeyboardOpened(int keyboardHeightInPx);

        void onKeyboardClosed();
    }
}
