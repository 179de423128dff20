/*
 * Shows companies that match the id or name extra read in init, using BizCustomerListAdapter.
 * Every server call goes through a new RequestDialog with this activity as listener: the search,
 * an insert or a status change. Replies come back to onServerResultComplete and are told apart by
 * request id. mDataSet is the same list the adapter renders. mSelected is written by the row
 * button callback and read when the insert or status-change reply arrives, so only one such
 * request should be in flight at a time.
 */
package kr.co.galdera.ddm.main.retail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.JSONDataSet;
import kr.co.galdera.ddm.dataset.response.CompanyDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.main.BusinessInfoActivity;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists companies found by the id or name passed in the intent. The search re-runs on every resume
 * and on a pull in either direction. A row's add button posts an insert request and marks that row
 * as requested; on a requested row it cancels the request.
 */
public class BizCustomerListActivity extends TitleBarActivity implements View.OnClickListener,AdapterView.OnItemClickListener
                        ,ServerUtils.OnQueryProcessListener
{

    private PullToRefreshListView mListView;
    private BizCustomerListAdapter mAdapter;

    /**
     * After each search this holds the parsed CompanyDataSet rows, and the adapter holds the very
     * same list. Because of that, setRequested on an item here changes what the adapter draws.
     */
    private ArrayList<Object> mDataSet = new ArrayList<>();

    private String mBusinessId,mCorporateName;

    private RequestDialog mRequestDialog;

    /**
     * Adapter position of the last row whose add button was used. The ID_BUSINESS_CUSTOMER_INSERT
     * and ID_BUSINESS_CUSTOMER_STATUS_CHANGE responses update mDataSet at this index with no header
     * offset, unlike onItemClick.
     */
    private int mSelected = 0;

    /**
     * Extra keys that BizCustomerActivity sets. It only ever sets one of them per launch.
     */
    public static final String KEY_SEARCH_BY_ID = "KEY_SEARCH_BY_ID";
    public static final String KEY_SEARCH_BY_NAME = "KEY_SEARCH_BY_NAME";

    /**
     * Used by the adapter's row button to pass back the adapter position and the row item.
     */
    public interface OnAddClickListener{
        void OnAdd(int idx,Object item);
    }

    private OnAddClickListener onAddClickListener = new OnAddClickListener() {

        @Override
        public void OnAdd(int idx,Object item) {
            if(item != null){
                // Stored before the request is sent, so the reply handler can find the row again
                // by index.
                mSelected = idx;
                CompanyDataSet company = (CompanyDataSet) item;
                // The requested flag decides the action: a requested row is cancelled through the
                // update endpoint, and any other row is inserted.
                if(company.isRequested()){
                    deleteBizCustomer(company);
                }else{
                    insertBizCustomer(company);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bizcustomer_list);
        init();
    }

    void init(){
        setTitleBarMode(TitleBarActivity.TitleBarMode.BACK_BTN);
        setTitleBarTitleName(getString(R.string.bizcustomer_list_title));
        mAdapter = new BizCustomerListAdapter(this);
        mAdapter.setListener(onAddClickListener);
        mListView = (PullToRefreshListView) findViewById(R.id.bizcustomer_listview);
        // Both pull directions run the same full search, with no paging, and replace the list.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestDataSet();
            }
    
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestDataSet();
            }
        });
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // If neither extra is present, requestDataSet does nothing and the list stays empty.
        Intent intent = getIntent();

        mBusinessId  = intent.getStringExtra(KEY_SEARCH_BY_ID);
        mCorporateName = intent.getStringExtra(KEY_SEARCH_BY_NAME);

    }

    private void requestDataSet(){
        // When both extras are present, the id takes priority over the name.
        if(mBusinessId != null){
            showCompanyListById(mBusinessId);
        }else if(mCorporateName != null){
            showCompanyListByName(mCorporateName);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on the first resume after onCreate and again after returning from
        // BusinessInfoActivity. Each run rebuilds the list from the server reply, so it shows
        // whatever the server now returns.
        requestDataSet();
    }

    @Override
    public void onClick(View v){
        // No view ids are handled, so this method does nothing.
        int resID = v.getId();
        switch (resID) {
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent,View view,int position,long id){
        // list positions are offset by one for the pull-to-refresh header
        if(mDataSet.size() >=position){
            // For example, the first company row arrives as position 1, which becomes index 0.
            int index =position - 1;
            CompanyDataSet companyData = (CompanyDataSet) mDataSet.get(index);
            showDetailCompanyData(companyData);

        }
    }

    private void showDetailCompanyData(CompanyDataSet item){
        Intent intent = new Intent(this, BusinessInfoActivity.class);
        int idx = item.getBusinessIdx();
        // The business idx is passed as an int under "KEY_IDX" for the detail screen.
        intent.putExtra("KEY_IDX" , idx);
        startActivity(intent);
    }

    private void showCompanyListById(String id){
        
        ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
        // The id is posted unencoded under "user_id", while the name search encodes its value.
        postData.add(new BasicNameValuePair("user_id", id));
        // ID_COMPANY_SEARCH is the request id that onServerResultComplete parses as a company list.
        mRequestDialog = new RequestDialog(this,this,ServerAPI.requestSearchBusinessInfo(),postData,RequestID.ID_COMPANY_SEARCH);
        mRequestDialog.show();
    }

    private void showCompanyListByName(String name){

        ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
        // The name is run through ServerUtils.getEncodedStr before posting; both searches use the
        // same endpoint and request id.
        postData.add(new BasicNameValuePair("business_name", ServerUtils.getEncodedStr(name)));
        mRequestDialog = new RequestDialog(this,this,ServerAPI.requestSearchBusinessInfo(),postData,RequestID.ID_COMPANY_SEARCH);
        mRequestDialog.show();
    }

    private void showBusinessCompanyList(final JSONArrayDataSet arraySet){
        // The list is replaced rather than merged. The adapter's setDataSet first clears its
        // previous list in place, which is the previous mDataSet.
        mDataSet =  arraySet.getArrayList();
        mAdapter.setDataSet(mDataSet);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private void insertBizCustomer(CompanyDataSet dataset)
    {
        // Both values are the signed-in user's indexes, read from the local database.
        int businessIdx = DbManager.getInstance().getUserBusinessIdx(this);
        int memIdx =DbManager.getInstance().getUserMemberIdx(this);
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("business_idx", dataset.getBusinessIdx());
            jsonData.put("customer_business_idx", businessIdx);
            jsonData.put("customer_member_idx", memIdx);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<NameValuePair > data = new ArrayList<NameValuePair>();
        // The whole JSON object is sent as one form field named "payload".
        data.add(new BasicNameValuePair("payload", jsonData.toString()));
        mRequestDialog = new RequestDialog(this,this,ServerAPI.insertBusinessCustomer(),data,RequestID.ID_BUSINESS_CUSTOMER_INSERT );
        mRequestDialog.show();
    }

    private void deleteBizCustomer(CompanyDataSet dataset){
        int businessIdx = DbManager.getInstance().getUserBusinessIdx(this);
        int memIdx =DbManager.getInstance().getUserMemberIdx(this);
        JSONObject jsonData = new JSONObject();
        try {
            // Uses the key "idx" with status "d", sent to the update endpoint under
            // ID_BUSINESS_CUSTOMER_STATUS_CHANGE.
            jsonData.put("idx", dataset.getBusinessIdx());
            jsonData.put("customer_business_idx", businessIdx);
            jsonData.put("status", "d");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<NameValuePair > data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("payload", jsonData.toString()));
        mRequestDialog = new RequestDialog(this,this,ServerAPI.updateBusinessCustomer(),data,RequestID.ID_BUSINESS_CUSTOMER_STATUS_CHANGE );
        mRequestDialog.show();
    }

    @Override
    public void onServerLoadingStart(int reqid) {

    }

    @Override
    public void onServerLoadingEnd(int reqid) {

    }

    @Override
    public void onServerResultComplete(HttpRequestAsyncTask task, int reqID, int resultCode, Object resultObject) {
        // Only 200 replies with valid JSON are handled. Other replies and onErrorMessage leave the
        // list and the rows unchanged.
        if(resultCode == HttpStatus.SC_OK){
            String json = resultObject.toString();
            if(Utils.isVaildJson(json)){
                if(reqID == RequestID.ID_COMPANY_SEARCH){
                    try{
                        JSONObject jsonParser = new JSONObject(json);
                        JSONArray arrayData = jsonParser.getJSONArray("data");
                        JSONArrayDataSet JsonArray = new JSONArrayDataSet(arrayData, new JSONArrayDataSet.DataSetClassInterface() {
                            @Override
                            public JSONDataSet getDataSetType(){
                                return new CompanyDataSet();
                            }
                        });
                        // Stops the pull-to-refresh indicator before the rows are rebuilt.
                        mListView.onRefreshComplete();
                        showBusinessCompanyList(JsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                else if( RequestID.ID_BUSINESS_CUSTOMER_INSERT == reqID){
                    // The row is flagged only after the server accepts the request.
                    // notifyDataSetChanged then redraws its button with the delete label.
                    CompanyDataSet item = (CompanyDataSet) mDataSet.get(mSelected);
                    item.setRequested(true);
                    mAdapter.notifyDataSetChanged();
                }
                else if(RequestID.ID_BUSINESS_CUSTOMER_STATUS_CHANGE == reqID){
                    CompanyDataSet item = (CompanyDataSet) mDataSet.get(mSelected);
                    // Clearing the flag switches the row's button back to the add label.
                    item.setRequested(false);
                    mAdapter.notifyDataSetChanged();
                }

            }
        }
    }

    @Override
    public void onErrorMessage(HttpRequestAsyncTask task,int reqid, int resultCode, String resultMsg) {

    }
}
