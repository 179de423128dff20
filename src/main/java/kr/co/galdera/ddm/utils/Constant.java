/*
 * Shared string keys and numeric defaults live here so every caller uses the same names and
 * values. Each key string is spelled the same as its constant, and none of these values change at
 * runtime.
 */
package kr.co.galdera.ddm.utils;

public class Constant {
    public static final String GCM_MSG_KEY = "msg";
    public static final String KEY_IDX = "KEY_IDX";
    public static final String KEY_EDIT_MODE = "KEY_EDIT_MODE";
    public static final String KEY_FROM_WHOLESALE = "KEY_FROM_WHOLESALE";

    public static final String KEY_DATA_LIST = "KEY_DATA_LIST";
    public static final String KEY_DATA_EXTRA = "KEY_DATA_EXTRA";

    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_CATEGORY = "KEY_CATEGORY";
    public static final String KEY_KEYWORD = "KEY_KEYWORD";
    public static final String KEY_SELECT_DAY = "KEY_SELECT_DAY";
    public static final String KEY_LEFT_COUNT = "KEY_LEFT_COUNT";
    public static final String GCM_PROJECT_NUMBER = "YOUR_GCM_PROJECT_NUMBER";

    public static final String VALUE_TRUE = "y";

    /**
     * The five ad kinds are numbered one after another from 0 to 4, so each one fits a switch case
     * or a list position.
     */
    public static final int VALUE_AD_MD = 0;
    public static final int VALUE_AD_DAILY = 1;
    public static final int VALUE_AD_NEW = 2;
    public static final int VALUE_AD_STYLE = 3;
    public static final int VALUE_AD_STOCK = 4;

    public static final int DEFAULT_IMAGE_SIZE = 800;
    public static final int DEFAULT_IMAGE_WIDTH = 1024;
    public static final int DEFAULT_IMAGE_HEIGHT = 768;
    public static final int DEFAULT_LIST_SIZE = 24;
    public static final int DEFAULT_COLUMN = 3;
    public static final int DEFAULT_MAX_COMMENT = 5;
    public static final String ONLY_ORDER_MODE = "ONLY_ORDER_MODE";
    /**
     * The separator has a space on each side, so joining "Red" and "L" gives "Red / L".
     */
    public static final String OPTION_SEPERATE = " / ";
    public static final String JOB_DETAIL_TAG = "DETAIL_INDEX";
}
