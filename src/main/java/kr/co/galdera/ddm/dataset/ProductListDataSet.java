/*
 * Wraps one product list entry as a JSON-backed data set whose field names come from the Element
 * enum. Keys written through setValue are lower-cased before storage. The typed getters read
 * fields by enum name, catch any exception, print it and fall back to 0 or null. The checked flag
 * and the integer type live only in plain fields on the object and never pass through the stored
 * values.
 */
package kr.co.galdera.ddm.dataset;

import kr.co.galdera.ddm.network.ServerAPI;

/**
 * @brief 상품 리스트 데이터셋을 정의한다.
 *
 */
public class ProductListDataSet extends JSONDataSet {
	/**
	 * Values of the status field read by getStatus: default 0, SOLDOUT 1, RESTOCK 2. Only
	 * STATUS_SOLDOUT is tested in this class.
	 */
	public static final int STATUS_DEFAULT = 0;
	public static final int STATUS_SOLDOUT = STATUS_DEFAULT + 1;
	public static final int STATUS_RESTOCK = STATUS_DEFAULT + 2;

	public enum Element {
		category_idx,
		consumer_price,
		coporate_name,
		coporate_addr,
		idx,
		img_thumb_path1,
		like_cnt,
		name,
		price,
		status,
	}

	@Override
	public Enum[] getElementList() {
		return Element.values();
	}

	@Override
	public String getDataSetCode() {
		return this.getClass().getName();
	}

	@Override
	public String getMajorKeyName() {
		return null;
	}

	@Override
	public void setValue(String key, Object value) {
		// Null keys are dropped without error; other keys are lower-cased, so "NAME" and "name"
		// address the same field.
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
	 * Enum names are already lower case, so this writes the same key setValue would, but without
	 * the null check.
	 */
	public void addValue(Element key, Object value) {
		super.setValue(key.name(), value);
	}

	public Object getValue(Element element) {
		Object ret = null;
		try {
			// Lower-casing keeps the lookup in step with keys stored through setValue; a lookup
			// that throws is printed and yields null.
			String name = element.name().toLowerCase();

			ret = getValue(name);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return (ret);
	}

	// API Wrapping Start /////////////////////////////////////////////////////////////////////////
	public String getStringValue(Element element) {
		String str = null;
		try {
			str = getStringValue(element.name());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	public int getIndex() {
		int idx = 0;
		try {
			idx = getIntegerValue(Element.idx.name());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return idx;
	}

	public String getTitle() {
		String str = null;
		try {
			str = getStringValue(Element.name.name());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	public String getCompanyName() {
		String str = null;
		try {
			str = getStringValue(Element.coporate_name.name());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	public String getCompanyAddr() {
		String str = null;
		try {
			str = getStringValue(Element.coporate_addr.name());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	public long getPrice() {
		long price = 0l;
		try {
			int value = getIntegerValue(Element.price.name());
			// The int is widened through its decimal text, so 15000 becomes "15000" and then
			// 15000L; any failure leaves 0.
			price = Long.parseLong(String.valueOf(value));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return price;
	}

	public int getLikeCount() {
		int count = 0;
		try {
			count = getIntegerValue(Element.like_cnt.name());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	public String getItemThumbnail() {
		String str = "http://" + ServerAPI.getServerDomain() + "/";
		try {
			str += getStringValue(Element.img_thumb_path1.name());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	// API Wrapping End /////////////////////////////////////////////////////////////////////////

	// UI 관련 변수들 시작 //////////////////////////////////////////////////////////////////////////
	private boolean isChecked = false;
	/**
	 * Selection state for list UI, false until setChecked changes it.
	 */
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean check) {
		isChecked = check;
	}

	/**
	 * 구매 가능 여부를 판단한다.
	 * @return 		상태
	 */
	public int getStatus() {
		return getIntegerValue(Element.status);
	}
	/**
	 * 품절 여부를 반환한다.
	 *
	 * @return 		품절이면 true
	 */
	public boolean isSoldOut() {
		// True only for status 1; a default (0) or restock (2) status does not count as sold out.
		return getStatus() == STATUS_SOLDOUT;
	}

	private int mType = 0;
	public void setType(int type) {
		mType = type;
	}
	public int getType() {
		return mType;
	}
	// UI 관련 변수들 끝 //////////////////////////////////////////////////////////////////////////

}
