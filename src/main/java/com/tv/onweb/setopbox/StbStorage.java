/*
 * Exposes getItem, setItem and removeItem to page JavaScript. Each call logs its key and any
 * value, getItem answers with an empty string, and no value is kept between calls.
 */
package com.tv.onweb.setopbox;

import android.webkit.JavascriptInterface;

public class StbStorage extends STBJSInterface {
    public StbStorage(STBApiBase mStb) {
        super(mStb);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getItem(String key) {
        localLogger("getItem(" + key  + "): ");
        return "";
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void setItem(String key, String value) {
        localLogger("setItem(" + key  + ", " + value + ")");
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void removeItem(String key) {
        localLogger("removeItem(" + key  + ")");
    }
}
