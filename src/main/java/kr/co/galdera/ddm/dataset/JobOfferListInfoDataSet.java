/*
 * Wraps one row of a job-offer list as a JSONDataSet keyed by the lowercased Element names, with
 * getValue returning null for a missing key.
 */
package kr.co.galdera.ddm.dataset;

public class JobOfferListInfoDataSet extends JSONDataSet
{

	public enum Element {
		business_name,
		title,
		field,
		end_dt,
		businiess_idx,
		idx,
		created,
		location,
		employ_type,
		experience
	}


	@Override
	public Enum[] getElementList() {
		return Element.values();
	}

	@Override
	public String getDataSetCode() {
		return getClass().getName();
	}

	/**
	 * Returns the key name "title" itself, not the stored title text, so every entry of a title
	 * list reads "title".
	 */
	@Override
	public String getMajorKeyName() {
		return Element.title.name();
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

		return ret;
	}
}
