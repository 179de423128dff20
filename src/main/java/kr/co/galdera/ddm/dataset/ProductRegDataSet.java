package kr.co.galdera.ddm.dataset;

/**
 * @brief API 제품 리스트 정의
 * 
 */
public class ProductRegDataSet	extends JSONDataSet{
	public enum Element {
		name	,		// 제품이름
		color	,		// 색
		size	,		// 사이즈
		material,		// 재질
		detail	,		// 추가/부연설명
		category_idx,	// 카테고리대분류인덱스
		business_idx,	// 오프라인매장인덱스
		price	,		// 지정가
		consumer_price,	// 권장가
		style	,		// 스타일이름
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
		// The product name is the major key. It is null if the name lookup fails.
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
	
	/**
	 * This skips the lowercasing override; it relies on all Element names being lowercase.
	 */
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
	
	public String getTitle() {
		String str = null;
		try {
			str = getStringValue(Element.name.name());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
}
