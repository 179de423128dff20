/*
 * Holds one company record as a lower-case key/value map keyed by Element, plus an isRequested
 * flag that lives only on this object and is set and read by callers.
 */
package kr.co.galdera.ddm.dataset.response;

import kr.co.galdera.ddm.dataset.JSONDataSet;

public class CompanyDataSet extends JSONDataSet{

	public enum Element{
		idx,name, addr, type
	}
	
	private boolean isRequested = false;
	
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

	@Override
	public void setValue(String key, Object value) {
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
	 * The stored idx must be an Integer: any other type throws ClassCastException, and an absent
	 * value throws NullPointerException when unboxed.
	 */
	public int getBusinessIdx(){
		
		return (Integer)getValue(Element.idx);
	}
	
	public void setRequested(boolean ret) {
		isRequested = ret;
	}
	
	public boolean isRequested(){
		return isRequested;
	}
}
