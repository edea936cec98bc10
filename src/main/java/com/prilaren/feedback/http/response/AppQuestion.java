package com.prilaren.feedback.http.response;

public class AppQuestion {
}
