/*
 * Shows one business's profile and its product list. The business index arrives as the KEY_IDX
 * intent extra, and every onResume asks the server for that business's details. The reply comes
 * back through onServerResultComplete, which fills the header views in updateLayout and then
 * starts two follow-up loads: a product list fragment and a customer-list request. Header buttons
 * are driven by raw touches fed to a GestureDetector: onTouch records the touched view's id, a
 * single tap then acts on that id, and drags and flings scroll the enclosing VerticalScrollView.
 * mData holds the last parsed details, and call() reads the phone number from it.
 */
package kr.co.galdera.ddm.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import kr.co.galdera.ddm.DDMApplication;
import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.BaseFragment;
import kr.co.galdera.ddm.common.CommonToast;
import kr.co.galdera.ddm.common.VerticalScrollView;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.dataset.BizCustomerDataSet;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.JSONDataSet;
import kr.co.galdera.ddm.dataset.ProductListDataSet;
import kr.co.galdera.ddm.dataset.response.BizDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.main.retail.CommonListFragment;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.notice.WholesaleNoticeActivity;
import kr.co.galdera.ddm.utils.Constant;
import kr.co.galdera.ddm.utils.PicassoLoader;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 사업자 정보 보기
 * - 상단 : 사업자 이미지
 * - 상호 / 전화번호 / 고객 수 / 상품 수
 * - 하단 : 상품 리스트
 */
public class BusinessInfoActivity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener, ServerUtils.OnQueryProcessListener {
    public static final String TAG = "BusinessInfoActivity";

    /**
     * Scrolled by hand from the gesture listener, because the header buttons consume their own
     * touch events.
     */
    private VerticalScrollView mScrollView;

    /**
     * Null until the first company-info reply is parsed; until then call() does nothing.
     */
    private BizDataSet mData = null;

    /**
     * Index of the business being shown, taken from KEY_IDX. It stays 0 when the extra is absent,
     * and that 0 is then sent to the server as is.
     */
    private int mBusinessIdx = 0;

    private LinearLayout mProductList;

    private GestureDetector mGestureDetector;

    private boolean mIsParentVerticiallyScrollableViewDisallowingInterceptTouchEvent = false;

