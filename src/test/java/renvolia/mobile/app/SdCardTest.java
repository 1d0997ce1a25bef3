/*
 * Shows the storage check at launch. External storage is marked removed before ADDActivity starts,
 * so the splash shows the database message. The process is killed 3 s later and the layout manager
 * is never created.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import renvolia.mobile.framework.Application;

/** J1's SD-card check: without a card the splash says so and the app ends 3 s later, before any init. */
@RunWith(RobolectricTestRunner.class)
public class SdCardTest {
    @Test
    public void withoutACardTheAppSaysSoAndEnds() throws Exception {
        // This has to happen before the launch, because the check runs as the activity starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // A bare harness launches only ADDActivity, without the start-up steps that
        // AppHarness.start() runs.
        AppHarness h = new AppHarness();
        h.launch(new Intent(RuntimeEnvironment.getApplication(), ADDActivity.class));
        h.waitFor(() -> "Could not open Database. Please check if SDCard is present. Exiting application...".equals(AppHarness.toast()), 10000);
        assertTrue(!ShadowProcess.wasKilled(Process.myPid()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // A null layout manager shows the app ended before its init ran.
        assertNull(Application.getTheLM());
    }
}
