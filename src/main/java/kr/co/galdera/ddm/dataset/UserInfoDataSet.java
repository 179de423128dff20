/*
 * Holds a member's id, password, name, phone number, SNS id, business index and member type as
 * JSON-backed fields keyed by Element. The mem_type value is a two-character code, sale type
 * followed by position type, and isPresident checks it against the two president codes. Keys
 * written by string are lower-cased.
 */
package kr.co.galdera.ddm.dataset;

/**
 * @brief API 사용자 정보를 정의한다.
 * 
 * 소매의 회원 정보
 * 이름, 아이디, 패스워드, SNS 아이디, 핸드폰번호로 구성된다.
 */
public class UserInfoDataSet	extends JSONDataSet {
	/**
	 * Code pieces: isPresident joins a sale type and a position type to match mem_type, so retail
	 * "1" plus president "0" gives "10".
	 */
	public static final String MEMBER_CONSUMER = "20";
	public static final String MEMBER_POSITION_TYPE_PRESIDENT = "0";
	public static final String MEMBER_POSITION_TYPE_EMPLOYEE = "1";
	public static final String MEMBER_SALE_TYPE_WHOLESALE = "0";
	public static final String MEMBER_SALE_TYPE_RETAIL = "1";
	public static final int MEMBER_BUSINESS_INDEX_FIRST = -1;

	public enum Element {
		id			,
		pwd			,
		name		,
		mem_type    ,
		phone_num	,
		sns_id		,
		business_idx,
	}
	
	@Override
	public Enum[] getElementList() {
		return Element.values();
	}

	@Override
	public String getDataSetCode() {
		return this.getClass().getName();
	}

	/*
	 * 부모클래스 재정의 Start (대부분은 이와 동일함) ////////////////////////////////////////////////
	 */

	@Override
	public String getMajorKeyName() {
		return Element.name.name();
	}

	@Override
	public void setValue(String key, Object value) {
		if (key != null)
			super.setValue(key.toLowerCase(), value);
	}

	public void addValue(Element key, Object value) {
		setValue(key.name(), value);
	}

	/**
	 * value
	 * @param element
	 * @return
	 */
	public Object getValue(Element element) {
		Object ret = null;
		try {
			String name = element.name().toLowerCase();
			ret = getValue(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return(ret);
	}

	public boolean isPresident(){
		boolean bool = false;
		// The value is cast to String, so mem_type must be stored as text. Only "00" (wholesale
		// president) and "10" (retail president) return true; any other code, or null, returns
		// false.
		String type = (String) getValue(Element.mem_type);
		if(type != null &&
				(type.equals(MEMBER_SALE_TYPE_WHOLESALE+MEMBER_POSITION_TYPE_PRESIDENT)
				|| type.equals(MEMBER_SALE_TYPE_RETAIL+MEMBER_POSITION_TYPE_PRESIDENT))
				)
			bool = true;

		return bool;
	}

	/*
	 * 부모클래스 재정의 End ////////////////////////////////////////////////////////////////////
	 */
}
