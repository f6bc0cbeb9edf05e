package com.tv.onweb.setopbox;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String-only wrapper over the private SharedPreferences file named by ConfigName.
 */
public class EchoConfigs {

    private String TAG = "EchoConfigs";

    private String ConfigName = "";

    private Context mContext = null;

    public EchoConfigs(String name, Context mInstance) {
        mContext = mInstance;
        ConfigName = name;
    }

    /**
     * Returns defaultValue when the key is absent.
     */
    public String getKey(String key, String defaultValue) {
        String value = defaultValue;
        SharedPreferences sp = mContext.getSharedPreferences(ConfigName, Context.MODE_PRIVATE);
        value = sp.getString(key, defaultValue);
        return value;
    }

    public void setKey(String key, String value) {
        SharedPreferences sp = mContext.getSharedPreferences(ConfigName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously before returning.
        editor.commit();
    }

}
