/*
 * Collects the fields of a product review to be sent: product, business, author and recipient
 * indexes and names, and the text. Values are written under lowercase Element names through
 * setValue or addValue and read back through getValue.
 */
package kr.co.galdera.ddm.dataset;

/**
 * 상품평 등록용 DataSet.
 */
public class ProductCommentSendDataSet extends JSONDataSet{

    public enum Element {
        product_idx,
        from_member_idx,
        to_member_idx,
        content,
        business_idx,
        from_name,
        to_name,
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
        // The major key is the author name, read from from_name by getName; it is null if that
        // read throws.
        return this.getName();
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

    public void addValue(Element key, Object value) {
        super.setValue(key.name(), value);
    }

    public Object getValue(Element element) {
        Object ret = null;
        try {
            String name = element.name().toLowerCase();
            ret = super.getValue(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
    public String getName() {
        String str = null;
        try {
            str = getStringValue(Element.from_name.name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
}
