/*
 * Signs in and waits, for up to 30 seconds, until the ad manager's current ad has its second
 * bitmap. It then checks that the ad links to the sponsor page under ConstantString.STR_URL. On
 * the Sponsors screen, both the header image and the ad image must show a bitmap and open that
 * link when clicked. h.external records the outgoing intents in order, so the header click must
 * come first and the ad click second.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.serialization.DAOAdData;

/** J28: synced ads and their images reach the header (class 3) and the ad composite, and link out. */
@RunWith(RobolectricTestRunner.class)
public class SponsorBannerTest {
    @Test
    public void headerAndAdCompositeShowSponsorsAndLinkOut() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        String link = ConstantString.STR_URL + "/sponsor.html";
        h.waitFor(() -> Application.getTheAM().GetPtAd()._imgBitmap2 != null, 30000);
        h.settle(1000);
        DAOAdData pt = Application.getTheAM().GetPtAd();
        assertEquals(link, pt._LinkURL);

        h.tap("Sponsors");
        ImageView ad = (ImageView) h.waitForText("Our silver sponsor");
        ImageView header = WebJobs.headerImage(h.top());
        Object shown = ((BitmapDrawable) header.getDrawable()).getBitmap();
        // The header may show either of the ad's two images, so the bitmap is compared by identity
        // against both.
        assertTrue(shown == pt._imgBitmap || shown == pt._imgBitmap2);
        h.click(header);
        assertEquals(link, h.external.get(0).getDataString());

        assertNotNull(((BitmapDrawable) ad.getDrawable()).getBitmap());
        h.click(ad);
        assertEquals(link, h.external.get(1).getDataString());
    }
}
