/*
 * Runs schedule and to-do actions in a fixed order and checks their toasts and the rows they leave
 * in the device database. The server-side actions wait until the row's sync has finished; the
 * device-only ones change the cDirty and cDeleted flags locally. Each step depends on the one
 * before it: the session row removed by the sync is then added again on the device, and the
 * exhibitor's to-do row is reused across three actions.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J20: the schedule and to-do actions on the server (then the sync of their type) and on the device's local filters. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    /**
     * Waits up to 20 s for the given toast text.
     */
    static void expectToast(AppHarness h, String msg) {
        h.waitFor(() -> msg.equals(AppHarness.toast()), 20000);
    }

    @Test
    public void scheduleAndToDoOnServerAndDevice() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        // The concatenated flags read as follows: "00" for a synced, live row, "10" after a local
        // add, "11" for a row marked deleted on the device, and null when no row exists.
        String ev = "SELECT cDirty || cDeleted FROM CalendarEvent WHERE cEventId = 302";
        // 21029 adds on the server; the sync of 12000043 brings the row
        h.tap("Sessions");
        h.tap("Workshop: imaging basics");
        h.waitForText("Add to my schedule");
        h.tapButton("Add to my schedule");
        // The dialog check is needed as well, because the sync can write the row before the
        // progress dialog has closed.
        h.waitFor(() -> "00".equals(DeviceDb.value(ev)) && h.dialog() == null, 20000);
        assertEquals("Added to your schedule.", AppHarness.toast());
        h.back();
        h.back();
        h.tap("My schedule");
        h.waitForText("Workshop: imaging basics");
        // 21030 from the row's context menu; the sync deletes the row and the list refreshes
        h.longPress("Workshop: imaging basics");
        h.tap("Remove from schedule");
        // Null means the sync deleted the row outright, and the missing title shows that the list
        // was reloaded.
        h.waitFor(() -> DeviceDb.value(ev) == null && h.dialog() == null && h.find("Workshop: imaging basics", android.view.View.class) == null, 20000);
        assertEquals("Removed from your schedule.", AppHarness.toast());
        h.back();
        // device only: 12001909 finds none, 12001903 inserts; 12001908 removes
        h.tap("Sessions");
        h.tap("Workshop: imaging basics");
        h.waitForText("Keep on this device");
        h.tapButton("Keep on this device");
        expectToast(h, "Event added to your schedule");
        // cDirty = 1 proves the row came from the device-only add, not from a sync.
        assertEquals("Workshop: imaging basics", DeviceDb.value("SELECT cTitle FROM CalendarEvent WHERE cEventId = 302 AND cDirty = 1"));
        h.tapButton("Remove from this device");
        expectToast(h, "Event removed from your schedule");
        // The local remove keeps the row and only sets both flags.
        assertEquals("11", DeviceDb.value(ev));
        h.back();
        h.back();
        // exhibitor: 21031, then the sync of 12000099; locally 12001914/12001915 and 12001913
        String todo = "SELECT cDirty || cDeleted FROM AttendeeToDo WHERE cVendorId = 601";
        h.tap("Exhibitors");
        h.tap("Acme Imaging");
        h.waitForText("Add to my to-do list");
        h.tapButton("Add to my to-do list");
        // "00": the to-do row came from the sync after the server call.
        h.waitFor(() -> "00".equals(DeviceDb.value(todo)) && h.dialog() == null, 20000);
        assertEquals("Added to your to-do list.", AppHarness.toast());
        h.tapButton("To-do on this device");
        expectToast(h, "Exhibitor added to your To Do List");
        // The local add reuses the same row and only marks it dirty.
        assertEquals("10", DeviceDb.value(todo));
        h.tapButton("Drop to-do from this device");
        expectToast(h, "Exhibitor removed from your To Do List");
        assertEquals("11", DeviceDb.value(todo));
        h.back();
        h.back();
        // to-do items: 12002183, 12002180 and 12002181
        h.tap("My to-do");
        h.waitForText("To-do:");
        h.type("To-do:", "Call the lab");
        h.type("Details:", "Ask for the X-ray quote");
        h.tapButton("Keep on this device");
        expectToast(h, "Item added to your To Do List");
        // (cEventId = cId) gives 1 when the two ids match; for example, "10Ask for the X-ray
        // quote" means the ids are equal, the row is not deleted and the details are stored.
        String item = "SELECT (cEventId = cId) || cDeleted || cDescription FROM CalendarEvent WHERE cTitle = ?";
        assertEquals("10Ask for the X-ray quote", DeviceDb.value(item, "Call the lab"));
        h.tapButton("Drop from this device");
        expectToast(h, "Item removed from your To Do List");
        assertEquals("11Ask for the X-ray quote", DeviceDb.value(item, "Call the lab"));
    }
}
