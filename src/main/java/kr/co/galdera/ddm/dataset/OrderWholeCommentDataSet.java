/*
 * Represents one entry in a listing of all comments, combining the comment text and author with
 * product details from the same order: product name, price, payment type and a thumbnail path.
 * Values are stored and read under lowercase element names in the JSONDataSet store. getImageUrl
 * turns the stored relative thumbnail path into a full address on the server domain from
 * ServerAPI. getDayAgo passes the created value to Utils.getRelativeDate for display.
 */
package kr.co.galdera.ddm.dataset;

import android.content.Context;

import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.utils.Utils;

/**
 * 전체 글을 모두 가져오기 위한 OrderComment.
 */
public class OrderWholeCommentDataSet extends JSONDataSet{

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
        // The major key is the writer's name from getName, and it is null when that read throws.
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

    /**
     * 저장된 값을 가져온다.
     *
     * @param element 가져올 Element
     * @return value
     */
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
            str = getStringValue(Element.name.name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public int getIdx() {
        int idx = -1;
        try {
            // This reads the record's own idx; the linked order is available separately through
            // getOrderIdx.
            idx = getIntegerValue(Element.idx.name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idx;
    }

    /**
     * Thumbnail 이미지 URL
     *
     * @return Thumbnail 이미지 URL. 없으면 null 반환.
     */
    public String getImageUrl(){
        String ret = null;

        String url = getStringValue(Element.img_thumb_path);
        if(url != null && !url.isEmpty()) {
            ret = "http://" + ServerAPI.getServerDomain() + "/"+ url;
        }

        return ret;
    }

    /**
     * 내용
     *
     * @return 내용
     */
    public String getContent(){
        return getStringValue(Element.comment);
    }

    /**
     * 작성 일자
     *
     * @return 작성 일자
     */
    public String getDate(){
        return getStringValue(Element.created);
    }

    public int getPrice(){
        return getIntegerValue(Element.price);
    }

    public String getDayAgo(Context ctx){
        String date = getDate();
        return Utils.getRelativeDate(ctx, date);
    }

    public String getProduct(){
        return getStringValue(Element.product_name);
    }

    public int getOrderIdx(){
        // There is no try/catch here, unlike getIdx, so an exception from the read is not caught.
        return getIntegerValue(Element.product_order_idx);
    }

    public int getPaymentType() {
        return getIntegerValue(Element.payment_type);
    }


    public enum Element {
        name,
        comment,
        created,
        idx,
        img_thumb_path,
        price,
        product_count,
        product_name,
        product_order_idx,
        payment_type,
        status,
    }
}
