/*
 * Presents a download-queue API to page JavaScript. Jobs live in queueList, keyed by their double
 * id. DeleteJob and StopJob cancel a job's AsyncTask, GetQueueInfo(String) serializes the chosen
 * jobs through Job.getJSONObject, and GetMeasureInfo does the same for measureJob. The other calls
 * log their arguments and return fixed results. Ids arrive from script as doubles and are boxed to
 * Double for the map lookups.
 */
package com.tv.onweb.setopbox;

import android.os.AsyncTask;
import android.webkit.JavascriptInterface;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StbDownloadManager extends STBJSInterface {
    public static final String JS_OBJECT_NAME = "StbDownloadManager";
    public static final String JS_OBJECT_TEMP_NAME = "$$__StbDownloadManager";

    /**
     * Numeric job states; each value pairs with the string of the same name in JOB_STATE_STR. A
     * new Job starts at 0 (STOPPED), which matches its default stateStr.
     */
    public static final class JOB_STATE {
        public static final int STOPPED = 0;
        public static final int WAITING_QUEUE = 1;
        public static final int RUNNING = 2;
        public static final int COMPLETED = 3;
        public static final int TEMPORARY_ERROR = 4;
        public static final int PERMANENT_ERROR = 5;
    }

    public static final class JOB_STATE_STR {
        public static final String STOPPED = "Stopped";
        public static final String WAITING_QUEUE = "waiting queue...";
        public static final String RUNNING = "Running...";
        public static final String COMPLETED = "Completed";
        public static final String TEMPORARY_ERROR = "Temporary error";
        public static final String PERMANENT_ERROR = "Permanent error";
    }

    /**
     * Holds one download's status fields, and getJSONObject copies them for page script under keys
     * of the same names. task is the job's transfer, if any, and it is what DeleteJob and StopJob
     * cancel.
     */
    static public class Job {
        public Job(double id, String url) {
            this.id = id;
            this.url = url;
        }

        public JSONObject getJSONObject() {
            JSONObject json = new JSONObject();
            try {
                json.put("id", id);
                json.put("state", state);
                json.put("stateStr", stateStr);
                json.put("url", url);
                json.put("filePath", filePath);
                json.put("progressPct", progressPct);
                json.put("sizeDone", sizeDone);
                json.put("sizeTotal", sizeTotal);
                json.put("prio", prio);
                json.put("attempt", attempt);
                json.put("timeWasted", timeWasted);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        public double id;
        public int state;
        public String stateStr = JOB_STATE_STR.STOPPED;
        public String url = "";
        public String filePath = "/dev/null";
        public int progressPct = 0;
        public long sizeDone = 0;
        public long sizeTotal = 0;
        public int prio = 0;
        public int attempt = 1;
        public long timeWasted = 0;
        public AsyncTask<String, Integer, String> task;
    }

    /**
     * Keyed by boxed Double, so lookups match by Double.equals: 3 and 3.0 find the same job, while
     * 0.0 and -0.0 are different keys.
     */
    HashMap<Double, Job> queueList = new HashMap<Double, Job>();
    Job measureJob;

    public StbDownloadManager(STBApiBase mStb) {
        super(mStb);
    }

    @SuppressWarnings({"unused", "SameParameterValue"})
    @JavascriptInterface
    public boolean AddJob(String urlToDownload, String filePath) {
        localLogger("AddJob: urlToDownload = " + urlToDownload + ", filePath = " + filePath);
        return true;
    }

    @SuppressWarnings({"unused", "SameParameterValue"})
    @JavascriptInterface
    public void AdjustJobPriority(double id, boolean rise) {
        localLogger("AdjustJobPriority: id = " + id + ", rise = " + rise);
    }

    @SuppressWarnings({"unused", "SameParameterValue"})
    @JavascriptInterface
    public boolean DeleteJob(double id, boolean deleteFile) {
        localLogger("DeleteJob: id = " + id + ", deleteFile = " + deleteFile);

        // Removing the job first means an unknown id simply skips cancellation, and the call still
        // reports true. cancel(true) may interrupt a running task; a job without a task is only
        // dropped from the map.
        Job job = queueList.remove(id);
        if (job != null && job.task != null)
            job.task.cancel(true);

        return true;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String GetQueueInfo() {
        localLogger("GetQueueInfo()");
        return "[]";
    }

    /**
     * запрос текущих статусов закачек
     *
     * @param idList - array
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public String GetQueueInfo(String idList) {
        // Ids that have no job are skipped, so "[3,7]" with only job 3 queued returns a
        // one-element array. If idList is not a JSON array, or an entry cannot be read as a
        // number, the exception is logged and the jobs gathered so far are returned, possibly
        // "[]".
        JSONArray res = new JSONArray();
        try {
            JSONArray ids = new JSONArray(idList);
            for (int i = 0; i < ids.length(); i++) {
                Job job = queueList.get(ids.getDouble(i));
                if (job != null)
                    res.put(job.getJSONObject());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        localLogger("GetQueueInfo: idList = " + idList);
        return res.toString();
    }

    /**
     * запрос тестовой скорости
     *
     * @return jsondata
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public String GetMeasureInfo() {
        try {
            JSONArray jsonArray = new JSONArray();

            // When measureJob is null this throws NullPointerException, and the catch below turns
            // it into the fallback "[{}]".
            jsonArray.put(measureJob.getJSONObject());

            String res = jsonArray.toString();
            localLogger("GetMeasureInfo: " + res);
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "[{}]";
    }

    /**
     * добавить тестовую скорость
     *
     * @param urlToDownload -
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public boolean AddMeasureJob(String urlToDownload) {
        localLogger("AddMeasureJob: urlToDownload = " + urlToDownload);
        return true;
    }

    @SuppressWarnings({"unused", "SameParameterValue"})
    @JavascriptInterface
    public boolean StartJob(double id) {
        localLogger("StartJob: id = " + id);
        return true;
    }

    @SuppressWarnings({"unused", "SameParameterValue"})
    @JavascriptInterface
    public boolean StopJob(double id) {
        localLogger("StopJob: id = " + id);

        // Unlike DeleteJob, the job stays in queueList after its task is cancelled, so
        // GetQueueInfo still reports it.
        Job job = queueList.get(id);
        if (job != null && job.task != null)
            job.task.cancel(true);

        return true;
    }

    @SuppressWarnings({"unused", "SameParameterValue"})
    @JavascriptInterface
    public void PlayDownloadedMedia(double id) {
        localLogger("PlayDownloadedMedia: id = " + id);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void InvalidateCatalog(String page) {
        localLogger(String.format("InvalidateCatalog(%s)", page));
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void RestoreJobs(String jsonJobs) {
        localLogger("RestoreJobs: " + jsonJobs);
    }
}
