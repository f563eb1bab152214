/*
 * Declares the versioned HIDL interface with the same two int key-version calls; asInterface casts
 * a hardware binder's local interface found under kInterfaceName and returns null otherwise,
 * including for a null binder.
 */
package vendor.xiaomi.hardware.mtdservice.V1_3;

import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.RemoteException;

/**
 * HIDL interface of the vendor MTD daemon, version 1.3; only the key version queries are declared.
 */
public interface IMTService extends IHwInterface {
    String kInterfaceName = "vendor.xiaomi.hardware.mtdservice@1.3::IMTService";

    int ifaa_key_get_version() throws RemoteException;

    int fido_key_get_version() throws RemoteException;

    static IMTService asInterface(IHwBinder iHwBinder) {
        if (iHwBinder == null) {
            return null;
        }
        // The lookup matches the full versioned name exactly.
        IHwInterface queryLocalInterface = iHwBinder.queryLocalInterface(kInterfaceName);
        if (queryLocalInterface instanceof IMTService) {
            return (IMTService) queryLocalInterface;
        }
        return null;
    }
}
