/*
 * Reads one publish/subscribe link of a layout, which ties a publisher and a subscriber to an
 * event and its context. Every integer key goes through getInt and is therefore required. LayoutId
 * is not read from the JSON; DAOLayout.fromJSON assigns it from its own Id after this object is
 * filled.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOLayoutPubSub implements IWebResponseParam
{
	public String ContextData;
	public int ContextProperty;
	public int ContextSource;
	public String EventData;
	public int EventId;
	public int LayoutId;
	public String Publisher;
	public String PublisherItem;
	public String Subscriber;
	public int TransformEventId;
	public int TransformPropertyId;

	public DAOLayoutPubSub()
	{
		super();
	}

	public void fromJSON(JSONObject jsonObj) throws JSONException
	{
		ContextData = jsonObj.getNullableString("CD");
		ContextProperty = jsonObj.getInt("CP");
		ContextSource = jsonObj.getInt("CS");
		EventData = jsonObj.getNullableString("ED");
		EventId = jsonObj.getInt("EI");
		// Publisher and Subscriber use getString rather than getNullableString, so a missing key throws
		// JSONException.
		Publisher = jsonObj.getString("P");
		PublisherItem = jsonObj.getNullableString("PI");
		Subscriber = jsonObj.getString("S");
		TransformEventId = jsonObj.getInt("TE");
		TransformPropertyId = jsonObj.getInt("TP");
	}

}
