/*
 * Shows the user's alarm list in a pull-to-refresh list and opens the screen that belongs to a
 * tapped alarm. Pages are requested by the idx of the last loaded item: onResume and pull-down ask
 * for the first page with 0, and pull-up asks for the page after mLastIndex. Each request goes
 * through a RequestDialog with this activity as the listener; onServerResultComplete parses the
 * "data" array into PushInfoDataSet items, and addDataSet either replaces the list or appends to
 * it. A tap marks an unchecked alarm through the server, whose success reloads the first page, and
 * starts a screen chosen by alarm type and by whether the user is retail.
 */
package kr.co.galdera.ddm.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.bizcustomerlist.BizCustomerListActivity;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.common.list.CommonListView;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.JSONDataSet;
import kr.co.galdera.ddm.dataset.PushInfoDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.main.wholesale.MyProductDetailActivity;
import kr.co.galdera.ddm.mypage.OrderDetailActivity;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.orderlist.WholeSaleOrderDetailActivity;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request ids: ID_PUSH_LIST loads the alarm list, and ID_PUSH_CHECK marks one alarm as checked
 * and then reloads the list.
 */
public class AlarmActivity extends TitleBarActivity implements View.OnClickListener,ServerUtils.OnQueryProcessListener,AdapterView.OnItemClickListener{

	/**
	 * The same list object is handed to mListView, so changing it and then calling
	 * notifyDataSetChanged updates the rows.
	 */
	private ArrayList<PushInfoDataSet>	mDataList	= new ArrayList<PushInfoDataSet>();
	
	private CommonListView<PushInfoDataSet>			mListView;
	
