package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J30 offline path: Work Offline stops server calls with a message until Work Connected. */
@RunWith(RobolectricTestRunner.class)
public class WorkOfflineTest {
    @Test
    public void offlineUntilConnectedAgain() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        SyncSteps.openSyncOptions(h);
        h.tapButton("Work Offline");
        assertEquals("You are now working offline", AppHarness.toast());
        // a call that the sign-in left running may meet offline mode first: its message is closed, then the screen's own
        if (h.dialog() != null)
            h.tapButton("OK");

        h.tap("Sessions");
        h.waitForText("Please disable offline mode and try again");
        h.tapButton("OK");

        SyncSteps.openSyncOptions(h);
        h.tapButton("Work Connected");
        assertEquals("You are now working connected", AppHarness.toast());
        h.tap("Sessions");
        h.waitForText("Workshop: imaging basics");
    }
}
