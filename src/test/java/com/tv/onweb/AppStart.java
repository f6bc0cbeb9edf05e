package com.tv.onweb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command, not a test (surefire does not pick it up by name). Robolectric
 * starts the manifest's launcher activity, or -Dactivity=<class>, on a 1280x720 landscape screen,
 * follows the activities it hands on to, runs it -Dseconds (4) and writes target/start-<name>.png.
 * -Dmarket=<url> points the market server setting at a stand-in; it is http://127.0.0.1 without.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("ServerActivity", 0).edit()
                .putString("hostServer", System.getProperty("market", "http://127.0.0.1")).commit();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (!System.getProperty("activity", "").isEmpty())
            intent = new Intent().setClassName(app, System.getProperty("activity"));
        Activity activity = null;
        while (intent != null) {
            activity = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
            for (long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 4);
                 System.currentTimeMillis() < end; Thread.sleep(50))
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            intent = activity.isFinishing() ? shadowOf(app).getNextStartedActivity() : null;
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/start-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: " + activity.getClass().getName() + " drawn to " + file.getAbsolutePath());
    }
}
