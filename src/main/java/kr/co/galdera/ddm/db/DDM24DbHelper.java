/*
 * Gives the app a single shared handle to the SQLite database opened through DbOpenHelper, and
 * thin synchronized wrappers for insert and update on it. The handle lives in a static field, so
 * openDBHelper or getWritableDataBase must run before any update or insert, and closeDBHelper
 * clears it so the next getWritableDataBase reopens it. The column-name arrays and INDEX constants
 * line up position by position, so a column's place in its array is its INDEX value.
 */
package kr.co.galdera.ddm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DDM24DbHelper {
	
	/**
	 * Static and shared by every caller; null until opened and again after closeDBHelper.
	 */
	private static SQLiteDatabase mDB = null; 
	private static final String DBNAME = "DDM24DB";
	public static int DB_VERSION = 2;
	private static DDM24DbHelper instance = null; 
	    
    public static final String TABLE_NAME_USER = "User_Table";
    public static final String TABLE_NAME_BUSINESS_INFO = "Business_Info";
    
    /**
     * Positions here must match the INDEX_USER constants; inserting a column in the middle shifts
     * every later index.
     */
    public static final String[] DB_BASIC_COLUMNS = 
    {
    	"_id", "user_business", "user_id", "unique_id", 
    	"mem_type", "user_name", "phone_num", "token", "push", "sns_id"
    };  
    
    
    public static final String[] DB_BUSINESS_COLUMNS = 
    {
    	"_id", "addr", "corporate_num", "idx", 
    	"name", "onoffline", "site_name", "site_url", 
    	"tel_num", "type", "corporate_img", "approval",
    	"point", "product_count", "customer_count","bg_img" ,"tag"
    };
    
    
    public static final int INDEX_USER = 0;
    public static final int INDEX_USER_BUSINESS = 1;
    public static final int INDEX_USER_ID = 2;
    public static final int INDEX_USER_UNIQUE_ID = 3;
    public static final int INDEX_MEMBER_TYPE = 4;
    public static final int INDEX_USER_NAME = 5;
    public static final int INDEX_PHONE_NUM = 6;
    public static final int INDEX_USER_TOKEN = 7;
    public static final int INDEX_USER_PUSH = 8;
    public static final int INDEX_SNS_ID = 9;
    
    public static final int INDEX_BIZ = 0;
    public static final int INDEX_BIZ_ADDR = 1;
    public static final int INDEX_BIZ_CORPNUM = 2;
    public static final int INDEX_BIZ_IDX = 3;
    public static final int INDEX_BIZ_NAME    = 4;
    public static final int INDEX_BIZ_ONOFF = 5;
    public static final int INDEX_BIZ_SITENAME = 6;
    public static final int INDEX_BIZ_SITEURL = 7;
    public static final int INDEX_BIZ_TELNUM = 8;
    public static final int INDEX_BIZ_TYPE = 9;
    public static final int INDEX_BIZ_CORPIMG = 10;
    public static final int INDEX_BIZ_APPROVAL = 11;
    public static final int INDEX_BIZ_POINT = 12;
    public static final int INDEX_BIZ_PRODUCT_CNT = 13;
    public static final int INDEX_BIZ_CUSTOMER_CNT = 14;
    public static final int INDEX_BIZ_BG_IMG = 15;
    public static final int INDEX_BIZ_TAG = 16;
    
    
    
    
    
    private DDM24DbHelper(){
    }
    
    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static DDM24DbHelper getInstanceDBHelper(){
    	
    	if(instance==null){
    		instance = new DDM24DbHelper();
    	}
    	
    	return instance;
    }
    
    /**
     * Must follow an open: with mDB null the close call throws NullPointerException.
     */
    public void closeDBHelper()
    {
    	mDB.close();
    	mDB = null;
    }

    /**
     * Builds a DbOpenHelper with DBNAME and DB_VERSION and stores its writable database in the
     * shared field.
     */
    public void openDBHelper(Context ctx)
    { 
    	DbOpenHelper opener = new DbOpenHelper(ctx, DBNAME, null, DB_VERSION);
    	mDB = opener.getWritableDatabase();
    }
    
    public synchronized int updateDB(String table, ContentValues cv, String whereClause, String[] whereArgs)
    {
    	return mDB.update(table, cv, whereClause, whereArgs);
    }
    
    public synchronized int updateDB(String table, int id, ContentValues cv)
    {
    	// The id is concatenated into the where clause, so id 5 gives "_id=5" with no arguments.
    	return mDB.update(table, cv,  "_id=" + String.valueOf(id), null);
    }
    
    public synchronized long insertDB(String table, ContentValues cv)
    {
    	return mDB.insert(table, null, cv);
    }
    
    /**
     * Opens the database on first use and after closeDBHelper; later calls return the same handle
     * and ignore ctx.
     */
    public synchronized SQLiteDatabase getWritableDataBase(Context ctx)
    {
    	if(mDB == null)
    		openDBHelper(ctx);
    	return mDB;
    }
    
}
