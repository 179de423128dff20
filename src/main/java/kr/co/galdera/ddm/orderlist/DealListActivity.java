/*
 * Shows the orders exchanged with one other business, given by the KEY_IDX extra, in a
 * pull-to-refresh list. Each resume or pull sends the user's business_idx and the other party's
 * order_business_idx through a RequestDialog. The JSON "data" array arrives in
 * onServerResultComplete, is parsed into OrderDetailDataSet rows and replaces mDataList. Tapping a
 * row opens WholeSaleOrderDetailActivity with that order's idx, and tapping a view inside a row
 * sends a delete request for that order.
 */
package kr.co.galdera.ddm.orderlist;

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
import kr.co.galdera.ddm.common.list.CommonListViewAdapter;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.JSONDataSet;
import kr.co.galdera.ddm.dataset.OrderDetailDataSet;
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

public class DealListActivity extends TitleBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CommonListViewAdapter.OnItemViewClickListener, ServerUtils.OnQueryProcessListener {

	/**
	 * Other party's business index, sent as order_business_idx; stays 0 when the extra is absent.
	 */
	private int mBusinessIdx = 0;
	
	private CommonListView<OrderDetailDataSet> mListView = null;
	/**
	 * Backing list handed to the list view; addDataSet refills this same instance in place rather
	 * than creating a new one.
	 */
	private ArrayList<OrderDetailDataSet> mDataList = new ArrayList<OrderDetailDataSet>(); 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypage_order_list_activity);
		
		setTitleBarTitleName(getString(R.string.deal_history_title));
		
		Intent intent = getIntent();
		// The hasExtra check keeps the default 0 when the extra is missing.
		if(intent.hasExtra("KEY_IDX") == true){
			mBusinessIdx = intent.getIntExtra("KEY_IDX", 0);
		}

		createList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The list is fetched again every time the activity returns to the foreground, including
		// after coming back from the detail screen.
		requestDataSet();
	}
	
	private void createList(){
		mListView = (CommonListView<OrderDetailDataSet>) findViewById(R.id.list_view);
		mListView.initList(CommonListView.LIST_ID_DEAL_LIST);
		mListView.setAdapter();
		mListView.setListData(mDataList);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemViewClickListener(this);
		// Both pull directions reload the whole list; no paging offset is sent, unlike the tab
		// fragment.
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
	
	private void requestDataSet(){
		// The user's own business index is read from the local database on each request.
		int bizidx = DbManager.getInstance().getUserBusinessIdx(DealListActivity.this);
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		post.add(new BasicNameValuePair("business_idx", Integer.toString(bizidx) ));
		post.add(new BasicNameValuePair("order_business_idx", Integer.toString(mBusinessIdx) ));
		// This activity is the listener, so the reply comes back to onServerResultComplete tagged
		// ID_ORDER_LIST.
		RequestDialog dialog = new RequestDialog(this, this, ServerAPI.requestOrderBizList(), post, RequestID.ID_ORDER_LIST);
		dialog.show();
		
	}
	
	private void deleteOrderData(OrderDetailDataSet data){
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		// The order is identified to the server by its idx alone.
		post.add(new BasicNameValuePair("idx", Integer.toString(data.getIdx())));
		RequestDialog dialog = new RequestDialog(this, this, ServerAPI.deleteUserOrder(), post, RequestID.ID_ORDER_DELETE);
		dialog.show();
	}
	
	private void showDetailView(int position) {
		Intent intent = new Intent(this, WholeSaleOrderDetailActivity.class);
		// position must already be a zero-based index into mDataList.
		intent.putExtra("KEY_IDX", mDataList.get(position).getIdx());
		startActivity(intent);	
	}
	
	private void addDataSet(JSONArrayDataSet dataset) {
		// Cleared first so each response replaces the previous rows instead of appending to them.
		mDataList.clear();
		if(dataset != null) {
			ArrayList<OrderDetailDataSet> list = dataset.getArrayList();
			for(int ix = 0; ix < list.size(); ix++ ){
				mDataList.add(list.get(ix));
			}

			mListView.setListData(mDataList);
			mListView.notifyDataSetChanged();

		}
	}
	
	private void showComplete() {
		CommonToast.makeText(this, R.string.report_success, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onServerLoadingStart(int requestId) {
		
	}

	@Override
	public void onServerLoadingEnd(int requestId) {
		
	}

	@Override
	public void onServerResultComplete(HttpRequestAsyncTask task, int requestId, int httpResult, Object resultData) {
		// Only HTTP 200 with parseable JSON is processed; other statuses, and any exception while
		// parsing, leave the list unchanged.
		switch(httpResult)
		{
		case HttpURLConnection.HTTP_OK:
			String resultString = resultData.toString();
			
			if(Utils.isVaildJson(resultString) == true)
			{
				try
				{
					switch(requestId)
					{
						case RequestID.ID_ORDER_LIST:
						{
							JSONArray dataList = (new JSONObject(resultString)).getJSONArray("data");
							JSONArrayDataSet arraydataset = new JSONArrayDataSet(dataList, new JSONArrayDataSet.DataSetClassInterface() {
								@Override
								public JSONDataSet getDataSetType() {
									return new OrderDetailDataSet();
								}
							});
			
							// Ends the pull-to-refresh animation before the rows are replaced.
							mListView.onRefreshComplete();
							addDataSet(arraydataset);
							break;
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			break;
		}
	}
	
	@Override
	public void onErrorMessage(HttpRequestAsyncTask task, int reqid, int result, String errormsg) 
	{
		// Ends the refresh animation on failure too, so the list does not stay in its refreshing
		// state.
		mListView.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void OnItemViewClick(View v, Object dataset, int position, String id) {
		// Every item-view click is treated as a delete, whichever view inside the row was tapped.
		deleteOrderData((OrderDetailDataSet) dataset);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is treated as one-based: position 1 opens mDataList.get(0), and with 3 rows
		// positions 1 to 3 pass the check.
		if(mDataList.size() >= position)
			showDetailView(position-1);
	}

}
