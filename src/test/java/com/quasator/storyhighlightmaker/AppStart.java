/*
 * Boots the app under Robolectric with a local server on port 18080 and starts the launcher
 * activity. It then advances the main looper in step with real time for about three seconds.
 * Finally it renders the whole window into a bitmap, saves it as PNG and prints the texts of the
 * visible views.
 */
package com.quasator.storyhighlightmaker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start: `mvn -q test -Dtest=AppStart` launches the launcher activity and writes target/screenshot.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // The CDN stand-in, so the home shows its downloaded covers.
        localserver.LocalServer.start(18080);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher is looked up through the package manager, so the first MAIN/LAUNCHER
        // activity of this package is used; get(0) throws if none matches.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<?> launcher = Class.forName(info.activityInfo.name);
        // setup() takes the activity through create, start and resume and makes it visible.
        android.app.Activity activity = Robolectric.buildActivity(launcher.asSubclass(android.app.Activity.class)).setup().get();
        // Thirty rounds of 100 ms give about 3 s of both looper time and wall-clock time.
        for (int i = 0; i < 30; i++) {
            // the app's clock moves with the real one, so delayed work (the home's tag strip) runs
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        // The decor view must be laid out by now, since createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshot.png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Started " + launcher.getSimpleName() + "; screenshot: " + out.getAbsolutePath());
        System.out.println("On screen:");
        printTexts(root, "  ");
        localserver.LocalServer.stop();
    }

    private static void printTexts(View v, String indent) {
        // An invisible or gone view hides its whole subtree. The indent is passed down unchanged,
        // so the output is a flat list in depth-first child order.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i), indent);
        }
    }
}
