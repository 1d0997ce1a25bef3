/*
 * Signs in, waits for the sync to store abstract 701 with placeholder text, and opens it from the
 * Abstracts list. It then checks both its database row and the HTML that the web view shows.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J22: the sync leaves an abstract's text on the server; opening it through local filter 12001619 fetches, stores and shows it. */
@RunWith(RobolectricTestRunner.class)
public class AbstractOnDemandTest {
    /**
     * Both assertions compare against this text, so it must match what the test server returns for
     * this abstract.
     */
    static final String TEXT = "<p>We followed 120 dogs for two years ...</p>";

    @Test
    public void openingAnAbstractFetchesItsText() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        String row = "SELECT cStatus || ':' || cAbstract FROM AgroAbstract WHERE cId = 701";
        // The query joins status and text with a colon, so this one comparison checks both after
        // the sync, and the 30 s limit allows time for that sync.
        h.waitFor(() -> "To be downloaded:<p>The full text is downloaded when the abstract is opened.</p>".equals(DeviceDb.value(row)), 30000);
        h.tap("Abstracts");
        h.tap("Early signs of joint disease in dogs");
        // Waiting for this label lets the fetch and the store finish before the row is read.
        h.waitForText("Downloaded ");
        assertEquals("Downloaded:" + TEXT, DeviceDb.value(row));
        assertEquals(TEXT, shown(h));
    }

    /** What the abstract's HTML field shows. */
    static String shown(AppHarness h) {
        List<View> all = new ArrayList<>();
        AppHarness.flatten(h.top().getWindow().getDecorView(), all);
        for (View v : all)
            if (v instanceof WebView && shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null)
                return shadowOf((WebView) v).getLastLoadDataWithBaseURL().data;
        // Returns null when no visible WebView has loaded HTML with a base URL.
        return null;
    }
}
