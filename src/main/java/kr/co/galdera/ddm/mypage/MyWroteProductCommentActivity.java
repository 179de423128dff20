/*
 * Shows a paged list of product comments fetched from the server: by default those tied to the
 * current member, or, when started with a KEY_FROM_WHOLESALE extra, those tied to the user's
 * business. onResume and pull-down ask for the first page with last_idx 0, while pull-up asks for
 * the page after mLastIndex, the idx of the last comment loaded. Each request goes through a
 * RequestDialog whose results come back to this activity's OnQueryProcessListener methods.
 * onServerResultComplete parses the "data" array, and addDataSet appends it, or replaces the list
 * when the request began at 0. Tapping a row opens CommentSendActivity for that comment's product.
 */
package kr.co.galdera.ddm.mypage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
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
import kr.co.galdera.ddm.dataset.ProductWholeCommentDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.log.Logger;
import kr.co.galdera.ddm.main.CommentSendActivity;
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

public class MyWroteProductCommentActivity extends TitleBarActivity implements
		View.OnClickListener, CommonListViewAdapter.OnItemViewClickListener,
		AdapterView.OnItemClickListener, ServerUtils.OnQueryProcessListener {
	private String TAG = "[" + this.getClass().getSimpleName() + "]";
	private Context mContext = null;
	private CommonListView<ProductWholeCommentDataSet> mListView = null;
	private ArrayList<ProductWholeCommentDataSet> mDataList = new ArrayList<ProductWholeCommentDataSet>();
	/**
	 * Set once in onCreate; it decides both the title and whether requests send business_idx or
	 * member_idx.
	 */
	private boolean isFromWholeSale = false;
	/**
	 * Start index of the request in flight, so addDataSet can tell a first-page answer (0), which
	 * must replace the list, from a next-page answer, which must be appended.
	 */
	private int mRequestIndex = 0;
	/**
	 * idx of the last comment in mDataList, sent as last_idx on pull-up; 0 means start from the
	 * top.
	 */
	private int mLastIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mypage_my_wrote_product_comment_activity);

		// Only the presence of the extra matters; its value is never read.
		if (getIntent().hasExtra("KEY_FROM_WHOLESALE")) {
			isFromWholeSale = true;
			setTitleBarTitleName(getString(R.string.shop_seller_menu_item_qa));
		}
		else {
			setTitleBarTitleName(getString(R.string.mypage_my_wrote_product_comment_title));
		}

		getWindow().setSoftInputMode(
				 WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The list must exist before onResume, whose first request ends in addDataSet using
		// mListView.
		createList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the start each time the screen returns to the foreground, including on
		// return from CommentSendActivity.
		requestDataSet(0);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void onClick(View v) {
	}

	/**
	 * Both branches call the same endpoint under ID_PRODUCT_WHOLE_COMMENT; only the owner key
	 * differs. For a first page the local list is emptied at once, before the server answers.
	 */
	private void requestDataSet(int startIndex) {
		if (startIndex == 0) {
			mDataList.clear();
			mLastIndex = 0;
		}

		mRequestIndex = startIndex;

		final ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		if (isFromWholeSale) {
			int bidx = DbManager.getInstance().getUserBusinessIdx(this);
			post.add(new BasicNameValuePair("business_idx", Integer.toString(bidx)));
			post.add(new BasicNameValuePair("last_idx", Integer.toString(startIndex)));
		}
		else {
			final int uidx = DbManager.getInstance().getUserMemberIdx(this);
			post.add(new BasicNameValuePair("member_idx", Integer.toString(uidx)));
			post.add(new BasicNameValuePair("last_idx", Integer.toString(startIndex)));
		}
        final RequestDialog request = new RequestDialog(this, this,
        		ServerAPI.requestWholeBusinessCommentList(), post,
        		RequestID.ID_PRODUCT_WHOLE_COMMENT);
        request.show();
	}

	/**
	 * A null dataset changes nothing and leaves the view untouched. Otherwise items are appended
	 * in server order and mLastIndex is taken from the final item; if the loaded comments end with
	 * idx 80, the next pull-up sends last_idx=80.
	 */
	private void addDataSet(JSONArrayDataSet dataset) {
		// Repeats the reset from requestDataSet so that a first-page answer replaces whatever the
		// list holds when it arrives.
		if (mRequestIndex == 0) {
			mDataList.clear();
			mLastIndex = 0;
		}

    	if (dataset != null) {
    		final ArrayList<ProductWholeCommentDataSet> arraylist = dataset
    	    		.getArrayList();
    	    final int commentCount = arraylist.size();
    	    for (int i = 0; i < commentCount; i++) {
    	    	mDataList.add(arraylist.get(i));
    	    }

    	    if (mDataList.size() > 0) {
    	    	mLastIndex = mDataList.get(mDataList.size() - 1).getIdx();
    	    }

        	mListView.setListData(mDataList);
        	mListView.notifyDataSetChanged();
    	}
	}

	private void createList() {
		// Unchecked cast; the view with id list_view in the layout must be a CommonListView.
		mListView = (CommonListView<ProductWholeCommentDataSet>) findViewById(R.id.list_view);
		mListView.initList(CommonListView.LIST_ID_MY_WROTE_PRODUCT_COMMENT);
		mListView.setAdapter();
		mListView.setListData(mDataList);
		mListView.setOnItemViewClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				requestDataSet(0);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				requestDataSet(mLastIndex);
			}

		});
	}

	public void OnItemViewClick(View v, Object item, int position, String tag) {
		switch (v.getId()) {
		case R.id.delete_btn:
			Logger.Debug(TAG, "position = " + position);
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position is one ahead of the data index, so position 1 opens
		// mDataList.get(0); with 3 items, position 3 maps to index 2 and any position above 3 is
		// ignored.
		if (mDataList.size() >= position) {
			ProductWholeCommentDataSet proddata = mDataList.get(position - 1);
			final int idx = proddata.getProductIdx();
			final Intent intent = new Intent(this, CommentSendActivity.class);
			// The product idx, not the comment idx, is passed as KEY_IDX.
			intent.putExtra("KEY_IDX", idx);
			startActivity(intent);
		}
	}

	public void onServerLoadingStart(int id) {
	}

	public void onServerLoadingEnd(int id) {
		// The refresh indicator is stopped whatever the outcome of the request.
		mListView.onRefreshComplete();
	}

	@Override
	public void onServerResultComplete(HttpRequestAsyncTask task,
			int id, int result, Object resultData) {
		// Only an HTTP 200 reply whose body passes Utils.isVaildJson is handled; anything else is
		// dropped here without changing the list.
		if (result == HttpURLConnection.HTTP_OK) {
			final String resultString = resultData.toString();
			if (Utils.isVaildJson(resultString)) {
				switch (id) {
				case RequestID.ID_PRODUCT_WHOLE_COMMENT:
					try {
						final JSONObject jsonobj = new JSONObject(resultString);

						final JSONArray jsonarray = jsonobj.getJSONArray("data");
						// The callback hands JSONArrayDataSet a new ProductWholeCommentDataSet
						// whenever it is asked, which is why getArrayList in addDataSet yields
						// that type.
						final JSONArrayDataSet arraydataset = new JSONArrayDataSet(jsonarray,
								new JSONArrayDataSet.DataSetClassInterface() {
									@Override
									public JSONDataSet getDataSetType() {
										return new ProductWholeCommentDataSet();
									}
								});

						// Runs only after the "data" array is parsed, so a response without it
						// leaves the list as it was; onServerLoadingEnd still ends the indicator.
						mListView.onRefreshComplete();
						addDataSet(arraydataset);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onErrorMessage(HttpRequestAsyncTask task, int reqCode,
			int responseCode, String errormsg) {
		// Shown for any failed request, whatever its reqCode or response code.
		CommonToast.makeText(this, R.string.network_state_fail, Toast.LENGTH_SHORT).show();
	}
}
