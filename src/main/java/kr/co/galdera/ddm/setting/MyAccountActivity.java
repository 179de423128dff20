/*
 * Runs the bank-account screen for the current business. onCreate binds three input fields, the
 * save button and a pull-to-refresh list, and onResume fetches the list. Every request goes
 * through a RequestDialog with this activity as its listener, and onServerResultComplete tells
 * replies apart by request id. The business idx is read again from DbManager each time a request
 * is built. mDataList is the single list that the view shows and that the delete handler indexes
 * into.
 */
package kr.co.galdera.ddm.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.CommonToast;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.common.list.CommonListView;
import kr.co.galdera.ddm.common.list.CommonListViewAdapter;
import kr.co.galdera.ddm.dataset.AccountDataSet;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.JSONDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the business's bank accounts, adds new ones and deletes them. Request ids are
 * ID_ACCOUNT_LIST for the list, ID_ACCOUNT_INSERT for insert and ID_ACCOUNT_DELETE for delete. A
 * successful insert or delete reloads the list.
 */
public class MyAccountActivity extends TitleBarActivity implements View.OnClickListener,
        ServerUtils.OnQueryProcessListener,
        AdapterView.OnItemClickListener,
        CommonListViewAdapter.OnItemViewClickListener {

    /**
     * These inputs hold the bank name, the account holder name and the account number, and they
     * are read only when save is pressed.
     */
    private EditText mBankName = null;
    private EditText mAccountName = null;
    private EditText mNumber = null;

    private Button mSave = null;

    private Context mContext = null;

    /**
     * mDataList is handed to the list view once and then refilled in place, so a row position from
     * a click maps straight to an entry here.
     */
    private CommonListView<AccountDataSet> mListView = null;
    private ArrayList<AccountDataSet> mDataList = new ArrayList<AccountDataSet>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_myaccount_activity);
        setTitleBarMode(TitleBarActivity.TitleBarMode.BACK_BTN);
        setTitleBarTitleName(this.getString(R.string.myaccount_title));

        mBankName = (EditText) findViewById(R.id.account_bank_name);
        mAccountName = (EditText) findViewById(R.id.account_name);
        mNumber = (EditText) findViewById(R.id.account_number);
        mSave = (Button) findViewById(R.id.confirm_btn);
        mSave.setOnClickListener(this);
        createList();
    }

    /**
     * Reloads on every resume, so the list is fetched on first show and again each time the user
     * returns to this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        requestDataSet();
    }

    /**
     * Checks the fields in the order name, bank name, number, and shows a toast for the first
     * empty one without sending anything; for example, an empty name and an empty bank name show
     * only the name warning.
     */
    private void insertInfo(){

        int idx = DbManager.getInstance().getUserBusinessIdx(this);
        // bankName holds the bank-name field and accountName holds the account-name field. They are
        // sent as "bank_name" and "name" respectively.
        String bankName = mBankName.getText().toString();
        String accountName = mAccountName.getText().toString();
        String account = mNumber.getText().toString();

        if(accountName == null || accountName.isEmpty()){
            showToast(R.string.myaccount_warning_name);
            return;
        }

        if(bankName == null || bankName.isEmpty()){
            showToast(R.string.myaccount_warning_bankname);
            return;
        }

        if(account == null || account.isEmpty()){
            showToast(R.string.myaccount_warning_account);
            return;
        }

        ArrayList<NameValuePair> data = new ArrayList<>();
        // The name and the bank name are URL-encoded before sending, while the account number is
        // sent exactly as typed.
        data.add(new BasicNameValuePair("business_idx", Integer.toString(idx)));
        data.add(new BasicNameValuePair("name", Utils.getUrlEncoded(accountName)));
        data.add(new BasicNameValuePair("bank_name",Utils.getUrlEncoded(bankName)));
        data.add(new BasicNameValuePair("account", account));


        // The id ID_ACCOUNT_INSERT is matched in onServerResultComplete to trigger the reload. The
        // dialog closes itself when the request ends.
        RequestDialog dialog = new RequestDialog(this,this, ServerAPI.insertBizAccount(),data, RequestID.ID_ACCOUNT_INSERT);
        dialog.setAutoClose(true);
        dialog.show();
    }

    /**
     * Both pull directions run the same full reload with no paging, so pulling up fetches the
     * whole list again.
     */
    private void createList() {
        mListView = (CommonListView<AccountDataSet>) findViewById(R.id.list_view);
        mListView.initList(CommonListView.LIST_ID_ACCOUNT_LIST);
        mListView.setAdapter();
        mListView.setListData(mDataList);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemViewClickListener(this);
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
     * Sends business_idx as its only parameter; unlike the insert dialog, this one is not set to
     * close on its own.
     */
    private void requestDataSet() {
        int idx = DbManager.getInstance().getUserBusinessIdx(this);
        ArrayList<NameValuePair> post = new ArrayList<>();
        post.add(new BasicNameValuePair("business_idx", Integer.toString(idx)));
        RequestDialog dialog = new RequestDialog(this, this, ServerAPI.requestBizAccountList(), post, RequestID.ID_ACCOUNT_LIST);
        dialog.show();
    }

    /**
     * Replaces the list contents instead of appending to them; the view is refreshed only when a
     * dataset is given.
     */
    private void addDataSet(JSONArrayDataSet dataset) {
        mDataList.clear();
        if (dataset != null) {
            ArrayList<AccountDataSet> list = dataset.getArrayList();
            for (int i = 0; i < list.size(); i++) {
                mDataList.add(list.get(i));
            }
            mListView.setListData(mDataList);
            mListView.notifyDataSetChanged();
        }
    }

    /**
     * Finds the tapped row in mDataList and sends that account's server idx as the only parameter.
     */
    private void deleteAccount(int position){
        AccountDataSet data = mDataList.get(position);
        ArrayList<NameValuePair> post = new ArrayList<>();
        post.add(new BasicNameValuePair("idx",Integer.toString(data.getIdx())));
        RequestDialog dialog = new RequestDialog(this,this, ServerAPI.deleteBizAccount(), post, RequestID.ID_ACCOUNT_DELETE);
        dialog.show();
    }

    public void showToast(int res) {
        CommonToast.makeText(this, res, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.confirm_btn:
                insertInfo();
                break;
        }
    }

    @Override
    public void onServerLoadingStart(int requestId) {

    }

    @Override
    public void onServerLoadingEnd(int requestId) {

    }

    @Override
    public void onServerResultComplete(HttpRequestAsyncTask requestObject, int requestId, int responseCode, Object resultData) {
        // Only HTTP 200 replies that hold valid JSON are acted on; any other reply passes through
        // this method with no effect.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            String raw = resultData.toString();
            boolean validJson = Utils.isVaildJson(raw);

            try {
                if (validJson) {

                    if (requestId == RequestID.ID_ACCOUNT_LIST) {
                        // The reply must be an object with its rows under "data"; each element
                        // becomes an AccountDataSet made by the factory below.
                        JSONArray array = new JSONObject(raw).getJSONArray("data");

                        JSONArrayDataSet arraydataset = new JSONArrayDataSet(array, new JSONArrayDataSet.DataSetClassInterface() {
                            @Override
                            public JSONDataSet getDataSetType() {
                                return new AccountDataSet();
                            }
                        });

                        // Stops the pull-to-refresh indicator before the rows are replaced.
                        mListView.onRefreshComplete();
                        addDataSet(arraydataset);
                    }else if(requestId == RequestID.ID_ACCOUNT_INSERT || requestId == RequestID.ID_ACCOUNT_DELETE){
                        requestDataSet();
                    }

                }
            }catch (Exception e){
                // A parse failure, such as a missing "data" key, is printed and leaves the current
                // rows unchanged.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onErrorMessage(HttpRequestAsyncTask requestObject, int requestId, int responseCode, String errorMsg) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Any item view click deletes the account at that position; the tag is not checked.
     */
    @Override
    public void OnItemViewClick(View v, Object item, int position, String tag) {
        deleteAccount(position);
    }
}
