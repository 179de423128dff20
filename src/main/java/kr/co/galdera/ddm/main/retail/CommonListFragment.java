/*
 * Shows a grid of products fetched page by page from a server URL, using the POST parameter
 * "last_idx" as the paging cursor. init wires the scroll, last-item and pull gestures to
 * requestDataSet, which rewrites that parameter and starts a request. mQueryListener parses the
 * JSON "data" array into ProductListDataSet items and passes them to showList, which appends them
 * to mDataList or replaces it, then refreshes the adapter. A cursor of 0 means the first page, so
 * the list is cleared. The check-change listener taken from the host activity in onAttach is
 * handed to the adapter in init.
 */
package kr.co.galdera.ddm.main.retail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.GridViewWithHeaderAndFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.BaseFragment;
import kr.co.galdera.ddm.common.list.CommonGridView;
import kr.co.galdera.ddm.common.list.ShopProductAdapter;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.JSONDataSet;
import kr.co.galdera.ddm.dataset.ProductListDataSet;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.utils.Constant;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class CommonListFragment extends BaseFragment implements View.OnClickListener {

	public static final String TAG = "CommonListFragment";
	
	/**
	 * Backing list shared with the adapter: first-page replies replace its contents, later pages
	 * append to it, and item clicks index into it by position.
	 */
	private ArrayList<ProductListDataSet> mDataList = new ArrayList<ProductListDataSet>();
	private ShopProductAdapter mAdapter;
	private CommonGridView mGridView;
	private int mListColumn = Constant.DEFAULT_COLUMN;
	private ListFragmentClickListener mOnClickListener = null;
	private boolean isCheckMode = false;
	
	private String mUrl = null;
	private ArrayList<NameValuePair> mPost = null;
	/**
	 * Position of the "last_idx" pair in mPost, or -1 until requestDataSet appends one. requestDataSet
	 * replaces the pair at this position.
	 */
	private int mPostKeyLastIndex = -1;
	/**
	 * Cursor of the most recent request; showList reads it to choose between replacing the list
	 * (0) and appending to it.
	 */
	private int mRequestIndex = 0;
	/**
	 * Cursor for the next page: the getIndex() of the last item in mDataList. If the last loaded
	 * product reports 57, the next page request sends last_idx=57.
	 */
	private int mLastIndex = 0;
	private OnCheckedChangeListener mOnCheckChangeListener = null;
	private boolean isExpanded = false;

	/**
	 * Leaves mUrl and mPost null and keeps the default column count.
	 */
	public CommonListFragment() {
		super();
		setTagName(TAG);
	}
	
	public CommonListFragment(int columnCount, 
			String url, ArrayList<NameValuePair> post, ListFragmentClickListener listener){
		super();
		setTagName(TAG);
		
		this.mListColumn = columnCount;
		this.mOnClickListener = listener;
		this.mUrl = url;
		this.mPost = post;
		isCheckMode = false;
		
		// Finds an existing "last_idx" pair so requestDataSet replaces it rather than adding a
		// second one. Each entry must be a BasicNameValuePair and the value must parse as an int,
		// or the cast or parseInt throws. With duplicate pairs, the last one found wins.
		if(this.mPost != null){
			for(int i = 0; i < this.mPost.size(); i++){
				BasicNameValuePair param = (BasicNameValuePair) this.mPost.get(i);
				if(param.getName().equals("last_idx")){
					mPostKeyLastIndex = i;
					mRequestIndex = Integer.parseInt(param.getValue());
				}
			}
		}
	}
	
	public CommonListFragment(int columnCount, 
			String url, ArrayList<NameValuePair> post, ListFragmentClickListener listener, boolean isCheckMode){
		super();
		setTagName(TAG);
		
		this.mListColumn = columnCount;
		this.mOnClickListener = listener;
		this.isCheckMode = isCheckMode;
		this.mUrl = url;
		this.mPost = post;
		
		// Same "last_idx" scan as the four-argument constructor, so paging starts from the
		// caller's cursor.
		if(this.mPost != null){
			for(int i = 0; i < this.mPost.size(); i++){
				BasicNameValuePair param = (BasicNameValuePair) this.mPost.get(i);
				if(param.getName().equals("last_idx")){
					mPostKeyLastIndex = i;
					mRequestIndex = Integer.parseInt(param.getValue());
				}
			}
		}
	}
	
	public CommonListFragment(int columnCount, 
			String url, ArrayList<NameValuePair> post, ListFragmentClickListener listener, boolean isCheckMode, boolean isExpanded){
		super();
		setTagName(TAG);
		
		this.mListColumn = columnCount;
		this.mOnClickListener = listener;
		this.isCheckMode = isCheckMode;
		this.mUrl = url;
		this.mPost = post;
		
		// Same "last_idx" scan as the other constructors; isExpanded is stored afterwards.
		if(this.mPost != null){
			for(int i = 0; i < this.mPost.size(); i++){
				BasicNameValuePair param = (BasicNameValuePair) this.mPost.get(i);
				if(param.getName().equals("last_idx")){
					mPostKeyLastIndex = i;
					mRequestIndex = Integer.parseInt(param.getValue());
				}
			}
		}
		
		this.isExpanded = isExpanded;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root has no layout params; fill-parent params are set
		// explicitly.
		View view = inflater.inflate(R.layout.fragment_shop_listview, null);
		android.view.ViewGroup.LayoutParams lParam = new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(lParam);
		init(view);
		
		return view;
	}

	void init(View base){
		mGridView = (CommonGridView) base.findViewById(R.id.common_shop_gridview);
		mGridView.getRefreshableView().setNumColumns(mListColumn);
		
		mAdapter = new ShopProductAdapter(getActivity(), mDataList, mListColumn, isCheckMode);
		mAdapter.setOnCheckChangeListener(mOnCheckChangeListener);
		mGridView.setAdapter(mAdapter);
		mGridView.setExpanded(false);
		mGridView.setOnItemClickListener(mListener);
		
		/* 길게 리스트 하단 도달시 처리 */
		mGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				// The last-item, scroll and pull-up triggers all ask for the page after
				// mLastIndex; only pull-down restarts from 0.
				requestDataSet(mLastIndex);
			}
		});
		
		/* 스크롤뷰 터치시 처리 */
		mGridView.setOnScrollListener(new EndlessScrollListener(){
			@Override
			public boolean onLoadMore(int page, int totalItemsCount) {
				requestDataSet(mLastIndex);
				return true;
			}
		});
		
		/* 위 아래당기기 처리 */
		mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridViewWithHeaderAndFooter>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView){
				// Cursor 0 clears the list and reloads from the start.
				requestDataSet(0);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView){
				requestDataSet(mLastIndex);
			}
		});
		
		// Initial load of the first page once the grid and adapter are in place.
		requestDataSet(0);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			// onAttach runs before onCreateView, so this listener is set by the time init passes
			// it to the adapter.
			mOnCheckChangeListener = (OnCheckedChangeListener) activity;
		}catch(ClassCastException e){
			new ClassCastException(activity.toString() + " need implement OnCheckedChangeListener");
		}
	}
	
	private ServerUtils.OnQueryProcessListener mQueryListener = new ServerUtils.OnQueryProcessListener() {
		
		@Override
		public void onServerLoadingStart(int reqid) {}
		
		@Override
		public void onServerLoadingEnd(int reqid) {}
		
		@Override
		public void onServerResultComplete(HttpRequestAsyncTask task, int reqid, int code, Object result) {
			// Only ID_PRODUCT_LIST is handled, the id requestDataSet sends. Responses with another
			// code get no handling here.
			if(code == HttpURLConnection.HTTP_OK){
				// The body is checked as JSON before parsing; a valid body with a request id other
				// than ID_PRODUCT_LIST is ignored.
				String buffer = result.toString();
				if(Utils.isVaildJson(buffer)){
					if(reqid == RequestID.ID_PRODUCT_LIST){
						try{
							// Expects an object holding a "data" array; each element becomes a
							// ProductListDataSet through the factory below.
							JSONArray topArray = new JSONObject(buffer).getJSONArray("data");
							JSONArrayDataSet JsonArray = new JSONArrayDataSet(
									topArray, new JSONArrayDataSet.DataSetClassInterface() {
										@Override
										public JSONDataSet getDataSetType() {
											return new ProductListDataSet();
										}
									});
							
							// Stops the pull indicator before the new rows are shown.
							mGridView.onRefreshComplete();
							showList(JsonArray);
						}catch(JSONException e){
							e.printStackTrace();
						}
					}
				}else{
					// An invalid body still ends the refresh, so the indicator does not stay on.
					if(reqid == RequestID.ID_PRODUCT_LIST){
						mGridView.onRefreshComplete();
					}
				}
			}
		}
		
		@Override
		public void onErrorMessage(HttpRequestAsyncTask task, int reqid, int code, String res) {
			// Any error ends the refresh, whatever the request id.
			mGridView.onRefreshComplete();
		}
	};
	
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
	};
	
	private void requestDataSet(int index) {
		// Cursor 0 empties the list and cursor before sending, so stale rows disappear at once;
		// showList clears again when the reply arrives.
		if(index == 0){
			mDataList.clear();
			mLastIndex = 0;
		}
		
		// Recorded so that showList can tell a first page (0) from a page to append.
		mRequestIndex = index;
		if(mPost != null){
			// Keeps exactly one "last_idx" pair. It is replaced at its recorded position, or
			// appended at the end the first time and that position is remembered. Example: with
			// three other pairs, the first call adds it at 3 and later calls replace index 3.
			if(mPostKeyLastIndex >= 0){
				mPost.remove(mPostKeyLastIndex);
			}else{
				mPostKeyLastIndex = mPost.size();
			}
			mPost.add(mPostKeyLastIndex, new BasicNameValuePair("last_idx", Integer.toString(index)));
		}else{
			// Without POST parameters there is no cursor to send, so every reply counts as a first
			// page and replaces the list.
			mRequestIndex = 0;
			mLastIndex = 0;
		}
		
		// The reply comes back to mQueryListener under ID_PRODUCT_LIST; execute is skipped if the
		// task reports that it is running.
		HttpRequestAsyncTask request = ServerUtils.getRequester(
				getActivity(), mQueryListener, mUrl, mPost, RequestID.ID_PRODUCT_LIST);
		if(!request.isRunning()) request.execute(new Object());
	}

	private void showList(JSONArrayDataSet jsonArray) {
		// Uses the cursor of the latest requestDataSet call at the time the reply arrives.
		if(mRequestIndex == 0){
			mDataList.clear();
			mLastIndex = 0;
		}
		
		// Items are added only once the adapter exists, that is, after init.
		if(jsonArray != null && mAdapter != null){
			for(int i = 0; i < jsonArray.getSize(); i++){
				mDataList.add((ProductListDataSet)jsonArray.getJSONDataSet(i));
			}
		}
		
		if(mDataList.size() > 0) {
			// The last row's getIndex() becomes the next cursor; when the list is empty,
			// mLastIndex keeps its current value.
			mLastIndex = mDataList.get(mDataList.size()-1).getIndex(); 
		}
		
		// The adapter receives the same list object it was built with, then redraws.
		mAdapter.setDataList(mDataList);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Empties the rows but leaves mLastIndex as it is, so the next paging request still continues
	 * from the old cursor. init must have run first, because mAdapter is used.
	 */
	public void clear(){
		if(mDataList != null){
			mDataList.clear();
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		
	}
	
	private AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(mOnClickListener != null){
				// position indexes mDataList directly.
				mOnClickListener.OnClickedItem(position, mDataList.get(position));
			}
		}
	};
	
	/**
	 * Implemented by the host activity (cast in onAttach); the adapter reports check changes
	 * through it.
	 */
	public interface OnCheckedChangeListener{
		void OnCheckChanged(boolean ischeck, int viewid, Object data);
	}
}
