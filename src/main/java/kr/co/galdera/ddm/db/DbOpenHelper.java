/*
 * Creates the two SQLite tables that DbManager reads and writes, "User_Table" and "Business_Info".
 * Each starts with an autoincrement _id key, followed by columns named from DDM24DbHelper's column
 * arrays. onCreate builds both tables on a new database, and onUpgrade adds only Business_Info,
 * and only when the new version is 2.
 */
package kr.co.galdera.ddm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenHelper extends SQLiteOpenHelper {

    /**
     * _id comes first, then nine columns in this order. In a query for all columns,
     * INDEX_USER_BUSINESS's column lands at position 1, INDEX_USER_ID's at 2, and so on, which the
     * position-based reads in getUserDataSet depend on.
     */
    final private String CREATE_USER_TABLE = "CREATE TABLE " + "User_Table" + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_USER_BUSINESS] + " INTEGER, " //BUSINESS_IDX
        + DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_USER_ID] + " TEXT, " //USER_ID
        + DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_USER_UNIQUE_ID] + " INTEGER, " //USER_IDX
        + DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_MEMBER_TYPE] + " TEXT, " //USER_TYPE
        + DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_USER_NAME] + " INTEGER, " //NAME
        + DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_PHONE_NUM] + " TEXT, " //PHONE_NUM
        + DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_USER_TOKEN] + " TEXT, " //TOKEN
        + DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_USER_PUSH] + " TEXT, " //PUSH
        + DDM24DbHelper.DB_BASIC_COLUMNS[DDM24DbHelper.INDEX_SNS_ID] + " TEXT );"; //SNS_ID
    
    /**
     * Same layout as the user table: _id at position 0, then sixteen business columns whose order
     * has to match the positions that getBusinessDataSet reads.
     */
    final private String CREATE_BIZ_TABLE = "CREATE TABLE " + "Business_Info" + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ_ADDR] + " TEXT, " //BUSINESS_ADDR
        + DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ_CORPNUM] + " TEXT, " //BUSINESS_CORP_NUM
        + DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ_IDX] + " INTEGER, " //BUSINESS_IDX
        + DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ_NAME] + " TEXT, " //BUSINESS_NAME
        + DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ_ONOFF] + " INTEGER, " //BUSINESS_ON_OFFLINE
        + DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ_SITENAME] + " TEXT, " //BUSINESS_SITE_NAME
        + DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ_SITEURL] + " TEXT, " //BUSINESS_SITE_URL
        + DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ_TELNUM] + " TEXT, " //BUSINESS_TEL_NUM
        + DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ_TYPE] + " INTEGER, " //BUSINESS_TYPE
        + DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ_CORPIMG] + " TEXT, " //BUSINESS_CORP_IMG
        + DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ_APPROVAL] + " TEXT, " //BUSINESS_APPROVAL
        + DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ_POINT] + " INTEGER, " //BUSINESS_POINT
        + DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ_PRODUCT_CNT] + " INTEGER, " //BUSINESS_PROD_CNT
        + DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ_CUSTOMER_CNT] + " INTEGER, " //BUSINESS_CUST_CNT
        + DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ_BG_IMG] + " TEXT, " //BUSINESS_BG_IMG
        + DDM24DbHelper.DB_BUSINESS_COLUMNS[DDM24DbHelper.INDEX_BIZ_TAG] + " TEXT );"; //BUSINESS_TAG
    
    /**
     * The caller supplies the file name and version; SQLiteOpenHelper compares that version with
     * the stored one to choose between onCreate and onUpgrade.
     */
    public DbOpenHelper(Context ctx, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(ctx, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables are made here, so a database created fresh at any version has Business_Info
        // without going through onUpgrade.
        db.execSQL(CREATE_USER_TABLE);
        db.execSQL(CREATE_BIZ_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldver, int newver) {
        // Example: opening a version-1 database with version 2 runs CREATE_BIZ_TABLE once. Any
        // other target version runs no SQL here, and User_Table is never altered.
        if (2 == newver) {
            db.execSQL(CREATE_BIZ_TABLE);
        }
    }

}
