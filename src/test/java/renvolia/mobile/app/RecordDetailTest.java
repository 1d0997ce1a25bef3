/*
 * Opens a session's detail from its list row and checks how each field type is rendered: formatted
 * dates, an enum shown by name, phone and web links, HTML in a web view, and an e-mail field that
 * opens a mail chooser. Expected read-only texts end with a space, matching how such values are
 * shown.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J10: a row tap opens the detail form filled from RunFilter2, each field type shown as ADDComposite shows it. */
@RunWith(RobolectricTestRunner.class)
public class RecordDetailTest {
    /**
     * Returns the URL of the first link span over the whole text, or null when there is none; the
     * text must be Spanned or the cast fails.
     */
    static String link(TextView v) {
        URLSpan[] spans = ((Spanned) v.getText()).getSpans(0, v.getText().length(), URLSpan.class);
        return spans.length == 0 ? null : spans[0].getURL();
    }

    @Test
    public void rowTapOpensTheFilledDetail() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        h.tap("Sessions");
        h.waitForText("Workshop: imaging basics");
        h.tap("Workshop: imaging basics");
        h.waitForText("jamie.chen@example.org");

        // Dates in the configured formats (GlobalConfig 2037/2038), read-only values in italics with a trailing space.
        String starts = new SimpleDateFormat("EEEE, dd MMMM yyyy").format(new Date(1781517600000L)) + ", "
                + new SimpleDateFormat("HH:mm").format(new Date(1781517600000L)) + " ";
        assertNotNull(h.find(starts, TextView.class));
        assertNotNull("enum index shown by name", h.find("Workshop ", TextView.class));
        assertEquals("tel:+13125550142", link(h.find("+1 312 555 0142 ", TextView.class)));
        assertTrue(link(h.next(h.find("Web page:", View.class), TextView.class)).endsWith("/about.html"));
        WebView html = h.next(h.find("Abstract:", View.class), WebView.class);
        assertTrue(shadowOf(html).getLastLoadDataWithBaseURL().data.contains("<b>own probe</b>"));

        // The e-mail field opens a mail chooser addressed to it.
        h.tap("jamie.chen@example.org");
        // The last launched external intent is the chooser, and the send intent it wraps carries
        // the address.
        Intent chooser = h.external.get(h.external.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("jamie.chen@example.org", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
