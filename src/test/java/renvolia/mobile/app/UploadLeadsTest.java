/*
 * Signs in, adds a lead for registration A1008 and uploads it, then reads the test server's state.
 * The loop keeps the last record with ot 12000130, which must exist, have owner 7 and carry the
 * expected cName. On the device, the lead row must hold that server id with cDirty 0. The SQL
 * builds both into one string, for example "42|0".
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J19: "Upload leads now" forward-syncs the captured lead to the server and marks it clean on the device. */
@RunWith(RobolectricTestRunner.class)
public class UploadLeadsTest {
    @Test
    public void uploadLeads() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        LeadsScreen.addLead(h, "A1008");
        h.tapButton("Upload leads now");
        LeadsScreen.waitForToast(h, "Uploaded");

        JSONObject uploaded = null;
        JSONArray records = AppHarness.server.getState().getJSONArray("records");
        for (int i = 0; i < records.length(); i++)
            if (records.getJSONObject(i).getInt("ot") == 12000130)
                uploaded = records.getJSONObject(i);
        assertNotNull(uploaded);
        assertEquals(7, uploaded.getInt("owner"));
        assertEquals("Sam Sample", uploaded.getJSONObject("v").getString("cName"));
        assertEquals(uploaded.getInt("id") + "|0", DeviceDb.value("SELECT cId || '|' || cDirty FROM lead WHERE cRegistrationId = 'A1008'"));
        h.waitForText("Sam Sample");
    }
}
