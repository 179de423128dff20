/*
 * Stores one signed-in user and one business profile in two local SQLite tables, "User_Table" and
 * "Business_Info", through one shared instance. The write methods build ContentValues from a
 * UserDataSet, a BizDataSet or plain arguments. Each inserts only when its table is empty and
 * otherwise updates the first row found, by its _id, so these methods keep one row per table. The
 * single-column getters read the first row's value, or return null or -1 when the table is empty.
 * getUserDataSet and getBusinessDataSet copy a whole row back into a data set, while mTokenId
 * caches the access token between calls.
 */
package kr.co.galdera.ddm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import kr.co.galdera.ddm.dataset.response.BizDataSet;
import kr.co.galdera.ddm.dataset.response.UserDataSet;

public class DbManager {
    /**
     * Sorts by the INDEX_USER_ID column, which setUserInfo fills from the user id, in descending
     * order. With one row this has no effect; with several, the getters return the row whose id
     * text sorts highest.
     */
    private static String BASIC_ORDER_BY = DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_USER_ID] + " DESC";
    
    /**
     * Taken once per instance; every method then asks this helper for the database, passing the
     * Context it was given, so no database handle is kept as a field here.
     */
    private DDM24DbHelper mDbHelper = DDM24DbHelper.getInstanceDBHelper();
    
    public static final String AUTHORITY = "kr.co.galdera.ddm.db";
    /**
     * Built from AUTHORITY with the "content" scheme; URI_BASIC below appends "/User_Table" to it.
     */
    public static final Uri PROVIDER_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri URI_BASIC = Uri.parse(PROVIDER_URI + "/" + "User_Table");
    
    private static DbManager mInstance;
    
    /**
     * Cached token. Only getAccessToken, setUserInfo(Context, UserDataSet) and clearUserInfo
     * assign it; null means it has not been loaded yet.
     */
    String mTokenId;
    
    /**
     * Creates the instance on the first call and returns that same object afterwards, so the
     * mTokenId cache is shared by every caller that goes through here.
     */
    public static DbManager getInstance() {
        if (null == mInstance) {
            mInstance = new DbManager();
        }
        return mInstance;
    }
    
    /**
     * Queries only the user id column, sorted by BASIC_ORDER_BY, and reads it from the first row;
     * returns null when the table has no rows.
     */
    public String getUserId(Context ctx) {
    	String userId = null;
    	SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
    	Cursor cur = db.query("User_Table", new String[] {DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_USER_ID]}, 
    			null, null, null, null, BASIC_ORDER_BY);
    	
    	// Checking the count first matters because moveToFirst fails on an empty cursor and
    	// getString would then throw instead of leaving userId null.
    	if (cur.getCount() > 0) {
	    	cur.moveToFirst();
	    	userId = cur.getString(0);
    	}
    	
    	// Closed on both paths, since the cursor is local and no caller receives it.
    	cur.close();
    	return userId;
    }
    
    /**
     * Same query-first-row pattern as getUserId, for the name column; null when the table is
     * empty.
     */
    public String getUserName(Context ctx) {
        String username = null;
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        Cursor cur = db.query("User_Table", new String[] {DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_USER_NAME]}, 
                null, null, null, null, BASIC_ORDER_BY);
        
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            username = cur.getString(0);
        }
        cur.close();
        return username;
    }
    
    /**
     * Reads the INDEX_USER_UNIQUE_ID column, filled from the idx element. Returns -1 when the
     * table is empty.
     */
    public int getUserUniqueId(Context ctx) {
        // -1 is the result that tells callers no user row exists.
        int userIdx = -1;
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        Cursor cur = db.query("User_Table", new String[] {DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_USER_UNIQUE_ID]}, 
                null, null, null, null, BASIC_ORDER_BY);
        
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            userIdx = cur.getInt(0);
        }
        cur.close();
        
        return userIdx;
    }
    
    /**
     * Reads the INDEX_USER_BUSINESS column, filled from business_idx. Returns -1 when the table
     * is empty.
     */
    public int getUserBusinessIdx(Context ctx) {
        int index = -1;
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        Cursor cur = db.query("User_Table", new String[] {DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_USER_BUSINESS]}, 
                null, null, null, null, BASIC_ORDER_BY);
        
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            index = cur.getInt(0);
        }
        cur.close();
        return index;
    }
    
    /**
     * Reads the same INDEX_USER_UNIQUE_ID column as getUserUniqueId, so both return the same value.
     */
    public int getUserMemberIdx(Context ctx) {
        int index = -1;
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        Cursor cur = db.query("User_Table", new String[] {DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_USER_UNIQUE_ID]}, 
                null, null, null, null, BASIC_ORDER_BY);
        
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            index = cur.getInt(0);
        }
        
        cur.close();
        return index;
    }
    
    /**
     * Returns the stored mem_type value from the first row, or null when the table is empty.
     */
    public String getMemberType(Context ctx) {
        String type = null;
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        Cursor cur = db.query("User_Table", new String[] {DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_MEMBER_TYPE]}, 
                null, null, null, null, BASIC_ORDER_BY);
        
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            type = cur.getString(0);
        }
        
        cur.close();
        return type;
    }
    
    /**
     * Returns the cached token when one is set and otherwise reads the token column and caches it.
     * If the table is empty, or the stored token is null, mTokenId stays null and the next call
     * queries again.
     */
    public String getAccessToken(Context ctx) {
        if (null != mTokenId) {
            return mTokenId; // cached token
        }
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        Cursor cur = db.query("User_Table", new String[] {DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_USER_TOKEN]}, 
                null, null, null, null, BASIC_ORDER_BY);
        
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            mTokenId = cur.getString(0);
        }
        
        cur.close();
        return mTokenId;
    }
    
    /**
     * Same pattern as the other single-column getters, for the phone number column; null when
     * empty.
     */
    public String getPhoneNumber(Context ctx) {
        String phone = null;
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        Cursor cur = db.query("User_Table", new String[] {DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_PHONE_NUM]}, 
                null, null, null, null, BASIC_ORDER_BY);
        
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            phone = cur.getString(0);
        }
        
        cur.close();
        return phone;
    }
    
    /**
     * Copies nine UserDataSet elements into column values, then inserts them as a new row when the
     * table is empty, or overwrites the first existing row. Example: on an empty table the values
     * are inserted; when a row with _id 1 exists, that row is updated with "_id=1".
     */
    public void setUserInfo(Context ctx, UserDataSet ds) {
        ContentValues values = new ContentValues();
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_USER_BUSINESS], ds.getInteger(UserDataSet.Element.business_idx));
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_USER_ID], ds.getString(UserDataSet.Element.id));
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_USER_UNIQUE_ID], ds.getInteger(UserDataSet.Element.idx));
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_MEMBER_TYPE], ds.getString(UserDataSet.Element.mem_type));
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_USER_NAME], ds.getString(UserDataSet.Element.name));
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_PHONE_NUM], ds.getString(UserDataSet.Element.phone_num));
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_USER_TOKEN], ds.getString(UserDataSet.Element.token));
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_USER_PUSH], ds.getString(UserDataSet.Element.push));
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_SNS_ID], ds.getString(UserDataSet.Element.sns_id));
        
        
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        // Returns every column of every row; only the first row is looked at below.
        Cursor cursor = getUserInfo(ctx);
        
        if ((null == cursor || 0 == cursor.getCount() ) ){
            // insertOrThrow throws on a failed insert, so the token cache below is then left
            // unchanged.
            db.insertOrThrow("User_Table", null, values);
        } else {
            if (cursor.moveToFirst()) {
                // The INDEX_USER column is looked up by name to get the key that the "_id=" filter
                // below uses.
                int _id = cursor.getInt(cursor.getColumnIndex(DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_USER]));
                // AUTOINCREMENT keys start at 1, so a row written by these methods passes this
                // check.
                if (_id > 0) {
                    // update
                    db.update("User_Table", values, "_id=" + _id, null);
                }
                    
            }
        }
        
        // The cache follows the data set's token even on the update path, so getAccessToken
        // returns it without a query.
        mTokenId = ds.getString(UserDataSet.Element.token);
    }
    
    /**
     * Returns a cursor over all columns and rows with no ordering; the caller owns it and has to
     * close it.
     */
    public Cursor getUserInfo(Context ctx) {
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        
        return db.query("User_Table", null, null, null, null, null, null);
    }
    
    /**
     * Same insert-or-update as the data-set overload, taking each column value as an argument.
     * Unlike that overload it does not assign mTokenId, so a token already cached by
     * getAccessToken stays what that method returns.
     */
    public void setUserInfo(Context ctx, int business_id, String user_id, int uniq_id, String type
            , String name, String phone, String token, String push, String snsid) {
        ContentValues values = new ContentValues();
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_USER_BUSINESS], business_id);
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_USER_ID], user_id);
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_USER_UNIQUE_ID], uniq_id);
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_MEMBER_TYPE], type);
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_USER_NAME], name);
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_PHONE_NUM], phone);
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_USER_TOKEN], token);
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_USER_PUSH], push);
        values.put(DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_SNS_ID], snsid);

        
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        Cursor cursor = getUserInfo(ctx);
        
        if ((null == cursor || 0 == cursor.getCount() ) ){
            db.insertOrThrow("User_Table", null, values);
        } else {
        
            if (cursor.moveToFirst()) {
                int _id = cursor.getInt(cursor.getColumnIndex(DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_USER]));
                if (_id > 0) {
                    // update
                    db.update("User_Table", values, "_id=" + _id, null);
                }
                    
            }
        }
        // The cursor from getUserInfo is closed once the insert or update is done.
        if (null != cursor) {
            cursor.close();
        }
    }
    
    /**
     * Removes every row and the cached token.
     */
    public void clearUserInfo(Context ctx) {
        // Deleting with a null where clause removes all rows, which makes the next setUserInfo
        // call take the insert path.
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        db.delete("User_Table", null, null);
        mTokenId = null;
    }
    
    /**
     * Reads the first row of an unordered query into a new UserDataSet. When the table is empty,
     * no values are added at all, so the returned set is empty rather than filled with the -1 and
     * "" defaults.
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
        
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Here the INDEX constants are used directly as cursor column positions, while the
            // other methods use them to index DB_BASIC_COLUMNS names. A full-table query returns
            // columns in table order, so this relies on those constants matching each column's
            // position in the table.
            business_idx = cursor.getInt(DDM24DbHelper.INDEX_USER_BUSINESS);
            id = cursor.getString(DDM24DbHelper.INDEX_USER_ID);
            idx = cursor.getInt(DDM24DbHelper.INDEX_USER_UNIQUE_ID);
            type = cursor.getString(DDM24DbHelper.INDEX_MEMBER_TYPE);
            name = cursor.getString(DDM24DbHelper.INDEX_USER_NAME);
            phone = cursor.getString(DDM24DbHelper.INDEX_PHONE_NUM);
            token = cursor.getString(DDM24DbHelper.INDEX_USER_TOKEN);
            push = cursor.getString(DDM24DbHelper.INDEX_USER_PUSH);
            sns = cursor.getString(DDM24DbHelper.INDEX_SNS_ID);
        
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
        // Copies sixteen BizDataSet elements into column values and applies the same rule as
        // setUserInfo: insert when Business_Info is empty, otherwise update the first row by its
        // _id. No cache is kept for business data, so readers always query the table.
        ContentValues values = new ContentValues();
        values.put(DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ_ADDR], data.getString(BizDataSet.Element.addr));
        values.put(DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ_CORPNUM], data.getString(BizDataSet.Element.corporate_num));
        values.put(DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ_IDX], data.getInteger(BizDataSet.Element.idx));
        values.put(DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ_NAME], data.getString(BizDataSet.Element.name));
        values.put(DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ_ONOFF], data.getInteger(BizDataSet.Element.on_offline));
        values.put(DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ_SITENAME], data.getString(BizDataSet.Element.site_name));
        values.put(DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ_SITEURL], data.getString(BizDataSet.Element.site_url));
        values.put(DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ_TELNUM], data.getString(BizDataSet.Element.tel_num));
        values.put(DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ_TYPE], data.getInteger(BizDataSet.Element.type));
        values.put(DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ_CORPIMG], data.getString(BizDataSet.Element.corporate_img));
        values.put(DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ_APPROVAL], data.getString(BizDataSet.Element.approval));
        values.put(DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ_POINT], data.getInteger(BizDataSet.Element.point));
        values.put(DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ_PRODUCT_CNT], data.getInteger(BizDataSet.Element.product_count));
        values.put(DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ_CUSTOMER_CNT], data.getInteger(BizDataSet.Element.customer_count));
        values.put(DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ_BG_IMG], data.getString(BizDataSet.Element.bg_img));
        values.put(DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ_TAG], data.getString(BizDataSet.Element.tag));
        
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        // The returned cursor covers all rows; only the first is used to find the _id to update.
        Cursor cursor = getBusinessInfo(ctx);
        
        if ((null == cursor || 0 == cursor.getCount())) {
            // insertOrThrow throws if the insert fails, and that exception reaches the caller.
            db.insertOrThrow("Business_Info", null, values);
        } else {
            if (cursor.moveToFirst()) {
                int _id = cursor.getInt(cursor.getColumnIndex(DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ]));
                if (_id > 0) {
                    db.update("Business_Info", values, "_id=" + _id, null);
                }
            }
        }
    }
    
    /**
     * Reads the first Business_Info row into a new BizDataSet, with no ordering. When the table is
     * empty, no values are added, so callers get an empty set and not the -1 and "" defaults.
     */
    public BizDataSet getBusinessDataSet(Context ctx) {
        BizDataSet data = new BizDataSet();
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        Cursor cursor = db.query("Business_Info", null, null, null, null, null, null);

        String addr = "";
        String corp_num = "";
        int idx = -1;
        String name = "";
        int on_offline = -1;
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
        
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            
            // As in getUserDataSet, the INDEX_BIZ constants serve as cursor column positions, so
            // they have to match the column order of Business_Info.
            addr = cursor.getString(DDM24DbHelper.INDEX_BIZ_ADDR);
            corp_num = cursor.getString(DDM24DbHelper.INDEX_BIZ_CORPNUM);
            idx = cursor.getInt(DDM24DbHelper.INDEX_BIZ_IDX);
            name = cursor.getString(DDM24DbHelper.INDEX_BIZ_NAME);
            on_offline = cursor.getInt(DDM24DbHelper.INDEX_BIZ_ONOFF);
            site_name = cursor.getString(DDM24DbHelper.INDEX_BIZ_SITENAME);
            site_url = cursor.getString(DDM24DbHelper.INDEX_BIZ_SITEURL);
            tel_num = cursor.getString(DDM24DbHelper.INDEX_BIZ_TELNUM);
            type = cursor.getInt(DDM24DbHelper.INDEX_BIZ_TYPE);
            corpor_img = cursor.getString(DDM24DbHelper.INDEX_BIZ_CORPIMG);
            approval = cursor.getString(DDM24DbHelper.INDEX_BIZ_APPROVAL);
            point = cursor.getInt(DDM24DbHelper.INDEX_BIZ_POINT);
            product_cnt = cursor.getInt(DDM24DbHelper.INDEX_BIZ_PRODUCT_CNT);
            customer_cnt = cursor.getInt(DDM24DbHelper.INDEX_BIZ_CUSTOMER_CNT);
            bg_img = cursor.getString(DDM24DbHelper.INDEX_BIZ_BG_IMG);
            tag = cursor.getString(DDM24DbHelper.INDEX_BIZ_TAG);
        
            data.addValue(BizDataSet.Element.addr, addr);
            data.addValue(BizDataSet.Element.corporate_num, corp_num);
            data.addValue(BizDataSet.Element.idx, idx);
            data.addValue(BizDataSet.Element.name, name);
            data.addValue(BizDataSet.Element.on_offline, on_offline);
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
     * Returns a cursor over all columns and rows of Business_Info; the caller has to close it.
     */
    public Cursor getBusinessInfo(Context ctx) {
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        
        return db.query("Business_Info", null, null, null, null, null, null);
    }

    public void clearBusinessInfo(Context ctx) {
        // Removes every business row, so the next setBusiness call inserts a new one.
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        db.delete("Business_Info", null, null);
    }
    
    /**
     * Update
     */
    public long updateDb(Context ctx, String table, ContentValues values, String where, String[] whereArg) {
        // Passes the arguments straight to SQLiteDatabase.update and returns its count of changed
        // rows, widened to long; a null where clause updates every row of the table.
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        return db.update(table, values, where, whereArg);
    }
    /**
     * Query
     */
    public Cursor queryDb(Context ctx, String table, String[] column, String selection, String[] selectArg,
            String groupBy, String having, String orderBy) {
        // Passes the arguments straight to SQLiteDatabase.query; the caller owns the returned
        // cursor and has to close it.
        SQLiteDatabase db = mDbHelper.getWritableDataBase(ctx);
        return db.query(table, column, selection, selectArg, groupBy, having, orderBy);
    }
}
