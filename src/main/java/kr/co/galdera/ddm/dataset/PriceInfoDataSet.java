/*
 * Wraps one price option from JSON with its key, name and amount, stored under the lowercase names
 * of its Element constants. The amount lives under the value key, so getPrice reads Element.value
 * rather than a price entry.
 */
package kr.co.galdera.ddm.dataset;

/**
 * 가격 정보 반환 DataSet.
 */
public class PriceInfoDataSet extends JSONDataSet{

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
        // This record defines no major key name.
        return null;
    }

    @Override
    public void setValue(String key, Object value) {
        if (key != null) {
            super.setValue(key.toLowerCase(), value);
        }
    }

    @Override
    public void setValue(String key, String value) {
        if (key != null) {
            super.setValue(key.toLowerCase(), value);
        }
    }

    public void addValue(PriceInfoDataSet.Element key, Object value) {
        super.setValue(key.name(), value);
    }

    /**
     * 저장된 값을 가져온다.
     *
     * @param element 가져올 Element
     * @return value
     */
    public Object getValue(PriceInfoDataSet.Element element) {
        Object ret = null;
        try {
            String name = element.name().toLowerCase();
            ret = super.getValue(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 가격 반환.
     *
     * @return 가격
     */
    public int getPrice(){
        // There is no try/catch in this class's getters, so an exception from the read is not
        // caught here.
        return getIntegerValue(Element.value);
    }

    /**
     * 키 반환.
     *
     * @return 키
     */
    public int getIdx(){
        return getIntegerValue(Element.idx);
    }

    public String getName(){
        return getStringValue(Element.name);
    }


    public enum Element {
        value,
        idx,
        name
    }
}
