/*
 * Holds one business record as a key/value map in the JSONDataSet base, with keys named by Element
 * and stored in lower case. Typed getters read a key through getString or getInteger, which turn a
 * missing or empty value into null and a thrown lookup into -1. isAuth reads the approval key
 * against the APPROVAL codes. The two image getters prefix a stored path with the ServerAPI
 * domain.
 */
package kr.co.galdera.ddm.dataset.response;

import kr.co.galdera.ddm.dataset.JSONDataSet;
import kr.co.galdera.ddm.network.ServerAPI;

public class BizDataSet extends JSONDataSet{
	
	public static final String APPROVAL_OK = "o";
	public static final String APPROVAL_REJECT = "r";
	public static final String APPROVAL_REQUEST = "i";
	public static final String APPROVAL_NONE = "n";
	
	public enum Element{
		addr,corporate_num,idx, name, on_offline, site_name, site_url, tel_num, type,
		corporate_img, approval, point, product_count, customer_count,bg_img,tag
	}
	
	public Enum[] getElementList() {
		return Element.values();
	}
	
	@Override
	public String getDataSetCode() {
		return getClass().getName();
	}

	@Override
	public String getMajorKeyName() {
		return Element.name.name();
	}

	/**
	 * Keys are lower-cased before storing so that the Element getters, which also lower-case, find
	 * them whatever case the source used; a null key is dropped without error.
	 */
	@Override
	public void setValue(String key, Object value){
		if(key!=null)
			super.setValue(key.toLowerCase(), value);
	}
	
	@Override
	public void setValue(String key, String value){
		if(key!=null)
			super.setValue(key.toLowerCase(), value);
	}
	
	public void addValue(Element key, Object value){
		setValue(key.name(), value);
	}
	
	public Object getValue(Element element){
		Object ret = null;
		try{
			String name = element.name().toLowerCase();
			ret = getValue(name);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Prints and swallows any exception and returns null; an empty string is also returned as
	 * null, so callers need only a null check.
	 */
	public String getString(Element element)
	{
		String ret = null;
		try{
			String name = element.name().toLowerCase();
			Object obj = getValue(name);
			if(obj!=null)
				ret = obj.toString();
			if(ret!=null && ret.isEmpty())
				ret = null;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Returns -1 when the lookup throws, so that case looks the same as a stored -1.
	 */
	public int getInteger(Element element)
	{
		int ret = -1;
		try{
			String name = element.name().toLowerCase();
			ret = getIntegerValue(name);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	public String getCorporateNum(){
		return getString(Element.corporate_num);
	}
	
	public String getCorporateName(){
		return getString(Element.name);
	}
	
	public String getCorporateTelNum(){
		return getString(Element.tel_num);
	}
	
	public String getCorporateAddr(){
		return getString(Element.addr);
	}
	
	public String getApproval(){
		return getString(Element.approval);
	}
	
	/**
	 * Comparing from the constant side keeps a null approval from throwing: null, "r", "i" and "n"
	 * all give false.
	 */
	public boolean isAuth(){
		
		boolean ret = false;
		String str = getApproval();
		if(APPROVAL_OK.equals(str))
			ret = true;
		return ret;
	}
	
	public String getBgImgUrl(){
		String url = null;
		String temp = getString(Element.bg_img);
		if(temp!=null && !temp.isEmpty())
		{
			url = "http://" + ServerAPI.getServerDomain() + "/" + temp;
		}
		return url;
	}
	
	public int getCustomerCnt(){
		return getInteger(Element.customer_count);
	}
	
	public int getProductCnt(){
		return getInteger(Element.product_count);
	}
	
	public int getPoint(){
		return getInteger(Element.point);
	}
	
	public String getCorporateImage(){
		String url = null;
		String temp = getString(Element.corporate_img);
		if(temp!=null && !temp.isEmpty())
		{
			url = "http://" + ServerAPI.getServerDomain() + "/" + temp;
		}
		return url;
	}
	
	public int getIdx() {
		return getIntegerValue(Element.idx);
	}
}
