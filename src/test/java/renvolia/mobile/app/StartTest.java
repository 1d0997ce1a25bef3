package renvolia.mobile.app;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartShowsTheFirstScreen() throws Exception {
        AppHarness h = AppHarness.start();
        h.settle(8000);
        System.out.println(h.describe());
        assertTrue(h.top() instanceof ADDScreenActivity);
    }
}
