/*
 * Shows the questions as rows and marks the current one selected. setData swaps both values and
 * redraws, and a tap passes the row's question to the listener.
 */
package com.prilaren.feedback.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.common.R;
import com.prilaren.feedback.http.response.AppQuestion;

import java.util.List;

/**
 * The app's questions in an option row; the one asked last is shown selected. A tap tells the
 * listener which question was picked.
 */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionHolder> {

    /**
     * This is the caller's list, not a copy. It stays null until setData, and the count is then 0.
     */
    private List<AppQuestion> questions;
    private AppQuestion current;
    private ClickQuestionOptionListener listener;

    public void setData(List<AppQuestion> questions, AppQuestion current) {
        this.questions = questions;
        this.current = current;
        notifyDataSetChanged();
    }

    public void setListener(ClickQuestionOptionListener listener) {
        this.listener = listener;
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_option, parent, false));
    }

    @Override
    public void onBindViewHolder(OptionHolder holder, int position) {
        final AppQuestion question = questions.get(position);
        holder.tvQuestion.setText(question.question);
        // Matching is by qid, not identity, so an equal question from another load still selects
        // its row. A null current selects none.
        holder.itemView.setSelected(current != null && current.qid == question.qid);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still hears the tap;
                // with none, taps are ignored.
                if (listener != null) {
                    listener.onClickQuestionOption(question);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return questions == null ? 0 : questions.size();
    }

    static class OptionHolder extends RecyclerView.ViewHolder {
        TextView tvQuestion;

        OptionHolder(View itemView) {
            super(itemView);
            tvQuestion = itemView.findViewById(R.id.tv_question);
        }
    }

    public interface ClickQuestionOptionListener {
        void onClickQuestionOption(AppQuestion appQuestion);
    }
}
