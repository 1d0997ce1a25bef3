/*
 * Checks that each Pet cam button syncs its object from the server before opening its screen.
 * Server values change only after the first sync has finished, so finding the new city, camera
 * name and price in the device tables shows each button ran its own sync. The camera screen must
 * also show a loaded image 160 pixels wide.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.framework.Application;

/** J23: provider, pet camera and rate actions sync their objects, then open the next screen; transform 34 shows the camera. */
@RunWith(RobolectricTestRunner.class)
public class PetCamTest {
    @Test
    public void providerCameraAndRates() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        h.tap("Pet cam");
        h.waitForText("Find a provider");
        // Waiting here stops an earlier sync from picking up the changes made below.
        h.waitFor(() -> !Application.getTheVM().isSyncInProgress(), 30000);
        AppHarness.server.change(10024, 901, "cCity", "Capital City");
        AppHarness.server.change(10040, 912, "cName", "Back garden");
        AppHarness.server.change(10055, 931, "cPrice", "5.49");
        h.tapButton("Find a provider");
        h.waitForText("Bark Avenue Kennels");
        assertEquals("Capital City", DeviceDb.value("SELECT cCity FROM InsightProvider WHERE cId = 901"));
        h.back();
        h.tapButton("View my pet");
        h.waitFor(() -> h.top() instanceof ADDCameraViewActivity, 20000);
        h.waitForText("Play room");
        List<View> shown = new ArrayList<>();
        AppHarness.flatten(h.top().getWindow().getDecorView(), shown);
        // The first ImageView in the flattened view tree is taken as the camera image.
        ImageView img = (ImageView) shown.stream().filter(v -> v instanceof ImageView).findFirst().get();
        h.waitFor(() -> img.getDrawable() != null, 20000);
        assertEquals(160, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
        assertEquals("Back garden", DeviceDb.value("SELECT cName FROM Camera WHERE cId = 912"));
        h.back();
        h.tapButton("Renewal rates");
        h.waitForText("One month");
        assertEquals("5.49", DeviceDb.value("SELECT cPrice FROM ProviderRate WHERE cId = 931"));
    }
}
