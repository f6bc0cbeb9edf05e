/*
 * Base for objects a web view exposes to page JavaScript. Each holds its STBApiBase, logs only
 * while that object's DEBUG is true, and offers initialized and injected flags that script can
 * read and set. getMethods lists a subclass's annotated method names. getVariable reads a
 * subclass's declared constant by reflection to supply its JavaScript names.
 */
package com.tv.onweb.setopbox;

import android.util.Log;
import android.webkit.JavascriptInterface;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONArray;

public abstract class STBJSInterface {

    protected String TAG = "STBJSInterface";

    protected STBApiBase mMySetopBox;

    protected boolean initialized = false;

    protected boolean injected = true;

    protected boolean isMain = false;

    protected boolean needRecreate = false;

    protected String mInjectScript = "";

    public String getmInjectScript() {
        return mInjectScript;
    }

    public STBJSInterface(STBApiBase mStb) {
        mMySetopBox = mStb;
    }

    /**
     * A hook for a subclass that sets itself up; the base has nothing to set up.
     */
    public void init() {
    }

    /**
     * The script that maps this object's methods into the page, "" when it needs none.
     */
    public String getMappedMethods() {
        return "";
    }

    public void localLogger(String logInfo) {

        if (mMySetopBox.DEBUG==false) return;
        Log.d(TAG, logInfo);
    }

    @JavascriptInterface
    public String __noSuchMethod__(String name, String args) {
        Log.d("__noSuchMethod__", name + "   /" + args);
        // Logs the missing method's name and its arguments, then returns args unchanged as the
        // result.
        return args;
    }

    @JavascriptInterface
    public boolean getInjected() {
        return injected;
    }

    @JavascriptInterface
    public boolean isInitialized() {
        return initialized;
    }

    @JavascriptInterface
    public void setInitialized(boolean b) {
        initialized = b;
    }

    @JavascriptInterface
    public boolean setInjected(boolean b) {
        injected = b;
        return injected;
    }

    public static JSONArray getMethods(STBJSInterface jsInterface) {
        JSONArray names = new JSONArray();
        // getMethods includes inherited public methods, so the list also holds this base's
        // annotated ones such as getInjected and __noSuchMethod__, in no fixed order.
        Method[] methods = jsInterface.getClass().getMethods();
        if (methods != null)
            for (Method method : methods) {
                if (method.isAnnotationPresent(JavascriptInterface.class)) {
                    names.put(method.getName());
                }
            }
        return names;
    }

    public String getVariable(String name) {
        Class<?> stubClass = getClass();
        Field field = null;

        try {
            // getDeclaredField searches only the runtime class, not its parents, so a subclass
            // without the field makes the catch return "". A null field value also ends in the
            // catch.
            field = stubClass.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(this).toString();
        } catch (Exception e) {
            localLogger(getClass().getName());
            e.printStackTrace();
            return "";
        }
    }

    public String getJSObjectName() {
        return getVariable("JS_OBJECT_NAME");

    }

    public String getJSObjectTempName() {
        return getVariable("JS_OBJECT_TEMP_NAME");
    }

}
