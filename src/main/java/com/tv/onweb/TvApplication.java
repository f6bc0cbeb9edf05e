package com.tv.onweb;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.tv.onweb.bean.ServerInfo;
import com.tv.onweb.dataprovider.DaoMaster;
import com.tv.onweb.dataprovider.DaoSession;
import com.tv.onweb.dataprovider.WebDaoSQLiteOpenHelper;
import com.tv.onweb.utils.CrashHandler;
import com.tv.onweb.utils.ServerCrypto;
import com.tv.onweb.utils.utils;

import org.greenrobot.greendao.database.Database;

public class TvApplication extends MultiDexApplication {
    private static final String TAG="TvApplication";
    private DaoSession webtvSession;
    private Context mContext;
    private ServerInfo mCurrentServer;
    private boolean mEchoDevice = true;
    private String mSerialNum = "";
    private Database mWebTVDB;
    public static final boolean ENCRYPTED = false;
    private static boolean DEBUG=false;

    /**
     * Starts with an empty ServerInfo so getCurrentServer does not return null before
     * setCurrentServer is first called.
     */
    public TvApplication() {
        super();
        this.mCurrentServer = new ServerInfo();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = getApplicationContext();

        // ENCRYPTED only picks the file name. Flipping it opens a separate database file.
        WebDaoSQLiteOpenHelper openHelper = new WebDaoSQLiteOpenHelper(this, ENCRYPTED ? "webtv-db-encrypted" : "webtv-db");
        mWebTVDB = openHelper.getWritableDb();
        DaoMaster daoMaster = new DaoMaster(mWebTVDB);
        webtvSession = daoMaster.newSession();

        ServerCrypto crcy=new ServerCrypto(mContext);
        String s = crcy.getSystemBarcode();
        this.mSerialNum =s;
        // Without a barcode the serial comes from getNovaAllocatSN and mEchoDevice is cleared.
        if ((mSerialNum == null) || (mSerialNum.isEmpty())) {
            mSerialNum = utils.getNovaAllocatSN(mContext);

            this.mEchoDevice=false;
        }else{
            this.mEchoDevice=true;
        }

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        // DEBUG is static and stays false until this point, so isDebugMode reads false during any
        // earlier startup work.
        if(BuildConfig.DEBUG){
            DEBUG = true;
        }else {
            DEBUG = false;
        }
    }

    /**
     * Returns null when the current thread holds the database lock, so callers must handle null.
     */
    public DaoSession getWebTVDbSession() {
        if (mWebTVDB.isDbLockedByCurrentThread()) {
            return null;
        } else {
            return webtvSession;
        }
    }

    public boolean isDebugMode(){
        return DEBUG;
    }
    public ServerInfo getCurrentServer() {
        return mCurrentServer;
    }

    /**
     * The passed object becomes the current server and is modified in place, so it must not be
     * null. It gets the app's serial number, and in debug mode a fixed serial and URL replace the
     * real ones.
     */
    public void setCurrentServer(ServerInfo server) {
        this.mCurrentServer = server;
        if(DEBUG){
            this.mSerialNum="1909TN001000";
            server.setUrl("http://203.0.113.10:88/stalker_portal/c");
            mCurrentServer.setSerialNumber(mSerialNum);
        }else {
            this.mCurrentServer.setSerialNumber(mSerialNum);
        }
        Log.d(TAG,"setCurrentServer,url="+this.mCurrentServer.getUrl()+" sn="+mCurrentServer.getSerialNumber());
    }

    public boolean isEchoDevice(){
        return mEchoDevice;
    }

    public void setEchoDevice(boolean echoDevice) {
        this.mEchoDevice =echoDevice;
    }

    public String getSerialNum() {
        return this.mSerialNum;
    }

    public void setSerialNum(String SN) {
        this.mSerialNum=SN;
    }
}
