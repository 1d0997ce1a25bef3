package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.FormView;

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

        // An empty stored user (as read back from the store) gives way to the screen's user.
        StoreMgr.CredentialStore.StoreUser(new String(""));
        Application.getTheLM().setData(2300006, "new.user@example.com");
        FormView register = ScreenActionsTest.form("", "\"Meta\": {\"Fields\": [{\"Id\": 2300006, \"Name\": \"E-mail:\"}]}");
        DAOPropertyData sent = (DAOPropertyData) register.GetRegisterCredential().DataList.elementAt(0);
        assertEquals("new.user@example.com", sent.Value);
    }
}
