package kr.co.galdera.ddm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import kr.co.galdera.ddm.dataset.response.BizDataSet;
import kr.co.galdera.ddm.dataset.response.UserDataSet;

/**
 * Keeps the signed-in user row and the business row in local SQLite. Each getter reads only the
 * first row of its table, and the setters update the first row whenever one exists, so each table
 * is treated as holding at most one row.
 */
public class DbManager {
    /**
     * Sorts by column [2], which setUserInfo fills from the user id, in descending order. With one
     * row this has no effect; with several, the getters return the row whose id text sorts
     * highest.
     */
    private static String BASIC_ORDER_BY = DDM24DbHelper.DB_BASIC_COLUMNS[2] + " DESC";
    
    private DDM24DbHelper mDbHelper = DDM24DbHelper.getInstanceDBHelper();
    
    public static final String AUTHORITY = "kr.co.galdera.ddm.db";
    public static final Uri PROVIDER_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri URI_BASIC = Uri.parse(PROVIDER_URI + "/" + "User_Table");
    
    private static DbManager mInstance;
    
    /**
     * Cached token. Only getAccessToken, setUserInfo(Context, UserDataSet) and clearUserInfo
     * assign it; null means it has not been loaded yet.
     */
    String mTokenId;
    
    /**
     * Creates the instance on the first call and returns the same object afterwards, so every
     * caller shares one token cache.
     */
    public static DbManager getInstance() {
        if (null == mInstance) {
            mInstance = new DbManager();
        }
        return mInstance;
    }
    
    /**
     * Returns null when User_Table is empty.
     */
    public String getUserId(Context ctx) {
    	String userId = null;
    	SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
    	Cursor cur = db.query("User_Table", new String[] {DDM24DbHelper.DB_BASIC_COLUMNS[2]}, 
    			null, null, null, null, BASIC_ORDER_BY);
    	
    	if (cur.getCount() > 0) {
	    	cur.moveToFirst();
	    	userId = cur.getString(0);
    	}
    	
    	cur.close();
    	return userId;
    }
    
