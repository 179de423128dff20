/*
 * Wraps one order comment record held in the JSONDataSet key/value store and exposes it through
 * CommentInterface, so order comments and product comments can be read the same way. setValue
 * lowercases keys before storing them, and getValue lowercases the enum name, so reads and writes
 * meet on the lowercase element names. isOrderComment returns true, which is what separates this
 * type from ProductCommentDataSet.
 */
package kr.co.galdera.ddm.dataset;

/**
 * 구매자 ID --> member_idx
 * 글 번호 --> product_order_idx
 */
public class OrderCommentDataSet extends JSONDataSet implements CommentInterface{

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
        // The major key is the writer's name from getName, so it is null when that read throws.
        return this.getName();
    }

    @Override
    public void setValue(String key, Object value) {
        // A null key is dropped without storing anything.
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

    /**
     * Uses the enum name as it stands; every Element constant is already lowercase, so it matches
     * keys written through setValue.
     */
    public void addValue(OrderCommentDataSet.Element key, Object value) {
        super.setValue(key.name(), value);
    }

    /**
     * 저장된 값을 가져온다.
     *
     * @param element 가져올 Element
     * @return value
     */
    public Object getValue(OrderCommentDataSet.Element element) {
        Object ret = null;
        try {
            String name = element.name().toLowerCase();
            ret = super.getValue(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public boolean isOrderComment() {
        return true;
    }

    @Override
    public String getName() {
        String str = null;
        try {
            str = getStringValue(OrderCommentDataSet.Element.name.name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    @Override
    public int getMemberIdx() {
        int idx = -1;
        try {
            // The comment's author is the member_idx entry; -1 is returned when the read throws.
            idx = getIntegerValue(OrderCommentDataSet.Element.member_idx.name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idx;
    }

    @Override
    public int getIdx() {
        int idx = -1;
        try {
            // The interface's comment index maps to product_order_idx here, because this record
            // has no idx element.
            idx = getIntegerValue(OrderCommentDataSet.Element.product_order_idx.name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idx;
    }

    public int getBusinessIdx() {
        int idx = -1;
        try {
            idx = getIntegerValue(OrderCommentDataSet.Element.business_idx.name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idx;
    }

    @Override
    public String getDate() {
        return getStringValue(Element.created);
    }

    @Override
    public String getComment() {
        return getStringValue(Element.comment);
    }

    @Override
    public boolean isAuto() {
        // Order comments are never auto replies and carry no recipient name, so isAuto is false
        // and getToName returns null.
        return false;
    }

    @Override
    public String getToName() {
        return null;
    }


    public enum Element {
        business_idx,
        name,
        comment,
        created,
        member_idx,
        product_order_idx
    }
}
