/*
 * Holds an image chat row whose picture sits inside a BubbleMaskFrame. Binding only stores the
 * message through the base class. setMaskSize makes the image view the same size as the frame once
 * the frame has worked out its box from ratio.
 */
package com.prilaren.feedback.message.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prilaren.common.R;
import com.prilaren.feedback.message.Message;
import com.prilaren.feedback.view.BubbleMaskFrame;

public class MessageImageHolder extends MessageHolder {

    private String url;
    private String bigUrl;
    private double ratio;
    private ImageView contentImageView;
    private BubbleMaskFrame maskFrame;

    public MessageImageHolder(View itemView) {
        super(itemView);
        contentImageView = itemView.findViewById(R.id.chat_item_image);
        maskFrame = itemView.findViewById(R.id.chat_item_bubble_frame);
        contentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void resetWithData(Message msg) {
        super.resetWithData(msg);
    }

    /**
     * setRatio must run first, because it updates the frame's width and height fields before they
     * are copied into the image's layout params. That keeps the image exactly under the bubble
     * mask.
     */
    private void setMaskSize() {
        maskFrame.setRatio(ratio);
        ViewGroup.LayoutParams params = contentImageView.getLayoutParams();
        params.width = maskFrame.width;
        params.height = maskFrame.height;
        contentImageView.setLayoutParams(params);
    }

}
