/*
 * Helpers for runtime permission requests and for the overlay permission check.
 * checkFloatPermission picks its method by API level: below 19 it returns true, and from 19 to 22
 * it reads the app-op through reflection. From 23 to 25 it asks Settings.canDrawOverlays, and from
 * 26 up it combines that with the app-op mode.
 */
package com.prilaren.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PermissionUtil {

  public static void requestPermission(Activity activity, String name, int requestCode) {
    // Returns without requesting when SharedContext.context is null, even though the request
    // itself uses only the given activity.
    if (SharedContext.context == null) {
      return;
    }
    ActivityCompat.requestPermissions(activity, new String[] { name }, requestCode);
  }

  public static boolean checkFloatPermission(Context context) {
    int sdkInt = Build.VERSION.SDK_INT;
    if (sdkInt >= Build.VERSION_CODES.KITKAT) {
      if (sdkInt >= Build.VERSION_CODES.M) {
        if (sdkInt >= Build.VERSION_CODES.O) {
          AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
          if (appOpsManager == null) {
            return false;
          }
          int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), context.getPackageName());
          boolean allow = true;
          // The result is false only when canDrawOverlays is false and the mode is neither
          // MODE_ALLOWED nor MODE_IGNORED; for example, canDrawOverlays false with MODE_IGNORED
          // still returns true.
          allow = !Settings.canDrawOverlays(context) && mode != AppOpsManager.MODE_ALLOWED && mode != AppOpsManager.MODE_IGNORED ? false : allow;
          return allow;
        } else {
          return Settings.canDrawOverlays(context);
        }
      } else {
        // AppOpsManager.checkOp is hidden before API 23, so it is reached via reflection
        try {
          // The service name and MODE_ALLOWED are both read from static fields, so the Class
          // object passed to get is ignored. Any missing member or failed call lands in the catch
          // and yields false.
          Class cls = Class.forName("android.content.Context");
          Field appOpsServiceField = cls.getDeclaredField("APP_OPS_SERVICE");
          appOpsServiceField.setAccessible(true);
          Object obj = appOpsServiceField.get(cls);
          if (!(obj instanceof String)) {
            return false;
          }
          String appOpsServiceName = (String) obj;
          obj = cls.getMethod("getSystemService", String.class).invoke(context, appOpsServiceName);
          cls = Class.forName("android.app.AppOpsManager");
          Field modeAllowedField = cls.getDeclaredField("MODE_ALLOWED");
          modeAllowedField.setAccessible(true);
          Method checkOp = cls.getMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
          int result = (Integer) checkOp.invoke(obj, 24, Binder.getCallingUid(), context.getPackageName());
          return result == modeAllowedField.getInt(cls);
        } catch (Exception e) {
          return false;
        }
      }
    } else {
      return true;
    }
  }
}
