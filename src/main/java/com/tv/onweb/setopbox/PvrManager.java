/*
 * Exposes recording-task calls to page JavaScript through @JavascriptInterface methods. Most calls
 * log through localLogger and return fixed values: CreateTask -1, GetAllTasks "[]", GetTaskByID
 * "{}", ChangeEndTime 0. The method named PvrManager converts its two time strings to epoch
 * seconds before calling CreateTask. GetTasksByIDs calls GetTaskByID once for each comma-separated
 * id.
 */
package com.tv.onweb.setopbox;

import android.webkit.JavascriptInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

public class PvrManager extends STBJSInterface {


    /**
     * STBJSInterface.getJSObjectName reads this field by reflection on its exact name, so renaming
     * it makes that lookup return "".
     */
    public final static String JS_OBJECT_NAME = "PvrManager";
    /**
     * Evaluates to "$$__PvrManager" and is read back by getJSObjectTempName in the same reflective
     * way.
     */
    public final static String JS_OBJECT_TEMP_NAME = "$$__" + JS_OBJECT_NAME;
    public static final class REMOVE_VALUE {

        public static final int NOTHING = (0x0000);

        public static final int RENAME_TMP_FILE_TO_RESULT = (0x0001);

        public static final int TEMPORARY_FILE = (0x0002);

        /**
         * BOTH_FILES (0x3) equals RENAME_TMP_FILE_TO_RESULT | TEMPORARY_FILE, that is 0x1 | 0x2.
         */
        public static final int BOTH_FILES = (0x0003);
    }
    /**
     * Failures are negative except NOT_ENOUGH_MEMORY (2) and WRONG_FILENAME (5), so a failure
     * check cannot rely on the sign alone.
     */
    public static final class PVR_STATUS {

        public static final int NOT_ENOUGH_MEMORY = (2);

        public static final int WRONG_FILENAME = (5);

        public static final int URL_OPEN_ERROR = (-7);

        public static final int CANNOT_SAVE_FILE = (-11);

        public static final int CANNOT_OPEN_FILE_RW = (-8);

        public static final int MAX_RECORDS_COUNT_EXCEED = (-9);

        public static final int STREAM_EOF = (-10);

        public static final int WRONG_ARGUMENT = (-1);

        public static final int OK = (0);

        public static final int RECORD_EXISTS = (-6);

        public final static int WRONG_RANGE = (-3);
        
        public final static int TASK_NOT_FOUND = (-4);
        
        
    }
    public static final class TASK_STATUS {

        public static final int WAITING = (0X1);

        public static final int FINISHED = (0x4);

        public static final int ERROR = (0x3);

        public static final int RECORDING = (0x2);
    }
    public final String CONFIG_FIELD_TASKS = "PvrManager::tasks";
    
    public PvrManager(STBApiBase mSetOpBox) {
    	super(mSetOpBox);

    }
    
    @JavascriptInterface
    public void stub(String str) {
        localLogger("STUB: " + str);
    }

    @JavascriptInterface
    public void SetMaxRecordingCnt(int max_count) {
        localLogger(String.format("SetMaxRecordingCnt: %d", max_count));
        maxRecordCount = max_count;
    }


    /**
     * Static, so every instance shares one limit; it starts at 10 until SetMaxRecordingCnt
     * replaces it.
     */
    static int maxRecordCount = 10;

    static int currentMaxId = -1;

    /**
     * Parses a "yyyyMMddHHmmss" string into seconds since the epoch, or 0 on a parse error.
     */
    protected double getTimeFromString(String timeStr) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date;
        try {
            date = formatter.parse(timeStr);
            // getTime is in milliseconds, and the long division drops the remainder before
            // widening to double, so 1,500 ms yields 1.0. Parsing uses the device's default time
            // zone.
            return date.getTime()/1000;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    // Validates both time strings, then creates the task; any failure yields -1.
    @JavascriptInterface
    public int PvrManager(String url, String fileName, String timeStart, String timeEnd) {

        try {
            stub(String.format("CreateTask (%s, %s, %s, %s)",
                    url, fileName, timeStart, timeEnd));
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            // Parsing here turns a bad string into -1; getTimeFromString alone would pass
            // CreateTask a time of 0.
            Date startDate = formatter.parse(timeStart);
            Date endDate = formatter.parse(timeEnd);
            return CreateTask(url, fileName,
                    getTimeFromString(timeStart), getTimeFromString(timeEnd));

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
    @JavascriptInterface
    public String GetAllTasks() {

        return "[]";
    }
    @JavascriptInterface
    public int CreateTask(String url, String fileName, double startTime, double endTime) {
        localLogger(String.format("CreateTask: url=%s, fileName=%s, startTime=%f, endTime=%f",
                url, fileName, startTime, endTime));
        return (-1);
    }
    @JavascriptInterface
    public String GetTaskByID(String id) {
        localLogger(String.format("GetTaskByID: %s", id));
        return "{}";
    }
    @JavascriptInterface
    public String GetTasksByIDs(String idList) {
        localLogger(String.format("GetTasksByIDs: %s", idList));

        // split without a limit drops trailing empty strings, so "3,4," gives two ids. Each
        // element is stored as a JSON string, not an object, so the result is ["{}","{}"].
        String[] ids = idList.split(",");
        JSONArray arr = new JSONArray();
        for (String id : ids) {
            arr.put(GetTaskByID(id));
        }

        return arr.toString();
    }
    @JavascriptInterface
    public int ChangeEndTime(String id, String endTime) {
        localLogger(String.format("ChangeEndTime: id=%s, endTime=%s, returns 0", id, endTime));
        return 0;
    }
    @JavascriptInterface
    public void RemoveTask(String id, int replaceRecord) {
    }
}
