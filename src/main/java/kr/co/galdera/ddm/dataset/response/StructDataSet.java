/*
 * Holds a record whose category, price_info and tab_name entries are read back through lower-case
 * Element keys, with getJSONArray giving the nested arrays. Like the other response sets it
 * swallows lookup errors in getString and getInteger but lets getJSONArray throw to the caller.
 */
package kr.co.galdera.ddm.dataset.response;

import kr.co.galdera.ddm.dataset.JSONDataSet;

import org.json.JSONArray;

public class StructDataSet extends JSONDataSet{
	
	
	public enum Element{
		category, price_info, tab_name
	}
	
	public StructDataSet(){
		
	}
	
	public Enum[] getElementList() {
		return Element.values();
	}
	
	@Override
	public String getDataSetCode() {
		return getClass().getName();
	}

	/**
	 * No key is named as the major key, so null is returned.
	 */
	@Override
	public String getMajorKeyName() {
		return null;
	}

	@Override
	public void setValue(String key, Object value){
		if(key!=null)
			super.setValue(key.toLowerCase(), value);
	}
	
	@Override
	public void setValue(String key, String value){
		if(key!=null)
			super.setValue(key.toLowerCase(), value);
	}
	
	public void addValue(Element key, Object value){
		setValue(key.name(), value);
	}
	
	public Object getValue(Element element){
		Object ret = null;
		try{
			String name = element.name().toLowerCase();
			ret = getValue(name);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Any exception is printed and null returned; an empty string is also turned into null.
	 */
	public String getString(Element element)
	{
		String ret = null;
		try{
			String name = element.name().toLowerCase();
			Object obj = getValue(name);
			if(obj!=null)
				ret = obj.toString();
			if(ret!=null && ret.isEmpty())
				ret = null;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	public int getInteger(Element element)
	{
		int ret = -1;
		try{
			String name = element.name().toLowerCase();
			ret = getIntegerValue(name);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Unlike the getters above, failures here are passed to the caller instead of being caught.
	 */
	public JSONArray getJSONArray(Element element) throws Exception{
		String name = element.name().toLowerCase();
		return getJSONArray(name);
	}
	
	/**
	 * These codes repeat the ones in UserDataSet with the same values.
	 */
	public static final String MEMBER_POSITION_TYPE_PRESIDENT = "0";
	public static final String MEMBER_POSITION_TYPE_EMPLOYEE = "1";
	public static final String MEMBER_CONSUMER = "20";
	public static final String MEMBER_SALE_TYPE_WHOLESALE = "0";
	public static final String MEMBER_SALE_TYPE_RETAIL = "1";
	public static final String STATUS_APPROVE = "y";
	public static final String STATUS_DISAPPROVE = "n";
	public static final String STATUS_REFUSE = "r";
}
