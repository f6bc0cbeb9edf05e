/*
 * Defines the player event codes and exposes event callbacks to page JavaScript. getEvent builds a
 * javascript: URL that passes a code to the page's stbEvent.onEvent, while the Java callback
 * methods only log what they receive.
 */
package com.tv.onweb.setopbox;

import android.webkit.JavascriptInterface;

public class StbEvent extends STBJSInterface {
    public static final String JS_OBJECT_NAME = "StbEvent";
    public static final String JS_OBJECT_TEMP_NAME = "$$__StbEvent";

    public static final int STB_EVENT_NO_ERROR = 0;
    public static final int STB_EVENT_EOF = 1;
    public static final int STB_EVENT_GOT_INFO = 2;
    public static final int STB_EVENT_PLAY_START = 4;
    public static final int STB_EVENT_PLAY_ERROR = 5; // если не можем проиграть контент
    public static final int STB_EVENT_DUAL_MONO_AC3 = 6;
    public static final int STB_EVENT_GOT_VIDEO_INFO = 7;
    public static final int STB_EVENT_SUBTITLE_LOAD_ERROR = 8; // не удалось загрузить субтитры


    /**
     * Both constants share -1, so a received -1 cannot tell them apart.
     */
    public static final int STB_EVENT_NONBLOCKING = -1;
    public static final int STB_EVENT_EXT_PROTOCOL_EVENT = -1;


    public int event = 0;

    public StbEvent(STBApiBase mStb) {
        super(mStb);
    }

    /**
     * Builds a javascript: URL with the code inserted as a plain integer; for example,
     * getEvent(STB_EVENT_PLAY_START) gives "javascript:stbEvent.onEvent(4)".
     */
    static public String getEvent(int event) {
        return "javascript:stbEvent.onEvent(" + event + ")";
    }

    @JavascriptInterface
    public void onEvent(int event) {
        localLogger("onEvent: " + event);
    }

    @JavascriptInterface
    public void onInternetStateChange() {
        localLogger("onInternetStateChange()");
    }

    @JavascriptInterface
    public void onMediaAvailable() {
        localLogger("onMediaAvailable()");
    }

    @JavascriptInterface
    public void onNetworkStateChange() {
        localLogger("onNetworkStateChange()");
    }

    @JavascriptInterface
    public void onPortalEvent(String cmd) {
        localLogger(String.format("onPortalEvent(%s)", cmd));
    }

    @JavascriptInterface
    public void onScreenSaverOverride() {
        localLogger("onScreenSaverOverride()");
    }

    @JavascriptInterface
    public void onWebBrowserProgress(int pct) {
        // %s formats the int through its string form, so 75 logs as "onWebBrowserProgress(75)".
        localLogger(String.format("onWebBrowserProgress(%s)", pct));
    }

    @JavascriptInterface
    public void onWindowActivated() {
        localLogger("onWindowActivated()");
    }
}
