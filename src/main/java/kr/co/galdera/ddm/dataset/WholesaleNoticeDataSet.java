/*
 * Represents a wholesale notice with subject, content, creation time, index, business index and
 * push flag, stored as JSON-backed fields named by Element. The subject's value serves as the
 * major key. Getters catch and print any exception and fall back to null, 0 or false, and keys
 * written by string are lower-cased.
 */
package kr.co.galdera.ddm.dataset;

/**
 * @brief 공지사항 데이터셋
 *
 */
public class WholesaleNoticeDataSet	extends JSONDataSet {

	public enum Element {
		content		,
		business_idx,
		idx			,
		created		,
		subject		,
		is_push		,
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
		// Returns the subject's value, so two notices with the same subject share a key.
		return getTitle();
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
		// Enum names are already lower case, so this stores the same key a string write would, but
		// skips the null check.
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

	/**
	 * 작성날짜 리턴
	 * @return 	작성날짜
	 */
	public String getCreated() {
		String str = null;
		try {
			str = getStringValue(Element.created);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 공지사항 내용
	 * @return
     */
	public String getContent() {
		String str = null;
		try {
			str = getStringValue(Element.content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 공지사항 제목
	 * @return
     */
	public String getTitle() {
		String str = null;
		try {
			str = getStringValue(Element.subject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/*
	* 공지사항 idx
	* */
	public int getIdx() {
		int idx = 0;
		try {
			// If the lookup throws, the index stays 0.
			idx = getIntegerValue(Element.idx.name());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return idx;
	}

	/*
	* 공지사항 푸쉬 여부
	* */
	public boolean isPushMessage(){
		boolean ret = false;
		try {
			String str = getStringValue(Element.is_push);
			// Only an exact "y" marks a push notice; null or any other text gives false.
			if(str != null && str.equals("y")) ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
