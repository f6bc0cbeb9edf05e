/*
 * Translates Android remote-control key codes into synthetic browser key events for page script.
 * The constructor loads a patch script asset into mInjectScript and fills the static
 * mKeyCode2Event table with STBKeyEvent strings. getKeyDownEventScript and getKeyUpEventScript
 * store the matched string in the static mCurrentKeyData and return a javascript: URL that calls
 * window.stb_injector.fireEvent, and getCurrentKeyData hands that stored string back to page
 * script. Because the slot is shared, each returned URL must run before the next lookup overwrites
 * it. The other helpers return fixed URLs or pass script data on to the set-top box object.
 */
package com.tv.onweb.setopbox;

import android.app.Activity;
import android.content.res.AssetManager;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class StbKeyPatch extends STBJSInterface {
    public static final String JS_OBJECT_NAME = "StbKeyPatch";
    public static final String JS_OBJECT_TEMP_NAME = "$$__StbKeyPatch";

    /**
     * Static, so every instance shares one table; each constructor clears it and refills it with
     * the same entries.
     */
    private static Map<Integer, String> mKeyCode2Event = new HashMap<Integer, String>();
    /**
     * Holds the event string from the most recent lookup and is the only way key data reaches
     * getCurrentKeyData; a lookup with an unmapped code resets it to "".
     */
    private static String mCurrentKeyData = "";

    public StbKeyPatch(STBApiBase mStb) {
        super(mStb);
        mInjectScript = injectLocalJs(mStb.myActivity, "js/keyboard_patch.js");
        initKeyEvents();
    }

    private void initKeyEvents() {
        mKeyCode2Event.clear();
        String keyLeft = new STBKeyEvent(37, 37).toString();
        String keyUp = new STBKeyEvent(38, 38).toString();
        String keyRight = new STBKeyEvent(39, 39).toString();
        String keyDown = new STBKeyEvent(40, 40).toString();
        String keyEnter = new STBKeyEvent(13, 13).toString();
        String keyBack = new STBKeyEvent(8, 8).toString();
        String keyPLeft = new STBKeyEvent(33, 33).toString();
        String keyPRight = new STBKeyEvent(34, 34).toString();
        String keyRed = new STBKeyEvent(70, 'f', 70, 70, true, false, false).toString();
        String keyGreen = new STBKeyEvent(66, 'b', 66, 66, true, false, false).toString();
        String keyYellow = new STBKeyEvent(83, 'S', 83, 83, true, false, false).toString();
        String keyBlue = new STBKeyEvent(82, 'R', 82, 82, true, false, false).toString();
        String keyEsc = new STBKeyEvent(27, 27).toString();
        String keyMenu = new STBKeyEvent(122, 'z', 122, 122, false, true, false).toString();
        String keyHome = new STBKeyEvent(116, 't', 116, 116, false, true, false).toString();
        String keyTab = new STBKeyEvent(9, 9).toString();
        String keySTab = new STBKeyEvent(9, 9, false, false, true).toString();
        String keyStop = new STBKeyEvent(120, 120, false, true, false).toString();
        String keyRewind = new STBKeyEvent(121, 121, false, true, false).toString();
        String keyInfo = new STBKeyEvent(119, 119, false, true, false).toString();
        String keyPortal = new STBKeyEvent(123, 123, false, true, false).toString();
        String keyAudio = new STBKeyEvent(117, 117, false, true, false).toString();
        String keyAnlg = new STBKeyEvent(89, 89, false, true, false).toString();
        String keyZoomPlus = new STBKeyEvent(43, '+', 107, 107, false, false, false).toString();
        String keyZoomMinus = new STBKeyEvent(45, '-', 109, 109, false, false, false).toString();
        String keyBtnF1 = new STBKeyEvent(112, 112, false, true, false).toString();
        String keyBtnF2 = new STBKeyEvent(113, 113, false, true, false).toString();
        String keyBtnF3 = new STBKeyEvent(114, 114, false, true, false).toString();
        String keyBtnF4 = new STBKeyEvent(115, 115, false, true, false).toString();
        String keyZERO = new STBKeyEvent(0x30, 0x30).toString();
        String keyONE = new STBKeyEvent(0x31, 0x31).toString();
        String keyTWO = new STBKeyEvent(0x32, 0x32).toString();
        String keyTHREE = new STBKeyEvent(0x33, 0x33).toString();
        String keyFOUR = new STBKeyEvent(0x34, 0x34).toString();
        String keyFIVE = new STBKeyEvent(0x35, 0x35).toString();
        String keySIX = new STBKeyEvent(0x36, 0x36).toString();
        String keySEVEN = new STBKeyEvent(0x37, 0x37).toString();
        String keyEIGHT = new STBKeyEvent(0x38, 0x38).toString();
        String keyNINE = new STBKeyEvent(0x39, 0x39).toString();
        String keyHelp = new STBKeyEvent(2192, 2192).toString();
        String keyRe = new STBKeyEvent(2070, 2070).toString();
        String keyFor = new STBKeyEvent(2066, 2066).toString();
        String keyRec = new STBKeyEvent(2082, 2082).toString();
        String keyPlay = new STBKeyEvent(2076, 2076).toString();

        // Keys are Android KeyEvent codes; a code put twice keeps its last value, and any code
        // missing here makes the event-script getters return empty strings.
        mKeyCode2Event.put(KeyEvent.KEYCODE_PROG_RED, keyBtnF1); // F1
        mKeyCode2Event.put(KeyEvent.KEYCODE_PROG_GREEN, keyBtnF2); // F2
        mKeyCode2Event.put(KeyEvent.KEYCODE_PROG_YELLOW, keyBtnF3); // F3
        mKeyCode2Event.put(KeyEvent.KEYCODE_PROG_BLUE, keyBtnF4); // F4
        // KEYCODE_MOVE_HOME gets the same event string as KEYCODE_PROG_BLUE, so page script
        // receives identical data for the two buttons.
        mKeyCode2Event.put(KeyEvent.KEYCODE_MOVE_HOME, keyBtnF4);

        mKeyCode2Event.put(KeyEvent.KEYCODE_BACK, keyEsc);

        mKeyCode2Event.put(KeyEvent.KEYCODE_CHANNEL_UP, keyTab); // TAB key
        mKeyCode2Event.put(KeyEvent.KEYCODE_CHANNEL_DOWN, keySTab); // tab key back

        mKeyCode2Event.put(KeyEvent.KEYCODE_MENU, keyMenu);

        mKeyCode2Event.put(KeyEvent.KEYCODE_BUTTON_7, keyInfo);

        mKeyCode2Event.put(KeyEvent.KEYCODE_BUTTON_5, keyAnlg);

        mKeyCode2Event.put(KeyEvent.KEYCODE_VOLUME_MUTE, keyHelp);
        mKeyCode2Event.put(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, keyRe);
        mKeyCode2Event.put(KeyEvent.KEYCODE_MEDIA_REWIND, keyFor);
        mKeyCode2Event.put(KeyEvent.KEYCODE_MEDIA_STOP, keyRec);
        mKeyCode2Event.put(KeyEvent.KEYCODE_APOSTROPHE, keyPlay);
        mKeyCode2Event.put(KeyEvent.KEYCODE_DPAD_RIGHT, keyRe);

        mKeyCode2Event.put(KeyEvent.KEYCODE_DPAD_LEFT, keyFor);
        mKeyCode2Event.put(KeyEvent.KEYCODE_DPAD_UP, keyUp);
        mKeyCode2Event.put(KeyEvent.KEYCODE_DPAD_DOWN, keyDown);

        mKeyCode2Event.put(KeyEvent.KEYCODE_DPAD_CENTER, keyBlue);
    }

    /**
     * A mapped code returns the fireEvent(1) URL. An unmapped code returns "" and clears
     * mCurrentKeyData, so callers must treat an empty result as nothing to load.
     */
    public static String getKeyDownEventScript(int keyCode) {

        String keyData = mKeyCode2Event.get(keyCode);
        if (keyData != null) {
            mCurrentKeyData = keyData;
            return "javascript:window.stb_injector.fireEvent(1)";
        } else {
            mCurrentKeyData = "";
            return "";
        }
    }

    /**
     * Uses the same lookup as the key-down path, but the URL passes 2 to fireEvent, so pressing
     * and releasing one key leaves the same string in mCurrentKeyData.
     */
    public static String getKeyUpEventScript(int keyCode) {
        String keyData = mKeyCode2Event.get(keyCode);
        if (keyData != null) {
            mCurrentKeyData = keyData;
            return "javascript:window.stb_injector.fireEvent(2)";
        } else {
            mCurrentKeyData = "";
            return "";
        }
    }

    /**
     * Reuses the key-down channel to signal a mount: it stores a fixed STBKeyEvent string and
     * returns the fireEvent(1) URL, so it overwrites any pending key data just as a key press
     * would.
     */
    public static String getStorageMountScript() {
        String keyData = new STBKeyEvent(112, 112, true, false, false).toString();
        if (keyData != null) {
            mCurrentKeyData = keyData;
            return "javascript:window.stb_injector.fireEvent(1)";
        } else {
            mCurrentKeyData = "";
            return "";
        }
    }

    /**
     * Works like the mount script; the two differ only in the stored event string (113 here, 112
     * there).
     */
    public static String getStorageUnMountScript() {
        String keyData = new STBKeyEvent(113, 113, true, false, false).toString();
        if (keyData != null) {
            mCurrentKeyData = keyData;
            return "javascript:window.stb_injector.fireEvent(1)";
        } else {
            mCurrentKeyData = "";
            return "";
        }
    }

    /**
     * These three return fixed URLs and, unlike the key scripts, store no key data.
     */
    public static String getGuiLayerScript() {
        return "javascript:window.stb_injector.getCurrentGuiPlace()";
    }

    public static String getMediaSubtitleScript() {
        return "javascript:window.stb_injector.setMediaSubtitles()";
    }

    public static String getParentPassUpdateScript() {
        return "javascript:window.stb_injector.updateParentPass()";
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void setLocalSubtitles(String buffer) {
        localLogger("setLocalSubtitles=" + buffer);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getCurrentParentPass() {
        localLogger("getCurrentParentPass");
        // The cast throws ClassCastException when mMySetopBox is not an EchoBox.
        return ((EchoBox)mMySetopBox).getCurrentParentPass();
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getCurrentKeyData() {
        localLogger("getCurrentKeyData =" + mCurrentKeyData);
        // Returns whatever the last key, mount or unmount lookup stored, or "" after an unmapped
        // key. The value persists until the next lookup, so repeated calls return it again.
        return mCurrentKeyData;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void setCurrentGuiPlace(String jsLayers2OpenClose) {
        localLogger("setCurrentGuiPlace =" + jsLayers2OpenClose);
        // Passes the script's string to the set-top box unchanged.
        mMySetopBox.setCurrentMenuName(jsLayers2OpenClose);
    }

    /**
     * Reads an asset fully into a string through a 1024-byte buffer using the platform default
     * charset; if the asset cannot be opened, the result is "".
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
            // Decoding happens only after all bytes are collected, so a multi-byte character split
            // across two 1024-byte reads is still decoded whole.
            jsScript = baos.toString();
            inputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsScript;
    }
}
