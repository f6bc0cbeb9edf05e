/*
 * On any broadcast it receives, launches the stored boot activity, if one is set, as a class in
 * the com.tv.onweb package.
 */
package com.tv.onweb.tvonlinew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tv.onweb.utils.utils;

public class LaunchReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String bootActivity = utils.getBootActivity(context, "");
        if (bootActivity != null && !bootActivity.isEmpty()) {
            // Replaces the received intent. FLAG_ACTIVITY_NEW_TASK is needed because a receiver's
            // context is not an activity.
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName("com.tv.onweb", bootActivity);

            context.startActivity(intent);
        }
    }
}
