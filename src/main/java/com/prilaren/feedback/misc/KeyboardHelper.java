package com.prilaren.feedback.misc;

public class KeyboardHelper {
}
