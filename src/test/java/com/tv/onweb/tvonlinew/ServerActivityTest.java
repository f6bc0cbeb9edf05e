/*
 * Drives ServerActivity under Robolectric against the app's own database, shared preferences and
 * external storage. It checks the server list, the edit panel and add dialog, how the current
 * server is chosen and opened, and how .ini server files are imported. setUp points the stored
 * host at a closed loopback port and grants storage permissions before any test builds the
 * activity. Tests build the activity through start and act on it with select, click and the views'
 * own buttons, running idle after each step so posted work lands before asserting; where the
 * activity reads storage they poll with waitFor.
 */
package com.tv.onweb.tvonlinew;

import static android.Manifest.permission.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tv.onweb.R;
import com.tv.onweb.TvApplication;
import com.tv.onweb.dataprovider.ServerSavedInfo;
import com.tv.onweb.dataprovider.ServerSavedInfoDao;
import com.tv.onweb.utils.utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ServerActivityTest {
    private TvApplication app;
    private ServerSavedInfoDao dao;
    /**
     * External storage root: write places files under it, and the chooser tests build the expected
     * absolute paths from it.
     */
    private File ext;

    @Before
    public void setUp() throws Exception {
        app = (TvApplication) RuntimeEnvironment.getApplication();
        dao = app.getWebTVDbSession().getServerSavedInfoDao();
        ext = Environment.getExternalStorageDirectory();
        // Binding port 0 on loopback takes a free port, and the socket closes at the end of the
        // try block, so the host URL stored next names a port that nothing here listens on.
        int closed;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        // commit writes synchronously, so the value is stored before any test builds the activity.
        app.getSharedPreferences("ServerActivity", 0).edit().putString("hostServer", "http://127.0.0.1:" + closed).commit();
        // Grants both storage permissions so tests can have the activity read the .ini files
        // written to external storage.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
    }

    /**
     * With flag true the intent carries ServerActivity.TAG = 1, which in these tests keeps the
     * activity open even when a saved server is enabled; without it an enabled server is opened
     * and the activity finishes.
     */
    static ServerActivity start(boolean flag) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ServerActivity.class);
        if (flag)
            it.putExtra(ServerActivity.TAG, 1);
        ActivityController<ServerActivity> c = Robolectric.buildActivity(ServerActivity.class, it).create();
        // as on a device, a start that finishes in onCreate goes no further
        if (!c.get().isFinishing())
            c.start().postCreate(null).resume().visible().topActivityResumed(true);
        // Runs the tasks posted to the main looper during startup before the caller looks at the
        // views.
        idle();
        return c.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls done every 20 ms for up to 10 seconds and idles the main looper between checks so
     * posted results get delivered; done is checked first, and once the deadline passes the test
     * fails with "timed out".
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    /**
     * True when any log line under the tag ServerActivity contains text as a substring; tests use
     * it to wait for a given log line.
     */
    static boolean logged(String text) {
        return ShadowLog.getLogsForTag("ServerActivity").stream().anyMatch(l -> l.msg.contains(text));
    }

    static ListView list(ServerActivity a) {
        return a.findViewById(R.id.server_list_status);
    }

    /** The rows as the list draws them. */
    static List<String> names(ServerActivity a) {
        // Each row is built fresh with a null convert view, so the names come from the adapter's
        // data and not from recycled views.
        ListView lv = list(a);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.server_result_name)).getText().toString());
        return names;
    }

    static void select(ServerActivity a, int i) {
        ListView lv = list(a);
        // Calls the selection listener directly with a freshly built row view and with position
        // and id both i, then idles so the activity's response is applied.
        lv.getOnItemSelectedListener().onItemSelected(lv, lv.getAdapter().getView(i, null, lv), i, i);
        idle();
    }

    static void click(ServerActivity a, int i) {
        ListView lv = list(a);
        // performItemClick reaches the list's item-click listener with position and id both i.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        idle();
    }

    static String text(Object owner, int id) {
        // Any owner that is not a Dialog is cast to ServerActivity, so other types fail with
        // ClassCastException.
        View v = owner instanceof Dialog ? ((Dialog) owner).findViewById(id) : ((ServerActivity) owner).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private long save(String name, String url, boolean enable) {
        // A null id lets the DAO assign one, which insert returns; the fourth argument is always
        // false here and the last sets whether the server is enabled.
        return dao.insert(new ServerSavedInfo(null, name, url, false, enable));
    }

    private void write(String path, String text) throws Exception {
        File f = new File(ext, path);
        f.getParentFile().mkdirs();
        // getBytes uses the platform default charset; every content written by these tests is
        // plain ASCII.
        Files.write(f.toPath(), text.getBytes());
    }

    @Test
    public void listShowsSavedServersAddRowAndDeviceFields() {
        save("Alpha", "http://127.0.0.1:8080/a", false);
        save("Beta", "http://127.0.0.1:8080/b", false);
        ServerActivity a = start(true);
        // Saved rows come first in insertion order with their names upper-cased, and the add row
        // is always last.
        assertEquals(asList("ALPHA", "BETA", "ADD SERVER"), names(a));
        // the add row's look goes when its row is reused for a server
        ListView lv = list(a);
        View row = lv.getAdapter().getView(2, null, lv);
        assertNotNull(row.getBackground());
        // getView reuses the convert view it is given instead of inflating a new one.
        assertSame(row, lv.getAdapter().getView(0, row, lv));
        assertNull(row.getBackground());
        assertEquals(app.getSerialNum(), text(a, R.id.tv_sn));
        // The MAC shown is derived from the serial number by utils.getMacAddress.
        assertEquals(utils.getMacAddress(app.getSerialNum()), text(a, R.id.tv_mac_address));
        assertEquals("1.0.80", text(a, R.id.tv_version));
    }

    @Test
    public void addServerDialogStoresOnOkOnly() {
        // With an empty table the only row, index 0, is the add row.
        ServerActivity a = start(false);
        click(a, 0);
        Dialog d = ShadowDialog.getLatestDialog();
        // The add dialog opens with a default title and URL filled in.
        assertEquals("Server 1", text(d, R.id.edit_title));
        assertEquals("http://stalker_portal/c", text(d, R.id.edit_url));
        d.findViewById(R.id.function_button_cancel).performClick();
        idle();
        assertFalse(d.isShowing());
        // Cancel dismisses the dialog and inserts nothing.
        assertEquals(0, dao.count());

        click(a, 0);
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_title)).setText("Beta");
        ((EditText) d.findViewById(R.id.edit_url)).setText("127.0.0.1:8080/b");
        d.findViewById(R.id.function_button_ok).performClick();
        idle();
        assertFalse(d.isShowing());
        ServerSavedInfo s = dao.loadAll().get(0);
        assertEquals("Beta", s.getName());
        assertEquals("http://127.0.0.1:8080/b", s.getUrl());
        assertEquals(asList("BETA", "ADD SERVER"), names(a));
    }

    @Test
    public void panelUpdatesAndDeletesSelectedServer() {
        long alpha = save("Alpha", "http://127.0.0.1:8080/a", false);
        long beta = save("Beta", "http://127.0.0.1:8080/b", false);
        ServerActivity a = start(true);
        select(a, 1);
        // Selecting a server row shows the inline edit panel filled from that row.
        assertEquals(View.VISIBLE, a.findViewById(R.id.server_edit_view_id).getVisibility());
        assertEquals("Beta", text(a, R.id.edit_title));
        assertEquals("http://127.0.0.1:8080/b", text(a, R.id.edit_url));
        ((EditText) a.findViewById(R.id.edit_title)).setText("Gamma");
        ((EditText) a.findViewById(R.id.edit_url)).setText("127.0.0.1:8080/g");
        a.findViewById(R.id.function_button_ok).performClick();
        idle();
        assertEquals("Gamma", dao.load(beta).getName());
        assertEquals("http://127.0.0.1:8080/g", dao.load(beta).getUrl());
        assertEquals(asList("ALPHA", "GAMMA", "ADD SERVER"), names(a));

        select(a, 0);
        // In the panel the cancel button deletes the selected server.
        a.findViewById(R.id.function_button_cancel).performClick();
        idle();
        assertNull(dao.load(alpha));
        assertEquals(asList("GAMMA", "ADD SERVER"), names(a));
        // the add row closes the panel
        select(a, 1);
        assertEquals(View.GONE, a.findViewById(R.id.server_edit_view_id).getVisibility());
    }

    @Test
    public void clickOnServerOpensIt() {
        long alpha = save("Alpha", "http://127.0.0.1:8080/a", true);
        long beta = save("Beta", "http://127.0.0.1:8080/b", false);
        ServerActivity a = start(true);
        // the selection made Alpha the current server
        select(a, 0);
        // Clicking Beta makes it the only enabled row and leaves Alpha's name and URL untouched;
        // it becomes the app's current server with the device serial, MainActivity starts and the
        // list finishes.
        click(a, 1);
        assertTrue(dao.load(beta).getEnable());
        assertFalse(dao.load(alpha).getEnable());
        assertEquals("Alpha", dao.load(alpha).getName());
        assertEquals("http://127.0.0.1:8080/a", dao.load(alpha).getUrl());
        assertEquals("http://127.0.0.1:8080/b", app.getCurrentServer().getUrl());
        assertEquals(app.getSerialNum(), app.getCurrentServer().getSerialNumber());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void startOpensEnabledServerUnlessFlagged() {
        save("Alpha", "http://127.0.0.1:8080/a", false);
        save("Beta", "http://127.0.0.1:8080/b", true);
        // With the flag the enabled Beta is not opened: nothing is started and the list stays.
        ServerActivity a = start(true);
        assertFalse(a.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The same database without the flag opens Beta straight away.
        a = start(false);
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Beta", app.getCurrentServer().getName());
    }

    @Test
    public void chosenIniFileIsImportedAsNewRows() throws Exception {
        save("Old", "http://127.0.0.1:8080/old", false);
        // Two .ini files at the top of storage make the activity offer a choice instead of
        // importing.
        write("one.ini", "[Solo]\nurl=http://127.0.0.1:8080/s\n");
        write("two.ini", "[Alpha]\nurl=http://127.0.0.1:8080/a\n[Beta]\nurl=http://127.0.0.1:8080/b\n");
        ServerActivity a = start(true);
        // The chooser appears only after the activity has read storage, so the test polls for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> items = asList(shadowOf(d).getItems());
        String two = new File(ext, "two.ini").getAbsolutePath();
        assertEquals(2, items.size());
        // The items are the files' absolute paths, in an order the test does not rely on, hence
        // indexOf.
        assertTrue(items.contains(new File(ext, "one.ini").getAbsolutePath()) && items.contains(two));
        shadowOf(d).clickOnItem(items.indexOf(two));
        // Choosing one file and pressing OK replaces the saved rows: Old is gone and the file's
        // two sections become Alpha and Beta.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(asList("ALPHA", "BETA", "ADD SERVER"), names(a));
        assertEquals(2, dao.count());
        for (ServerSavedInfo s : dao.loadAll())
            assertTrue(s.getId() > 0);
    }

    @Test
    public void singleIniAtTopReplacesServersWithHideFlags() throws Exception {
        save("Old", "http://127.0.0.1:8080/old", false);
        // With a single .ini file found, the import runs without a dialog: the upper-case
        // extension still counts, the ; line is skipped and each [section] becomes a server.
        write("servers.INI", "; mine\n[Alpha]\nurl=http://127.0.0.1:8080/a\nhide=y\n[Beta]\nurl=http://127.0.0.1:8080/b\nhide=no\n"
                + "[Gamma]\nurl=http://127.0.0.1:8080/g\nhide=YES\n");
        // Neither the .txt file nor the .ini in a subfolder is picked up, since otherwise more
        // than one file would be found and a chooser would show.
        write("notes.txt", "[X]\nurl=http://127.0.0.1:8080/x\n");
        write("sub/deep.ini", "[Y]\nurl=http://127.0.0.1:8080/y\n");
        ServerActivity a = start(true);
        waitFor(() -> names(a).size() == 4);
        assertEquals(asList("ALPHA", "BETA", "GAMMA", "ADD SERVER"), names(a));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        List<Boolean> hides = new ArrayList<>();
        for (ServerSavedInfo s : dao.loadAll())
            hides.add(s.getHide());
        // hide takes y and YES as true and no as false.
        assertEquals(asList(true, false, true), hides);

        select(a, 0);
        EditText url = a.findViewById(R.id.edit_url);
        // A hidden server's URL shows as sixteen asterisks and cannot take focus for editing.
        assertEquals("****************", url.getText().toString());
        assertFalse(url.isFocusable());
        select(a, 1);
        // The same EditText then shows the real URL of the visible Beta.
        assertEquals("http://127.0.0.1:8080/b", url.getText().toString());

        // the same file again is not imported over the edits
        ((EditText) a.findViewById(R.id.edit_title)).setText("Bravo");
        a.findViewById(R.id.function_button_ok).performClick();
        // Clearing the log makes the wait below see only the second start's output.
        ShadowLog.clear();
        ServerActivity again = start(true);
        // The log line shows the file was read again with its three sections; the short sleep and
        // idle give any import time to land before checking that the edited Bravo remains.
        waitFor(() -> logged("mTmpList size=3"));
        Thread.sleep(300);
        idle();
        assertEquals(asList("ALPHA", "BRAVO", "GAMMA", "ADD SERVER"), names(again));
    }

    @Test
    public void mountRescansStorageAndEjectClosesChoice() throws Exception {
        ServerActivity a = start(true);
        // Waits until the first scan has reported no config files, so it cannot see the files
        // written next.
        waitFor(() -> logged("allCfgFiles size=0"));
        write("one.ini", "[Solo]\nurl=http://127.0.0.1:8080/s\n");
        write("two.ini", "[Alpha]\nurl=http://127.0.0.1:8080/a\n");
        Uri disk = Uri.fromFile(ext);
        // A media-mounted broadcast for the storage root makes the activity scan again and show
        // the chooser for the two files it finds.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, disk));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        // OK with nothing chosen imports nothing
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, dao.count());

        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, disk));
        // A second mount shows a fresh dialog, and the wait compares instances because the first
        // dialog stays the latest until then.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != d);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again.isShowing());
        // Ejecting the medium dismisses the open chooser, and the list keeps only the add row.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, disk));
        idle();
        assertFalse(again.isShowing());
        assertEquals(asList("ADD SERVER"), names(a));
    }
}
