package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;

/** J7: grid, vertical, options and tab-bar menus open their layouts through the pub/sub rows; home returns. */
@RunWith(RobolectricTestRunner.class)
public class MenuNavigationTest {
    static String local(String sql) {
        return Utilities.getValuefromInstanceData(StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, null), 0, 0, "0");
    }

    @Test
    public void menusOpenTheirScreensAndHomeReturns() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        // Grid: each item's SQL runs on the device (the schedule arrives with the sign-in sync).
        h.waitFor(() -> "1".equals(local("SELECT COUNT(*) FROM CalendarEvent WHERE cAttendeeId = 7 AND cDeleted = 0")), 20000);
        h.tap("More");
        h.waitForText("Browse");
        assertNotNull("count badge", h.find(" 1 ", View.class));
        assertNotNull(h.find("Appointments", View.class));
        assertNull("hidden by its expression", h.find("Provider tools", View.class));

        // Turned sideways, the grid after the screen's hidden cell is drawn again from the device's data.
        StoreMgr.getDevStore().execRawSql("UPDATE GlobalConfig SET cValue = '0' WHERE cGlobalConfigId = 2044", null, null);
        h.top().onConfigurationChanged(h.top().getResources().getConfiguration());
        assertTrue("redrawn", h.waitFor(() -> h.find("Appointments", View.class) == null, 5000));
        StoreMgr.getDevStore().execRawSql("UPDATE GlobalConfig SET cValue = '1' WHERE cGlobalConfigId = 2044", null, null);

        // Vertical menu (style 2).
        h.tap("Browse");
        h.waitForText("Tabs");
        h.tap("My notes");
        h.waitForText("Booth 12 follow-up");
        h.back();

        // Options menu (style 4); the settings item is left out of it.
        h.waitForText("Browse");
        h.tapMenuItem("New note");
        h.waitForText("Title:");
        h.back();
        h.waitForText("Browse");
        RoboMenu options = new RoboMenu(h.top());
        h.top().onCreateOptionsMenu(options);
        assertEquals(2, options.size());
        assertNull(options.findItem(12000622));

        // Tab bar (style 1): another tab opens its layout, Home (transform 35) goes back home.
        h.tap("Tabs");
        h.waitForText("Home");
        // An item the menu gives no cell is not shown; the layout's hidden menu cell matches no style.
        assertNull(h.find("Archive", View.class));
        assertFalse(Application.getTheLM().getActiveLayout().HasType(4, 3));
        h.tap("Sessions");
        h.waitForText("Workshop: imaging basics");
        h.back();
        h.waitForText("Browse");
        h.tap("Tabs");
        h.waitForText("Home");
        h.tap("Home");
        h.waitFor(() -> h.top() instanceof ADDHomeScreenActivity, 10000);
        assertEquals("screens left open", 0, h.stack.stream().filter(c -> c.get() instanceof ADDScreenActivity
                && !(c.get() instanceof ADDHomeScreenActivity) && !c.get().isFinishing()).count());
    }
}
