package standin;

import android.os.IHwBinder;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's HIDL service manager: a Robolectric shadow of android.os.HwBinder whose
 * getService answers the binders registered here, else null.
 */
@Implements(className = "android.os.HwBinder", isInAndroidSdk = false)
public class ShadowHwBinder {
    private static final Map<String, IHwBinder> services = new HashMap<>();

    public static void register(String name, String instance, IHwBinder binder) {
        services.put(name + "/" + instance, binder);
    }

    public static void clear() {
        services.clear();
    }

    @Implementation
    protected static IHwBinder getService(String name, String instance) {
        // An unregistered name gives null here, whereas HwBinder.getService on a device throws
        // NoSuchElementException.
        return services.get(name + "/" + instance);
    }
}
