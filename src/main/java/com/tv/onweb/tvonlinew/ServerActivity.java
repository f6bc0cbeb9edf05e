/*
 * Shows a list of saved server entries (name plus URL) and lets the user add, edit, delete, import
 * or pick one; picking one starts MainActivity with it as the application's current server.
 * onCreate loads the entries from a database, tries to restore the device serial from a market
 * server, scans mounted storage for .ini files and may launch the enabled entry at once. onResume
 * asks the same market server for an app update and for recommended portals, which are merged
 * ahead of the saved entries. Worker threads never touch views directly; they post message codes
 * to mMessageHandler, which rebuilds the list, shows dialogs or refreshes the device info on the
 * UI thread. mAllServerList is shared by most methods and always ends with one blank ServerInfo
 * appended after the stored rows.
 */
package com.tv.onweb.tvonlinew;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tv.onweb.R;
import com.tv.onweb.TvApplication;
import com.tv.onweb.bean.OtaRequest;
import com.tv.onweb.bean.Response;
import com.tv.onweb.bean.ServerInfo;
import com.tv.onweb.bean.Subscriber;
import com.tv.onweb.bean.app;
import com.tv.onweb.dataprovider.DaoSession;
import com.tv.onweb.dataprovider.ServerSavedInfo;
import com.tv.onweb.dataprovider.ServerSavedInfoDao;
import com.tv.onweb.db.DBOperator;
import com.tv.onweb.ui.SweetAlertDialog;
import com.tv.onweb.ui.numberprogressbar.NumberProgressBar;
import com.tv.onweb.utils.DeviceUuidFactory;
import com.tv.onweb.utils.IniReader;
import com.tv.onweb.utils.novaToken;
import com.tv.onweb.utils.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The market callbacks run inside marketActionTask.doInBackground, on a worker thread, so they
 * reach the UI only through mMessageHandler or runOnUiThread.
 */
public class ServerActivity extends Activity {
	/**
	 * Also used as the SharedPreferences file name in onCreate and as the key of the start-flag
	 * intent extra.
	 */
	public static String TAG = "ServerActivity";
	
	private ServerDialog mNewServerDlg;
	private Activity myActivity = null;
	/**
	 * Keys both the outgoing novaToken.NovaStreamEnCrypt bodies and the decoding of
	 * "application/x-json" replies, so one value serves both directions.
	 */
	private String securityKey = "YOUR_SECURITY_KEY";
	/**
	 * Base URL for every market request: the /device and /appstore paths are appended to it, and
	 * so is the relative APK path of an update.
	 */
	private String hostServer = "http://203.0.113.22";
	
	private TvApplication mApp;
	
	private LinearLayout mDownloadingBlock;
	private NumberProgressBar mProgressBar;
	private DBOperator mDbOperator = null;
	
	/**
	 * Rebuilt by loadServersFromDb, so its size is the stored row count plus one.
	 */
	private List<ServerInfo> mAllServerList = null;
	/**
	 * Written by getPreloadPortals on a worker thread and read by the MSG_SERVER_UPDATE_GUI case;
	 * its entries get ids from 10000 upward.
	 */
	private List<ServerInfo> mRecommendedServers = new ArrayList<ServerInfo>();
	
	private FragmentManager fm;
	private LoginPage mPageLogin = null;
	/**
	 * True reads and writes through the GreenDao DaoSession; false routes the same operations to
	 * DBOperator, which is only constructed in that case.
	 */
	private boolean mUseGreenDao = true;
	
	/**
	 * Kept so the media receiver can dismiss the file picker when storage goes away.
	 */
	private SingleChoiseDialog mCfgLoadDialog = null;
	/**
	 * Non-null while the update prompt is open; onResume checks for updates on every resume, and
	 * this field stops a second prompt from stacking on the first.
	 */
	private SweetAlertDialog mOtaAlertDialog = null;
	
	/**
	 * what codes for mMessageHandler, in consecutive values so each case label is distinct.
	 */
	private final int MSG_SERVER_MSG = 0x12340;
	private final int MSG_SERVER_ADD_NEW = 0x12341;
	private final int MSG_SERVER_UPDATE_GUI = 0x12342;
	private final int MSG_SHOW_SELECT_DLG = 0x12343;
	private final int MSG_SERVER_UPDATE_SYS = 0x12344;
	private final int MSG_SERVER_REGISTER_FAILED = 0x12345;
	private final int APP_UPDATE = 0x12346;
	private final int MSG_SERVER_SHOW_LOGIN = 0x12347;
	private final int GUI_START_FINAL_ACTION = 0x12348;
	private final int GUI_START_KNOCK_OUT = 0x12349;
	
	/**
	 * Device serial number; sent in the "sn" header, used to derive the "mac" header and shown on
	 * screen, and replaced whenever the market server returns an sn.
	 */
	private String mSTALKER_user;
	private boolean tttFlag = false;
	
