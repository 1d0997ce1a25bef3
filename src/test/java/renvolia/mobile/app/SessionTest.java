package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.StoreMgr;

/** C2: an expired session (-101) signs in again and retries; rejected credentials (-104) sign the user out. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    @Test
    public void expiredSessionRenewsAndRejectedCredentialsSignOut() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        String old = Application.getUserToken();
        synchronized (AppHarness.server) {
            AppHarness.server.getState().getJSONObject("sessions").remove(old);
        }
        h.tap("Settings");
        h.waitForText("Dana Demo");
        assertNotEquals(old, Application.getUserToken());
        assertEquals(7, SignInTest.sessionUser(Application.getUserToken()));

        // the account behind the session is removed on the server: the next data call is refused with -104
        synchronized (AppHarness.server) {
            SignInTest.serverUser(7).put("del", true);
        }
        h.back();
        // the screen's own call or the background status poll, whichever reaches the server first, is refused
        h.tap("Notifications");
        h.waitFor(() -> ShadowToast.showedToast("Sorry, unrecognized username or password."), 20000);
        assertNull(Application.getUserToken());
        assertNull(Application.getTheConfigMgr().getValue(5));
        assertEquals("", StoreMgr.CredentialStore.GetUser());
    }
}
