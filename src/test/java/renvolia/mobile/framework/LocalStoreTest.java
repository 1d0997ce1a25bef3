/*
 * Exercises the device store and the framework objects built around it. Every test except the
 * custom-stack one first marks external storage mounted, then re-initialises ADDApp with a plain
 * Robolectric activity; this reruns Application.init and reopens the store. The tests then write
 * and read through StoreMgr's credential, layout and version stores. They run local filters and
 * raw SQL with bound parameters, and check VersionMgr's sync delegate and layout caching. row and
 * rows build DAOInstanceData input whose properties all have id -1, so values are given only by
 * position.
 */
package renvolia.mobile.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Environment;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDStore;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTGroupProperty;
import renvolia.mobile.framework.serialization.DAOADTLayout;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOLayout;
import renvolia.mobile.framework.serialization.DAOPropertyData;

@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest
{
    @Test
    public void firstRunOpensTheBundledStoreAndKeepsWhatTheAppStores() throws Exception
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ADDApp app = (ADDApp) RuntimeEnvironment.getApplication();
        app.setActivityAndReinit(Robolectric.buildActivity(Activity.class).create().get());

        // Application.init got past StoreMgr.init, GlobalConfig.Init (seeded rows), VersionMgr and AdMgr.Init
        assertTrue(StoreMgr.getDevStore() instanceof ADDStore);
        assertTrue(ADDConstants.Path.getDBPath().exists());
        assertNotNull(Application.getTheVM());
        // These values come from the seeded GlobalConfig rows. The local query test below also
        // depends on row 2093 holding "180".
        assertEquals(25, Constants.GlobalConfig.GetMCDefaultPageSize());
        assertEquals("180", Constants.GlobalConfig.GetValue("2093"));
        assertEquals(1, Application.getTheConfigMgr().getIntValue(8));

        // Config values round-trip verbatim, so a JSON string comes back exactly as stored.
        Application.getTheConfigMgr().setValue(5, "{\"InstanceId\":9001}");
        assertEquals("{\"InstanceId\":9001}", Application.getTheConfigMgr().getValue(5));
        Application.getTheConfig().setUrl("http://127.0.0.1:8080/web");
        assertEquals("http://127.0.0.1:8080/web", Application.getTheConfig().getUrl());

        // UpdatePassword replaces the stored password. After Reset, GetPassword returns an empty
        // string, not null.
        StoreMgr.CredentialStore.StorePassword("first");
        StoreMgr.CredentialStore.UpdatePassword("second");
        assertEquals("second", StoreMgr.CredentialStore.GetPassword());
        StoreMgr.CredentialStore.Reset();
        assertEquals("", StoreMgr.CredentialStore.GetPassword());

        // The layout is stored under its id, and its version under "17_" plus the id; hasLayout
        // takes the id as a string. The size check of 1 expects no other stored layout, and both
        // entries are dropped at the end.
        StoreMgr.LayoutStore.Persist(12000584, "{\"Layout\":{\"I\":12000584}}");
        StoreMgr.VersionStore.Persist("17_12000584", "3");
        assertTrue(StoreMgr.LayoutStore.hasLayout("12000584"));
        assertEquals(1, StoreMgr.LayoutStore.GetLayoutStoreSize());
        assertEquals("3", StoreMgr.VersionStore.Get("17_12000584"));
        StoreMgr.LayoutStore.Drop(12000584);
        StoreMgr.VersionStore.Drop("17_12000584");
        assertFalse(StoreMgr.LayoutStore.hasLayout("12000584"));
    }

    @Test
    public void leadFiltersRunOnTheDeviceWithTheirParameters() throws Exception
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ADDApp app = (ADDApp) RuntimeEnvironment.getApplication();
        app.setActivityAndReinit(Robolectric.buildActivity(Activity.class).create().get());
        Application.getTheLM().setData(3104, "7");
        OfflineHelper helper = Application.getTheOfflineHelper();
        // Only the two filters reported local here are run below; 12001332 must go to the server.
        assertTrue(helper.IsLocal(12001555) && helper.IsLocal(12001541));
        assertFalse(helper.IsLocal(12001332));

        // The five arguments are positional. The later lookups return "dev-5" for the typed R-100,
        // and "-6" for lead "-5".
        Vector args = new Vector();
        args.addElement("-5");
        args.addElement("dev-5");
        args.addElement("-6");
        args.addElement("0");
        args.addElement("R-100");
        FilterRequestLocal.RunFilter(12001555, args);

        // The typed registration id carries surrounding spaces, yet exactly one row must still
        // match it.
        DAOInstanceData typed = new DAOInstanceData();
        typed.InstanceId = -1;
        typed.DataList = new Vector();
        typed.DataList.addElement(new DAOPropertyData(2300101, null, " R-100 "));
        DAOInstanceData rows = helper.GetResult(FilterRequestLocal.createRunInfo(typed, 12001541));
        assertEquals(1, rows.RecordList.size());
        assertEquals("dev-5", FilterRequestLocal.GetReturnValue(rows));
        assertEquals("-6", ActionRequestLocal.GetQnResponseIDForLead("-5"));

        // a synced poll row goes in through its MCSyncObject insert SQL
        Application.getTheVM().processObjectSync(new DAOInstanceData[] { rows(row("7", "12000133")), rows(row("5", "6", "{}")) });
        assertEquals("5", new ActionRequestLocal("emailleads", null, null, null).GetVendorQuestionnairePoll());
    }

    @Test
    public void localQueryBindsLowercasePlaceholders() throws Exception
    {
        start();
        Application.getTheLM().setData(3104, "7");
        DAOFilterRunInfo ri = new DAOFilterRunInfo();
        DAOFilterConditionValue cv = new DAOFilterConditionValue();
        cv.Value = "2093";
        ri.ConditionValues = new Vector();
        ri.ConditionValues.addElement(cv);
        DAOADTGroup group = new DAOADTGroup();
        group.Fields = new DAOADTGroupProperty[] { new DAOADTGroupProperty() };

        DAOInstanceData rows = StoreMgr.getDevStore().getRowsForLocalSQL(
                "select cValue from GlobalConfig where cGlobalConfigId = @pm1 or cName = @pm1", ri, group);
        assertEquals("180", ((DAOPropertyData) ((DAOInstanceData) rows.RecordList.elementAt(0)).DataList.elementAt(0)).Value);
    }

    /**
     * The ten ? marks bind the ten vector entries in order: 9002, "Letters", then "a" to "h",
     * which the SQL joins into "abcdefgh". INSERT OR REPLACE lets the row be written again when id
     * 9002 already exists.
     */
    @Test
    public void rawStatementBindsTenQuestionMarks() throws Exception
    {
        start();
        Application.getTheLM().setData(3104, "7");
        Vector args = new Vector();
        for (String v : new String[] { "9002", "Letters", "a", "b", "c", "d", "e", "f", "g", "h" })
            args.addElement(v);

        StoreMgr.getDevStore().execRawSql("INSERT OR REPLACE INTO GlobalConfig (cGlobalConfigId, cName, cValue) "
                + "VALUES (?, ?, ? || ? || ? || ? || ? || ? || ? || ?)", args, null);
        assertEquals("abcdefgh", Utilities.getValuefromInstanceData(
                StoreMgr.FilterResultStore.GetRowsForRawSQL("SELECT cValue FROM GlobalConfig WHERE cGlobalConfigId = 9002", null), 0, 0, ""));
    }

    /**
     * The batch row holds "30" and an empty string. deleteData must let the NumberFormatException
     * reach its caller; returning normally fails the test.
     */
    @Test
    public void aDeleteBatchThatFailsTellsItsCaller() throws Exception
    {
        start();

        try
        {
            StoreMgr.getDevStore().deleteData(30, rows(row("30", "")), "DELETE FROM GlobalConfig WHERE cGlobalConfigId = ?");
            fail("the failed delete batch looked done");
        }
        catch (NumberFormatException expected)
        {
        }
    }

    /**
     * This is the only test without start(), because the custom stack needs no store. The index
     * size - 1 removes the element just added and returns it.
     */
    @Test
    public void theLastCustomStackElementIsRemovedByItsIndex()
    {
        Application.addToCustomStack("top");
        assertEquals("top", Application.RemoveFromCustomStack(Application.getCustomStack().size() - 1));
    }

    /**
     * With cValue set to NULL for 2037 and 2061, rerunning Init must still give a sleep modulo of
     * 25 and an empty string for 2037. The finally block writes both values back even when an
     * assertion fails, because the store is shared.
     */
    @Test
    public void globalConfigRowsWithoutValueKeepTheDefaults() throws Exception
    {
        start();
        StoreMgr.getDevStore().execRawSql("UPDATE GlobalConfig SET cValue = NULL WHERE cGlobalConfigId IN (2037, 2061)", null, null);
        try
        {
            Constants.GlobalConfig.Init();
            assertEquals(25, Constants.GlobalConfig.GetMCSleepModulo());
            assertEquals("", Constants.GlobalConfig.GetValue("2037"));
        }
        finally
        {
            StoreMgr.getDevStore().execRawSql("UPDATE GlobalConfig SET cValue = CASE cGlobalConfigId WHEN 2037 THEN 'EEEE, dd MMMM yyyy' ELSE '25' END"
                    + " WHERE cGlobalConfigId IN (2037, 2061)", null, null);
        }
    }

    /**
     * Reset clears both the user and the login status, and each reads back as an empty string.
     */
    @Test
    public void resetForgetsTheStoredUserAndLoginStatus() throws Exception
    {
        start();
        StoreMgr.CredentialStore.StoreUser("demo@example.com");
        StoreMgr.CredentialStore.StoreLoginStatus("1");
        StoreMgr.CredentialStore.Reset();
        assertEquals("", StoreMgr.CredentialStore.GetUser());
        assertEquals("", StoreMgr.CredentialStore.LastLoginStatus());
    }

    /**
     * On a fresh VersionMgr, the first call stores its delegate. The second call's delegate
     * receives exactly one response during the call. syncDelegate, read by reflection, must still
     * be the first caller's delegate.
     */
    @Test
    public void aSecondUserActionSyncKeepsTheFirstCallersDelegate() throws Exception
    {
        start();
        VersionMgr vm = new VersionMgr();
        Vector<Response> second = new Vector<>();
        INotify first = (ctx, resp) -> { };
        vm.syncDataOnAction(new Integer[0], first, new Cookie("FIRST"));
        vm.syncDataOnAction(new Integer[0], (ctx, resp) -> second.add(resp), new Cookie("SECOND"));
        assertEquals(1, second.size());
        Field delegate = VersionMgr.class.getDeclaredField("syncDelegate");
        delegate.setAccessible(true);
        assertSame(first, delegate.get(vm));
    }

    /**
     * A Response with null as its first argument and one layout counts as a reply without error.
     * After dropFromCache, hasLayout must find 12000999, and the layout and its "17_" version
     * entry are then removed.
     */
    @Test
    public void layoutsOfAReplyWithoutErrorAreStored() throws Exception
    {
        start();
        DAOADTLayout layout = new DAOADTLayout();
        layout.Layout = new DAOLayout();
        layout.Layout.Id = 12000999;
        layout.Layout.modifiedAt = "4";
        layout.webResponse = "{\"Layout\":{\"I\":12000999}}";
        Application.getTheVM().dropFromCache(new Response(null, new DAOADTLayout[] { layout }));
        assertTrue(StoreMgr.LayoutStore.hasLayout("12000999"));
        StoreMgr.LayoutStore.Drop(12000999);
        StoreMgr.VersionStore.Drop("17_12000999");
    }

    /**
     * These are the same startup steps that the first two tests write out inline.
     */
    private static void start() throws Exception
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ADDApp app = (ADDApp) RuntimeEnvironment.getApplication();
        app.setActivityAndReinit(Robolectric.buildActivity(Activity.class).create().get());
    }

    /**
     * Each value becomes a DAOPropertyData with id -1 and a null path, in argument order.
     */
    private static DAOInstanceData row(String... values)
    {
        DAOInstanceData row = new DAOInstanceData();
        row.DataList = new Vector();
        for (String v : values)
            row.DataList.addElement(new DAOPropertyData(-1, null, v));
        return row;
    }

    /**
     * The given records are placed, in order, in the RecordList of one new DAOInstanceData.
     */
    private static DAOInstanceData rows(DAOInstanceData... records)
    {
        DAOInstanceData set = new DAOInstanceData();
        set.RecordList = new Vector();
        for (DAOInstanceData r : records)
            set.RecordList.addElement(r);
        return set;
    }
}
