/*
 * Declares the AIDL binder interface with two calls, each returning an int key version. Stub
 * attaches itself under DESCRIPTOR when it is constructed, and asInterface looks a binder up by
 * that same string, so a Stub must be built before any lookup can find it.
 */
package vendor.xiaomi.hardware.aidl.mtdservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * AIDL interface of the vendor MTD daemon; only the key version queries are declared.
 */
public interface IMTService extends IInterface {
    String DESCRIPTOR = "vendor.xiaomi.hardware.aidl.mtdservice.IMTService";

    int ifaa_key_get_version() throws RemoteException;

    int fido_key_get_version() throws RemoteException;

    abstract class Stub extends Binder implements IMTService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        public static IMTService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface instanceof IMTService) {
                return (IMTService) queryLocalInterface;
            }
            // Only a binder whose local interface is an IMTService is returned; any other binder
            // gets null here.
            return null;
        }
    }
}
