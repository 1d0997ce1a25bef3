/*
 * Ad data that round-trips through text: fromJSON and toJSONString use the same ten keys, with the
 * image bytes passed through Utilities.Decode and Encode, so the ad store can save an ad and
 * rebuild it. Neither method sets the four bitmap fields.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Utilities;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * An advertisement. toJSONString is what the ad store keeps; fromJSON reads it back. The
 * _imgBitmap fields hold platform bitmaps and are not stored; _imgdata is stored as Base64.
 */
public class DAOAdData implements IWebResponseParam
{
    public int _AdvertiserID;
    public int _Class;
    public String _Name;
    public String _LinkURL;
    public String _AlternateText;
    public String _ImageURL;
    public String _ImageURL2;
    public String _ImageURL3;
    public String _ImageURL4;
    public byte[] _imgdata;
    /**
     * fromJSON leaves the bitmaps untouched, so a freshly built ad has null here until platform
     * code sets them.
     */
    public Object _imgBitmap;
    public Object _imgBitmap2;
    public Object _imgBitmap3;
    public Object _imgBitmap4;

    public void fromJSON(JSONObject jsonObj) throws JSONException
    {
        _AdvertiserID = jsonObj.optInt("_AdvertiserID");
        _Class = jsonObj.optInt("_Class");
        _Name = jsonObj.optNullableString("_Name");
        _LinkURL = jsonObj.optNullableString("_LinkURL");
        _AlternateText = jsonObj.optNullableString("_AlternateText");
        _ImageURL = jsonObj.optNullableString("_ImageURL");
        _ImageURL2 = jsonObj.optNullableString("_ImageURL2");
        _ImageURL3 = jsonObj.optNullableString("_ImageURL3");
        _ImageURL4 = jsonObj.optNullableString("_ImageURL4");
        String img = jsonObj.optNullableString("_imgdata");
        // When img is null, Decode is skipped and _imgdata is null.
        _imgdata = (img == null) ? null : Utilities.Decode(img);
    }

    public String toJSONString()
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("_AdvertiserID", _AdvertiserID);
            jsonObject.put("_Class", _Class);
            // put with a null value removes the key, so null strings and a null image are left out
            // of the text rather than written as JSON null.
            jsonObject.put("_Name", _Name);
            jsonObject.put("_LinkURL", _LinkURL);
            jsonObject.put("_AlternateText", _AlternateText);
            jsonObject.put("_ImageURL", _ImageURL);
            jsonObject.put("_ImageURL2", _ImageURL2);
            jsonObject.put("_ImageURL3", _ImageURL3);
            jsonObject.put("_ImageURL4", _ImageURL4);
            jsonObject.put("_imgdata", (_imgdata == null) ? null : Utilities.Encode(_imgdata));
            return jsonObject.toString();
        }
        catch (JSONException e)
        {
            // A JSONException is reported through RenvoliaException.InnerException and null is
            // returned, so a caller storing the result must expect null.
            RenvoliaException.InnerException(e);
            return null;
        }
    }
}
