/*
 * Holds a membership record whose type field uses the MEMBER_TYPE constants and whose user_info
 * and business_info fields nest the JSON of a UserInfoDataSet and a BizInfoDataSet. The two nested
 * sets are also kept as cached fields. The setters store their JSONObjects into this record, and
 * the getters reload the cached sets from whatever the record currently holds.
 */
package kr.co.galdera.ddm.dataset;

import org.json.JSONObject;

public class MemberShipDataSet extends JSONDataSet
{
    public static final int MEMBER_TYPE_WHOLESALE = 0;
    public static final int MEMBER_TYPE_RETAIL = 1;
    public static final int MEMBER_TYPE_CONSUMER = 2;

    private UserInfoDataSet mUserInfoDataset;
    private BizInfoDataSet mBusinessDataset;

    public enum Element {
        type,
        user_info,
        business_info
    }


    public MemberShipDataSet()
    {
        mUserInfoDataset = new UserInfoDataSet();
        mBusinessDataset = new BizInfoDataSet();
    }

    @Override
    public Enum[] getElementList() {
        return Element.values();
    }

    @Override
    public String getDataSetCode() {
        return getClass().getName();
    }

    @Override
    public String getMajorKeyName() {
        return Element.type.name();
    }

    @Override
    public void setValue(String key, Object value) {
        if(key != null)
            super.setValue(key.toLowerCase(), value);
    }

    @Override
    public void setValue(String key, String value) {
        if(key != null)
            super.setValue(key.toLowerCase(), value);
    }

    /**
     * A JSONDataSet value is unwrapped to its live JSONObject, so the nested data is shared with
     * that set rather than copied.
     */
    public void addValue(Element key, Object value) {
        if(value instanceof JSONDataSet) {
            setValue(key.name(), ((JSONDataSet)value).getOriginalJSONObject());
        } else {
            setValue(key.name(), value);
        }

    }

    public Object getValue(Element element) {
        Object ret = null;
        try {
            String name = element.name().toLowerCase();
            ret = getValue(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public void setUserInfoData(UserInfoDataSet data) {
        addValue(Element.user_info, data.getOriginalJSONObject());
        mUserInfoDataset = data;
    }

    public void setBusinessData(BizInfoDataSet data) {
        addValue(Element.business_info, data.getOriginalJSONObject());
        mBusinessDataset = data;
    }

    /**
     * Each call points the cached set at the current user_info object. If the key is missing or
     * not an object, the error is printed and the cached set is returned unchanged.
     */
    public UserInfoDataSet getUserInfoData() {

        try {
            JSONObject object = getJSONObject(Element.user_info.name());
            mUserInfoDataset.setData(object);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mUserInfoDataset;
    }

    public BizInfoDataSet getBusinessInfo() {
        try {
            JSONObject object = getJSONObject(Element.business_info.name());
            mBusinessDataset.setData(object);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mBusinessDataset;
    }


}
