/*
 * Persists application data in named sub-stores of a single device store, which init fetches from
 * the application's device factory; every other method needs init to have run first. Each nested
 * class looks up its sub-store by name on every call and stores string values: ads as JSON, images
 * as encoded text, layouts as strings, and version dates under "<objectType>_<id>" keys.
 * CredentialStore caches the user name and login status in static fields, while the password is
 * read from the store on each call. FilterResultStore runs SQL provided by the offline helper
 * against the filter-result sub-store. LayoutStore depends on VersionStore's key format to drop a
 * layout's version entry when the stored layout cannot be parsed.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTLayout;
import renvolia.mobile.framework.serialization.DAOAdData;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.JSONSerializer;
import renvolia.mobile.framework.ui.Layout;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class StoreMgr {
	/**
	 * Root store shared by all nested classes; each of them dereferences it, so any call before
	 * init throws NullPointerException.
	 */
	static IDevStore _devStore = null;

	public static void init() throws Exception {
		_devStore = Application.getTheApp().GetDeviceFactory().GetStore();
	}

	public static IDevStore getDevStore() {
		return _devStore;
	}

	/**
	 * A root store of size 0 counts as the first run; any stored entry makes this false.
	 */
	public static boolean isFirstRun() {
		return (_devStore.GetStoreSize() > 0) ? false : true;
	}

	public static class AdvtStore {

		/**
		 * Ads are keyed by their decimal id, so ad 12 is stored under "12", as JSON text.
		 */
		public static void Persist(int adid, DAOAdData advt) {
			IDevStore store = (IDevStore) _devStore.Get("advtstore");
			store.Set(Integer.toString(adid), advt.toJSONString());
		}

		public static DAOAdData GetAdvt(int id) {
			IDevStore store = (IDevStore) _devStore.Get("advtstore");
			Object o = store.Get(Integer.toString(id));
			// A missing key gives null without any parsing; otherwise the stored JSON is rebuilt
			// as a DAOAdData.
			return (DAOAdData) ((o == null) ? null : JSONSerializer
					.constructObjectFromWebResponse((String) o,
							"DAOAdData"));
		}

		public static void Drop(int id) {
			IDevStore store = (IDevStore) _devStore.Get("advtstore");
			store.Drop(Integer.toString(id));
		}

		/**
		 * Rewrites the whole ad record with the new image bytes. If no ad exists for the id,
		 * GetAdvt returns null and the assignment below throws NullPointerException.
		 */
		public static void UpdateImage(int id, byte[] imgdata) {
			DAOAdData addata = GetAdvt(id);
			addata._imgdata = imgdata;
			Drop(id);
			Persist(id, addata);
		}

		public static Vector GetAds() {
			IDevStore adstore = (IDevStore) _devStore.Get("advtstore");
			// The result order follows Hashtable key enumeration, which is unspecified, so the
			// returned ads are not sorted by id.
			Hashtable h = (Hashtable) adstore.GetAll();
			Vector v = new Vector();
			Enumeration enu = h.keys();
			while (enu.hasMoreElements()) {
				String key = (String) enu.nextElement();
				Object value = h.get(key);
				if (value != null) {
					DAOAdData addata = (DAOAdData) JSONSerializer
							.constructObjectFromWebResponse((String) value,
									"DAOAdData");
					v.addElement(addata);
				}
			}
			return v;
		}

	}

	/**
	 * The user name and login status are cached in static fields; the cache holds only until Reset
	 * clears it or a Store method overwrites it.
	 */
	public static class CredentialStore {

		private static String CREDKEY = "credential";

		private static String _User = null;
		private static String _loginStatus = null;

		public static void Reset() {
			IDevStore store = (IDevStore) _devStore.Get("credentialstore");
			// Clears the cached fields together with the store, so the next getter reads the
			// now-reset store again.
			store.Reset();
			_User = null;
			_loginStatus = null;
		}

		public static void StoreUser(String value) {
			_User = value;
			IDevStore store = (IDevStore) _devStore.Get("credentialstore");
			store.Set("UserName", value);
		}

		public static void StorePassword(String value) {
			IDevStore store = (IDevStore) _devStore.Get("credentialstore");
			store.Set("Password", value);
		}

		public static void UpdatePassword(String value) {
			IDevStore store = (IDevStore) _devStore.Get("credentialstore");
			store.Update("Password", value);
		}

		public static String GetUser() {
			// Lazy load: a missing entry is cached as an empty string, so after the first call the
			// store is not read again until Reset or StoreUser changes the cache.
			if (_User == null) {
				IDevStore store = (IDevStore) _devStore.Get("credentialstore");
				String data = (String) store.Get("UserName");
				if (data == null) {
					data = "";
				}
				_User = data;
			}
			return _User;
		}

		public static String GetPassword() {
			IDevStore store = (IDevStore) _devStore.Get("credentialstore");
			String data = (String) store.Get("Password");
			if (data == null) {
				data = "";
			}
			return data;
		}

		public static void StoreLoginStatus(String value) {
			_loginStatus = value;
			IDevStore store = (IDevStore) _devStore.Get("credentialstore");
			store.Update("LoginStatus", value);
		}

		public static String LastLoginStatus() {
			if (_loginStatus == null) {
				IDevStore store = (IDevStore) _devStore.Get("credentialstore");
				String data = (String) store.Get("LoginStatus");
				if (data == null) {
					data = "";
				}
				_loginStatus = data;
			}
			return _loginStatus;
		}
	}

	public static class FilterResultStore {

		public static void Persist(DAOFilterRunInfo runinfo, String result) {
		}

		public static DAOInstanceData GetResult(DAOFilterRunInfo runinfo) {
			IDevStore store = (IDevStore) _devStore.Get("filterresstore");
			// Removes every "[SW]" marker from the filter's local SQL before running it; the group
			// and the attached SQL come from the offline helper for the same FilterId.
			String sql = Utilities.replace(Application.getTheOfflineHelper().getLocalSQL(runinfo.FilterId), "[SW]", "");
			DAOADTGroup group = Application.getTheOfflineHelper().getGroup(runinfo.FilterId);
			DAOInstanceData instdata = null;
			String attSql = Application.getTheOfflineHelper().getAttLocalSQL(runinfo.FilterId);
			try {
				// local SQL may be prefixed as "ACT:<action>;SQL:<sql>"
				int actionIndex = sql.indexOf("ACT:");
				// For example, "ACT:a;SQL:select 1" has ";SQL:" at index 5, so substring(10)
				// leaves "select 1"; SQL without the prefix at index 0 is used as is.
				if (actionIndex == 0) {
					int sqlIndex = sql.indexOf(";SQL:");
					sql.substring(4, sqlIndex);
					sql = sql.substring(sqlIndex + 5);
				}
				instdata = store.getRowsForLocalSQL(sql, runinfo, group);
				if (attSql != null) {
					// The attached SQL can hold several statements separated by "@#"; each runs in
					// order on the root store, after the rows have been fetched.
					String[] attSqlArray = Utilities.split_Str(attSql, "@#");
					for (int i = 0; i < attSqlArray.length; i++) {
						_devStore.execRawSql(attSqlArray[i], null, runinfo);
					}
				}
			} catch (Exception ex) {
				RenvoliaException.InnerException(ex);
			}
			return instdata;
		}

		public static DAOInstanceData GetRowsForRawSQL(String sql, String[] whereArgs) {
			IDevStore store = (IDevStore) _devStore.Get("filterresstore");
			DAOInstanceData instdata = null;
			try {
				String userid = Application.getTheLM().getData(Constants.Property.PROP_USERID);
				// The whole statement is lowercased before "@ctx" is replaced, so "WHERE U=@CTX"
				// becomes "where u=" followed by the user id; literals in the SQL are lowercased
				// too.
				instdata = store.getRowsForRawSQL(Utilities.replace(sql.toLowerCase(), "@ctx", userid), whereArgs);
			} catch (Exception ex) {
				RenvoliaException.InnerException(ex);
			}
			return instdata;
		}
	}

	public static class ImageStore {
		public static void Persist(String url, byte[] imgData) {
			try {
				// Image bytes are encoded to text with Utilities.Encode, and GetImage decodes them
				// with Utilities.Decode. Images are keyed by their URL, and a failure while saving
				// is reported but not rethrown.
				String img = Utilities.Encode(imgData);
				IDevStore store = (IDevStore) _devStore.Get("imagestore");
				store.Set(url, img);
			} catch (Exception e) {
				RenvoliaException.InnerException(e);
			}
		}

		public static byte[] GetImage(String url) {
			IDevStore store = (IDevStore) _devStore.Get("imagestore");
			Object o = store.Get(url);
			return (o == null) ? null : Utilities
					.Decode((String) o);
		}

			public static void Drop(String url) {
			IDevStore store = (IDevStore) _devStore.Get("imagestore");
			store.Drop(url);
		}
	}

	public static class LayoutStore {
		public static void Persist(int layoutid, String strlayout) {
			IDevStore layoutstore = (IDevStore) _devStore.Get("layoutstore");
			layoutstore.Set(Integer.toString(layoutid), strlayout);
		}
		/**
		 * Takes a string while Persist and Drop take an int; the keys are decimal strings, so "42"
		 * matches layout 42.
		 */
		public static boolean hasLayout(String layoutid) {
			IDevStore layoutstore = (IDevStore) _devStore.Get("layoutstore");
			return layoutstore.hasKey(layoutid);
		}

		public static void Drop(int layoutid) {
			IDevStore layoutstore = (IDevStore) _devStore.Get("layoutstore");
			layoutstore.Drop(Integer.toString(layoutid));
		}

		public static int GetLayoutStoreSize() {
			IDevStore layoutstore = (IDevStore) _devStore.Get("layoutstore");
			return layoutstore.GetStoreSize();
		}
		
		/**
		 * A layout that parses is also registered with the layout manager through addLayout before
		 * it is returned; a missing key returns null with no side effects.
		 */
		public static Layout getLayoutFromStore(String strlayoutid){
			
			IDevStore layoutstore = (IDevStore) _devStore.Get("layoutstore");
			String strlayout = (String) layoutstore.Get(strlayoutid);
			if(strlayout==null){
				return null;
			}
			else{
				try {
					DAOADTLayout layoutmodel = new DAOADTLayout();
					layoutmodel.fromString(strlayout);
					Layout layout = new Layout(layoutmodel.Layout,layoutmodel.Composites);
					Application.getTheLM().addLayout(layout);
					return layout;
				} catch (JSONException e) {
					RenvoliaException.InnerException(e);
					e.printStackTrace();
					//if the stored layout can't be parsed, drop it along with its version entry
					VersionStore.Drop(Integer.toString(Constants.ObjectIds.LAYOUT).concat("_").concat(strlayoutid));
					Drop(Integer.parseInt(strlayoutid));
					return null;
				}
			}
		}

	}

	public static class VersionStore {
		/**
		 * Shared enclosing instance, needed because VersionInfo is an inner class that cannot be
		 * created from a static method without one.
		 */
		static VersionStore _vs = new VersionStore();

		public class VersionInfo extends WebRequestParam implements
				IWebResponseParam {
			public int _objectType;
			public int _id;
			public String _date;

			public VersionInfo() {
			};// default constructor

			public VersionInfo(int objectType, int id, String date) {
				_objectType = objectType;
				_id = id;
				_date = date;
			}

			public JSONObject toJSON() throws JSONException {
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("_objectType", _objectType);
				jsonObject.put("_id", _id);
				jsonObject.put("_date", _date);
			    return jsonObject;
			}

			public void fromJSON(JSONObject jsonObject) throws JSONException {
				_objectType = jsonObject.getInt("_objectType");
				_id = jsonObject.getInt("_id");
				// _date may come back null here, while _objectType and _id must be present in the
				// JSON.
				_date = jsonObject.getNullableString("_date");
			}
		}

		public static VersionInfo CreateVersionInfo() {
			return _vs.new VersionInfo();
		}

		public static void Persist(String id, VersionInfo vf) {
			// Only the date is stored; the object type and id live in the key itself.
			Persist(id, vf._date);
		}

		public static void Persist(String id, String data) {
			IDevStore store = (IDevStore) _devStore.Get("versionstore");
			store.Set(id, data);
		}

		/**
		 * Only _date is filled in: _objectType and _id stay 0, and _date is null when no entry
		 * exists for the id.
		 */
		public static VersionInfo GetVersionInfo(String id) {

			VersionStore vs = new VersionStore();
			VersionInfo vf = vs.new VersionInfo();
			vf._date = Get(id);
			return vf;
		}

		public static String Get(String id) {
			IDevStore store = (IDevStore) _devStore.Get("versionstore");
			return (String) store.Get(id);
		}

		public static void Drop(String id) {
			IDevStore store = (IDevStore) _devStore.Get("versionstore");
			store.Drop(id);
		}

		public static Vector GetVersionInfoTable(int objectId) {
			//objectId is the object type, stored as the key prefix before "_"
			IDevStore versionstore = (IDevStore) _devStore.Get("versionstore");
			Hashtable h = (Hashtable) versionstore.GetAll();
			Vector v = new Vector();
			Enumeration enu = h.keys();
			while (enu.hasMoreElements()) {
				String key = (String) enu.nextElement();
				Object value = h.get(key);
				if (value != null) {
					String[] split = Utilities.split_Str(key, "_");
					// A key such as "7_15" gives object type 7 and instance id 15, and it is kept
					// only when 7 equals objectId.
					int objecttype = Integer.parseInt(split[0]);
					if (objectId == objecttype) {
						int instanceid = Integer.parseInt(split[1]);
						String val = (String) value;
						VersionInfo vf = CreateVersionInfo();
						vf._date = val;
						vf._objectType = objecttype;
						vf._id = instanceid;
						v.addElement(vf);
					}
				}
			}
			return v;

		}

	}

}
