/*
 * Taps "Scan badge" three times in a row, each under different device conditions. First nothing
 * resolves the scan intent, then the scanner activity opens but returns no code, then a package
 * with the scanner's name is installed and a code is typed. The first two passes end in the same
 * error dialog; the third stores a lead. The changes to the package manager and activity checks
 * are undone between passes, so their order matters.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J15: scanning an exhibitor code stores a scanned virtual lead; without a scanner app the install dialog shows. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * Returns the newest intent the harness recorded in its external list, after checking that it
     * asks for a scan.
     */
    static Intent scanRequest(AppHarness h) {
        // The request is sent after the tap has been handled, so this waits up to 10 s for one to
        // appear.
        h.waitFor(() -> !h.external.isEmpty(), 10000);
        Intent scan = h.external.get(h.external.size() - 1);
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        return scan;
    }

    @Test
    public void scanExhibitorCode() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        // No app takes the scan at all: the install prompt shows at once.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The removed ActivityInfo is kept so that the same activity can be put back for the later
        // passes.
        ActivityInfo standIn = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .removeActivity(new ComponentName(RuntimeEnvironment.getApplication(), ScannerStandInActivity.class));
        h.tap("Scan badge");
        h.waitForText("Error encountered during the scan. Please check the code you are scanning or install the "
                + "Barcode Scanner Application or use the Lookup Exhibitor function.");
        h.tapButton("Cancel");
        // Checks off and the activity back: the next tap resolves to ScannerStandInActivity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(standIn);

        h.tap("Scan badge");
        h.answerWith(scanRequest(h), ScannerStandInActivity.class);
        // Leaving with back gives the scan no code, which the app handles like the failure before.
        h.back();
        h.waitForText("Error encountered during the scan. Please check the code you are scanning or install the "
                + "Barcode Scanner Application or use the Lookup Exhibitor function.");
        h.tapButton("Cancel");

        PackageInfo scanner = new PackageInfo();
        scanner.packageName = "com.google.zxing.client.android";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(scanner);
        h.tap("Scan badge");
        h.answerWith(scanRequest(h), ScannerStandInActivity.class);
        // The X prefix is dropped: the check below expects cRelId 602 for l=X602.
        h.type("Code", "http://example.com/ResolveExhibitor.aspx?l=X602");
        h.tapButton("OK");
        h.waitForText("Add lead");
        assertTrue(h.find("Scan a badge", View.class) != null);
        // Joining with '|' lets one query check two columns at once.
        assertEquals("602|32", DeviceDb.value("SELECT cRelId || '|' || cType FROM VirtualLead"));
    }
}
