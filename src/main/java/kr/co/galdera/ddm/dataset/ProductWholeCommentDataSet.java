/*
 * Represents one product inquiry entry: author name, comment text, creation time, thumbnail path,
 * and the product it concerns with its price. Fields are JSON-backed and named by Element, and the
 * author name doubles as the major key. Keys written by string are lower-cased. getName and getIdx
 * catch exceptions and return null or -1; the other getters call the parent's enum-based lookups
 * directly. getDayAgo turns the creation text into a relative phrase through
 * Utils.getRelativeDate, using the caller's Context.
 */
package kr.co.galdera.ddm.dataset;

import android.content.Context;

import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.utils.Utils;

/**
 * 상품 문의 데이터셋
 */
public class ProductWholeCommentDataSet extends JSONDataSet {

    public static enum Element {
        name,
        comment,
        created,
        idx,
        img_thumb_path,
        product_idx,
        product_name,
        price,
        consumer_price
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
    public String getMajorKeyName() {        // 최대한 유일한 primary key를 설정한다.
        // The key is the value of the name field rather than a field name, so entries by the same
        // author share a key.
        return getName();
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

        return (ret);
    }

    /*
     * 부모클래스 재정의 End ////////////////////////////////////////////////////////////////////
     */


    public String getName() {
        String str = null;
        try {
            str = getStringValue(Element.name.name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public int getIdx(){
        // Starts at -1, and that value is returned whenever the lookup throws.
        int idx = -1;
        try {
            idx = getIntegerValue(Element.idx.name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idx;
    }

    public String getImageUrl(){
        String ret = null;
        String url = getStringValue(Element.img_thumb_path);
        if(url != null && !url.isEmpty()) ret = "http://" + ServerAPI.getServerDomain() + "/" + url;
        return ret;
    }

    public String getContent(){
        return getStringValue(Element.comment);
    }

    public String getDate(){
        return getStringValue(Element.created);
    }

    public int getPrice(){
        return getIntegerValue(Element.price);
    }

    public String getDayAgo(Context ctx) {
        // The created text is passed through unchanged, so its format must be one
        // Utils.getRelativeDate accepts.
        String date = getDate();
        return Utils.getRelativeDate(ctx, date);
    }

    public String getProduct() {
        return getStringValue(Element.product_name);
    }

    public int getProductIdx() {
        return getIntegerValue(Element.product_idx);
    }

}
