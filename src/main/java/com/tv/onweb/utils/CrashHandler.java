package com.tv.onweb.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Records an uncaught exception in the log and in a crash file in the app's files folder, then
 * hands it to the handler that was the default before. It never ends the process itself.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not make this handler its own successor.
        if (current != this)
            mDefaultHandler = current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        Log.e(TAG, "uncaught exception in thread " + thread.getName() + "\n" + trace);

        File crashFile = new File(mContext.getFilesDir(), "crash-" + System.currentTimeMillis() + ".log");
        try (FileWriter writer = new FileWriter(crashFile)) {
            writer.write(trace.toString());
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + crashFile + ": " + e);
        }

        if (mDefaultHandler != null)
            mDefaultHandler.uncaughtException(thread, ex);
    }
}
