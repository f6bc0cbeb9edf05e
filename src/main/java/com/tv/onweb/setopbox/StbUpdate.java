/*
 * Reports firmware-update state to page JavaScript from a few fields. startCheck and startUpdate
 * set stage and currentStatus, getPercents advances a progress counter by UPDATE_PERCENTS_STEP on
 * each call and marks the update complete once it has reported 100, and the image getters return
 * imageData's fields. The bank calls report a single bank, numbered 0.
 */
package com.tv.onweb.setopbox;

import android.webkit.JavascriptInterface;

public class StbUpdate extends STBJSInterface {
    public static final String JS_OBJECT_NAME = "StbUpdate";
    public static final String JS_OBJECT_TEMP_NAME = "$$__StbUpdate";

    /**
     * Must divide 100 evenly, because getPercents flags completion only when it returns exactly
     * 100. A step of 30 would return 0, 30, 60 and 90, then stop at 120 without ever setting
     * UPDATE_COMPLETE.
     */
    public static final int UPDATE_PERCENTS_STEP = 20;

    public static final class UPDATE_STAGE {
        public static final int IDLE = 0;
        public static final int FIRMWARE_UPDATE = 1;
        public static final int FIRMWARE_CHECK = 2;
    }

    public static final class STATUS {
        public static final int UNDEFINED = -1;
        public static final int CRYPTO_INIT_ERROR = 1;
        public static final int WRONG_STB_MODEL = 2;
        public static final int NAND_IS_TOO_SMALL = 3;
        public static final int NAND_NOT_FOUND = 4;
        public static final int KERNEL_UPDATING = 5;
        public static final int FIRMWARE_UPDATING = 6;
        public static final int INTERNAL_ERROR = 7;
        public static final int FIRMWARE_ANALYSING = 8;
        public static final int ENV_UPDATING = 9;
        public static final int BOOTSTRAP_UPDATING_1 = 10;
        public static final int BOOTSTRAP_UPDATING_2 = 11;
        public static final int FUSE_UPDATING_1 = 12;
        public static final int FUSE_UPDATING_2 = 13;
        public static final int SECOND_BOOT_UPDATING = 14;
        public static final int LOGO_UPDATING = 15;
        public static final int UPDATE_COMPLETE = 16;
        public static final int WRONG_SIGNATURE = 17;
        public static final int NAND_PREPARING = 18;
        public static final int NAND_WRITE_ERROR_1 = 19;
        public static final int NAND_WRITE_ERROR_2 = 20;
        public static final int FREE = 21;
        public static final int WRONG_HEADER = 22;
        public static final int VERSION_ANALYSING = 23;
        public static final int ANALYSE_COMPLETE = 24;
        public static final int FILE_NOT_FOUND = 25;
        public static final int PREPARING = 26;
        public static final int READ_ERROR = 27;
    }

    static class ImageData {
        String imageDescription;
        String imageDate;
        String imageVersion;
        String imageSize;
        String verUpdateApi;
        String kernelSize;
        String stbModel;
    }

    /**
     * Starts as FREE until startCheck, startUpdate or getPercents reaching 100 changes it; because
     * it is volatile, a write is visible to getStatus on any thread.
     */
    volatile int currentStatus = STATUS.FREE;
    /**
     * Its fields start null, so the image getters return null until they are set.
     */
    ImageData imageData = new ImageData();

    int stage = UPDATE_STAGE.IDLE;
    int updateCompletePercents = 0;

    public StbUpdate(STBApiBase mStb) { super(mStb);
    }

    @JavascriptInterface
    public int GetFlashBankCount() {
        localLogger("GetFlashBankCount: 1");
        // Reports a single bank, consistent with getActiveBank returning 0; the bank argument to
        // startUpdate is only logged.
        return 1;
    }

    @JavascriptInterface
    public int getActiveBank() {
        localLogger("getActiveBank: " + 0);
        return 0;
    }

    @JavascriptInterface
    public void eventProgress() {
        localLogger("eventProgress()");
    }

    @JavascriptInterface
    public void eventStateChanged() { localLogger("eventStateChanged()"); }

    @JavascriptInterface
    public String getImageDateStr() {
        localLogger("getImageDateStr: " + imageData.imageDate);
        return imageData.imageDate;
    }

    @JavascriptInterface
    public String getImageDescStr() {
        localLogger("getImageDescStr: " + imageData.imageDescription);
        return imageData.imageDescription;
    }

    @JavascriptInterface
    public String getImageVersionStr() {
        localLogger("getImageVersionStr: " + imageData.imageVersion);
        return imageData.imageVersion;
    }

    @JavascriptInterface
    public String getStatusStr() {
        return "";
    }

    @JavascriptInterface
    public int getPercents() {
        // Returns the value from before the advance. After startUpdate sets 20, successive calls
        // return 20, 40, 60, 80 and 100; the call that returns 100 sets UPDATE_COMPLETE, and every
        // later call returns 100 again. Without startUpdate the counter starts at 0, and 100 comes
        // on the sixth call.
        int tmp = updateCompletePercents;
        if (updateCompletePercents < 100)
            updateCompletePercents += UPDATE_PERCENTS_STEP;

        if (tmp == 100)
            currentStatus = STATUS.UPDATE_COMPLETE;

        localLogger("getPercents: " + tmp);
        return tmp;
    }

    @JavascriptInterface
    public int getStatus() {
        localLogger("getStatus: " + currentStatus);
        return currentStatus;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void startAutoUpdate(String path, boolean downgrade) {
        localLogger("startAutoUpdate: image=" + path + ", checkAppVersion=" + downgrade);
    }

    @JavascriptInterface
    public void startCheck(String image) {
        localLogger("startCheck: " + image);
        stage = UPDATE_STAGE.FIRMWARE_CHECK;
        // Changes the status without touching updateCompletePercents, so progress left from an
        // earlier update carries over.
        currentStatus = STATUS.VERSION_ANALYSING;
    }

    @JavascriptInterface
    public void startUpdate(int bank, String image) {
        localLogger("startUpdate: bank=" + bank + ", image=" + image);
        stage = UPDATE_STAGE.FIRMWARE_UPDATE;
        currentStatus = STATUS.FIRMWARE_UPDATING;
        // Starting one step in means the first getPercents call already reports 20.
        updateCompletePercents = 20;

        if (imageData.imageVersion != null && imageData.imageDescription != null && imageData.imageDate == null) {
        }
    }
}
