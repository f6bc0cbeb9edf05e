/*
 * Exposes browser-window controls to page JavaScript under the name StbWebWindow, with every
 * method reporting its call through the inherited localLogger. Navigation, focus, zoom and
 * full-screen calls only log; getCurrentUrl answers with an empty string. windowId is the one
 * method that reads set-top box state: it casts the box to EchoBox, calls checkBoxState, then
 * reads the top window number. The two-argument messageSend passes an empty body on to the
 * three-argument form, which only logs.
 */
package com.tv.onweb.setopbox;

import android.webkit.JavascriptInterface;

public class StbWebWindow extends STBJSInterface {

    public final static String JS_OBJECT_NAME = "StbWebWindow";
    /**
     * Prefixes the object name with "$$__", giving "$$__StbWebWindow".
     */
    public final static String JS_OBJECT_TEMP_NAME = "$$__" + JS_OBJECT_NAME;

    public StbWebWindow (STBApiBase stb) {
        super(stb);
    }

    @JavascriptInterface
    public void NavigateBack ()
    {
        localLogger ("NavigateBack()");

    }

    @JavascriptInterface
    public void NavigateForward ()
    {
        localLogger ("NavigateForward");
    }

    @JavascriptInterface
    public void ReloadDocument ()
    {
        localLogger ("ReloadDocument()");
    }

    @JavascriptInterface
    public void StopLoading()
    {
        localLogger ("StopLoading()");
    }

    @JavascriptInterface
    public void close()
    {
        // Any exception raised while logging is caught and logged again with its stack trace, so
        // it never reaches the calling script.
        try {
            localLogger("close()");
        }
        catch (Exception e) {
            localLogger (e.getMessage());
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public String getCurrentUrl()
    {
        localLogger ("getCurrentUrl()");
        // Returns "" whatever page is loaded.
        return "";
    }

    @JavascriptInterface
    public void FocusTopWindow()
    {
        localLogger ("FocusTopWindow");
    }

    @JavascriptInterface
    public void FocusMiddleWindow()
    {
        localLogger ("FocusMiddleWindow()");
    }

    /*
     * SetFullScreenMode only logs the requested browser window mode.
     */
    @JavascriptInterface
    public void SetFullScreenMode(boolean state) {
        localLogger (String.format ("SetFullScreenMode(%s)", state));
    }

    @JavascriptInterface
    public void SetZoomFactor(int zoomFactor) {
        localLogger (String.format ("SetZoomFactor(%s", zoomFactor));
    }

    @JavascriptInterface
    public void ToggleFullScreenMode() {
        localLogger ("ToggleFullScreenMode()");
    }

    @JavascriptInterface
    public String windowId() {
        localLogger ("windowId():-localLogger-window-id-");
        // The cast requires that the box given to the constructor is an EchoBox; any other
        // STBApiBase throws ClassCastException here.
        EchoBox echoBox = (EchoBox)mMySetopBox;
        // checkBoxState runs before mTopWindowNumber is read.
        echoBox.checkBoxState();
        // The number goes to JavaScript as a decimal string, so 3 becomes "3".
        return Integer.toString (echoBox.mTopWindowNumber);
    }

    /*
     * messages is a JS hook, provides JS call API access to native functionality
     *  -- messages.send(window, message, body)
     *  -- messages.send(window, message)
     */
    @JavascriptInterface
    public void messageSend(int windowId, String message) {
        localLogger("messageSend =" + windowId + " message=" + message);
        // Forwards with an empty body, so a two-argument call writes two log lines, this one and
        // the one from the three-argument form.
        messageSend(windowId, message, "");
    }

    @JavascriptInterface
    public void messageSend(int windowId, String message, String body) {
        localLogger("messageSend window=" + windowId + " message=" + message + "body=" + body);
    }

    @JavascriptInterface
    public void stub (String string) {
        // Sends the text to the parent's localLogger unchanged, with no method name added.
        super.localLogger (string);
    }
}
