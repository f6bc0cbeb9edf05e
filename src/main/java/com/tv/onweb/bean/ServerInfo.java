package com.tv.onweb.bean;

import com.tv.onweb.utils.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One portal server. A negative id means the server is not stored yet; the server list draws such
 * an entry as its "add server" row.
 */
public class ServerInfo {
    public static final int SERVER_FROM_USER = 0;
    public static final int SERVER_FROM_RECOMMENDED = 1;

    private int id = -1;
    private String name = "";
    private String url = "";
    private String user = "";
    private String pass = "";
    private String serialNumber = "";
    private boolean hide = false;
    private boolean enabled = false;
    private int status = SERVER_FROM_USER;

    public ServerInfo() {
    }

    /**
     * Reads the JSON text that toString gives. An empty or unreadable text leaves the defaults.
     */
    public ServerInfo(String json) {
        try {
            fromJson(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the fields present in the object and returns this server.
     */
    public ServerInfo fromJson(JSONObject json) {
        id = json.optInt("id", id);
        name = json.optString("name", name);
        url = json.optString("url", url);
        user = json.optString("user", user);
        pass = json.optString("pass", pass);
        serialNumber = json.optString("serialNumber", serialNumber);
        hide = json.optBoolean("hide", hide);
        enabled = json.optBoolean("enabled", enabled);
        status = json.optInt("status", status);
        return this;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("url", url);
            json.put("user", user);
            json.put("pass", pass);
            json.put("serialNumber", serialNumber);
            json.put("hide", hide);
            json.put("enabled", enabled);
            json.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public String getMacAddr() {
        return utils.getMacAddress(serialNumber);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
