/*
 * Holds one product review or reply and presents it through CommentInterface alongside
 * OrderCommentDataSet. The interface's author fields map to the from_name and from_member_idx
 * entries, the recipient name maps to to_name, and the text maps to content. isOrderComment
 * returns false, and isAuto turns the is_auto string into a boolean.
 */
package kr.co.galdera.ddm.dataset;

/**
 * 상품평 DataSet.
 */
public class ProductCommentDataSet extends JSONDataSet implements CommentInterface{

    public enum Element {
        content,
        created,
        from_member_idx,
        from_name,
        idx,
        product_idx,
        to_member_idx,
        to_name,
        is_auto,
        business_idx,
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
        // The major key is the author name taken from from_name.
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

    @Override
    public boolean isOrderComment() {
        return false;
    }

    @Override
    public String getName() {
        String str = null;
        try {
            str = getStringValue(Element.from_name.name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    @Override
    public int getMemberIdx() {
        int idx = -1;
        try {
            // The author index comes from from_member_idx; -1 is returned when the read throws.
            idx = getIntegerValue(Element.from_member_idx.name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idx;
    }

    @Override
    public int getIdx() {
        int idx = -1;
        try {
            idx = getIntegerValue(Element.idx.name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idx;
    }

    /**
     * 내용
     *
     * @return 내용
     */
    @Override
    public String getComment() {
        return getStringValue(Element.content);
    }

    /**
     * 작성 일자
     *
     * @return 작성 일자
     */
    @Override
    public String getDate() {
        return getStringValue(Element.created);
    }

    /**
     * 자동으로 작성된 답글 여부.
     *
     * @return 자동 답글 여부
     */
    @Override
    public boolean isAuto() {
        String str = getStringValue(Element.is_auto);
        boolean ret = false;
        // Only the exact lowercase string "y" counts as true; null, "Y" or any other text gives
        // false. Calling equals on the literal keeps a null value from throwing.
        if ("y".equals(str)) {
            ret = true;
        }

        return ret;
    }

    /**
     * 댓글 대상의 이름을 반환한다.
     * @return 댓글 대상 이름
     */
    @Override
    public String getToName(){
        // The recipient name is read from to_name; order comments return null for the same method.
        return getStringValue(Element.to_name);
    }
}
