/*
 * Checks that questionnaire answers are stored in QnResult against the current lead's local id and
 * loaded back when the questionnaire reopens. The second pass sees the option and comment
 * restored, changes the option and resubmits, which must replace the old choice rather than add to
 * it. A last pass deletes question 31021's row directly and checks that question 2's comment still
 * shows.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.EditText;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.framework.ActionRequestLocal;
import renvolia.mobile.framework.StoreMgr;

/** J14: the exhibitor questionnaire (poll type 6) stores its answers on the device against the current lead. */
@RunWith(RobolectricTestRunner.class)
public class LeadQuestionnaireTest {
    /**
     * Joins each answer as question=option:text, in question order, for the lead id bound to the
     * placeholder; a choice answer has empty text and a text answer option 0, as the expected
     * values show.
     */
    static final String ANSWERS = "SELECT group_concat(cQuestion || '=' || cOption || ':' || cOptionData, ' ') FROM "
            + "(SELECT * FROM QnResult WHERE cRelID = ? ORDER BY cQuestion)";

    @Test
    public void answersAreKeptWithTheLead() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        LeadsScreen.addLead(h, "A1008");
        String lead = ActionRequestLocal.GetCurrentLeadID();
        h.tap("Questionnaire");
        h.waitForText("[Question 1 of 2]");
        h.tap("Within a year");
        h.tapButton("Next");
        h.type("Comment", "Call back in May");
        h.tapButton("Submit");
        h.waitForText("Add lead");
        assertEquals("Thank you for your feedback.", AppHarness.toast());
        assertEquals("31021=310212: 31022=0:Call back in May", DeviceDb.value(ANSWERS, lead));

        h.tap("Questionnaire");
        h.waitForText("[Question 1 of 2]");
        assertTrue(h.find("Within a year", CompoundButton.class).isChecked());
        h.tap("Just looking");
        h.tapButton("Next");
        assertEquals("Call back in May", h.find("Call back in May", EditText.class).getText().toString());
        h.tapButton("Submit");
        h.waitForText("Add lead");
        // Only the option of 31021 changed, so its single row was overwritten.
        assertEquals("31021=310213: 31022=0:Call back in May", DeviceDb.value(ANSWERS, lead));

        // a saved answer to question 2 alone stays with question 2
        Vector<String> args = new Vector<>();
        args.add(lead);
        StoreMgr.getDevStore().execRawSql("DELETE FROM QnResult WHERE cRelID = ? AND cQuestion = 31021", args, null);
        h.tap("Questionnaire");
        h.waitForText("[Question 1 of 2]");
        h.tap("Within a year");
        h.tapButton("Next");
        assertNotNull(h.find("Call back in May", EditText.class));
    }
}
