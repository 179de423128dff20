package kr.co.galdera.ddm.dataset;

import java.util.ArrayList;

import kr.co.galdera.ddm.network.ServerAPI;

import org.json.JSONArray;

/**
 * 제품의 상세 정보를 담는 DataSet.
 */
public class ProductDetailDataSet extends JSONDataSet {
    public static final String LIKE = "like";
    public static final String ACCOUNT = "account";


    public enum Element {
        business_idx,
        category_idx,
        color,
        coporate_name,
        created,
        detail,
        idx,
        img_path1,
        img_path2,
        img_path3,
        img_path4,
        img_path5,
        img_thumb_path1,
        img_thumb_path2,
        img_thumb_path3,
        img_thumb_path4,
        img_thumb_path5,
        like_cnt,
        material,
        mode,
        mode_day,
        name,
        on_offline,
        price,
        size,
        state,
        status,
        unit_id,
    }

    /**
     * These prefixes are joined with 1 through 5 to form the numbered img_thumb_path and img_path
     * keys, so they must stay in step with the Element names.
     */
    private static final String THUMBPATH = "img_thumb_path";
    private static final String IMGPATH = "img_path";

    /**
     * These are the values of the status entry; only STATUS_SOLDOUT changes the result of
     * isSoldOut.
     */
    public static final int STATUS_DEFAULT = 0x00;
    public static final int STATUS_SOLDOUT = 0x01;
    public static final int STATUS_RESTOCK = 0x02;

    /**
     * The account array is held beside the JSON values and stays null until setAccount is called.
     */
    private JSONArray mAccount = null;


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

    public void addValue(ProductDetailDataSet.Element key, Object value) {
        super.setValue(key.name(), value);
    }

    /**
     * 저장된 값을 가져온다.
     *
     * @param element 가져올 Element
     * @return value
     */
    public Object getValue(ProductDetailDataSet.Element element) {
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
     * The string getters below use this overload: it looks up the element's name, catches any
     * exception from the read and returns null instead.
     */
    public String getStringValue(ProductDetailDataSet.Element element) {
        String str = null;
        try {
            str = getStringValue(element.name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public void setAccount(JSONArray array){
        mAccount = array;
    }

    public JSONArrayDataSet getAccountList(){
        // A new JSONArrayDataSet is built on each call from the current array, with a
        // DataSetClassInterface whose getDataSetType returns a fresh AccountDataSet.
        return new JSONArrayDataSet(mAccount, new JSONArrayDataSet.DataSetClassInterface() {
            @Override
            public JSONDataSet getDataSetType() {
                return new AccountDataSet();
            }
        });
    }

    public int getIdx() {
        int idx = -1;
        try {
            idx = getIntegerValue(Element.idx);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idx;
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

    public long getPrice() {
        long price = 0;
        try {
            // The value is read as an int before widening, so the result never exceeds the int
            // range. Returns 0 on failure.
            int value = getIntegerValue(Element.price.name());
            price = Long.parseLong(String.valueOf(value));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return price;
    }

    public int getLikeCount(){
        int count = 0;
        try {
            count = getIntegerValue(Element.like_cnt.name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 제품 이미지의 URL을 반환한다.
     * @return 제품 이미지 URL. 없으면 null 반환.
     */
    public String getItemImage(){
        // The base URL is built first and replaced with null when the path is null or empty; if
        // the read throws, the bare base URL is returned.
        String str = "http://" + ServerAPI.getServerDomain() + "/";
        try {
            String path = getStringValue(Element.img_path1.name());
            if(path != null && !path.isEmpty()) {
                str += path;
            }
            else str = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * 제품 Thumbnail 이미지의 URL을 반환한다.
     * @return 제품 Thumbnail 이미지 URL. 없으면 null 반환
     */
    public String getItemThumbnail(){
        // Follows the same rule as getItemImage, but uses the first thumbnail path.
        String str = "http://" + ServerAPI.getServerDomain() + "/";
        try {
            String path = getStringValue(Element.img_thumb_path1.name());
            if(path != null && !path.isEmpty()) {
                str += path;
            }
            else str = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Image URL을 파싱하여 리스트로 반환한다.
     *
     * @return 이미지 URL 리스트
     */
    public ArrayList<String> getImageList(){
        ArrayList<String> list = new ArrayList<>();
        String str = "http://" + ServerAPI.getServerDomain() + "/";

        // i runs from 1 to 5, matching img_path1 to img_path5; for example, i=3 reads the key
        // img_path3.
        for(int i=1;i<6;i++){
            String path = null;
            try {
                path = getStringValue(IMGPATH + i);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Missing slots add null, so the list always has five entries and index i-1 stays tied
            // to img_path i. With only img_path2 set, the list is [null, url, null, null, null].
            if(path != null && !path.isEmpty()) {
                list.add(str + path);
            }
            else list.add(null);
        }


        return list;
    }

    /**
     * Thumbnail Image URL을 파싱하여 리스트로 반환한다.
     *
     * @return Thumbnail 이미지 URL 리스트
     */
    public ArrayList<String> getThumbnailList(){
        ArrayList<String> list = new ArrayList<>();
        String str = "http://" + ServerAPI.getServerDomain() + "/";

        for(int i=1;i<6;i++){
            String path = null;
            try {
                path = getStringValue(THUMBPATH + i);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Missing thumbnails are skipped rather than filled with null, so the list holds 0 to
            // 5 entries and positions shift. With only img_thumb_path1 and img_thumb_path3 set,
            // the result has two entries.
            if(path != null && !path.isEmpty()) {
                list.add(str + path);
            }
        }


        return list;
    }
    
    public String getColor(){
        return getStringValue(Element.color);
    }

    public String getSize(){
        return getStringValue(Element.size);
    }

    public String getMaterial(){
        return getStringValue(Element.material);
    }

    public String getCompanyName(){
        return getStringValue(Element.coporate_name);
    }

    public String getDesc(){
        return getStringValue(Element.detail);
    }

    /**
     * 사업자 idx 반환.
     *
     * @return 사업자 idx
     */
    public int getBusinessIdx(){
        return getIntegerValue(Element.business_idx);
    }

    /**
     * 상품의 상태 반환. 상품이 품절되었다면 true.
     *
     * @return 현재 상품의 상태
     */
    public boolean isSoldOut(){
        int status = getIntegerValue(Element.status);
        boolean ret = false;
        // Only status 1 (STATUS_SOLDOUT) gives true; STATUS_RESTOCK (2), STATUS_DEFAULT (0) and
        // any other value give false.
        if(status == STATUS_SOLDOUT) ret = true;
        return ret;
    }

    /**
     * 카테고리 ID 반환.
     * @return 카테고리 ID
     */
    public int getCategoryIdx(){
        return getIntegerValue(Element.category_idx);
    }
}
