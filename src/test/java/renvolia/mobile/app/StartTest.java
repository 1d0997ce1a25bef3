/*
 * Starts the app cold and checks the splash activity: its loading text and an image created from
 * the "splash" resource. It then waits for layout 12001154 with its "Continue as guest" button.
 * After a user name is stored, re-initialising from the same splash activity must lead to layout
 * 12000584 with a Login button instead. layoutId returns 0 while the front activity is not an
 * ADDScreenActivity or its screen is not built yet, so the waitFor polls never throw before a
 * screen exists.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.framework.StoreMgr;

/** J1: splash, then the first screen; with a stored user name the next start opens the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashThenFirstScreenThenSignInScreenForAStoredUser() throws Exception {
        AppHarness h = AppHarness.start();
        ADDActivity splash = (ADDActivity) h.top();
        assertNotNull(h.find("Please wait while the application loads...", TextView.class));
        ImageView image = (ImageView) ((LinearLayout) splash.splashHolder).getChildAt(0);
        assertEquals(ADDUtil.getResource("splash"), shadowOf(image.getDrawable()).getCreatedFromResId());

        h.waitFor(() -> layoutId(h) == 12001154 && h.find("Continue as guest", Button.class) != null, 20000);

        StoreMgr.CredentialStore.StoreUser("sam@example.com");
        // Re-running the start sequence on the existing splash activity makes the app read the
        // user name just stored.
        ADDApp.getTheApp().setActivityAndReinit(splash);
        h.waitFor(() -> layoutId(h) == 12000584 && h.find("Login", Button.class) != null, 20000);
    }

    static int layoutId(AppHarness h) {
        return h.top() instanceof ADDScreenActivity && ((ADDScreenActivity) h.top()).get_screen() != null
                ? ((ADDScreenActivity) h.top()).get_screen().getADDContainer().getLayout().getId() : 0;
    }
}
