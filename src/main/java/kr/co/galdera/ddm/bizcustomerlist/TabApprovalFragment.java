/*
 * Lists a business's customers whose status is not "y", narrowed by the search word, and lets each
 * row be cancelled or marked as a favourite. The list is fetched when the view is created, on
 * pull-to-refresh and on onRefresh from the activity, always for the whole set. Every request goes
 * through RequestDialog, and its result returns to this fragment's listener callbacks, keyed by
 * request id. A list result rebuilds mDataList through addDataSet; a cancel or favourite result
 * triggers a fresh list request. Row button clicks use the row index into mDataList, so that list
 * must match the rows on screen.
 */
package kr.co.galdera.ddm.bizcustomerlist;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.CommonToast;
import kr.co.galdera.ddm.common.TabBaseFragment;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.common.list.CommonListView;
import kr.co.galdera.ddm.common.list.CommonListViewAdapter;
import kr.co.galdera.ddm.dataset.BizCustomerDataSet;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.JSONDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.log.Logger;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.session.Session;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class TabApprovalFragment extends TabBaseFragment implements
		View.OnClickListener, CommonListViewAdapter.OnItemViewClickListener,
		ServerUtils.OnQueryProcessListener {
	
	private String TAG = "[" + this.getClass().getSimpleName() + "]";

	/**
	 * Assigned in createList; the result callbacks use it, so they rely on onCreateView having
	 * run.
	 */
	private CommonListView<BizCustomerDataSet> mListView = null;
	
	/**
	 * The same list object is handed to the list view, and click indexes point into it, so it
	 * holds exactly the filtered rows on screen.
	 */
	private ArrayList<BizCustomerDataSet> mDataList = new ArrayList<BizCustomerDataSet>(); 

	/** Last search word given by the activity; null or empty keeps every row. */
	private String mSearchWord = null;

	/**
	 * The fragment manager re-creates fragments through a public no-argument constructor.
	 */
	public TabApprovalFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.tab_approval_fragment, container, false);
		
		createList(view);
		
		// A load starts each time the view is built, for example when the tab is first selected.
		requestDataSet();
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		Logger.Debug(TAG, "onDestroyView");
		super.onDestroyView();
		
		System.gc();
	}

	private BizCustomerListActivity getTabActivity() {
		return (BizCustomerListActivity) getActivity();
	}
	
	private void requestDataSet()
	{		
		// The user's ids and member type are read from DbManager on every request rather than
		// cached.
		int memberidx = DbManager.getInstance().getUserMemberIdx(getActivity());
		int businessidx = DbManager.getInstance().getUserBusinessIdx(getActivity());
		String type = DbManager.getInstance().getMemberType(getActivity());
		
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		post.add(new BasicNameValuePair("business_idx", Integer.toString(businessidx)));
		post.add(new BasicNameValuePair("member_idx", Integer.toString(memberidx)));
		// Only the first character of the member type is sent.
		post.add(new BasicNameValuePair("type", type.substring(0, 1)));
		
		
				
		RequestDialog dialog = new RequestDialog(getActivity(), TabApprovalFragment.this,
				ServerAPI.requestBusinessCustomerList(), post,
				RequestID.ID_BUSINESS_CUSTOMER_LIST);
		
		dialog.show();
	}
	
	private void cancelCustomer( int index )
	{
		int businessidx = DbManager.getInstance().getUserBusinessIdx(getActivity());
		// The index is a position in the filtered list, so it names the row the user tapped, not a
		// position in the server's array.
		BizCustomerDataSet data = mDataList.get(index);
		
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		post.add(new BasicNameValuePair("business_idx", Integer.toString(businessidx)));
		post.add(new BasicNameValuePair("idx", Integer.toString(data.getIdx())));		
		// Status "d" is sent for the row's idx; the result comes back under
		// ID_BUSINESS_CUSTOMER_STATUS_CHANGE.
		post.add(new BasicNameValuePair("status", "d"));
		
		RequestDialog dialog = new RequestDialog(getActivity(), TabApprovalFragment.this,
				ServerAPI.updateBusinessCustomer(), post,
				RequestID.ID_BUSINESS_CUSTOMER_STATUS_CHANGE);
		dialog.show();
	}
	
	private void setFavoriteCustomer( int index )
	{
		BizCustomerDataSet data = mDataList.get(index);
		int businessidx = DbManager.getInstance().getUserBusinessIdx(getActivity());
		
		// Acts as a toggle: a favourite row calls the delete API with business_idx and member_idx,
		// and any other row calls the insert API with idx only.
		boolean favorite = data.isFavorite();
		String cmd;
		if( favorite ) {
			cmd = ServerAPI.deleteFavoriteCustomer();
		}else {
			cmd = ServerAPI.insertFavoriteCustomer();
		}
		
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		if(favorite) {
			post.add(new BasicNameValuePair("business_idx", Integer.toString(businessidx)));
			// The member idx comes from Session here, while the list request reads it from
			// DbManager.
			post.add(new BasicNameValuePair("member_idx", Integer.toString(Session.getInstance().getMemberIdx())));
		}
		post.add(new BasicNameValuePair("idx", Integer.toString(data.getIdx())));
		
		RequestDialog dialog = new RequestDialog(getActivity(), TabApprovalFragment.this,
				cmd, post,
				83);
		dialog.show();
	}
	
	private void addDataSet( JSONArrayDataSet dataset )
	{
		// Cleared first so that each response replaces the rows; with a null dataset the list
		// stays empty and the view is not notified.
		mDataList.clear();
		
		if(dataset != null) {
			ArrayList<BizCustomerDataSet> list = dataset.getArrayList();
			for(int i=0; i<list.size(); i++) {
				BizCustomerDataSet data = list.get(i);
				// Rows with status exactly "y" are left out, and a null status is kept. The word
				// match is a case-sensitive substring test: with the word "Mart", "Mart One" is
				// kept and "mart one" is dropped, and a null name is dropped whenever a word is
				// set.
				if( !"y".equals(data.getStatus()) ) {
					String name = data.getBizName();
					if(mSearchWord != null && !mSearchWord.isEmpty() && (name == null || !name.contains(mSearchWord))) continue;
					mDataList.add(data);
				}
			}
			
			// Handing the list over again and notifying makes the adapter redraw the new rows.
			mListView.setListData(mDataList);
			mListView.notifyDataSetChanged();
		}
	}
	
	private void showDeleteComplete( boolean deleted )
	{
		int res;
		if( deleted ) {
			res = R.string.bizcustomer_list_delete_success;
		}else {
			res = R.string.bizcustomer_list_delete_fail;
		}
		
		CommonToast.makeText(getActivity(), res, Toast.LENGTH_SHORT).show();
	}
	
	private void createList(View view) {
		mListView = (CommonListView<BizCustomerDataSet>) view
				.findViewById(R.id.list_view);

		mListView.initList( CommonListView.LIST_ID_CUSTOMER_APPROVAL );
		
		mListView.setAdapter();
		// Bound before any data arrives, so the list starts out empty.
		mListView.setListData(mDataList);
		
		mListView.setOnItemViewClickListener(this);
		
		// Both pull directions reload the whole list; there is no paging.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2(){

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase refreshView) {
				requestDataSet();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase refreshView) {
				requestDataSet();
			}} );
	}
	
	@Override
	public void OnItemViewClick(View v, Object item, int index, String tag) {
		final int position = index;
		Logger.Debug(TAG, "position = " + position);

		switch( v.getId() ) {
		case R.id.favorite:
			setFavoriteCustomer( position );
			break;
			
		case R.id.cancel_btn:
			cancelCustomer( position );
			break;
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onBackPressed() {
		// Returning true lets the activity close on the back key.
		return true;
	}

	@Override
	public void onRefresh(String word) {
		// The full list is requested; the search word filters the rows shown.
		mSearchWord = word;
		requestDataSet();
	}

	@Override
	public void onServerLoadingStart(int reqID) {

	}

	@Override
	public void onServerLoadingEnd(int reqID) {
		// Ends the pull-to-refresh animation once the list request is over, whatever its outcome.
		if( reqID == RequestID.ID_BUSINESS_CUSTOMER_LIST )
			mListView.onRefreshComplete();
	}

	@Override
	public void onServerResultComplete(HttpRequestAsyncTask task, int reqid,
			int resultCode, Object resultData) {
		if (resultCode == HttpURLConnection.HTTP_OK) {
			String response = resultData.toString();
			if (Utils.isVaildJson(response)) {
				switch (reqid) {
				case RequestID.ID_BUSINESS_CUSTOMER_LIST:{
					try {
						// A missing "data" array throws and is caught below, leaving the old rows
						// in place.
						JSONObject data = new JSONObject(response);
						
						JSONArray jArr = data.getJSONArray("data");

						JSONArrayDataSet dataSetArray = new JSONArrayDataSet(jArr,
								new JSONArrayDataSet.DataSetClassInterface() {

									@Override
									public JSONDataSet getDataSetType() {
										return new BizCustomerDataSet();
									}
								});
						
						// Ends the pull-to-refresh animation; onServerLoadingEnd ends it when the
						// request fails.
						mListView.onRefreshComplete();
						addDataSet( dataSetArray );
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					break;
				}
					
				case RequestID.ID_BUSINESS_CUSTOMER_STATUS_CHANGE:
				case 83:{
					// Reloads the list so that a cancel or favourite change shows up; only a cancel
					// (82) shows the delete toast.
					requestDataSet();
					// A successful status change always shows the success toast here.
					if( reqid == RequestID.ID_BUSINESS_CUSTOMER_STATUS_CHANGE )
						showDeleteComplete( true );
					break;
				}
					
				// Results for any other request id are ignored.
				default:
					break;	
										
				}
			}
		}
	}

	@Override
	public void onErrorMessage(HttpRequestAsyncTask task, int reqid,
			int errCode, String errMsg) {
		// A fragment already gone from its screen has nowhere to show the message.
		if( getActivity() != null )
			CommonToast.makeText(getActivity(), R.string.network_state_fail, Toast.LENGTH_SHORT).show();
	}

}
