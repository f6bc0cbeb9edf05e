package com.tv.onweb.bean;

import org.json.JSONObject;

/**
 * An APK the market server offers: its name, version and the path (later the URL) of the file.
 */
public class app {
    private String name = "";
    private String version = "";
    private String app = "";

    /**
     * A null object leaves the empty defaults, which callers read as "no APK".
     */
    public app fromJson(JSONObject json) {
        if (json != null) {
            name = json.optString("name", name);
            version = json.optString("version", version);
            app = json.optString("app", app);
        }
        return this;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }
}
