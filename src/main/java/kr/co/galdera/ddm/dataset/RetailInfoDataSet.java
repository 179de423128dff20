/*
 * Holds a retail business's details (name, corporate number, phone and tel numbers, address, tag
 * and order count) as JSON-backed fields keyed by Element. Text getters go through getString,
 * which turns a missing or empty value into null. The order count goes through getInteger, which
 * returns -1 when the lookup throws. Each lookup lower-cases the enum name first, matching the
 * lower-cased keys that setValue stores.
 */
package kr.co.galdera.ddm.dataset;

public class RetailInfoDataSet extends JSONDataSet {
	public static final int MALLTYPE_ONLINE = 0;
	public static final int MALLTYPE_OFFLINE = 1;

	public enum Element {
		name				,
		corporate_num		,
		phone_num			,
		addr				,
		order_count			,
		tel_num             ,
		tag                 ,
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
		// Returns the key name "name" itself, not the value stored under it.
		return Element.name.name();
	}

	@Override
	public void setValue(String key, Object value) {
		if (key != null)
			super.setValue(key.toLowerCase(), value);
	}

	@Override
	public void setValue(String key, String value) {
		if (key != null) {
			super.setValue(key.toLowerCase(), value);
		}
	}

	public void addValue(Element key, Object value) {
		// Goes through this class's setValue, so the key is null-checked and lower-cased like any
		// string write.
		setValue(key.name(), value);
	}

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

	public String getString(Element element) {
		String ret = null;
		try {
			String name = element.name().toLowerCase();
			// Any stored object is converted with toString, so a number comes back as text; 0
			// becomes "0", while an empty string becomes null.
			Object obj = getValue(name);
			if(obj != null) ret = obj.toString();
			if(ret!= null && ret.isEmpty()) ret = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return(ret);
	}

	/**
	 * 만일 json 데이터 타입이 String 인 경우 getStringValue 함수를 사용해야 하고,
	 * Integer형인 경우에는 이 함수를 사용해야 한다.
	 * @param element
	 * @return
	 */
	public int getInteger(Element element) {
		// A lookup that throws leaves -1, so a failed read can be told apart from a real count of
		// 0.
		int ret = -1;
		try {
			String name = element.name().toLowerCase();
			ret = getIntegerValue(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return(ret);
	}

	/**
	 * 사업자 일련번호
	 * @return
	 */
	public String getCorporateNum() {
		return getString(Element.corporate_num);
	}

	/**
	 * 회사명
	 * @return
	 */
	public String getCorporateName() {
		return getString(Element.name);
	}

	/**
	 * 전화번호
	 * @return
     */
	public String getCorporateTelNum() {
		return getString(Element.tel_num);
	}

	/**
	 * 회사 주소
	 * @return
	 */
	public String getCorporateAddr() {
		return getString(Element.addr);
	}

	/**
	 * 휴대폰 번호
	 * @return
	 */
	public String getPhoneNum() {
		return getString(Element.phone_num);
	}

	public String getTag() {return getString(Element.tag); }

	public int getOrderCount() {
		return getInteger(Element.order_count);
	}
}
