/*
 * Sets up shared state once per process, before any screen runs: the static contexts, then the
 * debug tools, files, database, billing and the Picasso singleton.
 */
package com.quasator.storyhighlightmaker;

import android.app.Application;
import android.content.Context;

import com.prilaren.debug.Debugger;
import com.prilaren.utils.SharedContext;
import com.quasator.storyhighlightmaker.utils.FileUtil;
import com.quasator.storyhighlightmaker.utils.billing.BillingUtil;
import com.squareup.picasso.Picasso;

import org.litepal.LitePal;

public class MyApplication extends Application {
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // Must come before openDebug, because EventRecorder, opened through the debug tools, reads
        // SharedContext.context in its constructor.
        SharedContext.context = this;
        Debugger.openDebug(getResources().getBoolean(R.bool.debug_tools), this);
        FileUtil.init(this);
        LitePal.initialize(this);
        BillingUtil.init(this);
        Picasso.setSingletonInstance(new Picasso.Builder(this).build());
    }
}
