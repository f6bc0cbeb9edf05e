package com.tv.onweb.setopbox;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tv.onweb.TvApplication;
import com.tv.onweb.bean.JsInjectionInfo;
import com.tv.onweb.utils.DeviceUuidFactory;
import com.tv.onweb.utils.VideoView;
import com.tv.onweb.utils.utils;
import com.tv.onweb.webview.AdvancedWebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The set-top box the portal page talks to: the page's API objects, the video view, the web view
 * and the web windows opened over it.
 */
public class EchoBox extends STBApiBase {
    private static final String TAG = "EchoBox";

    public static final String USER_AGENT = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 2 rev: 250 Safari/533.3";

    public interface EchoPlayerListner {
        void OnVideoReady();

        void onVideoPlay(String url);

        void OnVideoFullScreen(boolean fullScreen);
    }

    public VideoView mVideoView;
    public String mCurrentMenuName = "";
    public int mTopWindowNumber = 0;
    public EchoConfigs mEchoConfig;

    private AdvancedWebView mWebView;
    private List<AdvancedWebView> mWebWindows = new ArrayList<AdvancedWebView>();
    private EchoPlayerListner mPlayerListener = null;
    private String mCurrentParentPass = "";
    private boolean mVideoFullScreen = false;

    public EchoBox(Activity activity, AdvancedWebView webView, VideoView videoView) {
        super(activity);
        mWebView = webView;
        mVideoView = videoView;
        mEchoConfig = new EchoConfigs(TAG, activity);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mPlayerListener != null)
                    mPlayerListener.OnVideoReady();
            }
        });
        updateScreenConfig();
    }

    public void setOnEchoPlayerListner(EchoPlayerListner listener) {
        mPlayerListener = listener;
    }

    public String getCurrentParentPass() {
        return mCurrentParentPass;
    }

    public void setCurrentParentPass(String pass) {
        mCurrentParentPass = pass;
    }

    public boolean isVideoFullScreen() {
        return mVideoFullScreen;
    }

    /**
     * Drops the web windows that were closed, so mTopWindowNumber counts the open ones.
     */
    public void checkBoxState() {
        for (int i = mWebWindows.size() - 1; i >= 0; i--) {
            if (mWebWindows.get(i).getParent() == null)
                mWebWindows.remove(i);
        }
        mTopWindowNumber = mWebWindows.size();
    }

    @Override
    public void onInit() {
        userAgentList.put("default", USER_AGENT);
        apiList.add(new JsInjectionInfo(PvrManager.JS_OBJECT_NAME, new PvrManager(this)));
        apiList.add(new JsInjectionInfo(STBScreenInfo.JS_OBJECT_TEMP_NAME, new STBScreenInfo(this)));
        apiList.add(new JsInjectionInfo(StbDownloadManager.JS_OBJECT_NAME, new StbDownloadManager(this)));
        apiList.add(new JsInjectionInfo(StbEvent.JS_OBJECT_NAME, new StbEvent(this)));
        apiList.add(new JsInjectionInfo(StbKeyPatch.JS_OBJECT_NAME, new StbKeyPatch(this)));
        apiList.add(new JsInjectionInfo("stbStorage", new StbStorage(this)));
        apiList.add(new JsInjectionInfo(StbUpdate.JS_OBJECT_NAME, new StbUpdate(this)));
        apiList.add(new JsInjectionInfo(StbWebWindow.JS_OBJECT_NAME, new StbWebWindow(this)));
        apiList.add(new JsInjectionInfo(StbWindowMgr.JS_OBJECT_NAME, new StbWindowMgr(this)));
        apiList.add(new JsInjectionInfo(TimeShift.JS_OBJECT_NAME, new TimeShift(this)));
        apiList.add(new JsInjectionInfo(StbMain.JS_OBJECT_NAME, new StbMain(this)));
    }

    @Override
    public String getName() {
        return utils.getDeviceModel();
    }

    @Override
    public Integer getWindowHeight() {
        return windowHeight;
    }

    @Override
    public Integer getWindowWidth() {
        return windowWidth;
    }

    @Override
    public void setCurrentMenuName(String menuName) {
        mCurrentMenuName = menuName;
    }

    @Override
    public String getUUID() {
        return new DeviceUuidFactory(myActivity).getDeviceUuid().toString();
    }

    /**
     * A UUID made from the serial number.
     */
    @Override
    public String getUUID2() {
        return UUID.nameUUIDFromBytes(getSerialNumber().getBytes(StandardCharsets.UTF_8)).toString();
    }

    @Override
    public String getMacAddress() {
        return utils.getMacAddress(getSerialNumber());
    }

    @Override
    public String getFirmwareVersion() {
        return Build.DISPLAY;
    }

    @Override
    public String getHardwareVesion() {
        return Build.HARDWARE;
    }

    @Override
    public String getSerialNumber() {
        return ((TvApplication) myActivity.getApplicationContext()).getSerialNum();
    }

    private boolean isConnected(int type) {
        ConnectivityManager cm = (ConnectivityManager) myActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == type;
    }

    @Override
    public boolean isWifiOn() {
        return isConnected(ConnectivityManager.TYPE_WIFI);
    }

    @Override
    public boolean isEthernetOn() {
        return isConnected(ConnectivityManager.TYPE_ETHERNET);
    }

    @Override
    public String getConfig(String key) {
        return mEchoConfig.getKey(key, "");
    }

    /**
     * Runs the command line in a shell and gives what it printed.
     */
    @Override
    public String runCli(String cli) {
        StringBuilder out = new StringBuilder();
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"sh", "-c", cli});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null)
                out.append(line).append('\n');
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            Log.d(TAG, "runCli failed: " + e);
        }
        return out.toString();
    }

    /**
     * volume runs from 0 to 100.
     */
    @Override
    public void setVolume(int volume) {
        AudioManager am = (AudioManager) myActivity.getSystemService(Context.AUDIO_SERVICE);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, volume * max / 100, 0);
    }

    @Override
    public String getUserAgentString() {
        return USER_AGENT;
    }

    @Override
    public Map<String, String> getStbUserAgentList() {
        return userAgentList;
    }

    @Override
    public Map<String, String> getDisplayResolutions() {
        return screenSize;
    }

    @Override
    public Map<String, String> getVideoResolutions() {
        return screenSize;
    }

    @Override
    public void startVideo() {
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoView.start();
            }
        });
    }

    @Override
    public void stopVideo() {
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoView.stopPlayback();
            }
        });
    }

    @Override
    public void playUrl(String url, String userAgent) {
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", userAgent == null || userAgent.isEmpty() ? USER_AGENT : userAgent);
                mVideoView.setVideoURI(Uri.parse(url), headers);
                mVideoView.start();
                if (mPlayerListener != null)
                    mPlayerListener.onVideoPlay(url);
            }
        });
    }

    @Override
    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    @Override
    public void initPlayer() {
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoView.stopPlayback();
            }
        });
    }

    /**
     * Opens a web window over the portal page; Back in it closes it.
     */
    @Override
    public void startWebWithUrl(String url) {
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AdvancedWebView window = new AdvancedWebView(myActivity);
                window.getSettings().setJavaScriptEnabled(true);
                window.getSettings().setUserAgentString(USER_AGENT);
                window.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP)
                            return false;
                        ((ViewGroup) window.getParent()).removeView(window);
                        mWebView.requestFocus();
                        return true;
                    }
                });
                ((ViewGroup) mWebView.getParent()).addView(window);
                mWebWindows.add(window);
                mTopWindowNumber = mWebWindows.size();
                window.loadUrl(url);
                window.requestFocus();
            }
        });
    }

    @Override
    public void pause() {
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoView.pause();
            }
        });
    }

    @Override
    public void setTopWindow(int topWindow) {
        mTopWindowNumber = topWindow;
    }

    @Override
    public void SetAspect(int aspect) {
        mEchoConfig.setKey("aspect", Integer.toString(aspect));
    }

    @Override
    public int SetPIG(int x, int y, int width, int height) {
        setVideoScale(x, y, width, height);
        return 0;
    }

    @Override
    public int getCurrentVideoPos() {
        return mVideoView.getCurrentPosition();
    }

    @Override
    public int getCurrentDuration() {
        return mVideoView.getDuration();
    }

    /**
     * Places the video; covering the whole window makes it full screen.
     */
    @Override
    public void setVideoScale(int x, int y, int width, int height) {
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                params.leftMargin = x;
                params.topMargin = y;
                mVideoView.setLayoutParams(params);
                boolean fullScreen = x <= 0 && y <= 0 && width >= windowWidth && height >= windowHeight;
                if (fullScreen != mVideoFullScreen) {
                    mVideoFullScreen = fullScreen;
                    if (mPlayerListener != null)
                        mPlayerListener.OnVideoFullScreen(fullScreen);
                }
            }
        });
    }

    @Override
    public void seekVideo(int pos) {
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoView.seekTo(pos);
            }
        });
    }

    @Override
    public void updateScreenConfig() {
        DisplayMetrics dm = myActivity.getResources().getDisplayMetrics();
        windowWidth = dm.widthPixels;
        windowHeight = dm.heightPixels;
        screenSize.put("width", windowWidth.toString());
        screenSize.put("height", windowHeight.toString());
    }

    @Override
    public void reloadWebView(String url, String data) {
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "reloadWebView " + url + " (" + data + ")");
                mWebView.loadUrl(url);
            }
        });
    }

    @Override
    public void onUrlStarted(String url) {
        Log.d(TAG, "onUrlStarted " + url);
    }

    @Override
    public void onUrlFinished(String url) {
        Log.d(TAG, "onUrlFinished " + url);
    }

    @Override
    public void onDestroy() {
        mVideoView.stopPlayback();
    }
}
