/*
 * Signed in, taps seven things that hand over to other apps and checks h.external in the order
 * they were sent: two page links, the e-mail, video and field e-mail intents, a link tap and a
 * phone link. After the server clears two fields of exhibitor 603, its detail buttons must add no
 * intents.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.framework.ConstantString;

/** J26: link grid items, transforms 37/38/39 and e-mail/URL/phone fields hand over to other apps. */
@RunWith(RobolectricTestRunner.class)
public class ExternalLinksTest {
    @Test
    public void linksMailVideoAndFieldsOpenOtherApps() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        String page = ConstantString.STR_URL + "/about.html";
        h.tap("Event website");
        h.tap("Exhibitors");
        h.waitForText("Acme Imaging");
        h.tap("Acme Imaging");
        h.waitForText("Visit web site");
        h.tapButton("Visit web site");
        h.tapButton("E-mail exhibitor");
        h.tapButton("Watch video");
        h.tap("sales@acme.example");
        assertTrue(h.tapLink(page));
        // The phone text as shown, spaces and all, becomes tel:+15550300 with the spaces dropped.
        assertTrue(h.tapLink("+1 555 0300 "));

        // Exactly seven: the Exhibitors and Acme Imaging taps are in-app navigation and add
        // nothing.
        assertEquals(7, h.external.size());
        assertEquals(page, h.external.get(0).getDataString());
        assertEquals(page, h.external.get(1).getDataString());
        // Intents 2 to 4 are unwrapped with WebJobs.inner before checking, while 0, 1, 5 and 6 are
        // checked as recorded.
        Intent mail = WebJobs.inner(h.external.get(2));
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"sales@acme.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Acme Imaging", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Intent video = WebJobs.inner(h.external.get(3));
        assertEquals(ConstantString.STR_URL + "/videos/acme.mp4", video.getDataString());
        assertEquals("video/*", video.getType());
        Intent fieldMail = WebJobs.inner(h.external.get(4));
        assertArrayEquals(new String[]{"sales@acme.example"}, fieldMail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(page, h.external.get(5).getDataString());
        assertEquals(Intent.ACTION_VIEW, h.external.get(6).getAction());
        assertEquals("tel:+15550300", h.external.get(6).getDataString());

        // An exhibitor without a web site or a video opens nothing for them.
        AppHarness.server.change(10062, 603, "1006206", null);
        AppHarness.server.change(10062, 603, "1006208", null);
        h.back();
        h.waitForText("Clinic Cloud");
        h.tap("Clinic Cloud");
        h.waitForText("Visit web site");
        h.tapButton("Visit web site");
        h.tapButton("Watch video");
        // Still seven, so neither button sent an intent for this exhibitor.
        assertEquals(7, h.external.size());
    }
}
