package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Publish/subscribe link in a layout. LayoutId is not in the JSON; DAOLayout.fromJSON sets it
 * after parsing.
 */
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
		ContextData = jsonObj.getString2("CD");
		ContextProperty = jsonObj.getInt("CP");
		ContextSource = jsonObj.getInt("CS");
		EventData = jsonObj.getString2("ED");
		EventId = jsonObj.getInt("EI");
		// Publisher and Subscriber use getString rather than getString2, so a missing key throws
		// JSONException.
		Publisher = jsonObj.getString("P");
		PublisherItem = jsonObj.getString2("PI");
		Subscriber = jsonObj.getString("S");
		TransformEventId = jsonObj.getInt("TE");
		TransformPropertyId = jsonObj.getInt("TP");
	}

}
