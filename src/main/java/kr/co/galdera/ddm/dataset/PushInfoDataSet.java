/*
 * Describes a push notification record whose type code, 1 to 7, says what the push concerns, and
 * whose target_idx points at the related item. Fields are JSON-backed and addressed through the
 * Element enum, and keys written by string are lower-cased. Helpers turn the checked flag "y" into
 * a boolean and group types 4 and 6 as notices.
 */
package kr.co.galdera.ddm.dataset;

public class PushInfoDataSet extends JSONDataSet {
	/**
	 * Values of the type field, returned by getType and tested by isNotice.
	 */
	public static final int PRODUCT_COMMENT = 1;
	public static final int ORDER_COMMENT = 2;
	public static final int BIZ_CUSTOMER_APPROVE = 3;
	public static final int BIZ_CUSTOMER_NOTICE = 4;
	public static final int BIZ_CUSTOMER_REQ = 5;
	public static final int PRODUCT_ORDER = 6;
	public static final int EMPLOYEE_JOIN = 7;

	public enum Element {
		business_idx,
		business_name,
		checked,
		created,
		idx,
		name,
		on_offline,
		target_idx,
		type,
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

	@Override
	public String getMajorKeyName() {
		return null;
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

	/*
	* 부모클래스 재정의 End ////////////////////////////////////////////////////////////////////
	*/

	public boolean isChecked(){
		boolean checked = false;
		String check = getStringValue(Element.checked);
		// Only an exact lower-case "y" counts as checked; "Y", null or any other text reads as
		// false.
		if(check != null && check.equals("y")) checked = true;
		return checked;
	}

	public int getType(){
		return getIntegerValue(Element.type);
	}

	public String getBizName(){
		return getStringValue(Element.business_name);
	}

	public String getCreated(){
		return getStringValue(Element.created);
	}

	public boolean isNotice(){
		boolean ret = false;
		int type = getType();
		// Business customer notices (4) and product orders (6) count as notices; every other type,
		// including unknown codes, does not.
		if(type == PushInfoDataSet.BIZ_CUSTOMER_NOTICE ||
				type == PushInfoDataSet.PRODUCT_ORDER)
			ret = true;
		return ret;
	}

	public int getIdx(){
		return getIntegerValue(Element.idx);
	}

	public int getTargetIdx(){
		return getIntegerValue(Element.target_idx);
	}
}
