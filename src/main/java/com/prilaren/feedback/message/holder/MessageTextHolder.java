/*
 * Binds a text chat row. When a received message contains an email address, it shows a copy
 * control that puts the address on the clipboard and shows a short toast. findEmail picks the
 * first match of a fixed pattern.
 */
package com.prilaren.feedback.message.holder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilaren.common.R;
import com.prilaren.feedback.message.Message;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageTextHolder extends MessageHolder {

    private RelativeLayout contentRl;
    private TextView contentTv;
    private LinearLayout copyEmailLl;

    public MessageTextHolder(View itemView) {
        super(itemView);
        contentRl = itemView.findViewById(R.id.chat_item_layout_content);
        contentTv = itemView.findViewById(R.id.chat_item_content_text);
        copyEmailLl = itemView.findViewById(R.id.ll_copy);
    }

    @Override
    public void resetWithData(Message msg) {
        super.resetWithData(msg);
        contentTv.setText(msg.getContent());
        final String email = findEmail(msg.getContent());
        // Messages the user sent never show the copy control, even if they contain an address.
        if(TextUtils.isEmpty(email)
                || message.isFromMe()) {
            copyEmailLl.setVisibility(View.GONE);
        } else {
            copyEmailLl.setVisibility(View.VISIBLE);
        }


        // The listener is replaced on every bind so that it captures this message's email. A
        // recycled holder therefore copies the address of the row it currently shows.
        copyEmailLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", email);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(itemView.getContext(), itemView.getContext().getString(R.string.copy_tip), Toast.LENGTH_SHORT).show();
            }
        });
    }


    public static String findEmail(String text) {
        if (text == null) {
            return null;
        }
        Pattern pattern = Pattern.compile("\\w+(?:\\.\\w+)*@\\w+(?:\\.\\w+)*\\.(com\\.cn)|\\w+(?:\\.\\w+)*@\\w+(?:\\.\\w+)*\\.(com|cn)");
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }
}
