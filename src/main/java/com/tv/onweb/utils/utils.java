package com.tv.onweb.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Device facts and the values the app keeps in its SharedPreferences.
 */
public class utils {
    private static final String KEY_ALLOCATED_SN = "nova_allocated_sn";
    private static final String KEY_HOME_PAGE = "home_page_url";
    private static final String KEY_BOOT_ACTIVITY = "boot_activity";
    private static final String KEY_INSTALL_TIMESTAMP = "nova_install_timestamp";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The serial number the market server allocated, "" when none.
     */
    public static String getNovaAllocatSN(Context context) {
        return prefs(context).getString(KEY_ALLOCATED_SN, "");
    }

    public static void setNovaAllocatedSN(Context context, String sn) {
        prefs(context).edit().putString(KEY_ALLOCATED_SN, sn).commit();
    }

    /**
     * A MAC address in the 00:1a:79 range derived from the serial number, so a serial always
     * gives the same MAC.
     */
    public static String getMacAddress(String serial) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5")
                    .digest((serial == null ? "" : serial).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return String.format("00:1a:79:%02x:%02x:%02x", hash[0], hash[1], hash[2]);
    }

    public static String getHomePageUrl(Context context, String defaultUrl) {
        return prefs(context).getString(KEY_HOME_PAGE, defaultUrl);
    }

    public static void setHomePageUrl(Context context, String url) {
        prefs(context).edit().putString(KEY_HOME_PAGE, url).commit();
    }

    public static String getBootActivity(Context context, String defaultActivity) {
        return prefs(context).getString(KEY_BOOT_ACTIVITY, defaultActivity);
    }

    public static void setBootActivity(Context context, String activity) {
        prefs(context).edit().putString(KEY_BOOT_ACTIVITY, activity).commit();
    }

    /**
     * Negative when never set.
     */
    public static long getNovaInstallTimestamp(Context context) {
        return prefs(context).getLong(KEY_INSTALL_TIMESTAMP, -1L);
    }

    public static void setNovaInstallTimestamp(Context context, long timestamp) {
        prefs(context).edit().putLong(KEY_INSTALL_TIMESTAMP, timestamp).commit();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The mounted storage folders: the external storage folder, then each readable volume under
     * /storage.
     */
    public static List<String> getDeviceList() {
        List<String> devices = new ArrayList<String>();
        devices.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        File[] volumes = new File("/storage").listFiles();
        if (volumes != null) {
            for (File volume : volumes) {
                if (volume.isDirectory() && volume.canRead() && !devices.contains(volume.getAbsolutePath()))
                    devices.add(volume.getAbsolutePath());
            }
        }
        return devices;
    }

    public static String getDeviceVendor() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
