package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.framework.Application;

/** J17: a booth number finds the exhibitor (filter 12001764 on the server) and records a lookup virtual lead. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorByBoothTest {
    @Test
    public void findExhibitorByBooth() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        h.tap("My leads");
        h.waitForText("Find booth");
        h.type("Registration ID or booth:", "27");
        h.tapButton("Find booth");
        h.waitFor(() -> "602".equals(Application.getTheLM().getData(2001801)), 10000);
        assertEquals("602|64", DeviceDb.value("SELECT cRelId || '|' || cType FROM VirtualLead"));
    }
}
