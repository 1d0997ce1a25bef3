package renvolia.mobile.app;

import static org.junit.Assert.assertNotNull;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/** Steps the sync tests share: the header's sync icon and a search on the exhibitor directory (device data). */
final class SyncSteps {
    private SyncSteps() {
    }

    static void openSyncOptions(AppHarness h) {
        View icon = null;
        List<View> all = new ArrayList<>();
        AppHarness.flatten(h.top().getWindow().getDecorView(), all);
        for (View v : all)
            if ("SYNC".equals(v.getTag()))
                icon = v;
        assertNotNull("no sync icon:\n" + h.describe(), icon);
        h.click(icon);
        h.waitForText("Synchronization Options");
    }

    /** Searches the directory for text and tells whether name is listed then. */
    static boolean searchShows(AppHarness h, String text, String name) {
        List<View> all = new ArrayList<>();
        AppHarness.flatten(h.top().getWindow().getDecorView(), all);
        for (View v : all)
            if (v instanceof EditText) {
                ((EditText) v).setText(text);
                v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                break;
            }
        h.settle(300);
        return h.find(name, View.class) != null;
    }
}
