// Stand-in for LitePal's org.litepal.LitePal (not served by any registry): only initialize(Context),
// which keeps the context that org.litepal.crud.DataSupport opens its SQLite file with.
package org.litepal;

import android.content.Context;

public class LitePal {
    static Context context;

    public static void initialize(Context context) {
        LitePal.context = context.getApplicationContext();
    }

    /** The context given to initialize; DataSupport reads it. */
    public static Context getContext() {
        return context;
    }
}
