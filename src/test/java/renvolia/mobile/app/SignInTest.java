package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.app.ui.ADDTAndC;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.IDevConfig;
import renvolia.mobile.framework.StoreMgr;

/** J2: wrong password, then the right one through the terms to home; the next start signs in by itself. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    static final String TERMS = "I accept the terms of use";

    @Test
    public void wrongThenRightPasswordThroughTheTermsToHomeAndTheNextStartSignsInByItself() throws Exception {
        AppHarness h = AppHarness.start();
        h.waitForText("Sign in");
        h.tap("Sign in");
        h.waitFor(() -> h.find("Login", Button.class) != null, 20000);
        // GlobalConfig 2045 as a type-30 sync leaves it in the device's table
        Vector<String> msg = new Vector<>();
        msg.add(TERMS);
        StoreMgr.getDevStore().execRawSql("INSERT OR REPLACE INTO GlobalConfig (cGlobalConfigId, cName, cValue) VALUES (2045, 'MCTnCMessage', ?)", msg, null);
        Constants.GlobalConfig.Init();

        signIn(h, "demo@example.com", "wrong");
        h.waitFor(() -> "Sorry, unrecognized username or password.".equals(AppHarness.toast()), 20000);
        assertNotNull(h.find("Login", Button.class));

        signIn(h, "demo@example.com", "demo");
        h.waitFor(() -> h.top() instanceof ADDTAndC, 20000);
        assertNotNull(h.find(TERMS, TextView.class));
        // The terms and their buttons scroll on a short screen; turned, the screen is made again and still answers.
        assertTrue(h.find("Accept", Button.class).getParent().getParent().getParent() instanceof ScrollView);
        h.stack.get(h.stack.size() - 1).recreate();
        h.tapButton("Accept");
        h.waitFor(() -> h.top() instanceof ADDHomeScreenActivity, 20000);

        IDevConfig c = Application.getTheConfigMgr();
        String token = c.getValue(3);
        assertEquals(7, sessionUser(token));
        assertEquals("7", c.getValue(4));
        assertEquals("12000700", c.getValue(6));
        assertTrue(c.getValue(5).contains("{\"Id\":2300099,\"Path\":null,\"Value\":\"demo\"}"));
        assertEquals("demo@example.com", StoreMgr.CredentialStore.GetUser());
        assertEquals("demo", StoreMgr.CredentialStore.GetPassword());

        // the next start (re-init as ADDHomeScreenActivity does it) signs in again with config 5: a new session
        Activity home = h.top();
        ADDApp.getTheApp().setActivityAndReinit(home);
        h.waitFor(() -> h.top() != home && h.top() instanceof ADDHomeScreenActivity && !token.equals(Application.getUserToken()), 20000);
        assertEquals(7, sessionUser(Application.getUserToken()));

        // with the terms turned off (config 9 "1") the sign-in screen signs in with the stored credentials and goes home
        c.setValue(9, "1");
        String token2 = Application.getUserToken();
        Application.getTheLM().Load(12000584, null);
        h.waitFor(() -> h.top() instanceof ADDHomeScreenActivity && !token2.equals(Application.getUserToken()), 20000);
        assertEquals(7, sessionUser(Application.getUserToken()));
    }

    static void signIn(AppHarness h, String user, String password) {
        h.type("E-mail:", user);
        h.type("Password:", password);
        h.tapButton("Login");
    }

    /** The stand-in's record of user id (its state, not a copy). */
    static JSONObject serverUser(int id) throws Exception {
        JSONArray recs = AppHarness.server.getState().getJSONArray("records");
        for (int i = 0; i < recs.length(); i++)
            if (recs.getJSONObject(i).getInt("ot") == 23001 && recs.getJSONObject(i).getInt("id") == id)
                return recs.getJSONObject(i);
        return null;
    }

    static int sessionUser(String token) {
        synchronized (AppHarness.server) {
            return AppHarness.server.getState().optJSONObject("sessions").optInt(token);
        }
    }
}
