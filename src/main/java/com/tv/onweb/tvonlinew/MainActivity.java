/*
 * A full-screen WebView hosts a remote set-top-box web portal, with a native VideoView for
 * playback, and this activity bridges the two. onCreate restores or saves the server entry, then
 * builds the WebView and VideoView and wraps them in an EchoBox whose API objects are exposed to
 * the page as JavaScript interfaces. It then loads the server URL. Remote-control keys are
 * intercepted in the WebViewClient and in onKeyDown and turned into JavaScript events through
 * StbKeyPatch scripts. During full-screen playback in seekable menus, the up and down keys drive a
 * native seek bar through delayed Handler messages. Media-mount and power broadcasts are relayed
 * to the page or stop playback, and the screen is kept awake while the activity is resumed.
 */
package com.tv.onweb.tvonlinew;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.tv.onweb.R;
import com.tv.onweb.TvApplication;
import com.tv.onweb.bean.JsInjectionInfo;
import com.tv.onweb.bean.ServerInfo;
import com.tv.onweb.setopbox.EchoBox;
import com.tv.onweb.setopbox.STBJSInterface;
import com.tv.onweb.setopbox.StbEvent;
import com.tv.onweb.setopbox.StbKeyPatch;
import com.tv.onweb.ui.SweetAlertDialog;
import com.tv.onweb.utils.VideoView;
import com.tv.onweb.utils.utils;
import com.tv.onweb.webview.AdvancedWebView;

import java.io.InputStream;
import java.util.Random;

/**
 * Also receives AdvancedWebView.Listener callbacks, registered with setListener in onCreate; those
 * listener methods only log or do nothing here.
 */
public class MainActivity extends Activity implements AdvancedWebView.Listener{
    private AdvancedWebView mWebView;
    private TvApplication mApp;
    private EchoBox mMySetopBox;

    private String TAG = "MainActivity";
    public static String mDefaultEncoding="UTF-8";

    /**
     * Equals 2,592,000 (60*60*24*30). OnVideoFullScreen compares it against a difference of
     * System.currentTimeMillis values.
     */
    private final long mGiftCandyTime = (long)(60*60*24*30);
    private Activity myActivity=null;
    /**
     * Gates every seek-bar path: the Handler cases, the key handlers, createVideoSeekBar and
     * removeVideoSeekBar all check it first.
     */
    private boolean mHasSeekBar = false;
    private SeekBar mVideoSeekBar = null;
    private PowerManager.WakeLock mScreenLock = null;
    private boolean bWebPageLoaded = false;
    /**
     * Set once a held up or down key has started the forward or rewind loop, so repeated key-down
     * events do not restart it; the key-up handler clears it.
     */
    private boolean bVideoSeekStarted = false;
    /**
     * Raised by the power-down broadcast and cleared again in onResume.
     */
    private boolean tttFlag=false;
    private boolean adsLoaded = false;

    /**
     * Target position shown on the seek bar and later passed to seekVideo on key up; it is stepped
     * by the forward and rewind messages.
     */
    private int  mFastJumpTime = 0;

    /**
     * What codes for mMessageHandler; only forward, rewind, update-progress and disappear have
     * cases in its switch.
     */
    private final int GUI_START_FORWARD_MSG=22100;
    private final int GUI_START_REWIND_MSG=22101;
    private final int GUI_START_UPDATE_PROGRESS_MSG=22102;
    private final int GUI_START_DISAPPEAR_MSG=22103;
    private final int GUI_START_FINAL_ACTION = 22104;
    private final int GUI_START_KNOCK_OUT = 22105;
    private final int GUI_START_LOAD_ADS = 22106;

