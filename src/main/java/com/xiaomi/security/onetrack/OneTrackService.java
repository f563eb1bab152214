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
     * Static, so it is shared by every instance, including the Aidl and Hidl subclasses created in
     * KeyDetect.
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

    public String getSystemProperty(String str, String str2) {
        try {
            // SystemProperties is reached through reflection, so a missing class or method, or any
            // other failure, falls back to the default str2.
            Method declaredMethod = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            declaredMethod.setAccessible(true);
            String str3 = (String) declaredMethod.invoke(null, str, str2);
            Log.d(TAG, "get system properties = " + str3);
            return str3;
        } catch (Exception e) {
            Log.e(TAG, "Unable to read system properties");
            e.printStackTrace();
            return str2;
        }
    }

    public int getSystemProperty_int(String str, int i) {
        try {
            Method declaredMethod = Class.forName("android.os.SystemProperties").getMethod("getInt", String.class, int.class);
            declaredMethod.setAccessible(true);
            // On failure i still holds the caller's default, so the catch branch returns that
            // default.
            i = (Integer) declaredMethod.invoke(null, str, i);
            Log.d(TAG, "get int type system properties =" + i);
            return i;
        } catch (Exception e) {
            Log.e(TAG, "Unable to read int type system properties");
            e.printStackTrace();
            return i;
        }
    }

    /**
     * Runs every report at each creation of the service, in this order; each step checks its own
     * property and reports on its own.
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
     * Returns the first of the three properties that is set (not -1); 10000 when none are, which
     * falls on the AIDL side of KeyDetect's check at 34.
     */
    protected int getVendorApiLevel() {
        String[] strArr = {BOARD_API_LEVEL, BOARD_FIRST_API_LEVEL, VNDK_VERSION};
        int i = Build.VERSION_CODES.CUR_DEVELOPMENT;
        for (int i2 = 0; i2 < 3; i2++) {
            String str = strArr[i2];
            try {
                int systemProperty_int = getSystemProperty_int(str, -1);
                Log.d(TAG, "getVendorApiLevel: android.os.SystemProperties.getprop " + str + " = " + systemProperty_int);
                if (systemProperty_int != -1) {
                    return systemProperty_int;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return i;
    }

    private void KeyDetect() {
        try {
            Bundle bundle = new Bundle();
            String systemProperty = getSystemProperty("ro.boot.hwlevel", "");
            api_level = getVendorApiLevel();
            int i = 0;
            int i2 = 0;
            // Level 34 and above talks to the vendor service over AIDL; anything lower uses HIDL.
            // Either path yields 0 when the service cannot be reached.
            if (api_level >= 34) {
                this.mService_aidl = new OneTrackServiceAidl();
                i2 = this.mService_aidl.get_ifaa_key_version();
                i = this.mService_aidl.get_fido_key_version();
            } else {
                this.mService_hidl = new OneTrackServiceHidl();
                i2 = this.mService_hidl.get_ifaa_key_version();
                i = this.mService_hidl.get_fido_key_version();
            }
            // A version of 0 or less on an MP hardware level counts as a missing key, so an event
            // is sent.
            if (i2 <= 0 && systemProperty.equals("MP")) {
                Log.e(TAG, "IFAA");
                UploadMisight(IFAA_EVENT_NAME);
            }
            if (i <= 0 && systemProperty.equals("MP")) {
                Log.e(TAG, "FIDO");
                UploadMisight(FIDO_EVENT_NAME);
            }
        } catch (Exception e) {
            Log.e(TAG, "unexpected error when send security event to onetrack");
            e.printStackTrace();
        }
    }

    /**
     * BootFlag is stored persistently, so the unlock event is sent at most once per app data
     * lifetime, however many boots report "unlocked".
     */
    private void UpdataSaveUnlock() {
        SharedPreferences sharedPreferences = getSharedPreferences("SecurityCount", MODE_PRIVATE);
        boolean z = sharedPreferences.getBoolean("BootFlag", false);
        boolean z2 = sharedPreferences.getBoolean("isUnlock", false);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        String systemProperty = getSystemProperty("ro.boot.vbmeta.device_state", "");
        String systemProperty2 = getSystemProperty("ro.boot.hwlevel", "");
        // All three conditions must hold: the device reports unlocked, no earlier report was made,
        // and the hardware level is MP.
        if (systemProperty.equals("unlocked") && !z && systemProperty2.equals("MP")) {
            Log.d(TAG, "the device has unlock status");
            edit.putBoolean("isUnlock", true);
            UploadMisight(Unlock_EVENT_NAME);
            // apply() writes asynchronously; the flag is set after UploadMisight, which already
            // swallows its own errors.
            edit.putBoolean("BootFlag", true);
            edit.apply();
        }
    }

    private void UploadMisight(String str) {
        try {
            // Every upload uses event id 1000; the event name is the only field that tells the
            // reports apart.
            MiEvent miEvent = new MiEvent(1000);
            String systemProperty = getSystemProperty("ro.product.device", "");
            miEvent.addStr("appId", APPID);
            miEvent.addStr("eventName", str);
            miEvent.addStr(DEVICE_PARAMS_NAME, systemProperty);
            MiSight.sendEvent(miEvent);
        } catch (Exception e) {
            Log.e(TAG, "unexpected error when send security event to onetrack");
            e.printStackTrace();
        }
    }

    private void reportVoldSecurityEvent() {
        String systemProperty = getSystemProperty("sys.vold.backup", "");
        Log.d(TAG, "sys.vold.backup: " + systemProperty);
        // getSystemProperty falls back to "", never null, so the check below is what gates the
        // report.
        if (systemProperty == null) {
            return;
        }
        if (systemProperty.equals("1")) {
            // Guarded by the equals("1") check, so parseInt always gives 1 here.
            int parseInt = Integer.parseInt(systemProperty);
            try {
                Bundle bundle = new Bundle();
                bundle.putString(VOLD_PARAMS_NAME_2, getSystemProperty("ro.product.device", ""));
                bundle.putInt(VOLD_PARAMS_NAME_1, parseInt);
                Log.d(TAG, "reportVoldSecurityEvent : vold back =" + parseInt);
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

    private void reportSecurebootEvent() {
        String systemProperty = getSystemProperty("ro.boot.secureboot", "");
        String systemProperty2 = getSystemProperty("ro.boot.hwlevel", "");
        if (systemProperty.equals("0") && systemProperty2.equals("MP")) {
            Log.d(TAG, "report SecurebootEvent");
            UploadMisight(Secureboot_EVENT_NAME);
        }
        // Any ro.boot.dp value other than "0x20", including an unset property, is reported on MP
        // hardware.
        if (!getSystemProperty("ro.boot.dp", "").equals("0x20") && systemProperty2.equals("MP")) {
            Log.d(TAG, "report DebugpolicyEvent");
            UploadMisight(DP_EVENT_NAME);
        }
    }
}
