/*
 * Reaches the vendor MTService over AIDL and asks it for the IFAA and FIDO key versions, returning
 * 0 whenever the service cannot be reached. The binder is looked up by name through reflection on
 * android.os.ServiceManager and kept in mBinder, and mService is rewrapped from that binder on
 * each call. Each version getter calls getInstanceAidl first, then reads the mService that call
 * has just set.
 */
package com.xiaomi.security.onetrack;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

import vendor.xiaomi.hardware.aidl.mtdservice.IMTService;

public class OneTrackServiceAidl extends OneTrackService {
    private static final String MTDSERVICE_AIDL_INTERFACE = "vendor.xiaomi.hardware.aidl.mtdservice.IMTService/default";
    private static final String TAG = "SecurityOneTrackService-aidl";
    private IBinder mBinder = null;
    private IMTService mService;

    /**
     * A missing ServiceManager class is logged and leaves mBinder as it was. Any other reflection
     * failure is rethrown as a RuntimeException, which KeyDetect catches.
     */
    public IBinder getSystemManger(String name) {
        try {
            this.mBinder = (IBinder) Class.forName("android.os.ServiceManager").getDeclaredMethod("getService", String.class).invoke(null, name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return this.mBinder;
    }

    private IMTService getInstanceAidl() throws RemoteException {
        if (this.mBinder == null) {
            this.mBinder = getSystemManger(MTDSERVICE_AIDL_INTERFACE);
            if (this.mBinder == null) {
                Log.e(TAG, "Failed to get MTService binder");
                return null;
            }
        }
        this.mService = IMTService.Stub.asInterface(this.mBinder);
        if (this.mService == null) {
            Log.e(TAG, "Getting MTDService AIDL daemon interface failed!");
        } else {
            Log.d(TAG, "MTDService AIDL daemon interface is binded success!");
        }
        return this.mService;
    }

    /**
     * Stays 0 when no interface is available or the remote call throws RemoteException.
     */
    public int get_ifaa_key_version() {
        int version = 0;
        try {
            if (getInstanceAidl() != null) {
                version = this.mService.ifaa_key_get_version();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "get ifaa key version fail" + e);
        }
        return version;
    }

    public int get_fido_key_version() {
        int version = 0;
        try {
            if (getInstanceAidl() != null) {
                version = this.mService.fido_key_get_version();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "get fido key version fail" + e);
        }
        return version;
    }
}
