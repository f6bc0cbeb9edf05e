package com.tv.onweb.setopbox;

import android.webkit.JavascriptInterface;

/**
 * Time-shift calls from page script. Every method here only logs, and the int-returning ones
 * always return 0.
 */
public class TimeShift extends STBJSInterface {

    public final static String JS_OBJECT_NAME = "TimeShift";
    /**
     * This gives "$$__TimeShift".
     */
    public final static String JS_OBJECT_TEMP_NAME = "$$__" + JS_OBJECT_NAME;

    public final static String TIMESHIFT_FOLDER = "TimeShiftFolder";
    public final static String TIMESHIFT_DURATION_MAX = "TimeShiftDurationMax";

    public String TimeShift = "TimeShift";

    public TimeShift (STBApiBase stb) {
        super(stb);
    }

    @JavascriptInterface
    public void SetMaxDuration(int num) {
        localLogger("SetMaxDuration: " + num);
    }

    @JavascriptInterface
    public void SetSlidingMode(boolean num) {
        // The boolean form of the sliding mode. SetTimeShiftSlidingMode takes an int instead.
        localLogger("SetSlidingMode(mode: " + num + ")");
    }

    @JavascriptInterface
    public void SetTimeShiftSlidingMode(int num) {
        localLogger("SetTimeShiftSlidingMode: " + num);
    }

    /*
     * TimeShiftEnter only logs the duration and returns 0
     */
    @JavascriptInterface
    public int TimeShiftEnter(int num) {
        localLogger("TimeShiftEnter: " + num);
        return 0;
    }

    @JavascriptInterface
    public int TimeShiftExit() {
        localLogger("TimeShiftExit");
        return 0;
    }

    @JavascriptInterface
    public int TimeShiftExitAndSave(String location, String name) {
        localLogger("TimeShiftExitAndSave(path: " + location + ", name: " + name + ")");
        return 0;
    }

    @JavascriptInterface
    public int TimeShiftExitAndSaveDuration(String location, String name, int duration) {
        localLogger("TimeShiftExitAndSaveDuration(path: " + location + ", name: " + name + ", duration: " + duration + ")");
        return 0;
    }

    @JavascriptInterface
    public void EnterTimeShift()
    {
        localLogger ("EnterTimeShift");
    }

    @JavascriptInterface
    public void ExitTimeShift()
    {
        localLogger ("ExitTimeShift");
    }

    @JavascriptInterface
    public void ExitTimeShiftAndSave()
    {
        localLogger ("ExitTimeShiftAndSave");
    }

    @JavascriptInterface
    public void ExitTimeShiftAndSaveDuration(String place, int minutes)
    {
        Integer myInt = minutes;
    }

    @JavascriptInterface
    public void TimeShiftOn() {
        localLogger("TimeShiftOn");
    }

    @JavascriptInterface
    public void TimeShiftOff() {
        localLogger("TimeShiftOff");
    }

    @JavascriptInterface
    public void SetTimeShiftFolder(String num) {
        localLogger("SetTimeShiftFolder: " + num);
    }

    @JavascriptInterface
    public void SetTimeShiftDurationMax(int num) {
        localLogger("SetTimeShiftDurationMax: " + num);
    }
}
