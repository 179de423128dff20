package kr.co.galdera.ddm.dataset;

/**
 * @brief API 매장 카데고리 정의
 *
 */
public class ShopCategoryDataSet extends JSONDataSet {
	/**
	 * A "root_idx" equal to this value marks a top-level category.
	 */
	public static final int ROOT_CATEGORY = 0;

	public enum Element {
		idx,
		name,
		root_idx,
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
		// The category name is the major key.
		return getName();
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
	/**
	 * 카테고리에 해당되는 idx를 리턴한다.
	 * @return 	idx 값을 반환한다.
	 */
	public int getCategoryID() {
		int idx = 0;
		try {
			idx = getIntegerValue(Element.idx.name());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return idx;
	}

	/**
	 * 카테고리 이름을 리턴한다.
	 * @return 	title
	 */
	public String getName() {
		String str = null;
		try {
			str = getStringValue(Element.name.name());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 1차 카테고리인지 확인한다.
	 * @return 	상위 카테고리가 ROOT_CATEGORY 이면 true
	 */
	public boolean isMainCategory(){
		boolean isMain = false;
		// A failed "root_idx" lookup yields 0, so such an entry is treated as a main category.
		if(getSubCategoryType() == ROOT_CATEGORY){
			isMain = true;
		}

		return isMain;
	}

	/**
	 * 서브카테고리를 리턴한다.
	 * @return 	상위 카테고리의 인덱스를 반환한다.
	 */
	public int getSubCategoryType(){
		int rootIdx = 0;
		try {
			rootIdx = getIntegerValue(Element.root_idx.name());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootIdx;
	}

}
