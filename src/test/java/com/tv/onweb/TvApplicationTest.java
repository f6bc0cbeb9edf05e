/*
 * Checks two jobs of the application's onCreate under Robolectric: opening the server database and
 * choosing the device serial, and installing a crash handler that writes a crash file and then
 * passes the throwable on. The serial test calls onCreate again after each change to the system
 * property or the allocated serial, because the serial is chosen there. The crash test swaps the
 * default handler and puts the earlier one back in finally, so later tests keep the original.
 */
package com.tv.onweb;

import static org.junit.Assert.*;

import com.tv.onweb.utils.ServerCrypto;
import com.tv.onweb.utils.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TvApplicationTest {
    private final TvApplication app = (TvApplication) RuntimeEnvironment.getApplication();

    @Test
    public void startOpensTheServerStoreAndTakesTheSerialFromTheBarcodeOrTheAllocatedOne() {
        assertNotNull(app.getWebTVDbSession().getServerSavedInfoDao());
        assertTrue(app.getDatabasePath("webtv-db").exists());
        // With no barcode property and no allocated serial, the serial is the empty string and
        // isEchoDevice is false.
        assertEquals("", app.getSerialNum());
        assertFalse(app.isEchoDevice());

        ShadowSystemProperties.override(ServerCrypto.BARCODE_PROPERTY, "BOX0042");
        app.onCreate();
        assertEquals("BOX0042", app.getSerialNum());
        assertTrue(app.isEchoDevice());

        // An empty barcode falls back to the allocated serial, and isEchoDevice goes false again,
        // so that flag follows the barcode and not the serial.
        ShadowSystemProperties.override(ServerCrypto.BARCODE_PROPERTY, "");
        utils.setNovaAllocatedSN(app, "SN777");
        app.onCreate();
        assertEquals("SN777", app.getSerialNum());
        assertFalse(app.isEchoDevice());
    }

    @Test
    public void anUncaughtExceptionIsWrittenToACrashFileAndHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        // This recording handler is installed before onCreate, so the handler that onCreate
        // installs can hand the throwable on to it; the test then finds the throwable both here
        // and in the crash file.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.set(e));
        try {
            app.onCreate();
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("boom in a thread");
            });
            thread.start();
            thread.join();

            assertEquals("boom in a thread", handedOn.get().getMessage());
            File[] crashes = app.getFilesDir().listFiles((dir, name) -> name.startsWith("crash-"));
            // One thrown exception gives exactly one file whose name starts with crash-; its text
            // holds the exception line and a frame from this test class, where the throwing lambda
            // is defined.
            assertEquals(1, crashes.length);
            String text = new String(Files.readAllBytes(crashes[0].toPath()));
            assertTrue(text.contains("IllegalStateException: boom in a thread"));
            assertTrue(text.contains("TvApplicationTest"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
