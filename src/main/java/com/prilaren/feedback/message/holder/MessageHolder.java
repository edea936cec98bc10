/*
 * Base class for the chat-row holders. It finds an optional time label and keeps the bound
 * Message, which subclasses read after they call super.resetWithData.
 */
package com.prilaren.feedback.message.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.common.R;
import com.prilaren.feedback.message.Message;

public abstract class MessageHolder extends RecyclerView.ViewHolder {

    private TextView timeLabel;
    protected Message message;

    public MessageHolder(View itemView) {
        super(itemView);
        timeLabel = itemView.findViewById(R.id.time_label);
    }

    public void resetWithData(Message msg) {
        message = msg;
        // A layout with no time_label view gives null here, so hiding the label is skipped.
        if(timeLabel != null) {
            timeLabel.setVisibility(View.GONE);
        }
    }

}
