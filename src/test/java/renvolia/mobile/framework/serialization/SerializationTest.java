/*
 * Checks how the DAO classes become JSON and how JSON becomes DAOs again, using the org.json.me
 * API. Server replies are wrapped by envelope under "d", with the payload in Obj.
 * JSONSerializer.constructObjectFromWebResponse unwraps them and chooses the Java shape from the
 * JSON kind and the type name: one object, an array, a number or null. The other tests build DAOs
 * directly and compare toJSON or toJSONString output, or feed JSON text into fromJSON and
 * fromString.
 */
package renvolia.mobile.framework.serialization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.json.me.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Wire rules of the DAOs (keys per the protocol notes, server.md 2.3) on Android's org.json.
 */
@RunWith(RobolectricTestRunner.class)
public class SerializationTest
{
    /**
     * obj is pasted in as raw text, so it must already be valid JSON, such as "5", "null", an
     * object or an array. The result has Ret 0 and an empty Msg.
     */
    static String envelope(String obj)
    {
        return "{\"d\":{\"__type\":\"Renvolia.Web.Common.OpResponse\",\"Ret\":0,\"Msg\":\"\",\"Obj\":" + obj + "}}";
    }

    /**
     * An unset DataList on the outer object is written as an explicit JSON null rather than left
     * out, and a null Path is written the same way. After parsing, nulls stay null at both levels:
     * the outer DataList, the row's RecordList, and each property's Path or Value. getUId turns
     * the property id 2301001 into the string "2301001".
     */
    @Test
    public void instanceDataRoundTripKeepsNullsAndRows() throws Exception
    {
        DAOInstanceData row = new DAOInstanceData();
        row.ObjectType = 23010;
        row.InstanceId = 41;
        row.DataList = new Vector();
        row.DataList.addElement(new DAOPropertyData(2301001, null, "Keynote"));
        row.DataList.addElement(new DAOPropertyData(2301002, "Room.Name", null));
        DAOInstanceData data = new DAOInstanceData();
        data.UseCtxTZ = true;
        data.RecordList = new Vector();
        data.RecordList.addElement(row);

        String text = data.toJSONString();
        JSONObject sent = new JSONObject(text);
        assertTrue(sent.has("DataList") && sent.opt("DataList") == JSONObject.NULL);
        assertTrue(text.contains("\"Path\":null"));

        DAOInstanceData back = (DAOInstanceData) JSONSerializer.constructObjectFromWebResponse(text, "DAOInstanceData");
        assertTrue(back.UseCtxTZ);
        assertNull(back.DataList);
        DAOInstanceData r = (DAOInstanceData) back.RecordList.elementAt(0);
        assertEquals(41, r.InstanceId);
        assertNull(r.RecordList);
        DAOPropertyData p0 = (DAOPropertyData) r.DataList.elementAt(0);
        DAOPropertyData p1 = (DAOPropertyData) r.DataList.elementAt(1);
        assertEquals("Keynote", p0.Value);
        assertNull(p0.Path);
        assertEquals("Room.Name", p1.Path);
        assertNull(p1.Value);
        assertEquals("2301001", p0.getUId());
    }

    /**
     * Both sides are serialized by the same library, so key order and formatting match. An unset
     * SortColumns is sent as null, and ConvertLocal goes out as false.
     */
    @Test
    public void filterRunInfoSendsProtocolShape() throws Exception
    {
        DAOFilterRunInfo runInfo = new DAOFilterRunInfo();
        runInfo.FilterId = 9100;
        DAOFilterConditionValue cv = new DAOFilterConditionValue();
        cv.Ordinal = 1;
        cv.Value = "42";
        runInfo.ConditionValues = new Vector();
        runInfo.ConditionValues.addElement(cv);
        runInfo.PageInfo = new DAOFilterPageInfo();
        runInfo.PageInfo.PageSize = 2;
        runInfo.PageInfo.PageNumber = 1;

        JSONObject expected = new JSONObject("{\"FilterId\":9100,\"ConditionValues\":[{\"Ordinal\":1,\"Value\":\"42\"}],"
                + "\"PageInfo\":{\"PageSize\":2,\"PageNumber\":1},\"SortColumns\":null,\"ConvertLocal\":false}");
        assertEquals(expected.toString(), runInfo.toJSON().toString());
    }

