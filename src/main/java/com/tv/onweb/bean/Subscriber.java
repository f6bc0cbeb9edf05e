package com.tv.onweb.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device as the market server registers it. toString gives the JSON text that is posted.
 */
public class Subscriber {
    private String email = "";
    private String password = "";
    private String deviceid = "";
    private String vendor = "";
    private String model = "";

    public void setemail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setModel(String model) {
        this.model = model;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("email", email);
            json.put("password", password);
            json.put("deviceid", deviceid);
            json.put("vendor", vendor);
            json.put("model", model);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
