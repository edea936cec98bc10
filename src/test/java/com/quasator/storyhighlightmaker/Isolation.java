package com.quasator.storyhighlightmaker;

import androidx.core.content.FileProvider;

import com.quasator.storyhighlightmaker.manager.SandboxUserWorkManager;
import com.quasator.storyhighlightmaker.manager.UserManager;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * All test classes of one graphics mode run in one Robolectric sandbox: static state outlives
 * each test, while the Application, its files dirs and the main looper's queue are new. This rule
 * (`@Rule public final Isolation isolation = new Isolation();` in every test class) gives each
 * test a fresh start of what the app keeps for the life of its process:
 * <ul>
 * <li>EventBus.getDefault(): the screens of earlier tests are never destroyed and stay
 * subscribed; and its main-thread poster stays "active" for good once a test ends with its
 * delivery message still queued (the sandbox drops the main looper's messages), after which no
 * event posted from a background thread (download progress, success, failure) reaches any
 * screen.</li>
 * <li>androidx FileProvider's roots, cached per authority from the files dirs of the first test
 * that shared a file.</li>
 * <li>the user's works that SandboxUserWorkManager holds (a fresh install has none), the
 * sticker groups that UserManager read from the preferences, and the operation a screen left in
 * GlobalVal for MainActivity.</li>
 * </ul>
 * After each test it drops Picasso's singleton, which the next start of the Application sets anew.
 */
public class Isolation extends ExternalResource {

    @Override
    protected void before() throws Exception {
        field(EventBus.class, "defaultInstance").set(null, null);
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        SandboxUserWorkManager.getInstance().getUserWorks().clear();
        GlobalVal.op = null;
        GlobalVal.params = null;
        field(UserManager.class, "instance").set(null, null);
    }

    @Override
    protected void after() {
        try {
            Picasso picasso = (Picasso) field(Picasso.class, "singleton").get(null);
            field(Picasso.class, "singleton").set(null, null);
            if (picasso != null) {
                picasso.shutdown();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
