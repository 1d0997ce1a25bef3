/*
 * Exercises the note form against the fake server's state: saving an edit, the confirmation on
 * leaving with unsaved changes, creating a note after the mandatory title check, deleting it, and
 * saving text beyond Latin-1. Saves are verified by reading the server's records through note, not
 * the screen. Steps run in order, each starting from the screen the previous one left.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.app.ui.ADDTable;
import renvolia.mobile.framework.ui.TableView;

/** J11: Save updates, New then Save creates, Back and Cancel on unsaved changes ask, Delete removes the record. */
@RunWith(RobolectricTestRunner.class)
public class NoteEditTest {
    /**
     * Returns the first server record whose value under key 2302001 equals title, or null; a
     * deleted record stays in the list with a del flag, so it is still found.
     */
    static JSONObject note(String title) throws Exception {
        JSONArray recs = AppHarness.server.getState().getJSONArray("records");
        for (int i = 0; i < recs.length(); i++)
            if (title.equals(recs.getJSONObject(i).getJSONObject("v").optString("2302001")))
                return recs.getJSONObject(i);
        return null;
    }

    @Test
    public void saveAskNewAndDelete() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        h.tap("My notes");
        h.waitForText("Booth 12 follow-up");
        h.tap("Booth 12 follow-up");
        h.waitForText("Ask about the bulk pricing.");

        h.type("Text:", "Ask about bulk pricing and delivery.");
        h.tapButton("Save");
        h.waitFor(() -> "Saved successfully.".equals(AppHarness.toast()), 10000);
        // Key 2302002 holds the text typed into the Text field.
        assertEquals("Ask about bulk pricing and delivery.", note("Booth 12 follow-up").getJSONObject("v").getString("2302002"));

        // Back, and Cancel, with unsaved changes ask first: Cancel stays, OK leaves.
        h.type("Text:", "Two boxes");
        h.back();
        assertNotNull(h.find("This action will ignore all the changes made. Do you want to continue?", View.class));
        // The dialog's Cancel keeps the form and its unsaved text; the next Cancel is the form's
        // own button, which asks again, and OK then leaves.
        h.tapButton("Cancel");
        assertNotNull(h.find("Two boxes", EditText.class));
        h.tapButton("Cancel");
        h.tapButton("OK");
        h.waitFor(() -> h.dialog() == null && h.find("Title:", View.class) == null, 10000);
        // Leaving through OK must not have sent the unsaved text.
        assertEquals("Ask about bulk pricing and delivery.", note("Booth 12 follow-up").getJSONObject("v").getString("2302002"));

        // New clears the form; Save checks the mandatory title, then creates the record and reloads it.
        h.tap("Call back Dr. Morgan");
        h.waitForText("Title:");
        h.tapButton("New");
        // The title field beside its label must be empty after New.
        assertEquals("", h.next(h.find("Title:", View.class), EditText.class).getText().toString());
        h.tapButton("Save");
        assertEquals("Please provide correct value for the following:\n1: Title", AppHarness.toast());
        h.type("Title:", "Ask for samples");
        h.tap("Follow up");
        h.tapButton("Save");
        h.waitFor(() -> "Item created successfully.".equals(AppHarness.toast()), 10000);
        assertNotNull(note("Ask for samples"));
        h.waitFor(() -> h.dialog() == null && h.find("Mark as done", View.class) != null, 10000);

        // Delete sends DeleteInstance and leaves for the refreshed list.
        h.tapButton("Delete");
        h.waitFor(() -> h.dialog() == null && h.find("Title:", View.class) == null, 10000);
        assertTrue(note("Ask for samples").optBoolean("del"));
        assertNotNull(h.find("Call back Dr. Morgan", View.class));

        // Text beyond Latin-1 reaches the server as typed (once the list has reloaded after the delete).
        TableView notes = (TableView) ((ADDTable) ((View) h.row("Call back Dr. Morgan").getParent()).getTag()).getComposite();
        h.waitFor(() -> !notes.getIsInCall(), 10000);
        h.tap("Call back Dr. Morgan");
        h.waitForText("Title:");
        h.type("Text:", "Quote 12 \u20ac a box.");
        h.tapButton("Save");
        h.waitFor(() -> "Saved successfully.".equals(AppHarness.toast()), 10000);
        // The euro sign lies outside Latin-1, so this checks the text keeps its encoding on the
        // way to the server.
        assertEquals("Quote 12 \u20ac a box.", note("Call back Dr. Morgan").getJSONObject("v").getString("2302002"));
    }
}
