/*
 * An expandable question row showing "questionId.question". Tapping the question text or the arrow
 * toggles the answer, and the arrow icon follows that state. When the entry has a non-empty button
 * name, the button shows along with the answer and its clicks pass that name to the callback. The
 * divider line is re-anchored below whichever element is lowest.
 */
package com.quasator.storyhighlightmaker.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.entity.QuestionAndAnswer;

public class QuestionAndAnswerItemView extends RelativeLayout implements View.OnClickListener {

    private QuestionAndAnswerItemViewCallBack callBack;
    private Context context;
    private QuestionAndAnswer questionAndAnswer;
    private TextView questionText;
    private TextView answerText;
    private ImageView imageViewExpansion;
    private ImageView imageViewLine;
    private TextView btnView;
    /**
     * Fixed at construction from whether btnName is non-empty.
     */
    private boolean hasBtn;


    public void setCallBack(QuestionAndAnswerItemViewCallBack callBack) {
        this.callBack = callBack;
    }

    public QuestionAndAnswerItemView(Context context, QuestionAndAnswer questionAndAnswer) {
        super(context);
        this.context = context;
        this.questionAndAnswer = questionAndAnswer;
        // questionAndAnswer must be non-null here, since btnName is read directly.
        if(!TextUtils.isEmpty(questionAndAnswer.btnName))
        hasBtn = true;
        initView();
    }

    private void initView(){
        // attachToRoot is true, so the item layout's views become children of this view and the
        // lookups below search it.
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_question_and_answer, this, true);

        questionText = inflate.findViewById(R.id.text_question);
        answerText = inflate.findViewById(R.id.text_answer);
        imageViewExpansion = inflate.findViewById(R.id.iv_expansion);
        btnView = inflate.findViewById(R.id.tv_btn);
        imageViewLine = inflate.findViewById(R.id.line);

        // Rows start collapsed.
        answerText.setVisibility(View.GONE);

        imageViewExpansion.setOnClickListener(this);
        questionText.setOnClickListener(this);
        btnView.setOnClickListener(this);

        if (questionAndAnswer!=null){
            questionText.setText(questionAndAnswer.questionId+"."+questionAndAnswer.question);
            answerText.setText(questionAndAnswer.answer);
        }
        // Makes the answer selectable so it can be copied.
        answerText.setTextIsSelectable(true);//可以选择文本
    }

    public void hideAns(){
        btnView.setVisibility(View.GONE);

        LayoutParams layoutParams = (LayoutParams) imageViewLine.getLayoutParams();
        // addRule overwrites the earlier BELOW anchor, so the line moves up under the question.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.text_question);
        imageViewLine.setLayoutParams(layoutParams);

        answerText.setVisibility(View.GONE);

        imageViewExpansion.setImageDrawable(context.getResources().getDrawable(R.drawable.home_down));

    }

    public void showAns(){
        // The line goes below the button when there is one, otherwise below the answer.
        if(hasBtn) {
            btnView.setVisibility(View.VISIBLE);

            LayoutParams layoutParams = (LayoutParams) imageViewLine.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.tv_btn);
            imageViewLine.setLayoutParams(layoutParams);
        }else{
            LayoutParams layoutParams = (LayoutParams) imageViewLine.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.text_answer);
            imageViewLine.setLayoutParams(layoutParams);
        }
        answerText.setVisibility(View.VISIBLE);

        imageViewExpansion.setImageDrawable(context.getResources().getDrawable(R.drawable.home_up));

    }

    @Override
    public void onClick(View view) {
        if (view == imageViewExpansion){
            showAnswerText();
        }else if (view == questionText){
            showAnswerText();
        }else if (view == btnView){
            // Button clicks are forwarded only for entries that have a button name.
            if(callBack!=null && hasBtn){
                callBack.onClickBtn(questionAndAnswer.btnName);
            }
        }

    }

    private void showAnswerText(){
        // The toggle reads the answer's visibility, so it stays right after showAns or hideAns are
        // called from outside.
        if(answerText.getVisibility() == View.GONE){
            showAns();
        }else{
            hideAns();
        }
    }

    public interface QuestionAndAnswerItemViewCallBack{
        void onClickBtn(String btnName);
    }

}
