package com.quasator.storyhighlightmaker.buyfeedback;

import com.quasator.storyhighlightmaker.MyApplication;

/**
 * Wraps report JSON into the requests PostMan sends.
 */
public class ReportBuyManager {
    private static final ReportBuyManager instance = new ReportBuyManager();

    public static ReportBuyManager getInstance() {
        return instance;
    }

    /**
     * Null when there is no JSON to send.
     */
    public ReportBugRequest generateBugRequest(String json) {
        if (json == null) {
            return null;
        }
        ReportBugRequest request = new ReportBugRequest();
        request.app = MyApplication.appContext.getPackageName();
        request.data = json;
        return request;
    }
}
