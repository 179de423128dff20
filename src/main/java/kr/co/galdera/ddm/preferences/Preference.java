/*
 * Stores small app settings and cached server data in three private SharedPreferences files: one
 * for login state, one for user settings and one for basic server data. Each public accessor hands
 * a fixed file name and key to a typed private helper. For writes, the helper opens the named file
 * and saves with a synchronous commit; for reads, it returns a fixed default when the key is
 * absent. Nothing is cached in memory, so each call goes back to SharedPreferences. A key must
 * always be read with the same type it was written with.
 */
package kr.co.galdera.ddm.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Preference {

    /**
     * Names of the three separate preference files; removeAll on one of them clears only that
     * file's keys.
     */
    private static final String SP_NAME_LOGIN = "SP_NAME_LOGIN";
    private static final String SP_NAME_SETTING = "SP_NAME_SETTING";
    private static final String SP_NAME_BASIC = "SP_NAME_BASIC";

    /**
     * Key names inside those files; the same key string in two different files would hold two
     * independent values.
     */
    private static final String SP_KEY_AUTOLOGIN_CHECK = "SP_KEY_AUTOLOGIN_CHECK";
    private static final String SP_KEY_ALARM_CHECKBOX = "SP_KEY_ALARM_CHECKBOX";
    private static final String SP_KEY_DONOTDISTURB_CHECKBOX = "SP_KEY_DONOTDISTURB_CHECKBOX";
    private static final String SP_KEY_DONOTDISTURB_START_TIME = "SP_KEY_DONOTDISTURB_START_TIME";
    private static final String SP_KEY_DONOTDISTURB_END_TIME = "SP_KEY_DONOTDISTURB_END_TIME";
    private static final String SP_KEY_SAMPLE_SERVICE_SET = "SP_KEY_SAMPLE_SERVICE_SET";
    private static final String SP_GCM_REGID = "SP_GCM_REGID";
    private static final String SP_KEY_VERSION = "SP_KEY_VERSION";
    private static final String SP_KEY_PRICE_INFO = "SP_KEY_PRICE_INFO";
    private static final String SP_KEY_CATEGORY = "SP_KEY_CATEGORY";
    private static final String SP_KEY_TAB_NAME = "SP_KEY_TAB_NAME";
    private static final String SP_KEY_NOTICE = "SP_KEY_NOTICE";
    private static final String SP_KEY_AUTH_GUIDE = "SP_KEY_AUTH_GUIDE";
    private static final String SP_KEY_GUIDE = "SP_KEY_GUIDE";

    /**
     * commit() blocks until the value is written and its boolean result is ignored here; the null
     * check covers the SharedPreferences handle only, so a null cxt still throws.
     */
    private static void setBoolean(Context cxt, String name, String key, boolean value){
        SharedPreferences sp = cxt.getSharedPreferences(name, Activity.MODE_PRIVATE);
        if(sp != null){
            SharedPreferences.Editor et = sp.edit();
            et.putBoolean(key, value);
            et.commit();
        }
    }

    /**
     * Returns false when the key was never written; reading a key that was stored with another
     * type makes SharedPreferences throw ClassCastException.
     */
    private static boolean getBoolean(Context cxt, String name, String key){
        boolean result = false;
        SharedPreferences sp = cxt.getSharedPreferences(name, Activity.MODE_PRIVATE);
        if(sp != null){
            result = sp.getBoolean(key, result);
        }
        return result;
    }

    private static void setInt(Context cxt, String name, String key, int value){
        SharedPreferences sp = cxt.getSharedPreferences(name, Activity.MODE_PRIVATE);
        if(sp != null){
            SharedPreferences.Editor et = sp.edit();
            et.putInt(key, value);
            et.commit();
        }
    }

    /**
     * An absent key yields 0, so callers cannot tell a stored 0 from an unset value.
     */
    private static int getInt(Context cxt, String name, String key){
        int result = 0;
        SharedPreferences sp = cxt.getSharedPreferences(name, Activity.MODE_PRIVATE);
        if(sp != null){
            result = sp.getInt(key, result);
        }
        return result;
    }

    private static void setLong(Context cxt, String name, String key, long value){
        SharedPreferences sp = cxt.getSharedPreferences(name, Activity.MODE_PRIVATE);
        if(sp != null){
            SharedPreferences.Editor et = sp.edit();
            et.putLong(key, value);
            et.commit();
        }
    }

    /**
     * Reads with a default of 0L, following the same pattern as getInt.
     */
    private static long getLong(Context cxt, String name, String key){
        long result = 0;
        SharedPreferences sp = cxt.getSharedPreferences(name, Activity.MODE_PRIVATE);
        if(sp != null){
            result = sp.getLong(key, result);
        }
        return result;
    }

    private static void setString(Context cxt, String name, String key, String value){
        SharedPreferences sp = cxt.getSharedPreferences(name, Activity.MODE_PRIVATE);
        if(sp != null){
            SharedPreferences.Editor et = sp.edit();
            et.putString(key, value);
            et.commit();
        }
    }

    /**
     * Returns null, not an empty string, when the key is absent, so every String getter below can
     * return null before its setter has run.
     */
    private static String getString(Context cxt, String name, String key){
        String result = null;
        SharedPreferences sp = cxt.getSharedPreferences(name, Activity.MODE_PRIVATE);
        if(sp != null){
            result = sp.getString(key, result);
        }
        return result;
    }

    /**
     * Deletes a single key; a later read of that key falls back to the helper's default.
     */
    private static void removeKey(Context cxt, String name, String key){
        SharedPreferences sp = cxt.getSharedPreferences(name, Activity.MODE_PRIVATE);
        if(sp != null){
            SharedPreferences.Editor et = sp.edit();
            et.remove(key);
            et.commit();
        }
    }

    /**
     * Clears every key of the named file in one commit and leaves the other two files untouched.
     */
    private static void removeAll(Context cxt, String name){
        SharedPreferences sp = cxt.getSharedPreferences(name, Activity.MODE_PRIVATE);
        if(sp != null){
            SharedPreferences.Editor et = sp.edit();
            et.clear();
            et.commit();
        }
    }


    /**
     * The auto-login flag lives in the login file and reads back false until it is set.
     */
    public static void setAutoLogin(Context cxt, boolean isChecked){
        setBoolean(cxt, SP_NAME_LOGIN, SP_KEY_AUTOLOGIN_CHECK, isChecked);
    }

    public static boolean getAutoLogin(Context cxt){
        return getBoolean(cxt, SP_NAME_LOGIN, SP_KEY_AUTOLOGIN_CHECK);
    }

    public static void setAlarmCheckBox(Context cxt, boolean isChecked){
        setBoolean(cxt, SP_NAME_SETTING, SP_KEY_ALARM_CHECKBOX, isChecked);
    }

    /**
     * Unlike the other boolean getters, this one defaults to true, so alarms count as on until the
     * user turns them off; it reads the file directly because getBoolean always uses false as its
     * default.
     */
    public static boolean getAlarmCheckBox(Context cxt){
        boolean result = true;
        SharedPreferences sp = cxt.getSharedPreferences(SP_NAME_SETTING, Activity.MODE_PRIVATE);
        if(sp != null){
            result = sp.getBoolean(SP_KEY_ALARM_CHECKBOX, result);
        }
        return result;
    }

    public static void setDoNotDisturbCheckBox(Context cxt, boolean isChecked){
        setBoolean(cxt, SP_NAME_SETTING, SP_KEY_DONOTDISTURB_CHECKBOX, isChecked);
    }

    public static boolean getDoNotDisturbCheckBox(Context cxt){
        return getBoolean(cxt, SP_NAME_SETTING, SP_KEY_DONOTDISTURB_CHECKBOX);
    }

    /**
     * The time is stored exactly as the caller passes it, with no format check; the getter returns
     * null until a time is saved.
     */
    public static void setDoNotDisturbStartTime(Context cxt, String time){
        setString(cxt, SP_NAME_SETTING, SP_KEY_DONOTDISTURB_START_TIME, time);
    }

    public static String getDoNotDisturbStartTime(Context cxt){
        return getString(cxt, SP_NAME_SETTING, SP_KEY_DONOTDISTURB_START_TIME);
    }

    public static void setDoNotDisturbEndTime(Context cxt, String time){
        setString(cxt, SP_NAME_SETTING, SP_KEY_DONOTDISTURB_END_TIME, time);
    }

    public static String getDoNotDisturbEndTime(Context cxt){
        return getString(cxt, SP_NAME_SETTING, SP_KEY_DONOTDISTURB_END_TIME);
    }

    /**
     * Stores an int position; getSampleServiceSet returns 0 when nothing is stored, which is the
     * same value as a saved first position.
     */
    public static void setSampleServiceSet(Context cxt, int pos){
        setInt(cxt, SP_NAME_SETTING, SP_KEY_SAMPLE_SERVICE_SET, pos);
    }

    public static int getSampleServiceSet(Context cxt){
        return getInt(cxt, SP_NAME_SETTING, SP_KEY_SAMPLE_SERVICE_SET);
    }

    /**
     * The registration id is kept in the login file next to the auto-login flag.
     */
    public static void setPushRegistrationId(Context cxt, String id){
        setString(cxt, SP_NAME_LOGIN, SP_GCM_REGID, id);
    }

    public static String getPushRegistrationId(Context cxt){
        return getString(cxt, SP_NAME_LOGIN, SP_GCM_REGID);
    }

    /**
     * Price, version, category and notice payloads are stored as opaque strings in the basic file,
     * and each getter returns null until its matching setter has run.
     */
    public static void setPriceInfo(Context cxt, String data){
        setString(cxt, SP_NAME_BASIC, SP_KEY_PRICE_INFO, data);
    }

    public static String getPriceInfo(Context cxt){
        return getString(cxt, SP_NAME_BASIC, SP_KEY_PRICE_INFO);
    }

    public static void setVersionInfo(Context cxt, String data){
        setString(cxt, SP_NAME_BASIC, SP_KEY_VERSION, data);
    }

    public static String getVersionInfo(Context cxt){
        return getString(cxt, SP_NAME_BASIC, SP_KEY_VERSION);
    }

    public static void setCategoryInfo(Context cxt, String data){
        setString(cxt, SP_NAME_BASIC, SP_KEY_CATEGORY, data);
    }

    public static String getCategoryInfo(Context cxt){
        return getString(cxt, SP_NAME_BASIC, SP_KEY_CATEGORY);
    }

    public static void setNotice(Context cxt, String data){
        setString(cxt, SP_NAME_BASIC, SP_KEY_NOTICE, data);
    }

    public static String getNotice(Context cxt){
        return getString(cxt, SP_NAME_BASIC, SP_KEY_NOTICE);
    }

    /**
     * The guide-shown flags default to false, so a fresh install reports that neither dialog has
     * been shown.
     */
    public static void setShowedAuthGuideDialog(Context cxt, boolean showed) {
        setBoolean(cxt, SP_NAME_LOGIN, SP_KEY_AUTH_GUIDE, showed);
    }

    public static boolean getShowedAuthGuideDialog(Context cxt) {
        return getBoolean(cxt, SP_NAME_LOGIN, SP_KEY_AUTH_GUIDE);
    }

    public static void setShowedGuideDialog(Context cxt, boolean showed) {
        setBoolean(cxt, SP_NAME_LOGIN, SP_KEY_GUIDE, showed);
    }

    public static boolean getShowedGuideDialog(Context cxt) {
        return getBoolean(cxt, SP_NAME_LOGIN, SP_KEY_GUIDE);
    }
}
