package com.prilaren.feedback.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilaren.common.R;
import com.prilaren.feedback.FeedbackManager;
import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.feedback.message.callback.LoadUnreadCallback;
import com.prilaren.utils.JsonUtil;
import com.prilaren.utils.SharedContext;

import org.litepal.crud.DataSupport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The messages of this device's user: the feedback server (at R.string.cdn_base_url + "feedback/")
 * keeps the conversation, and every text message sent or received is kept on the device too
 * (LitePal), so the chat shows at once and without a network. The requests here block; callers
 * run them off the main thread.
 */
public class MessageManager {

    private static final int PAGE_SIZE = 20;

    private final OkHttpClient client = new OkHttpClient();
    private String versionFileName;

    private MessageManager() {
    }

    private static class InstanceHolder {
        private final static MessageManager instance = new MessageManager();
    }

    public static MessageManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * @param versionFileName the name of the app's question file on the feedback server
     */
    public void init(String versionFileName) {
        this.versionFileName = versionFileName;
    }

    /**
     * Counts the staff replies of the newest page that this device has not shown yet.
     */
    public void loadUnreadCount(final LoadUnreadCallback callback) {
        client.newCall(messagesRequest(0)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult(true, 0);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    Set<Long> known = localIds();
                    int count = 0;
                    for (Message message : parseMessages(body(response))) {
                        if (!message.isFromMe() && !message.isAutoReply() && !known.contains(message.getMsgId())) {
                            count++;
                        }
                    }
                    callback.onResult(false, count);
                } catch (IOException e) {
                    callback.onResult(true, 0);
                }
            }
        });
    }

    private long getUid() {
        SharedPreferences preferences = preferences();
        long uid = preferences.getLong("uid", 0);
        if (uid == 0) {
            uid = UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
            preferences.edit().putLong("uid", uid).apply();
        }
        return uid;
    }

    SharedPreferences preferences() {
        return SharedContext.context.getSharedPreferences("feedback", Context.MODE_PRIVATE);
    }

    /**
     * The app's auto-reply questions.
     */
    public List<AppQuestion> loadQuestions() throws IOException {
        HttpUrl url = HttpUrl.get(baseUrl() + "questions").newBuilder()
                .addQueryParameter("file", versionFileName)
                .addQueryParameter("type", String.valueOf(FeedbackManager.versionType))
                .build();
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        return JsonUtil.readValue(body(response), List.class, AppQuestion.class);
    }

    /**
     * Sends a message of this user; the server gives it its id, then it is kept on the device.
     */
    public Message sendMessage(Message message) throws IOException {
        message.setUid(getUid());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JsonUtil.writeValueAsString(message));
        Response response = client.newCall(new Request.Builder().url(baseUrl() + "send").post(body).build()).execute();
        Message sent = JsonUtil.readValue(body(response), Message.class);
        message.setMsgId(sent.getMsgId());
        message.save();
        return message;
    }

    /**
     * A page of the conversation from the server, oldest first: the newest page for 0, else the
     * messages before oldestId. Messages not yet on the device are kept there.
     */
    public List<Message> loadMessages(long oldestId) throws IOException {
        List<Message> messages = parseMessages(body(client.newCall(messagesRequest(oldestId)).execute()));
        Set<Long> known = localIds();
        for (Message message : messages) {
            if (!known.contains(message.getMsgId())) {
                message.save();
            }
        }
        return messages;
    }

    /**
     * The messages kept on the device, oldest first.
     */
    public List<Message> getLocalMessages() {
        List<Message> messages = DataSupport.findAll(Message.class);
        messages.sort((a, b) -> Long.compare(a.getMsgId(), b.getMsgId()));
        return messages;
    }

    private Set<Long> localIds() {
        Set<Long> ids = new HashSet<>();
        for (Message message : DataSupport.findAll(Message.class)) {
            ids.add(message.getMsgId());
        }
        return ids;
    }

    private Request messagesRequest(long oldestId) {
        HttpUrl url = HttpUrl.get(baseUrl() + "messages").newBuilder()
                .addQueryParameter("uid", String.valueOf(getUid()))
                .addQueryParameter("oldest", String.valueOf(oldestId))
                .addQueryParameter("size", String.valueOf(PAGE_SIZE))
                .build();
        return new Request.Builder().url(url).build();
    }

    /**
     * Server messages carry text only.
     */
    private List<Message> parseMessages(String json) throws IOException {
        List<Message> messages = JsonUtil.readValue(json, ArrayList.class, Message.class);
        for (Message message : messages) {
            message.setType(MessageType.TEXT);
        }
        return messages;
    }

    private String body(Response response) throws IOException {
        try {
            if (!response.isSuccessful()) {
                throw new IOException("feedback server answered " + response.code());
            }
            return response.body().string();
        } finally {
            response.close();
        }
    }

    private String baseUrl() {
        return SharedContext.context.getString(R.string.cdn_base_url) + "feedback/";
    }
}
