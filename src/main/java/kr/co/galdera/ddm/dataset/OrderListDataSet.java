package kr.co.galdera.ddm.dataset;

import android.content.Context;

import kr.co.galdera.ddm.utils.Utils;

/**
 * 주문 목록을 관리하는 DataSet.
 */
public class OrderListDataSet extends JSONDataSet {

    /**
     * These are the values getStatus() returns for each delivery state.
     */
    public static final String STATE_BEFORE = "n"; // 배송 전;
    public static final String STATE_AFTER = "y"; // 배송 후;
    public static final String STATE_DELIVERY = "d"; // 배송 중

    /**
     * These are the values getPayment() returns for each payment method.
     */
    public static final int PAY_VISIT = 0; // 방문 결제;
    public static final int PAY_INDIRECT = 1; // 간접 결제;
    public static final int PAY_TRANSFER = 2; // 직접 입금;

    /**
     * This selection flag is held in a field, outside the JSON values, and starts unchecked.
     */
    private boolean isChecked = false;

    public enum Element {
        comment_cnt,
        idx,
        status,
        business_name,
        business_addr,
        name,
        price,
        created,
        on_offline,
        payment_type,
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
        // The major key is the business name, so it is null when business_name is missing or fails
        // to read.
        return this.getBusinessName();
    }

    @Override
    public void setValue(String key, Object value) {
        // Keys are lower-cased to match the Element names, and a null key is ignored.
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
        // Returns -1 when idx is missing or unreadable.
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

    /**
     * The relative text depends on Utils.getRelativeDate accepting the created format.
     */
    public String getDayAgo(Context ctx){
        String date = getDate();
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
        // This has no try/catch, so a failed read propagates to the caller.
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
            // Only MALLTYPE_ONLINE (0) means online. Other values, or an exception, leave it false.
            if(getIntegerValue(Element.on_offline) == BizInfoDataSet.MALLTYPE_ONLINE) isonline = true;
        }catch (Exception e){
            /* NOP */
        }
        return isonline;
    }
}
