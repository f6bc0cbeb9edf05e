package com.tv.onweb.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the market server for the newest APK of a package. toString gives the JSON text posted.
 */
public class OtaRequest {
    private String packageName = "";

    public void setPackage(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("package", packageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
