/*
 * Fixes the device id to dev-c3, signs in and adds a Subscriber record (ot 20004, id 990001, owner
 * 7) to the server for that device. After Pet cam opens, the purchase manager must report status 0
 * without leaving for home. Changing the server row's cStatus to "1" must then make the manager
 * report 1 and bring ADDHomeScreenActivity to the front within 20 seconds.
 */
package renvolia.mobile.app.market;

import static org.junit.Assert.assertFalse;

import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import renvolia.mobile.app.ADDHomeScreenActivity;
import renvolia.mobile.app.AppHarness;
import renvolia.mobile.framework.Application;

/** C3: the poll (filter 12001332 with the device id) learns the status, and a change re-draws home. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionPollTest {
    @Test
    public void aChangedSubscriptionStatusRedrawsHome() throws Exception {
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-c3");
        AppHarness h = AppHarness.startSignedIn();
        // The server's subscriber row for this device: not subscribed, check again at once (0 minutes).
        JSONObject v = new JSONObject().put("cDeviceId", "dev-c3").put("cStatus", "0").put("cCheckInterval", "0");
        // The records array is appended while holding the server object's monitor, so the change
        // cannot interleave with other code that synchronizes on the server.
        synchronized (AppHarness.server) {
            AppHarness.server.getState().getJSONArray("records").put(new JSONObject().put("ot", 20004).put("id", 990001).put("owner", 7).put("rev", 0).put("v", v));
        }
        h.tap("Pet cam");
        h.waitForText("Renewal rates");
        ADDPurchaseManager pm = (ADDPurchaseManager) Application.getThePurchaseManager();
        h.waitFor(() -> pm.getSubscriptionStatus() == 0, 20000);
        h.settle(500);
        assertFalse(h.top() instanceof ADDHomeScreenActivity);

        AppHarness.server.change(20004, 990001, "cStatus", "1");
        h.waitFor(() -> pm.getSubscriptionStatus() == 1 && h.top() instanceof ADDHomeScreenActivity, 20000);
    }
}
