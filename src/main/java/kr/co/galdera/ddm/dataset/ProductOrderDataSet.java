/*
 * Builds a product order as a JSON-backed data set whose fields are named by Element. Callers fill
 * the fields, and setProductInfo copies the shop business index and product index from a product
 * detail or a basket entry. Keys set by string are lower-cased. Getters catch and print
 * exceptions, returning 0 or null instead of throwing.
 */
package kr.co.galdera.ddm.dataset;

import org.json.JSONObject;

/**
 * @brief API 상품 주문 정의
 *
 */
public class ProductOrderDataSet	extends JSONDataSet {
	/**
	 * Candidate values for the payment_type field; none of this class's methods read them.
	 */
	public static final int PAYMENT_TYPE_DIRECT = 0;	// 직접결제
	public static final int PAYMENT_TYPE_PROXY = 1;		// 대리결제
	public static final int PAYMENT_TYPE_ACCOUNT = 2;	// 입금확인

	public enum Element {
		member_idx		,
		shop_business_idx	,
		order_info		,
		payment_type	,
		comment			,
		price			,
		delivery_postcode	,
		delivery_addr	,
		delivery_name	,
		delivery_phone	,
		product_idx		,
		product_count	,
		order_business_idx,
		optional_info	,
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

	public String getStringValue(Element element) {
		String str = null;
		try {
			str = getStringValue(element.name());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/*
	 * 부모클래스 재정의 End ////////////////////////////////////////////////////////////////////
	 */

	public void setProductInfo(ProductDetailDataSet data) {
		// Both overloads fill the same two fields, so an order started from a product detail and
		// one started from a basket entry carry identical keys.
		setValue(Element.shop_business_idx, data.getBusinessIdx()); //상품 business_idx 값.
		setValue(Element.product_idx, data.getIdx());
	}

	public void setProductInfo(BasketListDataSet data) {
		setValue(Element.shop_business_idx, data.getBusinessIdx()); //상품 business_idx 값.
		setValue(Element.product_idx, data.getProductIdx());
	}

	public long getPrice() {
		long price = 0l;
		try {
			int value = getIntegerValue(Element.price.name());
			// The int is widened through its text, so 3 becomes 3L; on any failure the method
			// returns 0.
			price = Long.parseLong(String.valueOf(value));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return price;
	}

	public JSONObject getSubOption() {
		JSONObject ret = null;
		try{
			// The first character of optional_info is dropped before the rest is parsed as a JSON
			// object. A null value, or text that is not a JSON object after that character, is
			// caught and printed, and the method returns null.
			String temp = getStringValue(Element.optional_info.name());
			temp = temp.substring(1);
			ret = new org.json.JSONObject(temp);
		}catch(Exception e){
			e.printStackTrace();
		}


		return ret;
	}



}
