package com.prilaren.feedback.message;

public class OptionAdapter {
}
