/*
 * Wraps a single org.json JSONObject and gives typed access to its fields, while subclasses supply
 * the Element list, code and major key. The String-keyed typed getters throw on a missing key or a
 * wrong type. The Enum-keyed ones lowercase the name, catch the error and return null or -1. Other
 * helpers compare data sets, clone them, split a numerically keyed object into indexed items, and
 * read the result and code fields of a response packet.
 */
package kr.co.galdera.ddm.dataset;

import java.util.ArrayList;
import java.util.Iterator;

import kr.co.galdera.ddm.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONDataSet implements DataSetInterface, Cloneable{

    public static final String DATA = "data";
    public static final String TRUE = "1";
    public static final String FALSE = "0";
    public static final String INDEX = "index";
    /**
     * "result" is the key checked by isValidData, and "code" holds the message read by
     * getErrorMsg.
     */
    private static final String MESSAGE_KEY = "code";
    private static final String RESULT_KEY = "result";
    private static final String RESULT_SUCCESS = "success";
    private static final String RESULT_FAIL = "failed";


    /**
     * setData and the JSONObject constructor replace this reference without copying, so the
     * caller's JSONObject is shared with this set.
     */
    private JSONObject mJObject;

    public JSONDataSet() {
        mJObject = new JSONObject();
    }

    public JSONDataSet(JSONObject object) {
        mJObject = object;
    }

    /**
     * A parse failure falls back to an empty object, so mJObject is not left unset by this
     * constructor.
     */
    public JSONDataSet(String str) {
        try {
            mJObject = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
            mJObject = new JSONObject();
        }
    }

    public void setData(JSONObject object) {
        mJObject = object;
    }

    /**
     * Unlike the String constructor, a parse failure here leaves the previous object in place.
     */
    public void setData(String str) {
        try {
            mJObject = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys are not lowercased at this level; the subclasses that override this method do it, and
     * the Enum overload below dispatches to those overrides.
     */
    public void setValue(String key, String value) {
        try {
            mJObject.put(key, value);
        } catch (IllegalArgumentException e) {
            // ignored
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void setValue(String key, Object value) {
        try {
            mJObject.put(key, value);
        } catch (IllegalArgumentException e) {
            // ignored
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lowercases the enum name and routes through the overridable setValue(String, Object), so
     * subclass key handling still applies.
     */
    public void setValue(Enum key, Object value) {
        setValue(key.name().toLowerCase(), value);
    }


    /**
     * Returns defaultValue when the key is absent, because getValue throws for it.
     */
    public Object getValue(String key, Object defaultValue) {
        try {
            defaultValue = getValue(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public Object getValue(String key) throws Exception {
        Object value = null;

        if(!mJObject.has(key)) {
            throw new Exception("Invalid key");
        }

        value = mJObject.get(key);

        return value;
    }

    /**
     * A missing key makes mJObject.get throw JSONException first. A JSON null (JSONObject.NULL,
     * which equals null) yields null. Any non-String value, such as a number, throws "Invalid
     * Value".
     */
    public String getStringValue(String key) throws Exception {
        String value = null;
        Object obj = mJObject.get(key);

        if (obj instanceof String) {
            value = (String)obj;
        } else if (obj == null) {
            if(!mJObject.has(key)) {
                throw new Exception("Invalid key");
            } else {
                value = null;
            }
        } else if (obj.equals(null)) {
            value = null;
        } else {
            throw new Exception("Invalid Value");
        }
        return value;
    }

    public String getStringValue(Enum key) {
        String value = null;

        try {
            value = getStringValue(key.name().toLowerCase());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Example: a stored 5 returns 5, while a missing key, a JSON null or the string "5" all return
     * -1, so a failure cannot be told apart from a real -1.
     */
    public int getIntegerValue(Enum key) {
        int value = -1;

        try {
            value = getIntegerValue(key.name().toLowerCase());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Only a Boolean instance passes; the "1" and "0" strings of TRUE and FALSE are rejected as
     * "Invalid Value".
     */
    public boolean getBooleanValue(String key) throws Exception {
        Boolean value = null;
        Object obj = mJObject.get(key);
        if (obj instanceof Boolean) {
            value = (Boolean)obj;
        } else if (obj == null) {
            throw new Exception("Invalid key");
        } else {
            throw new Exception("Invalid Value");
        }

        return value;
    }

    /**
     * Only an Integer instance passes, so a Long, Double or numeric string throws "Invalid Value";
     * a missing key throws from mJObject.get.
     */
    public int getIntegerValue(String key) throws Exception {
        Integer value = null;
        Object obj = mJObject.get(key);

        if (obj instanceof Integer) {
            value = (Integer)obj;
        } else if (obj == null) {
            throw new Exception("Invalid key");
        } else {
            throw new Exception("Invalid Value");
        }

        return value;
    }

    /**
     * Only a Double instance passes; an Integer value such as 3 throws "Invalid Value" rather than
     * being widened.
     */
    public double getDoubleValue(String key) throws Exception {
        Double value = null;
        Object obj = mJObject.get(key);

        if (obj instanceof Double) {
            value = (Double)obj;
        } else if (obj == null) {
            throw new Exception("Invalid key");
        } else {
            throw new Exception("Invalid Value");
        }

        return value;
    }

    /**
     * Only a Long instance passes; an Integer value is rejected rather than widened.
     */
    public long getLongValue(String key) throws Exception {
        Long value = null;
        Object obj = mJObject.get(key);

        if (obj instanceof Long) {
            value = (Long)obj;
        } else if (obj == null) {
            throw new Exception("Invalid key");
        } else {
            throw new Exception("Invalid Value");
        }

        return value;
    }

    /**
     * A JSON null is neither a JSONObject nor a Java null, so it throws "Invalid Value"; a match
     * returns the stored instance, not a copy.
     */
    public JSONObject getJSONObject(String key) throws Exception {
        JSONObject value = null;

        Object obj = mJObject.get(key);

        if (obj instanceof JSONObject) {
            value = (JSONObject)obj;
        } else if (obj != null) {
            throw new Exception("Invalid Value");
        } else {
            if(!mJObject.has(key)) {
                throw new Exception("Invalid key");
            }

            value = null;
        }


        return value;
    }

    public JSONArray getJSONArray(String key) throws Exception {
        JSONArray value = null;

        Object obj = mJObject.get(key);

        if (obj instanceof JSONArray) {
            value = (JSONArray)obj;
        } else if (obj != null) {
            throw new Exception("Invalid Value");
        } else {
            if(!mJObject.has(key)) {
                throw new Exception("Invalid key");
            }

            value = null;
        }


        return value;
    }

    @Override
    public String toString() {
        return mJObject.toString();
    }

    /**
     * Returns the live object, so changes made through it show up in this set.
     */
    public JSONObject getOriginalJSONObject() {
        return mJObject;
    }

    /**
     * super.clone copies only the field reference, so mJObject is then replaced with a new object
     * filled key by key, while nested objects and arrays stay shared. Each key passes through the
     * subclass setValue, so keys come out lowercased in the copy.
     */
    @Override
    public Object clone() {
        JSONDataSet result = null;

        try {
            result = (JSONDataSet) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);  // should never happen
        }

        result.mJObject = new JSONObject();
        Iterator<String> keyset = mJObject.keys();
        while (keyset.hasNext()) {
            String key = keyset.next();

            try {
                result.setValue(key, mJObject.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return result;
    }

    /**
     * True when every key in the object is a lowercased Element name, as the setters store them,
     * though absent names are allowed.
     * Example: with list {a,b,c}, object {a,b} gives 2 == 2, true, and {a,x} gives 1 != 2, false.
     * An added INDEX key also makes it false.
     */
    public boolean isMatchedDefineValue() {
        boolean matched = false;
        int count = 0;
        String key = new String();

        Enum[] values = this.getElementList();

        for(int i = 0; i < values.length; i++) {
            key = values[i].name().toLowerCase();
            if(mJObject.has(key)) {
                count++;
            }
        }

        if(mJObject.length() == count) {
            matched = true;
        }

        return matched;
    }

    /**
     * True only when both element lists have the same length and the same names in the same order,
     * and every listed key holds an equal value on both sides. A key absent from either side makes
     * getValue throw, which gives false. Example: two FavoriteCustomerDataSet items with the same
     * four values match, but if one lacks created they do not.
     */
    public boolean isMatchedObject(JSONDataSet data)
    {
        boolean matched = true;
        String key = new String();
        String datakey = new String();

        Enum[] values = this.getElementList();
        Enum[] dataValues = data.getElementList();

        if(values.length == dataValues.length) {
            for(int i = 0; i < values.length; i++) {
                key = values[i].name().toLowerCase();
                datakey = dataValues[i].name().toLowerCase();

                if(!key.equals(datakey)) {
                    matched = false;
                    break;
                } else {
                    try {
                        Object value = this.getValue(key);
                        Object datavalue = data.getValue(datakey);

                        if(!value.equals(datavalue)) {
                            matched = false;
                            break;
                        }
                    } catch (Exception e) {
                        matched = false;
                        e.printStackTrace();
                        break;
                    }

                }
            }

        } else {
            matched = false;
        }

        return matched;
    }

    /**
     * True as soon as any key passes Utils.isNumber; an object with no keys gives false.
     */
    public boolean isIndexJSONObject() {
        boolean bool = false;

        Iterator<String> keys = mJObject.keys();

        while (keys.hasNext()) {
            String key = keys.next();

            if(Utils.isNumber(key)) {
                bool = true;
                break;
            }
        }

        return bool;
    }

    /**
     * Returns null when caster is null. Each key passing Utils.isNumber must map to a JSONObject,
     * which is wrapped in a new caster item and given that key as a string under "index". Because
     * setData shares the object, "index" is also written into this set's nested object.
     */
    public ArrayList<JSONDataSet> getArrayDataSet(JSONArrayDataSet.DataSetClassInterface caster) {
        ArrayList<JSONDataSet> dataList = null;

        if(caster != null) {
            dataList = new ArrayList<JSONDataSet>();

            Iterator<String> keys = mJObject.keys();

            while (keys.hasNext()) {
                String key = keys.next();

                if(Utils.isNumber(key)) {
                    JSONDataSet dataset;
                    try {
                        dataset = caster.getDataSetType();
                        dataset.setData((JSONObject)mJObject.get(key));
                        dataset.setValue(INDEX, key);
                        dataList.add(dataset);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        return dataList;
    }

    /**
     * Reads the string stored under "index" by getArrayDataSet, so key "3" gives 3; a missing,
     * non-string or non-numeric value returns -1.
     */
    public int getDataSetIndex() {
        int index = -1;

        try {
            index = Integer.parseInt(getStringValue(INDEX));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return index;
    }

    /**
     * 수신한 패킷에 결과값이 성공인지 실패인지 알려주는 함수
     * @return boolean
     */
    public boolean isValidData() {
        // Uses contains rather than equals, so any result text holding "success" passes; a missing
        // key, or a failed read that leaves the empty string, returns false.
        boolean isVaild = false;

        if(mJObject.has(RESULT_KEY)) {
            String result = new String();
            try {
                result = mJObject.getString(RESULT_KEY);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(result.contains(RESULT_SUCCESS)) {
                isVaild = true;
            }
        }


        return isVaild;
    }

    /**
     * 수신한 패킷에 실패한 메시지를 추출하는 함수
     * @return String
     */
    public String getErrorMsg() {
        // Returns null when the packet has no "code" key.
        String result = null;

        if(mJObject.has(MESSAGE_KEY)) {
            try {
                result = mJObject.getString(MESSAGE_KEY);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return result;
    }


}
