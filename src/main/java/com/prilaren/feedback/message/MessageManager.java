package com.prilaren.feedback.message;

public class MessageManager {
}
