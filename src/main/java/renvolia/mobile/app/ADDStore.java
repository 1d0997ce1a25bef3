/*
 * Keeps the app's SQLite database in the file given by ADDConstants.Path.getDBPath, which needs a
 * mounted SD card. On first use the file is unpacked from a zipped asset, and asset SQL scripts
 * are run when SQLiteOpenHelper asks for an upgrade. ADDStore hands out six named ADDInnerStore
 * objects, each backed by a table of the same name with autoid, id, data and access columns. Each
 * one acts as a string key-value store whose lookups stamp the access time. Filter queries and raw
 * statements go through the filterresstore inner store, which rewrites @P, @Pm and @ctx names into
 * positional arguments before binding. Batch writes and deletes each run in one transaction under
 * the shared lock object.
 */
package renvolia.mobile.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import renvolia.mobile.app.ui.ADDConfirmation;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.IDevStore;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The outer store owns the SQLiteOpenHelper lifecycle. Its Get maps a module name to one of the
 * inner stores declared below.
 */
@SuppressWarnings({"serial", "static-access"})
public class ADDStore extends SQLiteOpenHelper implements IDevStore
{
	// One inner store per table, all created in the constructor and looked up by table name
	// through Get.
	ADDInnerStore _addlayoutstore = null;
	ADDInnerStore _addimgstore = null;
	ADDInnerStore _addcredstore = null;
	ADDInnerStore _addadvtstore = null;
	ADDInnerStore _addversionstore = null;
	ADDInnerStore _filterresstore = null;

	// Shared by updateData, deleteData and ADDInnerStore.exec, so their transactions on the one
	// database run one at a time.
	Object lock = new Object();

    // Handed to SQLiteOpenHelper, which calls onUpgrade when the opened file carries a lower user
    // version than this.
    private static final int DATABASE_VERSION = 1;

    // Asset name of the zip archive whose entry is unpacked into the database file by
    // copyDataBase.
    private static final String DATABASE_ZIP_NAME = "RenvoliaStore.jet";

    // Used for the asset manager in copyDataBase and onUpgrade.
    private final Context mContext = (Context) Application.getTheApp();

    /**
     * Constructor
     * Opens the store database, copying the bundled one from the assets when it is missing,
     * and creates the inner stores.
     */
    public ADDStore(int layoutLimit, int imageLimit, int advtLimit) throws Exception
    {
        // The helper is bound to the same file that checkDataBase probes and copyDataBase writes.
        super((Context) Application.getTheApp(), ADDConstants.Path.getDBPath().getPath(), null, DATABASE_VERSION);

        try
        {
            // The bundled file must be in place before any inner store queries it. Any failure
            // propagates, so no ADDStore is built when the copy fails.
            createDataBase();
        } catch (IOException ioe)
        {
            throw ioe;
        }

        // The limits are only stored in each inner store's _limit. credentialstore is fixed at 3,
        // and versionstore and filterresstore get -1.
        _addlayoutstore  = new ADDInnerStore("layoutstore" ,layoutLimit,this);
        _addimgstore  = new ADDInnerStore("imagestore",imageLimit,this);
        _addcredstore = new ADDInnerStore("credentialstore",3,this);
        _addadvtstore= new ADDInnerStore("advtstore", advtLimit,this);
        _addversionstore= new ADDInnerStore("versionstore",-1,this);

        _filterresstore= new ADDInnerStore("filterresstore",-1,this);

    }

    public void closeDataBase()
    {
    }

