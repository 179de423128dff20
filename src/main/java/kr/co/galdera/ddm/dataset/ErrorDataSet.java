/*
 * Builds an error response from a string through JSONDataSet's string constructor and exposes
 * result and code. The ERR_ constants name known error strings.
 */
package kr.co.galdera.ddm.dataset;

public class ErrorDataSet extends JSONDataSet {
	public enum Element {
		result, code
	};

	public static final String	ERR_DUPLICATED		= "err_duplicated";
	public static final String	ERR_MISSMATCH		= "err_missmatch";
	public static final String	ERR_TOKEN			= "err_invalid_token";
	public static final String	ERR_NOT_FOUND		= "err_not_found";

	public ErrorDataSet(String str) {
		// The raw string goes to the parent constructor, so parsing and any failure are handled
		// there.
		super(str);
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
		// Bypasses the lowercasing in setValue, but the Element names result and code are already
		// lowercase, so keys still match.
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
}
