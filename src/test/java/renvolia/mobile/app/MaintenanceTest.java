/*
 * Drives three settings actions in order: setting a server URL that later requests must use,
 * resetting the layout cache so an unseen screen's layout is fetched and stored again, and ending
 * the application. Each server-call check looks only at calls logged after the size recorded just
 * before the step, so earlier requests cannot satisfy it.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import renvolia.mobile.framework.StoreMgr;

/** J31: the maintenance view on the settings screen: set the server URL, reset the cache (layouts fetched again), end the application. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {
    @Test
    public void setUrlResetCacheEndApplication() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        h.tap("Settings");
        h.waitForText("Reset cache");
        String url = "http://localhost:" + AppHarness.server.getPort() + "/x";
        h.type(AppHarness.server.getBaseUrl(), url);
        h.tapButton("Set");
        assertEquals("Now your URL is :" + url, AppHarness.toast());

        h.back();
        int from = AppHarness.server.calls.size();
        h.tap("Sessions");
        h.waitForText("Workshop: imaging basics");
        List<String> calls = new ArrayList<>(AppHarness.server.calls.subList(from, AppHarness.server.calls.size()));
        // The /x prefix in the request path shows the newly set URL is used instead of the old
        // base.
        assertTrue(calls.toString(), calls.contains("/x/Reader.asmx/RunFilter2"));

        h.back();
        h.tap("Settings");
        h.waitForText("Reset cache");
        h.tapButton("Reset cache");
        assertEquals("Reset Successful", AppHarness.toast());
        // After the reset the layout store must no longer hold 12000700.
        assertFalse(StoreMgr.LayoutStore.hasLayout("12000700"));
        // a screen not yet shown in this run is fetched from the server again and stored
        h.back();
        from = AppHarness.server.calls.size();
        h.tap("About");
        h.waitFor(() -> StoreMgr.LayoutStore.hasLayout("12000750"), 20000);
        assertTrue(AppHarness.server.calls.subList(from, AppHarness.server.calls.size()).contains("/x/MetaManager.asmx/GetLayoutAndComposites2"));
        h.back();
        h.tap("Settings");
        h.waitForText("End Application");

        h.tapButton("End Application");
        // Ending the application is seen through Robolectric's record of killed process ids.
        h.waitFor(() -> ShadowProcess.wasKilled(Process.myPid()), 5000);
    }
}
