/*
 * A tab of orders received by the user's business, paged and optionally filtered to online or
 * offline orders by mCheckType. requestDataSet sends business_idx, mode and last_idx, and the
 * reply's "data" array goes through addDataSet. addDataSet replaces the rows for index 0 or
 * appends them otherwise, then records the last row's idx for the next page. A row's delete button
 * advances that order's status or deletes it, and the reply triggers a full reload. Subclasses
 * differ only in the check type they pass.
 */
package kr.co.galdera.ddm.orderlist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.TabBaseFragment;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.common.list.CommonListView;
import kr.co.galdera.ddm.common.list.CommonListViewAdapter;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.JSONDataSet;
import kr.co.galdera.ddm.dataset.OrderListDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.log.Logger;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class TabOrderBaseFragment extends TabBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, CommonListViewAdapter.OnItemViewClickListener, ServerUtils.OnQueryProcessListener {
	private String TAG = "[" + getClass().getSimpleName() + "]";
	/**
	 * Filter values, also sent to the server as "mode".
	 */
	public static final int CHECK_NONE = -1;
	public static final int CHECK_ONLINE = 0;
	public static final int CHECK_OFFLINE = 1;

	private CommonListView<OrderListDataSet> mListView = null;
	private ArrayList<OrderListDataSet> mDataList = new ArrayList<OrderListDataSet>();

	/**
	 * List layout id passed to initList; addDataSet only fills rows for the customer-order type.
	 */
	private int mBaseType = CommonListView.LIST_ID_CUSTOMER_ORDER;
	private int mCheckType = CHECK_NONE;
	/**
	 * Index of the request in flight; addDataSet reads it to choose between replacing and
	 * appending, so requestDataSet sets it before sending.
	 */
	private int mRequestIndex = 0;
	/**
	 * idx of the last row shown, sent as last_idx on pull-up to fetch the next page.
	 */
	private int mLastIndex = 0;
	private int mRemovedIndex = -1;
	
	/**
	 * The framework re-creates fragments through the no-arg constructor, so a restored instance
	 * gets the defaults: customer-order list with no filter.
	 */
	public TabOrderBaseFragment() {
	}

	@SuppressLint("ValidFragment")
	public TabOrderBaseFragment(int type, int checktype) {
		mBaseType = type;
		mCheckType = checktype;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_customer_fragment, container, false);
		mListView = (CommonListView<OrderListDataSet>) view.findViewById(R.id.list_view);
		
		createList();
		// First load; onResume also calls requestDataSet(0) when the fragment appears.
		requestDataSet(0);

		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		requestDataSet(0);
	}

	@Override
	public void onDestroyView() {
		Logger.Debug(TAG, "onDestroyView");
		super.onDestroyView();
		System.gc();
		
	
	}
	
	private WholeSaleOrderListActivity getTabActivity() {
		return (WholeSaleOrderListActivity) getActivity();
	}

	private void requestDataSet(int index){
		mRequestIndex = index;
		int businessidx = DbManager.getInstance().getUserBusinessIdx(getActivity());
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		post.add(new BasicNameValuePair("business_idx", Integer.toString(businessidx) ));
		post.add(new BasicNameValuePair("mode", Integer.toString(mCheckType) ));
		post.add(new BasicNameValuePair("last_idx", Integer.toString(index) ));
		RequestDialog dialog = new RequestDialog(getActivity(), this, ServerAPI.requestOrderList(), post, RequestID.ID_ORDER_LIST);
		dialog.show();
		
	}
	
	
	private void addDataSet(JSONArrayDataSet dataset) {
		// Index 0 means a fresh load: rows are cleared and the page cursor is reset, otherwise new
		// rows are appended.
		if(mRequestIndex == 0){
			mDataList.clear();
			mLastIndex = 0;
		}
		if(dataset != null){	
			ArrayList<OrderListDataSet> list = dataset.getArrayList();
			// For any other base type no rows are added, although the list view is still
			// refreshed.
			switch (mBaseType) {
				case CommonListView.LIST_ID_CUSTOMER_ORDER:
					for (int i = 0; i < list.size(); i++) {
						OrderListDataSet data = list.get(i);
						// Rows are filtered on the client by isOnline in addition to the mode sent
						// to the server.
						if(mCheckType == CHECK_ONLINE){
							if(data.isOnline()) mDataList.add(data);
						}
						else if(mCheckType == CHECK_OFFLINE){
							if(!data.isOnline()) mDataList.add(data);
						}
						else{
							mDataList.add(data);
							
						}
					}
					break;
			}
			// For example, rows with idx 120 down to 101 leave mLastIndex at 101, which the next
			// pull-up sends as last_idx; with no rows it stays 0.
			if(mDataList.size() > 0){
				mLastIndex = mDataList.get(mDataList.size()-1).getIdx();
			}
			mListView.setListData(mDataList);
			mListView.notifyDataSetChanged();
		}
	}

	private void createList() {
		mListView.initList(mBaseType);
		mListView.setAdapter();
		mListView.setListData(mDataList);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemViewClickListener(this);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				requestDataSet(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pull-up continues from the last row, while pull-down restarts at 0.
				requestDataSet(mLastIndex);
			}
		});
	}
	
	private void statusOrder(int index){
		// index is used directly as a zero-based position in mDataList.
		mRemovedIndex = index;
		String cmd = null;
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		OrderListDataSet data = mDataList.get(index);
		// Status steps: "n" is sent as "y", "y" is sent as "d", and "d" goes to the delete
		// endpoint with only the idx.
		if("n".equals(data.getStatus())){
			cmd = ServerAPI.requestOrderStatusCheck();
			post.add(new BasicNameValuePair("status", "y"));
		}
		else if("y".equals(data.getStatus())){
			cmd = ServerAPI.requestOrderStatusCheck();
			post.add(new BasicNameValuePair("status", "d"));
		}
		else if("d".equals(data.getStatus())){
			cmd = ServerAPI.deleteUserOrder();
		}
		post.add(new BasicNameValuePair("idx", Integer.toString(data.getIdx())));
		// Request id 51 is matched by the case 51 branch in onServerResultComplete.
		RequestDialog dialog = new RequestDialog(getActivity(), this, cmd, post, 51);
		dialog.show();
		
	}
	
	private void showOrderDetail(int index) {
		// index is treated as one-based: index 1 opens mDataList.get(0).
		if(mDataList.size() >= index){
			OrderListDataSet data = mDataList.get(index-1);
			Intent intent = new Intent(getActivity(), WholeSaleOrderDetailActivity.class);
			intent.putExtra("KEY_IDX", data.getIdx());
			startActivity(intent);	
		}
	}

	@Override
	public void OnItemViewClick(View v, Object dataset, int position, String id) {
		int index = position;
		Logger.Debug(TAG, "position = "+index);
			
		switch (v.getId()) {
			case R.id.delete_btn:
				statusOrder(index);
				break;
		}
	}

	@Override
	public void onRefresh(String word) {
		
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showOrderDetail(position);
	}

	@Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
	public void onServerLoadingStart(int requestId) {
		
	}

	@Override
	public void onServerLoadingEnd(int requestId) {
		
	}

	@Override
	public void onServerResultComplete(HttpRequestAsyncTask task, int requestId, int httpResult, Object resultData) {
		switch(httpResult)
		{
		case HttpURLConnection.HTTP_OK:
			String resultString = resultData.toString();
			
			if(Utils.isVaildJson(resultString) == true)
			{
				try
				{
					JSONObject data = null;
					switch(requestId)
					{
						case RequestID.ID_ORDER_LIST:
						{
							data = new JSONObject(resultString);
							JSONArrayDataSet dataSetArray = new JSONArrayDataSet(data.getJSONArray("data"), new JSONArrayDataSet.DataSetClassInterface() {

								@Override
								public JSONDataSet getDataSetType() {
									return new OrderListDataSet();
								}
							});
			
							mListView.onRefreshComplete();
							addDataSet(dataSetArray);
							break;
						}
						case 51:
						{
							// Reloads from the first page so the changed row shows its new status
							// or disappears.
							requestDataSet(0);
							break;
						}
							
					}
				}
				catch(JSONException e)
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
		
	}

	
	
}
