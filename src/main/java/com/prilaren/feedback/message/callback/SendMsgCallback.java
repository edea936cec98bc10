package com.prilaren.feedback.message.callback;

public class SendMsgCallback {
}
