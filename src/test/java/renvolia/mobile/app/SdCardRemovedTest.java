/*
 * Shows that losing external storage while the app runs ends the process after a delay. The
 * storage state is set to unmounted and the unmount broadcast is sent while the sign-in screen is
 * up. The app must show its message at once but kill the process only after 3 s of main-looper
 * time.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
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

/** C5: the SD card goes away while the app runs: a message, then the process ends. */
@RunWith(RobolectricTestRunner.class)
public class SdCardRemovedTest {
    @Test
    public void unmountEndsTheApp() throws Exception {
        AppHarness h = AppHarness.start();
        h.waitForText("Sign in");
        // The state is changed before the broadcast so that any check the receiver makes already
        // finds the card gone.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
        // Delivers the broadcast and runs the main-thread work it queues.
        h.pump();
        assertEquals("Could not open Database. Please check if SDCard is present. Exiting application...", AppHarness.toast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // Advancing the main looper's clock by 3 s runs the delayed kill; before that, the process
        // is still alive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