    /**
     * The layout is wrapped in an array, so Obj comes back as DAOADTLayout[]. Short keys map to
     * fields: TP 2 to LayoutType, and the cell's CT 5 to CompositeType. The cell's LayoutId
     * becomes the parent's 12000584 even though the cell JSON has no such key. Meta parses as a
     * DAOADTGroup. webResponse holds text that fromString turns back into the same layout.
     */
    @Test
    public void layoutReplyParsesThroughEnvelope() throws Exception
    {
        String layout = "{\"Layout\":{\"I\":12000584,\"N\":\"Sign in\",\"C\":1,\"R\":1,\"S\":0,\"O\":\"P\",\"SL\":1,\"T\":0,\"M\":\"3\","
                + "\"SC\":[{\"C\":0,\"R\":0,\"O\":0,\"CT\":5,\"V\":1,\"P\":0,\"H\":null,\"W\":null}],\"DC\":[],\"PS\":[],\"V\":0,\"TP\":2},"
                + "\"Composites\":[{\"Composite\":{\"I\":501,\"CT\":5,\"D\":9001,\"T\":23001,\"N\":\"Sign in\",\"S\":0,\"PA\":0,\"LF\":0,"
                + "\"H\":null,\"W\":null,\"CA\":[],\"CD\":[{\"Name\":\"ResetPassword\",\"Value\":\"false\"}],\"SC\":[]},"
                + "\"Meta\":{\"ObjectType\":23001,\"Fields\":["
                + "{\"Id\":2300006,\"Path\":null,\"Name\":\"E-mail\",\"Type\":15,\"Mandatory\":true,\"Editable\":true,\"Visible\":true,"
                + "\"StringSize\":100,\"ConstraintIds\":[],\"DefaultValue\":null,\"ObjectType\":23001},"
                + "{\"Id\":2300099,\"Path\":null,\"Name\":\"Password\",\"Type\":27,\"Mandatory\":true,\"Editable\":true,\"Visible\":true,"
                + "\"StringSize\":50,\"ConstraintIds\":[],\"DefaultValue\":null,\"ObjectType\":23001}],"
                + "\"Constraints\":[],\"LoginSchemeMapping\":[{\"PropertyId\":2300006,\"PropUsageType\":1},"
                + "{\"PropertyId\":2300099,\"PropUsageType\":2}]},"
                + "\"Actions\":[],\"StyleJson\":null,\"LocalSQL\":null,\"LocalSQLBB\":null}]}";

        DAOOpResponse resp = (DAOOpResponse) JSONSerializer.constructObjectFromWebResponse(envelope("[" + layout + "]"), "DAOADTLayout");
        assertEquals(0, resp.Ret);
        assertEquals("", resp.Msg);
        DAOADTLayout l = ((DAOADTLayout[]) resp.Obj)[0];
        assertEquals(12000584, l.Layout.Id);
        assertEquals(2, l.Layout.LayoutType);
        assertEquals(5, l.Layout.StaticCells[0].CompositeType);
        assertEquals(12000584, l.Layout.StaticCells[0].LayoutId);

        DAOADTComposite c = l.Composites[0];
        assertEquals(501, c.Composite.Id);
        assertEquals("ResetPassword", c.Composite.CompositeData[0].Name);
        assertEquals(0, c.Actions.length);
        assertNull(c.StyleJson);
        assertNull(c.LocalSQL);
        DAOADTGroup g = (DAOADTGroup) c.Meta;
        assertEquals(27, g.Fields[1].Type);
        assertTrue(g.Fields[1].Mandatory && g.Fields[1].Editable && g.Fields[1].Visible);
        assertNull(g.Fields[0].DefaultValue);
        assertEquals(2, g.LoginSchemeMapping[1].PropUsageType);
        // A field's UId equals the UId of a property with the same id, so metadata fields and
        // instance values compare by id.
        assertEquals(g.Fields[0].getUId(), new DAOPropertyData(2300006, null, "x").getUId());

        DAOADTLayout stored = new DAOADTLayout();
        stored.fromString(l.webResponse);
        assertEquals("Sign in", stored.Layout.Name);
        assertEquals(2300099, ((DAOADTGroup) stored.Composites[0].Meta).Fields[1].Id);
    }