    /**
     * Creates an empty database on the system and rewrites it with your own database.
     * */
    public void createDataBase() throws Exception
    {
        // A file that cannot be opened read-only counts as missing and is copied again from the
        // assets.
        boolean dbExist = checkDataBase();

        if(!dbExist)
        {
            //By calling this method and empty database will be created into the default system path
               //of your application so we are going to be able to overwrite that database with our database.
        	SQLiteDatabase db = this.getReadableDatabase();
        	// The helper's handle is closed before the copy, so the file is overwritten while this
        	// class holds no open handle to it.
        	db.close();

        	try
			{
        		// Any copy failure leaves no database file behind and propagates to the
        		// constructor.
        		copyDataBase();
			}
        	catch (IOException e)
			{
        		throw e;
			}
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() throws RenvoliaException
    {
    	SQLiteDatabase checkDB = null;
    	try
		{
    		// This exception is caught by the catch just below, so an unmounted card is only
    		// logged and makes the method return false, as a missing file would.
    		if(!ADDUtil.isSDCardMounted())
    		{
    			throw new SQLiteException("Could not open Database. Please check if SDCard is present. Exiting application...");
    		}
    		// The two flags are distinct bits, so adding them equals or-ing them. Opening
    		// read-only without a create flag means the probe never creates the file.
    		checkDB = SQLiteDatabase.openDatabase(ADDConstants.Path.getDBPath().getPath(), null, SQLiteDatabase.OPEN_READONLY + SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    	}
		catch(SQLiteException e)
		{
			Trace.WriteInfo("checkDataBase", e.getMessage());
		}

    	if(checkDB != null)
		{
			checkDB.close();
    	}

    	return  checkDB != null ? true : false;
    }

    // The boolean returned by File.delete is not checked. A SecurityException is reported through
    // RenvoliaException.InnerException and swallowed, so copyDataBase still rethrows its own
    // exception afterwards.
    private void deleteFile(File destFile)
    {
    	try{
			destFile.delete();
		}
		catch (SecurityException se)
		{
			se.printStackTrace();
			RenvoliaException.InnerException(se);
		}
    }

    /**
     * Copies your database from your local assets folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * */
    private void copyDataBase() throws Exception
    {
		InputStream dbIn = null;
		ZipInputStream dbZipIn = null;
		OutputStream dbOut = null;

        //Open your local db as the input stream
    	File f = null;
    	try
		{
			// Unlike checkDataBase, an unmounted card here goes to the catch below, which deletes
			// the file and rethrows.
			if(!ADDUtil.isSDCardMounted())
			{
				throw new Exception("Could not open Database. Please check if SDCard is present. Exiting application...");
			}

			dbIn = mContext.getAssets().open(DATABASE_ZIP_NAME);

			dbZipIn = new ZipInputStream(new BufferedInputStream(dbIn));
			ZipEntry ze;

			// Every entry is written to the same path through a fresh FileOutputStream that
			// truncates it. With several entries, only the last one's bytes remain.
			while ((ze = dbZipIn.getNextEntry()) != null)
			{
				f = ADDConstants.Path.getDBPath();

				dbOut = new FileOutputStream(f);

				//transfer  bytes from the dbzipIn file to the output file
				byte[] buffer = new byte[1024];

				int length;

				// ZipInputStream.read returns -1 at the end of the current entry, so this loop
				// copies exactly one entry, 1024 bytes at a time.
				while ((length = dbZipIn.read(buffer))!=-1)
				{
					dbOut.write(buffer, 0, length);
				}

				//Close the streams
				dbOut.flush();
				dbOut.close();
			}
		}
		catch(Exception ex)
		{
			// Every failure removes the half-written file and propagates. One whose message
			// mentions "space" also tells the user that the disk is full.
			if(ex.getMessage() != null && (ex.getMessage().indexOf("space"))!=-1)
			{
				// The status message is only shown to the user; the exception still goes on to the
				// rethrow below.
				ADDConfirmation.postStatus("Could not copy database to SDCard.Insufficient Disk space.");
			}

			Trace.WriteInfo("ADDStore.copyDataBase", ex.getMessage());
			deleteFile(ADDConstants.Path.getDBPath()); //delete the dbFile to deal with half copy issue.
			throw  ex;
		}
		finally
		{
			// Closing dbZipIn also closes the buffered stream it wraps; dbIn is then closed too.
			if(dbOut != null)
			{
				dbOut.close();
			}

			if(dbZipIn != null)
			{
				dbZipIn.close();
			}

			if(dbIn!=null)
			{
				dbIn.close();
			}
		}
    }

    // Splitting a script on ';' leaves empty or blank pieces, such as the text after the last
    // semicolon. Those are skipped rather than passed to execSQL.
    private void execMultipleSQL(SQLiteDatabase db, String[] sql)
    {
        for( String s : sql )
            if (s.trim().length()>0)
                db.execSQL(s);
    }

    // Nothing is built here; createDataBase replaces the freshly created empty file with the
    // bundled copy straight afterwards.
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    /* Read and exec UpdateSql*/
    String dbUpdaterSql;

        // The update script is named after both versions, each lowered by one
        int vers1,vers2;
        vers1 = oldVersion -1;
        vers2 = newVersion -1;

        // For an upgrade from 2 to 3, this reads the asset RenvoliaStore_Update_1_2.sql.
        String DBUpdateSQlFile = String.format("RenvoliaStore_Update_%d_%d.sql",vers1,vers2);

        InputStreamReader sqlStreamReader = null;
        try
        {
            // A missing asset lands in the IOException catch. The method then returns without
            // touching the database, so the Config version row stays as it was.
            sqlStreamReader = new InputStreamReader(this.mContext.getAssets().open(DBUpdateSQlFile), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e("ADDStore", "Failed to read DBUpdateSql", e);
            return;
        }
        catch (IOException e)
        {
            Log.e("ADDStore", "Failed to read DBUpdateSql", e);
            return;
        }

        BufferedReader br = new BufferedReader(sqlStreamReader);

        try {
            StringBuilder stringBuilder = new StringBuilder();
            int read, numberOfChars = 1024;
            char[] buffer = new char[numberOfChars];
            // BufferedReader.read returns -1 at end of stream, so the loop gathers the whole
            // script before any statement runs.
            while ((read = br.read(buffer)) > 0) {
                stringBuilder.append(buffer, 0, read);
            }
            dbUpdaterSql = stringBuilder.toString();
        }
        catch (IOException e)
        {
            Log.e("ADDStore", "Failed to read DBUpdateSql", e);
            return;
        }

        // An empty script also returns before the version row is written.
        if (dbUpdaterSql==null || dbUpdaterSql.length()==0)
            return;

        // Statements run one by one in script order. A semicolon inside a statement's text would
        // cut it into two pieces.
        String[] updateDBSqls = dbUpdaterSql.split(";");
        execMultipleSQL(db, updateDBSqls);

        // Update the DB version
        ContentValues values = new ContentValues();
        // Factor in that we offset the db version at index zero
        values.put("Id", Integer.toString(Constants.ConfigId.CONFIG_ID_DB_VERSION));
        values.put("Value", Integer.toString(vers2));
        // replace inserts the Config row or replaces the one with the same key. For an upgrade
        // from 2 to 3, Value becomes "2".
        db.replace("Config", null, values);

        try
        {
            if(sqlStreamReader != null)
                sqlStreamReader.close();
            if(br != null)
                br.close();
        }
        catch (IOException e)
        {
        }
    }

    private void set(Object o, long k, Object v)
	{
	}

	private Object get(Object o, long k)
	{
		return null;
	}

	/* ##############

	**outer layer

	####################

	*/

	@Override
	public Object Get(String ModuleName)
	{
		// Matching is exact and case-sensitive, and an unknown name gives null. A null ModuleName
		// throws NullPointerException from compareTo.
		return ModuleName.compareTo("layoutstore") == 0 ? _addlayoutstore :
			   ModuleName.compareTo("imagestore") == 0 ? _addimgstore :
			   ModuleName.compareTo("credentialstore") == 0 ? _addcredstore :
			   ModuleName.compareTo("advtstore") == 0 ? _addadvtstore :
			   ModuleName.compareTo("versionstore") == 0 ? _addversionstore :
				ModuleName.compareTo("filterresstore") == 0 ? _filterresstore :
			   null;
	}
	@Override
	public void Set(String ModuleName, Object data)
	{
	}

	@Override
	public void Update(String key, Object value)
	{
	}

	@Override
	public Object GetAll()
	{
		return null;
	}

	@Override
	public void Reset()
	{
	    // Clears the tables of five inner stores; filterresstore is not among them.
	    if(_addlayoutstore != null)
        {
            _addlayoutstore.Reset();
        }

	    if(_addimgstore != null)
        {
            _addimgstore.Reset();
        }

        if(_addcredstore != null)
        {
            _addcredstore.Reset();
        }

        if(_addadvtstore != null)
        {
            _addadvtstore.Reset();
        }

        if(_addversionstore != null)
        {
            _addversionstore.Reset();
        }
	}

	@Override
	public void Drop(String ModuleName)
	{
	}

	public int GetStoreSize()
    {
        // Sums the row counts of the same five stores. A store whose count fails adds 0, because
        // ADDInnerStore.GetStoreSize returns 0 on any exception.
        int size = 0;

        if(_addlayoutstore != null)
        {
            size += _addlayoutstore.GetStoreSize();
        }

        if(_addimgstore != null)
        {
            size += _addimgstore.GetStoreSize();
        }

        if(_addcredstore != null)
        {
            size += _addcredstore.GetStoreSize();
        }

        if(_addadvtstore != null)
        {
            size += _addadvtstore.GetStoreSize();
        }

        if(_addversionstore != null)
        {
            size += _addversionstore.GetStoreSize();
        }

        return size;
    }

	public boolean hasKey(String ModuleName)
	{
		return false;
	}



	public DAOInstanceData getRowsForLocalSQL(String query, DAOFilterRunInfo ri, DAOADTGroup adtd) throws Exception
	{
		// Paging, filter arguments and the mapping of columns to fields are all handled by
		// filterresstore.
		return _filterresstore.getRowsForLocalSQL(query,ri,adtd);
	}



	@Override
	public void updateData(int objid,DAOInstanceData datalist,String sql)
	{

		// The handle is fetched before taking the lock. The whole batch then runs inside one
		// transaction.
		SQLiteDatabase db = this.getWritableDatabase();
		synchronized(lock)
		{
			db.beginTransaction();
			try
			{
				// Compiled once and reused for every record. Property k of a record binds to
				// placeholder k+1, so DataList order must match the placeholders in sql. For
				// example, values "5", null, "abc" bind ?1="5", ?2=NULL, ?3="abc".
				SQLiteStatement  createStatement = db.compileStatement(sql);

				for (Object od: datalist.RecordList)
				{
					DAOInstanceData di = (DAOInstanceData)  od;
					int count=di.DataList.size();
					for (int j=0;j<count;j++)
					{
						DAOPropertyData pd=((DAOPropertyData)di.DataList.elementAt(j));
						String value=pd.Value;
						try
						{
							if(value==null)
							{
								createStatement.bindNull(j + 1);
							}
							else
							{
								createStatement.bindString(j + 1, value);
							}
						}
						catch (SQLException e)
						{
						}
					}

					createStatement.execute();
					// Clearing stops values of a longer earlier record from carrying into a
					// shorter next one.
					createStatement.clearBindings();
				}
				// Reached only when every execute succeeded. Otherwise endTransaction in the
				// finally block rolls back all records of the batch.
				db.setTransactionSuccessful();
			}
			catch (Exception e)
			{
				// The exception is printed but not rethrown; callers see a normal return after the
				// rollback.
				e.printStackTrace();
			}
			finally
			{
				db.endTransaction();
			}
		}
	}


	@Override
	public void  updateData(int objid,DAOInstanceData datalist,String existsSql,String insertSql,String updateSql)
	{
		// Only insertSql is passed on, so each record goes through that one statement, and
		// existsSql and updateSql are not read.
		updateData(objid,datalist,insertSql);

	}


    @Override
	public void  deleteData(int objid,DAOInstanceData datalist,String deletesql)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		synchronized(lock)
		{
			db.beginTransaction();
			try
			{
				SQLiteStatement  deleteStatement = db.compileStatement(deletesql);

				for (Object od: datalist.RecordList)
				{
					DAOInstanceData di = (DAOInstanceData)  od;
					//Each deleted record carries the ObjectId and the InstanceId,
					//in this order.
					DAOPropertyData pdObjId = (DAOPropertyData)(di.DataList.elementAt(0));
					DAOPropertyData pdInsId = (DAOPropertyData)(di.DataList.elementAt(1));
					// A non-numeric ObjectId or InstanceId makes parseInt throw. The catch
					// rethrows it, and the transaction is rolled back.
					int objectId = Integer.parseInt(pdObjId.Value);
					int instanceId = Integer.parseInt(pdInsId.Value);
					//if this instanceId falls in records having objectId as filter, then fire DeleteSql
					if(objectId == objid)
					{
						// With objid 12, a record (12, 345) deletes with ?1=345, while a record
						// (7, 9) is skipped.
						deleteStatement.bindLong(1, instanceId);
						deleteStatement.execute();
						deleteStatement.clearBindings();
					}
				}
				db.setTransactionSuccessful();
				}
				catch (Exception e)
				{
					// setTransactionSuccessful was not reached, so endTransaction below rolls back
					// every delete of this batch.
					throw e;
				}
				finally
				{
				db.endTransaction();
				}
		}
	}

	@Override
	public void execRawSql(String Sql,Vector whereArgs,DAOFilterRunInfo ri)
	{
        // Named-parameter rewriting and binding happen in filterresstore.execRawSql.
        _filterresstore.execRawSql(Sql, whereArgs, ri);
	}

	@Override
	public DAOInstanceData getRowsForRawSQL(String query, String[] args)
	{
		return _filterresstore.getRowsForRawSQL(query, args);
	}

	@Override
	public void Set2(String ModuleName, Object data)
	{

	}

	// Each inner store works on the table named _innerstore. The same String object serves as the
	// monitor for its synchronized blocks.
	public class ADDInnerStore implements IDevStore
	{
		int _limit;
		String _innerstore;
		ADDStore _addstore;

		/**
		 * Formatted with the table name twice and a count, it deletes every row except the count
		 * most recently accessed ones.
		 */
		final String  _deleteSql = "delete from %s where autoid not in (select  autoid from %s order by access desc limit %d )";

		public ADDInnerStore(String storeName, int limit, ADDStore store)
		{
			_limit = limit;
			_innerstore = storeName;
			_addstore = store;
		}

		 /**
		  * A cursor whose getters find columns by name, so getColumnIndexOrThrow throws when a
		  * query does not select that column.
		  */
		 public class StoreCursor extends SQLiteCursor
		{
			private static final String SELECT = "SELECT autoid,id,data,access from ";
			private static final String WHERE = " where id=?";

			public StoreCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query)
			{
				super(db, driver, editTable, query);
			}

			public String getId()
			{
				return getString(getColumnIndexOrThrow("id"));
			}

			public String getData()
			{
				return getString(getColumnIndexOrThrow("data"));
			}

			public long getAccess()
			{
				return getLong(getColumnIndexOrThrow("access"));
			}
		}
		/**
		 * Passed to rawQueryWithFactory so that the returned cursor is a StoreCursor, which makes
		 * the casts at the query sites hold.
		 */
		public class StoreFactory implements SQLiteDatabase.CursorFactory
		{
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query)
			{
				return new StoreCursor(db, masterQuery, editTable, query);
			}
		}

		 Vector<String> runInfoToVector(DAOFilterRunInfo ri)
	 	{
			Vector<String> filargs = new Vector<String>();

			if(ri == null)
	 			filargs = null;
	 		else
	 		{
				if(ri.ConditionValues != null)
	 			{
	 	 			for(int i=0;i<ri.ConditionValues.size();i++)
	 		 			{
	 		 				DAOFilterConditionValue cv = (DAOFilterConditionValue)ri.ConditionValues.get(i);
	 	 	 				filargs.add(cv.Value);
	 		 			}
	 			}
	 		}

	 		return filargs;
	 	}

		 /**
		  * Returns a PrepCmd whose sql holds only '?' placeholders and whose args are listed in
		  * the order those placeholders appear.
		  */
		 PrepCmd constructArgs(String msql,Vector<String> whereargs,Vector<String> filterargs)
		{
			// you get the sql inthis form select ?+='A' + ?+ 9 and the whereargs size will be 2
			// and the filterargs also shud have 2 values
			// need to supply values to the question marks based on the order

			try
			{
				String sql = msql;  //begin with same sql , later pick question marks and change {},then seperate args in sorted order

				//mapping arguments to a temporary paramname , addparamnames key will be the paramname and value will be the desired arg
				Hashtable<String, String> addparamnames = new Hashtable<String, String>();

				/*First removing '?' and assigning paramnames*/
				int pos = sql.indexOf("?");

				int i = 0;
				Vector<String> paramnames = new Vector<String>();
				// Each '?' is numbered in turn. For example, "a=? and b=?" with whereargs
				// ("1","2") becomes "a=@P1 and b=@P2", with @P1 mapped to "1" and @P2 to "2".
				if (whereargs != null && whereargs.size() > 0)
				{
					while (pos != -1)
					{
						Log.i("constructArgs:whereArgs", msql);

						// A lowercase @p name written in the sql is upper-cased, so it is found as
						// the same parameter later.
						sql = sql.replaceAll(String.format("@p%d", i + 1), String.format("@P%d", i + 1));

						String paramname = "@P" + (i + 1);
						paramnames.add(paramname);

						// More question marks than whereargs makes elementAt throw. The catch at
						// the end then returns null.
						addparamnames.put(paramname, whereargs.elementAt(i));

						sql = sql.replaceFirst("[?]", paramname);

						// The search resumes after the name just inserted, so the next '?' is
						// found.
						pos = sql.indexOf("?", pos + paramname.length());
						i++;
					}
				}

				if (filterargs != null && filterargs.size() > 0)
				{
					for (i = 0; i < filterargs.size(); i++)
					{
						// @pm names are upper-cased the same way, and @PmN takes the Nth filter
						// argument.
						sql = sql.replaceAll(String.format("@pm%d", i + 1), String.format("@Pm%d", i + 1));

						String paramname = String.format("@Pm%d", i + 1);
						paramnames.add(paramname);
						addparamnames.put(paramname, filterargs.elementAt(i));
					}
				}


                String userid = Application.getTheLM().getData(Constants.Property.PROP_USERID);

                // @ctx always maps to the current user id, wherever the sql uses it.
                addparamnames.put("@ctx",userid);
                paramnames.add("@ctx");

				//Now paramnames has the list of paramnames for which values are available as key,value pairs
				// in addparamnames; collect every occurrence by position so the values can be
				// supplied in the order they appear in the sql
				Hashtable<Integer,String> parammap = new Hashtable<Integer, String>();
				Vector<Integer> vec = new  Vector<Integer>();
				for (i = 0; i < paramnames.size(); i++)
				{
					String paramname = paramnames.elementAt(i);
					// A name that appears several times adds one position per occurrence. Its
					// value is therefore bound at every one of them. A match followed by a digit
					// is a longer name (@P1 inside @P10) and is skipped.
					pos = Utilities.IndexOf(sql,paramname,0);
					while(pos != -1)
					{
						if (pos + paramname.length() >= sql.length() || !Character.isDigit(sql.charAt(pos + paramname.length())))
						{
							vec.add(pos);
							parammap.put(pos,addparamnames.get(paramname));
						}
						pos = Utilities.IndexOf(sql,paramname, pos + 1);
					}
				}

				// "/date" and "/Date" have the same length, so the positions gathered above stay
				// valid.
				sql = sql.replace("/date", "/Date");

				Integer[] positions = new Integer[vec.size()];
				vec.toArray(positions);

				// Sorting positions puts the values in text order. For "a=@Pm2 and b=@ctx and
				// c=@Pm1" with filter args ("x","y"), args become ("y", userid, "x").
				Arrays.sort(positions);

				Vector<String> values = new Vector<String>();

				for (i = 0; i < positions.length; i++)
				{
					values.add(parammap.get(positions[i]));
				}

				String[] args = new String[values.size()];
				values.toArray(args);

				PrepCmd cmd = new PrepCmd();

				//replace the paramnames by question marks again
				for (i = 0; i < paramnames.size(); i++)
				{
					// The lookahead keeps @P1 from eating the start of @P10. The example above
					// becomes "a=? and b=? and c=?".
					sql = sql.replaceAll(paramnames.elementAt(i) + "(?![0-9])", "?");
				}

				cmd.args = args;
				cmd.sql = sql;

				return cmd;
			}
    		catch(Exception ex1)
    		{
    			String err = ex1.getMessage();
    			// On any failure the caller gets null in place of a PrepCmd.
    			return null;
    		}
    	}


		/*Construct Sql*/

		public String constructSQL(String sql)
		{
			// Prefixes "select " when the text has no space, or when its first word is not select,
			// insert, update or delete in any case. For example, "count(*) from t" becomes "select
			// count(*) from t", while "UPDATE t set x=1" stays as it is.
			StringBuilder builder=new StringBuilder();

			sql = sql.trim();

			int p = sql.indexOf(" ");

			if (p == -1)
			{
				builder.append("select ");
				builder.append(sql);
				sql = builder.toString();
			}
			else
			{
				String t = sql.substring(0, p);

				if (t.compareToIgnoreCase("select") !=0
					&&  t.compareToIgnoreCase("insert") !=0
					&&  t.compareToIgnoreCase("update") !=0
					&& t.compareToIgnoreCase("delete")!=0)
				{
					builder.append("select ");
					builder.append(sql);
					sql=builder.toString();
				}
			}
			return sql;
		}






		public DAOInstanceData getRowsForLocalSQL(String sql, DAOFilterRunInfo ri, DAOADTGroup group) throws Exception
		{
			// ri must not be null. Page 3 with size 20 gives offset 40 and appends " limit 21
			// offset 40", one row more than the page size.
			if(ri.PageInfo != null)
			{
				int offset = (ri.PageInfo.PageNumber -1) * ri.PageInfo.PageSize;
				sql += String.format(" limit %d offset %d",ri.PageInfo.PageSize + 1, offset);
			}

			sql = constructSQL(sql);
			// With null whereargs, only @Pm names and @ctx are turned into bound arguments.
			PrepCmd cmd = constructArgs(sql, null,runInfoToVector(ri) );

			SQLiteDatabase d = null;
			// Only a lowercase "select" at the very start picks the readable handle; all other
			// text gets the writable one.
			if(sql.indexOf("select") == 0)
			{
				d = this._addstore.getReadableDatabase();
			}
			else
			{
				d = this._addstore.getWritableDatabase();
			}

			StoreCursor sc = null;

			DAOInstanceData instdata = new DAOInstanceData();


                    try{
			// Serializes with the other operations that lock this store's _innerstore.
			synchronized (_innerstore)
			{

					sc = (StoreCursor) d.rawQueryWithFactory(new StoreFactory(), cmd.sql, cmd.args, null);

					sc.moveToFirst();

					instdata.RecordList = new Vector<DAOInstanceData>();


					for(int i = 0; i < sc.getCount(); i++)
					{
						sc.moveToPosition(i);

						DAOInstanceData inner = new DAOInstanceData();

						Vector DataList = new Vector();
						// Column j is read for field j, so the query must select columns in the
						// order of group.Fields.
						for(int j = 0; j < group.Fields.length; j++)
						{
						    String data;
							try
							{
                                // A NULL column becomes an empty string, while a getString failure
                                // becomes null.
                                if(sc.isNull(j))
                                {
                                    data = "";
                                }
                                else
                                {
                                    data =  unescape(sc.getString(j)) ;
                                }
							}
							catch(Exception e)
							{
								data = null;

							}

							DAOPropertyData propdata = new DAOPropertyData(group.Fields[j].Id,group.Fields[j].Path,data);

							DataList.add(propdata);

							// field type 10 holds the instance id of the group's own object
							if(group.Fields[j].Type == 10 && group.Fields[j].ObjectType == group.ObjectType)
							{
								// An empty or null value here makes parseInt throw. That exception
								// is logged and rethrown below, so the whole call fails.
								inner.InstanceId = Integer.parseInt(propdata.Value);
							}
						}

						inner.DataList = DataList;

						instdata.RecordList.add(inner);
					}
			   }
            }
            catch(Exception ex)
            {
                Log.e("DB EXCEPTION::ADDStore.getrowforlocalSQL",ex.getMessage());
                throw ex;
            }
    		finally
    		{
    			if(sc != null)
    			{
    				sc.close();
    			}
    		}
			return instdata;
		}

		private static final String SELECT = "SELECT autoid,id,data,access from ";
		private static final String WHERE = " where id=?";

		/**
		 * The cursor is returned open and positioned on the first row; callers must close it.
		 */
		public StoreCursor getAllRows()
		{
			String sql = SELECT + this._innerstore;

			SQLiteDatabase d = _addstore.getReadableDatabase();
			StoreCursor c = (StoreCursor) d.rawQueryWithFactory(new StoreFactory(), sql, null, null);
			c.moveToFirst();

			return c;
		}

		public StoreCursor getRowsForKey(String key) throws Exception
		{
			// Selects by the id column, so a key is looked up only within this store's table.
			String sql = SELECT + _innerstore + WHERE;
			String[] whereArgs = { key };

			SQLiteDatabase d = _addstore.getReadableDatabase();
			StoreCursor c = (StoreCursor) d.rawQueryWithFactory(new StoreFactory(), sql, whereArgs, null);
			c.moveToFirst();

			// Any hit refreshes the access time before the duplicate check. Two rows with the same
			// id still get stamped, and then the call throws.
			if (c.getCount() > 0)
			{
				UpdateAccess(key);
			}

			if (c.getCount() > 1)
			{
				Dump();
				String error = String.format("Multiple rows for %s in %s", key, this._innerstore);
				throw new Exception(error);
			}
			return c;
		}


		/* ##################
		**layer1
		#####################
		*/

        @Override
		public Object Get(String key)
		{
			StoreCursor sc = null;

			try
			{
				synchronized (_innerstore)
				{
					sc = getRowsForKey(key);

					// The data string is read before the finally block closes the cursor. A
					// missing key or any failure gives null.
					if (sc.getCount() != 0)
					{
						return sc.getData();
					}
				}
			}
			catch (Exception e)
			{
					return null;
			}
			finally
			{
				if(sc != null)
				{
					sc.close();
				}
			}
			return null;
		}



		private void UpdateAccess(String key)
		{
			ContentValues map = new ContentValues();
			// Every row with this id gets the current time in milliseconds; failures are ignored.
			map.put("access", System.currentTimeMillis());
			try
			{
				synchronized (this._innerstore)
				{
					String[] whereArgs = { key };
					SQLiteDatabase d = this._addstore.getWritableDatabase();
					d.update(_innerstore, map, "id=?", whereArgs);
				}
			}
			catch (Exception e)
			{

			}
		}

		private void Rationalize()
		{
		}

		public boolean Exists(String key)
		{
			boolean exists = false;

			StoreCursor sc = null;
			try
			{
				// Goes through getRowsForKey, so checking a key also stamps its access time.
				// Duplicate ids make it throw, and Exists then reports false.
				sc = getRowsForKey(key);
				int count = sc.getCount();
				if (count > 0)
				{
					exists = true;
				}
			}
			catch (Exception e)
			{
				exists = false;
			}
			finally
			{
				if(sc != null)
				{
					sc.close();
				}
			}
			return exists;
		}

		private void Insert(String key, Object value)
		{
			SQLiteDatabase d = null;
			ContentValues map = new ContentValues();
			map.put("id", key);
			// value must be a String or null. Insert failures are ignored, so a key can stay
			// absent.
			map.put("data", (String)value);
			map.put("access", System.currentTimeMillis());
			try
			{
				d = _addstore.getWritableDatabase();
				d.insert(_innerstore,null,map);
			}
			catch (SQLException e)
			{
			}
		}

		@Override
		public void Update(String key, Object value)
		{
			ContentValues map = new ContentValues();
			map.put("id", key);
			// The cast runs before the try, so a non-String value throws ClassCastException out of
			// Update.
			map.put("data", (String) value);
			SQLiteDatabase d = null;
			try
			{
				synchronized (_innerstore)
				{
					// Existence check and write happen under one lock on _innerstore, so another
					// locked caller cannot insert the key in between. A missing key is inserted
					// with a fresh access time; an existing one keeps its old access time.
					if (!Exists(key))
					{
						Insert(key, value);
					}
					else
					{
						String whereClause = "id=?";
						String whereArgs[] = { key };
						d = _addstore.getWritableDatabase();
						d.update(_innerstore,map,whereClause,whereArgs);
						Rationalize();
					}
				}
			}
			catch (Exception e)
			{
			}
		}

		public void Set(String key, Object value)
		{
			try
			{
				synchronized (_innerstore)
				{
					// Re-entering the same monitor inside Update is allowed, because Java monitors
					// are reentrant.
					Update(key, value);
				}
			}
			catch (Exception e)
			{
			}
		}

		@Override
		public Object GetAll()
		{
			Hashtable h = new Hashtable();
			StoreCursor sc = null;
			try
			{
				sc = getAllRows();
				for (int i = 0; i < sc.getCount(); i++)
				{
					sc.moveToPosition(i);
					String key = sc.getId();
					String data = sc.getData();
					// Hashtable rejects null keys and values. A row with a null id or data ends
					// the loop in the catch, and GetAll returns the rows gathered so far.
					h.put(key, data);
				}
			}
			catch (Exception e)
			{
			}
			finally
			{
				if(sc != null)
				{
					sc.close();
				}
			}
			return h;
		}

		public void Reset()
		{
			try
			{
				synchronized (_innerstore)
				{
					SQLiteDatabase d = _addstore.getWritableDatabase();
					String sql = String.format("DELETE from %s", this._innerstore);
					// Removes every row of this table in one statement; failures are ignored.
					d.execSQL(sql);
					Rationalize();
				}
			}
			catch (Exception e)
			{
			}
		}

		@Override
		public void Drop(String key)
		{
			try
			{
				synchronized (_innerstore)
				{
					String whereArgs[] = { key };
					String whereClause = "id=?";
					SQLiteDatabase d =_addstore.getWritableDatabase();
                    // Deletes every row whose id equals key, which also clears duplicates. The row
                    // count returned is not used further.
                    int result = d.delete(_innerstore, whereClause, whereArgs);
                    Rationalize();
				}
			}
			catch (Exception e)
			{
			}
		}

		public void Dump()
		{
		}



		public int GetStoreSize()
		{
			StoreCursor sc = null;
			int size = 0;

			try
			{
				sc = getAllRows();

				// Counts the rows of this table, or 0 if the query fails.
				size = sc.getCount();
			}
			catch (Exception e)
			{
				size = 0;
			}
			finally
			{
				if(sc != null)
				{
					sc.close();
				}
			}
			return size;
		}


		public boolean hasKey(String moduleName)
		{
			return Exists(moduleName);
		}




		@Override
		public void  updateData(int objid,DAOInstanceData datalist,String sql)
		{

		}

		@Override
	   public void deleteData(int objectId,DAOInstanceData deletedData,String deleteSQl)
		{

		}

		public void execRawSql(String sql,Vector whereargs,DAOFilterRunInfo ri)
		{
			PrepCmd cmd = constructArgs(sql, whereargs,runInfoToVector(ri) );

			// Opens the database before the statement is built. This call is outside the try, so
			// an open failure reaches the caller as SQLiteException.
			_addstore.getReadableDatabase();

			try
			{
				synchronized (_innerstore)
				{
					// A null cmd from constructArgs makes exec throw here, and the catch only logs
					// it.
					this.exec(cmd);
				}
			}
			catch(Exception e)
			{
				Trace.WriteInfo("ADDStore.execRawSql",e.getMessage());
			}
		}

		public void exec(PrepCmd cmd)
		{
			// Unqualified, this call and lock below resolve to the enclosing ADDStore. This write
			// therefore serializes with updateData and deleteData.
			SQLiteDatabase db = getWritableDatabase();
			synchronized (lock)
			{
				db.beginTransaction();
				try
				{
					SQLiteStatement  createStatement = db.compileStatement(cmd.sql);
					// Binds args in order, with null bound as NULL, then runs the statement once
					// inside its own transaction. Any failure is printed and rolled back.
					for(int i=0;i<cmd.args.length;i++)
					{
						String value=cmd.args[i];
						try
						{
							if(value==null)
							{
								createStatement.bindNull(i+1);
							}
							else
							{
								createStatement.bindString(i+1,value);
							}
						}
						catch (SQLException e)
						{
						}

					}
					createStatement.execute();
					createStatement.clearBindings();
					db.setTransactionSuccessful();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					db.endTransaction();
				}
			}
		}

		private class PrepCmd
		{
			/**
			 * Positional values, in the same order as the '?' placeholders in sql.
			 */
			String[] args;
			String sql;
		}

		@Override
		public DAOInstanceData getRowsForRawSQL(String query, String[] args)
		{
			 // This applies the same "/date" to "/Date" rewrite as constructArgs before running
			 // the query.
			 String sql = query.replace("/date", "/Date");

			 DAOInstanceData instdata = new DAOInstanceData();

			 SQLiteDatabase db = this._addstore.getReadableDatabase();

			 StoreCursor sc = null;

	         try
	         {
	             sc = (StoreCursor)db.rawQueryWithFactory(new StoreFactory(), sql, args, null);

	                    sc.moveToFirst();

	                    instdata.RecordList = new Vector<DAOInstanceData>();

	                    for(int i = 0; i < sc.getCount(); i++)
	                    {
	                        sc.moveToPosition(i);

	                        DAOInstanceData inner = new DAOInstanceData();

	                        Vector DataList = new Vector();

	                        // Every column the query returns is copied, with the cursor's column
	                        // name as the path and -1 as the id. Unlike getRowsForLocalSQL, no
	                        // group is needed.
	                        int cols=sc.getColumnCount();

	                        for(int j = 0; j < cols; j++)
	                        {
	                            String data;
	                            try
	                            {
	                                data =  unescape(sc.getString(j)) ;
	                            }
	                            catch(Exception e)
	                            {
	                                data = null;

	                            }

	                            DAOPropertyData propdata = new DAOPropertyData(-1,sc.getColumnName(j),data);

	                            DataList.add(propdata);

	                        }

	                        inner.DataList = DataList;

	                        instdata.RecordList.add(inner);
	                    }
	         }
	         catch(Exception e)
	         {
				 // Failures are logged only; the result holds whatever rows were collected before
				 // the error.
				 Trace.WriteInfo("ADDStore.getRowsForRawSQL",e.getMessage());
	         }
	         finally
	         {
	                    if(sc != null)
	                    {
	                        sc.close();
	                    }
	         }
			 return instdata;
		}

		 private String unescape(String str)
		 {

		   // Passes the string to Utilities.replace to turn each pair of backslashes into one, so
		   // a stored a\\b becomes a\b. null passes through unchanged.
		   return str != null ? Utilities.replace(str,"\\\\","\\").toString() : str;
		 }

		@Override
		public void updateData(int objid, DAOInstanceData datalist,
				String existsSql, String insertSql, String updateSql)
		{

		}

		@Override
		public void Set2(String ModuleName, Object data)
		{

		}

        @Override
        public String storeImage(String url, String key)
        {
            return _addstore.storeImage(url,key);
        }

        @Override
        public void CloseDB()
        {
        }
	}

