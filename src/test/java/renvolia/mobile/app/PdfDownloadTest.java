/*
 * Checks that tapping a document row downloads the file into the folder for other files, then
 * tries to open it as a PDF. With no viewer registered the no-viewer message appears, by which
 * time the file must be on disk and its Download row at status 2. A viewer is then registered for
 * the exact view intent, and a second tap must launch it with the file's URI and the PDF type.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;

/** J27: a document row hands its file name to the HTML composite, which downloads it and opens the PDF. */
@RunWith(RobolectricTestRunner.class)
public class PdfDownloadTest {
    @Test
    public void documentIsDownloadedThenOpened() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        h.tap("Documents");
        h.waitForText("Exhibitor handbook");
        h.tap("Exhibitor handbook");
        // no PDF viewer on the device yet
        h.waitForText("No Application Available to View PDF");
        File pdf = new File(ADDConstants.Path.PATH_FOR_OTHER_FILES, "docs_handbook.pdf");
        // Reading the bytes as ASCII and checking the leading marker shows a real PDF was saved.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "US-ASCII").startsWith("%PDF"));
        assertEquals("2", Utilities.getValuefromInstanceData(StoreMgr.FilterResultStore.GetRowsForRawSQL(
                "select cStatus from Download where cUri = ?", new String[]{"docs/handbook"}), 0, 0, ""));
        h.tapButton("OK");

        // The intent must match what the app sends, or the package manager will not resolve it to
        // this viewer.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf");
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.example.pdf";
        viewer.activityInfo.name = "Viewer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, viewer);
        h.tap("Exhibitor handbook");
        h.waitFor(() -> !h.external.isEmpty(), 20000);
        assertEquals("application/pdf", h.external.get(0).getType());
        assertEquals(Uri.fromFile(pdf), h.external.get(0).getData());
    }
}
