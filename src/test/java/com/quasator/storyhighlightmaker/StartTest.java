/*
 * Launches MainActivity under Robolectric and checks that the app comes up normally. It checks
 * three things: the application's static context has been set, the activity has reached the
 * resumed state, and the home screen's content view is in the layout.
 */
package com.quasator.storyhighlightmaker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.quasator.storyhighlightmaker.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final Isolation isolation = new Isolation();

    @Test
    public void appStartsOnTheHomeScreen() {
        // setup() runs the activity through create, start, post-create, resume and making it
        // visible, so one call is enough to reach the resumed state checked below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(MyApplication.appContext);
        assertTrue(controller.get().getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED));
        assertNotNull(controller.get().findViewById(R.id.home_content));
    }
}
