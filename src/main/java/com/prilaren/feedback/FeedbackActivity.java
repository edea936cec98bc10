/*
 * Shows a chat-style feedback screen whose messages come from the TalkManager singleton through
 * TalkListener callbacks. Most callbacks post their view work through runOnUiThread. onCreate
 * finds the views, sets up the list and input, then registers the listener. After that it
 * initialises TalkManager, loads the first page with id 0, and asks for auto replies 200 ms later.
 * Pulling down loads older pages before the first message shown. The input bar is hidden once the
 * current question is resolved and shown otherwise. onStop and onDestroy call finish, and
 * onRestart registers the same listener again.
 */
package com.prilaren.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prilaren.common.R;
import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.feedback.message.Message;
import com.prilaren.feedback.message.MessageAdapter;
import com.prilaren.feedback.message.OptionAdapter;
import com.prilaren.feedback.message.TalkManager;
import com.prilaren.feedback.message.callback.SendMsgCallback;
import com.prilaren.feedback.message.holder.MessageAskHolder;
import com.prilaren.feedback.misc.KeyboardHelper;

import java.util.List;

public class FeedbackActivity extends Activity {

    private static final String TAG = "FeedbackActivity";

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EditText inputView;
    private View sendBtn;
    private View mediaBtn;
    private RelativeLayout inputBar;

