package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.ui.Layout;
import renvolia.mobile.framework.ui.LayoutCell;

/** J25: an HTML composite shows the page its name gives; a PDF name goes to the web PDF viewer. */
@RunWith(RobolectricTestRunner.class)
public class HtmlPageTest {
    @Test
    public void pageFromNameAndPdfToViewer() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        h.tap("About");
        h.waitFor(() -> WebJobs.first(h, WebView.class) != null && shadowOf(WebJobs.first(h, WebView.class)).getLastLoadedUrl() != null, 20000);
        assertEquals(ConstantString.STR_URL + "/about.html", shadowOf(WebJobs.first(h, WebView.class)).getLastLoadedUrl());
        // the page on screen belongs to the screen's layout, not to the stored master it was copied from
        Layout shown = Application.getTheLM().getActiveLayout();
        assertSame(shown, ((LayoutCell) shown.getLayoutCells().elementAt(0)).getComposite().GetLayout());
        h.back();
        h.waitFor(() -> h.top() instanceof ADDHomeScreenActivity, 20000);

        h.tap("Floor plan");
        h.waitFor(() -> !h.external.isEmpty(), 20000);
        Intent i = h.external.get(0);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The PDF's URL goes encoded, so a query of its own stays part of it.
        assertEquals("https://docs.google.com/gview?url=" + Uri.encode(ConstantString.STR_URL + "/floorplan.pdf"), i.getDataString());
        // then the PDF screen goes back by itself (transform 29)
        h.waitFor(() -> h.top() instanceof ADDHomeScreenActivity, 20000);
    }
}
