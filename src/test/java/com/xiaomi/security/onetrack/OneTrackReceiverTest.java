/*
 * Checks that delivering BOOT_COMPLETED makes the app's receiver start OneTrackService with an
 * explicit component and an action equal to the service's class name.
 */
package com.xiaomi.security.onetrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OneTrackReceiverTest {
    @Test
    public void bootCompletedStartsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered through the main looper, so it is idled before the started
        // service is read; without this the queue would still be empty.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(new ComponentName("com.xiaomi.security.onetrack", "com.xiaomi.security.onetrack.OneTrackService"), started.getComponent());
        assertEquals("com.xiaomi.security.onetrack.OneTrackService", started.getAction());
    }
}
