/*
 * Carries a service notice loaded from the web: an open flag and a URL for its content. Keys
 * written by string are lower-cased. isOpen maps the flag to a boolean and getContent returns the
 * URL text, and both catch and print exceptions.
 */
package kr.co.galdera.ddm.dataset;

/**
 * @brief 서버공지 정보를 정의한다. <br>
 *	웹에서 로드된다.
 *
 */
public class ServiceNoticeDataSet	extends JSONDataSet {

	public enum Element {
		open,
		url		,
	}

	/*
	 * 부모클래스 재정의 Start (대부분은 이와 동일함) ////////////////////////////////////////////////
	 */

	@Override
	public Enum[] getElementList() {
		return Element.values();
	}

	@Override
	public String getDataSetCode() {
		return this.getClass().getName();
	}

	@Override
	public String getMajorKeyName() {		// 최대한 유일한 primary key를 설정한다.
		return null;
	}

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

		return(ret);
	}

	/*
	 * 부모클래스 재정의 End ////////////////////////////////////////////////////////////////////
	 */
	public boolean isOpen() {
		boolean ret = false;
		try {
			String str = getStringValue(Element.open);
			// Only an exact "y" opens the notice; null, "Y" or a failed lookup leave it closed.
			if(str != null && str.equals("y")) ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public String getContent(){
		String str = null;
		try {
			// The url field's text is returned as is; no content is fetched here.
			str = getStringValue(Element.url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

}
