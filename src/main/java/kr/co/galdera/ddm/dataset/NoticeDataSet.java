/*
 * Wraps one notice as a JSONDataSet keyed by the lowercased Element names, with getters for
 * content, title, created and idx. getMajorKeyName returns the stored title text, so title lists
 * show each notice's title.
 */
package kr.co.galdera.ddm.dataset;

public class NoticeDataSet extends JSONDataSet
{

	public enum Element
	{
        content,
		title,
		idx,
		created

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
		return getTitle();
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
	 * Returns null when created is missing, JSON null or not a string, because the Enum overload
	 * catches the error itself.
	 */
	public String getCreated()
	{
		String str = null;
		try {
			str = getStringValue(Element.created);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}
	public String getContent()
	{
		String str = null;
		try {
			str = getStringValue(Element.content);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	public String getTitle()
	{
		String str = null;
		try {
			str = getStringValue(Element.title);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	/**
	 * Defaults to 0, not -1, when idx is missing or not an Integer.
	 */
	public int getIdx() {
		int idx = 0;
		try {
			idx = getIntegerValue(NoticeDataSet.Element.idx.name());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return idx;
	}

}
