package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.app.ui.ADDTable;
import renvolia.mobile.app.ui.component.ADDStyleListField;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.ui.LayoutCell;
import renvolia.mobile.framework.ui.TableView;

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

    /** The rows of the list that shows text. */
    static int rows(AppHarness h, String text) {
        return ((ListView) h.row(text).getParent()).getAdapter().getCount();
    }

    @Test
    public void listPagesSelectsSeveralAndShowsNoRowsText() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        // Page size 5: the eighth session only comes with page 2, asked for when the list reaches its end.
        h.tap("Sessions");
        h.waitForText("Closing keynote: the next ten years");
        // Paging back from page 2 asks for page 1 again, which the growing list adds below.
        TableView sessions = (TableView) ((LayoutCell) Application.getTheLM().getActiveLayout().getLayoutCells().elementAt(1)).getComposite();
        int shown = rows(h, "Closing keynote: the next ten years");
        sessions.onPage(new String(Constants.PageDirection.Prev));
        h.waitFor(() -> rows(h, "Closing keynote: the next ten years") == shown + 5, 10000);
        // Sorting by title starts again at page 1 in title order: the closing keynote, last by date, comes first
        // (page 2 may follow at once, as the list reaches its end).
        sessions.onSort("2303001", 0);
        h.waitFor(() -> {
            View row = h.row("Closing keynote: the next ten years");
            return row != null && ((ListView) row.getParent()).getPositionForView(row) == 0;
        }, 10000);
        // reset() empties the list on screen.
        ((ADDTable) ((View) h.row("Closing keynote: the next ten years").getParent()).getTag()).reset();
        h.waitFor(() -> h.find("Closing keynote: the next ten years", View.class) == null, 10000);
        h.back();

        // Without paging (default page size 0) a list still refreshes.
        Vector<String> pageSize = new Vector<>();
        pageSize.add("0");
        StoreMgr.getDevStore().execRawSql("INSERT OR REPLACE INTO GlobalConfig (cGlobalConfigId, cName, cValue) VALUES (2046, 'MCDefaultPageSize', ?)", pageSize, null);
        Constants.GlobalConfig.Init();
        h.tap("More");
        h.waitForText("Select notes");
        h.tap("Select notes");
        h.waitForText("Order brochures");
        ((LayoutCell) Application.getTheLM().getActiveLayout().getLayoutCells().elementAt(0)).getComposite().Refresh(null);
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
