/*
 * Holds one bank-account record, lowercasing keys on write and on enum reads. getMajorKeyName
 * builds a display label instead of returning a key name, and each getter prints read errors and
 * falls back to null or 0.
 */
package kr.co.galdera.ddm.dataset;

public class AccountDataSet extends JSONDataSet {
	public enum Element {
		bank_name, idx, name, account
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
		// Gives text such as "bank 123 (holder)"; a missing part shows up as "null" because string
		// concatenation prints null references that way.
		return getBankName() + " " + getAccount() + " (" + getName() + ")";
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
		// Passes key.name() straight to the parent and skips the lowercase step. Every Element
		// name is already lowercase, so the stored key still matches.
		super.setValue(key.name(), value);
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

	public String getBankName() {
		String str = null;

		try {
			str = getStringValue(Element.bank_name);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	public String getName() {
		String str = null;

		try {
			str = getStringValue(Element.name);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	public String getAccount() {
		String str = null;

		try {
			str = getStringValue(Element.account);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	public int getIdx() {
		int idx = 0;

		try {
			// Stays 0 if the read throws.
			idx = getIntegerValue(Element.idx.name());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return idx;
	}
}
