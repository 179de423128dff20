/*
 * Holds one business-customer link with two status letters: status, tested by isApproved, and
 * customer_status, tested by isCustomerApproved. The favorite index is local state outside the
 * JSON fields. -1 means not a favorite, and isFavorite tests only that value. isOnline compares
 * on_offline with BizInfoDataSet.MALLTYPE_ONLINE.
 */
package kr.co.galdera.ddm.dataset;

public class BizCustomerDataSet extends JSONDataSet {
	public enum Element {
		customer_business_idx, business_idx, idx, customer_status, status, created, unit_idx, name, business_name, on_offline, addr
	};

	/**
	 * The business and customer constants share the letters "y" and "s". The getter used, not the
	 * constant, decides which field is compared.
	 */
	public static final String	CUSTOMER_APPROVED	= "y";
	public static final String	APPROVED			= "y";
	public static final String	CUSTOMER_STOP		= "s";
	public static final String	STOP				= "s";
	public static final String	REQUESTED			= "n";
	public static final String	REFUSE				= "x";
	/**
	 * -1 is the sentinel isFavorite tests; any other value, 0 included, counts as a favorite.
	 */
	private int					mFavorite_idx		= -1;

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
		// Returns the key name "name", not the stored value.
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
		// Goes through the overriding setValue, so the key is lowercased like any other write.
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

	public String getBizName() {
		String str = null;

		try {
			str = getStringValue(Element.business_name);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	public String getAddress() {
		String str = null;

		try {
			str = getStringValue(Element.addr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	public String getStatus() {
		String str = null;

		try {
			str = getStringValue(Element.status);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	/*
	 * 업체에서 손님을 승인했는가아닌가 비교
	 */
	public boolean isApproved() {
		boolean approved = false;

		// Putting the constant first keeps a null status from throwing; null gives false.
		if (BizCustomerDataSet.APPROVED.equals(getStatus()))
			approved = true;

		return approved;
	}

	/*
	 * customer_status return 'y' 는 하는중, 's' 는 중지 'n' 는 승인 요청중
	 * 'x'거절
	 */
	public String getCustomerStatus() {
		String str = null;

		try {
			str = getStringValue(Element.customer_status);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	/*
	 * 업체에서 손님을 승인했는가아닌가 비교
	 */
	public boolean isCustomerApproved() {
		boolean approved = false;

		// As in isApproved, a null customer_status gives false.
		if (CUSTOMER_APPROVED.equals(getCustomerStatus()))
			approved = true;

		return approved;
	}

	public int getIdx() {
		int idx = -1;

		try {
			idx = getIntegerValue(Element.idx);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return idx;
	}

	public boolean isOnline() {
		boolean isonline = false;

		try {
			// Only MALLTYPE_ONLINE (0) counts as online. Any other value, or a read failure, gives false.
			if (getIntegerValue(Element.on_offline) == BizInfoDataSet.MALLTYPE_ONLINE)
				isonline = true;
		} catch (Exception e) {

		}

		return isonline;
	}

	public void setFavoriteIdx(int idx) {
		mFavorite_idx = idx;
	}

	public int getFavoriteIdx() {
		return mFavorite_idx;
	}

	/*
	 * customer_business_idx
	 */
	public int getCustomerIdx() {
		// There is no try/catch here, unlike the other getters, so an exception from
		// getIntegerValue reaches the caller.
		return getIntegerValue(Element.customer_business_idx);
	}

	public boolean isFavorite() {
		boolean ret = false;

		if (mFavorite_idx != -1)
			ret = true;

		return ret;
	}

	public String getDate() {
		return getStringValue(Element.created);
	}
}
