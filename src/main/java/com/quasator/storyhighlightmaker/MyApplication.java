package com.quasator.storyhighlightmaker;

import android.app.Application;
import android.content.Context;

import com.prilaren.utils.SharedContext;
import com.quasator.storyhighlightmaker.utils.FileUtil;
import com.quasator.storyhighlightmaker.utils.billing.BillingUtil;

import org.litepal.LitePal;

public class MyApplication extends Application {
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        SharedContext.context = this;
        FileUtil.init(this);
        LitePal.initialize(this);
        BillingUtil.init(this);
    }
}
