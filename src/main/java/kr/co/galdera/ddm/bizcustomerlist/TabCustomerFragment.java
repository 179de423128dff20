/*
 * Shows one server-backed customer list tab. onCreateView builds the list, then requestDataSet
 * posts the user's business and member indexes through a RequestDialog. onServerResultComplete
 * parses the reply and addDataSet filters the rows into mDataList by tab kind and search word.
 * Only then does requestFavoriteList run, so setFavoriteData can mark those same rows. Row buttons
 * send status or favourite changes, and a favourite reply reloads the whole list; mDataList is the
 * one list object the view holds, so click positions, status changes and favourite marks all
 * address it.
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
import kr.co.galdera.ddm.dataset.FavoriteCustomerDataSet;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.JSONDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.log.Logger;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerKeyValue;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.session.Session;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Customer tabs. Created with the no-arg constructor it is the retail tab: list 7, only links the
 * wholesaler approved (status "y"), with favourite and stop buttons. The Total, Online and Offline
 * subclasses are the wholesale tabs: list 19, every link (filtered by on_offline), with start, stop
 * and refuse buttons.
 */
@SuppressLint("ValidFragment")
public class TabCustomerFragment extends TabBaseFragment implements
		CommonListViewAdapter.OnItemViewClickListener,
		ServerUtils.OnQueryProcessListener {

	/**
	 * Built from the runtime class, so logs from a subclass carry the subclass name.
	 */
	private String TAG = "[" + this.getClass().getSimpleName() + "]";
	/**
	 * Filters of the wholesale tabs: CHECK_NONE keeps every link, CHECK_ONLINE keeps only rows
	 * where isOnline() is true, and CHECK_OFFLINE keeps the rest; the retail list never reads it.
	 */
	public static final int CHECK_NONE = -1;
	public static final int CHECK_ONLINE = 0;
	public static final int CHECK_OFFLINE = 1;

	/** Request id of the favourite list, sent after each customer list. */
	private static final int ID_FAVORITE_CUSTOMER_LIST = 83;

	/**
	 * Set in createList during onCreateView; the result handlers use it, so a reply must arrive
	 * after the view exists.
	 */
	private CommonListView<BizCustomerDataSet> mListView = null;

	/**
	 * Handed to the list view once and refilled in place by addDataSet, so adapter positions are
	 * indexes into this list.
	 */
	private ArrayList<BizCustomerDataSet> mDataList = new ArrayList<BizCustomerDataSet>();

	/**
	 * The no-arg constructor keeps these defaults, which make the retail tab; the subclasses
	 * replace both.
	 */
	private int mListId = CommonListView.LIST_ID_MY_CUSTOMER;
	private int mCheckType = CHECK_NONE;
	/** Last search word given by the activity; null or empty keeps every row. */
	private String mSearchWord = null;

	public TabCustomerFragment() {
		super();
	}

	/**
	 * Each subclass calls this from its own no-arg constructor, so a fragment recreated by the
	 * framework keeps the same type.
	 */
	@SuppressLint("ValidFragment")
	public TabCustomerFragment(int listId, int checktype) {
		super();
		mListId = listId;
		mCheckType = checktype;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.tab_customer_fragment, container, false);

		// The list must exist before the request, because the reply handler refreshes it.
		createList(view);

		requestDataSet();

		return view;
	}

	@Override
	public void onDestroyView() {
		Logger.Debug(TAG, "onDestroyView");
		super.onDestroyView();

		System.gc();
	}

	private void requestDataSet()
	{
		// Read anew on every call, including each pull or search refresh.
		int memberidx = DbManager.getInstance().getUserMemberIdx(getActivity());
		int businessidx = DbManager.getInstance().getUserBusinessIdx(getActivity());
		String type = DbManager.getInstance().getMemberType(getActivity());

		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		post.add(new BasicNameValuePair("business_idx", Integer.toString(businessidx)));
		post.add(new BasicNameValuePair("member_idx", Integer.toString(memberidx)));
		// Only the first character of the member type is sent.
		post.add(new BasicNameValuePair("type", type.substring(0, 1)));

		// The reply comes back to onServerResultComplete under ID_BUSINESS_CUSTOMER_LIST while the
		// dialog shows a spinner.
		RequestDialog dialog = new RequestDialog(getActivity(), TabCustomerFragment.this,
				ServerAPI.requestBusinessCustomerList(), post,
				RequestID.ID_BUSINESS_CUSTOMER_LIST);
		dialog.show();
	}

	/**
	 * The favourite list marks the rows already shown, so the favourite box shows its state.
	 */
	private void requestFavoriteList()
	{
		int memberidx = DbManager.getInstance().getUserMemberIdx(getActivity());
		int businessidx = DbManager.getInstance().getUserBusinessIdx(getActivity());

		// Unlike the customer list request, no type field is sent here.
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		post.add(new BasicNameValuePair("business_idx", Integer.toString(businessidx)));
		post.add(new BasicNameValuePair("member_idx", Integer.toString(memberidx)));

		RequestDialog dialog = new RequestDialog(getActivity(), TabCustomerFragment.this,
				ServerAPI.requestFavoriteCustomerList(), post,
				ID_FAVORITE_CUSTOMER_LIST);
		dialog.show();
	}

	/**
	 * Sends the new status of the link: y start, s stop, x refuse.
	 */
	private void changeStatus( int index, String status )
	{
		int businessidx = DbManager.getInstance().getUserBusinessIdx(getActivity());
		// index is an adapter position, which is also a position in mDataList because the view
		// holds that list.
		BizCustomerDataSet data = mDataList.get(index);

		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		post.add(new BasicNameValuePair("business_idx", Integer.toString(businessidx)));
		post.add(new BasicNameValuePair("idx", Integer.toString(data.getIdx())));
		// status comes from the button pressed in OnItemViewClick.
		post.add(new BasicNameValuePair("status", status));

		RequestDialog dialog = new RequestDialog(getActivity(), TabCustomerFragment.this,
				ServerAPI.updateBusinessCustomer(), post,
				RequestID.ID_BUSINESS_CUSTOMER_STATUS_CHANGE);
		dialog.show();
	}

	private void setFavoriteCustomer( int index )
	{
		BizCustomerDataSet data = mDataList.get(index);
		int businessidx = DbManager.getInstance().getUserBusinessIdx(getActivity());

		// A favourite is removed with business_idx, member_idx and idx; a new one needs idx only.
		boolean favorite = data.isFavorite();
		String cmd;
		// isFavorite is read once, so the endpoint and the post fields agree.
		if( favorite ) {
			cmd = ServerAPI.deleteFavoriteCustomer();
		}else {
			cmd = ServerAPI.insertFavoriteCustomer();
		}

		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		if(favorite) {
			post.add(new BasicNameValuePair("business_idx", Integer.toString(businessidx)));
			// The member index here comes from the session, not from the local database used
			// elsewhere in this class.
			post.add(new BasicNameValuePair("member_idx", Integer.toString(Session.getInstance().getMemberIdx())));
		}
		post.add(new BasicNameValuePair("idx", Integer.toString(data.getIdx())));

		// Sent with request id 82, the value the result switch matches to reload the list.
		RequestDialog dialog = new RequestDialog(getActivity(), TabCustomerFragment.this,
				cmd, post,
				82);
		dialog.show();
	}

	private void addDataSet( JSONArrayDataSet dataset )
	{
		// Cleared first, so a reload replaces rows instead of appending; with a null dataset the
		// list stays empty.
		mDataList.clear();

		if(dataset != null) {
			ArrayList<BizCustomerDataSet> list = dataset.getArrayList();
			for(int i=0; i<list.size(); i++) {
				BizCustomerDataSet data = list.get(i);

				// The retail list filters only by status and the wholesale lists only by
				// on/offline, then the search word applies to both; in the offline tab, for
				// example, a row with isOnline() true is skipped before its name is checked.
				if(mListId == CommonListView.LIST_ID_MY_CUSTOMER) {
					// The retail tab keeps approved links; the others are in the approval tab.
					if( !BizCustomerDataSet.APPROVED.equals(data.getStatus()) ) continue;
				}
				else if(mCheckType == CHECK_ONLINE) {
					if( !data.isOnline() ) continue;
				}
				else if(mCheckType == CHECK_OFFLINE) {
					if( data.isOnline() ) continue;
				}

				// Case-sensitive substring match on the business name: the word "mart" keeps
				// "Emart" but drops "Mart Co", and rows with no name are dropped whenever a word
				// is set.
				if(mSearchWord != null && !mSearchWord.isEmpty()) {
					String name = data.getBizName();
					if(name == null || !name.contains(mSearchWord)) continue;
				}

				mDataList.add(data);
			}

			// Passed again so the view holds this list, then redrawn.
			mListView.setListData(mDataList);
			mListView.notifyDataSetChanged();
		}
	}

	/**
	 * A favourite's customer_idx is the idx of the link it marks.
	 */
	private void setFavoriteData( JSONArrayDataSet dataset )
	{
		if(dataset != null) {
			ArrayList<FavoriteCustomerDataSet> list = dataset.getArrayList();
			// Each shown row takes the idx of the first favourite whose customer_idx equals its
			// own idx, and rows with no match are left untouched; the scan costs rows times
			// favourites.
			for(BizCustomerDataSet data : mDataList) {
				for(FavoriteCustomerDataSet favorite : list) {
					if(favorite.getCustomerIdx() == data.getIdx()) {
						data.setFavoriteIdx(favorite.getIdx());
						break;
					}
				}
			}

			// Redraws so the favourite boxes show the new marks.
			mListView.notifyDataSetChanged();
		}
	}

	private void createList(View view) {
		mListView = (CommonListView<BizCustomerDataSet>) view
				.findViewById(R.id.list_view);

		// The tab's list id is given before the adapter and data are set.
		mListView.initList( mListId );

		mListView.setAdapter();
		mListView.setListData(mDataList);

		// Row button clicks come back to OnItemViewClick with the row's position.
		mListView.setOnItemViewClickListener(this);

		// Pulling in either direction reloads the whole list.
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

		// Dispatch is by the clicked view's id; any other id does nothing.
		switch( v.getId() ) {
		case R.id.favorite:
			setFavoriteCustomer( position );
			break;

		case R.id.start_transactions_btn:
			// Starting a link sends VALUE_APPROVAL, the same value as an approval.
			changeStatus( position, ServerKeyValue.VALUE_APPROVAL );
			break;

		case R.id.stop_transactions_btn:
			changeStatus( position, ServerKeyValue.VALUE_STOP );
			break;

		case R.id.refuse_btn:
			changeStatus( position, ServerKeyValue.VALUE_REFUSE );
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		// Always true, so this tab never keeps the activity open on Back.
		return true;
	}

	@Override
	public void onRefresh(String word) {
		// Stored before the reload, so addDataSet applies it when the reply arrives; null or empty
		// shows every row.
		mSearchWord = word;
		requestDataSet();
	}

	/**
	 * Left empty because the RequestDialog already shows and hides the spinner.
	 */
	@Override
	public void onServerLoadingStart(int reqID) {

	}

	@Override
	public void onServerLoadingEnd(int reqID) {

	}

	@Override
	public void onServerResultComplete(HttpRequestAsyncTask task, int reqid,
			int resultCode, Object resultData) {
		// Only an HTTP 200 whose body passes the JSON check is handled; any other reply changes
		// nothing on screen.
		if (resultCode == HttpURLConnection.HTTP_OK) {
			String response = resultData.toString();
			if (Utils.isVaildJson(response)) {
				switch (reqid) {
				case RequestID.ID_BUSINESS_CUSTOMER_LIST:{
					try {
						JSONObject data = new JSONObject(response);
						// The rows sit in the reply's data array; a missing array throws, and the
						// exception is only logged.
						JSONArray jArr = data.getJSONArray("data");

						JSONArrayDataSet dataSetArray = new JSONArrayDataSet(jArr,
								new JSONArrayDataSet.DataSetClassInterface() {

									@Override
									public JSONDataSet getDataSetType() {
										return new BizCustomerDataSet();
									}
								});

						// Ends the pull-to-refresh indicator before the rows change.
						mListView.onRefreshComplete();
						addDataSet( dataSetArray );
						// Runs after addDataSet because the favourite marks are set on the rows it
						// just kept.
						requestFavoriteList();

					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}

				case ID_FAVORITE_CUSTOMER_LIST:{
					try {
						JSONObject data = new JSONObject(response);
						JSONArray jArr = data.getJSONArray("data");

						JSONArrayDataSet dataSetArray = new JSONArrayDataSet(jArr,
								new JSONArrayDataSet.DataSetClassInterface() {

									@Override
									public JSONDataSet getDataSetType() {
										return new FavoriteCustomerDataSet();
									}
								});

						// Marks only rows already in mDataList.
						setFavoriteData( dataSetArray );

					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}

				// The favourite request, and any other request sent with id 82, lands here.
				case 82:{
					// Reloads the list so that the new status or favourite shows up.
					requestDataSet();
					// The toast shows right after the reload is requested; the list itself updates
					// when that reply arrives.
					CommonToast.makeText(getActivity(), R.string.shop_seller_update_success, Toast.LENGTH_SHORT).show();
					break;
				}

				default:
					break;
				}
			}
		}
	}

	/**
	 * Errors are ignored, and the list keeps its previous rows.
	 */
	@Override
	public void onErrorMessage(HttpRequestAsyncTask task, int reqid,
			int errCode, String errMsg) {

	}

}
