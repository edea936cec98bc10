package com.prilaren.feedback.message;

public class MessageAdapter {
}
