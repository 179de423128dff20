/*
 * Lists the signed-in member's orders and opens the detail screen for a tapped one. createList
 * binds the pull-to-refresh list to mDataList, and every onResume and every pull in either
 * direction posts the member index to the order-list API. The answer replaces the whole contents
 * of mDataList, which the list view then redraws. Tapping a row passes that order's index as
 * "KEY_IDX" to OrderDetailActivity. Request errors only show a toast.
 */
package kr.co.galdera.ddm.mypage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.CommonToast;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.common.list.CommonListView;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.JSONDataSet;
import kr.co.galdera.ddm.dataset.OrderListDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 주문 목록을 보여주는 화면
 */
public class OrderListActivity extends TitleBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ServerUtils.OnQueryProcessListener  {

    private String TAG = "[" + this.getClass().getSimpleName() + "]";
    private Context mContext = null;
    /**
     * Pull-to-refresh list that shows mDataList; its refresh indicator is ended when loading ends.
     */
    private CommonListView<OrderListDataSet> mListView = null;
    /**
     * The same list instance is handed to the view when the screen is created, and each answer
     * refills it in place.
     */
    private ArrayList<OrderListDataSet> mDataList = new ArrayList<OrderListDataSet>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mypage_order_list_activity);
        setTitleBarTitleName(getString(R.string.mypage_order_list_title));

        createList();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume keeps the list current after returning from an order's detail.
        requestDataSet();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {

    }


    /**
     * 주문 리스트를 생성한다.
     */
    private void createList()
    {
        mListView = (CommonListView<OrderListDataSet>)findViewById(R.id.list_view);
        // Set up with the order-list id before the adapter is set and the shared list is attached.
        mListView.initList(CommonListView.LIST_ID_ORDER_LIST);
        mListView.setAdapter();
        mListView.setListData(mDataList);
        mListView.setOnItemClickListener(this);

        // Both pull directions reload the full list with the same request; nothing here asks for
        // further pages.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                requestDataSet();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                requestDataSet();
            }
        });

    }


    /**
     * 서버에 주문 목록 자료를 요청한다
     *
     */
    private void requestDataSet() {
        // The member index comes from the local database and is the only field sent.
        int member = DbManager.getInstance().getUserMemberIdx(this);


        ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
        post.add(new BasicNameValuePair("member_idx", Integer.toString(member)));
        // The answer comes back to onServerResultComplete under RequestID.ID_ORDER_LIST.
        RequestDialog dialog = new RequestDialog(this, this, ServerAPI.requestOrderList(), post, RequestID.ID_ORDER_LIST);
        dialog.show();
    }


    /**
     * 데이터셋을 생성한다.
     * @param dataset
     */
    private void addDataSet(JSONArrayDataSet dataset){
        // Cleared before copying, so each answer replaces the list instead of adding to it.
        mDataList.clear();
        if(dataset!=null){
            ArrayList<OrderListDataSet> list = dataset.getArrayList();
            for(int i=0;i<list.size();i++) {
                mDataList.add(list.get(i));
            }
            mListView.setListData(mDataList);
            mListView.notifyDataSetChanged();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // The clicked position is used as one past the data index, so position 1 opens the first
        // order.
        if(mDataList.size() >= position) {
            OrderListDataSet dataSet = mDataList.get(position-1);
            Intent intent = new Intent(this, OrderDetailActivity.class);
            // The detail screen reads this index from "KEY_IDX" and loads nothing when it is 0.
            intent.putExtra("KEY_IDX", dataSet.getIdx());
            startActivity(intent);
        }
    }


    @Override
    public void onServerLoadingStart(int reqid) {

    }


    @Override
    public void onServerLoadingEnd(int reqid) {
        // The pull-to-refresh indicator is ended whatever the outcome of the request.
        mListView.onRefreshComplete();
    }


    @Override
    public void onServerResultComplete(HttpRequestAsyncTask task, int reqid, int result, Object resultData) {
        if (result == HttpURLConnection.HTTP_OK) {
            String raw = resultData.toString();

            if (Utils.isVaildJson(raw)) {
                if (reqid == RequestID.ID_ORDER_LIST) {

                    try {
                        JSONObject object = new JSONObject(raw);

                        JSONArray array = object.getJSONArray("data");
                        JSONArrayDataSet arraydataset = new JSONArrayDataSet(array, new JSONArrayDataSet.DataSetClassInterface() {
                            @Override
                            public JSONDataSet getDataSetType() {
                                return new OrderListDataSet();
                            }
                        });

                        // The refresh indicator is also ended here, before the new rows are shown.
                        mListView.onRefreshComplete();
                        addDataSet(arraydataset);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }





    @Override
    public void onErrorMessage(HttpRequestAsyncTask task, int reqid,
                               int result, String errormsg) {
        // Any request error shows the same short network-failure toast, whatever the request or
        // error text.
        CommonToast.makeText(this, R.string.network_state_fail, Toast.LENGTH_SHORT).show();
    }
}
