/*
 * Wraps one job-offer detail record as a JSONDataSet keyed by the lowercased Element names.
 * getMajorKeyName returns null, so title lists built from these items hold null entries.
 */
package kr.co.galdera.ddm.dataset;

public class JobOfferInfo extends JSONDataSet
{

	public enum Element {
		business_idx,
		business_tel,
		business_site,
		business_name,
		business_addr,
		title,
		introduction,
		location,
		field,
		business_hours,
		employ_type,
		gender,
		number,
		age,
		experience,
		end_dt,
		detail,
		receipt_type,
		to_email,
		to_phone,
		to_name,
		idx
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

	/**
	 * Chosen over the inherited Enum overload for Element arguments; returns null when the key is
	 * missing, JSON null or not a string.
	 */
	public String getStringValue(Element element) {
		String str = null;
		try {
			str = getStringValue(element.name());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}
}
