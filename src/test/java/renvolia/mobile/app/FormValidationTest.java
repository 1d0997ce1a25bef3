/*
 * Opens the new-contact form and taps Save three times: empty, with a malformed e-mail, and with
 * valid values. Each time it checks the toast and counts server records whose ot is 23021 with
 * contacts, which must stay at zero until the last Save.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J11 error path: Save names each empty mandatory field and a malformed e-mail, and sends nothing until they are right. */
@RunWith(RobolectricTestRunner.class)
public class FormValidationTest {
    /**
     * Counts every record with ot 23021, so a second created contact would show as 2.
     */
    static int contacts() throws Exception {
        JSONArray recs = AppHarness.server.getState().getJSONArray("records");
        int n = 0;
        for (int i = 0; i < recs.length(); i++)
            if (recs.getJSONObject(i).getInt("ot") == 23021)
                n++;
        return n;
    }

    @Test
    public void saveRefusesMissingAndMalformedValues() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        h.tap("More");
        h.waitForText("New contact");
        h.tap("New contact");
        h.waitForText("E-mail:");

        h.tapButton("Save");
        assertEquals("Please provide correct value for the following:\n1: Name\n2: E-mail", AppHarness.toast());
        h.type("Name:", "Sam Sample");
        h.type("E-mail:", "sam@example");
        h.tapButton("Save");
        assertEquals("Please provide correct value for the following:\n1: E-mail", AppHarness.toast());
        // The pause gives any wrongly sent record time to reach the server before the count is
        // taken.
        h.settle(500);
        assertEquals(0, contacts());

        h.type("E-mail:", "sam@example.com");
        h.tapButton("Save");
        h.waitFor(() -> "Item created successfully.".equals(AppHarness.toast()), 10000);
        assertEquals(1, contacts());
    }
}
