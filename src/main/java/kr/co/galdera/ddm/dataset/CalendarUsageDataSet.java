/*
 * Holds one calendar row, a count and its start_dt, as created for CalendarDataSet's all and
 * personal arrays; getters return 0 or null when a read fails.
 */
package kr.co.galdera.ddm.dataset;

public class CalendarUsageDataSet extends JSONDataSet {
	public enum Element {
		count, start_dt
	};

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
	public void setValue(String name, Object value) {
		if (name == null)
			return;

		super.setValue(name.toLowerCase(), value);
	}

	@Override
	public void setValue(String name, String value) {
		if (name == null)
			return;

		super.setValue(name.toLowerCase(), value);
	}

	public void addValue(Element key, Object value) {
		// Goes through the overriding setValue, so the key is lowercased.
		setValue(key.name(), value);
	}

	public Object getValue(Element value) {
		Object ret = null;

		try {
			String ElName = value.name();
			ElName = ElName.toLowerCase();

			ret = super.getValue(ElName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public int getUsageCount() {
		int count = 0;

		try {
			count = getIntegerValue(Element.count.name());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

	public String getDate() {
		String date = null;

		try {
			// start_dt is returned as raw text, and no date parsing happens here.
			date = getStringValue(Element.start_dt.name());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return date;
	}
}
