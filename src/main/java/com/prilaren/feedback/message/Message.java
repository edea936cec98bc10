/*
 * Holds one feedback chat message and persists it through LitePal's DataSupport base class. The
 * static factories build text, option and ask messages, each setting the enum type and its integer
 * code together. getType reads only the integer code, so both should change together through
 * setType rather than by writing one field alone. The integer flags autoFlag and boutEnd are
 * exposed as booleans by comparing them with 1.
 */
package com.prilaren.feedback.message;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.feedback.http.response.AppQuestion;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

public class Message extends DataSupport {
    //  id
    private long msgId;
    //  发送者uid
    private long senderId;
    //  消息类型
    private int typeValue;
    private MessageType type;
    //  是否是我发送的消息
    private boolean fromMe;
    //  消息内容
    private String msgContent;
    //  发送时间
    private long sendTime;
    //  是否可以留邮箱（1：可以，0：不可以）
    private int hasMail;
    //  是否自动回复的（1：自动回复，0：不是）
    private int autoFlag;
    //  是否显示过
    private boolean showed;
    //  关联的问题id
    private long qid = -1L;
    //  关联的问题列表
    private List<AppQuestion> questions;
    //  uid
    private long uid;
    //  是否回答结束了（1：结束）
    private int boutEnd;

    @JsonIgnore
    public static Message createOptionMessage(List<AppQuestion> qs) {
        // Leaves fromMe false and sendTime 0, so getFormatTime reports the epoch instant unless
        // the caller sets a time afterwards.
        Message msg = new Message();
        msg.type = MessageType.OPTION;
        msg.typeValue = MessageType.OPTION.typeValue;
        msg.questions = qs;
        return msg;
    }

    @JsonIgnore
    public static Message createAutoReplyTextMessage(String content) {
        Message msg = new Message();
        msg.type = MessageType.TEXT;
        msg.typeValue = MessageType.TEXT.typeValue;
        msg.fromMe = false;
        msg.msgContent = content;
        // Stamps the current wall-clock time in milliseconds; the option and ask factories skip
        // this step.
        msg.setSendTimeCurMs();
        return msg;
    }

    @JsonIgnore
    public static Message createUserTextMessage(String content) {
        Message msg = new Message();
        msg.type = MessageType.TEXT;
        msg.typeValue = MessageType.TEXT.typeValue;
        msg.fromMe = true;
        msg.msgContent = content;
        msg.setSendTimeCurMs();
        return msg;
    }

    @JsonIgnore
    public static Message createAskMessage() {
        Message msg = new Message();
        msg.type = MessageType.ASK;
        msg.typeValue = MessageType.ASK.typeValue;
        msg.fromMe = false;
        // Content is set to an empty string here rather than left null.
        msg.msgContent = "";
        return msg;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTimeCurMs() {
        sendTime = System.currentTimeMillis();
    }

    public String getFormatTime() {
        // Formats in the default locale's date-time style and time zone; a sendTime of 0 formats
        // as the epoch.
        return SimpleDateFormat.getDateTimeInstance().format(new Date(sendTime));
    }

    public String getRequestQidString() {
        // For example, qid 42 gives "qid-42", while the default of -1 gives "qid--1".
        return "qid-" + qid;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    @JsonIgnore
    public MessageType getType() {
        // Derives the type from typeValue, not from the type field, so a message that has only its
        // integer code restored still resolves; a code with no matching constant yields UNKNOWN.
        return MessageType.typeForInt(typeValue);
    }

    public

    @JsonIgnore
    void setType(MessageType type) {
        // A null type stores code 0, which getType later maps back to UNKNOWN.
        this.typeValue = MessageType.typeValueByType(type);
        this.type = type;
    }

    public boolean isFromMe() {
        return fromMe;
    }

    public void setFromMe(boolean fromMe) {
        this.fromMe = fromMe;
    }

    public String getContent() {
        return msgContent;
    }

    public void setContent(String content) {
        this.msgContent = content;
    }

    public List<AppQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(List<AppQuestion> qs) {
        questions = qs;
    }

    public long getQid() {
        return qid;
    }

    public void setQid(long qid) {
        this.qid = qid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public int getAutoFlag() {
        return autoFlag;
    }

    public void setAutoFlag(int autoFlag) {
        this.autoFlag = autoFlag;
    }

    public boolean isAutoReply() {
        // Only the value 1 counts; 0 or any other value, such as 2, reads as false.
        return this.autoFlag == 1;
    }

    public int getHasMail() {
        return this.hasMail;
    }

    public String getMsgContent() {
        return this.msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public int getBoutEnd() {
        return this.boutEnd;
    }

    public boolean isBoutEnd() {
        // Same rule as isAutoReply: only 1 marks the bout as ended.
        return this.boutEnd == 1;
    }

    public void setHasMail(int hasMail) {
        this.hasMail = hasMail;
    }

    public void setBoutEnd(int boutEnd) {
        this.boutEnd = boutEnd;
    }

    public boolean isShowed() {
        return showed;
    }

    public void setShowed(boolean showed) {
        this.showed = showed;
    }
}
