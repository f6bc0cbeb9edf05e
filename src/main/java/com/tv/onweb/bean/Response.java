package com.tv.onweb.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The market server's answer to a device registration: a status (below 0 is a refusal) and the
 * serial number it allocated.
 */
public class Response {
    private int status = -1;
    private String sn = "";

    /**
     * Returns null for a text that is not a JSON object.
     */
    public Response fromJson(String text) {
        try {
            JSONObject json = new JSONObject(text);
            status = json.optInt("status", status);
            sn = json.optString("sn", sn);
            return this;
        } catch (JSONException e) {
            return null;
        }
    }

    public int getStatus() {
        return status;
    }

    public String getSn() {
        return sn;
    }
}
