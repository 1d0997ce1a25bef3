/*
 * Loads advertisement rows from the local store, keeps the rotating ads in a Vector and one class
 * 3 ad aside, and fetches up to four images per ad asynchronously. Init clears and refills the
 * list, then asks ImageMgr for each image with a cookie carrying the advertiser id and slot
 * number. ImageMgr calls back Notify, which decodes the cookie and passes the bytes to SetImage to
 * fill the matching bitmap slot. GetAd hands out the listed ads in turn and falls back to a
 * bundled default ad while the list is empty. The constructor needs Application's device app to be
 * set already.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOAdConfig;
import renvolia.mobile.framework.serialization.DAOAdData;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Vector;

public class AdMgr implements INotify {
    /**
     * Decodes the bytes into the bitmap slot named by index (1 to 4); any other index, or null
     * bytes, changes nothing. An id equal to the kept-aside ad's id goes to that ad. Otherwise the
     * first listed ad with that id gets the bitmap and the loop stops, so duplicate ids leave
     * later ads without it.
     */
    private void SetImage(int id, byte[] bytecodes, int index) {
        if (bytecodes != null) {
            if(_defaultPtAd._AdvertiserID!=id)
            {
                for(int i=0;i<_ads.size();i++)
                {
                    DAOAdData advt=(DAOAdData)_ads.elementAt(i);
                    if(advt._AdvertiserID==id)
                    {   
                        if(index==1)
                        {
                            advt._imgBitmap = Application.getTheApp().GetDeviceFactory().GetUtil().getBitmap(bytecodes);
                        }                    
                        else if(index==2)
                            advt._imgBitmap2 = Application.getTheApp().GetDeviceFactory().GetUtil().getBitmap(bytecodes);
                        else if(index==3)
                            advt._imgBitmap3 = Application.getTheApp().GetDeviceFactory().GetUtil().getBitmap(bytecodes);
                        else if(index==4)
                            advt._imgBitmap4 = Application.getTheApp().GetDeviceFactory().GetUtil().getBitmap(bytecodes);
                        break;
                    }
                }
                
            }
            else
            {
                if(index==1)
                    _defaultPtAd._imgBitmap = Application.getTheApp().GetDeviceFactory().GetUtil().getBitmap(bytecodes);
                else if(index==2)
                    _defaultPtAd._imgBitmap2 = Application.getTheApp().GetDeviceFactory().GetUtil().getBitmap(bytecodes);
                else if(index==3)
                    _defaultPtAd._imgBitmap3 = Application.getTheApp().GetDeviceFactory().GetUtil().getBitmap(bytecodes);
                else if(index==4)
                    _defaultPtAd._imgBitmap4 = Application.getTheApp().GetDeviceFactory().GetUtil().getBitmap(bytecodes); 
            }
        }
    }

    public void Init() {
        DAOInstanceData idata = null;
        String[] param = null;
        try {
            // The query has no placeholders, so the parameters stay null. A failure after the
            // clear below, such as a non-numeric cId, is caught at the end and leaves only the
            // rows read so far.
            idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(ADOBJSELECT, param);
            synchronized (_Lock) {
                // Cleared first so a repeated Init replaces the ads rather than appending to them.
                _ads.removeAllElements();
                if (idata.RecordList != null) {
                    int size = idata.RecordList.size();
                    for (int i = 0; i < size; i++) {
                        DAOAdData ad = new DAOAdData();
                        // Columns are read by position in ADOBJSELECT's order: id, class, name,
                        // link, alt text, then four image URLs.
                        int column = 0;
                        DAOInstanceData row = (DAOInstanceData) idata.RecordList.elementAt(i);
                        DAOPropertyData propdata = (DAOPropertyData) row.DataList.elementAt(column++);
                        ad._AdvertiserID = Integer.parseInt(propdata.Value);
                        propdata = (DAOPropertyData) row.DataList.elementAt(column++);
                        // An empty or null class leaves _Class at its default; only the value 3
                        // sets the ad aside.
                        if (propdata.Value != null && propdata.Value.length() > 0) {
                            ad._Class = Integer.parseInt(propdata.Value);
                        }
                        propdata = (DAOPropertyData) row.DataList.elementAt(column++);
                        ad._Name = propdata.Value;

                        propdata = (DAOPropertyData) row.DataList.elementAt(column++);
                        ad._LinkURL = propdata.Value;

                        propdata = (DAOPropertyData) row.DataList.elementAt(column++);
                        ad._AlternateText = propdata.Value;

                        propdata = (DAOPropertyData) row.DataList.elementAt(column++);
                        ad._ImageURL = propdata.Value;
                        
                         propdata = (DAOPropertyData) row.DataList.elementAt(column++);
                        ad._ImageURL2 = propdata.Value;
                        
                        propdata = (DAOPropertyData) row.DataList.elementAt(column++);
                        ad._ImageURL3 = propdata.Value;
                        
                         propdata = (DAOPropertyData) row.DataList.elementAt(column++);
                        ad._ImageURL4 = propdata.Value;
                        
                        // A class 3 ad replaces the one made in the constructor instead of joining
                        // the rotation; with several such rows the last one wins.
                        if (ad._Class == 3) {
                            _defaultPtAd = ad;
                        } else
                            _ads.addElement(ad);
                            // These requests run for every row, the class 3 ad included, because
                            // the else covers only addElement. Context2 is the slot number that
                            // Notify parses back for SetImage.
                            ImageMgr.getImage(new Cookie("GET_IMAGE", Integer.toString(ad._AdvertiserID),"1"), ad._ImageURL, this);
                            ImageMgr.getImage(new Cookie("GET_IMAGE", Integer.toString(ad._AdvertiserID),"2"), ad._ImageURL2, this);
                            ImageMgr.getImage(new Cookie("GET_IMAGE", Integer.toString(ad._AdvertiserID),"3"), ad._ImageURL3, this);
                            ImageMgr.getImage(new Cookie("GET_IMAGE", Integer.toString(ad._AdvertiserID),"4"), ad._ImageURL4, this);
                        
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DAOAdData GetPtAd() {
        return _defaultPtAd;
    }

    public DAOAdData GetDefaultAd() {
        return _defaultAd;
    }
    
    /**
     * Round-robin: with 3 ads and _index at 4, 4 % 3 = 1 picks the second ad and _index becomes 5.
     */
    public DAOAdData GetAd(int layoutid, String context, int ad) {
        DAOAdData advt = null;
        synchronized (_ads) {
            if (_ads.size() == 0)
                advt = _defaultAd;
            else {
                int index = _index % _ads.size();
                _index++;
                advt = (DAOAdData) _ads.elementAt(index);
            }

        }
        return advt;
    }

    /**
     * Fallback ads come from bundled images: _defaultAd, with the default click URL, serves GetAd
     * while no ads are listed, and _defaultPtAd stands until Init finds a class 3 row.
     */
    public AdMgr() {
        _defaultAd = new DAOAdData();
        _defaultAd._imgBitmap = Application.getTheApp().GetDeviceFactory().GetUtil().getBitmapResource("samplesponsor.png");
        _defaultAd._LinkURL=ConstantString.STR_DEFAULT_ADCLICKURL;

        _defaultPtAd = new DAOAdData();
        _defaultPtAd._imgBitmap = Application.getTheApp().GetDeviceFactory().GetUtil().getBitmapResource("sponsor.png");
    }

    private static String ADOBJSELECT = "SELECT cId, cClass, cName,cLinkURL,cAltText,cImageURL,cImageURL2,cImageURL3,cImageURL4 from Advertisement";
    /**
     * Static, so a single lock is shared by all AdMgr instances; Init holds it while rebuilding
     * _ads.
     */
    private static Object _Lock = new Object();
    DAOAdConfig adconfig;
    DAOAdData _defaultAd = null;
    DAOAdData _defaultPtAd = null;
    Vector _ads = new Vector();
    @Override
    public void Notify(ExecutionContext ctx, Response resp) {
        try {
            Cookie cookie = (Cookie) ctx.getCookie();
            cookie.getMethod();
            int id = Integer.parseInt(cookie.getContext1());
            int index= Integer.parseInt(cookie.getContext2().toString());
            byte bytecodes[] = (byte[]) resp.getRetObject();
            SetImage(id, bytecodes,index);
        } catch (Exception e) {
            Trace.WriteInfo("AdMgr.Notify", e.getMessage());
        }
    }

    /**
     * Rotation counter for GetAd; it only grows and is reduced modulo the list size when used.
     */
    int _index = 0;
}
