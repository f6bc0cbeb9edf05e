package com.tv.onweb.ActivityCode;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the time left on the activation code as mm:ss and tells the listener when it runs out.
 */
public class CountDownView extends TextView {
    public static final long COUNT_DOWN_MILLIS = 5 * 60 * 1000;

    public interface OnExpireCallback {
        void OnExpired();
    }

    private OnExpireCallback mExpireCallback = null;
    private long mDeadline;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long left = Math.max(0, mDeadline - SystemClock.uptimeMillis());
            long seconds = (left + 999) / 1000;
            setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            if (left > 0)
                postDelayed(this, Math.min(left, 1000 - left % 1000));
            else if (mExpireCallback != null)
                mExpireCallback.OnExpired();
        }
    };

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDeadline = SystemClock.uptimeMillis() + COUNT_DOWN_MILLIS;
        mTick.run();
    }

    public void setOnExpireListner(OnExpireCallback callback) {
        mExpireCallback = callback;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }
}
