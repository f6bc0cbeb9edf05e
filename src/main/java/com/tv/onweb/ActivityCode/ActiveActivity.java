package com.tv.onweb.ActivityCode;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.tv.onweb.R;
import com.tv.onweb.TvApplication;
import com.tv.onweb.utils.utils;

public class ActiveActivity extends Activity {

    private static final String TAG = "Activate";

    /**
     * RESULT_EXPIRED equals Activity.RESULT_CANCELED (0), so a caller cannot tell expiry from the
     * user leaving with Back. RESULT_ACTIVED equals RESULT_FIRST_USER.
     */
    public static final int RESULT_EXPIRED = 0;
    public static final int RESULT_ACTIVED = 1;
    public static final int RESULT_EXIT = 2;

    private Activity mActivity = null;
    private TextView tv_sn = null;
    private TextView tv_mac_address = null;
    /**
     * Delay in milliseconds, here 10 s, between showing the code and the server-info check.
     */
    private long INTERVAL_GET_USER_INFO = 10 * 1000;

    private String activecode = null;
    /**
     * Message codes start at 11000 and run to 11003. mHandler handles all four.
     */
    public final int MSG_BASE_INT = 11000;
    public final int MSG_SHOW_ACTIVE_CODE = MSG_BASE_INT;
    public final int MSG_ACTIVE_CODE_EXPIRE = MSG_BASE_INT + 1;
    public final int MSG_ACTIVE_SERVICE_READY = MSG_BASE_INT + 2;
    public final int MSG_ACTIVE_CHECK_SERVER_INFO = MSG_BASE_INT + 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activate);

        mActivity = this;
        String serialnum = ((TvApplication) getApplication())
                .getSerialNum();
        activecode = this.getIntent().getStringExtra("active_code");
        // macaddr must be non-null, since it is upper-cased below.
        String macaddr = utils.getMacAddress(serialnum);

        tv_sn = findViewById(R.id.tv_sn);
        tv_mac_address = findViewById(R.id.tv_mac_address);
        tv_sn.setText(serialnum);
        tv_mac_address.setText(macaddr.toUpperCase());

        // The pickers spin until a code arrives. Without an "active_code" extra they keep spinning
        // until the countdown expires.
        initActiveCode();

        CountDownView cdv = (CountDownView) findViewById(R.id.activecode_count_down);
        CountDownView.OnExpireCallback cdv_expire = new CountDownView.OnExpireCallback() {
            @Override
            public void OnExpired() {
                // Goes through the handler, so setResult and finish run on the main thread.
                mHandler.sendEmptyMessage(MSG_ACTIVE_CODE_EXPIRE);
            }
        };
        cdv.setOnExpireListner(cdv_expire);

        if (activecode != null) {
            Message msg2 = new Message();
            msg2.what = MSG_SHOW_ACTIVE_CODE;
            msg2.obj = activecode;
            // The code replaces the spin 1 s after creation.
            this.mHandler.sendMessageDelayed(msg2, 1000);
        }
    }

    private void initActiveCode() {
        ActiveCodePicker firstRoller = (ActiveCodePicker) findViewById(R.id.activecode_1);
        ActiveCodePicker secondRoller = (ActiveCodePicker) findViewById(R.id.activecode_2);
        ActiveCodePicker thirdRoller = (ActiveCodePicker) findViewById(R.id.activecode_3);
        ActiveCodePicker fourRoller = (ActiveCodePicker) findViewById(R.id.activecode_4);
        ActiveCodePicker fiveRoller = (ActiveCodePicker) findViewById(R.id.activecode_5);

        firstRoller.startSpinFromRandom();
        secondRoller.startSpinFromRandom();
        thirdRoller.startSpinFromRandom();
        fourRoller.startSpinFromRandom();
        fiveRoller.startSpinFromRandom();
    }

    /**
     * _activecode needs at least five characters or substring throws. Characters 1 to 4 go to one
     * picker each, and the rest goes to the fifth. A character outside A-Z leaves its picker
     * spinning, e.g. "AB3DE" keeps the third picker spinning.
     */
    private void showActiveCode(String _activecode) {
        ActiveCodePicker firstRoller = (ActiveCodePicker) findViewById(R.id.activecode_1);
        ActiveCodePicker secondRoller = (ActiveCodePicker) findViewById(R.id.activecode_2);
        ActiveCodePicker thirdRoller = (ActiveCodePicker) findViewById(R.id.activecode_3);
        ActiveCodePicker fourRoller = (ActiveCodePicker) findViewById(R.id.activecode_4);
        ActiveCodePicker fiveRoller = (ActiveCodePicker) findViewById(R.id.activecode_5);

        String first = _activecode.substring(0, 1);// 1
        String secound = _activecode.substring(1, 2);// 2
        String third = _activecode.substring(2, 3);// 3
        String four = _activecode.substring(3, 4);// 4
        String five = _activecode.substring(4);// 5

        firstRoller.showValue(first);
        secondRoller.showValue(secound);
        thirdRoller.showValue(third);
        fourRoller.showValue(four);
        fiveRoller.showValue(five);
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_SHOW_ACTIVE_CODE:// MSG_BASE_INT
                    String active_code = (String) msg.obj;
                    showActiveCode(active_code);

                    Message msg2 = new Message();
                    msg2.what = MSG_ACTIVE_CHECK_SERVER_INFO;
                    msg2.obj = active_code;
                    // Schedules the server-info check 10 s after the code is shown.
                    mHandler.sendMessageDelayed(msg2, INTERVAL_GET_USER_INFO);
                    break;
                case MSG_ACTIVE_CHECK_SERVER_INFO:
                    String activecode = (String) msg.obj;
                    break;

                case MSG_ACTIVE_SERVICE_READY: //service ready
                    Log.d(TAG, "save result="+MSG_ACTIVE_SERVICE_READY);
                    setResult(RESULT_ACTIVED);
                    mActivity.finish();
                    break;
                case MSG_ACTIVE_CODE_EXPIRE://expired
                    setResult(RESULT_EXPIRED);
                    mActivity.finish();
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // Only the pending check is cancelled here. Other queued messages stay in the queue.
        mHandler.removeMessages(MSG_ACTIVE_CHECK_SERVER_INFO);
        super.onDestroy();
    }
}
