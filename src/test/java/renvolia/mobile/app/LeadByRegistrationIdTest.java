/*
 * Checks that a registration id typed with surrounding spaces becomes one lead filled from the
 * synced attendee and the current lead, and that tapping Add lead again neither adds a row nor
 * changes the current lead.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.framework.ActionRequestLocal;

/** J16: a typed registration id becomes a local lead (filled from the synced attendee) and the current lead. */
@RunWith(RobolectricTestRunner.class)
public class LeadByRegistrationIdTest {
    @Test
    public void captureLeadByRegistrationId() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        LeadsScreen.addLead(h, " A1008 ");
        // The row is looked up by the bare id, so the padding typed above must be trimmed before
        // the lead is stored.
        assertEquals("Sam Sample|Sample Trading|Buyer|8", DeviceDb.value(
                "SELECT cName || '|' || cCompany || '|' || cTitle || '|' || cAttendeeId FROM lead WHERE cRegistrationId = 'A1008'"));
        String lead = DeviceDb.value("SELECT cIdLocal FROM lead");
        assertEquals(lead, ActionRequestLocal.GetCurrentLeadID());

        // A repeat tap with nothing retyped must not insert a second lead.
        h.tapButton("Add lead");
        h.settle(500);
        assertEquals("1", DeviceDb.value("SELECT COUNT(*) FROM lead"));
        assertEquals(lead, ActionRequestLocal.GetCurrentLeadID());
    }
}
