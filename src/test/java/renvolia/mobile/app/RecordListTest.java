package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.app.ui.ADDTable;
import renvolia.mobile.app.ui.component.ADDStyleListField;
import renvolia.mobile.framework.Application;

/** J8: a list pages on scroll, a multi-select list hands its checked rows to its footer action, then shows its no-rows text. */
@RunWith(RobolectricTestRunner.class)
public class RecordListTest {
    /** Touches the row showing text at its right edge, where the list toggles the row's check box. */
    static void tick(AppHarness h, String text) {
        View row = h.find(text, View.class);
        while (!(row.getParent() instanceof ListView))
            row = (View) row.getParent();
        ListView list = (ListView) row.getParent();
        int x = h.top().getWindowManager().getDefaultDisplay().getWidth() - 1;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, x, 1, 0));
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        h.pump();
    }

    @Test
    public void listPagesSelectsSeveralAndShowsNoRowsText() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        // Page size 5: the eighth session only comes with page 2, asked for when the list reaches its end.
        h.tap("Sessions");
        h.waitForText("Closing keynote: the next ten years");
        // reset() empties the list on screen.
        ((ADDTable) ((View) h.row("Closing keynote: the next ten years").getParent()).getTag()).reset();
        h.waitFor(() -> h.find("Closing keynote: the next ten years", View.class) == null, 10000);
        h.back();

        h.tap("More");
        h.waitForText("Select notes");
        h.tap("Select notes");
        h.waitForText("Order brochures");
        tick(h, "Booth 12 follow-up");
        tick(h, "Order brochures");
        h.tapButton("Delete selected");
        assertNotNull(h.dialog());
        h.tapButton("OK");
        h.waitFor(() -> h.dialog() == null && h.find("Order brochures", View.class) == null, 10000);
        assertEquals("Notes deleted.", AppHarness.toast());
        assertNotNull(h.find("Call back Dr. Morgan", View.class));
        assertNull(h.find("Booth 12 follow-up", View.class));

        tick(h, "Call back Dr. Morgan");
        h.tapButton("Delete selected");
        h.tapButton("OK");
        h.waitForText("No notes yet.");

        // On a 1.5x screen a row template's padded group is as high as its dp give, converted to pixels once.
        ADDInfo info = (ADDInfo) Application.getTheApp().getDeviceInfo();
        Field density = ADDInfo.class.getDeclaredField("density");
        density.setAccessible(true);
        density.setInt(info, 240);
        ADDStyleListField rows = new ADDStyleListField(h.top(), 2,
                new org.json.me.JSONObject("{\"ND\": {\"TP\": 1, \"PD\": 10, \"ND\": [{\"TP\": 2, \"FS\": 20}]}}"), false, null);
        assertEquals(info.getPxlFromDpi(4 + 10 * 2 + 20), rows.GetCustomLayoutHeight());
    }
}
