package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.framework.Application;

/** J30: Sync Now and the periodic sync switch, from the header's sync icon and the settings actions. */
@RunWith(RobolectricTestRunner.class)
public class SyncOptionsTest {
    @Test
    public void syncNowAndPeriodicSync() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        h.tap("Directory");
        // the next periodic sync is minutes away: only Sync Now brings this change in time
        AppHarness.server.change(10062, 602, "cName", "Northwind Pet Nutrition");
        SyncSteps.openSyncOptions(h);
        h.tapButton("Sync Now");
        h.waitFor(() -> h.find("OK", android.widget.Button.class) != null, 5000);
        h.tapButton("OK");
        h.waitFor(() -> SyncSteps.searchShows(h, "Northwind", "Northwind Pet Nutrition"), 20000);

        // the back key goes to the dialog: it closes, and the screen under it stays
        android.app.Activity screen = h.top();
        SyncSteps.openSyncOptions(h);
        h.back();
        assertNull(h.dialog());
        assertSame(screen, h.top());

        SyncSteps.openSyncOptions(h);
        h.tapButton("Disable periodic sync");
        assertEquals("Periodic sync disabled", AppHarness.toast());
        assertFalse(Application.isAutoSyncEnabled());

        h.back();
        h.tap("Settings");
        h.waitForText("Enable periodic sync");
        h.tapButton("Enable periodic sync");
        h.waitFor(() -> "Periodic sync enabled".equals(AppHarness.toast()), 5000);
        assertTrue(Application.isAutoSyncEnabled());
    }
}
