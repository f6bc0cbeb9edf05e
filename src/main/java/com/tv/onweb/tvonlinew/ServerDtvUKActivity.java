/*
 * Prepares application state at launch and hands off to MainActivity without showing lasting UI.
 * It builds a default ServerInfo with the device serial number and sets it as the application's
 * current server. It then stores itself as the boot activity and a home page URL, each only if
 * none is stored yet. setCurrentServer must run before the home page is built, because the home
 * page reads that server's MAC address. Finally it starts MainActivity and finishes itself.
 */
package com.tv.onweb.tvonlinew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tv.onweb.R;
import com.tv.onweb.TvApplication;
import com.tv.onweb.bean.ServerInfo;
import com.tv.onweb.utils.utils;

public class ServerDtvUKActivity extends Activity {

    public static String TAG = "ServerDtvUKActivity";

    private TvApplication mApp;
    private Activity myActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_dtvuk);

        // The application object must be a TvApplication, or the cast throws.
        mApp = (TvApplication)getApplicationContext();
        myActivity = this;

        String serialNum = mApp.getSerialNum();
        ServerInfo srvinfo = new ServerInfo();
        srvinfo.setEnabled(true);
        srvinfo.setName ("DEFAULT SERVER");
        srvinfo.setUrl("http://portal.tv.example/stalker_portal/c");
        srvinfo.setSerialNumber(serialNum);
        mApp.setCurrentServer(srvinfo);

        String bootScreen = utils.getBootActivity(this, "");
        if (bootScreen == null || bootScreen.isEmpty()) {
            // An existing boot activity is kept; LaunchReceiver launches whatever name is stored
            // here.
            utils.setBootActivity(this, "com.tv.onweb.tvonlinew.ServerDtvUKActivity");
        }

        String homePage = utils.getHomePageUrl(this, "");
        if (homePage == null || homePage.isEmpty()) {
            // Appends the MAC address of the server set just above.
            homePage = "http://portal.tv.example/promo-codes/?mac=" + mApp.getCurrentServer().getMacAddr();
            utils.setHomePageUrl(this, homePage);
        }

        startStalkerEmulator();
        // Finishing after the start leaves MainActivity in place and removes this activity from
        // the back stack.
        myActivity.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*
     * Start the Stalker emulator (MainActivity)
     */
    private void startStalkerEmulator() {
        Intent intent = new Intent(this, MainActivity.class);
        myActivity.startActivity(intent);
    }
}
