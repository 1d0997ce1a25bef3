/*
 * Fixes the device id to dev-j24 and sets StoreBillingStandIn.answerPaid before the app starts,
 * then runs the shared one-month subscribe steps. It waits for the thank-you toast, then for
 * exactly one Subscriber row for this device, whose cStatus must be "1" and cProviderId "901". The
 * server's first purchase must be marked paid for petcam.month. Its transactionId must equal the
 * orderId inside its stored receiptJson.
 */
package renvolia.mobile.app.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import renvolia.mobile.app.AppHarness;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

/** J24 paid (store stand-in set to paid here only): verified by the server, thanked, subscriber 20004 synced. */
@RunWith(RobolectricTestRunner.class)
public class BuyPaidTest {
    @Test
    public void aPaidPurchaseIsVerifiedThankedAndSyncsTheSubscriber() throws Exception {
        // The Subscriber query filters on cDeviceId, so the id has to be in place before
        // startSignedIn.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-j24");
        StoreBillingStandIn.answerPaid = true;
        AppHarness h = AppHarness.startSignedIn();
        BuyUnpaidTest.subscribeToOneMonth(h);
        h.waitFor(() -> AppHarness.toast() != null && AppHarness.toast().startsWith("Thank you for your purchase."), 15000);
        String sql = "select cStatus, cProviderId from Subscriber where cDeviceId = ?";
        h.waitFor(() -> StoreMgr.getDevStore().getRowsForRawSQL(sql, new String[] {"dev-j24"}).RecordList.size() == 1, 15000);

        DAOInstanceData row = (DAOInstanceData) StoreMgr.getDevStore().getRowsForRawSQL(sql, new String[] {"dev-j24"}).RecordList.elementAt(0);
        assertEquals("1", ((DAOPropertyData) row.DataList.elementAt(0)).Value);
        assertEquals("901", ((DAOPropertyData) row.DataList.elementAt(1)).Value);
        JSONObject p = AppHarness.server.getState().getJSONArray("purchases").getJSONObject(0);
        assertTrue(p.getBoolean("paid"));
        assertEquals("petcam.month", p.getString("productId"));
        assertEquals(p.getString("transactionId"), new JSONObject(p.getString("receiptJson")).getString("orderId"));
    }
}
