/*
 * Robolectric tests of OneTrackService, whose onCreate runs every check at once. Each test sets
 * system properties and may register MtdDaemon with chosen key versions. It then creates the
 * service and compares either the event names written to the EventDevice file, in order, or the
 * analytics intent the service started. Every event line must carry exactly appId, device and
 * eventName.
 */
package com.xiaomi.security.onetrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.EventDevice;
import standin.MtdDaemon;

@RunWith(RobolectricTestRunner.class)
public class OneTrackServiceTest {
    @Before
    public void setUp() throws Exception {
        EventDevice.clear();
        // Every test starts with no daemon registered and no event file, so binders or lines from
        // earlier tests cannot leak in.
        MtdDaemon.stop();
        SystemProperties.set("ro.product.device", "testdevice");
    }

    /** Creates the service, which runs every report in onCreate, and gives the event names that reached the event device. */
    private static List<String> createService() throws Exception {
        EventDevice.clear();
        Robolectric.buildService(OneTrackService.class).create();
        List<String> names = new ArrayList<>();
        for (String line : EventDevice.lines()) {
            assertTrue(line, line.startsWith("EventId 1000 -t "));
            // The JSON payload is everything after the first " -paraList " marker.
            JSONObject json = new JSONObject(line.substring(line.indexOf(" -paraList ") + " -paraList ".length()));
            assertEquals("<ONETRACK_APP_ID>", json.getString("appId"));
            assertEquals("testdevice", json.getString("device"));
            assertEquals(3, json.length());
            names.add(json.getString("eventName"));
        }
        return names;
    }

    /** An MP device whose secure boot, debug policy and keys are all in order. */
    private static void healthyMpDevice() {
        SystemProperties.set("ro.boot.hwlevel", "MP");
        SystemProperties.set("ro.boot.secureboot", "1");
        SystemProperties.set("ro.boot.dp", "0x20");
        // Versions 1 and 1 count as present keys, so this device reports nothing.
        new MtdDaemon(1, 1).register();
    }

    @Test
    public void secureBootOffAndDebugPolicyAreReportedOnMp() throws Exception {
        healthyMpDevice();
        assertEquals(Arrays.asList(), createService());

        SystemProperties.set("ro.boot.secureboot", "0");
        SystemProperties.set("ro.boot.dp", "");
        // Turning secure boot off and emptying ro.boot.dp yields two events, secureboot before
        // debugpolicy.
        assertEquals(Arrays.asList("secureboot", "debugpolicy"), createService());
    }

    @Test
    public void unlockIsReportedOnce() throws Exception {
        healthyMpDevice();
        SystemProperties.set("ro.boot.vbmeta.device_state", "unlocked");

        assertEquals(Arrays.asList("unlock"), createService());
        // The first report leaves BootFlag and isUnlock set in the SecurityCount preferences;
        // because these persist, the second createService sends no unlock event.
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("SecurityCount", 0);
        assertTrue(preferences.getBoolean("BootFlag", false));
        assertTrue(preferences.getBoolean("isUnlock", false));
        assertEquals(Arrays.asList(), createService());
    }

    @Test
    public void voldRestoreIsReportedToAnalytics() throws Exception {
        createService();
        // Without sys.vold.backup, the service starts no intent.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        SystemProperties.set("sys.vold.backup", "1");
        createService();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("onetrack.action.TRACK_EVENT", intent.getAction());
        assertEquals("com.miui.analytics", intent.getPackage());
        Bundle extras = intent.getExtras();
        assertEquals("<VOLD_ONETRACK_APP_ID>", extras.getString("APP_ID"));
        assertEquals("Vold", extras.getString("EVENT_NAME"));
        assertEquals("com.xiaomi.security.onetrack.OneTrackService", extras.getString("PACKAGE"));
        assertEquals("testdevice", extras.getString("device"));
        assertEquals(1, extras.getInt("restoreSuccess"));
        assertEquals(5, extras.size());
        // Only one intent is started for the restore.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void missingKeysAreReportedOverAidl() throws Exception {
        healthyMpDevice();
        // The daemon now answers FIDO version 0, which is reported as a missing key, while IFAA
        // version 1 is not.
        new MtdDaemon(1, 0).register();
        assertEquals(Arrays.asList("FIDOkey"), createService());

        MtdDaemon.stop();
        // With no daemon at all, both keys are reported, IFAA first.
        assertEquals(Arrays.asList("IFAAkey", "FIDOkey"), createService());
    }

    @Test
    public void missingKeysAreReportedOverHidl() throws Exception {
        healthyMpDevice();
        SystemProperties.set("ro.vndk.version", "33");
        new MtdDaemon(0, 2).register();
        // With ro.vndk.version 33 and versions 0 and 2, only IFAAkey is sent, so version 2 counts
        // as present.
        assertEquals(Arrays.asList("IFAAkey"), createService());
    }

    @Test
    public void nothingIsReportedOffMp() throws Exception {
        SystemProperties.set("ro.boot.secureboot", "0");
        SystemProperties.set("ro.boot.vbmeta.device_state", "unlocked");
        // Without ro.boot.hwlevel set to MP, secure boot off and an unlocked state still send no
        // event.
        assertEquals(Arrays.asList(), createService());
    }
}
