/*
 * Turns JSON text and parsed JSON into typed response objects chosen by a type-name string.
 * constructObjectFromWebResponse parses the text, unwraps a "d" envelope and hands the result to
 * constructObject. constructObject picks a class, lets it fill itself through fromJSON and unwraps
 * DAOIDM results. constructArray and constructVector apply the same conversion to each element and
 * keep non-object elements as raw values. JSON errors are caught and become null results.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;

import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class JSONSerializer
{
	/**
	 * Returns null when the text is not valid JSON, when d holds something other than an object,
	 * or when constructObject yields null.
	 */
	public static Object constructObjectFromWebResponse(String jsonString,
			String retType)
	{
		Object obj = null;
		try
		{
			Trace.WriteInfo("JSONSerializer.constructObjectFromWebResponse",
					"Entering constructObjectFromWebResponse " + retType);

			JSONObject jsonObj = new JSONObject(jsonString);

			// When the reply wraps its payload in a d property, the inner object is parsed
			// instead. Replies without d are used as they are.
			if (jsonObj.opt("d") != null)
				jsonObj = jsonObj.getJSONObject("d");

			obj = constructObject(jsonObj, retType);

			Trace.WriteInfo("JSONSerializer.constructObjectFromWebResponse",
					"Leaving constructObjectFromWebResponse " + retType);
		} catch (JSONException je)
		{
			RenvoliaException.InnerException(je);
			Trace.WriteInfo("JSONSerializer.constructObjectFromWebResponse",
					"Leaving constructObjectFromWebResponse " + retType);
		}
		return obj;
	}

	/**
	 * The vector always has one entry per array element, in order. Objects go through
	 * constructObject, which gives null on failure, and anything else is added as its raw value.
	 * For [{...}, 5] with type DAOLayout, entry 0 is a DAOLayout or null and entry 1 is the raw 5.
	 */
	public static Vector constructVector(JSONArray array, String type)
	{
		int size = array.length();

		Vector v = new Vector(size);
		Object obj = null;

		for (int i = 0; i < size; i++)
		{
			JSONObject jsonObj = array.optJSONObject(i);

			if (jsonObj != null)
			{
				obj = constructObject(jsonObj, type);
			} else
			{
				obj = array.opt(i);
			}
			v.addElement(obj);
		}
		return v;
	}

	/**
	 * Works like constructVector, but the array's runtime element type matches the type name, so
	 * callers can cast the result to, say, DAOLayout[]. Names with no branch here, such as
	 * DAOOpResult, get a plain Object[], which cannot be cast that way.
	 */
	public static Object[] constructArray(JSONArray array, String type)
	{
		int size = array.length();
		Object[] obj;

		// DAOIDM allocates DAOInstanceData[] because constructObject returns the IDM's inner
		// object. That inner object must be a DAOInstanceData, or the store throws
		// ArrayStoreException.
		if (type.equals("DAOIDM"))
		{
			obj = new DAOInstanceData[size];
		} else if (type.equals("RD"))
		{
			obj = new DAORD[size];
		} else if (type.equals("DAOInstanceData"))
		{
			obj = new DAOInstanceData[size];
		} else if (type.equals("DAOPropertyData"))
		{
			obj = new DAOPropertyData[size];
		} else if (type.equals("DAOADTLayout"))
		{
			obj = new DAOADTLayout[size];
		} else if (type.equals("DAOADTComposite"))
		{
			obj = new DAOADTComposite[size];
		} else if (type.equals("DAOADTGroup"))
		{
			obj = new DAOADTGroup[size];
		} else if (type.equals("DAOADTGroupProperty"))
		{
			obj = new DAOADTGroupProperty[size];
		} else if (type.equals("DAOConstraint"))
		{
			obj = new DAOConstraint[size];
		} else if (type.equals("DAOConstraintRange"))
		{
			obj = new DAOConstraintRange[size];
		} else if (type.equals("DAOConstraintEnum"))
		{
			obj = new DAOConstraintEnum[size];
		} else if (type.equals("DAOConstraintDimension"))
		{
			obj = new DAOConstraintDimension[size];
		} else if (type.equals("DAOADTMenu"))
		{
			obj = new DAOADTMenu[size];
		} else if (type.equals("DAOLayoutMenuItem"))
		{
			obj = new DAOLayoutMenuItem[size];
		} else if (type.equals("DAOLayoutMenuCell"))
		{
			obj = new DAOLayoutMenuCell[size];
		} else if (type.equals("DAOLayout"))
		{
			obj = new DAOLayout[size];
		} else if (type.equals("DAOLayoutDynamicCell"))
		{
			obj = new DAOLayoutDynamicCell[size];
		} else if (type.equals("DAOLayoutPubSub"))
		{
			obj = new DAOLayoutPubSub[size];
		} else if (type.equals("DAOLayoutStaticCell"))
		{
			obj = new DAOLayoutStaticCell[size];
		} else if (type.equals("DAOComposite"))
		{
			obj = new DAOComposite[size];
		} else if (type.equals("DAOCompositeAction"))
		{
			obj = new DAOCompositeAction[size];
		} else if (type.equals("DAOCompositeData"))
		{
			obj = new DAOCompositeData[size];
		} else if (type.equals("DAOAction"))
		{
			obj = new DAOAction[size];
		} else if (type.equals("DAOActionProperty"))
		{
			obj = new DAOActionProperty[size];
		} else if (type.equals("DAOLoginSchemeMapping"))
		{
			obj = new DAOLoginSchemeMapping[size];
		} else if (type.equals("DAOAuthResult"))
		{
			obj = new DAOAuthResult[size];
		} else if (type.equals("DAOAdData"))
		{
			obj = new DAOAdData[size];
		} else if (type.equals("String"))
		{
			obj = new String[size];
		} else if (type.equals("Integer"))
		{
			obj = new Integer[size];
		} else if (type.equals("DAOADTPropError"))
		{
			obj = new DAOADTPropError[size];
		} else if (type.equals("DAOADTPollQuestion"))
		{
			obj = new DAOADTPollQuestion[size];
		} else if (type.equals("DAOADTPollOption"))
		{
			obj = new DAOADTPollOption[size];
		}

		else
		{
			obj = new Object[size];
		}

		// A store throws ArrayStoreException when an element's runtime type differs from the
		// array's, for example a number stored into a String array. A null from constructObject is
		// stored as null.
		for (int i = 0; i < size; i++)
		{
			JSONObject jsonObj = array.optJSONObject(i);

			if (jsonObj != null)
			{
				obj[i] = constructObject(jsonObj, type);
			} else
			{
				obj[i] = array.opt(i);
			}
		}
		return obj;
	}

	/**
	 * Returns a filled IWebResponseParam, the inner object for DAOIDM, or null for an unknown type
	 * name or a JSONException. Other runtime exceptions from fromJSON or the DAOIDM cast are not
	 * caught here and reach the caller.
	 */
	public static Object constructObject(JSONObject jsonObj, String type)
	{
		IWebResponseParam retObj = null;
		DAOIDM idm = null;
		boolean isIDM = false;

		try
		{

			// optString yields an empty string when __type is absent, so the equals call below
			// needs no null check.
			String checkStr = jsonObj.optString("__type");

			// A server OpResponse marker takes priority over the requested type. The object
			// becomes a DAOOpResponse that is given the type name, and the DAOIDM unwrapping below
			// is skipped.
			if (checkStr.equals("Renvolia.Web.Common.OpResponse"))
			{
				retObj = new DAOOpResponse(type);
			} else
			{

				if (type.equals("DAOOpResult"))
				{
					retObj = new DAOOpResult();
				} else if (type.equals("DAOIDM"))
				{
					retObj = new DAOIDM();
					isIDM = true;
				} else if (type.equals("RD"))
				{
					retObj = new DAORD();
				} else if (type.equals("DAOInstanceData"))
				{
					retObj = new DAOInstanceData();
				} else if (type.equals("DAOPropertyData"))
				{
					retObj = new DAOPropertyData();
				} else if (type.equals("DAOADTLayout"))
				{
					retObj = new DAOADTLayout();
				} else if (type.equals("DAOADTComposite"))
				{
					retObj = new DAOADTComposite();
				} else if (type.equals("DAOADTGroup"))
				{
					retObj = new DAOADTGroup();
				} else if (type.equals("DAOADTGroupProperty"))
				{
					retObj = new DAOADTGroupProperty();
				} else if (type.equals("DAOConstraint"))
				{
					retObj = new DAOConstraint();
				} else if (type.equals("DAOConstraintRange"))
				{
					retObj = new DAOConstraintRange();
				} else if (type.equals("DAOConstraintEnum"))
				{
					retObj = new DAOConstraintEnum();
				} else if (type.equals("DAOConstraintDimension"))
				{
					retObj = new DAOConstraintDimension();
				} else if (type.equals("DAOADTMenu"))
				{
					retObj = new DAOADTMenu();
				} else if (type.equals("DAOLayoutMenuItem"))
				{
					retObj = new DAOLayoutMenuItem();
				} else if (type.equals("DAOLayoutMenuCell"))
				{
					retObj = new DAOLayoutMenuCell();
				} else if (type.equals("DAOLayout"))
				{
					retObj = new DAOLayout();
				} else if (type.equals("DAOLayoutDynamicCell"))
				{
					retObj = new DAOLayoutDynamicCell();
				} else if (type.equals("DAOLayoutPubSub"))
				{
					retObj = new DAOLayoutPubSub();
				} else if (type.equals("DAOLayoutStaticCell"))
				{
					retObj = new DAOLayoutStaticCell();
				} else if (type.equals("DAOComposite"))
				{
					retObj = new DAOComposite();
				} else if (type.equals("DAOCompositeAction"))
				{
					retObj = new DAOCompositeAction();
				} else if (type.equals("DAOCompositeData"))
				{
					retObj = new DAOCompositeData();
				} else if (type.equals("DAOAction"))
				{
					retObj = new DAOAction();
				} else if (type.equals("DAOActionProperty"))
				{
					retObj = new DAOActionProperty();
				} else if (type.equals("DAOLoginSchemeMapping"))
				{
					retObj = new DAOLoginSchemeMapping();
				} else if (type.equals("DAOAuthResult"))
				{
					retObj = new DAOAuthResult();
				} else if (type.equals("DAOAdConfig"))
				{
					retObj = new DAOAdConfig();
				} else if (type.equals("DAOAdResponse"))
				{
					retObj = new DAOAdResponse();
				} else if (type.equals("DAOAdData"))
				{
					retObj = new DAOAdData();
				} else if (type.equals("VersionInfo"))
				{
					retObj = StoreMgr.VersionStore.CreateVersionInfo();
				} else if (type.equals("DAOADTPropError"))
				{
					retObj = new DAOADTPropError();
				} else if (type.equals("DAOADTPollQuestion"))
				{
					retObj = new DAOADTPollQuestion();
				} else if (type.equals("DAOADTPollOption"))
				{
					retObj = new DAOADTPollOption();
				}

				else if (type.equals("DAOADTPollResult"))
				{
					retObj = new DAOADTPollResult();
				}
			}

			// An unknown type name leaves retObj null, so fromJSON is skipped and null is
			// returned.
			if (retObj != null)
			{
				retObj.fromJSON(jsonObj);
			}

			// For DAOIDM the caller gets the object returned by getInner, not the DAOIDM itself.
			// The cast throws ClassCastException if that object is not an IWebResponseParam.
			if (isIDM)
			{
				idm = (DAOIDM) retObj;
				retObj = (IWebResponseParam) idm.getInner();
			}

			return retObj;

		} catch (JSONException je)
		{
			// Callers get null both here and for an unknown type, so the return value alone does
			// not tell the two cases apart.
			RenvoliaException.InnerException(je);
			Trace.WriteInfo("JSONSerializer.constructObject", "Exception "
					+ je.toString());
			return null;
		}
	}

}
