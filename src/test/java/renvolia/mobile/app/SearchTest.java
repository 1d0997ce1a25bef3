package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.composite.IDevSearch;
import renvolia.mobile.framework.serialization.DAOCompositeData;
import renvolia.mobile.framework.ui.LayoutCell;
import renvolia.mobile.framework.ui.Search;

/** J9: the search box raises event 20 with its text and the list below reloads filtered by it. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    static void search(AppHarness h, String text) {
        ((EditText) h.top().findViewById(ADDConstants.CustomR.id.search_editbox())).setText(text);
        h.click(h.top().findViewById(ADDConstants.CustomR.id.image_btn_search()));
    }

    @Test
    public void searchFiltersTheList() throws Exception {
        AppHarness h = AppHarness.startSignedIn();
        h.tap("Sessions");
        h.waitForText("Closing keynote: the next ten years");

        search(h, "workshop");
        h.waitFor(() -> h.dialog() == null && h.find("Closing keynote: the next ten years", View.class) == null, 10000);
        assertNotNull(h.waitForText("Workshop: imaging basics"));
        assertNotNull(h.find("Workshop: dental care", View.class));
        assertNull(h.find("Nutrition for working dogs", View.class));

        search(h, "xylophone");
        h.waitForText("No sessions found.");

        // An empty search sends an empty condition, which the filter treats as no filter.
        search(h, "");
        h.waitForText("Closing keynote: the next ten years");

        // A search cell given an instant search filter hands that filter to the list.
        Search cell = (Search) ((LayoutCell) Application.getTheLM().getActiveLayout().getLayoutCells().elementAt(0)).getComposite();
        DAOCompositeData instant = new DAOCompositeData();
        instant.Name = "InstantSearchFilter";
        instant.Value = "9101";
        cell.getDAOADTComposite().Composite.CompositeData = new DAOCompositeData[]{instant};
        ((IDevSearch) cell.getDevComposite()).init();
        assertEquals("9101", cell.getValue("501"));
    }
}
