/*
 * Checks both rejection paths of lead entry: an id of only spaces on Add lead gives the
 * invalid-data toast, and an unknown booth on Find booth gives the no-exhibitor toast.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J16/J17 error paths: a blank registration id and an unknown booth number. */
@RunWith(RobolectricTestRunner.class)
public class LeadEntryErrorsTest {
    @Test
    public void blankIdAndUnknownBooth() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        h.tap("My leads");
        h.waitForText("Add lead");
        h.type("Registration ID or booth:", "  ");
        h.tapButton("Add lead");
        LeadsScreen.waitForToast(h, "Data is not valid");
        h.type("Registration ID or booth:", "99");
        h.tapButton("Find booth");
        LeadsScreen.waitForToast(h, "No exhibitor found");
        // Summing both tables lets one query check that neither path stored anything.
        assertEquals("0", DeviceDb.value("SELECT (SELECT COUNT(*) FROM lead) + (SELECT COUNT(*) FROM VirtualLead)"));
    }
}
