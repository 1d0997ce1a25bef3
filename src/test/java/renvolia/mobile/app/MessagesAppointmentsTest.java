package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J21: message and appointment actions (send, request, save details, cancel) on the server, the syncs that follow them with the ItemCounter badges, and transform 38. */
@RunWith(RobolectricTestRunner.class)
public class MessagesAppointmentsTest {
    static String count(String counter) {
        return DeviceDb.value("SELECT Count FROM ItemCounter WHERE Counter = ?", counter);
    }

    /** The badge of a home grid item, drawn from its count SQL over ItemCounter. */
    static String badge(AppHarness h, String item) {
        View v = h.row(item);
        TextView b = v == null ? null : (TextView) v.findViewById(ADDConstants.CustomR.id.TextViewNotification());
        return b != null && b.getVisibility() == View.VISIBLE ? b.getText().toString() : null;
    }

    @Test
    public void sendMessageRequestAndCancelAppointments() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        // the sign-in sync counts the unread message (MSG) and the request made to demo (APS); home shows them
        h.waitFor(() -> "1".equals(count("MSG")) && "1".equals(count("APS")), 30000);
        h.waitFor(() -> " 1 ".equals(badge(h, "Messages")) && " 1 ".equals(badge(h, "Appointments")), 20000);
        // a badge adds no height to its item, so no row of the grid starts over the label of the row above
        GridView grid = (GridView) h.row("Appointments").getParent();
        for (int i = grid.getNumColumns(); i < grid.getChildCount(); i++)
            assertTrue(grid.getChildAt(i - grid.getNumColumns()).getBottom() <= grid.getChildAt(i).getTop());
        h.tap("Messages");
        h.type("Subject:", "Hello all");
        h.type("Message:", "See you at booth 12");
        h.tapButton("Send");
        h.waitFor(() -> "See you at booth 12".equals(DeviceDb.value("SELECT cBody FROM ConfMessage WHERE cSubject = ?", "Hello all")) && h.dialog() == null, 20000);
        assertEquals("Message sent.", AppHarness.toast());
        h.back();
        h.tap("Appointments");
        // 12000346: the details saved on an appointment's own screen come back through the sync
        h.tap("Product demo");
        h.waitForText("Booth 12");
        h.type("Where:", "Hall B");
        h.tapButton("Save details");
        h.waitFor(() -> "Hall B".equals(DeviceDb.value("SELECT cLocation FROM Appointment WHERE cId = 801")) && h.dialog() == null, 20000);
        assertEquals("Appointment details saved.", AppHarness.toast());
        h.back();
        h.type("With (e-mail):", "sam@example.com");
        h.type("Subject:", "Booth tour");
        h.type("Comments:", "Meet at the entrance");
        h.tapButton("Change Date Time");
        h.tapButton("OK");
        h.tapButton("OK");
        // transform 38: recipient 2300510 and subject 2300504 from the form, the rest as the body
        h.tapButton("E-mail the invitation");
        Intent mail = h.external.get(h.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("sam@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Booth tour", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Meet at the entrance\n\n", mail.getStringExtra(Intent.EXTRA_TEXT));
        h.tapButton("Request");
        h.waitFor(() -> "1".equals(DeviceDb.value("SELECT cStatus FROM Appointment WHERE cSubject = ? AND cAttendeeId = 8", "Booth tour")) && h.dialog() == null, 20000);
        assertEquals("Appointment requested.", AppHarness.toast());
        h.waitFor(() -> h.row("Booth tour") != null, 20000);
        h.longPress("Product demo");
        h.tap("Cancel appointment");
        h.waitFor(() -> "4".equals(DeviceDb.value("SELECT cStatus FROM Appointment WHERE cId = 801")) && "1".equals(count("APC")), 20000);
        assertEquals("Appointment cancelled.", AppHarness.toast());
    }
}
