/*
 * Abstract base for one set-top-box model. Subclasses report device identity, network state,
 * resolutions, user agents and config values, and they drive video playback and the web view. The
 * constructor stores the Activity and then calls onInit. The JS interface objects hold this
 * instance and use its DEBUG flag to gate their logging.
 */
package com.tv.onweb.setopbox;

import android.app.Activity;

import com.tv.onweb.bean.JsInjectionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class STBApiBase {

    /**
     * STBJSInterface.localLogger checks this flag, and while it is false every localLogger call
     * returns without logging.
     */
    public boolean DEBUG = false;

    protected Map<String, String> screenSize = new HashMap<String, String>();

    protected Map<String, String> userAgentList = new HashMap<String, String>();

    protected List<JsInjectionInfo> apiList = new ArrayList<JsInjectionInfo>();

    protected Integer windowHeight = null;

    protected Integer windowWidth = null;

    protected Integer densityDpi = 240;

    public Activity myActivity;

    /**
     * onInit runs inside this constructor, before a subclass's field initializers and constructor
     * body, so it sees that subclass's fields still at default values. Fields declared in this
     * class are already set.
     */
    public STBApiBase(Activity mApp) {
        myActivity = mApp;
        onInit();
    }

    /**
     * Returns the live list, not a copy, so changes a caller makes show up here.
     */
    public List<JsInjectionInfo> getApiList() {
        return apiList;
    }

    public abstract String getName();

    public abstract Integer getWindowHeight();

    public abstract Integer getWindowWidth();

    public abstract void setCurrentMenuName(String menuName);

    public abstract String getUUID();

    public abstract String getUUID2();

    public abstract String getMacAddress();

    public abstract String getFirmwareVersion();

    public abstract String getHardwareVesion();

    public abstract String getSerialNumber();

    public abstract boolean isWifiOn();

    public abstract boolean isEthernetOn();

    public abstract String getConfig(String key);

    public abstract String runCli(String cli);

    public abstract void setVolume(int volume);

    public abstract String getUserAgentString();

    public abstract Map<String, String> getStbUserAgentList();

    public abstract Map<String, String> getDisplayResolutions();

    public abstract Map<String, String> getVideoResolutions();

    public abstract void startVideo();

    public abstract void stopVideo();

    public abstract void playUrl(String url, String userAgent);

    public abstract boolean isPlaying();

    public abstract void initPlayer();

    public abstract void startWebWithUrl(String url);

    public abstract void pause();

    public abstract void setTopWindow(int topWindow);

    public abstract void SetAspect(int aspect);

    public abstract int SetPIG(int x, int y, int width, int height);

    public abstract int getCurrentVideoPos();

    public abstract int getCurrentDuration();

    public abstract void setVideoScale(int x, int y, int width, int height);

    public abstract void seekVideo(int pos);

    public abstract void updateScreenConfig();

    public abstract void reloadWebView(String url, String data);

    public abstract void onUrlStarted(String url);
    public abstract void onUrlFinished(String url);
    public abstract void onInit();
    public abstract void onDestroy();

}
