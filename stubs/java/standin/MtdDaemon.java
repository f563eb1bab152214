package standin;

import android.os.IHwBinder;
import android.os.IHwInterface;

import org.robolectric.shadows.ShadowServiceManager;

import vendor.xiaomi.hardware.aidl.mtdservice.IMTService;

/**
 * Stand-in for the vendor MTD daemon: holds the IFAA and FIDO key versions it is given and serves
 * them over AIDL (through Robolectric's ServiceManager) and over HIDL (through ShadowHwBinder).
 */
public class MtdDaemon {
    private static final String AIDL_NAME = IMTService.DESCRIPTOR + "/default";

    private final int ifaaKeyVersion;
    private final int fidoKeyVersion;

    public MtdDaemon(int ifaaKeyVersion, int fidoKeyVersion) {
        this.ifaaKeyVersion = ifaaKeyVersion;
        this.fidoKeyVersion = fidoKeyVersion;
    }

    public void register() {
        ShadowServiceManager.setServiceAvailability(AIDL_NAME, true);
        ShadowServiceManager.addBinderService(AIDL_NAME, IMTService.class, new IMTService.Stub() {
            @Override
            public int ifaa_key_get_version() {
                return ifaaKeyVersion;
            }

            @Override
            public int fido_key_get_version() {
                return fidoKeyVersion;
            }
        });
        ShadowHwBinder.register(vendor.xiaomi.hardware.mtdservice.V1_3.IMTService.kInterfaceName, "default", new HidlBinder());
    }

    /** Takes any daemon off both service managers; Robolectric keeps added binder services across tests. */
    public static void stop() {
        ShadowServiceManager.setServiceAvailability(AIDL_NAME, false);
        ShadowHwBinder.clear();
    }

    private class HidlBinder implements IHwBinder, vendor.xiaomi.hardware.mtdservice.V1_3.IMTService {
        @Override
        public IHwInterface queryLocalInterface(String name) {
            return kInterfaceName.equals(name) ? this : null;
        }

        @Override
        public IHwBinder asBinder() {
            return this;
        }

        @Override
        public int ifaa_key_get_version() {
            return ifaaKeyVersion;
        }

        @Override
        public int fido_key_get_version() {
            return fidoKeyVersion;
        }
    }
}
