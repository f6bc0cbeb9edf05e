package com.zenvarel.instaboot;

import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public class InstabootManager {
    private static final String TAG = "InstabootManager";
    private static final boolean DEBUG = false;

    public static final String SUPERBOOT_SERVICE = "instaboot";

    /**
     * This is static, so every instance shares one binder and each new InstabootManager replaces
     * it.
     */
    private static IInstabootManager mService;
    private final Context mContext;

    public InstabootManager(Context context) {
        mContext = context;
        mService = IInstabootManager.Stub.asInterface(ServiceManager.getService(SUPERBOOT_SERVICE));
    }

    public boolean enable() {
        if (mService == null)
            return false;
        try {
            return mService.enable();
        } catch (RemoteException e) {
            Log.e(TAG, "enable() failed: " + e);
            return false;
        }
    }

    public boolean disable() {
        if (mService == null)
            return false;
        try {
            return mService.disable();
        } catch (RemoteException e) {
            Log.e(TAG, "disable() failed: " + e);
            return false;
        }
    }
}