    public String getUserName(Context ctx) {
        String username = null;
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        Cursor cur = db.query("User_Table", new String[] {DDM24DbHelper.DB_BASIC_COLUMNS[5]}, 
                null, null, null, null, BASIC_ORDER_BY);
        
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            username = cur.getString(0);
        }
        cur.close();
        return username;
    }
    
    /**
     * Reads column [3], which is filled from the idx element. Returns -1 when the table is empty.
     */
    public int getUserUniqueId(Context ctx) {
        int userIdx = -1;
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        Cursor cur = db.query("User_Table", new String[] {DDM24DbHelper.DB_BASIC_COLUMNS[3]}, 
                null, null, null, null, BASIC_ORDER_BY);
        
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            userIdx = cur.getInt(0);
        }
        cur.close();
        
        return userIdx;
    }
    
    /**
     * Reads column [1], which is filled from business_idx. Returns -1 when the table is empty.
     */
    public int getUserBusinessIdx(Context ctx) {
        int index = -1;
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        Cursor cur = db.query("User_Table", new String[] {DDM24DbHelper.DB_BASIC_COLUMNS[1]}, 
                null, null, null, null, BASIC_ORDER_BY);
        
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            index = cur.getInt(0);
        }
        cur.close();
        return index;
    }
    
    /**
     * Reads the same column [3] as getUserUniqueId, so both return the same value.
     */
    public int getUserMemberIdx(Context ctx) {
        int index = -1;
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        Cursor cur = db.query("User_Table", new String[] {DDM24DbHelper.DB_BASIC_COLUMNS[3]}, 
                null, null, null, null, BASIC_ORDER_BY);
        
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            index = cur.getInt(0);
        }
        
        cur.close();
        return index;
    }
    
    /**
     * Returns null when the table is empty.
     */
    public String getMemberType(Context ctx) {
        String type = null;
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        Cursor cur = db.query("User_Table", new String[] {DDM24DbHelper.DB_BASIC_COLUMNS[4]}, 
                null, null, null, null, BASIC_ORDER_BY);
        
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            type = cur.getString(0);
        }
        
        cur.close();
        return type;
    }
    
    /**
     * After the first non-null read, later calls skip the query. A token changed through updateDb
     * stays unseen until setUserInfo(Context, UserDataSet) replaces the cache. An empty table
     * returns null and leaves nothing cached, so the next call queries again.
     */
    public String getAccessToken(Context ctx) {
        if (null != mTokenId) {
            return mTokenId; // cached token
        }
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        Cursor cur = db.query("User_Table", new String[] {DDM24DbHelper.DB_BASIC_COLUMNS[7]}, 
                null, null, null, null, BASIC_ORDER_BY);
        
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            mTokenId = cur.getString(0);
        }
        
        cur.close();
        return mTokenId;
    }
    
    public String getPhoneNumber(Context ctx) {
        String type = null;
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        Cursor cur = db.query("User_Table", new String[] {DDM24DbHelper.DB_BASIC_COLUMNS[6]}, 
                null, null, null, null, BASIC_ORDER_BY);
        
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            type = cur.getString(0);
        }
        
        cur.close();
        return type;
    }
    
    /**
     * Inserts when the table is empty; otherwise it overwrites the first row, found by its _id. A
     * first row with _id <= 0 is left unchanged.
     */
    public void setUserInfo(Context ctx, UserDataSet ds) {
        ContentValues values = new ContentValues();
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[1], ds.getInteger(UserDataSet.Element.business_idx));
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[2], ds.getString(UserDataSet.Element.id));
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[3], ds.getInteger(UserDataSet.Element.idx));
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[4], ds.getString(UserDataSet.Element.mem_type));
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[5], ds.getString(UserDataSet.Element.name));
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[6], ds.getString(UserDataSet.Element.phone_num));
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[7], ds.getString(UserDataSet.Element.token));
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[8], ds.getString(UserDataSet.Element.push));
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[9], ds.getString(UserDataSet.Element.sns_id));
        
        
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        Cursor cursor = getUserInfo(ctx);
        
        if ((null == cursor || 0 == cursor.getCount() ) ){
            db.insertOrThrow("User_Table", null, values);
        } else {
            if (cursor.moveToFirst()) {
                // Column [0] is looked up by name to get the key that the "_id=" filter below
                // uses.
                int _id = cursor.getInt(cursor.getColumnIndex(DDM24DbHelper.DB_BASIC_COLUMNS[0]));
                if (_id > 0) {
                    // update
                    db.update("User_Table", values, "_id=" + _id, null);
                }
                    
            }
        }
        
        // Set even when neither the insert nor the update ran.
        mTokenId = ds.getString(UserDataSet.Element.token);
    }
    
    /**
     * Returns every column of every row, unsorted. The caller owns the cursor and must close it.
     */
    public Cursor getUserInfo(Context ctx) {
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        
        return db.query("User_Table", null, null, null, null, null, null);
    }
    
    /**
     * Follows the same insert-or-update rule as the overload above, but takes plain values, does
     * not touch mTokenId, and closes its own cursor.
     */
    public void setUserInfo(Context ctx, int business_id, String user_id, int uniq_id, String type
            , String name, String phone, String token, String push, String snsid) {
        ContentValues values = new ContentValues();
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[1], business_id);
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[2], user_id);
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[3], uniq_id);
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[4], type);
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[5], name);
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[6], phone);
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[7], token);
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[8], push);
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[9], snsid);

        
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        Cursor cursor = getUserInfo(ctx);
        
        if ((null == cursor || 0 == cursor.getCount() ) ){
            db.insertOrThrow("User_Table", null, values);
        } else {
        
            if (cursor.moveToFirst()) {
                int _id = cursor.getInt(cursor.getColumnIndex(DDM24DbHelper.DB_BASIC_COLUMNS[0]));
                if (_id > 0) {
                    // update
                    db.update("User_Table", values, "_id=" + _id, null);
                }
                    
            }
        }
        if (null != cursor) {
            cursor.close();
        }
    }
    
    /**
     * Removes every row and the cached token.
     */
    public void clearUserInfo(Context ctx) {
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        db.delete("User_Table", null, null);
        mTokenId = null;
    }
    
    /**
     * Reads columns by position, so positions 1 to 9 must follow the order in CREATE_USER_TABLE.
     * Adding a column in the middle of that order shifts every read here.
     */
    public UserDataSet getUserDataSet(Context ctx) {
        UserDataSet data = new UserDataSet();
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        Cursor cursor = db.query("User_Table", null, null, null, null, null, null);
        int business_idx = -1;
        String id = "";
        int idx = -1;
        String type = "";
        String name = "";
        String phone = "";
        String token = "";
        String push = "";
        String sns = "";
        
        // On an empty table nothing is added, so the returned set holds no values; the defaults
        // above are never stored.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            business_idx = cursor.getInt(1);
            id = cursor.getString(2);
            idx = cursor.getInt(3);
            type = cursor.getString(4);
            name = cursor.getString(5);
            phone = cursor.getString(6);
            token = cursor.getString(7);
            push = cursor.getString(8);
            sns = cursor.getString(9);
        
            data.addValue(UserDataSet.Element.business_idx, business_idx);
            data.addValue(UserDataSet.Element.id, id);
            data.addValue(UserDataSet.Element.idx, idx);
            data.addValue(UserDataSet.Element.mem_type, type);
            data.addValue(UserDataSet.Element.name, name);
            data.addValue(UserDataSet.Element.phone_num, phone);
            data.addValue(UserDataSet.Element.token, token);
            data.addValue(UserDataSet.Element.push, push);
            data.addValue(UserDataSet.Element.sns_id, sns);
        }
        
        cursor.close();
        
        return data;
    }

