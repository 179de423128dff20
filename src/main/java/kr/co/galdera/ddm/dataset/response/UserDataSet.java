/*
 * Holds one user record as a lower-case key/value map keyed by Element and gives typed getters
 * over it. String getters go through getString, which returns null for missing or empty values,
 * and integer getters through getInteger, which returns -1 when the lookup throws. isRetail reads
 * the first character of mem_type against the sale-type codes.
 */
package kr.co.galdera.ddm.dataset.response;

import kr.co.galdera.ddm.dataset.JSONDataSet;

public class UserDataSet extends JSONDataSet{
	
	public enum Element{
		business_idx, id, idx, mem_type,name, phone_num,
		push, token, sns_id, status
	}
	
	public UserDataSet(){
        
    }
	
	public Enum[] getElementList() {
		return Element.values();
	}

	@Override
	public String getDataSetCode() {
		return getClass().getName();
	}

	@Override
	public String getMajorKeyName() {
		return Element.name.name();
	}

	/**
	 * Lower-casing here matches the lower-casing in the Element getters, so a key stored as
	 * "Phone_Num" is found by getPhoneNum; null keys are ignored.
	 */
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
	   
	public String getName(){
		return getString(Element.name);
	}
	
	public String getUserId(){
		return getString(Element.id);
	}
	
	public String getMemType(){
		return getString(Element.mem_type);
	}
	
	public String getPhoneNum(){
		return getString(Element.phone_num);
	}
	
	public String getStatus(){
		return getString(Element.status);
	}
	
	public String getSNSid(){
		return getString(Element.sns_id);
	}
	
	public int getBusinessIdx(){
		return getInteger(Element.business_idx);
	}
	
	/**
	 * Reads the user's own idx, not business_idx; both give -1 when the lookup throws.
	 */
	public int getUserIdx(){
		return getInteger(Element.idx);
	}
	
	public String getPush(){
		return getString(Element.push);
	}
	
	public String getToken(){
		return getString(Element.token);
	}
	
	/**
	 * mem_type must be non-null and non-empty, or the substring call throws. The first character
	 * decides: "10" gives true, "0" gives false, and any other first character, such as "2" from
	 * "20", keeps the default true.
	 */
	public boolean isRetail(){
		
		boolean isretail = true;
		String shop = getMemType().substring(0, 1);
		if(shop.equals("0")){
			isretail = false;       
		}else if(shop.equals("1")){
			
			isretail = true;	
		}
		return isretail;
		
	}
	
	public static final String MEMBER_POSITION_TYPE_PRESIDENT = "0";
	public static final String MEMBER_POSITION_TYPE_EMPLOYEE = "1";
	public static final String MEMBER_CONSUMER = "20";
	public static final String MEMBER_SALE_TYPE_WHOLESALE = "0";
	public static final String MEMBER_SALE_TYPE_RETAIL = "1";
	public static final String STATUS_APPROVE = "y";
	public static final String STATUS_DISAPPROVE = "n";
	public static final String STATUS_REFUSE = "r";
}
