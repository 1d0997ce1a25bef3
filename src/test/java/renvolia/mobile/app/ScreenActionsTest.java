package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplayManager;

import renvolia.mobile.app.ui.ADDComposite;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ui.LayoutCell;

import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.ui.FormView;

/** J12: screen-defined actions by mode (1 event, 2 web service, 5 local filter, 6 local action), with conditions and confirmations. */
@RunWith(RobolectricTestRunner.class)
public class ScreenActionsTest {
    static String kept() {
        return MenuNavigationTest.local("SELECT COUNT(*) FROM CalendarEvent WHERE cEventId = 302 AND cAttendeeId = 7 AND cDeleted = 0");
    }

    @Test
    public void actionsRunByTheirMode() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        h.tap("Sessions");
        h.waitForText("Workshop: imaging basics");
        h.tap("Workshop: imaging basics");
        h.waitForText("Speaker:");

        // The button with an icon hides and shows again like the others.
        ADDComposite detail = (ADDComposite) ((LayoutCell) Application.getTheLM().getActiveLayout().getLayoutCells().elementAt(0)).getComposite().getDevComposite();
        detail.hideAction(23100021);
        assertNull(h.find("Open web page", Button.class));
        detail.unHideActions(0);
        assertNotNull(h.find("Open web page", Button.class));

        // Mode 1 from a button with an icon: its event opens the session's web page.
        h.tapButton("Open web page");
        Intent view = h.external.get(h.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("/about.html"));

        // Mode 6 (local client action) and mode 5 (local filter) change the device's own store.
        h.tapButton("Keep on this device");
        h.waitFor(() -> "Event added to your schedule".equals(AppHarness.toast()), 10000);
        assertEquals("1", kept());
        h.tapButton("Drop from this device");
        h.waitFor(() -> "0".equals(kept()), 10000);

        // Mode 1: its event opens another layout, whose action shows because its SQL condition holds.
        h.tapButton("Ask a question");
        h.waitForText("Question:");
        // Turned, the form (height "1": no scroll view of its own) is redrawn and its action takes the new width.
        int width = h.find("Close", Button.class).getLayoutParams().width;
        Configuration turned = new Configuration(h.top().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        ShadowDisplayManager.changeDisplay(Display.DEFAULT_DISPLAY, "+land");
        h.stack.get(h.stack.size() - 1).configurationChange(turned);
        assertNotEquals(width, h.find("Close", Button.class).getLayoutParams().width);
        h.tapButton("Close");
        h.waitForText("Speaker:");
        h.back();
        h.back();

        // Mode 2 (web service), shown while its property condition holds; confirmation 2 wants a saved record.
        h.tap("My notes");
        h.waitForText("Booth 12 follow-up");
        h.tap("Booth 12 follow-up");
        h.waitForText("Mark as done");
        h.type("Text:", "Called, waiting for prices.");
        h.tapButton("Mark as done");
        assertEquals("Please click save before performing this action.", AppHarness.toast());
        h.tapButton("Save");
        h.waitFor(() -> "Saved successfully.".equals(AppHarness.toast()), 10000);
        h.tapButton("Mark as done");
        assertNotNull(h.find("Are you sure you want to Mark as done ?", View.class));
        h.tapButton("OK");
        h.waitFor(() -> "Marked as done.".equals(AppHarness.toast()), 10000);
        // Its event reloads the form: the flag is cleared and the action's condition no longer holds.
        h.waitFor(() -> h.dialog() == null && !h.find("Follow up", CheckBox.class).isChecked(), 10000);
        assertNull(h.find("Mark as done", Button.class));

        // A failed call whose result has an empty message shows the call's own error text.
        FormView form = form("", "\"Actions\": [{\"Id\": 23100099, \"Name\": \"Send\", \"Mode\": 2}]");
        DAOOpResult failed = new DAOOpResult();
        failed.fromJSON(new org.json.me.JSONObject("{\"Error\": 1, \"ID\": 0, \"Msg\": null, \"PropError\": null}"));
        failed.Msg = new String("");
        form.OnActionNotify(23100099, null, new Response(new ErrorObject(-1, "Could not reach the server."), failed));
        assertEquals("Could not reach the server.", AppHarness.toast());
    }

    /** A form composite as the server sends it: the given composite data entries and top-level members. */
    static FormView form(String data, String members) throws Exception {
        DAOADTComposite c = new DAOADTComposite();
        c.fromJSON(new org.json.me.JSONObject("{\"Composite\": {\"I\": 1, \"CT\": 2, \"D\": 0, \"H\": null, \"LF\": 0, \"N\": \"Form\", "
                + "\"PA\": 0, \"S\": 0, \"T\": 0, \"W\": null, \"CD\": [" + data + "]}, " + members + "}"));
        return new FormView(null, null, c);
    }

    @Test
    public void anEmptyPropColorsEntryIsNoColour() throws Exception {
        FormView form = form("{\"Name\": \"PropColors\", \"Value\": null}", "\"Meta\": null");
        // an empty value as read at run time, not the literal
        form.getDAOADTComposite().Composite.CompositeData[0].Value = new String("");
        form.LoadCompData();
    }
}
