/*
 * Starts OneTrackService for every intent it receives, without checking the intent's action, by
 * building an explicit intent for that service in its own package. startService returns null when
 * the service cannot be found, and that case is logged as a failure.
 */
package com.xiaomi.security.onetrack;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OneTrackReceiver extends BroadcastReceiver {
    private static final String TAG = "SecurityOneTrackService";
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.mContext = context;
        Log.d(TAG, "Received Intent " + intent);
        ComponentName componentName = new ComponentName(context.getPackageName(), OneTrackService.class.getName());
        Intent serviceIntent = new Intent();
        serviceIntent.setComponent(componentName);
        serviceIntent.setAction("com.xiaomi.security.onetrack.OneTrackService");
        if (context.startService(serviceIntent) == null) {
            Log.e(TAG, "Could Not Start Service " + componentName);
            return;
        }
        Log.d(TAG, "SecurityOneTrackService Auto Boot Started Successfully");
        Log.e(TAG, "Start Service " + serviceIntent.getAction());
    }
}
