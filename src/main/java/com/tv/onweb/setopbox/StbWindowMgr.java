/*
 * Exposes window-management calls to page JavaScript under the name StbWindowMgr. The calls that
 * open content all end on the set-top box cast to EchoBox: the openWebWindow forms,
 * openDownloadManager and raiseWebWindow reach startWebWithUrl, and openWebFavorites reaches
 * reloadWebView. The one piece of mutable state is bookmarksUrl, which setBookmarkImplUrl
 * replaces. The other methods log their arguments or return fixed answers.
 */
package com.tv.onweb.setopbox;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.tv.onweb.utils.utils;

public class StbWindowMgr extends STBJSInterface {

    public final static String JS_OBJECT_NAME = "StbWindowMgr";
    public final static String JS_OBJECT_TEMP_NAME = "$$__" + JS_OBJECT_NAME;
    public final static String DEFAULT_BOOKMARK = "http://mirror.leaseweb.net/speedtest/10mb.bin";
    /**
     * Holds DEFAULT_BOOKMARK until setBookmarkImplUrl replaces it.
     */
    public String bookmarksUrl = DEFAULT_BOOKMARK;
    /**
     * Passed by openDownloadManager as the second argument of openWebWindow.
     */
    public String downloadManagerName = "downloadManager";

    public StbWindowMgr(STBApiBase stb) {
        super(stb);
    }

    /*
     * LoadUrl only logs the url and builds an intent for it
     */
    @JavascriptInterface
    public void LoadUrl(String url) {
        localLogger(String.format("LoadUrl(%s)", url));
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
    }

    @JavascriptInterface
    public boolean IsWebWindowExist() {
        // A fixed true, returned without a log entry.
        return true;
    }

    @JavascriptInterface
    public boolean IsWebVkWindowExist() {
        localLogger ("IsWebVkWindowExist()");
        // A fixed false; no virtual keyboard window is reported.
        return false;
    }

    @JavascriptInterface
    public void VkSetFocus(boolean focus) {
    }

    @JavascriptInterface
    public void InitWebWindow(String url, String windowName) {
        localLogger (String.format ("InitWebWindow(%s, %s)", url, windowName));
    }

    // StbWindowMgr methods
    @JavascriptInterface
    public void openWebFavorites(String url, String title) {
        ((EchoBox) mMySetopBox).reloadWebView(url, title);
    }

    @JavascriptInterface
    public void openWebWindow(String url) {
        localLogger("createWebView: url = " + url);
        // Delegates with "_blank" as the second argument. The two-argument form only logs that
        // argument and opens url itself.
        openWebWindow(url, "_blank");
    }

    @JavascriptInterface
    public void openWebWindow(String url, String defaultUrl) {
        localLogger("openWebWindow() url=" + url + "/r/n defaultUrl=" + defaultUrl);
        // The cast requires that the box is an EchoBox, or it throws ClassCastException.
        EchoBox echoBox = (EchoBox) mMySetopBox;
        echoBox.startWebWithUrl(url);
    }

    /*
     * openDownloadManager(url) opens the url through openWebWindow
    */
    @JavascriptInterface
    public void openDownloadManager(String url) {
        // Exceptions from the delegate, such as the EchoBox cast failing, are printed here and not
        // passed back to the script.
        try {
            openWebWindow(url, downloadManagerName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void raiseWebWindow() {
        localLogger("raiseWebWindow()");
        EchoBox echoBox = (EchoBox) mMySetopBox;
        // Starts from the "tempUrl" config entry, with a fixed portal address as its fallback.
        String url = echoBox.mEchoConfig.getKey("tempUrl", "www.portal.example");
        String homePage = utils.getHomePageUrl(mMySetopBox.myActivity, "");
        // A stored home page takes precedence over the config value. A null or empty home page
        // keeps the "tempUrl" value; any non-empty home page replaces it.
        if (homePage != null && !homePage.isEmpty())
            url = homePage;
        echoBox.startWebWithUrl(url);
    }

    @JavascriptInterface
    public void setBookmarkImplUrl(String url) {
        localLogger("setBookmarkImplUrl: " + url);
        // Stored without checks, so null or an empty string is accepted as is.
        bookmarksUrl = url;
    }

    @JavascriptInterface
    public void setVirtualKeyboardImplUrl(String url) {
        localLogger(String.format("setVirtualKeyboardImplUrl(%s)", url));
    }

    @JavascriptInterface
    public void closeWebWindow() {
        localLogger("closeWebWindow()");
    }

    @JavascriptInterface
    public void addBrowserBookmark() {
        localLogger("addBrowserBookmark()");
    }

    @JavascriptInterface
    public void SetVirtualKeyboardCoord(String url, int x, int y) {
        localLogger(String.format("SetVirtualKeyboardCoord(%s, %d, %d)", url, x, y));
    }

    @JavascriptInterface
    public void windowHide(int windowID) {
        localLogger("windowHide id=" + windowID);
    }

    @JavascriptInterface
    public void showBrowserBookmarks() {
        localLogger("showBrowserBookmarks");
    }

    @JavascriptInterface
    public void showPortalWindow() {
        localLogger("showPortalWindow");
    }

    @JavascriptInterface
    public void openMediaPlayer(String path, String text) {
        localLogger(String.format("openMediaPlayer(%s, %s)", path, text));
    }
}
