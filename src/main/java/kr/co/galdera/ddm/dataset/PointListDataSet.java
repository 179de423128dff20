/*
 * Holds one row of a point history read from JSON, with the point amount, record key, status flag
 * and date. setValue lowercases keys and getValue lowercases the element name, so both sides use
 * the lowercase Element names. Each typed getter catches exceptions from the read and returns a
 * default: null for the strings and 0 for the numbers.
 */
package kr.co.galdera.ddm.dataset;

/**
 * 포인트 정보 리스트 DataSet.
 */
public class PointListDataSet extends JSONDataSet {

    /**
     * Status flag values for comparing with the string returned by getStatus().
     */
    public static final String OK = "y";
    public static final String NO = "n";

    public enum Element {
        point,
        idx,
        status,
        date,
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
        // This record defines no major key name, so null is returned.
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

    public void addValue(PointListDataSet.Element key, Object value) {
        super.setValue(key.name(), value);
    }

    /**
     * 저장된 값을 가져온다.
     *
     * @param element 가져올 Element
     * @return value
     */
    public Object getValue(PointListDataSet.Element element) {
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
     * 날짜 반환.
     *
     * @return 날짜
     */
    public String getDate(){
        String str = null;
        try {
            str = getStringValue(Element.date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 상태 반환.
     *
     * @return 상태
     */
    public String getStatus(){
        String str = null;
        try {
            str = getStringValue(Element.status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 포인트 반환.
     *
     * @return 포인트
     */
    public int getPoint(){
        // Defaults to 0 rather than the -1 used by the order data sets, so a failed read cannot be
        // told apart from a stored zero.
        int point = 0;
        try {
            point = getIntegerValue(Element.point.name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return point;
    }

    /**
     * 기본키 값 반환.
     *
     * @return 기본키
     */
    public int getIdx(){
        // A failed read also gives 0 here, which is the same result as a stored key of 0.
        int idx = 0;
        try {
            idx = getIntegerValue(Element.idx.name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idx;
    }
}
