/*
 * Exposes time-shift controls to page JavaScript under the name TimeShift. Every method only logs
 * its name and arguments, except ExitTimeShiftAndSaveDuration, which does nothing. The
 * int-returning methods answer 0 whatever they are given. The class keeps no state that changes
 * between calls.
 */
package com.tv.onweb.setopbox;

import android.webkit.JavascriptInterface;

public class TimeShift extends STBJSInterface {

    public final static String JS_OBJECT_NAME = "TimeShift";
    public final static String JS_OBJECT_TEMP_NAME = "$$__" + JS_OBJECT_NAME;

    /**
     * Setting-key names; the setters SetTimeShiftFolder and SetTimeShiftDurationMax log their
     * values and do not store them under these keys.
     */
    public final static String TIMESHIFT_FOLDER = "TimeShiftFolder";
    public final static String TIMESHIFT_DURATION_MAX = "TimeShiftDurationMax";

    /**
     * Instance field named like the class, with the same text as JS_OBJECT_NAME.
     */
    public String TimeShift = "TimeShift";

    public TimeShift (STBApiBase stb) {
        super(stb);
    }

    @JavascriptInterface
    public void SetMaxDuration(int duration) {
        localLogger("SetMaxDuration: " + duration);
    }

    @JavascriptInterface
    public void SetSlidingMode(boolean enabled) {
        localLogger("SetSlidingMode(mode: " + enabled + ")");
    }

    @JavascriptInterface
    public void SetTimeShiftSlidingMode(int mode) {
        localLogger("SetTimeShiftSlidingMode: " + mode);
    }

    /*
     * TimeShiftEnter only logs the duration and returns 0
     */
    @JavascriptInterface
    public int TimeShiftEnter(int duration) {
        localLogger("TimeShiftEnter: " + duration);
        return 0;
    }

    @JavascriptInterface
    public int TimeShiftExit() {
        localLogger("TimeShiftExit");
        // Returns 0 like the other int-returning calls, with nothing to exit.
        return 0;
    }

    @JavascriptInterface
    public int TimeShiftExitAndSave(String location, String name) {
        // A null location or name is concatenated as the text "null"; the result is still 0.
        localLogger("TimeShiftExitAndSave(path: " + location + ", name: " + name + ")");
        return 0;
    }

    @JavascriptInterface
    public int TimeShiftExitAndSaveDuration(String location, String name, int duration) {
        localLogger("TimeShiftExitAndSaveDuration(path: " + location + ", name: " + name + ", duration: " + duration + ")");
        return 0;
    }

    /**
     * The argument-free variants log only their own name.
     */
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

    /**
     * Takes place and minutes and ignores both; unlike the other methods it writes no log entry.
     */
    @JavascriptInterface
    public void ExitTimeShiftAndSaveDuration(String place, int minutes)
    {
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
    public void SetTimeShiftFolder(String folder) {
        localLogger("SetTimeShiftFolder: " + folder);
    }

    @JavascriptInterface
    public void SetTimeShiftDurationMax(int duration) {
        localLogger("SetTimeShiftDurationMax: " + duration);
    }
}
