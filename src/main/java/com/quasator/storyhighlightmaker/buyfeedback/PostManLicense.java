/*
 * A single shared client sends the email as a form POST and queues the call. The reply is handled
 * on OkHttp's thread: a failure or a refused reply becomes a toast on the UI thread, and an
 * accepted one is saved before the callback runs.
 */
package com.quasator.storyhighlightmaker.buyfeedback;

import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.utils.SharePreferenceUtil;
import com.quasator.storyhighlightmaker.utils.ThreadHelper;
import com.quasator.storyhighlightmaker.utils.ToastUtil;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the licence server (R.string.cdn_base_url + "license") for the number of the commercial
 * licence issued to an email. An issued number is stored under "commercialLicense" and handed to
 * the callback off the UI thread; when none is issued the callback is not called and a toast says
 * why.
 */
public class PostManLicense {
    /**
     * Created on the first getInstance call.
     */
    private static PostManLicense instance;
    private final OkHttpClient client = new OkHttpClient();

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static PostManLicense getInstance() {
        if (instance == null) {
            synchronized (PostManLicense.class) {
                if (instance == null) {
                    instance = new PostManLicense();
                }
            }
        }
        return instance;
    }

    /**
     * Receives only a licence that is neither null nor empty.
     */
    public interface licenseCallback {
        void onResponse(String license);
    }

    /**
     * Returns at once because the call is queued; the callback is reached later, if at all.
     */
    public void sendLicenseReport(String email, licenseCallback callback) {
        Request request = new Request.Builder()
                .url(MyApplication.appContext.getString(R.string.cdn_base_url) + "license")
                .post(new FormBody.Builder().add("email", email).build())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only shows a toast; the callback is never called.
                tell(MyApplication.appContext.getString(R.string.pu_license_unreachable));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A missing body reads as "", which JSONObject rejects, so it ends below as a
                // refusal.
                String body = response.body() == null ? "" : response.body().string();
                String license = null;
                try {
                    JSONObject json = new JSONObject(body);
                    // Both must hold: a 2xx status and "code" 0. A missing code reads as -1, so
                    // status 200 with {"license":"x"} is still refused.
                    if (response.isSuccessful() && json.optInt("code", -1) == 0) {
                        license = json.optString("license", null);
                    }
                } catch (Exception e) {
                    // not JSON: no licence
                }
                // An empty licence counts as none, so it is never stored or passed on.
                if (license == null || license.isEmpty()) {
                    tell(MyApplication.appContext.getString(R.string.pu_license_refused));
                    return;
                }
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                SharePreferenceUtil.getInstance().getPreferences().edit().putString("commercialLicense", license).apply();
                callback.onResponse(license);
            }
        });
    }

    /**
     * Both callers run on OkHttp's thread, so the toast is posted to the UI thread.
     */
    private void tell(String message) {
        ThreadHelper.runOnUIThread(() -> ToastUtil.showMessageLong(message));
    }
}
