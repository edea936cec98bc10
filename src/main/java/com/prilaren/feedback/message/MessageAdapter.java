/*
 * Keeps the chat rows in display order, index 0 at the top, and uses each row's layout resource as
 * its view type. onCreateViewHolder picks the holder class from that same id. Option and ask rows
 * get their listeners, and the current question, at every bind. The rows are changed by appending,
 * prepending older pages, replacing the list, or dropping every prompt of one type, and each
 * change notifies the view. Lookups give paging and the rows a new answer refers to.
 */
package com.prilaren.feedback.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.common.R;
import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.feedback.message.holder.MessageAskHolder;
import com.prilaren.feedback.message.holder.MessageHolder;
import com.prilaren.feedback.message.holder.MessageImageHolder;
import com.prilaren.feedback.message.holder.MessageOptionHolder;
import com.prilaren.feedback.message.holder.MessageTextHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The chat rows: the user's messages on the right, the others on the left, the question options
 * and the "resolved?" prompt. The view type is the row's layout.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageHolder> {

    private final List<Message> messages = new ArrayList<>();
    private OptionAdapter.ClickQuestionOptionListener clickOptionListener;
    private MessageAskHolder.AskClickListener askClickListener;
    /**
     * Handed to option rows only when they bind; setting it does not notify, so rows already on
     * screen keep the old value until rebound.
     */
    private AppQuestion curAppQuestion;

    /**
     * Returning the layout id lets onCreateViewHolder inflate it directly. For example, an IMAGE
     * message not from the user gives item_message_image_left. Any type other than OPTION, ASK and
     * IMAGE falls to the text layouts.
     */
    @Override
    public int getItemViewType(int position) {
        Message message = messages.get(position);
        switch (message.getType()) {
            case OPTION:
                return R.layout.item_message_option;
            case ASK:
                return R.layout.item_message_ask;
            case IMAGE:
                return message.isFromMe() ? R.layout.item_message_image_right : R.layout.item_message_image_left;
            default:
                return message.isFromMe() ? R.layout.item_message_text_right : R.layout.item_message_text_left;
        }
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // The holder follows the layout. Both text layouts, and any other id, get a
        // MessageTextHolder.
        if (viewType == R.layout.item_message_option) {
            return new MessageOptionHolder(view);
        } else if (viewType == R.layout.item_message_ask) {
            return new MessageAskHolder(view);
        } else if (viewType == R.layout.item_message_image_left || viewType == R.layout.item_message_image_right) {
            return new MessageImageHolder(view);
        }
        return new MessageTextHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        // Listeners are set before resetWithData and again on every bind, so recycled holders
        // always carry the adapter's current listeners.
        if (holder instanceof MessageOptionHolder) {
            ((MessageOptionHolder) holder).setClickOptionListener(clickOptionListener);
            ((MessageOptionHolder) holder).setCurAppQuestion(curAppQuestion);
        } else if (holder instanceof MessageAskHolder) {
            ((MessageAskHolder) holder).setAskListenr(askClickListener);
        }
        holder.resetWithData(messages.get(position));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public void setClickOptionListener(OptionAdapter.ClickQuestionOptionListener listener) {
        this.clickOptionListener = listener;
    }

    public void setAskClickListener(MessageAskHolder.AskClickListener listener) {
        this.askClickListener = listener;
    }

    public void setCurAppQuestion(AppQuestion question) {
        this.curAppQuestion = question;
    }

    /**
     * The id of the first server message shown, 0 when none is.
     */
    public long getFirstMessageId() {
        // Rows with id 0 are skipped, so a prompt at the top does not end the search. With the
        // list running oldest first, the result is the oldest server id.
        for (Message message : messages) {
            if (message.getMsgId() != 0) {
                return message.getMsgId();
            }
        }
        return 0;
    }

    public int getMessageSize() {
        return messages.size();
    }

    public int getLastIndex() {
        // Gives -1 when the list is empty.
        return messages.size() - 1;
    }

    /**
     * The last reply written by the staff (not the user's, not an auto reply, not a prompt).
     */
    public Message getLastestArtificialReply() {
        // Walks from the end so the newest match wins; null when no staff text or image row
        // exists.
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message message = messages.get(i);
            if (!message.isFromMe() && !message.isAutoReply()
                    && (message.getType() == MessageType.TEXT || message.getType() == MessageType.IMAGE)) {
                return message;
            }
        }
        return null;
    }

    public void removeOptionMessage() {
        remove(MessageType.OPTION);
    }

    public void removeAskMessage() {
        remove(MessageType.ASK);
    }

    /**
     * Removing through the iterator avoids ConcurrentModificationException while walking. Every
     * row of the type goes, so the positions of many rows can shift, which needs a full refresh.
     */
    private void remove(MessageType type) {
        Iterator<Message> iterator = messages.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getType() == type) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    public void addData(Message message) {
        messages.add(message);
        // The new row's position: with 3 rows before, it is inserted at 3.
        notifyItemInserted(messages.size() - 1);
    }

    public void addData(List<Message> list) {
        messages.addAll(list);
        notifyDataSetChanged();
    }

    public void setData(List<Message> list) {
        // The rows are copied into the adapter's own list, so later changes to the caller's list
        // do not reach the view.
        messages.clear();
        messages.addAll(list);
        notifyDataSetChanged();
    }

    public void addDataBefore(List<Message> list) {
        // The older page goes in at the top in its own order. Every later position shifts by the
        // page size.
        messages.addAll(0, list);
        notifyDataSetChanged();
    }
}
