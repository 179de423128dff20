/*
 * Lists exchange/refund questions page by page, either for the current member or, when started
 * with KEY_FROM_WHOLESALE, for the user's business. requestDataSet sends the owner id and last_idx
 * under ID_ORDER_WHOLE_COMMENT. The reply is parsed into OrderWholeCommentDataSet items in
 * onServerResultComplete and merged into the list by addDataSet. Paging follows a fixed rule: last
 * index 0 replaces the list, and any other value appends the items after that idx. Tapping a row
 * opens OrderCommentSendActivity for that row's order.
 */
package kr.co.galdera.ddm.mypage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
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
import kr.co.galdera.ddm.dataset.OrderWholeCommentDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.log.Logger;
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
 * <pre>
 * kr.co.galdera.ddm.mypage
 *    |_ MyWroteOrderCommentActivity.java
 *
 * 내가 쓴 교환/환불 QA 리스트
 * </pre>
 */
public class MyWroteOrderCommentActivity extends TitleBarActivity implements View.OnClickListener, CommonListViewAdapter.OnItemViewClickListener, AdapterView.OnItemClickListener, ServerUtils.OnQueryProcessListener
{

	private String TAG = "[" + getClass().getSimpleName() + "]";

	private Context mContext = null;

	private CommonListView<OrderWholeCommentDataSet> mListView = null;
	private ArrayList<OrderWholeCommentDataSet> mDataList = new ArrayList<OrderWholeCommentDataSet>();

	/**
	 * Set once in onCreate; it chooses both the title and whether requests carry business_idx or
	 * member_idx.
	 */
	private boolean isFromWholeSale = false;
	//==============================================================================
	// Override functions.
	//==============================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypage_my_wrote_order_comment_activity);
		// Only the presence of the extra counts, not its value.
		if (getIntent().hasExtra("KEY_FROM_WHOLESALE"))
		{
			isFromWholeSale = true;
			// from wholesale shop.
			setTitleBarTitleName(getString(R.string.shop_seller_menu_order_qa));
		}
		else
			setTitleBarTitleName(getString(R.string.mypage_my_wrote_order_comment_title));

		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		createList();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloads from the first page whenever the screen returns to the front.
		requestDataSet(0);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	public void onClick(View v)
	{
	}

	//==============================================================================
	// Server requests
	//==============================================================================
	private int mRequestIndex = 0;
	/**
	 * idx of the last loaded row, sent as last_idx on pull-up; mRequestIndex above holds the last
	 * index of the pending request, so the reply can tell a reload from a next page.
	 */
	private int mLastIndex = 0;

	/**
	 * lastidx 0 empties the list and resets paging before the request goes out. A nonzero value,
	 * such as 42, asks for the items after the one with idx 42.
	 */
	private void requestDataSet(int lastidx)
	{
		if (lastidx == 0)
		{
			mDataList.clear();
			mLastIndex = 0;
		}

		mRequestIndex = lastidx;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// A wholesale view is keyed by the business index and a normal view by the member index;
		// last_idx is sent in both cases.
		if (isFromWholeSale)
		{
			int idx = DbManager.getInstance().getUserBusinessIdx(this);
			params.add(new BasicNameValuePair("business_idx", Integer.toString(idx)));
			params.add(new BasicNameValuePair("last_idx", Integer.toString(lastidx)));
		}
		else
		{
			int memberidx = DbManager.getInstance().getUserMemberIdx(this);
			params.add(new BasicNameValuePair("member_idx", Integer.toString(memberidx)));
			params.add(new BasicNameValuePair("last_idx", Integer.toString(lastidx)));
		}

		// The activity is the listener, so the reply returns through the callbacks below, tagged
		// with ID_ORDER_WHOLE_COMMENT.
		RequestDialog dialog = new RequestDialog(this, this, ServerAPI.requestWholeOrderComment(), params, RequestID.ID_ORDER_WHOLE_COMMENT);
		dialog.show();
	}