    /**
     * Created on the thread that builds the activity, so its messages run on the UI thread and may
     * touch views. The forward, rewind and progress cases reschedule themselves, so each loop runs
     * until it is removed or until mVideoSeekBar becomes null.
     */
    private Handler mMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GUI_START_FORWARD_MSG:
                    if(mHasSeekBar && mVideoSeekBar != null){
                        // Each 100 ms tick moves by 1/300 of the duration. For a duration of
                        // 600000 the step is 2000, so one second of holding the key moves 20000.
                        mFastJumpTime += mMySetopBox.getCurrentDuration()/300;
                        // Clamp to the end of the media so the bar never passes its max, which was
                        // set to the same duration.
                        if(mFastJumpTime > mMySetopBox.getCurrentDuration()){
                            mFastJumpTime = mMySetopBox.getCurrentDuration();
                        }
                        Log.d(TAG,"mFastJumpTime="+mFastJumpTime);
                        mVideoSeekBar.setProgress(mFastJumpTime);
                        mMessageHandler.sendEmptyMessageDelayed(GUI_START_FORWARD_MSG,100);
                    }
                    break;
                case GUI_START_REWIND_MSG:
                    if(mHasSeekBar && mVideoSeekBar != null){
						// Mirror of the forward step; the position is clamped at 0 instead of
						// going negative.
						mFastJumpTime -= mMySetopBox.getCurrentDuration() / 300;
                        if(mFastJumpTime < 0){
                            mFastJumpTime = 0;
                        }
                        Log.d(TAG,"mFastJumpTime="+mFastJumpTime);
                        mVideoSeekBar.setProgress(mFastJumpTime);
                        mMessageHandler.sendEmptyMessageDelayed(GUI_START_REWIND_MSG,100);
                    }
                    break;
                case GUI_START_UPDATE_PROGRESS_MSG:
                    if(mHasSeekBar && mVideoSeekBar != null){
                        // Follows real playback once per second instead of a stepped target.
                        mFastJumpTime = mMySetopBox.getCurrentVideoPos();
                        mVideoSeekBar.setProgress(mFastJumpTime);
                        mMessageHandler.sendEmptyMessageDelayed(GUI_START_UPDATE_PROGRESS_MSG,1000);
                    }
                    break;
                case  GUI_START_DISAPPEAR_MSG:
                    if(mHasSeekBar && mVideoSeekBar != null){
                        // Removing the bar also ends any running loops, because each loop case
                        // checks mVideoSeekBar != null before rescheduling.
                        removeVideoSeekBar();
                    }
                    break;
            }
        }
    };

    /**
     * Relays VideoView event codes to the page: StbEvent maps the int to a script, which the
     * WebView then evaluates.
     */
    private VideoView.reportVideoEvent mReportEventListener = new VideoView.reportVideoEvent() {
        @Override
        public void sendEvent(int e) {
           String event =  StbEvent.getEvent(e);
           Log.d(TAG,"report stbEvent="+event);
           mWebView.evaluateJavascript(event, null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById(R.id.mainview) call, or those lookups return null.
        setContentView(R.layout.activity_main);
        mApp = (TvApplication)getApplicationContext();
        // Must be set before syncServerInfo2Local, which reads SharedPreferences through
        // myActivity.
        myActivity = this;

        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // Bright screen lock with ON_AFTER_RELEASE. It is only acquired in onResume and released
        // in onPause, via the close and open screen-off helpers.
        mScreenLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, TAG);
        syncServerInfo2Local();
		// Stores the current time only when the saved install timestamp is below zero, so the
		// first recorded value is kept on later launches.
		if(utils.getNovaInstallTimestamp(this) < (long)0)
		    utils.setNovaInstallTimestamp(this , System.currentTimeMillis());

		IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		// Media broadcasts carry file: URIs, and an IntentFilter with these actions but no
		// matching data scheme would not receive them.
		mediaFilter.addDataScheme("file");
		registerReceiver(mediaReceiver, mediaFilter);
        IntentFilter inputFilter = new IntentFilter();
        // Vendor power broadcasts; only the power-down action is acted on by HdmiReceiver.
        inputFilter.addAction("com.echo.power.down");
        inputFilter.addAction("com.echo.power.up");
        registerReceiver(HdmiReceiver, inputFilter);

        FrameLayout mLayout = (FrameLayout) findViewById(R.id.mainview);
        // webview
        mWebView = new AdvancedWebView(this);
        mLayout.addView(mWebView);

        //video view
        VideoView mVideoView = new VideoView(this);
        // Added after the WebView, so the FrameLayout draws the VideoView above it.
        mLayout.addView(mVideoView);
        mVideoView.setReportEventLinstener(mReportEventListener);
        // With clearCache, clearHistory and the LOAD_NO_CACHE setting below, every launch fetches
        // the portal fresh.
        mWebView.clearCache(true);
        mWebView.clearHistory();

        // EchoBox needs both views: it drives the VideoView and evaluates scripts in the WebView.
        // Its menu name, duration and position feed the key logic below.
        mMySetopBox = new EchoBox(this,mWebView,mVideoView);
        mMySetopBox.DEBUG = mApp.isDebugMode();
        mMySetopBox.setOnEchoPlayerListner(new EchoBox.EchoPlayerListner() {
            @Override
            public void OnVideoReady() {
                Log.d(TAG,"video is ready");
            }

            @Override
            public void onVideoPlay(String url) {
            }

            @Override
            public void OnVideoFullScreen(boolean fullScreen) {
                Log.d(TAG,"OnVideoFullScreen="+fullScreen);
                if(myActivity==null)
                    return;
                long installTime = utils.getNovaInstallTimestamp(myActivity);
                // When this condition holds the callback returns early; otherwise it also reaches
                // the end with no further action.
                if(!mApp.isEchoDevice() && installTime > 0 && (System.currentTimeMillis()-installTime) < mGiftCandyTime){
                    return;
                }
            }
        });
        //set mWebView attributes
        mWebView.setListener(this, this);
        mWebView.setFocusableInTouchMode(true);
        mWebView.setGeolocationEnabled(false);
        mWebView.setMixedContentAllowed(true);
        mWebView.setCookiesEnabled(true);
        mWebView.setThirdPartyCookiesEnabled(true);
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(TAG,"onPageStarted");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG,"onPageFinished");
                // Lets onResume know it may re-check the parental password against a loaded page.
                bWebPageLoaded = true;
                isParentPassChanged();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.d(TAG,"error when load the web="+request+" /"+error);
                // Errors from subresources such as images or scripts are only logged; only a
                // failed main document opens the error dialog.
                if(request.isForMainFrame())
                    showWebErrorDialog();
            }

            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse){
                Log.d(TAG,"onReceivedHttpError="+request+" /"+errorResponse);
                if(request.isForMainFrame())
                    showWebErrorDialog();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A page with certificate errors is never loaded; cancel makes the WebView treat
                // it as a failed request.
                handler.cancel();
            }

            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                Log.d(TAG,"onReceivedClientCertRequest="+request.toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                Log.d(TAG,"redirect url="+url.toString());
                // Case-insensitive match. Such links launch the YouTube TV app and are not loaded
                // in the WebView.
                if(url.toLowerCase().contains("external/youtube")){
                    startYoutubeApp();
                }else{
					// Keeps the debug flag across navigations. A URL that has no "?" gets
					// "?debug=1"; otherwise "&debug=1" is appended.
					if(mMySetopBox.DEBUG && !url.contains("debug=1"))
                    	url = url+(url.contains("?") ? "&" : "?")+"debug=1";
	                view.loadUrl(url);
				}
	            // Returning true for every URL means the WebView never navigates by itself.
	            // Navigation happens only through the loadUrl above or not at all, as for YouTube
	            // links.
	            return true;
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent keyEvent){
                if(keyEvent.getAction()== KeyEvent.ACTION_DOWN){
                    if(mWebView != null){
                        try {
                            // Runs on every key down before the key is classified, so the page's
                            // GUI layer is patched before any key script reaches it; a failure is
                            // logged and the key is still handled.
                            String script = StbKeyPatch.getGuiLayerScript();
                            if(!script.isEmpty()) {
                                mWebView.evaluateJavascript(script, null);
                            }
                        }catch (Exception e){
                            Log.d(TAG,"getGuiLayerScript error="+e.toString());
                        }
                        Log.d(TAG,"shouldOverrideKeyEvent="+keyEvent.getKeyCode());
                        // The seek-bar handler is consulted only in vclub, sclub or media_browser
                        // while video is full screen with a positive duration. If it returns
                        // false, home, the four colour keys and up and down still count as
                        // handled. Handled means the key's script is sent to the page.
                        boolean keyProcessed = isMenuSeekable(mMySetopBox.mCurrentMenuName) && mMySetopBox.isVideoFullScreen() && mMySetopBox.getCurrentDuration() > 0 ? seekbarKeyDownHandler(keyEvent.getKeyCode()):false;
                        if(!keyProcessed)
                            keyProcessed= isFunctionKeys(keyEvent.getKeyCode());
                        Log.d(TAG,"keyProcessed="+keyProcessed);
                        if(keyProcessed){
                            String script = StbKeyPatch.getKeyDownEventScript(keyEvent.getKeyCode());
                            Log.d(TAG,"js="+script);
                            // An empty script yields false, so the WebView dispatches the key to
                            // the page normally.
                            if(!script.isEmpty()){
                                mWebView.evaluateJavascript(script, null);
                                return  true;
                            }
                        }

                    }
                }else if(keyEvent.getAction() == KeyEvent.ACTION_UP){
                    if(mWebView != null){
                        Log.d(TAG,"shouldOverrideKeyUpEvent="+keyEvent.getKeyCode());
                        // Same decision for key up. Only the up and down keys can end a seek here,
                        // which calls seekVideo with the accumulated mFastJumpTime.
                        boolean keyProcessed = isMenuSeekable(mMySetopBox.mCurrentMenuName) && mMySetopBox.isVideoFullScreen() && mMySetopBox.getCurrentDuration() > 0 ? seekbarKeyUpHandler(keyEvent.getKeyCode()):false;
                        if(!keyProcessed)
                            keyProcessed= isFunctionKeys(keyEvent.getKeyCode());
                        Log.d(TAG,"keyProcessed="+keyProcessed);
                        if(keyProcessed){
                            String script = StbKeyPatch.getKeyUpEventScript(keyEvent.getKeyCode());
                            Log.d(TAG,"js="+script);
                            if(!script.isEmpty()){
                                mWebView.evaluateJavascript(script, null);
                                return true;
                            }
                        }
                    }
                }
                // Unprocessed keys and other actions such as ACTION_MULTIPLE go to the WebView.
                return false;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                Log.d(TAG,"onReceivedTitle="+title);
                // A page titled "Webpage not available" gets the error dialog and no injections.
                if(title.equalsIgnoreCase("Webpage not available")){
                    showWebErrorDialog();
                }else{
                    // Runs on every title change, so objects that report themselves initialized
                    // are skipped by injectJsIntoWebView and are not injected twice.
                    injectJsIntoWebView();
                    injectCssIntoWebView(view,"css/stalker_input_patch.css");
                }
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d(TAG,consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                // Page console output, including errors caught by the try/catch around injected
                // scripts, appears in logcat with its source and line.
                return super.onConsoleMessage(consoleMessage);
            }
        });

        //set web view setting
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Every request bypasses the HTTP cache, matching the cache clear done earlier.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUserAgentString(EchoBox.USER_AGENT);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Registered before the first loadUrl so the portal can reach each STB object from its
        // first page; each object is exposed under its api.name.
        for(JsInjectionInfo api : mMySetopBox.getApiList()){
            String key = api.name;
            STBJSInterface stb = (STBJSInterface) api.mTargetObject;
            mWebView.addJavascriptInterface(stb, key);
        }
        AdvancedWebView.setWebContentsDebuggingEnabled(true);

        String url = mApp.getCurrentServer().getUrl();
		if(!url.toLowerCase().startsWith("http"))
		{
			url = "http://"+url;
		}
		
        Log.d(TAG,"loadUrl="+url);
		// Same query-string joining as in shouldOverrideUrlLoading, so the first load also carries
		// debug=1 in debug mode.
		if(mMySetopBox.DEBUG){
			url=url+(url.contains("?") ? "&" : "?")+"debug=1";
		}
		
        mWebView.loadUrl(url);
    }

    /**
     * Appends an asset stylesheet to the page's head. Any read or load failure is printed and
     * ignored, so the page still works without the patch.
     */
    private void injectCssIntoWebView(WebView view,String fileName) {
        try {
            InputStream inputStream = getAssets().open(fileName);
            // The buffer is sized from available() and filled by a single read, so the whole asset
            // must be returned at once.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            // Base64 lets the CSS sit inside a single-quoted JavaScript string whatever quotes or
            // newlines it holds; window.atob decodes it in the page.
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            String injectedCss =
                    "javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    "style.innerHTML = window.atob('"+ encoded +"');" +
                        "parent.appendChild(style)" +
                    "})()";
            // A javascript: URL runs the snippet in the current page instead of navigating away.
            view.loadUrl(injectedCss);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after each page finish and on resume. It pushes the system parental-control password
     * into EchoBox and tells the page to reload it when it differs.
     */
    private void isParentPassChanged(){
        if(myActivity != null){
            String parentPwd = mMySetopBox.getCurrentParentPass();
            String pass = Settings.System.getString(myActivity.getApplicationContext().getContentResolver(), "echo_parental_control_password");
            if(pass == null){
                // Without a system setting the password falls back to "0000".
                pass = String.format("0000");
            }
            // Case-insensitive compare, so a value differing only in letter case triggers no
            // update and no script.
            if(!parentPwd.equalsIgnoreCase(pass)){
                mMySetopBox.setCurrentParentPass(pass);
                String script = StbKeyPatch.getParentPassUpdateScript();
                mWebView.evaluateJavascript(script, null);
            }
        }
    }

    /**
     * Injects each API object's bootstrap script once. Objects already initialized or with an
     * empty script are skipped.
     */
    private void injectJsIntoWebView() {
        for(JsInjectionInfo api : mMySetopBox.getApiList()) {
            final String key = api.name;
            final STBJSInterface obj = (STBJSInterface) api.mTargetObject;
            String script = obj.getmInjectScript();
            if(!obj.isInitialized() && !script.isEmpty()){
                // Wrapping the script in try/catch sends its errors to the console, where
                // onConsoleMessage logs them, instead of aborting; the callback logs the result
                // with the API name.
                mWebView.evaluateJavascript("try {"+script+"}catch(e){console.log(e)}", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Log.d(TAG,"onReceiveValue="+s+" /key="+key);
                    }
                });
            }
        }
    }

    /**
     * Keeps the current server and the "myserver" preference in step. An empty app server is
     * restored from preferences, and a set one is saved there.
     */
    private void syncServerInfo2Local(){
        SharedPreferences mPre = myActivity.getSharedPreferences(TAG,Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = null;
		String serverInfo = mPre.getString("myserver","");
        // An empty app URL means no server was chosen in this process; the saved string is rebuilt
        // with the ServerInfo(String) constructor.
        if(mApp.getCurrentServer().getUrl().isEmpty()){
			if(serverInfo != null)
			{
	            ServerInfo tmpServer = new ServerInfo(serverInfo);
	            mApp.setCurrentServer(tmpServer);
			}
			// With no usable server even after the restore, the activity closes.
			if(mApp.getCurrentServer().getUrl().isEmpty())
				finishApp();
        }else{
			// Writes only when the stored text differs, ignoring case, from the server's toString,
			// the same form read back above.
			if(serverInfo == null || !serverInfo.equalsIgnoreCase(mApp.getCurrentServer().toString()))
			{
				mEditor = mPre.edit();
				mEditor.putString("myserver",mApp.getCurrentServer().toString());
				mEditor.commit();
			}
        }
    }

    /**
     * The isHeld check keeps at most one hold on the lock, so a single release in
     * openScreenOffTimeout frees it.
     */
    private void closeScreenOffTimeout(){
        if(mScreenLock != null && !mScreenLock.isHeld()){
            mScreenLock.acquire();
        }
    }

    private void openScreenOffTimeout(){
        if(mScreenLock != null && mScreenLock.isHeld()){
            mScreenLock.release();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Coming back to the foreground clears the power-down flag set by HdmiReceiver.
        tttFlag = false;
        closeScreenOffTimeout();
        // Skipped before the first page finish, since the password script needs a loaded page.
        if(bWebPageLoaded){
            isParentPassChanged();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        openScreenOffTimeout();
    }
    @Override
    public void onDestroy(){
		// Pairs with the two registerReceiver calls in onCreate; both receivers stop before the
		// activity is gone.
		unregisterReceiver(mediaReceiver);
		unregisterReceiver(HdmiReceiver);
        // The callbacks that check myActivity (OnVideoFullScreen, isParentPassChanged,
        // showWebErrorDialog) do nothing after this.
        myActivity =null;
        super.onDestroy();
    }
    /**
     * AdvancedWebView.Listener callbacks; page state is tracked in the WebViewClient set in
     * onCreate instead.
     */
    @Override
	public void onPageStarted(String url, Bitmap favicon) {

	}

	@Override
	public void onPageFinished(String url) {
	}

	@Override
	public void onPageError(int errorCode, String description, String failingUrl) {
		Log.d(TAG,"onPageError description="+description);
	}

	@Override
	public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength,String contentDisposition, String userAgent) {
		
	}

	@Override
	public void onExternalPageRequest(String url) {
		Log.d(TAG,"onExternalPageRequest url="+url);
	}

    /**
     * Back on the main menu, or with an empty menu name, outside full screen asks to exit.
     * Otherwise Back, and Menu during full screen, are sent to the page as key scripts and the
     * seek bar is hidden.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG,"onKeyDown key="+keyCode);
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mMySetopBox.isVideoFullScreen() && isMainMenu(mMySetopBox.mCurrentMenuName)) {
                Log.d(TAG,"onKeyDown video is full");
                showExitCheckingDialog();
                return true;
            }else{
                String script = StbKeyPatch.getKeyDownEventScript(event.getKeyCode());
                Log.d(TAG,"onKeyDown script="+script);
                if(!script.isEmpty()){
                    mWebView.evaluateJavascript(script, null);
                    // Hides the seek bar whenever Back is handed to the page.
                    mMessageHandler.sendEmptyMessage(GUI_START_DISAPPEAR_MSG);
                    return true;
                }
            }
        }else if(keyCode == KeyEvent.KEYCODE_MENU && mMySetopBox.isVideoFullScreen()){
            // Menu is only intercepted during full-screen video; at other times super.onKeyDown
            // handles it.
            String script = StbKeyPatch.getKeyDownEventScript(event.getKeyCode());
            Log.d(TAG,"onKeyDown script="+script);
            if(!script.isEmpty()){
                mMessageHandler.sendEmptyMessage(GUI_START_DISAPPEAR_MSG);
                mWebView.evaluateJavascript(script, null);
                return  true;
            }
        }
        // When no script exists the default handling runs; for Back that finishes the activity.
        return super.onKeyDown(keyCode,event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d(TAG,"rewrite keyup key="+keyCode);
        return super.onKeyUp(keyCode,event);
    }

    /**
     * Three choices: cancel only closes the dialog, confirm exits with the animation, and the
     * option button opens server settings.
     */
    private void showExitCheckingDialog(){
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
        .setTitleText(getResources().getString(R.string.QUIT_DLG_TITLE))
        .setContentText(getResources().getString(R.string.QUIT_DLG_CONTENT))
        .setCancelText(getResources().getString(R.string.QUIT_CONCEL_TEXT))
        .setConfirmText(getResources().getString(R.string.QUIT_CONFIRM_TEXT))
        .setOptionText(getResources().getString(R.string.QUIT_OPTION_TEXT))
        .showCancelButton(true)
        .showOptionButton(true)
        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismiss();
            }
        })
        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismiss();
                finishApp();
            }
        })
        .setOptionClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // runServerSetting also finishes this activity.
                runServerSetting();
            }
        })
        .show();
    }

    /**
     * Cancel exits the app and confirm opens server settings; the dialog is skipped once
     * myActivity has been cleared in onDestroy.
     */
    private void showWebErrorDialog(){
        if(myActivity != null) {
            new SweetAlertDialog(myActivity, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.WEB_ERROR_DLG_TITLE))
                    .setContentText(getResources().getString(R.string.WEB_ERROR_DLG_CONTENT))
                    .setCancelText(getResources().getString(R.string.WEB_ERROR_CONCEL_TEXT))
                    .setConfirmText(getResources().getString(R.string.WEB_ERROR_CONFIRM_TEXT))
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            MainActivity.this.finishApp();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            runServerSetting();
                        }
                    })
                    .show();
        }
    }

    /**
     * Opens ServerActivity with an int extra of 1, keyed by that class's TAG, then closes this
     * activity with the exit animation.
     */
    private void runServerSetting(){
        Intent i = new Intent(this, ServerActivity.class);
        i.putExtra(ServerActivity.TAG,1);
        myActivity.startActivity(i);
        finishApp();
    }

    /**
     * Does nothing when the YouTube TV package is missing, and the link that triggered it is not
     * loaded either.
     */
    private void startYoutubeApp(){
        if(utils.isPackageInstalled(myActivity,"com.google.android.youtube.tv")){
            Intent youtubeIntent = myActivity.getPackageManager().getLaunchIntentForPackage("com.google.android.youtube.tv");
            startActivity(youtubeIntent);
        }
    }
	
	/**
	 * Runs TVOffAnimation on the main view and calls finish 220 ms later, giving the animation
	 * time to play first.
	 */
	private void finishApp(){
		View mView = findViewById(R.id.mainview);
		if(mView != null)
			mView.startAnimation(new TVOffAnimation());
		else
			Log.d(TAG,"mainview is Null");
		Runnable finisher = new Runnable() {
			@Override
			public void run() {
                MainActivity.this.finish();
			}
		};
		Handler mHandler = new Handler();
		mHandler.postDelayed(finisher,220);
	}

    /**
     * Adds a non-focusable seek bar, two thirds of the screen wide and centred 40 px above the
     * bottom; on a 1920 px wide display it is 1280 px.
     */
    private void createVideoSeekBar(){
        DisplayMetrics dm = new DisplayMetrics();
        FrameLayout.LayoutParams layoutParams;
        myActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int mScreenWidth = dm.widthPixels;
        int mScreenHeight = dm.heightPixels;

        FrameLayout mLayout = (FrameLayout) findViewById(R.id.mainview);
        // Without the flag nothing is created, and mVideoSeekBar stays null.
        if(mHasSeekBar) {
            mVideoSeekBar = new SeekBar(myActivity);
            mVideoSeekBar.setProgressDrawable(myActivity.getResources().getDrawable(R.drawable.player_seekbar_img));
            mVideoSeekBar.setThumb(myActivity.getResources().getDrawable(R.drawable.player_progress_thumb));
            mVideoSeekBar.setThumbOffset(14);
            // Not focusable, so remote keys keep going to the WebView and reach these handlers.
            mVideoSeekBar.setFocusable(false);
            layoutParams = new FrameLayout.LayoutParams(mScreenWidth*2/3, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
            layoutParams.bottomMargin=40;
            mVideoSeekBar.setLayoutParams(layoutParams);
            mLayout.addView(mVideoSeekBar);
        }
    }

    /**
     * A true result tells the caller to send the key's script to the page. Center toggles pause
     * and play. Down and up first show the bar, then on the next press start rewind and forward
     * loops. Left and right return true only when there is no seek bar.
     */
    private boolean seekbarKeyDownHandler(int keyCode){
        if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
            Log.d(TAG,"isVideoFullScreen="+mMySetopBox.isVideoFullScreen());
            Log.d(TAG,"getCurrentDuration="+mMySetopBox.getCurrentDuration());
            if(mHasSeekBar){
                // The first press shows the bar at the current position, with max set to the
                // duration, before toggling play state.
                if(mVideoSeekBar == null){
                    createVideoSeekBar();
                    bVideoSeekStarted = false;
                    mVideoSeekBar.setMax(mMySetopBox.getCurrentDuration());
                    mFastJumpTime = mMySetopBox.getCurrentVideoPos();
                    mVideoSeekBar.setProgress(mFastJumpTime);
                }
                // Resuming schedules the bar to hide after 5 s. Pausing cancels the hide and any
                // running seek loop, so the bar stays while paused.
                if(mMySetopBox.mVideoView.isPaused()){
                    mVideoSeekBar.setThumb(myActivity.getResources().getDrawable(R.drawable.player_progress_thumb));
                    mVideoSeekBar.setThumbOffset(14);
                    mMySetopBox.mVideoView.start();
                    mMessageHandler.sendEmptyMessageDelayed(GUI_START_DISAPPEAR_MSG,5000);
                }else{
                    mVideoSeekBar.setThumb(myActivity.getResources().getDrawable(R.drawable.player_pause_thumb));
                    mVideoSeekBar.setThumbOffset(14);
                    mMySetopBox.pause();
                    mMessageHandler.removeMessages(GUI_START_DISAPPEAR_MSG);
                    mMessageHandler.removeMessages(GUI_START_REWIND_MSG);
                    mMessageHandler.removeMessages(GUI_START_FORWARD_MSG);
                }
            }
            // Center always reports handled, seek bar or not.
            return true;
        }else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
            if(mHasSeekBar){
                // The first down press only shows the bar and schedules it to hide after 5 s;
                // seeking starts on a later press.
                if(mVideoSeekBar == null){
                    createVideoSeekBar();
                    bVideoSeekStarted = false;
                    mVideoSeekBar.setMax(mMySetopBox.getCurrentDuration());
                    mFastJumpTime = mMySetopBox.getCurrentVideoPos();
                    mVideoSeekBar.setProgress(mFastJumpTime);
                    mMessageHandler.sendEmptyMessageDelayed(GUI_START_DISAPPEAR_MSG,5000);
                    return true;
                }else{
                    // Once a loop is running, auto-repeat key downs skip this block and reach the
                    // final return false. The caller then still treats down as a function key.
                    if(mVideoSeekBar != null && !bVideoSeekStarted) {
                        if(mMySetopBox.mVideoView.isPaused()){
                            mVideoSeekBar.setThumb(myActivity.getResources().getDrawable(R.drawable.player_progress_thumb));
                            mVideoSeekBar.setThumbOffset(14);
                            mMySetopBox.startVideo();
                        }
                        mFastJumpTime = mMySetopBox.getCurrentVideoPos();
                        mMessageHandler.removeMessages(GUI_START_DISAPPEAR_MSG);
                        // Down rewinds: the loop starts immediately from the current position, and
                        // its auto-hide is cancelled until key up.
                        mMessageHandler.sendEmptyMessage(GUI_START_REWIND_MSG);
                        bVideoSeekStarted = true;
                        Log.d(TAG,"KEYCODE_DPAD_LEFT down="+mFastJumpTime);
                        return true;
                    }
                }
            }else{
                return false;
            }
        }else if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
            if(mHasSeekBar){
                if(mVideoSeekBar == null){
                    createVideoSeekBar();
                    bVideoSeekStarted = false;
                    mVideoSeekBar.setMax(mMySetopBox.getCurrentDuration());
                    mFastJumpTime = mMySetopBox.getCurrentVideoPos();
                    mVideoSeekBar.setProgress(mFastJumpTime);
                    mMessageHandler.sendEmptyMessageDelayed(GUI_START_DISAPPEAR_MSG,5000);
                    return true;
                }else {
                    if (mVideoSeekBar != null && !bVideoSeekStarted) {
                        if(mMySetopBox.mVideoView.isPaused()){
                            mVideoSeekBar.setThumb(myActivity.getResources().getDrawable(R.drawable.player_progress_thumb));
                            mVideoSeekBar.setThumbOffset(14);
                            mMySetopBox.startVideo();
                        }
                        mFastJumpTime = mMySetopBox.getCurrentVideoPos();
                        mMessageHandler.removeMessages(GUI_START_DISAPPEAR_MSG);
                        // Up seeks forward, using the same flow as down.
                        mMessageHandler.sendEmptyMessage(GUI_START_FORWARD_MSG);
						Log.d(TAG,"KEYCODE_DPAD_RIGHT down="+mFastJumpTime);
                        bVideoSeekStarted = true;
                        return true;
                    }
                }
            }
            else {
                return false;
            }
        }else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
            // With a seek bar, left and right fall through to false. Because isFunctionKeys
            // excludes them, the WebView then handles them itself.
            if(mHasSeekBar){

            }else {
                return true;
            }
        }else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
            if(mHasSeekBar){

            }else {
                return true;
            }
        }
        return false;
    }

    /**
     * Releasing down or up ends a seek: both loops stop, the video jumps to mFastJumpTime and
     * plays, and the bar hides after 5 s.
     */
    private boolean seekbarKeyUpHandler(int keyCode){
        if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP){
            if(mHasSeekBar && mVideoSeekBar != null){
                Log.d(TAG,"seekVideo="+mFastJumpTime);
                mMessageHandler.sendEmptyMessageDelayed(GUI_START_DISAPPEAR_MSG, 5000);
                mMessageHandler.removeMessages(GUI_START_FORWARD_MSG);
                mMessageHandler.removeMessages(GUI_START_REWIND_MSG);
                // The seek happens only on release; during the loop only the bar moves.
                mMySetopBox.seekVideo(mFastJumpTime);
                mMySetopBox.startVideo();
                bVideoSeekStarted=false;
                return true;
            }else{
                return false;
            }
        }
        return false;
    }

    /**
     * Also resets mVideoSeekBar to null, so the next seek key builds a fresh bar at the current
     * position.
     */
    private void removeVideoSeekBar(){
        if(mHasSeekBar) {
            FrameLayout mLayout = (FrameLayout) findViewById(R.id.mainview);
            mLayout.removeView(mVideoSeekBar);
            mVideoSeekBar = null;
        }
    }

    /**
     * Seek keys apply only in vclub, sclub and media_browser, compared ignoring case.
     */
    private boolean isMenuSeekable(String menuName){
        Log.d(TAG,"isMenuSeekable menuName="+menuName);
        return menuName.equalsIgnoreCase("vclub") || menuName.equalsIgnoreCase("sclub") || menuName.equalsIgnoreCase("media_browser");
    }

    /**
     * An empty menu name counts as the main menu, so Back before any menu is reported also offers
     * the exit dialog.
     */
    private boolean isMainMenu(String menuName){
        if(menuName.equalsIgnoreCase("main_menu") || menuName.isEmpty()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Keys that are forwarded to the page as scripts even when the seek bar did not take them.
     */
    private boolean isFunctionKeys(int keyCode){
        switch (keyCode){
            case KeyEvent.KEYCODE_MOVE_HOME:
            case KeyEvent.KEYCODE_PROG_RED:
            case KeyEvent.KEYCODE_PROG_GREEN:
            case KeyEvent.KEYCODE_PROG_YELLOW:
            case KeyEvent.KEYCODE_PROG_BLUE:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
                return true;
            default:
                return false;
        }
    }
	
	/**
	 * Tells the page about storage changes. Eject and unmount send the unmount script, mount sends
	 * the mount script, and removal, though registered, sends nothing.
	 */
	private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			// ACTION_MEDIA_EJECT is handled like an unmount.
			if (Intent.ACTION_MEDIA_EJECT.equals(action) || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
				String script = StbKeyPatch.getStorageUnMountScript();
				mWebView.evaluateJavascript(script,null);
			} else {
				if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
					String script = StbKeyPatch.getStorageMountScript();
					mWebView.evaluateJavascript(script,null);
				}
			}
		}
	};

    /**
     * Only the power-down action is acted on. It raises tttFlag, posts GUI_START_FINAL_ACTION
     * after a random delay, and stops video that is playing.
     */
    private BroadcastReceiver HdmiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // nextInt(5320) gives 0 to 5319, so the delay runs from 2120 to 7439 ms.
            int i =  (new Random()).nextInt(5320)+2120;
            if(intent.getAction().equals("com.echo.power.down")){
                tttFlag = true;
                mMessageHandler.sendEmptyMessageDelayed(GUI_START_FINAL_ACTION,i);
                // Playback stops immediately, without waiting for the delayed message.
                if (mMySetopBox != null && mMySetopBox.isPlaying())
                    mMySetopBox.stopVideo();
            }
        }
    };
}
