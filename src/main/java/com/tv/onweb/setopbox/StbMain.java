package com.tv.onweb.setopbox;

import android.webkit.JavascriptInterface;

/**
 * The box's main object for page script: the player and the box's facts, handed on to the box.
 */
public class StbMain extends STBJSInterface {

    public final static String JS_OBJECT_NAME = "gSTB";

    public StbMain(STBApiBase stb) {
        super(stb);
        isMain = true;
    }

    @JavascriptInterface
    public void PlayUrl(String url, String userAgent) {
        localLogger(String.format("PlayUrl(%s, %s)", url, userAgent));
        mMySetopBox.playUrl(url, userAgent);
    }

    @JavascriptInterface
    public void StopVideo() {
        localLogger("StopVideo()");
        mMySetopBox.stopVideo();
    }

    @JavascriptInterface
    public void Pause() {
        localLogger("Pause()");
        mMySetopBox.pause();
    }

    @JavascriptInterface
    public void StartVideo() {
        localLogger("StartVideo()");
        mMySetopBox.startVideo();
    }

    @JavascriptInterface
    public void InitPlayer() {
        localLogger("InitPlayer()");
        mMySetopBox.initPlayer();
    }

    @JavascriptInterface
    public boolean IsPlaying() {
        localLogger("IsPlaying()");
        return mMySetopBox.isPlaying();
    }

    @JavascriptInterface
    public void SeekVideo(int pos) {
        localLogger("SeekVideo: " + pos);
        mMySetopBox.seekVideo(pos);
    }

    @JavascriptInterface
    public int GetCurrentVideoPos() {
        localLogger("GetCurrentVideoPos()");
        return mMySetopBox.getCurrentVideoPos();
    }

    @JavascriptInterface
    public int GetCurrentDuration() {
        localLogger("GetCurrentDuration()");
        return mMySetopBox.getCurrentDuration();
    }

    @JavascriptInterface
    public int SetPIG(int x, int y, int width, int height) {
        localLogger(String.format("SetPIG(%d, %d, %d, %d)", x, y, width, height));
        return mMySetopBox.SetPIG(x, y, width, height);
    }

    @JavascriptInterface
    public void SetVideoScale(int x, int y, int width, int height) {
        localLogger(String.format("SetVideoScale(%d, %d, %d, %d)", x, y, width, height));
        mMySetopBox.setVideoScale(x, y, width, height);
    }

    @JavascriptInterface
    public void SetAspect(int aspect) {
        localLogger("SetAspect: " + aspect);
        mMySetopBox.SetAspect(aspect);
    }

    @JavascriptInterface
    public void SetVolume(int volume) {
        localLogger("SetVolume: " + volume);
        mMySetopBox.setVolume(volume);
    }

    @JavascriptInterface
    public void SetTopWindow(int topWindow) {
        localLogger("SetTopWindow: " + topWindow);
        mMySetopBox.setTopWindow(topWindow);
    }

    @JavascriptInterface
    public String GetMacAddress() {
        localLogger("GetMacAddress()");
        return mMySetopBox.getMacAddress();
    }

    @JavascriptInterface
    public String GetSerialNumber() {
        localLogger("GetSerialNumber()");
        return mMySetopBox.getSerialNumber();
    }

    @JavascriptInterface
    public String GetUUID() {
        localLogger("GetUUID()");
        return mMySetopBox.getUUID();
    }

    @JavascriptInterface
    public String GetUUID2() {
        localLogger("GetUUID2()");
        return mMySetopBox.getUUID2();
    }

    @JavascriptInterface
    public String GetFirmwareVersion() {
        localLogger("GetFirmwareVersion()");
        return mMySetopBox.getFirmwareVersion();
    }

    @JavascriptInterface
    public String GetHardwareVesion() {
        localLogger("GetHardwareVesion()");
        return mMySetopBox.getHardwareVesion();
    }

    @JavascriptInterface
    public String GetName() {
        localLogger("GetName()");
        return mMySetopBox.getName();
    }

    @JavascriptInterface
    public String GetConfig(String key) {
        localLogger("GetConfig: " + key);
        return mMySetopBox.getConfig(key);
    }

    @JavascriptInterface
    public boolean IsWifiOn() {
        localLogger("IsWifiOn()");
        return mMySetopBox.isWifiOn();
    }

    @JavascriptInterface
    public boolean IsEthernetOn() {
        localLogger("IsEthernetOn()");
        return mMySetopBox.isEthernetOn();
    }

    @JavascriptInterface
    public String GetUserAgentString() {
        localLogger("GetUserAgentString()");
        return mMySetopBox.getUserAgentString();
    }

    @JavascriptInterface
    public int GetWindowWidth() {
        localLogger("GetWindowWidth()");
        return mMySetopBox.getWindowWidth();
    }

    @JavascriptInterface
    public int GetWindowHeight() {
        localLogger("GetWindowHeight()");
        return mMySetopBox.getWindowHeight();
    }
}
