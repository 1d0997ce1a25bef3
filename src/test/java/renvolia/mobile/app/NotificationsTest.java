package renvolia.mobile.app;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.app.ui.ADDContainer;
import renvolia.mobile.framework.Application;

/**
 * J29: the grid item's count SQL gives its badge, and with GlobalConfig 2080 on the header has the
 * notification icon, which opens the notifications (12000610).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    @Test
    public void badgeAndHeaderIconOpenNotifications() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        h.waitFor(() -> " 1 ".equals(MessagesAppointmentsTest.badge(h, "Notifications")), 20000);
        View icon = h.top().getWindow().getDecorView().findViewWithTag("NOTIFY");
        h.click(icon);
        h.waitForText("Welcome to the event");

        // A header given no title text is cleared, not failed.
        ((ADDContainer) Application.getTheLM().getActiveLayout().getContainer()).getmainpanel().setTitle(null, "header.png");
    }
}
