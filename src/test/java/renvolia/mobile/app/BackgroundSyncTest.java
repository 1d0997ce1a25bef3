package renvolia.mobile.app;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C1: the scheduler started at sign-in downloads server changes and uploads local ones. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {
    @Test
    public void changesTravelBothWaysWithoutTheUser() throws Exception {
        AppHarness h = AppHarness.start();
        // sync and forward sync every 2 s: the first sync brings these settings and restarts the scheduler
        AppHarness.server.change(30, 2043, "cValue", "2");
        AppHarness.server.change(30, 2093, "cValue", "2");
        h.signIn();

        h.tap("Directory");
        h.waitFor(() -> SyncSteps.searchShows(h, "Acme", "Acme Imaging"), 20000);
        AppHarness.server.change(10062, 601, "cName", "Acme Imaging Systems");
        h.waitFor(() -> SyncSteps.searchShows(h, "Acme", "Acme Imaging Systems"), 20000);

        // a to-do kept on the device reaches the server with the next forward sync
        h.back();
        h.tap("Exhibitors");
        h.waitForText("Acme Imaging Systems");
        h.tap("Acme Imaging Systems");
        h.waitForText("To-do on this device");
        h.tapButton("To-do on this device");
        h.waitFor(() -> {
            synchronized (AppHarness.server) {
                JSONArray recs = AppHarness.server.getState().optJSONArray("records");
                for (int i = 0; i < recs.length(); i++) {
                    JSONObject r = recs.optJSONObject(i);
                    if (r.optInt("ot") == 12000099 && r.optInt("owner") == 7 && "601".equals(r.optJSONObject("v").optString("cVendorId")))
                        return true;
                }
                return false;
            }
        }, 20000);
    }
}