	/**
	 * mRequestIndex holds the last_idx of the latest request, and addDataSet reads it to choose
	 * between replacing and appending. mLastIndex holds the idx of the last loaded item, where 0
	 * stands for the first page.
	 */
	private int mRequestIndex = 0;
	private int mLastIndex = 0;
	/**
	 * Read once in init from the stored user data; it decides which screens showPushMessage opens.
	 */
	private boolean isRetail = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);
		init();
	}
	
	void init()
	{
		setTitleBarTitleName(getString(R.string.alarm_title));
		setTitleBarMode(TitleBarActivity.TitleBarMode.BACK_BTN);
		createList();
		isRetail = DbManager.getInstance().getUserDataSet(this).isRetail();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the first page each time the activity comes to the front, including on
		// return from a screen opened by a tap.
		requestDataSet(0);
	}

	private void createList()
	{
		mListView  = (CommonListView<PushInfoDataSet>) this.findViewById(R.id.list_view);
	    mListView.initList(CommonListView.LIST_ID_PUSH_LIST);
		mListView.setAdapter();
		mListView.setListData(mDataList);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				requestDataSet(0);
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Example: if the last loaded alarm has idx 120, the request sends last_idx=120 to
				// get the following page.
				requestDataSet(mLastIndex);
			}
			
		});
	}

	private void addDataSet(JSONArrayDataSet dataset)
	{
		// A reply to a first-page request replaces the list; any other reply is appended to it.
		if (mRequestIndex == 0){
			mDataList.clear();
			mLastIndex = 0;
		}
		
		if (dataset != null)
		{
			ArrayList<PushInfoDataSet> list = dataset.getArrayList();
			
			for (int i=0;i<list.size();i++)
			{
				mDataList.add(list.get(i));
			}
			
			// The idx of the last item becomes the cursor for the next pull-up. If the list is
			// empty, the cursor stays at 0.
			if (mDataList.size() > 0)
				mLastIndex = mDataList.get(mDataList.size()-1).getIdx();
			
			mListView.setListData(mDataList);
			mListView.notifyDataSetChanged();
		}
	}
	
	private void requestDataSet(int index)
	{
		// A first-page request empties the list and resets the cursor before the reply comes in.
		if (index == 0)
		{
			mDataList.clear();
			mLastIndex = 0;
		}
		
		// Stored so that the response handler knows whether this reply is a first page or a
		// further page.
		mRequestIndex = index;
		int memberidx = DbManager.getInstance().getUserMemberIdx(this);
    	int businessidx = DbManager.getInstance().getUserBusinessIdx(this);
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		post.add(new BasicNameValuePair("business_idx", Integer.toString(businessidx)));
		post.add(new BasicNameValuePair("member_idx", Integer.toString(memberidx)));
		post.add(new BasicNameValuePair("last_idx", Integer.toString(index)));
		
		RequestDialog d = new RequestDialog(this,this, ServerAPI.requestPushList(), post, RequestID.ID_PUSH_LIST);
	    d.show();
	}
	
	/**
	 * idx is a position in mDataList, not the alarm's server idx. Only an unchecked alarm sends a
	 * request; an alarm that is already checked just opens its screen.
	 */
	private void setPushChecked(int idx)
	{
		PushInfoDataSet data = mDataList.get(idx);
		if (!data.isChecked())
		{
			ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
			post.add(new BasicNameValuePair("idx", Integer.toString(data.getIdx())));
			
			RequestDialog d = new RequestDialog(this,this, ServerAPI.setPushChecked(), post, RequestID.ID_PUSH_CHECK);
		    d.show();
		}
	}
	
	private void showPushMessage(int index)
	{
		PushInfoDataSet data = mDataList.get(index);
		
		int type = data.getType();
		int target = data.getTargetIdx();
		
		Intent intent = new Intent();
		
		// Each handled type puts the alarm's target idx in KEY_IDX. Retail users get the retail
		// screens and other users get the wholesale ones, and the business-customer list also
		// receives KEY_FROM_WHOLESALE=true. Any other type falls to default and opens nothing.
		switch(type)
		{
		case PushInfoDataSet.PRODUCT_COMMENT:
			if (isRetail)
				intent.setClass(this, ProductDetailActivity.class);
			else
				intent.setClass(this, MyProductDetailActivity.class);
			intent.putExtra("KEY_IDX", target);
			break;
		case PushInfoDataSet.ORDER_COMMENT:
			if (isRetail)
				intent.setClass(this, OrderDetailActivity.class);
			else
				intent.setClass(this, WholeSaleOrderDetailActivity.class);
			intent.putExtra("KEY_IDX", target);
			break;
		case PushInfoDataSet.BIZ_CUSTOMER_APPROVE:
			if (isRetail)
				intent.setClass(this, BusinessInfoActivity.class);
			else
			{
				intent.setClass(this, BizCustomerListActivity.class);
				intent.putExtra("KEY_FROM_WHOLESALE", true);
			}
			intent.putExtra("KEY_IDX", target);
			break;	
		case PushInfoDataSet.BIZ_CUSTOMER_NOTICE:
			if (isRetail)
				intent.setClass(this, BusinessInfoActivity.class);
			else
			{
				intent.setClass(this, BizCustomerListActivity.class);
				intent.putExtra("KEY_FROM_WHOLESALE", true);
			}
			intent.putExtra("KEY_IDX", target);
			break;
		case PushInfoDataSet.BIZ_CUSTOMER_REQ:
			if (isRetail)
				intent.setClass(this, BusinessInfoActivity.class);
			else
			{
				intent.setClass(this, BizCustomerListActivity.class);
				intent.putExtra("KEY_FROM_WHOLESALE", true);
			}
			intent.putExtra("KEY_IDX", target);
			break;
		case PushInfoDataSet.PRODUCT_ORDER:
			if (isRetail)
				intent.setClass(this, OrderDetailActivity.class);
			else
				intent.setClass(this, WholeSaleOrderDetailActivity.class);
			intent.putExtra("KEY_IDX", target);
			break;
		default:
			break;
		}
		
		// alarm types without a target screen leave the intent empty
		if (intent.getComponent() != null)
			startActivity(intent);
	}
	
	@Override
	public void setTitle(int titleId) {
		setTitleBarTitleName(getString(titleId));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onServerLoadingStart(int reqid) {
	}

	@Override
	public void onServerLoadingEnd(int reqid) {
	}

	@Override
	public void onServerResultComplete(HttpRequestAsyncTask httpAsyncTask, int reqid, int statusCode, Object resultObj) {
		// Replies that are not HTTP 200, and bodies that are not valid JSON, produce no visible
		// change.
		if (statusCode == HttpURLConnection.HTTP_OK)
		{
			String result = resultObj.toString();
			if (Utils.isVaildJson(result))
			{
				switch(reqid)
				{
				case RequestID.ID_PUSH_LIST:
					
					try {
						JSONObject object = new JSONObject(result);
						JSONArrayDataSet dataset = new JSONArrayDataSet(object.getJSONArray("data"), new JSONArrayDataSet.DataSetClassInterface() {
							
							@Override
							public JSONDataSet getDataSetType() {
								return new PushInfoDataSet();
							}
						});
						// The refresh indicator is stopped before the list is updated. If
						// getJSONArray throws, both steps are skipped and only the stack trace is
						// printed.
						mListView.onRefreshComplete();
						addDataSet(dataset);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					break;
					
				case RequestID.ID_PUSH_CHECK:
					// Reloading from the first page makes the list show the new checked state of
					// the tapped alarm.
					requestDataSet(0);
					break;
				}
			}
		}
		
	}

	@Override
	public void onErrorMessage(HttpRequestAsyncTask httpAsyncTask, int reqid, int statusCode, String message) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions run one ahead of mDataList indices. Example: with 3 items, positions 1 to
		// 3 pass this check and map to indices 0 to 2.
		if (mDataList.size() >= position)
		{
			int arrIndex = position - 1;
			setPushChecked(arrIndex);
			showPushMessage(arrIndex);
		}
	}
	
}
