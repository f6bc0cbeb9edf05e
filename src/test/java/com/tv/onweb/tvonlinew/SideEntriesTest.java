/*
 * Checks two entry points: ServerDtvUKActivity, which on start opens a fixed portal as the current
 * server and stores itself as boot activity along with a MAC-tagged home page while keeping values
 * already stored; and ACTION_BOOT_COMPLETED, which launches whatever boot activity is stored.
 */
package com.tv.onweb.tvonlinew;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tv.onweb.TvApplication;
import com.tv.onweb.utils.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SideEntriesTest {
    private final TvApplication app = (TvApplication) RuntimeEnvironment.getApplication();

    @Test
    public void defaultServerStartMakesItCurrentStoresBootAndHomePageAndOpensThePortal() {
        app.setSerialNum("SN42");
        // setup drives the activity through create and resume, and it finishes within that after
        // starting MainActivity.
        ServerDtvUKActivity activity = Robolectric.buildActivity(ServerDtvUKActivity.class).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("http://portal.tv.example/stalker_portal/c", app.getCurrentServer().getUrl());
        assertEquals("SN42", app.getCurrentServer().getSerialNumber());
        assertEquals(ServerDtvUKActivity.class.getName(), utils.getBootActivity(app, ""));
        // The home page carries the MAC that utils derives from the serial SN42 as its mac query
        // value.
        assertEquals("http://portal.tv.example/promo-codes/?mac=" + utils.getMacAddress("SN42"), utils.getHomePageUrl(app, ""));

        utils.setBootActivity(app, "com.tv.onweb.tvonlinew.ServerActivity");
        utils.setHomePageUrl(app, "http://127.0.0.1:8080/home");
        // With both values already set, a second start leaves them unchanged.
        Robolectric.buildActivity(ServerDtvUKActivity.class).setup();
        assertEquals("com.tv.onweb.tvonlinew.ServerActivity", utils.getBootActivity(app, ""));
        assertEquals("http://127.0.0.1:8080/home", utils.getHomePageUrl(app, ""));
    }

    @Test
    public void bootCompletedStartsTheStoredBootActivityOrNothing() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Without a stored boot activity the broadcast starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        utils.setBootActivity(app, ServerDtvUKActivity.class.getName());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ServerDtvUKActivity.class.getName(), started.getComponent().getClassName());
        // The launch comes from a broadcast rather than an activity, which Android allows only
        // with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
