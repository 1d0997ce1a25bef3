/*
 * Signs in from the first screen, opens Reset Password, submits an e-mail and checks two results:
 * the confirmation toast naming that address, and the newest entry in the harness server's outbox
 * being addressed to it.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.framework.StoreMgr;

/** J5: the sign-in screen's Reset Password (-7) opens 12000834, whose action mails a new password. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {
    @Test
    public void resetPasswordScreenSendsANewPassword() throws Exception {
        AppHarness h = AppHarness.start();
        h.waitForText("Sign in");
        h.tap("Sign in");
        // Matching on Button waits for the control itself, not just any view that shows the same
        // text.
        h.waitFor(() -> h.find("Reset Password", Button.class) != null, 20000);
        h.tapButton("Reset Password");
        h.waitForText("Send new password");
        h.type("E-mail:", "sam@example.com");
        h.tapButton("Send new password");
        h.waitFor(() -> "A new password has been sent to sam@example.com.".equals(AppHarness.toast()), 20000);
        // The server's state is locked while it is read, as the other tests do for every read of
        // that state.
        synchronized (AppHarness.server) {
            JSONArray outbox = AppHarness.server.getState().getJSONArray("outbox");
            // The newest message is the last one, so mails from earlier steps cannot match.
            assertEquals("sam@example.com", outbox.getJSONObject(outbox.length() - 1).getString("to"));
        }
    }
}
