package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.StoreMgr;

/** J3: register on the first screen (action 12000550), signed in, home. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @Test
    public void registerSignsInAndOpensHome() throws Exception {
        AppHarness h = AppHarness.start();
        h.waitForText("Register");
        h.type("E-mail:", "new.user@example.com");
        h.type("Name:", "New User");
        h.type("Password:", "secret1");
        h.tapButton("Register");
        h.waitFor(() -> h.top() instanceof ADDHomeScreenActivity, 20000);

        int user = Application.getUserId();
        assertEquals(user, SignInTest.sessionUser(Application.getUserToken()));
        assertEquals("12000700", Application.getTheConfigMgr().getValue(6));
        assertEquals("13", Application.getTheConfigMgr().getValue(10));
        assertEquals("new.user@example.com", StoreMgr.CredentialStore.GetUser());
        // config 5 is the server's login data for the new account: the next start can sign in with it
        assertEquals(true, Application.getTheConfigMgr().getValue(5).contains("\"Value\":\"secret1\""));
    }
}
