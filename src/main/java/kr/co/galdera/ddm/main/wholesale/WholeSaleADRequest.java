/*
 * Lets a business buy one type of wholesale ad, chosen by the KEY_TITLE extra, which indexes both
 * the title array and the session price list. Each resume loads page 0 of the product list and the
 * business info; replies arrive in onServerResultComplete, which appends rows or refreshes the
 * remaining point. After a start date is picked in the calendar screen, a row can be requested
 * alone by its button, or, for type 0, two checked rows are sent together by the title bar button.
 * Header buttons act through a GestureDetector fed by onTouch, whose scroll events also move the
 * page.
 */
package kr.co.galdera.ddm.main.wholesale;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kr.co.galdera.ddm.DDMApplication;
import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.CommonToast;
import kr.co.galdera.ddm.common.VerticalScrollView;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.common.list.CommonListView;
import kr.co.galdera.ddm.common.list.CommonListViewAdapter;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.JSONDataSet;
import kr.co.galdera.ddm.dataset.PriceInfoDataSet;
import kr.co.galdera.ddm.dataset.ProductListDataSet;
import kr.co.galdera.ddm.dataset.response.BizDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.session.Session;
import kr.co.galdera.ddm.session.UserInfo;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WholeSaleADRequest extends FragmentActivity implements ServerUtils.OnQueryProcessListener,
        CommonListViewAdapter.OnItemViewClickListener, AdapterView.OnItemClickListener, View.OnClickListener,
        View.OnTouchListener {

    /**
     * Ad type index from KEY_TITLE; it selects the title, the price, the insert command in
     * requestAdvertise, and whether the title bar request button is shown.
     */
    private int mType = 0;
    private GestureDetector mGestureDetector;
    private VerticalScrollView mScrollView;
    private Button mDateBtn;
    private TextView mPickedCount;
    private TextView mUsePoint;
    /**
     * Start date returned by the calendar screen and sent as start_dt; while it is null or empty,
     * picking rows and row requests open the calendar instead.
     */
    private String mDate = null;
    private CommonListView<ProductListDataSet> mListView = null;
    private ArrayList<ProductListDataSet> mDataList = new ArrayList<ProductListDataSet>();
    /**
     * Checked rows keyed by their position in mDataList; positions stay valid while later pages
     * are appended at the end, and the map is cleared whenever page 0 is requested.
     */
    private HashMap<Integer, ProductListDataSet> mSelectedMap = new HashMap<Integer, ProductListDataSet>();
    public static final int RESULT_CALENDAR = 0x01;
    /**
     * The last_idx of the pending product request; 0 means the reply replaces the list instead of
     * extending it.
     */
    private int mRequestIndex = 0;
    /**
     * Index of the last loaded row, sent as last_idx to fetch the next page on pull up.
     */
    private int mLastIndex = 0;
    /**
     * Cost of one ad of this type from the session price list; a value of 0 turns off every point
     * check.
     */
    private int mCurrentPrice = 0;
    /**
     * Remaining points as last shown, compared with mCurrentPrice before any request is sent.
     */
    private int mPoint = 0;
    /**
     * Id of the view touched last, read by onSingleTapUp to decide which action to run.
     */
    private int buttonId = 0;
    private TextView mRemainPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertise_request);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("KEY_TITLE")) {
                mType = intent.getIntExtra("KEY_TITLE", 0);
            }
        }

        String[] array = getResources().getStringArray(R.array.wholesale_ad_title);
        TextView title = (TextView) findViewById(R.id.advertise_request_type);
        // mType must be a valid index here and in the price list below, otherwise these lookups
        // throw.
        title.setText(array[mType]);
        mScrollView = (VerticalScrollView) findViewById(R.id.advertise_request_scrollview);
        mGestureDetector = new GestureDetector(mGestureListener);

        View backbtn = findViewById(R.id.common_titlebar_back_btn);
        backbtn.setOnTouchListener(this);

        mRemainPoint = (TextView) findViewById(R.id.advertise_request_remain_point);
        mUsePoint = (TextView) findViewById(R.id.advertise_request_use_point);
        mPickedCount = (TextView) findViewById(R.id.advertise_request_pick_count);
        Button chargepoint = (Button) findViewById(R.id.advertise_request_charge_point);
        chargepoint.setOnTouchListener(this);
        mDateBtn = (Button) findViewById(R.id.advertise_request_pick_date);
        mDateBtn.setOnTouchListener(this);
        Button request = (Button) findViewById(R.id.titlebar_request);
        request.setOnTouchListener(this);

        // Only type 0 gets the title bar request button, since only that path sends checked rows
        // together.
        if (mType == 0) {
            request.setVisibility(View.VISIBLE);
        } else {
            request.setVisibility(View.GONE);
        }
        DDMApplication application = DDMApplication.getInstance();
        Session session = application.getSession();
        UserInfo info = session.getUserInfo();
        BizDataSet bizdata = info.getBusinessDataSet();
        ArrayList<PriceInfoDataSet> list = session.getPriceArray().getArrayList();
        // Each price entry matches an ad type by position, e.g. type 2 uses the third entry.
        mCurrentPrice = list.get(mType).getPrice();
        setRemainPoint(bizdata.getPoint());
        setUsePoint(mCurrentPrice);
        createList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs after returning from the point charge or calendar screen, so the list and
        // picks reset and the balance is reloaded; a date set in onActivityResult survives because
        // that callback runs before onResume.
        requestDataSet(0);
        requestBusinessInfo();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On ACTION_UP the detector calls onSingleTapUp inside this call, before buttonId is set
        // below; it still holds the right id because the ACTION_DOWN of the same touch stored it.
        // Returning false lets the button handle the touch as usual.
        mGestureDetector.onTouchEvent(event);
        // remembered so the tap handler knows which button was touched
        buttonId = v.getId();
        return false;
    }

    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent arg0) {
            switch (buttonId) {
            case R.id.common_titlebar_back_btn:
                onBackPressed();
                break;
            case R.id.advertise_request_charge_point:
                showPointCharge();
                break;
            case R.id.advertise_request_pick_date:
                showCalendar();
                break;
            case R.id.titlebar_request:
                requestAdvertiseMD();
                break;
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent arg0) {
        }

        @Override
        public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
            // arg0 is the down event and arg1 the current one, so the scroll uses the whole
            // distance since the touch began: down at y 500 and now at 400 scrolls 100 pixels
            // down.
            mScrollView.smoothScrollBy(0, (int) (arg0.getY() - arg1.getY()));
            return false;
        }

        @Override
        public void onLongPress(MotionEvent arg0) {
        }

        @Override
        public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
            mScrollView.smoothScrollBy(0, (int) (arg0.getY() - arg1.getY()));
            return false;
        }

        @Override
        public boolean onDown(MotionEvent arg0) {
            return false;
        }
    };

    /**
     * Stores the fresh business data locally and shows its point balance, which also updates
     * mPoint.
     */
    private void updateLayout(BizDataSet data) {
        DbManager.getInstance().setBusiness(this, data);
        setRemainPoint(data.getPoint());
    }

    /**
     * Sends one product page request with index as the last_idx to page from; the reply reaches
     * addDataSet through onServerResultComplete.
     */
    private void requestDataSet(int index) {
        if (index == 0) {
            // The first page comes as new unchecked rows, so the picks made on the old rows go.
            mDataList.clear();
            mSelectedMap.clear();
            mLastIndex = 0;
        }
        mRequestIndex = index;
        int idx = DbManager.getInstance().getUserBusinessIdx(this);
        String cmd = ServerAPI.requestProductList();
        int reqid = RequestID.ID_PRODUCT_LIST;
        ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("category_idx", Integer.toString(0)));
        data.add(new BasicNameValuePair("last_idx", Integer.toString(index)));
        data.add(new BasicNameValuePair("business_idx", Integer.toString(idx)));

        RequestDialog dialog = new RequestDialog(this, this, cmd, data, reqid);
        dialog.show();
    }

    /**
     * Appends a parsed page, tagging each row with mType, and moves mLastIndex to the last row's
     * index. A page-0 reply clears the list again so it replaces the rows. A null dataset leaves
     * the list and the count label as they were.
     */
    private void addDataSet(JSONArrayDataSet dataset) {
        if (mRequestIndex == 0) {
            mDataList.clear();
            mLastIndex = 0;
        }
        if (dataset != null) {
            ArrayList<ProductListDataSet> list = dataset.getArrayList();
            for (int i = 0; i < list.size(); i++) {
                ProductListDataSet data = list.get(i);
                data.setType(mType);
                mDataList.add(data);
            }

            // With an empty list mLastIndex stays 0, so a pull up then reloads page 0 and clears
            // the picks.
            if (mDataList.size() > 0) {
                mLastIndex = mDataList.get(mDataList.size() - 1).getIndex();
            }

            mListView.setListData(mDataList);
            mListView.notifyDataSetChanged();
            if (mType == 0) {
                // The first format argument is 2 for type 0 and 1 otherwise; the second is the
                // current number of picks.
                setPickedCount(2, mSelectedMap.size());
            } else {
                setPickedCount(1, mSelectedMap.size());
            }
        }
    }

    private void requestBusinessInfo() {
        int idx = DbManager.getInstance().getUserBusinessIdx(this);
        ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();

        post.add(new BasicNameValuePair("idx", Integer.toString(idx)));
        RequestDialog dialog = new RequestDialog(this, this, ServerAPI.requestBusinessInfo(), post, RequestID.ID_COMPANY_INFO);
        dialog.show();
    }

    private void createList() {
        mListView = (CommonListView<ProductListDataSet>) findViewById(R.id.list_view);
        mListView.initList(CommonListView.LIST_ID_AD_REQUEST);
        mListView.setAdapter();
        mListView.setListData(mDataList);
        mListView.setOnItemViewClickListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                requestDataSet(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                requestDataSet(mLastIndex);
            }
        });
    }

    /**
     * Fills the pick count label from a format string that takes two integers, total first and
     * picks second.
     */
    private void setPickedCount(int total, int pick) {
        String text = String
                .format(getResources().getString(R.string.advertise_request_pick_product), total, pick);
        mPickedCount.setText(text);
    }

    /**
     * Also records the balance in mPoint, which the point checks read.
     */
    private void setRemainPoint(int point) {
        mPoint = point;
        String text = String.format(getResources().getString(R.string.advertise_request_remain_point),
                Utils.getDecimalFormat(point));
        mRemainPoint.setText(text);
    }

    private void setUsePoint(int point) {
        String text = String.format(getResources().getString(R.string.advertise_request_use_point),
                Utils.getDecimalFormat(point));
        mUsePoint.setText(text);
    }

    private void showPointCharge() {
        Intent intent = new Intent(this, WholeSalePointRequest.class);
        startActivity(intent);
    }

    private void showCalendar() {
        Intent intent = new Intent(this, WholeSaleCalendarActivity.class);
        intent.putExtra("KEY_TITLE", mType);
        // The chosen date comes back in onActivityResult under the RESULT_CALENDAR request code.
        startActivityForResult(intent, RESULT_CALENDAR);
    }

    private void showPickDate() {
        CommonToast.makeText(this, R.string.advertise_date_warning, Toast.LENGTH_LONG).show();
        showCalendar();
    }

    /**
     * Records a checkbox change whose state the caller has already written to the row. A first
     * pick adds the row and asks for one more; a second pick is added as well; the caller refuses
     * a third. Unchecking removes the row by its position key.
     */
    private void checkAdvertise(ProductListDataSet dataSet, int position) {
        if (dataSet.isChecked()) {
            if (mSelectedMap.size() == 0) {
                CommonToast.makeText(this, R.string.advertise_request_pick_one_more, Toast.LENGTH_SHORT)
                        .show();
                mSelectedMap.put(position, dataSet);
                dataSet.setChecked(true);
                mDataList.get(position).setChecked(true);
            } else if (mSelectedMap.size() == 1) {
                mSelectedMap.put(position, dataSet);
                mDataList.get(position).setChecked(true);
            }
        } else {
            mDataList.get(position).setChecked(false);
            mSelectedMap.remove(Integer.valueOf(position));
        }
        mListView.notifyDataSetChanged();
    }

    /**
     * Title bar request for checked rows. Checks run in order: type 0 with at most one loaded row,
     * too few points, then at least two picks; anything else asks the user to pick products. Picks
     * can only be made once a date is set, so mDate is filled when requests go out.
     */
    private void requestAdvertiseMD() {
        if (mType == 0 && mDataList.size() <= 1) {
            CommonToast.makeText(this, R.string.advertise_request_add_one_more, Toast.LENGTH_SHORT)
                    .show();
        } else if (mCurrentPrice != 0 && mPoint < mCurrentPrice) {
            CommonToast.makeText(this, R.string.advertise_point_not_enough, Toast.LENGTH_SHORT)
                    .show();
        } else if (mSelectedMap.size() >= 2) {
            Iterator<Integer> iter = mSelectedMap.keySet().iterator();
            int count = 0;
            // Each pick gets its own request with count 1, then 2; HashMap order decides which
            // product gets count 1. Each row is unchecked and the map cleared afterwards.
            while (iter.hasNext()) {
                count++;
                Integer key = iter.next();
                requestAdvertise(mSelectedMap.get(key), count);
                mSelectedMap.get(key).setChecked(false);
            }
            mSelectedMap.clear();
        } else {
            CommonToast.makeText(this, R.string.advertise_request_need_pick_product,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends one insert request for a product, choosing the command by mType; types outside 0 to 4
     * keep the top info command.
     */
    private void requestAdvertise(ProductListDataSet dataSet, int count) {
        int idx = DbManager.getInstance().getUserBusinessIdx(this);
        String cmd = ServerAPI.insertBmTopInfo();
        switch (mType) {
        case 0:
            cmd = ServerAPI.insertBmTopInfo();
            break;
        case 1:
            cmd = ServerAPI.insertBmPlus1Info();
            break;
        case 2:
            cmd = ServerAPI.insertBmPlus2Info();
            break;
        case 3:
            cmd = ServerAPI.insertBmStyleInfo();
            break;
        case 4:
            cmd = ServerAPI.insertBmStockInfo();
            break;
        }
        // Only replies with id 154 show the success toast and close the screen. For type 0, count
        // 0 from the row button and count 1 from the first pick both use 0, so only the second
        // pick of a pair reports; for other types every request uses 154.
        int reqid = 154;
        // only one completion result is handled when several products are requested together
        if (mType == 0 && count <= 1) {
            reqid = 0;
        }

        JSONObject jobject = new JSONObject();
        try {
            jobject.put("business_idx", idx);
            jobject.put("product_idx", dataSet.getIndex());
            jobject.put("start_dt", mDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<JSONObject> arrayObject = new ArrayList<JSONObject>();
        // ArrayList.toString wraps the object's JSON in brackets, so the payload is a one-element
        // JSON array such as [{"business_idx":5,...}], which is then URL-encoded.
        arrayObject.add(jobject);

        ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("payload", Utils.getUrlEncoded(arrayObject.toString())));
        RequestDialog dialog = new RequestDialog(this, this, cmd, data, reqid);
        dialog.show();
    }

    /**
     * Shows the success or failure message and closes the screen in both cases.
     */
    private void showAdvertiseComplete(boolean result) {
        int res = R.string.advertise_request_ad_success;
        if (!result) {
            res = R.string.advertise_request_ad_fail;
        }
        CommonToast.makeText(this, res, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful calendar result sets the date; the date button then shows the
        // KEY_SELECT_DAY string as it came.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_CALENDAR) {
                mDate = intent.getStringExtra("KEY_SELECT_DAY");
                mDateBtn.setText(mDate);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////
    // interface
    // //////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onServerLoadingStart(int id) {

    }

    @Override
    public void onServerLoadingEnd(int id) {

    }

    @Override
    public void onServerResultComplete(HttpRequestAsyncTask task, int id, int result, Object resultData) {
        // Non-200 replies and bodies that fail the JSON check are dropped without any message.
        if (result == HttpURLConnection.HTTP_OK) {
            String readstring = resultData.toString();
            if (Utils.isVaildJson(readstring) == false) {
                return;
            }
            if (id == RequestID.ID_PRODUCT_LIST) {
                try {
                    JSONObject object = new JSONObject(readstring);
                    JSONArray array = object.getJSONArray("data");
                    JSONArrayDataSet arraydataset = new JSONArrayDataSet(array,
                            new JSONArrayDataSet.DataSetClassInterface() {

                                @Override
                                public JSONDataSet getDataSetType() {
                                    return new ProductListDataSet();
                                }
                            });
                    // Stops the pull spinner before the rows parsed from the data array are
                    // appended.
                    mListView.onRefreshComplete();
                    addDataSet(arraydataset);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (id == 154) {
                // Success reply of an insert request; requestAdvertise decides which requests
                // carry this id.
                showAdvertiseComplete(true);
            } else if (id == RequestID.ID_COMPANY_INFO) {
                try {
                    // The data object is parsed into business info and shown through updateLayout.
                    JSONObject jobject = new JSONObject(readstring);
                    JSONObject object = jobject.getJSONObject("data");
                    BizDataSet biz = new BizDataSet();
                    biz.setData(object);
                    updateLayout(biz);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onErrorMessage(HttpRequestAsyncTask task, int reqid, int result, String errormsg) {

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    @Override
    public void OnItemViewClick(View v, Object dataSet, int position, String extra) {
        ProductListDataSet data = null;

        switch (v.getId()) {
        case R.id.advertise_request_btn:
            data = (ProductListDataSet) dataSet;
            if (mDate == null || mDate.isEmpty()) {
                showPickDate();
            } else {
                if (mCurrentPrice != 0 && mPoint < mCurrentPrice) {
                    CommonToast.makeText(this, R.string.advertise_point_not_enough,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The row button sends this product alone with count 0, then refreshes the
                    // pick label without changing the picks.
                    requestAdvertise(data, 0);
                    if (mType == 0) {
                        setPickedCount(2, mSelectedMap.size());
                    } else {
                        setPickedCount(1, mSelectedMap.size());
                    }
                }

            }
            break;
        case R.id.advertise_check_btn:
            // With no date the calendar opens and the box is unchecked again. Checking a third row
            // is refused with the full message; otherwise the new state is stored on the row and
            // checkAdvertise updates the picks.
            if (mDate == null || mDate.isEmpty()) {
                showPickDate();
                ((CheckBox) v).setChecked(false);
            } else {
                boolean isChecked = ((CheckBox) v).isChecked();

                if (mCurrentPrice != 0 && mPoint < mCurrentPrice) {
                    CommonToast.makeText(this, R.string.advertise_point_not_enough,
                            Toast.LENGTH_SHORT).show();
                    ((CheckBox) v).setChecked(false);
                } else if (isChecked && mSelectedMap.size() >= 2) {
                    CommonToast.makeText(this, R.string.advertise_request_full, Toast.LENGTH_SHORT)
                            .show();
                    ((CheckBox) v).setChecked(false);
                } else {
                    mDataList.get(position).setChecked(isChecked);
                    data = (ProductListDataSet) dataSet;
                    checkAdvertise(data, position);
                    if (mType == 0) {
                        setPickedCount(2, mSelectedMap.size());
                    } else {
                        setPickedCount(1, mSelectedMap.size());
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.common_titlebar_back_btn:
            onBackPressed();
            break;
        case R.id.advertise_request_charge_point:
            showPointCharge();
            break;
        case R.id.advertise_request_pick_date:
            showCalendar();
            break;
        case R.id.titlebar_request:
            requestAdvertiseMD();
            break;
        }
    }

}
