/*
 * Walks the three-question survey: Next without an answer is refused with a toast, answers survive
 * going back with Previous, and Submit opens the results page. The results view must load the
 * server's PollResult page for poll 31001, which the test fetches itself to check that each chosen
 * answer counted once, giving 100%.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ui.Layout;
import renvolia.mobile.framework.ui.LayoutCell;

/** J13: answer the synced survey one question at a time, submit it and see the results page. */
@RunWith(RobolectricTestRunner.class)
public class PollTest {
    @Test
    public void answerSurveyAndSeeResults() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        h.tap("Survey");
        h.waitForText("[Question 1 of 3]");
        // the survey on screen belongs to the screen's layout, not to the stored master it was copied from
        Layout shown = Application.getTheLM().getActiveLayout();
        // The first cell's composite must refer to the very layout object on screen, compared by
        // identity.
        assertSame(shown, ((LayoutCell) shown.getLayoutCells().elementAt(0)).getComposite().GetLayout());
        h.tapButton("Next");
        assertEquals("Please select a response before you proceed.", AppHarness.toast());
        h.tap("Good");
        h.tapButton("Next");
        h.waitForText("[Question 2 of 3]");
        // The spinner is the view following the question text; index 1 is the option expected as
        // Workshops in the results.
        h.next(h.find("Which track do you like best?", View.class), Spinner.class).setSelection(1);
        h.type("Comment", "More hands-on sessions");
        h.tapButton("Next");
        h.waitForText("[Question 3 of 3]");
        // Going back to question 2 must restore both the spinner choice and the typed comment.
        h.tapButton("Previous");
        assertTrue(h.find("Workshops", View.class) != null && h.find("More hands-on sessions", View.class) != null);
        h.tapButton("Next");
        h.type("Comment", "Great venue");
        h.tapButton("Submit");

        h.waitForText("Survey Results");
        assertEquals("Thank you for your feedback.", AppHarness.toast());
        WebView page = h.next(h.top().getWindow().getDecorView(), WebView.class);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(AppHarness.server.getBaseUrl() + "/PollResult.aspx?pollid=31001", url);
        String html;
        // The page is read over a real connection, so the counts come from the server's tally
        // rather than the web view.
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(html, html.contains("<td>Good</td><td>1</td><td>100%</td>"));
        assertTrue(html, html.contains("<td>Workshops</td><td>1</td><td>100%</td>"));
    }
}