/****************************************************************************
 * BUSINESS LOGINED USER
 ****************************************************************************/
    public void setBusiness(Context ctx, BizDataSet data) {
        // Same single-row rule for Business_Info: insert when the table is empty, otherwise update
        // the first row with _id > 0.
        ContentValues values = new ContentValues();
        values.put(DDM24DbHelper.DB_BUSINESS_COLUMNS[1], data.getString(BizDataSet.Element.addr));
        values.put(DDM24DbHelper.DB_BUSINESS_COLUMNS[2], data.getString(BizDataSet.Element.corporate_num));
        values.put(DDM24DbHelper.DB_BUSINESS_COLUMNS[3], data.getInteger(BizDataSet.Element.idx));
        values.put(DDM24DbHelper.DB_BUSINESS_COLUMNS[4], data.getString(BizDataSet.Element.name));
        values.put(DDM24DbHelper.DB_BUSINESS_COLUMNS[5], data.getInteger(BizDataSet.Element.on_offline));
        values.put(DDM24DbHelper.DB_BUSINESS_COLUMNS[6], data.getString(BizDataSet.Element.site_name));
        values.put(DDM24DbHelper.DB_BUSINESS_COLUMNS[7], data.getString(BizDataSet.Element.site_url));
        values.put(DDM24DbHelper.DB_BUSINESS_COLUMNS[8], data.getString(BizDataSet.Element.tel_num));
        values.put(DDM24DbHelper.DB_BUSINESS_COLUMNS[9], data.getInteger(BizDataSet.Element.type));
        values.put(DDM24DbHelper.DB_BUSINESS_COLUMNS[10], data.getString(BizDataSet.Element.corporate_img));
        values.put(DDM24DbHelper.DB_BUSINESS_COLUMNS[11], data.getString(BizDataSet.Element.approval));
        values.put(DDM24DbHelper.DB_BUSINESS_COLUMNS[12], data.getInteger(BizDataSet.Element.point));
        values.put(DDM24DbHelper.DB_BUSINESS_COLUMNS[13], data.getInteger(BizDataSet.Element.product_count));
        values.put(DDM24DbHelper.DB_BUSINESS_COLUMNS[14], data.getInteger(BizDataSet.Element.customer_count));
        values.put(DDM24DbHelper.DB_BUSINESS_COLUMNS[15], data.getString(BizDataSet.Element.bg_img));
        values.put(DDM24DbHelper.DB_BUSINESS_COLUMNS[16], data.getString(BizDataSet.Element.tag));
        
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        Cursor cursor = getBusinessInfo(ctx);
        
        if ((null == cursor || 0 == cursor.getCount())) {
            db.insertOrThrow("Business_Info", null, values);
        } else {
            if (cursor.moveToFirst()) {
                int _id = cursor.getInt(cursor.getColumnIndex(DDM24DbHelper.DB_BUSINESS_COLUMNS[0]));
                if (_id > 0) {
                    db.update("Business_Info", values, "_id=" + _id, null);
                }
            }
        }
    }
    
    /**
     * Positions 1 to 16 must match the column order in CREATE_BIZ_TABLE.
     */
    public BizDataSet getBusinessDataSet(Context ctx) {
        BizDataSet data = new BizDataSet();
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        Cursor cursor = db.query("Business_Info", null, null, null, null, null, null);

        String addr = "";
        String corp_num = "";
        int idx = -1;
        String name = "";
        int on_offlin = -1;
        String site_name = "";
        String site_url = "";
        String tel_num = "";
        int type = -1;
        String corpor_img = "";
        String approval = "";
        int point = -1;
        int product_cnt = -1;
        int customer_cnt = -1;
        String bg_img = "";
        String tag = "";
        
        // An empty table returns a set with no values added.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            
            addr = cursor.getString(1);
            corp_num = cursor.getString(2);
            idx = cursor.getInt(3);
            name = cursor.getString(4);
            on_offlin = cursor.getInt(5);
            site_name = cursor.getString(6);
            site_url = cursor.getString(7);
            tel_num = cursor.getString(8);
            type = cursor.getInt(9);
            corpor_img = cursor.getString(10);
            approval = cursor.getString(11);
            point = cursor.getInt(12);
            product_cnt = cursor.getInt(13);
            customer_cnt = cursor.getInt(14);
            bg_img = cursor.getString(15);
            tag = cursor.getString(16);
        
            data.addValue(BizDataSet.Element.addr, addr);
            data.addValue(BizDataSet.Element.corporate_num, corp_num);
            data.addValue(BizDataSet.Element.idx, idx);
            data.addValue(BizDataSet.Element.name, name);
            data.addValue(BizDataSet.Element.on_offline, on_offlin);
            data.addValue(BizDataSet.Element.site_name, site_name);
            data.addValue(BizDataSet.Element.site_url, site_url);
            data.addValue(BizDataSet.Element.tel_num, tel_num);
            data.addValue(BizDataSet.Element.type, type);
            data.addValue(BizDataSet.Element.corporate_img, corpor_img);
            data.addValue(BizDataSet.Element.approval, approval);
            data.addValue(BizDataSet.Element.point, point);
            data.addValue(BizDataSet.Element.product_count, product_cnt);
            data.addValue(BizDataSet.Element.customer_count, customer_cnt);
            data.addValue(BizDataSet.Element.bg_img, bg_img);
            data.addValue(BizDataSet.Element.tag, tag);
        }
        
        cursor.close();
        
        return data;
    }
    
    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor getBusinessInfo(Context ctx) {
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        
        return db.query("Business_Info", null, null, null, null, null, null);
    }

    public void clearBusinessInfo(Context ctx) {
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        db.delete("Business_Info", null, null);
    }
    
    /**
     * Update
     */
    public long updateDb(Context ctx, String table, ContentValues values, String where, String[] whereArg) {
        // SQLiteDatabase.update returns the number of rows changed, widened here to long. The
        // where string is used as given, and whereArg fills its ? placeholders in order.
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        return db.update(table, values, where, whereArg);
    }
    /**
     * Query
     */
    public Cursor queryDb(Context ctx, String table, String[] column, String selection, String[] selectArg,
            String groupBy, String having, String orderBy) {
        // The caller owns the returned cursor and must close it. Reads go through the writable
        // database as well.
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        return db.query(table, column, selection, selectArg, groupBy, having, orderBy);
    }
}
