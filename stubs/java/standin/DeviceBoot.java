package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;

import com.xiaomi.security.onetrack.OneTrackService;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the device at boot under Robolectric. Sets the system properties of a device
 * file (stubs/device.prop, or -Ddevice=FILE), starts the stand-in MTD daemon when the file gives
 * its key versions, sends BOOT_COMPLETED, creates the service that the receiver started, and prints
 * the app's log, the intents the service started and the events that reached the event device.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceBoot {
    @Test
    public void boot() throws IOException {
        Properties device = new Properties();
        try (Reader reader = new FileReader(System.getProperty("device", "stubs/device.prop"))) {
            device.load(reader);
        }
        for (String name : device.stringPropertyNames()) {
            SystemProperties.set(name, device.getProperty(name));
        }
        String ifaa = device.getProperty("standin.ifaa_key_version");
        String fido = device.getProperty("standin.fido_key_version");
        if (ifaa != null && fido != null) {
            new MtdDaemon(Integer.parseInt(ifaa), Integer.parseInt(fido)).register();
        }
        EventDevice.clear();

        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        if (started == null) {
            System.out.println("The receiver started no service.");
            return;
        }
        Robolectric.buildService(OneTrackService.class, started).create();

        System.out.println("== Log");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        System.out.println("== Intents started by the service");
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            System.out.println(intent + " " + intent.getExtras());
        }
        System.out.println("== Event device");
        for (String line : EventDevice.lines()) {
            System.out.println(line);
        }
    }
}
