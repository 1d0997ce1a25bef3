package renvolia.mobile.app.market;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.app.AppHarness;
import renvolia.mobile.framework.StoreMgr;

/** J24 unpaid: the store stand-in takes no purchase, so the app says why and nothing is paid or subscribed. */
@RunWith(RobolectricTestRunner.class)
public class BuyUnpaidTest {
    /** Home → Pet cam → Renewal rates → "One month" → Subscribe (action 12000358). */
    static void subscribeToOneMonth(AppHarness h) {
        h.tap("Pet cam");
        h.waitForText("Renewal rates");
        h.tapButton("Renewal rates");
        h.waitForText("One month");
        h.tap("One month");
        h.waitForText("Subscribe");
        h.tapButton("Subscribe");
    }

    static int subscribers() {
        return StoreMgr.getDevStore().getRowsForRawSQL("select cId from Subscriber", new String[0]).RecordList.size();
    }

    @Test
    public void subscribingWithoutAStoreShowsNotAuthorisedAndPaysNothing() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        subscribeToOneMonth(h);
        h.waitFor(() -> "Your device is not authorized to make purchases".equals(AppHarness.toast()), 10000);
        h.settle(1000);
        assertEquals(0, AppHarness.server.getState().getJSONArray("purchases").length());
        assertEquals(0, subscribers());
    }
}
