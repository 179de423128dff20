/*
 * Wraps one favorite-customer record as a JSONDataSet whose keys are the four Element names,
 * stored lowercased by the setValue overrides. getIdx and getCustomerIdx read their keys as
 * integers and return -1 when a key is missing or its value is not an Integer. getName reads
 * customer_idx as text and also serves as the major key for title lists.
 */
package kr.co.galdera.ddm.dataset;

public class FavoriteCustomerDataSet extends JSONDataSet
{

	public enum Element {
		business_idx,
		idx,
		created,
		customer_idx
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
		return getName();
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

	public void addValue(Element key, Object value) {
		super.setValue(key.name(), value);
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

	/**
	 * customer_idx must be held as a JSON string here; a numeric value makes getStringValue throw
	 * "Invalid Value", and the result is then null.
	 */
	public String getName()
	{
		String str = null;
		try {
			str = getStringValue(Element.customer_idx.name());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	public int getIdx()
	{
		int idx = -1;
		try {
			idx = getIntegerValue(Element.idx.name());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return idx;
	}

	public int getCustomerIdx()
	{
		int idx = -1;
		try {
			idx = getIntegerValue(Element.customer_idx.name());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return idx;
	}
}
