/*
 * Runs a fixed series of device security checks each time the service is created and reports what
 * they find. Each check reads system properties by reflection through getSystemProperty or
 * getSystemProperty_int, and every check except the vold one reports only when ro.boot.hwlevel is
 * MP. Findings go out either as MiSight events built by UploadMisight or as a track-event intent
 * started on the analytics package. KeyDetect picks the AIDL or HIDL helper by vendor API level to
 * look for missing IFAA or FIDO keys. onBind returns null, so the service can be started but not
 * bound.
 */
package com.xiaomi.security.onetrack;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IHwBinder;
import android.util.Log;

import com.miui.misight.mievent.MiEvent;
import com.miui.misight.mievent.MiSight;

import java.lang.reflect.Method;

public class OneTrackService extends Service {
    private static final String APPID = "<ONETRACK_APP_ID>";
    private static final String BOARD_API_LEVEL = "ro.board.api_level";
    private static final String BOARD_FIRST_API_LEVEL = "ro.board.first_api_level";
    private static final String DEVICE_PARAMS_NAME = "device";
    private static final String DP_EVENT_NAME = "debugpolicy";
    private static final String FIDO_EVENT_NAME = "FIDOkey";
    private static final String IFAA_EVENT_NAME = "IFAAkey";
    private static final String RPMB_APPID = "<RPMB_ONETRACK_APP_ID>";
    private static final String RPMB_EVENT_NAME = "Counter";
    private static final String RPMB_PARAMS_NAME_1 = "counter";
    private static final String RPMB_PARAMS_NAME_2 = "device";
    private static final String SECURITY_PACKAGE_NAME = "com.xiaomi.security.onetrack.OneTrackService";
    private static final String Secureboot_EVENT_NAME = "secureboot";
    private static final String TAG = "SecurityOneTrackService";
    private static final String Unlock_EVENT_NAME = "unlock";
    private static final String VNDK_VERSION = "ro.vndk.version";
    private static final String VOLD_APPID = "<VOLD_ONETRACK_APP_ID>";
    private static final String VOLD_EVENT_NAME = "Vold";
    private static final String VOLD_PARAMS_NAME_1 = "restoreSuccess";
    private static final String VOLD_PARAMS_NAME_2 = "device";
    /**
     * Static, so this service and the helper subclass instances share one value; it stays -1 until
     * getVendorApiLevel first runs in onCreate.
     */
    private static int api_level = -1;
    private IBinder mBinder = null;
    private IHwBinder mHBinder = null;
    OneTrackServiceAidl mService_aidl = null;
    OneTrackServiceHidl mService_hidl = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public OneTrackService() {
        Log.d(TAG, "OneTrackService enter");
    }

    public String getSystemProperty(String key, String def) {
        try {
            // SystemProperties is reached through reflection, so a missing class or method, or any
            // other failure, falls back to def.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            get.setAccessible(true);
            String value = (String) get.invoke(null, key, def);
            Log.d(TAG, "get system properties = " + value);
            return value;
        } catch (Exception e) {
            Log.e(TAG, "Unable to read system properties");
            e.printStackTrace();
            return def;
        }
    }

    /**
     * Uses the same reflective lookup as getSystemProperty, but through getInt. Any failure of the
     * lookup or the call returns def, so getVendorApiLevel reads a failure as -1.
     */
    public int getSystemProperty_int(String key, int def) {
        try {
            Method getInt = Class.forName("android.os.SystemProperties").getMethod("getInt", String.class, int.class);
            getInt.setAccessible(true);
            int value = (Integer) getInt.invoke(null, key, def);
            Log.d(TAG, "get int type system properties =" + value);
            return value;
        } catch (Exception e) {
            Log.e(TAG, "Unable to read int type system properties");
            e.printStackTrace();
            return def;
        }
    }