	/**
	 * Merges a parsed page. A first-page reply clears the list again, so rows are replaced rather
	 * than duplicated. Otherwise rows are appended in server order, and mLastIndex moves to the
	 * idx of the last row. With a null page the view is not updated.
	 */
	private void addDataSet(JSONArrayDataSet dataset)
	{
		if (mRequestIndex == 0)
		{
			mDataList.clear();
			mLastIndex = 0;
		}
		if (dataset != null)
		{
			ArrayList<OrderWholeCommentDataSet> list = dataset.getArrayList();
			for (int i = 0; i < list.size(); i++)
			{
				mDataList.add(list.get(i));
			}

			if (mDataList.size() > 0)
			{
				mLastIndex = mDataList.get(mDataList.size() - 1).getIdx();
			}
			mListView.setListData(mDataList);
			mListView.notifyDataSetChanged();
		}
	}

	//==============================================================================
	// List
	//==============================================================================

	/**
	 * 리스트 초기 설정
	 */
	private void createList()
	{
		mListView = (CommonListView<OrderWholeCommentDataSet>) findViewById(R.id.list_view);
		mListView.initList(CommonListView.LIST_ID_MY_WROTE_ORDER_COMMENT);
		mListView.setAdapter();
		mListView.setListData(mDataList);
		mListView.setOnItemViewClickListener(this);
		mListView.setOnItemClickListener(this);
		// Pull-down restarts at the first page; pull-up continues after mLastIndex.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView)
			{
				requestDataSet(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView)
			{
				requestDataSet(mLastIndex);
			}
		});
	}

	@Override
	public void OnItemViewClick(View v, Object data, int position, String extra)
	{
		switch (v.getId())
		{
			case R.id.delete_btn:
				// The delete button only logs the tapped position.
				Logger.Debug(TAG, "position = " + position);
				break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// position is treated as one-based: position 1 opens the first row, passing that row's
		// order idx as KEY_IDX.
		if (mDataList.size() >= position)
		{
			Intent i = new Intent(this, OrderCommentSendActivity.class);
			i.putExtra("KEY_IDX", mDataList.get(position - 1).getOrderIdx());
			startActivity(i);
		}
	}

	//==============================================================================
	// Server callback functions.
	//==============================================================================

	/**
	 * 서버 로딩이 시작될 경우 호출되는 함수.
	 *
	 * @param requestcode 서버 요청 코드.
	 */
	public void onServerLoadingStart(int requestcode)
	{
	}

	/**
	 * 서버 로딩이 끝났을 경우 호출되는 함수.
	 *
	 * @param requestcode 서버 요청 코드.
	 */
	public void onServerLoadingEnd(int requestcode)
	{
		// The refresh indicator is stopped whatever the outcome of the request.
		mListView.onRefreshComplete();
	}

	/**
	 * 서버 호출이 정상적으로 수행된 경우 결과 데이터 처리를 위해 호출되는 함수.
	 *
	 * @param task         요청을 수행한 쓰레드 인스턴스
	 * @param requestcode  서버 요청 코드.
	 * @param responsecode 서버 응답 코드.
	 * @param result       서버 요청에 대한 결과 데이터.
	 */
	@Override
	public void onServerResultComplete(HttpRequestAsyncTask task, int requestcode, int responsecode, Object result)
	{
		if (responsecode == HttpURLConnection.HTTP_OK)
		{
			String resultString = result.toString();
			// 결과 데이터 점검. (json parsing 점검)
			if (Utils.isVaildJson(resultString))
			{
				// Only the list request is handled; other request codes are ignored.
				if (requestcode == RequestID.ID_ORDER_WHOLE_COMMENT)
				{
					try
					{
						// json string 을 json 객체로 변환.
						JSONObject obj = new JSONObject(resultString);
						// 결과 표시.
						JSONArray jsonArray = obj.getJSONArray("data");
						// data is a plain array, and the factory makes one
						// OrderWholeCommentDataSet per element.
						JSONArrayDataSet arraydataset = new JSONArrayDataSet(jsonArray,
								new JSONArrayDataSet.DataSetClassInterface()
								{
									@Override
									public JSONDataSet getDataSetType()
									{
										return new OrderWholeCommentDataSet();
									}
								});
						mListView.onRefreshComplete();
						addDataSet(arraydataset);
					} catch (JSONException e)
					{
						// A malformed reply leaves the list unchanged.
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * A network error or a non-200 reply is reported; onServerLoadingEnd ends the refresh state.
	 */
	@Override
	public void onErrorMessage(HttpRequestAsyncTask task, int reqid, int errorcode, String errormsg) {
		CommonToast.makeText(this, R.string.network_state_fail, Toast.LENGTH_SHORT).show();
	}
}
