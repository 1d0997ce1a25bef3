/*
 * Launches a second home activity with an id of 9999 over the signed-in app. It then waits up to
 * 20 s for a new home on top that has a screen and shows Settings.
 */
package renvolia.mobile.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** C6: Android re-creates the home activity after the process died; without its screen it re-initialises the app. */
@RunWith(RobolectricTestRunner.class)
public class HomeRecoveryTest {
    @Test
    public void homeWithoutItsScreenReinitialisesTheApp() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        // Kept to tell the re-created activity from the one already on top.
        Activity before = h.top();
        h.launch(new Intent(RuntimeEnvironment.getApplication(), ADDHomeScreenActivity.class).putExtra("id", 9999));
        h.waitFor(() -> h.top() != before && h.top() instanceof ADDHomeScreenActivity
                && ((ADDHomeScreenActivity) h.top()).get_screen() != null && h.find("Settings", View.class) != null, 20000);
    }
}