    private MessageAdapter messageAdapter;
    /**
     * Kept so that onRestart can register the same listener again.
     */
    private TalkManager.TalkListener talkListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Runs first, because every later init step uses these view fields.
        findViewByIds();
        initRecyclerView();
        initInputView();
        // Runs last, because its callbacks and loads touch the adapter and inputBar set up above.
        initReplayManager();
    }

    private void initInputView() {
        // The send button starts visible and the media button hidden, and every text change sets
        // the same state again.
        sendBtn.setVisibility(View.VISIBLE);
        mediaBtn.setVisibility(View.INVISIBLE);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sendBtn.setVisibility(View.VISIBLE);
                mediaBtn.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void findViewByIds() {
        refreshLayout = findViewById(R.id.swipe_layout);
        recyclerView = findViewById(R.id.recycler_view);
        inputView = findViewById(R.id.text_input_view);
        sendBtn = findViewById(R.id.btn_send_msg);
        mediaBtn = findViewById(R.id.btn_add_media);
        inputBar = findViewById(R.id.input_bar);
    }

    private void initRecyclerView() {
        messageAdapter = new MessageAdapter();
        recyclerView.setAdapter(messageAdapter);
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Asks for messages older than the first one shown; the result arrives through
                // onLoadMessageRecord, which prepends them.
                TalkManager.getInstance().loadOlderMessages(messageAdapter.getFirstMessageId());
            }
        });
        final LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Touching the list hides the keyboard; returning false lets RecyclerView still handle the
        // scroll.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                return false;
            }
        });

        new KeyboardHelper(getWindow().getDecorView(), new KeyboardHelper.Listener() {
            @Override
            public void onKeyboardOpened(int keyboardHeightInPx) {
                // Scrolls to the newest message so it stays above the opened keyboard; the size
                // check skips an empty list.
                if (messageAdapter.getMessageSize() > 0) {
                    recyclerView.scrollToPosition(messageAdapter.getLastIndex());
                }
            }

            @Override
            public void onKeyboardClosed() {

            }
        });

        messageAdapter.setClickOptionListener(new OptionAdapter.ClickQuestionOptionListener() {
            @Override
            public void onClickQuestionOption(final AppQuestion appQuestion) {
                // The options go away at once; the input bar only appears after the choice is sent
                // without error.
                messageAdapter.removeOptionMessage();
                TalkManager.getInstance().whenAppQuestionChose(appQuestion, new SendMsgCallback() {
                    @Override
                    public void onResult(boolean hasError) {
                        if (hasError) {
                            return;
                        }
                        // runOnUiThread posts view changes to the main thread, or runs them
                        // directly when already on it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                messageAdapter.setCurAppQuestion(appQuestion);
                                inputBar.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
            }
        });

        messageAdapter.setAskClickListener(new MessageAskHolder.AskClickListener() {
            @Override
            public void onClick(boolean yes) {
                // Without such a reply nothing is sent and the ask prompt stays.
                Message lastestArtificialReply = messageAdapter.getLastestArtificialReply();
                if (lastestArtificialReply == null) {
                    return;
                }
                // Yes marks the question resolved and no marks it unresolved, both keyed by that
                // reply's id. Each sends a fixed text reply, after which the prompt is removed.
                if (yes) {
                    TalkManager.getInstance().setCurQuestionResolved(lastestArtificialReply.getMsgId());
                    TalkManager.getInstance().replyTextMessage(getString(R.string.feedback_resolved));
                } else {
                    TalkManager.getInstance().setCurAppQuestionUnresolve(lastestArtificialReply.getMsgId());
                    TalkManager.getInstance().replyTextMessage(getString(R.string.feedback_unresolve));
                }
                messageAdapter.removeAskMessage();
            }
        });
    }

    private void initReplayManager() {
        // Assigns the field and registers the listener in one expression.
        TalkManager.getInstance().setReplayListener(talkListener = new TalkManager.TalkListener() {

            @Override
            public void onAutoReplay(final Message message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageAdapter.addData(message);
                        recyclerView.scrollToPosition(messageAdapter.getLastIndex());
                    }
                });
            }

            @Override
            public void onUserSendMessage(final Message message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageAdapter.addData(message);
                        recyclerView.scrollToPosition(messageAdapter.getLastIndex());
                        // The auto reply is triggered only after the user's message is on screen.
                        TalkManager.getInstance().autoReplyMessage();
                    }
                });
            }

            @Override
            public void onSendMsgError() {
                showNetErrorTip();
            }

            @Override
            public void onLoadedAutoReplay() {
                // A resolved question starts a new round of auto replies; otherwise the user can
                // keep typing.
                if (TalkManager.getInstance().isCurAppQuestionResolved()) {
                    TalkManager.getInstance().startAutoReplyFirstMessage();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            inputBar.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onLoadAutoReplayError() {
                showNetErrorTip();
            }

            @Override
            public void onLoadLocalMessageRecord(List<Message> messages) {
                messageAdapter.addData(messages);
                if (!TalkManager.getInstance().isCurAppQuestionResolved()) {
                    inputBar.setVisibility(View.VISIBLE);
                    recyclerView.scrollToPosition(messageAdapter.getLastIndex());
                }
            }

            @Override
            public void onLoadMessageRecord(final long oldestId, final List<Message> messages) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        if (messages == null || messages.size() == 0) {
                            return;
                        }
                        // May insert an ask message into the list before it reaches the adapter.
                        List<Message> list = checkReplyIsResolved(messages);
                        // An oldestId of 0 is the first page: it replaces the list, which
                        // scrolls to the newest. Any other value prepends older messages in view.
                        if (oldestId == 0) {
                            messageAdapter.setData(list);
                        } else {
                            messageAdapter.addDataBefore(list);
                        }
                        // Scrolls only for the first page, and only when it holds more than one
                        // message.
                        if (oldestId == 0 && messageAdapter.getMessageSize() > 1) {
                            recyclerView.scrollToPosition(messageAdapter.getLastIndex());
                        }
                    }
                });
            }

            @Override
            public void onLoadMessageError() {
                showNetErrorTip();
            }

            @Override
            public void onQuestionResolved() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        inputBar.setVisibility(View.GONE);
                    }
                });
            }
        });

        // Runs after setReplayListener, so results from the loads below reach this screen.
        TalkManager.getInstance().init();

        // Page id 0 stands for the newest page and makes onLoadMessageRecord replace the list.
        TalkManager.getInstance().loadOlderMessages(0);

        // postDelayed runs on the main thread 200 ms later.
        inputBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                TalkManager.getInstance().loadAutoReplayMessages();
            }
        }, 200);

    }

    /**
     * Finds the last reply that is not from the user, not automatic and not yet treated, and
     * inserts an ask message right after it. A later reply that ends a bout resets the mark to -1.
     * For example, [user, untreated reply, user] gets the ask at index 2, before the last user
     * message. The list passed in is changed in place and returned, so it must be mutable.
     */
    private List<Message> checkReplyIsResolved(List<Message> messages) {
        if (messages == null) {
            return null;
        }
        int arti_reply_index = -1;
        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);
            if (message.isAutoReply()) {
                continue;
            }
            // Auto replies are skipped above, so only non-automatic replies from the other side
            // can set the mark.
            if (!message.isFromMe() && !TalkManager.getInstance().isMessageBeTreated(message.getMsgId())) {
                arti_reply_index = message.isBoutEnd() ? -1 : i;
            }
        }

        if (arti_reply_index != -1) {
            Message askMessage = Message.createAskMessage();
            messages.add(arti_reply_index + 1, askMessage);
        }
        return messages;
    }

    public void onSendBtnClick(View v) {
        // The input is cleared even when only whitespace was typed, and such input is never sent.
        String content = inputView.getText().toString().trim();
        inputView.setText("");
        if (content.length() <= 0) {
            return;
        }
        TalkManager.getInstance().userSendMessage(content);

        // The keyboard stays open when the send is skipped for empty input.
        hideKeyboard(v);
    }

    private void hideKeyboard(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void onAddMediaClick(View v) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // The pick result comes back to onActivityResult with request code 100.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showNetErrorTip() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FeedbackActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onRestart registers the listener again after this.
        TalkManager.getInstance().finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        TalkManager.getInstance().setReplayListener(talkListener);
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TalkManager.getInstance().finish();
    }
}
