/*
 * A View subclass that adds nothing beyond the code and XML-inflation constructors, so it behaves
 * as a plain View.
 */
package com.prilaren.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ImageScanView extends View {

    public ImageScanView(Context context) {
        super(context);
    }

    public ImageScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
