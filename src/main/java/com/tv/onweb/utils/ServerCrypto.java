package com.tv.onweb.utils;

import android.content.Context;
import android.os.SystemProperties;

/**
 * Reads the barcode that the box's firmware writes into a system property.
 */
public class ServerCrypto {
    public static final String BARCODE_PROPERTY = "ro.echo.barcode";

    /**
     * The property needs no context; the constructor keeps the callers' form.
     */
    public ServerCrypto(Context context) {
    }

    /**
     * "" when the box has no barcode.
     */
    public String getSystemBarcode() {
        return SystemProperties.get(BARCODE_PROPERTY, "").trim();
    }
}
