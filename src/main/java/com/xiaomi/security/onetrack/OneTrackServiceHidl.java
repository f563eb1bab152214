/*
 * Reaches the vendor MTService at HIDL version 1.3 and asks it for the IFAA and FIDO key versions,
 * returning 0 whenever the service cannot be reached. The hardware binder for the "default"
 * instance comes from HwBinder.getService, called by reflection, and is kept in mHBinder. mService
 * is rewrapped from that binder on each call.
 */
package com.xiaomi.security.onetrack;

import android.os.IHwBinder;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

import vendor.xiaomi.hardware.mtdservice.V1_3.IMTService;

public class OneTrackServiceHidl extends OneTrackService {
    private static final String TAG = "SecurityOneTrackService-hidl";
    private IHwBinder mHBinder = null;
    private IMTService mService;

    /**
     * A missing HwBinder class is logged and leaves mHBinder as it was; other reflection failures
     * become a RuntimeException for KeyDetect to catch.
     */
    public IHwBinder getHwInterface(String fqName, String serviceName) {
        try {
            this.mHBinder = (IHwBinder) Class.forName("android.os.HwBinder").getDeclaredMethod("getService", String.class, String.class).invoke(null, fqName, serviceName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return this.mHBinder;
    }

    /**
     * The lookup runs only while mHBinder is null, so the second getter reuses the binder the
     * first one found.
     */
    private IMTService getInstanceHidl() throws RemoteException {
        if (this.mHBinder == null) {
            this.mHBinder = getHwInterface("vendor.xiaomi.hardware.mtdservice@1.3::IMTService", "default");
            if (this.mHBinder == null) {
                Log.e(TAG, "Failed to get MTService binder");
                return null;
            }
        }
        this.mService = IMTService.asInterface(this.mHBinder);
        if (this.mService == null) {
            Log.e(TAG, "Getting MTDService HIDL daemon interface failed!");
        } else {
            Log.d(TAG, "MTDService HIDL daemon interface is binded success!");
        }
        return this.mService;
    }

    public int get_ifaa_key_version() {
        int version = 0;
        try {
            if (getInstanceHidl() != null) {
                version = this.mService.ifaa_key_get_version();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "get ifaa key version fail" + e);
        }
        return version;
    }

    /**
     * Stays 0 when no interface is available or the remote call throws RemoteException.
     */
    public int get_fido_key_version() {
        int version = 0;
        try {
            if (getInstanceHidl() != null) {
                version = this.mService.fido_key_get_version();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "get fido key version fail" + e);
        }
        return version;
    }
}
