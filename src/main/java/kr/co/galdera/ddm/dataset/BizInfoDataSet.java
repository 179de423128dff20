/*
 * Holds one business profile record whose keys are lowercased on write and on enum reads. The
 * MALLTYPE constants give the on_offline values that BizCustomerDataSet.isOnline compares against.
 */
package kr.co.galdera.ddm.dataset;

public class BizInfoDataSet extends JSONDataSet {
	/**
	 * on_offline codes: 0 means online and 1 means offline.
	 */
	public static final int MALLTYPE_OFFLINE = 1;
	public static final int MALLTYPE_ONLINE = 0;

	public enum Element {
		name, corporate_num, tel_num, addr, site_name, site_url, on_offline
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
		return Element.name.name();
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
		// Routed through the overriding setValue, so the key is lowercased.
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
}