    private TextView mAddCustomer;
    /**
     * Id of the view that last received a touch. onTouch sets it on the down event, so when the
     * same gesture ends in a tap, onSingleTapUp reads the id of the view that was pressed.
     */
    private int buttonId = 0;

    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            // Only three ids act on a tap. Touches on other views with this listener, such as the
            // customer button, reach no case and do nothing.
            switch (buttonId) {
                case R.id.business_info_new_product_btn:
                    showBizCustomerProduct();
                    break;

                case R.id.business_info_call_btn:
                    call();
                    break;
                case R.id.business_info_addshop_btn:
                    addCustomer(mBusinessIdx);

                    break;
            }


            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY is the previous y minus the current y. A finger moving up therefore gives
            // a positive value, and the view scrolls down by that many pixels.
            mScrollView.smoothScrollBy(0, (int) distanceY);
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Scrolls by the total drag distance, not by velocity: a fling from y 500 up to y 200
            // scrolls down by 300 pixels.
            mScrollView.smoothScrollBy(0, (int) (e1.getY() - e2.getY()));
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_info);
        Intent intent = getIntent();
        if (intent.hasExtra("KEY_IDX")) {
            mBusinessIdx = intent.getIntExtra("KEY_IDX", 0);
        }

        mScrollView = (VerticalScrollView) findViewById(R.id.business_info_scrollview);
        // Posted so it runs after the first layout pass, when the scroll view has its size; the
        // screen therefore opens at the top.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.smoothScrollTo(0, 0);
            }
        });


        mProductList = (LinearLayout) findViewById(R.id.business_info_fragment_area);
        // Fed by onTouch. It is built here, once, before any listener that uses it is attached.
        mGestureDetector = new GestureDetector(mGestureListener);


        mAddCustomer = (TextView) findViewById(R.id.business_info_addshop_btn);
        // Touch listeners, not click listeners, drive these buttons so that a press can also
        // scroll the page. onTouch returns true, so these views get no click of their own.
        mAddCustomer.setOnTouchListener(this);


        // Only the notice and back buttons go through onClick.
        findViewById(R.id.titlebar_notice).setOnClickListener(this);
        findViewById(R.id.common_titlebar_back_btn).setOnClickListener(this);
        findViewById(R.id.business_info_call_btn).setOnTouchListener(this);
        findViewById(R.id.business_info_customer_btn).setOnTouchListener(this);

        findViewById(R.id.business_info_new_product_btn).setOnTouchListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the header, the product list and the customer
        // request are all reloaded each time, for example when the user comes back from a product
        // detail.
        requestBusinessInfo(mBusinessIdx);
    }

    private void requestBusinessInfo(int idx) {
        ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
        post.add(new BasicNameValuePair("idx", Integer.toString(idx)));
        // ID_COMPANY_INFO is matched in onServerResultComplete, which passes the parsed data to
        // updateLayout.
        RequestDialog dialog = new RequestDialog(this, this, ServerAPI.requestBusinessInfo(), post, RequestID.ID_COMPANY_INFO);
        dialog.show();
    }

    /**
     * A null argument leaves the screen and mData unchanged. Otherwise it keeps the data for
     * call() and loads the background only when a URL is given. It then fills the name, phone,
     * customer count and product count, and starts the two dependent loads, so those loads run
     * only after a successful info reply.
     */
    private void updateLayout(BizDataSet data) {
        if (data == null) {
            return;
        } else {

            mData = data;
            ImageView bgview = (ImageView) findViewById(R.id.business_info_background_img);
            String url = data.getBgImgUrl();
            if (url != null) {
                PicassoLoader.getInstance(this).loadBitmapToImageView(url, bgview, null);
            }


            TextView companyname = (TextView) findViewById(R.id.business_info_name);
            companyname.setText(data.getCorporateName());
            TextView companytel = (TextView) findViewById(R.id.business_info_telnum);
            companytel.setText(data.getCorporateTelNum());

            TextView companycustomer = (TextView) findViewById(R.id.business_info_customer_count);
            companycustomer.setText(Integer.toString(data.getCustomerCnt()));

            TextView companyproduct = (TextView) findViewById(R.id.business_info_new_product_count);
            companyproduct.setText(Integer.toString(data.getProductCnt()));

            requestProductList(mBusinessIdx);
            requestDataSet();
        }
    }

    private void requestProductList(int idx) {
        // The reply to this request is handled inside CommonListFragment, not by
        // onServerResultComplete. A tapped item comes back as a ProductListDataSet and opens its
        // detail screen.
        String cmd = ServerAPI.requestProductList();
        ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("category_idx", Integer.toString(0)));
        data.add(new BasicNameValuePair("business_idx", Integer.toString(idx)));
        data.add(new BasicNameValuePair("last_idx", Integer.toString(0)));

        showList(Constant.DEFAULT_COLUMN, cmd, data, new BaseFragment.ListFragmentClickListener() {

            @Override
            public void OnClickedItem(int pos, Object item) {
                showDetailView((ProductListDataSet) item);
            }
        });
    }


    private void requestDataSet() {
        // Unlike the other requests, this one identifies the signed-in user from DbManager rather
        // than the displayed business. Only the first character of the member type is sent, so the
        // type must be non-empty or substring throws.
        int memberidx = DbManager.getInstance().getUserMemberIdx(this);
        int businessidx = DbManager.getInstance().getUserBusinessIdx(this);
        String type = DbManager.getInstance().getMemberType(this);
        ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
        post.add(new BasicNameValuePair("business_idx", Integer.toString(businessidx)));
        post.add(new BasicNameValuePair("member_idx", Integer.toString(memberidx)));
        post.add(new BasicNameValuePair("type", type.substring(0, 1)));
        // ID_BUSINESS_CUSTOMER_LIST. Its response is parsed in onServerResultComplete, but nothing
        // from it is shown.
        RequestDialog dialog = new RequestDialog(this, this, ServerAPI.requestBusinessCustomerList(), post, RequestID.ID_BUSINESS_CUSTOMER_LIST);
        dialog.show();
    }

    private void addCustomer(int idx) {
        // The viewed business goes in business_idx, and the signed-in user's business and member
        // indexes go in the customer fields. If a put fails, the exception is only printed and the
        // object is sent with the keys set so far.
        int bizidx = DbManager.getInstance().getUserBusinessIdx(this);
        int memidx = DbManager.getInstance().getUserMemberIdx(this);

        JSONObject object = new JSONObject();
        try {
            object.put("business_idx", idx);
            object.put("customer_business_idx", bizidx);
            object.put("customer_member_idx", memidx);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
        // The JSON object is sent as a single form field named payload. ID_BUSINESS_CUSTOMER_INSERT
        // shows the success or failure toast.
        post.add(new BasicNameValuePair("payload", object.toString()));
        RequestDialog dialog = new RequestDialog(this, this, ServerAPI.insertBusinessCustomer(), post, RequestID.ID_BUSINESS_CUSTOMER_INSERT);
        dialog.show();
    }


    private void call() {

        // Nothing happens when no data has loaded yet or it carries no phone number.
        String num = null;
        if (mData != null) {
            num = mData.getCorporateTelNum();
        }
        if (num != null) {
            try {
                // ACTION_CALL dials directly rather than opening the dialer. If startActivity
                // throws, the analytics event below is skipped, because the exception jumps
                // straight to the catch.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + num));
                startActivity(callIntent);

                DDMApplication application = (DDMApplication) getApplication();
                DDMApplication.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("전화하기")
                        .setAction("click")
                        .setLabel(num)
                        .build());

            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "전화걸기에 실패했습니다", e);
            }
        }

    }


    private void showList(int column, String url, ArrayList<NameValuePair> post, BaseFragment.ListFragmentClickListener listener) {


        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // replace rather than add, so each reload swaps out the previous list instead of stacking
        // a second one in the container.
        ft.replace(R.id.business_info_fragment_area, new CommonListFragment(column, url, post, listener, false, true));
        ft.commit();
    }


    public void showDetailView(ProductListDataSet data) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        // Forwards the product's own index under the same KEY_IDX key this screen reads.
        intent.putExtra("KEY_IDX", data.getIndex());
        startActivity(intent);
    }

    public void showBizCustomerProduct() {
        Intent intent = new Intent(this, BusinessProductActivity.class);
        // Passes the business index, not a product index, so the next screen lists all of this
        // business's products.
        intent.putExtra("KEY_IDX", mBusinessIdx);
        startActivity(intent);
    }

    public void showNotice() {
        Intent intent = new Intent(this, WholesaleNoticeActivity.class);
        intent.putExtra("KEY_IDX", mBusinessIdx);
        startActivity(intent);
    }

    public void showComplete(boolean isComplete) {
        // true shows the add-complete string and false the add-fail string.
        int res = 0;
        if (isComplete) {
            res = R.string.business_info_add_complete;
        } else {
            res = R.string.business_info_add_fail;
        }

        CommonToast.makeText(this, res, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.common_titlebar_back_btn:
                onBackPressed();
                break;
            case R.id.titlebar_notice:
                showNotice();
                break;
            case R.id.business_info_new_product_btn:
                showBizCustomerProduct();
                break;
            case R.id.business_info_call_btn:
                call();
                break;
            case R.id.business_info_addshop_btn:
                addCustomer(mBusinessIdx);
                break;
            default:

                break;

        }
    }

    @Override
    public void onServerLoadingStart(int reqid) {

    }

    @Override
    public void onServerLoadingEnd(int reqid) {

    }


    @Override
    public void onServerResultComplete(HttpRequestAsyncTask task, int reqid, int result, Object resultData) {
        // Non-200 results are ignored entirely, including for ID_BUSINESS_CUSTOMER_INSERT, which
        // then shows no toast.
        if (result == HttpStatus.SC_OK) {
            String raw = resultData.toString();
            // ID_COMPANY_INFO and ID_BUSINESS_CUSTOMER_LIST are ignored if the body is not valid
            // JSON.
            if (Utils.isVaildJson(raw)) {

                try {
                    if (reqid == RequestID.ID_COMPANY_INFO) {
                        // A missing "data" object or malformed fields throw here and are swallowed
                        // by the outer catch, leaving the screen as it was.
                        JSONObject json = new JSONObject(raw).getJSONObject("data");
                        BizDataSet data = new BizDataSet();
                        data.setData(json);
                        updateLayout(data);
                    } else if (reqid == RequestID.ID_BUSINESS_CUSTOMER_INSERT) {
                        // Any valid JSON body counts as success; its contents are not checked.
                        showComplete(true);
                    } else if (reqid == RequestID.ID_BUSINESS_CUSTOMER_LIST) {
                        try {
                            JSONObject json = new JSONObject(raw);
                            // Built and then dropped: the parsed list is neither stored nor
                            // displayed.
                            JSONArrayDataSet commondatas = new JSONArrayDataSet(json.getJSONArray("data"), new JSONArrayDataSet.DataSetClassInterface() {
                                @Override
                                public JSONDataSet getDataSetType() {
                                    return new BizCustomerDataSet();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                if (reqid == RequestID.ID_BUSINESS_CUSTOMER_INSERT) {
                    showComplete(false);
                }
            }
        }
    }

    @Override
    public void onErrorMessage(HttpRequestAsyncTask task, int reqid, int result, String errormsg) {
    }

    /**
     * Returning true claims the whole gesture for the gesture detector. The id is stored after the
     * event is passed on, which still works because a tap is only reported on the up event, after
     * the down event has stored the id.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        mGestureDetector.onTouchEvent(event);
        buttonId = v.getId();
        return true;

    }

}
