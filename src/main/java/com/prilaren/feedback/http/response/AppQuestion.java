package com.prilaren.feedback.http.response;

/**
 * One question of the app's auto-reply list, as the feedback server sends it: the question the
 * user picks and the answer that is replied at once.
 */
public class AppQuestion {
    public long qid;
    public String question;
    public String answer;
}
