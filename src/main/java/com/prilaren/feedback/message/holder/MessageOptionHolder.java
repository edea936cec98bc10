/*
 * Shows a chat row's answer options in a nested vertical RecyclerView, with one adapter per
 * holder. setClickOptionListener and setCurAppQuestion only store their values. resetWithData then
 * passes both to the adapter along with the message's questions, so both setters must be called
 * before binding for the values to take effect.
 */
package com.prilaren.feedback.message.holder;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.common.R;
import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.feedback.message.Message;
import com.prilaren.feedback.message.OptionAdapter;

public class MessageOptionHolder extends MessageHolder {

    private RecyclerView optionsRv;

    private OptionAdapter adapter;
    private OptionAdapter.ClickQuestionOptionListener listener;
    private AppQuestion curAppQuestion;


    public MessageOptionHolder(View itemView) {
        super(itemView);
        initView();
    }

    private void initView() {
        optionsRv = itemView.findViewById(R.id.rv_options);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(itemView.getContext());
        optionsRv.setLayoutManager(manager);
        adapter = new OptionAdapter();
        optionsRv.setAdapter(adapter);
    }

    public void setClickOptionListener(OptionAdapter.ClickQuestionOptionListener listener) {
        this.listener = listener;
    }

    public void setCurAppQuestion(AppQuestion question) {
        this.curAppQuestion = question;
    }

    @Override
    public void resetWithData(Message msg) {
        super.resetWithData(msg);
        // This reads the message field that the base call just above sets, so super.resetWithData
        // must run first.
        adapter.setData(message.getQuestions(), curAppQuestion);
        adapter.setListener(listener);
    }

}
