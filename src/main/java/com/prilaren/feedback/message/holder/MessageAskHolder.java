/*
 * Binds a yes/no prompt row in a chat list. The constructor finds the two buttons, resetWithData
 * attaches their click handlers on each bind, and a tap reports true or false to the
 * AskClickListener that was set.
 */
package com.prilaren.feedback.message.holder;

import android.view.View;
import android.widget.TextView;

import com.prilaren.common.R;
import com.prilaren.feedback.message.Message;

public class MessageAskHolder extends MessageHolder {

    private TextView yesBtn;
    private TextView noBtn;
    /**
     * This field is read when a button is tapped, not when the row is bound, so a listener set
     * after resetWithData still gets clicks. While it is null, taps do nothing.
     */
    private AskClickListener listener;

    public MessageAskHolder(View itemView) {
        super(itemView);
        yesBtn = itemView.findViewById(R.id.tv_yes);
        noBtn = itemView.findViewById(R.id.tv_no);
    }

    public void setAskListenr(AskClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void resetWithData(Message msg) {
        super.resetWithData(msg);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(true);
                }
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(false);
                }
            }
        });
    }

    public interface AskClickListener {
        void onClick(boolean isYes);
    }
}