	@Override
	public String storeImage(String url, String key)
    {
        InputStream input = null;
        FileOutputStream output = null;

        try
        {
            URL propimg = new URL(url);
            // The content object is cast to InputStream, and its bytes are written to the file
            // path given by key.
            input = (InputStream) propimg.getContent();

            output = new FileOutputStream(key);
            int size = 0;
            byte[] buffer = new byte[1024];

            // InputStream.read returns -1 at end of stream, so the loop copies the whole content
            // 1024 bytes at a time.
            while ((size = input.read(buffer))>0)
            {
                output.write(buffer,0,size);
            }
        }
        catch (MalformedURLException e)
        {
            // A bad URL or any read or write failure makes the method return null instead of the
            // path.
            key = null;
            e.printStackTrace();
        }
        catch (IOException e)
        {
            key = null;
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(input != null)
                    input.close();
                if(output != null)
                {
                    output.flush();
                    output.close();
                }
            }
            catch (IOException e)
            {
            }

        }
        return key;
    }

    @Override
    public SQLiteDatabase getReadableDatabase()
    {
        SQLiteDatabase db = null;
        try
        {
            // Every failure is reported through RenvoliaException.InnerException. It then surfaces
            // as an SQLiteException carrying the SD card message, whatever the original cause.
            db = super.getReadableDatabase();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            RenvoliaException.InnerException(e);
            throw new SQLiteException("Could not open Database. Please check if SDCard is present. Exiting application...");
        }
        return db;
    }

    @Override
    public SQLiteDatabase getWritableDatabase()
    {
        SQLiteDatabase db = null;
        try
        {
            // Same wrapping as getReadableDatabase, for the writable handle.
            db = super.getWritableDatabase();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            RenvoliaException.InnerException(e);
            throw new SQLiteException("Could not open Database. Please check if SDCard is present. Exiting application...");
        }
        return db;
    }

    public void CloseDB()
    {
        try
        {
            // Closes the handle returned by the helper; errors are only printed.
            getReadableDatabase().close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
