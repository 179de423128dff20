/*
 * Wraps one favorite-product record as a JSONDataSet keyed by the lowercased Element names.
 * getName reads product_name and also serves as the major key for title lists. getImageUrl turns
 * the stored thumbnail path into an absolute address on ServerAPI's domain. The integer getters
 * return -1 when a key is missing or its value is not an Integer.
 */
package kr.co.galdera.ddm.dataset;

import kr.co.galdera.ddm.network.ServerAPI;

public class FavoriteProductDataSet extends JSONDataSet
{

	public enum Element {
		member_idx,
		business_name,
		price,
		consumer_price,
		img_thumb_path,
		idx,
		category_idx,
		product_name,
		product_idx,
		addr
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
		return getName();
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

	public String getName()
	{
		String str = null;
		try {
			str = getStringValue(Element.product_name.name());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	public int getIdx()
	{
		int idx = -1;
		try {
			idx = getIntegerValue(Element.idx.name());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return idx;
	}

	public String getImageUrl()
	{
		String ret = null;
		String url = getStringValue(Element.img_thumb_path);

		if (url != null && !url.isEmpty()) {
			ret = "http://" + ServerAPI.getServerDomain() + "/" + url;
		}

		return ret;
	}

	public int getPrice()
	{
		return getIntegerValue(Element.price);
	}

	public String getAddress()
	{
		return getStringValue(Element.addr);
	}

	public int getProductIdx()
	{
		return getIntegerValue(Element.product_idx);
	}
}
