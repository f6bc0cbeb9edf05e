/*
 * Starts ServerActivity against a local MarketServer that serves three recommended portals from a
 * JSON file and APKs from a temporary folder, and checks device restore and registration, the
 * portal list and the update offer. setUp points the market host preference at the server's port
 * and grants storage permissions, and tearDown stops the server. start, waitFor, logged, names,
 * select and text come from ServerActivityTest through the static import. count tallies the
 * ServerActivity log lines that contain a text, so a test can wait for the response to a second
 * start.
 */
package com.tv.onweb.tvonlinew;

import static android.Manifest.permission.*;
import static com.tv.onweb.tvonlinew.ServerActivityTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.tv.onweb.R;
import com.tv.onweb.TvApplication;
import com.tv.onweb.dataprovider.ServerSavedInfo;
import com.tv.onweb.ui.SweetAlertDialog;
import com.tv.onweb.utils.utils;

import market.MarketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private TvApplication app;
    private MarketServer market;
    private File apks;

    @Before
    public void setUp() throws Exception {
        app = (TvApplication) RuntimeEnvironment.getApplication();
        apks = tmp.newFolder("apks");
        File portals = tmp.newFile("portals.json");
        Files.write(portals.toPath(), ("[{\"name\":\"P1\",\"url\":\"http://127.0.0.1:8080/p1\"},"
                + "{\"name\":\"P2\",\"url\":\"http://127.0.0.1:8080/p2\"},{\"name\":\"P3\",\"url\":\"http://127.0.0.1:8080/p3\"}]").getBytes());
        // The host preference can only be written after the server exists, because its port is
        // known only from getPort.
        market = new MarketServer(0, portals, apks);
        app.getSharedPreferences("ServerActivity", 0).edit().putString("hostServer", "http://127.0.0.1:" + market.getPort()).commit();
        // Storage permissions are granted up front because the update test expects the downloaded
        // APK under the external Download folder.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        market.stop();
    }

    private static long count(String text) {
        return ShadowLog.getLogsForTag("ServerActivity").stream().filter(l -> l.msg.contains(text)).count();
    }

    @Test
    public void refusedRestoreShowsLoginAndRefusedRegisterShowsFailure() throws Exception {
        ServerActivity a = start(true);
        // With no barcode and no allocated serial, the activity asks the market to restore the
        // device, and when that gives no serial it shows the login page in the edit area.
        waitFor(() -> a.getFragmentManager().findFragmentById(R.id.server_edit_area) instanceof LoginPage);
        assertTrue(logged("/device/restore"));
        View page = a.getFragmentManager().findFragmentById(R.id.server_edit_area).getView();
        ((EditText) page.findViewById(R.id.login_key)).setText("ABCDE");
        // Registering sends the key as the code query parameter; the failure shows a Register
        // failed dialog and leaves both the serial and the allocated serial empty.
        page.findViewById(R.id.login_register).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Register failed", text(d, R.id.title_text));
        assertTrue(logged("/device/register?code=ABCDE"));
        assertEquals("", app.getSerialNum());
        assertEquals("", utils.getNovaAllocatSN(app));
        d.findViewById(R.id.confirm_button).performClick();
        assertFalse(d.isShowing());
        // After the dialog closes, the server list still ends with the ADD SERVER entry.
        assertEquals("ADD SERVER", names(a).get(names(a).size() - 1));
    }

    @Test
    public void boxWithBarcodeIsNotAskedToRegister() throws Exception {
        // Because onCreate takes the barcode as the serial, no restore request is made and no
        // login page appears, and the header shows the barcode and the MAC derived from it.
        ShadowSystemProperties.override("ro.echo.barcode", "BC0001");
        app.onCreate();
        ServerActivity a = start(true);
        waitFor(() -> logged("Portals response="));
        assertFalse(logged("/device/restore"));
        Fragment f = a.getFragmentManager().findFragmentById(R.id.server_edit_area);
        assertNull(f);
        assertEquals("BC0001", text(a, R.id.tv_sn));
        assertEquals(utils.getMacAddress("BC0001"), text(a, R.id.tv_mac_address));
    }

    @Test
    public void recommendedPortalsHeadTheListReadOnly() throws Exception {
        // The saved server shares P2's URL, and the list shows P1 and P3 first in either order,
        // then the saved name in capitals, then ADD SERVER.
        app.getWebTVDbSession().getServerSavedInfoDao().insert(new ServerSavedInfo(null, "Mine", "http://127.0.0.1:8080/p2", false, false));
        ServerActivity a = start(true);
        waitFor(() -> names(a).size() == 4);
        assertEquals(new HashSet<>(asList("P1", "P3")), new HashSet<>(names(a).subList(0, 2)));
        assertEquals(asList("MINE", "ADD SERVER"), names(a).subList(2, 4));
        // A recommended entry opens the edit view with its OK and cancel buttons hidden, so it
        // cannot be changed, while a saved entry shows both buttons.
        select(a, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.server_edit_view_id).getVisibility());
        assertEquals(names(a).get(0), text(a, R.id.edit_title));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.function_button_ok).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.function_button_cancel).getVisibility());
        select(a, 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.function_button_ok).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.function_button_cancel).getVisibility());
    }

    @Test
    public void newerApkIsOfferedAndDownloadedButNotInstalledUnsigned() throws Exception {
        // Random bytes from a fixed seed make an APK whose content can be compared after download
        // but whose signature cannot match; the test expects version 1.0.81 in the file name to be
        // offered as new.
        byte[] apk = new byte[60000];
        new Random(7).nextBytes(apk);
        Files.write(new File(apks, "com.tv.onweb-1.0.81.apk").toPath(), apk);
        ServerActivity a = start(true);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("New version", text(d, R.id.title_text));
        d.findViewById(R.id.confirm_button).performClick();
        assertFalse(d.isShowing());
        View block = a.findViewById(R.id.download_progress_block);
        assertEquals(View.VISIBLE, block.getVisibility());
        // Once the block hides, progress is 100 and the saved file matches byte for byte, yet no
        // install activity starts because the signature check fails.
        waitFor(() -> block.getVisibility() == View.GONE);
        assertEquals(100, ((ProgressBar) a.findViewById(R.id.download_progress)).getProgress());
        File got = new File(Environment.getExternalStorageDirectory(), "Download/update.apk");
        assertArrayEquals(apk, Files.readAllBytes(got.toPath()));
        assertTrue(logged("signature does not match, skip install"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noUpdateDialogWithoutApkOrForSameVersion() throws Exception {
        // With no APK the log shows an empty name and version; once an APK at version 1.0.80 is
        // present, the second response reports it but no dialog is shown, and the counts make sure
        // the second response has arrived.
        start(true);
        waitFor(() -> count("Portals response=") == 1);
        assertTrue(logged("Name= version="));
        Files.write(new File(apks, "com.tv.onweb-1.0.80.apk").toPath(), new byte[100]);
        start(true);
        waitFor(() -> count("Portals response=") == 2);
        assertTrue(logged("version=1.0.80"));
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }
}
