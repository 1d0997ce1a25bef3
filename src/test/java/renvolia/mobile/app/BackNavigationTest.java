/*
 * Walks the signed-in app from home to the session list and then a session's detail, then presses
 * Back three times. Each step must land on the earlier screen, and only the last Back finishes
 * home and kills the process.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Process;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** J32: Back returns to the previous screen; Back on home ends the app. */
@RunWith(RobolectricTestRunner.class)
public class BackNavigationTest {
    @Test
    public void backWalksToHomeThenEndsTheApp() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        h.tap("Sessions");
        h.waitForText("Workshop: imaging basics");
        h.tap("Workshop: imaging basics");
        h.waitForText("Speaker:");

        h.back();
        assertNotNull(h.waitForText("Closing keynote: the next ten years"));
        h.back();
        h.waitFor(() -> h.top() instanceof ADDHomeScreenActivity, 10000);
        // Checked before the final Back, so the kill asserted at the end can only come from Back
        // on the home screen.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        Activity home = h.top();
        h.back();
        assertTrue(home.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
