/*
 * Bridges screen queries from page JavaScript to Java. The constructor loads a script asset into
 * mInjectScript, and the @JavascriptInterface getters report the public screen fields, so
 * availWidth and availHeight are what page script sees. moveTo, resizeTo, init and
 * getKeyboardBuffer do no work.
 */
package com.tv.onweb.setopbox;

import android.app.Activity;
import android.content.res.AssetManager;
import android.webkit.JavascriptInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class STBScreenInfo extends STBJSInterface {
    private static String JS_RECREATE_TEMPLATE;

    public static final String JS_OBJECT_TEMP_NAME = "$$__screen";

    public STBScreenInfo(STBApiBase mStb) {
        super(mStb);
        // The script text is read once, at construction; if the asset cannot be opened,
        // mInjectScript ends up as an empty string.
        mInjectScript = injectLocalJs(mStb.myActivity, "js/screen_api_template.js");
    }

    /**
     * Reads a whole asset as text through a 1024-byte buffer and decodes it with the platform
     * default charset via ByteArrayOutputStream.toString(). For example, a 2500-byte file is
     * copied as 1024, 1024 and 452 bytes before read returns -1.
     */
    private String injectLocalJs(Activity mApp, String script_file) {
        String jsScript = "";
        AssetManager am = mApp.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = am.open(script_file);
            byte[] buffer = new byte[1024];
            int size = 0;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while (true) {
                try {
                    size = inputStream.read(buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                    size = 0;
                }
                // a failed read ends the script as well
                if (size <= 0)
                    break;
                baos.write(buffer, 0, size);
            }
            jsScript = baos.toString();
            inputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsScript;
    }

    @Override
    public void init() {
    }

    @Override
    public String getMappedMethods() { return JS_RECREATE_TEMPLATE; }

    @JavascriptInterface
    public void moveTo(int x, int y) {
    }

    @JavascriptInterface
    public void resizeTo(int width, int height) {
    }

    /**
     * Экранные размеры
     * availHeight - Screen height
     * availWidth - Screen width
     * colorDepth - Color depth of a screen
     */
    public int availHeight = 720;
    public int availWidth = 1080;
    public int colorDepth = 32;

    private int height = 720;
    private int width = 1080;

    @JavascriptInterface
    public int getHeight() {
        localLogger("getHeight ");
        // Returns availHeight (720 by default), not the private height field, so changing
        // availHeight changes what page script receives.
        return availHeight;
    }

    @JavascriptInterface
    public int getWidth() {
        localLogger("getWidth ");
        return availWidth;
    }

    @JavascriptInterface
    public String getKeyboardBuffer(){
        return "";
    }
}