	private boolean mAdsReady = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server);
		
		// TvApplication holds the serial, the database session and the current server shared with
		// MainActivity.
		mApp = (TvApplication) getApplicationContext();
		myActivity = this;
		fm = getFragmentManager();
		// the market server: the address above unless a stored setting points elsewhere
		hostServer = getSharedPreferences(TAG, MODE_PRIVATE).getString("hostServer", hostServer);
		
		// On API 23+ the permission request returns at once, so the storage scan below may run
		// before the user answers.
		requestForPermission();
		mSTALKER_user = mApp.getSerialNum();
		
		// Only a device that is not an echo device and has no serial yet asks the market server to
		// restore one, keyed by the device UUID.
		if(mApp.isEchoDevice() == false){
			Log.d(TAG, "This is not echo device, sn=" + mApp.getSerialNum());
			
			if( mApp.getSerialNum().isEmpty()){
				restoreHardwareProfile(new DeviceUuidFactory(myActivity).getDeviceUuid().toString());
			}
		} else {	
			Log.d(TAG, "This is echo device");
		}
		
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		
		// Media broadcasts carry a file: URI as data, so without this scheme the filter would not
		// match them.
		intentFilter.addDataScheme("file");
		registerReceiver(mediaReceiver, intentFilter);
		
		IntentFilter intenthdmiFilter = new IntentFilter(); 
		intenthdmiFilter.addAction("com.echo.power.up");
		intenthdmiFilter.addAction("com.echo.power.down");
		registerReceiver(HdmiReceiver, intenthdmiFilter);
		
		// Must be created before loadServersFromDb, which uses it in the non-GreenDao branch.
		if( mUseGreenDao == false)
			mDbOperator = new DBOperator(this);
		
		// Fills mAllServerList before the adapter is bound and before runDefaultServer reads it.
		loadServersFromDb();
		
		// The detail panel stays hidden until an entry is selected.
		ScrollView setting = (ScrollView)findViewById(R.id.server_edit_view_id);
		setting.setVisibility(View.GONE);
		
		mDownloadingBlock = (LinearLayout)findViewById(R.id.download_progress_block);
		mProgressBar = (NumberProgressBar)findViewById(R.id.download_progress);
		ListView lv_list = (ListView)findViewById(R.id.server_list_status);
		
		lv_list.setOnItemClickListener(mItemClickCallback);
		lv_list.setOnItemSelectedListener(mItemSelectedCallback);

		// This first adapter shows only saved entries; recommended portals join later through
		// MSG_SERVER_UPDATE_GUI.
		ServerAdapter adapter = new ServerAdapter(myActivity);
		adapter.setList(mAllServerList);
		lv_list.setAdapter(adapter);
		
		updateSystemInfo();
		
		// Runs on its own thread; results arrive through updateServerFromCfg or
		// MSG_SHOW_SELECT_DLG.
		loadServerCfgFromStorage();
		
		// only run default server when started without the flag
		Intent it = getIntent();
		// Any nonzero value under this key keeps the activity on screen instead of launching the
		// enabled entry.
		int startFlag = it.getIntExtra(TAG, 0);
		
		Log.d(TAG, "startFlag=" + startFlag);

		if(startFlag == 0){
			// loadServersFromDb always appends the blank entry, so this passes whenever loading
			// worked; runDefaultServer then decides whether any entry is enabled.
			if( mAllServerList != null && mAllServerList.size() > 0 ){
				runDefaultServer();
			}
		}
	}
	
	/**
	 * Puts a LoginPage fragment into the edit area; entering an activation code there starts
	 * getHardwareProfile with the device UUID.
	 */
	private void showLoginPage(){
		
		mPageLogin = new LoginPage();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.server_edit_area,mPageLogin);
		// commitAllowingStateLoss avoids the IllegalStateException a normal commit throws when
		// this runs from the handler after the activity state was saved.
		transaction.commitAllowingStateLoss();
		
		mPageLogin.setOnLoginListner(new LoginPage.loginListener(){

			@Override
			public void onRegister(String key) {
				String mUUID = new DeviceUuidFactory(myActivity).getDeviceUuid().toString();
				
				getHardwareProfile(key, mUUID);
			}
		});
	}
	
	/**
	 * Does nothing when no login page is shown; clearing the field makes a second call a no-op,
	 * since register success and InstallApkFromUrl both call it.
	 */
	private void hideLoginPage(){
		if( mPageLogin != null ){
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.remove(mPageLogin);
			transaction.commitAllowingStateLoss();
			mPageLogin = null;
		}
	}

	/**
	 * Copies each stored row into a new ServerInfo (id, name, url, hide, enable) and appends one
	 * blank ServerInfo, which the list shows as the add-server row.
	 */
	private void loadServersFromDb(){
		
		if( mUseGreenDao ){
		    DaoSession daoSession = mApp.getWebTVDbSession();
		    
		    // Clearing the identity scope makes loadAll build fresh entities from the table
		    // instead of returning cached objects that may have been changed in memory.
		    daoSession.clear();
			List<ServerSavedInfo> mSaved = daoSession.getServerSavedInfoDao().loadAll();
			mAllServerList = new ArrayList<ServerInfo>();
			
			for( ServerSavedInfo saved : mSaved ){
				ServerInfo mAddition = new ServerInfo();
				// Keys are narrowed from Long to int, which is what ServerInfo stores and what
				// deleteByKey later widens back.
				mAddition.setId(saved.getId().intValue());
				mAddition.setName(saved.getName());
				mAddition.setUrl(saved.getUrl());
				mAddition.setHide(saved.getHide());
				mAddition.setEnabled(saved.getEnable());
				
				mAllServerList.add(mAddition);
			}
			mAllServerList.add(new ServerInfo());
		} else {
			mAllServerList = mDbOperator.getAllServers();
			mAllServerList.add(new ServerInfo());
		}
		
		Log.d(TAG, "loaded server size=" + mAllServerList.size());

	}
	
	private boolean isServerInList(ServerInfo mServer, List<ServerInfo> mServers2Check){
		boolean flag = false;
		
		for( ServerInfo server : mServers2Check ){
			if( server.getUrl().equalsIgnoreCase(mServer.getUrl()) == true ){
				flag = true;
				break;
			}
		}

		return flag;
	}
	
	/**
	 * Works as an upsert keyed by URL: a stored row with the same URL is overwritten in place
	 * instead of being duplicated.
	 */
	private void addNewServer( ServerInfo mServer){
		
		if( mUseGreenDao ){
			
			List <ServerSavedInfo> mServerList;
			
			ServerSavedInfo mSaved = new ServerSavedInfo();
			
			ServerSavedInfoDao serverDao = mApp.getWebTVDbSession().getServerSavedInfoDao();
			
			// Exact-URL query; the first match, if any, is reused so its key is kept.
			mServerList = serverDao.queryBuilder().
					where(ServerSavedInfoDao.Properties.Url.eq(mServer.getUrl())).list();
			
			if( mServerList.size() > 0 ){
				mSaved =  mServerList.get(0);
			}

			mSaved.setName(mServer.getName());
			mSaved.setUrl(mServer.getUrl());
			mSaved.setHide(mServer.isHide());
			
			mSaved.setEnable(mServer.isEnabled());
			
			// save inserts when the entity has no key and updates otherwise; refresh reloads the
			// row from the table.
			serverDao.save(mSaved);
			serverDao.refresh(mSaved);
			
		} else {
			mDbOperator.SaveServerRow(mServer);
		}
		Log.d(TAG, "addNewServer =" + mServer.getId() + " name:" + mServer.getName());
	}
	
	/**
	 * Makes mServer the only enabled stored row, which is the row runDefaultServer launches on the
	 * next start.
	 */
	private void saveServer( ServerInfo mServer){
		
		if( mUseGreenDao ){
			
			List <ServerSavedInfo> mServerList;
			
			ServerSavedInfo mSaved = new ServerSavedInfo();
			
			ServerSavedInfoDao serverDao = mApp.getWebTVDbSession().getServerSavedInfoDao();
			
			mServerList = serverDao.queryBuilder().list();
			ServerInfo mTmp = mApp.getCurrentServer();
			
			Log.d(TAG, "CURRENT SERVER NAME=" + mTmp.getName() + " url=" + mTmp.getUrl());
			
			if( mServerList.size() > 0 ){
				// Example: rows 1, 2, 3 and mServer id 2 leave row 2 enabled with the new name and
				// URL, rows 1 and 3 disabled. An id that matches no row, such as a recommended
				// 10000, disables every row.
				for( ServerSavedInfo saved : mServerList ){
					if( mServer.getId() == saved.getId())
					{
						saved.setName(mServer.getName());
						saved.setUrl(mServer.getUrl());
						saved.setEnable(true);
					} else {
						saved.setEnable(false);
					}
				}
				
				// One transaction, so the enable flags never change only partly.
				serverDao.saveInTx(mServerList);
			} else {
				// Empty table: mServer is stored as a new row with its own flags.
				mSaved.setName(mServer.getName());
				mSaved.setUrl(mServer.getUrl());
				mSaved.setHide(mServer.isHide());
				mSaved.setEnable(mServer.isEnabled());
				serverDao.save(mSaved);
				serverDao.refresh(mSaved);
			}
			
		} else {
			mDbOperator.SaveServerRow(mServer);
		}
		Log.d(TAG, "saveServer =" + mServer.getId() + " name:" + mServer.getName());
	}
	
	
	/**
	 * Both market queries repeat on each resume, so a returning user sees fresh update and portal
	 * information.
	 */
	@Override
	public void onResume(){
		super.onResume();
		if ( tttFlag == true)
			tttFlag = false;
		getOTAPackageInfo();
		
		getPreloadPortals();
	}
	
	@Override
	public void onDestroy(){
		
		// Pairs with the two registerReceiver calls in onCreate.
		unregisterReceiver(mediaReceiver);
		unregisterReceiver(HdmiReceiver);
		super.onDestroy();
	}	
	
	/**
	 * Shows at most one confirmation dialog; both buttons clear mOtaAlertDialog so a later check
	 * can prompt again.
	 */
	private void AskUserConfirm4Update( final app apk ){
		
		Log.i(TAG, "AskUserConfirm4Update show dialog");
		if( mOtaAlertDialog == null){
			mOtaAlertDialog = new SweetAlertDialog(myActivity, 0)
				.setTitleText(getResources().getString(R.string.update_dialog_title))
				.setContentText(getResources().getString(R.string.update_dialog_content))
				.showCancelButton(true)
				.setCancelText(myActivity.getResources().getString(R.string.dialog_cancel)  )
				.setConfirmText(myActivity.getResources().getString(R.string.dialog_ok))
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
						mOtaAlertDialog = null;
					}
				})
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
								mOtaAlertDialog = null;
								// apk.getApp() already carries the hostServer prefix added in
								// getOTAPackageInfo.
								InstallApkFromUrl(apk.getApp());
							}
				});
			
			mOtaAlertDialog.show();
		}
	
	}	
	
	/**
	 * Builds a ServerInfo with a numbered default name and a placeholder URL and lets the user
	 * edit it; confirming hands the result to MSG_SERVER_ADD_NEW.
	 */
	private void makeNewServer(){
		ServerInfo mNewServer = new ServerInfo();
		// The number is the list size including the blank entry, so two saved entries give suffix
		// " 3".
		mNewServer.setName(
			myActivity.getResources().
					getString(R.string.SERVER_NAME_DEFAULT) 
					+ " " + mAllServerList.size());
		mNewServer.setUrl("http://stalker_portal/c");
		
		mNewServerDlg = new ServerDialog(myActivity, mNewServer, new ServerDialog.OnConfirmClickedCallback() {
			
			@Override
			public void OnClicked(ServerInfo mServer) {
				mNewServerDlg.dismiss();
				mMessageHandler.obtainMessage(MSG_SERVER_ADD_NEW, mServer).sendToTarget();
			}

			@Override
			public void OnCancel() {
				mNewServerDlg.dismiss();
			}
			
		});
		
		mNewServerDlg.show();
		
		WindowManager.LayoutParams params = mNewServerDlg.getWindow().getAttributes();
		Log.d(TAG, "dlg window width=" + params.width);
		
		// Forces the dialog window to 800 pixels wide whatever width the log line reported.
		params.width = 800;
		
		mNewServerDlg.getWindow().setAttributes(params);

	}
	
	/**
	 * Callers set the current server first and finish this activity after the call.
	 */
	private void startStalkerEmulator(){
		
		Intent st = new Intent(this, MainActivity.class);
		myActivity.startActivity(st);
		
	}
	
	/**
	 * Launches the first enabled entry in list order and finishes; the break keeps it to one
	 * launch, and with none enabled the activity stays open.
	 */
	private void runDefaultServer(){
		
		for( ServerInfo mServer : mAllServerList ){

			Log.d(TAG, "runDefaultServer name=" + mServer.toString());
			
				if(mServer.isEnabled() ){
					
					mServer.setSerialNumber(mSTALKER_user);				
					mApp.setCurrentServer(mServer);
					
					startStalkerEmulator();
					
					myActivity.finish();
					
					break;
				}
			}
	}
	
	/**
	 * Called again through MSG_SERVER_UPDATE_SYS after mSTALKER_user changes, so the screen shows
	 * the new serial and the MAC derived from it.
	 */
	private void updateSystemInfo(){
		
		TextView tv_sn = (TextView)findViewById(R.id.tv_sn);
		TextView tv_mac_address = (TextView)findViewById(R.id.tv_mac_address);
		TextView tv_version = (TextView)findViewById(R.id.tv_version);
		
		tv_sn.setText(mSTALKER_user);
		tv_mac_address.setText(utils.getMacAddress(mSTALKER_user));
	
		tv_version.setText(utils.getVersionName(myActivity));
	}
	
	private void showRegisterFailed(){
		new SweetAlertDialog(myActivity, SweetAlertDialog.ERROR_TYPE)
		  .setTitleText(myActivity.getResources().getString(R.string.SERVER_REGISTER_FAILED))
		  .setConfirmText(myActivity.getResources().getString(R.string.dialog_ok))
		  .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			  @Override
			public void onClick(SweetAlertDialog sDialog) {
				sDialog.dismiss();
			}
		})
		.show();
	}
	
	/**
	 * Fills the detail panel for a saved entry and wires its buttons: update saves the edited name
	 * and URL, delete removes the row by key; both then post MSG_SERVER_UPDATE_GUI to reload the
	 * list.
	 */
	private void updateServerDetailWnd(View v_selected, final ServerInfo mServer ){
		final ScrollView setting = (ScrollView)findViewById(R.id.server_edit_view_id);
		final EditText edit_name = (EditText)findViewById(R.id.edit_title);
		final EditText edit_path = (EditText)findViewById(R.id.edit_url);
		
		setting.setVisibility(View.VISIBLE);
		
		Button mUpdateButton = (Button)findViewById(R.id.function_button_ok);
		mUpdateButton.setText(R.string.SERVER_UPDATE);
		mUpdateButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				String mConfig_name = edit_name.getText().toString();
				String mConfig_path = edit_path.getText().toString();
				
				mServer.setName(mConfig_name);
				if( mConfig_path.startsWith("http") == false)
					mConfig_path = "http://" + mConfig_path;
				
				if( mConfig_path.equalsIgnoreCase(mServer.getUrl()) == false)
					mServer.setUrl(mConfig_path);
				
				Log.d(TAG, "mUpdateButton name:" + mServer.getName());
				// saveServer also makes this the only enabled entry.
				saveServer(mServer);
				mMessageHandler.sendEmptyMessage(MSG_SERVER_UPDATE_GUI);
			}
			
		});
		
		Button mCancelButton = (Button)findViewById(R.id.function_button_cancel);
		mCancelButton.setText(R.string.SERVER_DEL);
		mCancelButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The ServerInfo id is the database key, so the row is deleted by id, not by URL.
				if( mUseGreenDao ){
					mApp.getWebTVDbSession().getServerSavedInfoDao().deleteByKey((long)mServer.getId());
				} else {
					mDbOperator.deleteServerRow(mServer);
				}
				
				mMessageHandler.sendEmptyMessage(MSG_SERVER_UPDATE_GUI);
			}
		});
		
		// Recommended entries are not stored rows, so both buttons are hidden for them.
		if( mServer.getStatus() == ServerInfo.SERVER_FROM_RECOMMENDED ){
			mUpdateButton.setVisibility(View.INVISIBLE);
			mCancelButton.setVisibility(View.INVISIBLE);
		} else {
			mUpdateButton.setVisibility(View.VISIBLE);
			mCancelButton.setVisibility(View.VISIBLE);
		}
		
		
		edit_name.setText(mServer.getName());
		// A hidden URL is masked with asterisks and made non-focusable so it can be neither read
		// nor edited here.
		if(mServer.isHide()){
			edit_path.setText("****************");
			edit_path.setFocusable(false);
		} else {
			edit_path.setText(mServer.getUrl());
			edit_path.setFocusable(true);
		}
	}
	
	/**
	 * Scans each mount point from utils.getDeviceList for top-level .ini files on a new thread:
	 * one file is imported right there, several go to a picker on the UI thread, none does
	 * nothing.
	 */
	private void loadServerCfgFromStorage(){
		
		new Thread(){
			@Override
			public void run(){
				
				List<String> disks = utils.getDeviceList();
				Log.d(TAG, "disks size=" + disks.size());
				
				List<File> allCfgFiles = new ArrayList<File>();
				
				for(String disk : disks ){
					Log.d(TAG, "scan path=" + disk);
					List<File> mFiles = scanCfgFile(disk);
					allCfgFiles.addAll(mFiles);
				}
				
				Log.d(TAG, "allCfgFiles size=" + allCfgFiles.size());
				
				if( allCfgFiles.size() == 1 ){
					updateServerFromCfg(allCfgFiles.get(0).getAbsolutePath());
				} else if( allCfgFiles.size() > 1) {
					// Views must be built on the UI thread, so the file list travels through the
					// handler.
					mMessageHandler.obtainMessage(MSG_SHOW_SELECT_DLG, allCfgFiles).sendToTarget();
				}
			}
		}.start();
	}
	
	/**
	 * Lists only the direct children of target, not subfolders; a missing or unreadable path
	 * returns an empty list.
	 */
	private List<File> scanCfgFile(String target){
		List<File> cfgFiles = new ArrayList<File>();
	
		File showPath = new File(target);
		if( showPath.exists() && showPath.isDirectory() && (showPath.listFiles() != null) ){
			for( File mFile : showPath.listFiles()){
				if ( !mFile.isDirectory()) {
					
					String mFileName = mFile.getName();
					
					// Case-insensitive, so "SERVERS.INI" is found too.
					if ( mFileName.toLowerCase().endsWith(".ini") ){
						cfgFiles.add(mFile);
					}
				}
			}
		}
		
		return cfgFiles;
	}
	
	/**
	 * Logs the power-up and power-down broadcasts registered in onCreate.
	 */
	private BroadcastReceiver HdmiReceiver = new BroadcastReceiver() { 
		@Override
		public void onReceive(Context context, Intent intent) { 
			String action = intent.getAction(); 
			Log.d(TAG,"action got=" + action);
			
			Random random = new Random();
			
			int delay = random.nextInt(5320);
		} 
	};	
	
	private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			
			// The picker's files may be gone once the volume is ejected or unmounted, so an open
			// picker is closed.
			if (Intent.ACTION_MEDIA_EJECT.equals(action)
					|| Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
				if( mCfgLoadDialog != null && mCfgLoadDialog.mDialog != null ){
					mCfgLoadDialog.dismissDialog();
					mCfgLoadDialog = null;
				}
				
			} else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
				// A newly mounted volume is scanned for configuration files.
				loadServerCfgFromStorage();
			}
		}
	};		
	
	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * on the UI thread; this is how worker threads reach views.
	 */
	private Handler mMessageHandler = new Handler(){
		
		@Override
        public void handleMessage(Message msg) {
			switch(msg.what){
			
				case MSG_SHOW_SELECT_DLG:
				
					// Unchecked cast; loadServerCfgFromStorage is the sender of this code and puts
					// a List<File> in obj.
					List<File>  allCfgFiles = (List<File>)msg.obj;
					showCfgSelectDlg(allCfgFiles);
					break;
				
				case MSG_SERVER_ADD_NEW:
					ServerInfo mServer = (ServerInfo)msg.obj;
					
					Log.d(TAG, "MSG_SERVER_ADD_NEW add server=" + mServer.getId() + " name:" + mServer.getName());
					
					// Persist first, then reload, so the refreshed list includes the new row.
					addNewServer(mServer);
					
					mMessageHandler.sendEmptyMessage(MSG_SERVER_UPDATE_GUI);
					break;
					
				case MSG_SERVER_UPDATE_GUI:
					
					// Rereads the table so deletes, edits and imports show up.
					loadServersFromDb();
					
					// Recommended portals come first, then saved entries whose URL matches no
					// recommended one ignoring case. Example: recommended [A], saved [A', B,
					// blank] with A' sharing A's URL gives [A, B, blank].
					List<ServerInfo> combined_list = new ArrayList<ServerInfo>();
					combined_list.addAll(mRecommendedServers);
					
					if( mAllServerList.size() > 0 ){
						for( ServerInfo info : mAllServerList ){
							if( isServerInList(info, mRecommendedServers) == false){
								combined_list.add(info);
							}
						}
					}
					
					ListView lv_list = (ListView)findViewById(R.id.server_list_status);
					
					// A fresh adapter is bound each time instead of updating the old one.
					ServerAdapter adapter = new ServerAdapter(myActivity);
					adapter.setList(combined_list);
					
					lv_list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					break;
					
				case MSG_SERVER_UPDATE_SYS:
					
					updateSystemInfo();
				break;
				
				case MSG_SERVER_REGISTER_FAILED:
					showRegisterFailed();
				break;
				
				case APP_UPDATE:
					app mNewApk = (app)msg.obj;
					
					AskUserConfirm4Update(mNewApk);
				break;
				
				case MSG_SERVER_SHOW_LOGIN:
					showLoginPage();
				break;
				
				default:break;
			}
		}
	};
	
	/**
	 * A click on an entry with an id below zero opens the add dialog; any other entry is stamped
	 * with the serial, enabled, saved as the only enabled row, made current and launched, and this
	 * activity finishes.
	 */
	private AdapterView.OnItemClickListener mItemClickCallback = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListView lv_list = (ListView)parent;
			ServerAdapter adapter = (ServerAdapter)lv_list.getAdapter();
			ServerInfo mServer = (ServerInfo)adapter.getItem(position);
			Log.d(TAG, "mItemClickCallback position="+ position);
			Log.d(TAG, "mItemClickCallback mServer=" + mServer.getName());
			if(mServer != null){
				if( mServer.getId() < 0 ){
					makeNewServer();
				}
				else
				{
					mServer.setSerialNumber(mSTALKER_user);
					mServer.setEnabled(true);
					// For a recommended entry this disables every stored row, so the next start
					// launches nothing automatically.
					saveServer(mServer);
					mApp.setCurrentServer(mServer);
					startStalkerEmulator();
					myActivity.finish();
				}
			}
		}
		
	};
	
	/**
	 * Selection follows focus moves: an entry with a positive id becomes the current server and
	 * fills the detail panel; any other entry hides the panel.
	 */
	private AdapterView.OnItemSelectedListener mItemSelectedCallback = new AdapterView.OnItemSelectedListener(){

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			
			ListView lv_list = (ListView)parent;
			ServerAdapter adapter = (ServerAdapter)lv_list.getAdapter();
			ServerInfo mServer = (ServerInfo)adapter.getItem(position);
			
			if( mServer != null && view != null){
				if(mServer.getId() > 0){
					mApp.setCurrentServer(mServer);
					updateServerDetailWnd(view,mServer);
				}
				else
				{
					ScrollView setting = (ScrollView)findViewById(R.id.server_edit_view_id);
					setting.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	
	/**
	 * Offers each found .ini file by absolute path, with nothing preselected (-1); confirming
	 * imports the chosen file.
	 */
	private void showCfgSelectDlg( final List<File> allCfgFiles ){
		final String[] stringItems = new String[allCfgFiles.size()];
		
		for( int i = 0 ; i < allCfgFiles.size() ; i++ ){
			stringItems[i] = allCfgFiles.get(i).getAbsolutePath();
		}
		
		mCfgLoadDialog = new SingleChoiseDialog(myActivity, stringItems, -1){

			@Override
			public void onSetMessage(View v) {
			}

			@Override
			public void onSetPositiveButton(int choiceItem) {
				
				updateServerFromCfg(stringItems[choiceItem]);
			}

			@Override
			public void onSetNegativeButton() {
			}
			
		};
	}

	/**
	 * Replaces all stored entries with those of the .ini file at mPath unless the file matches
	 * what is stored; an empty path is skipped.
	 */
	private void updateServerFromCfg(String mPath){
		Log.d(TAG,"disks path=" + mPath);
		
		if( mPath.isEmpty() == false){
			List<ServerInfo> mTmpList = parseFileForCfg(mPath);
			
			Log.d(TAG,"mTmpList size=" + mTmpList.size());
			
			boolean canBeIgnored = false;
			
			// mAllServerList ends with the "add server" row
			if( mTmpList.size() == mAllServerList.size() - 1){
				canBeIgnored = true;
				// Example: two stored entries and a file with the same two URLs skips the import;
				// a file with three entries, or one new URL, replaces the table. URLs are compared
				// ignoring case.
				for( ServerInfo tmp : mTmpList){
					if( isServerExist(tmp) == false){
						canBeIgnored = false;
						break;
					}
				}				
			}
			
			if( canBeIgnored == false){
				
				if( mUseGreenDao ){
					ServerSavedInfoDao serverDao = mApp.getWebTVDbSession().getServerSavedInfoDao();
					// The import is a full replacement, so entries not in the file are lost along
					// with their keys.
					serverDao.deleteAll();
					
					List<ServerSavedInfo> mSaveAll = new ArrayList<ServerSavedInfo>();
					
					for( ServerInfo tmp : mTmpList){					
						ServerSavedInfo mSaved = new ServerSavedInfo();
						mSaved.setName(tmp.getName());
						mSaved.setUrl(tmp.getUrl());
						mSaved.setEnable(tmp.isEnabled());
						mSaved.setHide(tmp.isHide());
						mSaveAll.add(mSaved);
					}
					// The new entities have no keys, so each gets a freshly assigned id.
					serverDao.saveInTx(mSaveAll);
				} else {
					mDbOperator.deleteAllServers();
					for( ServerInfo tmp : mTmpList){
						mDbOperator.SaveServerRow(tmp);
					}
				}
				mMessageHandler.sendEmptyMessage(MSG_SERVER_UPDATE_GUI);
			}
		}
		
	}
	
	/**
	 * Case-insensitive URL lookup in mAllServerList, which also holds the blank entry; used to
	 * filter imported files and recommended portals.
	 */
	private boolean isServerExist( ServerInfo mServer){
		
		boolean flag = false;
		
		for( ServerInfo tmp : mAllServerList){
			if( mServer.getUrl().equalsIgnoreCase(tmp.getUrl()) == true ){
				flag = true;
				break;
			}
		}
		
		return flag;
	}
	
	/**
	 * Turns each .ini section into a ServerInfo named after the section, taking its "url" and
	 * "hide" keys when present.
	 */
	private List<ServerInfo> parseFileForCfg(String target){
		
		List<ServerInfo> mTmpList = new ArrayList<ServerInfo>();
		
		try {
			IniReader mIniReader = new IniReader(target);
			
			Map<String,Properties> sections = mIniReader.getAllSections();
			
			Log.d(TAG,"sections=" + sections.size());
			
			Set<String> mSet = sections.keySet(); 
			
			for(String mSection : mSet ){
												
				Properties mPro = sections.get(mSection);
				
				Log.d(TAG,"Items=" + mPro.size());
				
				ServerInfo mNewCfg = new ServerInfo();
				
				if( mPro.containsKey("url") ){
					Log.d(TAG,"url=" + mPro.getProperty("url"));
					mNewCfg.setUrl(mPro.getProperty("url"));
				}
				
				// "yes" or "y" in any case hides the URL; any other value shows it, and a missing
				// key keeps ServerInfo's default.
				if( mPro.containsKey("hide") ){
					String mValue = mPro.getProperty("hide");
					boolean mFlag = false;
					
					if( mValue.equalsIgnoreCase("yes") || mValue.equalsIgnoreCase("y"))
						mFlag = true;
					
					mNewCfg.setHide(mFlag);
				}
				// Example: section [Home] with hide=Y gives an entry named "Home" whose URL is
				// masked in the detail panel.
				mNewCfg.setName(mSection);
				
				mTmpList.add(mNewCfg);
			}
		} catch (IOException e) {
			// A reader that cannot be created leaves the list empty, so the caller sees an empty
			// list.
			e.printStackTrace();
		}
	
		return mTmpList;		
	}
	
	/**
	 * Returns true below API 23 or when write access is already granted; otherwise requests read
	 * and write storage with request code 138 and returns false. onCreate ignores the result.
	 */
	public boolean requestForPermission() { 
		boolean flag = true;
		String permission =Manifest.permission.WRITE_EXTERNAL_STORAGE;
		String permission1 =Manifest.permission.READ_EXTERNAL_STORAGE;
		
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) { 
			if ((!canAccessExternalSd())) { 
				flag = false;
				myActivity.requestPermissions(new String[]{permission,permission1}, 138);
			}
		}
		return flag;
	}
	
	/**
	 * Only the write permission is checked; the read permission is asked for alongside it.
	 */
	public boolean canAccessExternalSd() { 
		return (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)); 
		} 
	
	private boolean hasPermission(String perm) { 
		return(PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, perm) ); 
	}
	
	/**
	 * Registers the device with an activation code passed in the query string; the device UUID
	 * fills the email, password and device-id fields of the posted body.
	 */
	public void getHardwareProfile(String actvieCode, String deviceId){
		
		String url = hostServer + "/device/register?code="+ actvieCode;
		
		Subscriber mDevice = new Subscriber();
		mDevice.setemail(deviceId);
		mDevice.setPassword(deviceId);
		mDevice.setDeviceid(deviceId);
		mDevice.setVendor(utils.getDeviceVendor());
		mDevice.setModel(utils.getDeviceModel());
		
		// A non-null body makes marketActionTask send a POST.
		String postData = novaToken.NovaStreamEnCrypt(
				mDevice.toString().getBytes(), securityKey.getBytes());
		
		new marketActionTask(postData, new MarketMessageCallback() {

			@Override
			public void feedbackHandler(String mMessage) {
				// Runs on the worker thread; the returned sn is stored before the status is
				// checked.
				Response bean = new Response().fromJson(mMessage);
				if( bean != null && mApp != null ){
					mApp.setSerialNum(bean.getSn());
					Log.d(TAG, "Get status=" + bean.getStatus());	
					
					// A negative status means rejection and shows the failure dialog through the
					// handler.
					if ( bean.getStatus() < 0) {
						
						Log.d(TAG, "show dialog start");
						mMessageHandler.obtainMessage(MSG_SERVER_REGISTER_FAILED).sendToTarget();
					} else {	
						
						// On success the sn is stamped on the current server and stored through
						// utils.setNovaAllocatedSN; the login fragment is removed on the UI
						// thread.
						mApp.getCurrentServer().setSerialNumber(bean.getSn());
						
						utils.setNovaAllocatedSN( myActivity, bean.getSn());
						
						myActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoginPage();
							}
						});
						// Updated before MSG_SERVER_UPDATE_SYS is posted, so updateSystemInfo
						// shows the new serial.
						mSTALKER_user = bean.getSn();
						mMessageHandler.obtainMessage(MSG_SERVER_UPDATE_SYS).sendToTarget();
					}
				}
			}
			
		}).execute(url);
	}
	
	/**
	 * Asks the market server for the serial already tied to this device UUID, sending no
	 * activation code.
	 */
	public void restoreHardwareProfile(String deviceId){
		
		String url = hostServer + "/device/restore";
		
		Subscriber mDevice = new Subscriber();
		mDevice.setDeviceid(deviceId);
		mDevice.setVendor(utils.getDeviceVendor());
		mDevice.setModel(utils.getDeviceModel());
		
		String postData = novaToken.NovaStreamEnCrypt(
				mDevice.toString().getBytes(), securityKey.getBytes());
		
		new marketActionTask(postData, new MarketMessageCallback() {

			@Override
			public void feedbackHandler(String mMessage) {
				Response bean = new Response().fromJson(mMessage);
				if( bean != null && mApp != null ){
					mApp.setSerialNum(bean.getSn());
					Log.d(TAG, "Get status=" + bean.getStatus());	
					
					if ( bean.getStatus() < 0) {
						
						Log.d(TAG, "show dialog start");
						// A negative status leads to manual activation through the login page
						// instead of an error dialog.
						mMessageHandler.obtainMessage(MSG_SERVER_SHOW_LOGIN).sendToTarget();
					} else {	
						
						mApp.getCurrentServer().setSerialNumber(bean.getSn());
						
						utils.setNovaAllocatedSN( myActivity, bean.getSn());
						
						mSTALKER_user = bean.getSn();
						mMessageHandler.obtainMessage(MSG_SERVER_UPDATE_SYS).sendToTarget();
					}
				}
			}
			
		}).execute(url);
	}
	
	/**
	 * Fetches recommended portals with a GET, since no body is given, and expects a JSON object
	 * whose "data" array holds one portal per element.
	 */
	public void getPreloadPortals(){
		
		String url = hostServer + "/device/portals";
		
		new marketActionTask(null, new MarketMessageCallback() {

			@Override
			public void feedbackHandler(String mMessage) {
				Log.d(TAG, "Portals response=" + mMessage);
				try {
					JSONObject beans = new JSONObject(mMessage);
					JSONArray  mArray= beans.optJSONArray("data");
					
					mRecommendedServers.clear(); // clear content before getting new info
					
					// A reply without a "data" array throws here; doInBackground catches and logs
					// it.
					for(int i = 0 ; i < mArray.length() ; i++){
						JSONObject info = mArray.getJSONObject(i);
						ServerInfo mPortal = (new ServerInfo()).fromJson(info);
						
						if( isServerExist(mPortal) == false){
							// Example: data [P0, P1, P2] with P1 already saved gives P2 (id 10002)
							// then P0 (id 10000); inserting at index 0 reverses the reply order.
							// The ids are positive, so selection shows their details and a click
							// launches them.
							mPortal.setId(i + 10000);
							mPortal.setStatus(ServerInfo.SERVER_FROM_RECOMMENDED);
							mRecommendedServers.add(0, mPortal);
						}
					}
					
					mMessageHandler.obtainMessage(MSG_SERVER_UPDATE_GUI).sendToTarget();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}).execute(url);
	}
	
	/**
	 * Posts an encoded OtaRequest for this package and reads the "apps" object of the reply.
	 */
	public void getOTAPackageInfo(){
		
		String url = hostServer + "/appstore/appinfo/";
		OtaRequest mReq = new OtaRequest();
		mReq.setPackage("com.tv.onweb");
		
		String postData = novaToken.NovaStreamEnCrypt(
				mReq.toString().getBytes(), securityKey.getBytes());	
		
		new marketActionTask(postData, new MarketMessageCallback() {

			@Override
			public void feedbackHandler(String mMessage) {
				Log.d(TAG, "getOTAPackageInfo=" + mMessage);
				try {
					JSONObject beans = new JSONObject(mMessage);
					app mApk = (new app()).fromJson(beans.optJSONObject("apps"));
					Log.d(TAG, "Name=" + mApk.getName() + " version=" + mApk.getVersion());
					
					if( mApk != null && mApk.getName().isEmpty() == false){
						// Any version string that differs from the installed version name,
						// ignoring case, prompts; "1.2" against installed "1.3" prompts too, since
						// there is no ordering check.
						if( mApk.getVersion().equalsIgnoreCase(utils.getVersionName(myActivity)) == false ){
							// The reply carries a path relative to hostServer.
							mApk.setApp(hostServer+mApk.getApp());
							mMessageHandler.obtainMessage(APP_UPDATE, mApk).sendToTarget();
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}).execute(url);
	}
	/**
	 * Receives the reply body as a string, called on the worker thread from doInBackground.
	 */
	public interface MarketMessageCallback{
		 void feedbackHandler(String mMessage);
	}	
	
	/**
	 * Sends one request to the URL given to execute and hands the body to the callback; with no
	 * body it uses GET, otherwise POST. onPostExecute does nothing, so all result handling lives
	 * in the callback.
	 */
	private class marketActionTask extends AsyncTask<String, Integer, String> {

		private MarketMessageCallback mCallbackRoutine = null;

		private String mPostData = null;
		
		public marketActionTask() {

		}

		public marketActionTask( MarketMessageCallback mCallback) {
			mCallbackRoutine = mCallback;
			mPostData = null;
		}
		
		public marketActionTask(String mData, MarketMessageCallback mCallback) {
			mCallbackRoutine = mCallback;
			mPostData = mData;
		}
		
		/**
		 * Any exception from the request or from the callback is logged, and the task result is
		 * then null.
		 */
		@Override
		protected String doInBackground(String... params) {
			
			String url = params[0];
			String resultStr;
			
			try {

				Log.d(TAG, "Request Json server url=" + url);
				
				resultStr = this.getContentFromHttpUrl(url);

				if (mCallbackRoutine != null) {
					mCallbackRoutine.feedbackHandler(resultStr);
				}

			} catch (Exception e) {
				Log.e(TAG, "Request failed url=" + url, e);
				resultStr = null;
			}

			return resultStr;
		}

		/**
		 * Returns the reply as one string with line breaks removed; a null or empty URL returns ""
		 * without a request, and an IOException returns whatever had been read so far.
		 */
		private String getContentFromHttpUrl(String url) {
			
			String result = "";

			// The serial headers are added only when a serial is known.
			if ((url == null) || (url.isEmpty() == true))
				return result;

			StringBuilder sb = new StringBuilder();
			
			Log.d(TAG, "getContentFromHttpUrl url=" + url);
			
			try {
				URL connectURL = new URL(url);
				
				HttpURLConnection conn;
				InputStream is = null;
				
				conn = (HttpURLConnection) connectURL.openConnection();
				// Redirects are not followed, so a 3xx reply is read as it stands.
				conn.setInstanceFollowRedirects(false);
				
				if( mSTALKER_user.isEmpty() == false){
					conn.setRequestProperty("sn", mSTALKER_user);
					conn.setRequestProperty("mac", utils.getMacAddress(mSTALKER_user));	
				}
				
				// A POST body is written with the platform default charset.
				if( mPostData == null){
					conn.setRequestMethod("GET");
				} else {
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.getOutputStream().write(mPostData.getBytes());
				}

		
				if(conn.getResponseCode() !=  HttpURLConnection.HTTP_OK){
		              
					is = conn.getInputStream();
		                 
		            }else{
		            	is = conn.getInputStream();   
		            }
				
				// Only an exact content type "application/x-json", in any case, is decoded with
				// securityKey; a type with a charset suffix is read as plain text.
				if( "application/x-json".equalsIgnoreCase(conn.getContentType()) == true){
					Log.i(TAG,"got encrypted messages ");
					is = novaToken.NovaStreamDeCrypt(is, securityKey.getBytes()); 
				}
				
				// An HTTP error status makes getInputStream throw above, so callers then get an
				// empty string.
				InputStreamReader mReader = new InputStreamReader(is,"utf-8");

				BufferedReader reader = new BufferedReader(mReader);
				
				String line = null;

				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				is.close();
				
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "Ex ==== " + e.toString());
			}
			return sb.toString();
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}

	/**
	 * Removes the login page, downloads the APK to update.apk in the Download folder and shows the
	 * progress block that onPostExecute hides.
	 */
	public void InstallApkFromUrl(String url){
		hideLoginPage();
		new DownloadTask(myActivity, "update.apk").execute(url);
		if( mDownloadingBlock == null)
			mDownloadingBlock = (LinearLayout)findViewById(R.id.download_progress_block);
		mDownloadingBlock.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Downloads one URL to a fixed file and, if the APK is signed like this app, starts the system
	 * installer.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, Integer> {
		private Context context;
		private PowerManager.WakeLock mWakeLock;
		private String mTargetPath;
		public DownloadTask(Context context, String f) {
			this.context = context;
			
			// The directory is created here, on the calling thread, before the download starts.
			String dir = Environment.getExternalStorageDirectory() + "/Download/";
			
			File file =new File(dir);
			if (!file.exists())
				file.mkdirs();	
			
			mTargetPath = dir + f;
		}	
		
		private String getSystemFilePath(){ 
			String path; 
			String state = Environment.getExternalStorageState(); 
			if (!Environment.MEDIA_MOUNTED.equals(state) && Environment.isExternalStorageRemovable()) {
				path = context.getFilesDir().getAbsolutePath(); // no SD card
			} else { 
				// SD card present
				path = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
			} 
			return path; 
		}		

		@Override
		protected Integer doInBackground(String... sUrl) {
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				Log.i(TAG, "Download task url=" + sUrl[0]);
				URL url = new URL(sUrl[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();	
				// expect HTTP 200 OK, so we don't mistakenly save error report
				// instead of the file 
				if (connection.getResponseCode() !=  HttpURLConnection.HTTP_OK)	{
	
						// Only 200 is accepted, so an error page is never written over the APK
						// file.
						Log.i(TAG, "Server returen response=" + connection.getResponseCode());
						return -1;
				}
				// this  will be useful to display download percentage
				// might be -1: server did not report the length
				int fileLength = connection.getContentLength();	
				// download the file
				input = connection.getInputStream();
				output = new FileOutputStream(mTargetPath);	
				byte data[] = new byte[4096];
				// total is a long because total * 100 would overflow an int above about 21 MB; a
				// 30 MB file gives 3,000,000,000.
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					// allow canceling
					if (isCancelled()) {
						// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no
						// install is attempted.
						input.close();
						return null;
					}
					// Example: 1,000,000 bytes in all and 250,000 read publishes 25; when the
					// server reports no length (-1), no progress is published.
					total += count;
					// publishing the progress....
					if (fileLength > 0) // only if total length is known
						publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}
					
			} catch (Exception e) {
				Log.i(TAG, "exception=" + e.toString());
				return -1;
			} finally {
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
				}
				if (connection != null)
					connection.disconnect();
			}
			
			return 1;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.i(TAG, "Download task opreexecute");
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			
			if( mProgressBar == null){
				mProgressBar = (NumberProgressBar)findViewById(R.id.download_progress);
			}
			
			// Progress values are percentages, so the bar maximum is 100.
			mProgressBar.setMax(100);
			mProgressBar.setProgress(progress[0]);
		}
		
		@Override
		protected void onPostExecute(Integer result) {			
			ServerActivity.this.mDownloadingBlock.setVisibility(View.GONE);
			Log.i(TAG, "onPostExecute result=" + result);
			// Only the success value 1 passes; -1 (bad status or exception) skips the install.
			if( result >= 0 ) {
				if( isSignedAsThisApp(mTargetPath) )
					installFile(mTargetPath);
				else
					Log.i(TAG, "downloaded package signature does not match, skip install");
			}
		}

		/**
		 * Compares the signatures of the downloaded archive with those of the installed package,
		 * in order; a missing archive, no signatures or an unknown package name gives false.
		 */
		private boolean isSignedAsThisApp(String path) {
			try {
				PackageManager pm = context.getPackageManager();
				PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
				PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
				if (archive == null || archive.signatures == null || archive.signatures.length == 0
						|| installed == null || installed.signatures == null)
					return false;
				return Arrays.equals(archive.signatures, installed.signatures);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		/**
		 * Opens the APK with the system installer through ACTION_VIEW and the package-archive MIME
		 * type.
		 */
		protected void installFile(String path) {

			Log.i(TAG, "install file=" + path);
			
			File file = new File(path);
			
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			
			// From Android 7.0 exposing a file: URI to another app throws FileUriExposedException,
			// so a FileProvider content URI with a read grant is used instead.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider",file);// create a content Uri via FileProvider
				intent.setDataAndType(contentUri,"application/vnd.android.package-archive"); 
			} else { 
				intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive"); 
			}			
			
			// addFlags keeps the read grant set above; setFlags here would have replaced it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
		

}
