/*
 * An Application singleton that sets up Google Analytics, holds the shared Session and runs the
 * login sequence. It also keeps an in-memory pool for handing objects between components through
 * intents. In the login sequence, processLogin stores the user and listener, registers for push,
 * and then processBackground sends a basic-info request. That request's response reaches
 * mListener, which passes valid JSON to setBasicData, and the result is reported back through
 * OnLoginResultListener. The pool is a list of Pool objects, each matched by an int type. putExtra
 * stores an object under a generated long id and writes that id into the intent under the same
 * key. getExtra reads the id back and removes the object, while referExtra reads it and leaves it
 * in place.
 */
package kr.co.galdera.ddm;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.JSONDataSet;
import kr.co.galdera.ddm.dataset.PriceInfoDataSet;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.preferences.Preference;
import kr.co.galdera.ddm.session.Session;
import kr.co.galdera.ddm.session.UserInfo;
import kr.co.galdera.ddm.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class DDMApplication extends Application {

    public static final int TYPE_CLOUD_PHOTO = 1;
    public static final int TYPE_PUBLIC      = 0;
    private static final int TYPE_NONE       = -1;
    private static final boolean TRACE       = false;
    /**
     * Sentinel default for Intent.getLongExtra, so an intent that lacks the key gives this value
     * and the lookup returns null instead of searching the pool.
     */
    private static final long INVALID_EXTRA_ID = -999L;
    private static final String TRACE_TAG = "ApplicationPool";

    /**
     * Holds at most one Pool per type in practice, because every put method searches for a
     * matching type before creating one. It is null after removePoolList until the next put
     * recreates it.
     */
    private ArrayList<Pool> mPoolList;
    //google analytics
    public static Tracker tracker;
    public static GoogleAnalytics analytics;
    private static DDMApplication mInstance;

    private static Session mSession;
    private boolean isLogined = false;

    /**
     * Returns null until onCreate has run, because mInstance is only assigned there.
     */
    public static DDMApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        analytics = GoogleAnalytics.getInstance(this);
        // Queued analytics hits are sent every 1800 seconds, which is 30 minutes.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("UA-00000000-0");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
        // The static reference lets other components reach the pool and session through
        // getInstance without holding a Context.
        DDMApplication.mInstance = this;
        mSession = Session.getInstance();
        createPoolList();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public Session getSession() {
        return mSession;
    }

    public void setLogined(boolean bool) {
        this.isLogined = bool;
    }

    public boolean isLogined() {
        return isLogined;
    }

    private OnLoginResultListener mLoginListener = null;

    public interface OnLoginResultListener {
        void onStart();

        void onLogin(boolean issuccess, int result, Object errormsg);

        void onLogout();
    }

    /**
     * The listener is stored before anything else because processBackground calls its onStart
     * right away, and the response handler reports through it later. The user info is stored
     * before the request is sent.
     */
    public void processLogin(UserInfo user, OnLoginResultListener listener) {
        mLoginListener = listener;
        getSession().setUserInfo(user);

        // set push info
        PushRegister.registGCM(getApplicationContext());

        processBackground();
    }

    public void processBackground() {
        // Sends a request with no post parameters under ID_STRUCT_INFO, and the reply arrives in
        // mListener. onStart runs after execute has been called. mLoginListener must already be
        // non-null, which processLogin ensures.
        HttpRequestAsyncTask task = ServerUtils
                .getRequester(getInstance().getApplicationContext(), mListener,
                        ServerAPI.getBasicInfo(), null, RequestID.ID_STRUCT_INFO);
        task.execute(new Object());
        mLoginListener.onStart();
    }

    /**
     * Shared response handler for the basic-info request. Both outcomes, success and failure, end
     * in a call to mLoginListener.onLogin.
     */
    private ServerUtils.OnQueryProcessListener mListener = new ServerUtils.OnQueryProcessListener() {
        @Override
        public void onServerLoadingStart(int queryid) {

        }

        @Override
        public void onServerLoadingEnd(int queryid) {

        }

        @Override
        public void onServerResultComplete(HttpRequestAsyncTask task,
                                           int queryid, int result, Object data) {
            // Only a 200 result is handled here. Valid JSON goes to setBasicData, which reports
            // the outcome. Non-JSON content reports onLogin(false) with the raw data as the message.
            switch (result) {
                case HttpURLConnection.HTTP_OK: {
                    String json = data.toString();
                    if (Utils.isVaildJson(json)) {
                        try {
                            setBasicData(new JSONObject(json));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        mLoginListener.onLogin(false, result, data);
                    }
                }
                break;
            }
        }

        @Override
        public void onErrorMessage(HttpRequestAsyncTask task, int queryid,
                                   int result, String errormsg) {
            // Transport or server errors are forwarded with the HTTP result code and message as a
            // failed login.
            mLoginListener.onLogin(false, result, errormsg);
        }
    };

    /**
     * Expects a "data" object holding a "price_info" array, a "notice" object, a "category" array
     * and a "version" value. A missing key throws before onLogin(true), so success is reported
     * only after every value is stored; the missing key reports onLogin(false). Preferences keep
     * the raw JSON text; the session keeps the parsed price list.
     */
    private void setBasicData(JSONObject json) {
        try {
            JSONObject jsondata = json.getJSONObject("data");
            JSONArrayDataSet priceinfo = new JSONArrayDataSet(
                    jsondata.getJSONArray("price_info"),
                    new JSONArrayDataSet.DataSetClassInterface() {
                        @Override
                        public JSONDataSet getDataSetType() {
                            return new PriceInfoDataSet();
                        }
                    }
            );
            getSession().setPriceArray(priceinfo);
            Preference.setNotice(getApplicationContext(), jsondata.getJSONObject("notice").toString());
            // price_info is read a second time so that its raw text goes to preferences, while the
            // session holds the parsed PriceInfoDataSet list built above.
            Preference.setPriceInfo(getApplicationContext(), jsondata.getJSONArray("price_info").toString());
            Preference.setCategoryInfo(getApplicationContext(), jsondata.getJSONArray("category").toString());
            // get accepts any JSON type, so a numeric or string version is stored as its text
            // form.
            Preference.setVersionInfo(getApplicationContext(), jsondata.get("version").toString());

            mLoginListener.onLogin(true, 0, null);
        } catch (JSONException e) {
            e.printStackTrace();
            mLoginListener.onLogin(false, 0, e.getMessage());
        }
    }

    /**
     * Clears the flag and then the session. The login listener is not called here.
     */
    public void logout() {
        setLogined(false);
        getSession().logout();
    }

    private void createPoolList() {
        // Lazy creation. It runs from onCreate and before every put, so puts made after
        // removePoolList start a new list.
        if (null == mPoolList) mPoolList = new ArrayList<Pool>();
    }

    /**
     * A null list and an empty list both count as empty, so lookups return null without iterating.
     */
    private boolean isEmpty() {
        if (null == mPoolList || mPoolList.isEmpty()) return true;
        return false;
    }

    /**
     * Free extras in pool at type TYPE_PUBLIC.
     */
    public synchronized Object getExtra(String key, long extraId) {
        return getExtra(TYPE_PUBLIC, key, extraId);
    }

    /**
     * Uses the first pool whose type matches and skips null entries. It returns null when no pool
     * has that type or when the id and key pair is absent. The entry is removed, so a second call
     * with the same id returns null.
     */
    public synchronized Object getExtra(int type, String key, long extraId) {
        Object retVal = null;
        if (false == isEmpty()) {
            Pool p = null;
            Iterator<Pool> i = mPoolList.iterator();
            while (i.hasNext()) {
                p = i.next();
                if (null == p) continue;
                if (p.getId() == type) {
                    retVal = p.getData(key, extraId);
                    break;
                }
            }
        }
        return retVal;
    }

    /**
     * Same lookup as getExtra, but Pool.referData leaves the entry in place, so it can be read
     * repeatedly until a getExtra or a pool removal takes it out.
     */
    public synchronized Object referExtra(int type, String key, long extraId) {
        Object retVal = null;
        if (false == isEmpty()) {
            Pool p = null;
            Iterator<Pool> i = mPoolList.iterator();
            while (i.hasNext()) {
                p = i.next();
                if (null == p) continue;
                if (p.getId() == type) {
                    retVal = p.referData(key, extraId);
                    break;
                }
            }
        }
        return retVal;
    }

    /**
     * Simplified method of getExtra(int, String, Intent) with pool type TYPE_PUBLIC.
     */
    public synchronized Object getExtra(String key, Intent intent) {
        return getExtra(TYPE_PUBLIC, key, intent);
    }

    /**
     * Shortcut for the TYPE_PUBLIC pool that leaves the entry stored.
     */
    public synchronized Object referExtra(String key, Intent intent) {
        return referExtra(TYPE_PUBLIC, key, intent);
    }


    public synchronized Object referExtra(int type, String key, Intent intent) {
        Object retVal = null;
        if (null != intent && !TextUtils.isEmpty(key)) {
            // The id is read back as a long. A missing extra gives INVALID_EXTRA_ID, and the
            // method returns null without touching the pool.
            long extraId = intent.getLongExtra(key, INVALID_EXTRA_ID);
            if (INVALID_EXTRA_ID != extraId) {
                retVal = referExtra(type, key, extraId);
            }
        }
        return retVal;
    }
    /**
     * Get extra which was added to intent before.
     * This method is free it from pool.
     * @param type		type of pool
     * @param key		newly as you like
     * @param intent	intent which key was added
     * @return the extra as object in pool(key=key)
     */
    public synchronized Object getExtra(int type, String key, Intent intent) {
        Object retVal = null;
        long extraId = INVALID_EXTRA_ID;

        if (null != intent && !TextUtils.isEmpty(key)) {
            // A null intent or an empty key skips the read, so the result stays null.
            extraId = intent.getLongExtra(key, INVALID_EXTRA_ID);
            if (INVALID_EXTRA_ID != extraId) {
                retVal = getExtra(type, key, extraId);
            }
        }
        return retVal;
    }

    /**
     * Add extra to the pool TYPE_PUBLIC and attach Id to given intent.
     * @param key		newly as you like
     * @param intent	intent which you want to add
     * @param extra		extra which you want to add
     */
    public synchronized void putExtra(String key, Intent intent, Object extra) {
        // Nothing is stored when the intent is null. The same key serves both as the intent extra
        // name and as part of the pool key, so readers must pass this key back.
        if (null != intent) {
            long storedId = putExtra(TYPE_PUBLIC, key, extra);
            intent.putExtra(key, storedId);
        }
    }

    /**
     * Add extra to pool and attach to intent
     * @param type             0: general, 1: cloud photo
     * @param key				key for hash map
     * @param intent            target intent(where you want add extra)
     * @param extra             the extra you want be hold by this pool
     */
    public synchronized void putExtra(int type, Intent intent, String key, Object extra) {
        // Same flow as the TYPE_PUBLIC variant but with a chosen pool type. When the intent is
        // null, nothing is stored and no pool is created.
        if (null != intent) {
            createPoolList();

            boolean done = false;
            Pool p = null;
            Iterator<Pool> i = mPoolList.iterator();

            // find existing pool with supplied type
            while (i.hasNext()) {
                p = i.next();
                if (null == p) continue;
                if (p.getId() == type) {
                    done = true;
                    break;
                }
            }

            // put extra to proper pool
            if (done) {
                // p is the matching pool only when done is true. Otherwise p holds the last entry
                // scanned, and the else branch replaces it with a new pool.
                long storedId = p.putData(key, extra);
                intent.putExtra(key, storedId);
            } else {
                // make new pool
                p = new Pool(type);
                mPoolList.add(p);

                // put extra to pool
                long storedId = p.putData(key, extra);
                intent.putExtra(key, storedId);
            }
        }
    }

    /**
     * Returns the generated id without touching any intent, so the caller must carry both the id
     * and the key to fetch the object later. A pool for an unseen type is created on first use.
     */
    public synchronized long putExtra(int type, String key, Object extra) {
        createPoolList();
        Pool p = null;
        Iterator<Pool> i = mPoolList.iterator();

        // find existing pool with supplied type
        while (i.hasNext()) {
            p = i.next();
            if (null == p) continue;
            if (p.getId() == type) {
                return p.putData(key, extra);
            }
        }

        p = new Pool(type);
        mPoolList.add(p);
        return p.putData(key, extra);
    }

    /**
     * Remove existing pool with given type.
     * @param type	type of pool
     */
    public synchronized void removeExtras(int type) {
        if (isEmpty()) return;
        Pool p = null;
        Iterator<Pool> i = mPoolList.iterator();

        // find existing pool with supplied type
        while (i.hasNext()) {
            p = i.next();
            if (null == p) continue;
            // The loop breaks straight after list.remove, because calling next on this iterator
            // after removing through the list would throw ConcurrentModificationException.
            if (p.getId() == type) {
                p.destroy();
                this.mPoolList.remove(p);
                break;
            }
        }
    }

    /**
     * Destroys every pool and then drops the list. Later lookups return null through isEmpty, and
     * later puts start a fresh list.
     */
    public synchronized void removePoolList() {
        if (false == this.isEmpty()) {
            Pool p = null;
            Iterator<Pool> i = mPoolList.iterator();
            while (i.hasNext()) {
                p = i.next();
                if (null == p) continue;
                p.destroy();
            }
            this.mPoolList = null;
        }
    }

    /**
     * KEY_ID_SEPARATOR is used for distinguish each extras.
     * Extras will have own id prefixed by which extra object can
     * add even if the keys are same.
     */
    private static final String KEY_ID_SEPARATOR = ";";
    /**
     * Each entry is keyed as "id;key". After destroy the type becomes TYPE_NONE, so no lookup for
     * TYPE_PUBLIC or TYPE_CLOUD_PHOTO matches it any more.
     */
    private class Pool {
        private Map<String, Object>	mMap = null;
        private int					mId = TYPE_NONE;

        public Pool(int id) {
            this.mId = id;
            this.mMap = new HashMap<String, Object>();
        }

        /**
         * Removing through the key-set iterator also removes the mappings from the backing
         * HashMap, which empties the pool.
         */
        public void destroy() {
            Set<String> keys = null;
            if (null != this.mMap) {
                keys = this.mMap.keySet();
                if (null != keys && !keys.isEmpty()) {
                    Iterator<String> i = keys.iterator();
                    while (i.hasNext()) {
                        i.next();
                        i.remove();
                    }
                }
            }
            this.mId = TYPE_NONE;
        }

        public int getId() {
            return this.mId;
        }

        /**
         * Logs each key with its value's class name at error level. A null value throws inside the
         * loop, and the catch logs that as a failure.
         */
        public void printDatas() {
            try {
                Map<String, Object> map = this.mMap;
                Set<String> keys = this.mMap.keySet();
                Iterator<String> i = null;
                Object object = null;
                String key = null;
                if (null != keys && !keys.isEmpty()) {
                    i = keys.iterator();
                    while (i.hasNext()) {
                        key = i.next();
                        object = map.get(key);
                        Class<?> type = object.getClass();
                        Log.e(TRACE_TAG, "[printDatas] " + key + " : " + type.getName());
                    }
                } else {
                    Log.e(TRACE_TAG, "[printDatas] storage is empty.");
                }
            } catch (Exception e) {
                Log.e(TRACE_TAG, "[printDatas] fail. exception occurred - " + e.getMessage());
            } catch (Error e) {
                Log.e(TRACE_TAG, "[printDatas] fail. error occurred - " + e.getMessage());
            }
        }

        /**
         * Read-and-remove. A missing key returns null, and the remove does nothing.
         */
        public synchronized Object getData(String key, long extraId) {
            String dataKey = makeDataKey(extraId, key);
            Object retVal = this.mMap.get(dataKey);
            this.mMap.remove(dataKey);
            return retVal;
        }

        public synchronized Object referData(String key, long extraId) {
            String dataKey = makeDataKey(extraId, key);
            return this.mMap.get(dataKey);
        }

        /**
         * The id starts from System.nanoTime, and the loop moves it forward until the "id;key"
         * string is free, so objects under the same key never overwrite each other.
         */
        public synchronized long putData(String key, Object data) {
            long extraId = System.nanoTime();
            int increaseForAvoidDuplicate = 0;
            String dataKey;
            do {
                // The step grows on each retry, so the candidates are t, t+1, t+3, t+6 and so on.
                // For example, if t and t+1 are taken, t+3 is used.
                extraId = extraId + increaseForAvoidDuplicate;
                dataKey = makeDataKey(extraId, key);
                increaseForAvoidDuplicate++;
            } while (this.mMap.containsKey(dataKey));

            this.mMap.put(dataKey, data);
            return extraId;
        }

        /**
         * For example, id 12345 with key "photo" gives "12345;photo".
         */
        private String makeDataKey(long extraId, String key) {
            return extraId + KEY_ID_SEPARATOR + key;
        }
    }
}
