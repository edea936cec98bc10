package com.quasator.storyhighlightmaker.buyfeedback;

import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.utils.JacksonUtils;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Posts reports as JSON to the report server (R.string.cdn_base_url, the same setting as the
 * CDN). The answer reaches the callback on OkHttp's thread.
 */
public class PostMan {
    private static final PostMan instance = new PostMan();
    private final OkHttpClient client = new OkHttpClient();

    public static PostMan getInstance() {
        return instance;
    }

    public void postAdviceRequest(String path, ReportBugRequest request, Callback callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JacksonUtils.toJSon(request));
        Request httpRequest = new Request.Builder()
                .url(MyApplication.appContext.getString(R.string.cdn_base_url) + path)
                .post(body)
                .build();
        client.newCall(httpRequest).enqueue(callback);
    }
}
