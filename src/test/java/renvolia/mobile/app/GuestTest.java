/*
 * Taps Continue as guest on a fresh start and waits for home to be on top. It then checks the
 * app's user id against the session its token maps to on the server, that config key 6 holds
 * 12000700, and that the server holds a record with that id flagged anon.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.framework.Application;

/** J4: "Continue as guest" (action 12000549) signs in anonymously through LoginHandler and opens home. */
@RunWith(RobolectricTestRunner.class)
public class GuestTest {
    @Test
    public void continueAsGuestOpensHome() throws Exception {
        AppHarness h = AppHarness.start();
        h.waitForText("Continue as guest");
        h.tapButton("Continue as guest");
        h.waitFor(() -> h.top() instanceof ADDHomeScreenActivity, 20000);

        int user = Application.getUserId();
        assertEquals(user, SignInTest.sessionUser(Application.getUserToken()));
        assertEquals("12000700", Application.getTheConfigMgr().getValue(6));
        boolean anon = false;
        synchronized (AppHarness.server) {
            JSONArray recs = AppHarness.server.getState().getJSONArray("records");
            for (int i = 0; i < recs.length(); i++) {
                JSONObject r = recs.getJSONObject(i);
                // |= keeps the flag once any record matches, so the scan needs no early exit.
                anon |= r.getInt("id") == user && r.optBoolean("anon");
            }
        }
        assertTrue(anon);
    }
}
