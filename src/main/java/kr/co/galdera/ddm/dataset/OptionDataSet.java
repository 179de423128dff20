/*
 * Wraps one product option as a JSONDataSet whose lowercased keys hold size, material, count,
 * name, price and color. The string getters return null and the integer getters return 0 when a
 * key is missing or holds another type. getMajorKeyName returns null, so these items give null
 * entries in title lists.
 */
package kr.co.galdera.ddm.dataset;

public class OptionDataSet extends JSONDataSet
{
	public enum Element {
		size,
		material,
		count,
		name,
		price,
		color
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
		return null;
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

	public String getMaterial() {
		String str = null;
		try {
			str = getStringValue(Element.material);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	public String getName()
	{
		String str = null;
		try {
			str = getStringValue(OptionDataSet.Element.name);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	public String getColor() {
		String str = null;
		try {
			str = getStringValue(Element.color);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	public String getSize() {
		String str = null;
		try {
			str = getStringValue(Element.size);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}



	/**
	 * Only an Integer value is read; a price sent as a numeric string or a decimal returns 0, as
	 * does a missing key.
	 */
	public int getPrice() {
		int price = 0;
		try {
			price = getIntegerValue(Element.price.name());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return price;
	}

	/**
	 * Follows the same rule as getPrice, so 0 stands for both a missing count and a real zero.
	 */
	public int getCount() {
		int count = 0;
		try {
			count = getIntegerValue(Element.count.name());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

}
