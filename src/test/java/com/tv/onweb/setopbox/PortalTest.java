/*
 * Drives MainActivity in Robolectric at a 1280x720 landscape size and checks how it hosts a portal
 * page: the URL it loads, the JavaScript objects it exposes, the scripts it evaluates, its error
 * and exit dialogs, how keys reach the page, where video is placed, playback events, system
 * broadcasts and extra web windows. The Rec shadow records each evaluated script in a static list,
 * which prefs clears before each test. start builds the activity and stores the main web view, the
 * video view and the EchoBox in fields that every helper reads. So start has to run first in each
 * test, and again after the activity finishes.
 */
package com.tv.onweb.setopbox;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.tv.onweb.R;
import com.tv.onweb.TvApplication;
import com.tv.onweb.bean.JsInjectionInfo;
import com.tv.onweb.bean.ServerInfo;
import com.tv.onweb.tvonlinew.MainActivity;
import com.tv.onweb.tvonlinew.ServerActivity;
import com.tv.onweb.tvonlinew.TVOffAnimation;
import com.tv.onweb.ui.SweetAlertDialog;
import com.tv.onweb.utils.VideoView;
import com.tv.onweb.utils.utils;
import com.tv.onweb.webview.AdvancedWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = PortalTest.Rec.class)
public class PortalTest {
    // Keeps every script the app evaluates, not only the last.
    @Implements(WebView.class)
    public static class Rec extends ShadowWebView {
        /**
         * Static so tests can read it without holding the shadow instance; it grows during a test
         * and is emptied in prefs before the next one.
         */
        static List<String> js = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String s, ValueCallback<String> c) {
            js.add(s);
            // Calling the base shadow keeps getLastEvaluatedJavascript working for lastJs.
            super.evaluateJavascript(s, c);
        }
    }

    static final String URL = "http://127.0.0.1:8080/stalker_portal/c", FIRE = "javascript:window.stb_injector.fireEvent(";
    final TvApplication app = (TvApplication) RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> ctl;
    MainActivity act;
    FrameLayout main;
    AdvancedWebView web;
    VideoView vv;
    EchoBox box;

    @Before
    public void prefs() {
        Rec.js.clear();
        // Written before start, so any read of hostServer while the activity is being set up sees
        // this value.
        app.getSharedPreferences("ServerActivity", 0).edit().putString("hostServer", "http://127.0.0.1:1").commit();
    }

    /**
     * A null url leaves the current server untouched, so the activity chooses a server on its own;
     * the kept-server test relies on this.
     */
    void start(String url) {
        if (url != null) {
            ServerInfo s = new ServerInfo();
            s.setUrl(url);
            app.setCurrentServer(s);
        }
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        act = ctl.get();
        main = act.findViewById(R.id.mainview);
        // The code relies on child order: index 0 is the portal web view and index 1 the video
        // view, and extra web windows are added after them, which is where top looks.
        web = (AdvancedWebView) main.getChildAt(0);
        vv = (VideoView) main.getChildAt(1);
        // The box is taken from the StbKeyPatch object registered on the web view, so tests act on
        // the same box the page talks to.
        box = (EchoBox) ((STBJSInterface) js("StbKeyPatch")).mMySetopBox;
    }

    @SuppressWarnings("unchecked")
    <T> T js(String name) {
        return (T) shadowOf(web).getJavascriptInterface(name);
    }

    int keyCode() throws Exception {
        // Parses the JSON that StbKeyPatch keeps for the last key handed to the page and returns
        // its keyCode field.
        return new JSONObject(this.<StbKeyPatch>js("StbKeyPatch").getCurrentKeyData()).getInt("keyCode");
    }

    String lastJs() {
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    WebViewClient client() {
        return shadowOf(web).getWebViewClient();
    }

    /**
     * Sends a key through the web view client, the route keys take on their way to the page; true
     * means the client consumed the key.
     */
    boolean press(int code, int action) {
        return client().shouldOverrideKeyEvent(web, new KeyEvent(action, code));
    }

    boolean back() {
        // Back goes to the activity's onKeyDown and not through the web view client.
        return act.onKeyDown(KEYCODE_BACK, new KeyEvent(ACTION_DOWN, KEYCODE_BACK));
    }

    SweetAlertDialog dialog() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    void idle(long ms) {
        // Moves the main looper clock forward so work that was posted or delayed gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void click(int id) {
        dialog().findViewById(id).performClick();
        // The 250 ms wait lets any work posted by the click run before the assertions that follow.
        idle(250);
    }

    /**
     * The server list opens with 1 under ServerActivity.TAG and the activity finishes;
     * getNextStartedActivity removes the intent it returns, so each call checks a single start.
     */
    void assertServerList() {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(ServerActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra(ServerActivity.TAG, 0));
        assertTrue(act.isFinishing());
    }

    String asset(String name) throws Exception {
        // Reads a bundled asset, so the expected scripts compare exactly with what the activity
        // injects.
        return new String(act.getAssets().open(name).readAllBytes());
    }

    AdvancedWebView top() {
        return (AdvancedWebView) main.getChildAt(main.getChildCount() - 1);
    }

    @Test
    public void pageLoadsPortalWithTheBoxApiAndInjects() throws Exception {
        start("127.0.0.1:8080/stalker_portal/c");
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertEquals(EchoBox.USER_AGENT, web.getSettings().getUserAgentString());
        Set<String> names = new HashSet<>();
        Set<Class<?>> kinds = new HashSet<>();
        for (JsInjectionInfo i : box.getApiList()) {
            assertFalse(i.name.isEmpty());
            assertSame(i.mTargetObject, js(i.name));
            names.add(i.name);
            kinds.add(i.mTargetObject.getClass());
        }
        // Eleven different names and eleven different classes, and each name is bound to the very
        // object the box lists for it.
        assertEquals(11, names.size());
        assertEquals(Set.of(PvrManager.class, STBScreenInfo.class, StbDownloadManager.class, StbEvent.class, StbKeyPatch.class,
                StbStorage.class, StbUpdate.class, StbWebWindow.class, StbWindowMgr.class, TimeShift.class, StbMain.class), kinds);
        assertTrue(js("$$__screen") instanceof STBScreenInfo);
        // Any title other than the error title starts injection: the screen script and the
        // keyboard patch are evaluated, each wrapped in a try/catch that logs to the console, and
        // the CSS patch is loaded as a javascript: URL holding its Base64 text.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Portal");
        assertEquals(List.of("try {" + asset("js/screen_api_template.js") + "}catch(e){console.log(e)}",
                "try {" + asset("js/keyboard_patch.js") + "}catch(e){console.log(e)}"), Rec.js);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:")
                && shadowOf(web).getLastLoadedUrl().contains(Base64.encodeToString(asset("css/stalker_input_patch.css").getBytes(), Base64.NO_WRAP)));
    }

    @Test
    public void pageRulesPrefixInjectOnceAndKeptServer() throws Exception {
        // An upper-case HTTPS scheme still counts as a scheme, so the address loads unchanged.
        start("HTTPS://127.0.0.1:1/p");
        assertEquals("HTTPS://127.0.0.1:1/p", shadowOf(web).getLastLoadedUrl());
        // Once StbKeyPatch is marked initialized, the title event evaluates only the screen
        // script, so the keyboard patch is not injected a second time.
        this.<StbKeyPatch>js("StbKeyPatch").setInitialized(true);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Portal");
        assertEquals(1, Rec.js.size());
        assertTrue(Rec.js.get(0).contains("$$__screen"));

        ServerInfo kept = new ServerInfo();
        kept.setUrl("127.0.0.1:1/kept");
        act.getSharedPreferences("MainActivity", 0).edit().putString("myserver", kept.toString()).commit();
        app.setCurrentServer(new ServerInfo());
        start(null);
        assertEquals("127.0.0.1:1/kept", app.getCurrentServer().getUrl());
        // After 250 ms the activity is still open, so a kept server does not send the user to the
        // server list.
        idle(250);
        assertFalse(act.isFinishing());
        assertEquals("http://127.0.0.1:1/kept", shadowOf(web).getLastLoadedUrl());
    }

    static WebResourceRequest request(boolean mainFrame) {
        // Builds a WebResourceRequest from a dynamic proxy: getUrl gives URL, isForMainFrame gives
        // the flag, and every other method returns the string req.
        return (WebResourceRequest) Proxy.newProxyInstance(PortalTest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(URL) : m.getName().equals("isForMainFrame") ? mainFrame : "req");
    }

    @Test
    public void webErrorDialogOnBadTitleLoadErrorAndHttpError() {
        start(URL);
        // The error title shows a dialog instead of injecting scripts, and the page is not
        // reloaded.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "WEBPAGE NOT AVAILABLE");
        SweetAlertDialog first = dialog();
        assertTrue(first.isShowing());
        assertTrue(Rec.js.isEmpty());
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        WebResourceRequest req = request(true);
        WebResourceError err = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "unreachable"; }
        };
        // a part of the page that fails leaves the loaded page alone
        client().onReceivedError(web, request(false), err);
        client().onReceivedHttpError(web, request(false), null);
        assertSame(first, dialog());
        // A load error on the main frame replaces the dialog with a new one, and a main-frame HTTP
        // error after it replaces that one too.
        client().onReceivedError(web, req, err);
        SweetAlertDialog second = dialog();
        assertNotSame(first, second);
        client().onReceivedHttpError(web, req, null);
        assertNotSame(second, dialog());
        assertTrue(dialog().isShowing());
        // Cancel finishes the activity without starting any other.
        click(R.id.cancel_button);
        assertTrue(act.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        start(URL);
        client().onReceivedHttpError(web, req, null);
        // Confirm sends the user to the server list.
        click(R.id.confirm_button);
        assertServerList();
    }

    @Test
    public void keysExitDialogAndKeysHandedToPage() throws Exception {
        start(URL);
        // In the page's starting place, back opens the exit dialog, and its option button leads to
        // the server list.
        assertTrue(back());
        click(R.id.option_button);
        assertServerList();

        start(URL);
        // In the vclub place, back does not open a dialog; it reaches the page as event 1 with key
        // code 27.
        this.<StbKeyPatch>js("StbKeyPatch").setCurrentGuiPlace("vclub");
        assertTrue(back());
        assertEquals(FIRE + "1)", lastJs());
        assertEquals(27, keyCode());
        // Key 183 reaches the page as code 112, so Android key codes are mapped to page codes and
        // not passed through unchanged.
        assertTrue(press(183, ACTION_DOWN));
        assertEquals(112, keyCode());
        // With video covering the whole 1280x720 window, menu is consumed and passed to the page
        // as 122, and left becomes 2066 once the video has a duration.
        box.SetPIG(0, 0, 1280, 720);
        assertTrue(act.onKeyDown(KEYCODE_MENU, new KeyEvent(ACTION_DOWN, KEYCODE_MENU)));
        assertEquals(122, keyCode());
        shadowOf(vv).setDuration(60000);
        assertTrue(press(KEYCODE_DPAD_LEFT, ACTION_DOWN));
        assertEquals(FIRE + "1)", lastJs());
        assertEquals(2066, keyCode());
    }

    @Test
    public void exitDialogCancelKeepsAndQuitFoldsAndFinishes() {
        start(URL);
        // In main_menu, back opens the exit dialog; cancel closes it and the activity stays open.
        this.<StbKeyPatch>js("StbKeyPatch").setCurrentGuiPlace("main_menu");
        assertTrue(back());
        SweetAlertDialog d = dialog();
        click(R.id.cancel_button);
        assertFalse(d.isShowing());
        assertFalse(act.isFinishing());
        assertTrue(back());
        click(R.id.confirm_button);
        // Confirm starts the TV-off animation on the main frame; with its start time set to 0, the
        // animation has ended by 220 ms with alpha near 0, and the activity finishes without
        // starting any other.
        TVOffAnimation fold = (TVOffAnimation) main.getAnimation();
        fold.setStartTime(0);
        Transformation t = new Transformation();
        assertFalse(fold.getTransformation(220, t));
        assertEquals(0f, t.getAlpha(), 0.01f);
        assertTrue(act.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void keyRulesLayerFullScreenAndDuration() throws Exception {
        start(URL);
        // Without full-screen video, neither menu nor left is consumed; left makes the client
        // evaluate the GUI layer script instead.
        assertFalse(act.onKeyDown(KEYCODE_MENU, new KeyEvent(ACTION_DOWN, KEYCODE_MENU)));
        assertFalse(press(KEYCODE_DPAD_LEFT, ACTION_DOWN));
        assertEquals(StbKeyPatch.getGuiLayerScript(), lastJs());
        // Key up is still passed to the page, but as event 2 instead of the event 1 that key down
        // gives.
        assertTrue(press(KEYCODE_DPAD_UP, ACTION_UP));
        assertEquals(FIRE + "2)", lastJs());
        assertEquals(38, keyCode());
        // MOVE_HOME is consumed.
        assertTrue(press(KEYCODE_MOVE_HOME, ACTION_DOWN));
        box.setVideoScale(0, 0, 1280, 720);
        shadowOf(vv).setDuration(60000);
        // Full-screen video with a duration is not enough for right in the default menu; back then
        // sends event 1 to the page and no dialog appears.
        assertFalse(press(KEYCODE_DPAD_RIGHT, ACTION_DOWN));
        int before = Rec.js.size();
        assertTrue(back());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(FIRE + "1)", Rec.js.get(before));
        // In the SClub menu, right on key up is not consumed, while right on key down is consumed
        // and becomes 2070.
        box.setCurrentMenuName("SClub");
        assertFalse(press(KEYCODE_DPAD_RIGHT, ACTION_UP));
        assertTrue(press(KEYCODE_DPAD_RIGHT, ACTION_DOWN));
        assertEquals(2070, keyCode());
        assertTrue(press(KEYCODE_DPAD_CENTER, ACTION_DOWN));
        // Right is not consumed again when the video has no duration, or when it falls one pixel
        // short of full height (719 against the 720 window).
        shadowOf(vv).setDuration(0);
        assertFalse(press(KEYCODE_DPAD_RIGHT, ACTION_DOWN));
        shadowOf(vv).setDuration(60000);
        box.setVideoScale(0, 0, 1280, 719);
        assertFalse(press(KEYCODE_DPAD_RIGHT, ACTION_DOWN));
    }

    @Test
    public void videoPlaysPlacesAndReportsToPage() throws Exception {
        // GetSerialNumber returns the serial set here, and the MAC is the one utils.getMacAddress
        // derives from it.
        app.setSerialNum("ECHO0001");
        start(URL);
        StbMain stb = js("gSTB");
        assertEquals(List.of("ECHO0001", utils.getMacAddress("ECHO0001")), List.of(stb.GetSerialNumber(), stb.GetMacAddress()));
        StringBuilder heard = new StringBuilder();
        box.setOnEchoPlayerListner(new EchoBox.EchoPlayerListner() {
            public void OnVideoReady() { heard.append("ready "); }
            public void onVideoPlay(String url) { heard.append("play " + url + " "); }
            public void OnVideoFullScreen(boolean fullScreen) { heard.append("full " + fullScreen + " "); }
        });
        ShadowVideoView sv = shadowOf(vv);
        String stream = "http://127.0.0.1:1/live.ts";
        // PlayUrl is called from another thread, as calls from JavaScript come in off the main
        // thread; the video URI stays unset until the main looper runs, so the call posts its work
        // there.
        Thread bridge = new Thread(() -> stb.PlayUrl(stream, ""));
        bridge.start();
        bridge.join();
        assertNull(ReflectionHelpers.getField(vv, "mUri"));
        idle(0);
        assertEquals(Uri.parse(stream), ReflectionHelpers.getField(vv, "mUri"));
        // The stream request carries the same user agent as the portal page.
        assertEquals(EchoBox.USER_AGENT, ReflectionHelpers.<Map<String, String>>getField(vv, "mHeaders").get("User-Agent"));
        assertTrue(stb.IsPlaying());
        // SetPIG uses x and y as margins and width and height as size; 640,360 at 640x360 is the
        // lower right quarter, so the video is not full screen.
        stb.SetPIG(640, 360, 640, 360);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) vv.getLayoutParams();
        assertEquals(List.of(640, 360, 640, 360), List.of(lp.leftMargin, lp.topMargin, lp.width, lp.height));
        assertFalse(box.isVideoFullScreen());
        // Covering 0,0,1280,720 returns 0 and marks the video full screen.
        assertEquals(0, stb.SetPIG(0, 0, 1280, 720));
        assertTrue(box.isVideoFullScreen());
        // Across play, full screen and these three callbacks, the recorded scripts are exactly
        // StbEvent events 2, 4, 1 and 5 in that order, and the listener hears play, full true and
        // ready.
        sv.getOnPreparedListener().onPrepared(null);
        sv.getOnCompletionListener().onCompletion(null);
        sv.getOnErrorListener().onError(null, 1, 0);
        assertEquals(List.of(StbEvent.getEvent(2), StbEvent.getEvent(4), StbEvent.getEvent(1), StbEvent.getEvent(5)), Rec.js);
        assertEquals("play " + stream + " full true ready ", heard.toString());
        // Pause and StartVideo act on the video view; SeekVideo's position is read back unchanged,
        // and the duration comes from the video view.
        stb.Pause();
        assertTrue(vv.isPaused() && sv.getCurrentVideoState() == ShadowVideoView.PAUSE);
        stb.StartVideo();
        assertTrue(stb.IsPlaying() && !vv.isPaused());
        stb.SeekVideo(1500);
        sv.setDuration(60000);
        assertEquals(List.of(1500, 60000), List.of(stb.GetCurrentVideoPos(), stb.GetCurrentDuration()));
        stb.StopVideo();
        assertEquals(ShadowVideoView.STOP, sv.getCurrentVideoState());
    }

    @Test
    public void fullScreenOnlyWhenTheWholeWindowIsCovered() {
        start(URL);
        List<Boolean> heard = new ArrayList<>();
        box.setOnEchoPlayerListner(new EchoBox.EchoPlayerListner() {
            public void OnVideoReady() {}
            public void onVideoPlay(String url) {}
            public void OnVideoFullScreen(boolean fullScreen) { heard.add(fullScreen); }
        });
        // Each of these misses the window by one pixel on one edge, so none of them is full screen
        // and no callback fires.
        box.SetPIG(1, 0, 1280, 720);
        box.SetPIG(0, 1, 1280, 720);
        box.SetPIG(0, 0, 1279, 720);
        box.SetPIG(0, 0, 1280, 719);
        assertFalse(box.isVideoFullScreen());
        // A rectangle larger than the window on every side counts as covering it, and
        // setVideoScale follows the same rule; the listener hears only changes, true once and then
        // false for 320x180, so setting full screen twice does not repeat the callback.
        box.SetPIG(-4, -4, 1290, 730);
        box.setVideoScale(0, 0, 1280, 720);
        assertTrue(box.isVideoFullScreen());
        box.setVideoScale(0, 0, 320, 180);
        assertEquals(List.of(true, false), heard);
    }

    @Test
    public void boxEventsStoragePowerDownAndParentalPassword() throws Exception {
        start(URL);
        // A media mount broadcast reaches the page as event 1 with code 112, and an unmount as
        // code 113; idle lets the receiver run on the main looper.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/usb")));
        idle(0);
        assertEquals(FIRE + "1)", lastJs());
        assertEquals(112, keyCode());
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///mnt/usb")));
        idle(0);
        assertEquals(113, keyCode());
        // The power-down broadcast stops video that is playing.
        box.playUrl("http://127.0.0.1:1/live.ts", null);
        app.sendBroadcast(new Intent("com.echo.power.down"));
        idle(0);
        assertEquals(ShadowVideoView.STOP, shadowOf(vv).getCurrentVideoState());
        // The parental password is read when the page finishes loading, and is 0000 when the
        // setting is absent; after a pause and resume, the new setting value 4321 is pushed to the
        // page with the parent pass update script.
        client().onPageFinished(web, URL);
        assertEquals("0000", box.getCurrentParentPass());
        Settings.System.putString(act.getContentResolver(), "echo_parental_control_password", "4321");
        ctl.pause().resume();
        assertEquals("4321", this.<StbKeyPatch>js("StbKeyPatch").getCurrentParentPass());
        assertEquals(StbKeyPatch.getParentPassUpdateScript(), lastJs());
    }

    @Test
    public void boxEventRulesEjectPausedVideoAndUnchangedPassword() throws Exception {
        start(URL);
        // A setting written before the page has finished loading is not picked up on resume, so
        // the password stays empty.
        Settings.System.putString(act.getContentResolver(), "echo_parental_control_password", "1111");
        ctl.pause().resume();
        assertEquals("", box.getCurrentParentPass());
        // Eject is reported to the page like an unmount, with code 113.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///mnt/usb")));
        idle(0);
        assertEquals(113, keyCode());
        // Across removal, play, pause, power down and page finish, the count grows by one script.
        int before = Rec.js.size();
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///mnt/usb")));
        box.playUrl("http://127.0.0.1:1/vod.mp4", "");
        box.pause();
        app.sendBroadcast(new Intent("com.echo.power.down"));
        idle(0);
        // Power down leaves paused video paused instead of stopping it.
        assertEquals(ShadowVideoView.PAUSE, shadowOf(vv).getCurrentVideoState());
        client().onPageFinished(web, URL);
        assertEquals("1111", box.getCurrentParentPass());
        assertEquals(before + 1, Rec.js.size());
        // A resume with an unchanged password evaluates nothing.
        ctl.pause().resume();
        assertEquals(before + 1, Rec.js.size());
    }

    @Test
    public void pageApiActsThroughTheBox() {
        start(URL);
        StbWindowMgr mgr = js("StbWindowMgr");
        StbWebWindow win = js("StbWebWindow");
        // Window ids count open windows, starting at 0 with only the portal.
        assertEquals("0", win.windowId());
        mgr.openWebWindow("http://127.0.0.1:1/a");
        assertEquals("http://127.0.0.1:1/a", shadowOf(top()).getLastLoadedUrl());
        assertEquals(EchoBox.USER_AGENT, top().getSettings().getUserAgentString());
        // Each open adds a web view on top, carrying the box user agent; after two opens the id is
        // 2.
        mgr.openDownloadManager("http://127.0.0.1:1/d");
        assertEquals("http://127.0.0.1:1/d", shadowOf(top()).getLastLoadedUrl());
        assertEquals("2", win.windowId());
        StbDownloadManager dl = js("StbDownloadManager");
        // The download manager answers with an empty queue, and stop and delete both report true.
        assertEquals("[]", dl.GetQueueInfo("[1]"));
        assertTrue(dl.StopJob(1));
        assertTrue(dl.DeleteJob(1, false));
        // raiseWebWindow loads tempUrl from the config while no home page is set and the home page
        // once one is set; each raise adds a window, so two opens and two raises give id 4.
        box.mEchoConfig.setKey("tempUrl", "http://127.0.0.1:1/t");
        mgr.raiseWebWindow();
        assertEquals("http://127.0.0.1:1/t", shadowOf(top()).getLastLoadedUrl());
        utils.setHomePageUrl(act, "http://127.0.0.1:1/h");
        mgr.raiseWebWindow();
        assertEquals("http://127.0.0.1:1/h", shadowOf(top()).getLastLoadedUrl());
        assertEquals("4", win.windowId());
        // openWebFavorites loads into the portal web view itself instead of a new window, and
        // leaves tempUrl unchanged.
        mgr.openWebFavorites("http://127.0.0.1:1/f", "Fav");
        assertEquals("http://127.0.0.1:1/f", shadowOf(web).getLastLoadedUrl());
        assertEquals("http://127.0.0.1:1/t", box.getConfig("tempUrl"));
        STBScreenInfo screen = js("$$__screen");
        // Screen info reports 1080 by 720 here, not the width of the 1280-wide window.
        assertEquals(List.of(1080, 720), List.of(screen.getWidth(), screen.getHeight()));
        StbUpdate up = js("StbUpdate");
        // Each getPercents call moves the update on by 20 until it reports complete at 100, after
        // five reads; the cap of nine reads stops the loop if the update never completes.
        up.startUpdate(0, "/mnt/usb/update.img");
        assertEquals(StbUpdate.STATUS.FIRMWARE_UPDATING, up.getStatus());
        List<Integer> pct = new ArrayList<>();
        while (up.getStatus() != StbUpdate.STATUS.UPDATE_COMPLETE && pct.size() < 9)
            pct.add(up.getPercents());
        assertEquals(List.of(20, 40, 60, 80, 100), pct);
        assertEquals(100, up.getPercents());
        PvrManager pvr = js("PvrManager");
        // Two ids give a JSON array holding two empty-object strings.
        assertEquals("[\"{}\",\"{}\"]", pvr.GetTasksByIDs("3,4"));
    }

    @Test
    public void webWindowsCountOnlyOpenOnesAndBackClosesTheTop() {
        start(URL);
        StbWindowMgr mgr = js("StbWindowMgr");
        StbWebWindow win = js("StbWebWindow");
        mgr.raiseWebWindow();
        // With no home page set, raising loads the default address expected here.
        assertEquals("www.portal.example", shadowOf(top()).getLastLoadedUrl());
        utils.setHomePageUrl(act, "");
        mgr.openWebWindow("http://127.0.0.1:1/b");
        AdvancedWebView b = top();
        // the web view's own key handling is the device's; reach the window's key listener
        View.OnKeyListener k = ReflectionHelpers.getField(ReflectionHelpers.getField(b, "mListenerInfo"), "mOnKeyListener");
        // Back on key down and enter on key up are not consumed and the window stays; back on key
        // up closes the top window, removing it from its parent and dropping the id to 1.
        assertFalse(k.onKey(b, KEYCODE_BACK, new KeyEvent(ACTION_DOWN, KEYCODE_BACK)));
        assertFalse(k.onKey(b, KEYCODE_ENTER, new KeyEvent(ACTION_UP, KEYCODE_ENTER)));
        assertEquals("2", win.windowId());
        assertTrue(k.onKey(b, KEYCODE_BACK, new KeyEvent(ACTION_UP, KEYCODE_BACK)));
        assertNull(b.getParent());
        assertEquals("1", win.windowId());
        // Raising again loads the default address even after the home page was set to empty, so an
        // empty home page is treated as none.
        mgr.raiseWebWindow();
        assertEquals("www.portal.example", shadowOf(top()).getLastLoadedUrl());
        assertEquals("2", win.windowId());
    }
}
