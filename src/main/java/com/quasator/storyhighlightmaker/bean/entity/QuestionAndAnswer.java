package com.quasator.storyhighlightmaker.bean.entity;

/**
 * A question of the help list; btnName, when set, names the button under the answer.
 */
public class QuestionAndAnswer {
    public int questionId;
    public String question;
    public String answer;
    public String btnName;
}
