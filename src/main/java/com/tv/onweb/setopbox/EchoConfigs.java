/*
 * Reads and writes string settings in a private SharedPreferences file named at construction. Each
 * call reopens the preferences by that name, so both methods work on the same file.
 */
package com.tv.onweb.setopbox;

import android.content.Context;
import android.content.SharedPreferences;

public class EchoConfigs {

    private String TAG = "EchoConfigs";

    private String ConfigName = "";

    private Context mContext = null;

    public EchoConfigs(String name, Context context) {
        mContext = context;
        ConfigName = name;
    }

    public String getKey(String key, String defaultValue) {
        SharedPreferences sp = mContext.getSharedPreferences(ConfigName, Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    public void setKey(String key, String value) {
        SharedPreferences sp = mContext.getSharedPreferences(ConfigName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously, blocking until the value is stored, and its boolean result
        // is ignored here.
        editor.commit();
    }

}
