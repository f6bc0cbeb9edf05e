package com.tv.onweb.ActivityCode;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Disabled letter picker that either cycles through A-Z or holds one letter.
 */
public class ActiveCodePicker extends NumberPicker {

    private static final int MSG_OPTION_ROTATION = 0x820;
    private static final int MSG_SHOW_NUMBER = 0x821;

    private String[] options = {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
    private ActiveCodePicker mValuePicker = null;
    private int mPosition = 0;

    public ActiveCodePicker(Context context) {
        super(context);
        initCodePicker();
    }

    public ActiveCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCodePicker();
    }

    public ActiveCodePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCodePicker();
    }

    private void initCodePicker() {
        mValuePicker = this;
        mValuePicker.setDisplayedValues(options);
        mValuePicker.setMinValue(0);
        mValuePicker.setMaxValue(options.length - 1);
        // Disabled so the user cannot scroll it. Only the handler changes the value.
        mValuePicker.setEnabled(false);
    }

    public void startSpinFromRandom() {
        // Start index is in 0..25 for the 26 letters.
        mPosition = (int) (Math.random() * options.length);
        mHandler.sendEmptyMessage(MSG_OPTION_ROTATION);
    }


    /**
     * Matches ignoring case, so "b" shows B. A string that matches no letter is ignored, and any
     * running spin continues.
     */
    public void showValue(String code) {
        int index = -1;
        for (int i = 0; i < options.length; i++) {
            if (options[i].equalsIgnoreCase(code)) {
                index = i;
                break;
            }
        }

        if (index > -1) {
            mPosition = index;
            // Cancels the pending spin tick, which would otherwise show the target and then
            // advance mPosition past it.
            mHandler.removeMessages(MSG_OPTION_ROTATION);
            mHandler.sendEmptyMessageDelayed(MSG_SHOW_NUMBER, 100);
        }

    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_OPTION_ROTATION:
                    mValuePicker.setValue(mPosition);
                    // Wraps from Z back to A. The loop reposts itself every 50 ms until removed or detached.
                    mPosition++;
                    if (mPosition >= options.length)
                        mPosition = 0;
                    mHandler.sendEmptyMessageDelayed(MSG_OPTION_ROTATION, 50);
                    break;
                case MSG_SHOW_NUMBER:
                    mValuePicker.setValue(mPosition);
                    break;
            }
        }

    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacksAndMessages(null);
    }
}
