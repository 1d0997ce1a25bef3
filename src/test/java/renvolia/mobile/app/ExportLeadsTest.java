/*
 * Adds a lead, answers its two-question questionnaire, then exports the leads twice. By e-mail,
 * the last recorded outgoing intent is a chooser around an HTML ACTION_SEND whose text table holds
 * the lead and the answer, and whose stream attachment carries the same table. By saving, the file
 * under external storage must hold that same table.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J18: captured leads with their questionnaire answers go out as an HTML table, by e-mail or to Renvolia/Leads.html. */
@RunWith(RobolectricTestRunner.class)
public class ExportLeadsTest {
    @Test
    public void emailAndSaveLeads() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        LeadsScreen.addLead(h, "A1008");
        h.tap("Questionnaire");
        h.waitForText("[Question 1 of 2]");
        h.tap("Within a year");
        h.tapButton("Next");
        h.tapButton("Submit");
        h.waitForText("E-mail my leads");

        h.tapButton("E-mail my leads");
        LeadsScreen.waitForToast(h, "Email composed");
        // The chooser is taken as the last intent recorded, so earlier outgoing intents in the run
        // do not matter.
        Intent chooser = h.external.get(h.external.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/html", send.getType());
        String table = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(table, table.contains("<tr><td>Name</td><td>Sam Sample</td></tr>"));
        assertTrue(table, table.contains("<tr><td>When does the visitor plan to buy?</td><td>Within a year</td></tr>"));
        // The attachment is the file just written, readable by the mail app through the grant alone.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri attachment = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Opened through the content resolver, as the receiving app would, rather than as a file
        // path.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(attachment)) {
            assertEquals(table, new String(in.readAllBytes(), "UTF-8"));
        }

        h.tapButton("Save leads to a file");
        LeadsScreen.waitForToast(h, "File saved in Renvolia folder");
        File saved = new File(Environment.getExternalStorageDirectory(), "Renvolia/Leads.html");
        // The saved file must equal the e-mailed text exactly, decoded as UTF-8 in both checks.
        assertEquals(table, new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }
}