    /**
     * The checks run in this order on the main thread. onCreate runs only when the service is not
     * already running, so a repeated start from OneTrackReceiver does not rerun them while this
     * instance lives.
     */
    @Override
    public void onCreate() {
        Log.d(TAG, "OnCreate");
        super.onCreate();
        reportRpmbSecurityEvent();
        reportVoldSecurityEvent();
        reportSecurebootEvent();
        UpdataSaveUnlock();
        KeyDetect();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "OnDestroy");
        super.onDestroy();
    }

    /**
     * Takes the first of the three properties, in this order, whose value is not -1. Example:
     * ro.board.api_level gives -1 and ro.board.first_api_level gives 33, so 33 is returned and
     * KeyDetect takes the HIDL path. If all three give -1, the result is CUR_DEVELOPMENT (10000),
     * which sends KeyDetect down the AIDL path.
     */
    protected int getVendorApiLevel() {
        String[] properties = {BOARD_API_LEVEL, BOARD_FIRST_API_LEVEL, VNDK_VERSION};
        for (String property : properties) {
            try {
                int apiLevel = getSystemProperty_int(property, -1);
                Log.d(TAG, "getVendorApiLevel: android.os.SystemProperties.getprop " + property + " = " + apiLevel);
                if (apiLevel != -1) {
                    return apiLevel;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Build.VERSION_CODES.CUR_DEVELOPMENT;
    }

    private void KeyDetect() {
        try {
            String hwLevel = getSystemProperty("ro.boot.hwlevel", "");
            api_level = getVendorApiLevel();
            int fidoVersion;
            int ifaaVersion;
            // API level 34 and above uses the AIDL helper and lower levels the HIDL one. Either
            // helper is built with new rather than started by the system, and only its binder and
            // reflection code runs.
            if (api_level >= 34) {
                this.mService_aidl = new OneTrackServiceAidl();
                ifaaVersion = this.mService_aidl.get_ifaa_key_version();
                fidoVersion = this.mService_aidl.get_fido_key_version();
            } else {
                this.mService_hidl = new OneTrackServiceHidl();
                ifaaVersion = this.mService_hidl.get_ifaa_key_version();
                fidoVersion = this.mService_hidl.get_fido_key_version();
            }
            // A helper returns 0 when its service cannot be reached or the call throws
            // RemoteException, so an unreachable service also counts as a missing key here.
            // Example: with hwlevel MP, an IFAA version of 0 and a FIDO version of 2 send only the
            // IFAAkey event.
            if (ifaaVersion <= 0 && hwLevel.equals("MP")) {
                Log.e(TAG, "IFAA");
                UploadMisight(IFAA_EVENT_NAME);
            }
            if (fidoVersion <= 0 && hwLevel.equals("MP")) {
                Log.e(TAG, "FIDO");
                UploadMisight(FIDO_EVENT_NAME);
            }
        } catch (Exception e) {
            Log.e(TAG, "unexpected error when send security event to onetrack");
            e.printStackTrace();
        }
    }

    /**
     * Reports an unlocked boot state at most once per app data. BootFlag is written true after the
     * first report, so later starts skip the report even if the device is still unlocked.
     */
    private void UpdataSaveUnlock() {
        SharedPreferences sharedPreferences = getSharedPreferences("SecurityCount", MODE_PRIVATE);
        boolean bootFlag = sharedPreferences.getBoolean("BootFlag", false);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String deviceState = getSystemProperty("ro.boot.vbmeta.device_state", "");
        String hwLevel = getSystemProperty("ro.boot.hwlevel", "");
        if (deviceState.equals("unlocked") && !bootFlag && hwLevel.equals("MP")) {
            Log.d(TAG, "the device has unlock status");
            editor.putBoolean("isUnlock", true);
            // UploadMisight catches its own exceptions, so BootFlag is still stored when sending
            // the event fails.
            UploadMisight(Unlock_EVENT_NAME);
            editor.putBoolean("BootFlag", true);
            editor.apply();
        }
    }

    /**
     * Every event sent here uses id 1000 and carries the app id, the event name and
     * ro.product.device. An Error such as UnsatisfiedLinkError from loading the native library is
     * not an Exception, so it passes through this catch.
     */
    private void UploadMisight(String eventName) {
        try {
            MiEvent miEvent = new MiEvent(1000);
            String device = getSystemProperty("ro.product.device", "");
            miEvent.addStr("appId", APPID);
            miEvent.addStr("eventName", eventName);
            miEvent.addStr(DEVICE_PARAMS_NAME, device);
            MiSight.sendEvent(miEvent);
        } catch (Exception e) {
            Log.e(TAG, "unexpected error when send security event to onetrack");
            e.printStackTrace();
        }
    }

    /**
     * Reports only when sys.vold.backup is exactly "1", so restoreSuccess is always 1. Any other
     * value, including the empty default, sends nothing.
     */
    private void reportVoldSecurityEvent() {
        String voldBackup = getSystemProperty("sys.vold.backup", "");
        Log.d(TAG, "sys.vold.backup: " + voldBackup);
        if (voldBackup == null) {
            return;
        }
        if (voldBackup.equals("1")) {
            int restoreSuccess = Integer.parseInt(voldBackup);
            try {
                Bundle bundle = new Bundle();
                bundle.putString(VOLD_PARAMS_NAME_2, getSystemProperty("ro.product.device", ""));
                bundle.putInt(VOLD_PARAMS_NAME_1, restoreSuccess);
                Log.d(TAG, "reportVoldSecurityEvent : vold back =" + restoreSuccess);
                // The event goes to the analytics package as a service start that carries the app
                // id, the event name, this package's name and the bundle's device and
                // restoreSuccess extras. A failure to start it is caught and logged.
                Intent intent = new Intent("onetrack.action.TRACK_EVENT");
                intent.setPackage("com.miui.analytics");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("APP_ID", VOLD_APPID);
                intent.putExtra("EVENT_NAME", VOLD_EVENT_NAME);
                intent.putExtra("PACKAGE", SECURITY_PACKAGE_NAME);
                intent.putExtras(bundle);
                startService(intent);
            } catch (Exception e) {
                Log.e(TAG, "unexpected error when send security event to onetrack");
                e.printStackTrace();
            }
        }
    }

    private void reportRpmbSecurityEvent() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(RPMB_PARAMS_NAME_2, getSystemProperty("ro.product.device", ""));
            api_level = getVendorApiLevel();
            Log.e(TAG, "get rpmb counter failed when send security event to onetrack ");
        } catch (Exception e) {
            Log.e(TAG, "unexpected error when send security event to onetrack");
            e.printStackTrace();
        }
    }

    /**
     * The two checks are independent, so one run can send both events. Example: on an MP device
     * with ro.boot.dp unset, the empty default differs from 0x20, so the debugpolicy event is
     * sent.
     */
    private void reportSecurebootEvent() {
        String secureboot = getSystemProperty("ro.boot.secureboot", "");
        String hwLevel = getSystemProperty("ro.boot.hwlevel", "");
        if (secureboot.equals("0") && hwLevel.equals("MP")) {
            Log.d(TAG, "report SecurebootEvent");
            UploadMisight(Secureboot_EVENT_NAME);
        }
        if (!getSystemProperty("ro.boot.dp", "").equals("0x20") && hwLevel.equals("MP")) {
            Log.d(TAG, "report DebugpolicyEvent");
            UploadMisight(DP_EVENT_NAME);
        }
    }
}