    /**
     * RegStatus is read from the reply as the int 2.
     */
    @Test
    public void authReplyReadsRegStatus() throws Exception
    {
        DAOAuthResult auth = new DAOAuthResult();
        auth.fromJSON(new JSONObject("{\"ErrorCode\":0,\"ErrorMsg\":\"\",\"IsRegistered\":1,\"KeyFieldID\":0,\"NextLayoutId\":12000700,"
                + "\"RegStatus\":2,\"Token\":\"t\",\"UserId\":7,\"UserName\":\"demo\",\"Data\":null}"));
        assertEquals(2, auth.RegStatus);
    }

    /**
     * Without SC, DC and PS keys, StaticCells becomes an empty array rather than null.
     */
    @Test
    public void layoutWithoutCellArraysParses() throws Exception
    {
        DAOLayout layout = new DAOLayout();
        layout.fromJSON(new JSONObject("{\"I\":12000584,\"N\":\"Sign in\",\"C\":1,\"R\":1,\"S\":0,\"O\":\"P\",\"SL\":1,\"T\":0,\"M\":\"3\",\"V\":0,\"TP\":2}"));
        assertEquals(0, layout.StaticCells.length);
        assertEquals(2, layout.LayoutType);
    }

    /**
     * The type name "DAOIDM" gives one DAOInstanceData for a JSON object and a DAOInstanceData[]
     * for an array. "Integer" gives an Integer[] for an array and a single Integer for a number. A
     * JSON null Obj gives null whatever the type name.
     */
    @Test
    public void envelopeObjFollowsJsonKind() throws Exception
    {
        String rows = "{\"ObjectType\":23010,\"InstanceId\":0,\"UseCtxTZ\":false,\"DataList\":null,\"RecordList\":["
                + "{\"ObjectType\":23010,\"InstanceId\":41,\"DataList\":[{\"Id\":2301001,\"Path\":null,\"Value\":\"Keynote\"}],\"RecordList\":null}]}";
        DAOOpResponse one = (DAOOpResponse) JSONSerializer.constructObjectFromWebResponse(envelope(rows), "DAOIDM");
        DAOInstanceData data = (DAOInstanceData) one.Obj;
        assertEquals(41, ((DAOInstanceData) data.RecordList.elementAt(0)).InstanceId);

        DAOOpResponse many = (DAOOpResponse) JSONSerializer.constructObjectFromWebResponse(
                envelope("[{\"RecordList\":[{\"DataList\":[{\"Id\":-1,\"Value\":\"12\"}]}]},{\"RecordList\":[]}]"), "DAOIDM");
        DAOInstanceData[] sync = (DAOInstanceData[]) many.Obj;
        assertEquals(2, sync.length);
        DAOInstanceData syncRow = (DAOInstanceData) sync[0].RecordList.elementAt(0);
        assertEquals("12", ((DAOPropertyData) syncRow.DataList.elementAt(0)).Value);

        DAOOpResponse ints = (DAOOpResponse) JSONSerializer.constructObjectFromWebResponse(envelope("[30,17]"), "Integer");
        assertArrayEquals(new Integer[] {30, 17}, (Integer[]) ints.Obj);
        DAOOpResponse number = (DAOOpResponse) JSONSerializer.constructObjectFromWebResponse(envelope("5"), "Integer");
        assertEquals(5, number.Obj);
        DAOOpResponse none = (DAOOpResponse) JSONSerializer.constructObjectFromWebResponse(envelope("null"), "DAOADTPollResult");
        assertNull(none.Obj);
    }
}
