/*
 * Opens the password form from Settings and submits it three times through change. An unchanged
 * password and a mismatched retype each raise their own toast. A matching new password is saved
 * both in the device's credential store and in user 7's server record.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.framework.StoreMgr;

/** J6: Change Password (-8) on the settings screen opens 12000835 (PasswordView): its checks, then the change. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    @Test
    public void changePasswordChecksThenChangesTheStoredPassword() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        h.tap("Settings");
        h.waitForText("Change Password");
        h.tapButton("Change Password");
        h.waitForText("Retype new Password:");

        change(h, "demo", "demo", "demo");
        h.waitFor(() -> "New password should be different from old password".equals(AppHarness.toast()), 10000);
        // The old password is right and the new one differs, so only the mismatched retype can
        // fail this attempt.
        change(h, "demo", "s3cret", "other");
        h.waitFor(() -> "Passwords do not match".equals(AppHarness.toast()), 10000);
        change(h, "demo", "s3cret", "s3cret");
        h.waitFor(() -> "Password changed successfully".equals(AppHarness.toast()), 20000);
        assertEquals("s3cret", StoreMgr.CredentialStore.GetPassword());
        synchronized (AppHarness.server) {
            assertEquals("s3cret", SignInTest.serverUser(7).getJSONObject("v").getString("2300099"));
        }
    }

    /**
     * Shared by the three attempts; it only types and taps, and waits for nothing.
     */
    static void change(AppHarness h, String old, String pw, String again) {
        h.type("Old Password:", old);
        h.type("New Password:", pw);
        h.type("Retype new Password:", again);
        h.tapButton("Save");
    }
}
