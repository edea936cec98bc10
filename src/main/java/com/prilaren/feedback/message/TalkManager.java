package com.prilaren.feedback.message;

import android.content.SharedPreferences;

import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.feedback.message.callback.SendMsgCallback;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The conversation of the feedback screen. The user picks one of the app's questions, gets its
 * answer as an auto reply and may then write to the staff until a staff reply is marked resolved;
 * then the questions are offered again. The current question, whether it is resolved and the
 * staff replies already answered are kept in the "feedback" preferences. Server work runs on one
 * background thread in call order; the listener hears the results there (local records are given
 * on the calling thread).
 */
public class TalkManager {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile TalkListener listener;
    private List<AppQuestion> appQuestions;
    /**
     * The answer of the question just chosen, replied after the user's choice shows.
     */
    private volatile String pendingAnswer;

    private TalkManager() {
    }

    private static class InstanceHolder {
        private final static TalkManager instance = new TalkManager();
    }

    public static TalkManager getInstance() {
        return InstanceHolder.instance;
    }

    public void setReplayListener(TalkListener listener) {
        this.listener = listener;
    }

    public void init() {
        pendingAnswer = null;
        appQuestions = null;
    }

    /**
     * For 0 the records kept on the device come first, then the newest server page.
     */
    public void loadOlderMessages(final long oldestId) {
        if (oldestId == 0 && listener != null) {
            listener.onLoadLocalMessageRecord(MessageManager.getInstance().getLocalMessages());
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Message> messages = MessageManager.getInstance().loadMessages(oldestId);
                    TalkListener current = listener;
                    if (current != null) {
                        current.onLoadMessageRecord(oldestId, messages);
                    }
                } catch (IOException e) {
                    TalkListener current = listener;
                    if (current != null) {
                        current.onLoadMessageError();
                    }
                }
            }
        });
    }

    /**
     * Loads the app's questions and their answers.
     */
    public void loadAutoReplayMessages() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    appQuestions = MessageManager.getInstance().loadQuestions();
                    TalkListener current = listener;
                    if (current != null) {
                        current.onLoadedAutoReplay();
                    }
                } catch (IOException e) {
                    TalkListener current = listener;
                    if (current != null) {
                        current.onLoadAutoReplayError();
                    }
                }
            }
        });
    }

    /**
     * Offers the questions.
     */
    public void startAutoReplyFirstMessage() {
        TalkListener current = listener;
        if (current != null && appQuestions != null) {
            current.onAutoReplay(Message.createOptionMessage(appQuestions));
        }
    }

    /**
     * The chosen question becomes the current, unresolved one and is sent as the user's message.
     */
    public void whenAppQuestionChose(final AppQuestion appQuestion, final SendMsgCallback callback) {
        final Message message = Message.createUserTextMessage(appQuestion.question);
        message.setQid(appQuestion.qid);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MessageManager.getInstance().sendMessage(message);
                } catch (IOException e) {
                    callback.onResult(true);
                    TalkListener current = listener;
                    if (current != null) {
                        current.onSendMsgError();
                    }
                    return;
                }
                preferences().edit().putLong("cur_qid", appQuestion.qid).putBoolean("cur_resolved", false).apply();
                pendingAnswer = appQuestion.answer;
                callback.onResult(false);
                TalkListener current = listener;
                if (current != null) {
                    current.onUserSendMessage(message);
                }
            }
        });
    }

    public void userSendMessage(String content) {
        final Message message = Message.createUserTextMessage(content);
        message.setQid(preferences().getLong("cur_qid", -1L));
        send(message, false);
    }

    /**
     * The user's answer to a staff reply.
     */
    public void replyTextMessage(String content) {
        userSendMessage(content);
    }

    /**
     * Follows the user's message: the answer of a question just chosen, or the questions again once
     * the current one is resolved.
     */
    public void autoReplyMessage() {
        if (pendingAnswer == null) {
            if (isCurAppQuestionResolved()) {
                startAutoReplyFirstMessage();
            }
            return;
        }
        final Message message = Message.createAutoReplyTextMessage(pendingAnswer);
        message.setAutoFlag(1);
        message.setQid(preferences().getLong("cur_qid", -1L));
        pendingAnswer = null;
        send(message, true);
    }

    /**
     * Sends the message; the listener hears it as the user's or as an auto reply.
     */
    private void send(final Message message, final boolean autoReply) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MessageManager.getInstance().sendMessage(message);
                    TalkListener current = listener;
                    if (current != null) {
                        if (autoReply) {
                            current.onAutoReplay(message);
                        } else {
                            current.onUserSendMessage(message);
                        }
                    }
                } catch (IOException e) {
                    TalkListener current = listener;
                    if (current != null) {
                        current.onSendMsgError();
                    }
                }
            }
        });
    }

    /**
     * No question chosen yet counts as resolved.
     */
    public boolean isCurAppQuestionResolved() {
        return preferences().getBoolean("cur_resolved", true);
    }

    /**
     * Whether the user answered the "resolved?" prompt of this staff reply.
     */
    public boolean isMessageBeTreated(long msgId) {
        return preferences().getStringSet("treated", new HashSet<String>()).contains(String.valueOf(msgId));
    }

    public void setCurQuestionResolved(long msgId) {
        treat(msgId);
        preferences().edit().putBoolean("cur_resolved", true).apply();
        if (listener != null) {
            listener.onQuestionResolved();
        }
    }

    public void setCurAppQuestionUnresolve(long msgId) {
        treat(msgId);
        preferences().edit().putBoolean("cur_resolved", false).apply();
    }

    /**
     * Ends the screen's session: results still on the way reach no one.
     */
    public void finish() {
        listener = null;
    }

    private void treat(long msgId) {
        Set<String> treated = new HashSet<>(preferences().getStringSet("treated", new HashSet<String>()));
        treated.add(String.valueOf(msgId));
        preferences().edit().putStringSet("treated", treated).apply();
    }

    private SharedPreferences preferences() {
        return MessageManager.getInstance().preferences();
    }

    public interface TalkListener {
        void onAutoReplay(Message message);

        void onUserSendMessage(Message message);

        void onSendMsgError();

        void onLoadedAutoReplay();

        void onLoadAutoReplayError();

        void onLoadLocalMessageRecord(List<Message> messages);

        void onLoadMessageRecord(long oldestId, List<Message> messages);

        void onLoadMessageError();

        void onQuestionResolved();
    }
}
