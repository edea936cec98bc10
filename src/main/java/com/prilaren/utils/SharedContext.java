package com.prilaren.utils;

import android.content.Context;

/**
 * The application context for the library code, set once when the app starts.
 */
public class SharedContext {
    public static Context context;
}
