/*
 * Holds one order line item: business, product, price, payment type, order options and a checked
 * flag. order_info and optional_info store JSON text after one leading character, which getOption
 * and getSubOption strip with substring(1) before parsing. getCount derives its number from
 * getOption, and getImageUrl prefixes the thumbnail path with the server domain.
 */
package kr.co.galdera.ddm.dataset;

import android.content.Context;

import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class BasketListDataSet extends JSONDataSet {
	public enum Element {
		member_idx, business_idx, business_name, business_addr, price,
		img_thumb_path, idx, created, product_name, product_idx, unit_idx, order_info, comment, payment_type, optional_info
	};

	/**
	 * Selection state kept outside the JSON fields; it starts false and changes only through
	 * setChecked.
	 */
	private boolean isChecked = false;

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
		return getBusinessName();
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

	public String getBusinessName() {
		String str = null;

		try {
			str = getStringValue(Element.business_name.name());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	public int getIdx() {
		// Stays -1 if the read throws.
		int idx = -1;

		try {
			idx = getIntegerValue(Element.idx.name());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return idx;
	}

	public String getImageUrl() {
		String ret = null;

		String url = getStringValue(Element.img_thumb_path);
		// A null or empty img_thumb_path yields null instead of a bare domain URL.
		if (url != null && !url.isEmpty())
			ret = "http://" + ServerAPI.getServerDomain() + "/" + url;

		return ret;
	}

	public String getContent() {
		return getStringValue(Element.comment);
	}

	public String getDate() {
		return getStringValue(Element.created);
	}

	public long getPrice() {
		// The int from getIntegerValue widens to long here, so the price range is still that of
		// int.
		return getIntegerValue(Element.price);
	}

	public String getDayAgo(Context ctx) {
		String date = getDate();

		// The raw created text is passed unchanged to Utils.getRelativeDate.
		return Utils.getRelativeDate(ctx, date);
	}

	public String getAddress() {
		return getStringValue(Element.business_addr);
	}

	public String getProduct() {
		return getStringValue(Element.product_name);
	}

	public JSONArray getOption() {
		JSONArray array = null;
		try {
			// The first character of order_info is dropped, so the stored value must be one
			// character followed by a JSON array. A null field makes substring throw, and the
			// method then returns null.
			String ret = getStringValue(Element.order_info.name()).substring(1);
			array = new JSONArray(ret);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return array;
	}

	public String getOptionString() {
		String ret = null;
		try {
			ret = getStringValue(Element.order_info.name());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean flag) {
		isChecked = flag;
	}

	public int getBusinessIdx() {
		int idx = -1;

		try {
			idx = getIntegerValue(Element.business_idx.name());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return idx;
	}

	/**
	 * payment_type; stays -1 if the read throws.
	 */
	public int getPayType() {
		int idx = -1;

		try {
			idx = getIntegerValue(Element.payment_type.name());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return idx;
	}

	public int getCount() {
		int count = 0;
		// A missing or unparsable order_info gives 0. Otherwise the result is the array length, so
		// "x[{..},{..}]" gives 2.
		JSONArray array = getOption();

		if (array != null)
			count = array.length();

		return count;
	}

	public JSONObject getSubOption() {
		JSONObject ret = null;

		try {
			// Follows the same one-leading-character rule as getOption, but the remainder must be
			// a JSON object; any failure returns null.
			String temp = getStringValue(Element.optional_info.name()).substring(1);

			ret = new JSONObject(temp);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public String getOriginalSubOption() {
		String ret = null;

		try {
			// Returns the raw text with its leading character, unlike getSubOption.
			ret = getStringValue(Element.optional_info.name());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public int getProductIdx() {
		return getIntegerValue(Element.product_idx);
	}
}
