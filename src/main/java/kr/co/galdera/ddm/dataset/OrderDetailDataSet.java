/*
 * Holds one order's detail record from JSON and turns selected fields into typed values: business
 * and product names, price, status letters, payment type, online flag, and the nested order items
 * and payment options parsed from stored text. Lookups go through the superclass by lowercase
 * element name; a failed read in getIdx gives -1 and a failed JSON parse gives null. A checked
 * flag kept outside the JSON lets a list screen mark the order as selected.
 */
package kr.co.galdera.ddm.dataset;

import android.content.Context;

import kr.co.galdera.ddm.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 주문 정보 DataSet.
 */
public class OrderDetailDataSet extends JSONDataSet{

    /**
     * Single-letter delivery states for comparing with the string returned by getStatus().
     */
    public static final String STATE_BEFORE = "n"; // 배송 전;
    public static final String STATE_AFTER = "y"; // 배송 후;
    public static final String STATE_DELIVERY = "d"; // 배송 중;

    /**
     * Payment type codes for comparing with the value returned by getPayment().
     */
    public static final int PAY_VISIT = 0; // 방문 결제;
    public static final int PAY_INDIRECT = 1; // 간접 결제;
    public static final int PAY_TRANSFER = 2; // 직접 입금;

    /**
     * Selection state lives only in this field and is not written into the JSON values, so
     * setValue and getValue never see it.
     */
    private boolean isChecked = false;

    public enum Element {
        comment_cnt,
        idx,
        status,
        tel_num,
        order_no,
        member_idx,
        name,
        business_name,
        business_addr,
        business_idx,
        on_offline,
        price,
        created,
        order_info,
        comment,
        payment_type,
        delivery_postcode,
        delivery_addr,
        delivery_name,
        delivery_phone,
        delivery_memo,
        sns_id,
        optional_info,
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
        // The major key is the business name, so it is null when that read throws.
        return this.getBusinessName();
    }

    @Override
    public void setValue(String key, Object value) {
        // Keys are lowercased, so mixed-case input such as "Order_No" lands on the same order_no
        // entry that the Element getters read.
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

    /**
     * 업체 이름
     *
     * @return 업체 이름
     */
    public String getBusinessName() {
        String str = null;
        try {
            str = getStringValue(Element.business_name.name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 주문번호
     *
     * @return 주문번호
     */
    public int getIdx() {
        // Defaults to -1, which is what callers get when the idx read throws.
        int idx = -1;
        try {
            idx = getIntegerValue(Element.idx.name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idx;
    }

    /**
     * 제품명
     *
     * @return 제품명
     */
    public String getName(){
        return getStringValue(Element.name);
    }

    /**
     * 구매 일자
     *
     * @return 구매 일자
     */
    public String getDate(){
        return getStringValue(Element.created);
    }

    /**
     * 가격
     *
     * @return 가격
     */
    public long getPrice(){
        // The stored value is read as an int and widened, so the long result never exceeds the int
        // range.
        return getIntegerValue(Element.price);
    }

    /**
     * 상태 값
     *
     * @return 상태 값
     */
    public String getStatus(){
        return getStringValue(Element.status);
    }

    public String getDayAgo(Context ctx){
        String date = getDate();
        // Turns the created string into relative text through Utils.getRelativeDate with the given
        // Context.
        return Utils.getRelativeDate(ctx, date);
    }

    /**
     * 주소
     *
     * @return 주소
     */
    public String getAddress(){
        return getStringValue(Element.business_addr);
    }

    /**
     * 결제 방식
     *
     * @return 결제 방식
     */
    public int getPayment(){
        return getIntegerValue(Element.payment_type);
    }

    public boolean isChecked(){
        return isChecked;
    }

    public void setChecked(boolean checked){
        this.isChecked = checked;
    }

    /**
     * 온/오프라인 여부 판단.
     *
     * @return 온/오프라인
     */
    public boolean isOnline(){
        boolean isonline = false;
        try {
            // Only MALLTYPE_ONLINE (0) counts as online. Any other value, or a failed read, gives false.
            if(getIntegerValue(Element.on_offline) == BizInfoDataSet.MALLTYPE_ONLINE) isonline = true;
        }catch (Exception e){
            /* NOP */
        }
        return isonline;
    }

    /**
     * 주문번호
     *
     * @return 주문번호
     */
    public String getOrderNumber(){
        return getStringValue(Element.order_no);
    }

    /**
     * 구매 아이템 정보
     *
     * @return 구매 아이템 정보
     */
    public JSONArray getOptionData(){
        JSONArray array = null;
        try {
            // The first character of the stored text is cut off before parsing, so the value must
            // carry one leading character ahead of the JSON array. A missing or empty value, or
            // text that is not an array, ends in the catch and returns null.
            String ret = getStringValue(Element.order_info.name()).substring(1);
            array = new JSONArray(ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    public String getDeliveryComment(){
        return getStringValue(Element.delivery_memo);
    }

    public String getTelnum(){
        return getStringValue(Element.tel_num);
    }

    /**
     * 결제 정보
     *
     * @return 결제 정보
     */
    public JSONObject getPayOptionInfo(){
        JSONObject object = null;
        try {
            // Uses the same one-character trim as getOptionData, but the remainder must parse as a
            // JSON object; any failure returns null.
            String ret = getStringValue(Element.optional_info.name()).substring(1);
            object = new JSONObject(ret);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }

    public int getMemberIdx(){
        // Unlike getIdx, these have no try/catch, so an exception thrown by the read is not caught
        // here.
        return getIntegerValue(Element.member_idx);
    }

    public int getBusinessIdx(){
        return getIntegerValue(Element.business_idx);
    }
}
