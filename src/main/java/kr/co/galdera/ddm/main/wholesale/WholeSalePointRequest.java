/*
 * Shows the business's remaining points and its point charge history, and submits new charge
 * requests. The remaining points come first from the session's business data; onResume then asks
 * for the charge list. All three requests (charge, charge list, business info) go through a
 * RequestDialog with this activity as the listener. onServerResultComplete picks the branch by
 * request id. After a charge succeeds, a toast is shown and both the list and the business info
 * are fetched again; the business info is saved to the local database and updates the
 * remaining-points text.
 */
package kr.co.galdera.ddm.main.wholesale;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import kr.co.galdera.ddm.DDMApplication;
import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.CommonToast;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.VerticalScrollView;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.common.list.CommonListView;
import kr.co.galdera.ddm.common.list.CommonListViewAdapter;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.JSONDataSet;
import kr.co.galdera.ddm.dataset.PointListDataSet;
import kr.co.galdera.ddm.dataset.response.BizDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.session.Session;
import kr.co.galdera.ddm.session.UserInfo;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 도매업체 정보 - 포인트 충전 Activity
 */
public class WholeSalePointRequest extends TitleBarActivity implements ServerUtils.OnQueryProcessListener,
		CommonListViewAdapter.OnItemViewClickListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private VerticalScrollView mScrollView;
	private CommonListView<PointListDataSet> mListView = null;
	/**
	 * The list view is given this same instance, so addDataSet refills it in place.
	 */
	private ArrayList<PointListDataSet> mDataList = new ArrayList<PointListDataSet>();
	private EditText mPointEdit;
	private TextView mRemainPoint;
	private int mScreenSize = 0;
	private int mType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertise_point);

		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("KEY_TITLE")) {
			mType = intent.getIntExtra("KEY_TITLE", 0);
		}

		Button chargeBtn = (Button) findViewById(R.id.advertise_point_charge_btn);
		chargeBtn.setOnClickListener(this);

		setTitleBarTitleName(getString(R.string.advertise_point));

		mPointEdit = (EditText) findViewById(R.id.advertise_point_edittext);
		mRemainPoint = (TextView) findViewById(R.id.advertise_point_remain);
		mScrollView = (VerticalScrollView)findViewById(R.id.advertise_point_scrollview);

		mScreenSize = Utils.getScreenSize(this).y;

		Session session = DDMApplication.getInstance().getSession();
		UserInfo info = session.getUserInfo();
		BizDataSet bizdata = info.getBusinessDataSet();
		// Shows the session's point value at once, before the server refresh replaces it.
		setRemainPoint(bizdata.getPoint());

		createList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The history is fetched again on every resume.
		requestDataSet();
	}

	private void updateLayout(BizDataSet data) {
		// The business data is saved locally before the point text is updated from it.
		DbManager.getInstance().setBusiness(this, data);
		setRemainPoint(data.getPoint());
	}

	private void requestPoint() {
		String point = mPointEdit.getText().toString();
		// Empty input returns with no message and no request.
		if (point == null || point.length() == 0) {
			return;
		} else {
			long tempPoint = Long.parseLong(point);
			// Values below 1 show a warning instead; for example "0" shows the toast and sends
			// nothing.
			if (tempPoint < 1) {
				CommonToast.makeText(this, R.string.advertise_point_warning, Toast.LENGTH_SHORT).show();
				return;
			}
		}

		int businessidx = DbManager.getInstance().getUserBusinessIdx(this);
		String name = DbManager.getInstance().getUserName(this);
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		post.add(new BasicNameValuePair("business_idx", Integer.toString(businessidx)));
		// The text is sent exactly as typed, not the parsed number, so "007" goes out as "007".
		post.add(new BasicNameValuePair("point", point));
		post.add(new BasicNameValuePair("account_name", name));

		// The request id is what routes the response to the charge branch in
		// onServerResultComplete.
		RequestDialog dialog = new RequestDialog(this, WholeSalePointRequest.this,
				ServerAPI.requestPointCharge(), post, RequestID.ID_ADVERTISE_REQ_POINT);
		dialog.show();
	}

	private void requestDataSet()  {
		// 포인트 충전 리스트 요청.
		int businessidx = DbManager.getInstance().getUserBusinessIdx(this);
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		post.add(new BasicNameValuePair("business_idx", Integer.toString(businessidx)));

		RequestDialog dialog = new RequestDialog(this, WholeSalePointRequest.this,
				ServerAPI.requestPointChargeList(), post, RequestID.ID_ADVERTISE_REQ_POINT_LIST);
		dialog.show();
	}

	private void requestBusinessInfo() {
		// 업체 정보 요청.
		int idx = DbManager.getInstance().getUserBusinessIdx(this);
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		// This endpoint takes the business index under "idx", not "business_idx" as the other two
		// requests do.
		post.add(new BasicNameValuePair("idx", Integer.toString(idx)));

		RequestDialog dialog = new RequestDialog(this, WholeSalePointRequest.this,
				ServerAPI.requestBusinessInfo(), post, RequestID.ID_COMPANY_INFO);
		dialog.show();
	}

	private void addDataSet(JSONArrayDataSet dataset) {
		// The list is cleared first, so each response replaces the rows instead of adding to them.
		mDataList.clear();
		if (dataset != null) {
			ArrayList<PointListDataSet> list = dataset.getArrayList();
			for(int i = 0; i < list.size(); i++) {
				mDataList.add(list.get(i));
			}
			// The list view gets the same list again and is told to redraw.
			mListView.setListData(mDataList);
			mListView.notifyDataSetChanged();
		}
	}

	private void showComplete(boolean isSuccess) {
		int res = 0;

		if (isSuccess) {
			res = R.string.advertise_point_success;
		} else {
			res = R.string.advertise_point_fail;
		}

		CommonToast.makeText(this, res, Toast.LENGTH_LONG).show();
	}

	/**
	 * The toast comes first; then the list and the business info are requested again, so the
	 * history and the balance reflect the new charge.
	 */
	private void processPointData(boolean isSuccess) {
		showComplete(isSuccess);

		// 서버 새로고침 요청.
		requestDataSet();

		// 업체 정보 새로고침 요청.
		requestBusinessInfo();
	}
	
	/**
	 * 도매업체 보유 포인트 셋팅
	 * @param point
	 */
	private void setRemainPoint(int point) {

		// The point is formatted by Utils.getDecimalFormat and put into the
		// advertise_request_remain_point string template.
		String text = String.format(getResources().getString(R.string.advertise_request_remain_point), Utils.getDecimalFormat(point));
		mRemainPoint.setText(text);
	}

	private void createList() {
		mListView = (CommonListView)findViewById(R.id.list_view);
		mListView.initList(CommonListView.LIST_ID_REQUEST_POINT);
		mListView.setAdapter();
		mListView.setListData(mDataList);
		mListView.setOnItemViewClickListener(this);
		mListView.setOnItemClickListener(this);
		// Pulling in either direction reloads the whole list; no paging is done.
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

		// 스크린 사이즈 적용
		ViewGroup.LayoutParams listViewParams = mListView.getLayoutParams();
		// The list height is half the screen height, for example 960 px on a 1920 px tall screen.
		listViewParams.height = Utils.getScreenSize(this).y / 2;
		mListView.requestLayout();
	}


	//===========================================================
	// events listener
	//===========================================================
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only passes the event on to the superclass.
		return super.dispatchTouchEvent(ev);
	}

	//===========================================================
	// Implements
	//===========================================================
	@Override
	public void onServerLoadingStart(int reqId) {
	}

	@Override
	public void onServerLoadingEnd(int reqid) {
	}

	@Override
	public void onServerResultComplete(HttpRequestAsyncTask task, int reqid, int code, Object result) {
		// Responses other than 200 with valid JSON are ignored for all three requests.
		if (code == HttpURLConnection.HTTP_OK) {
			String resultStr = result.toString();
			if (Utils.isVaildJson(resultStr)) {
				if (reqid == RequestID.ID_ADVERTISE_REQ_POINT) {
					// A charge counts as successful on any 200 with valid JSON; the body is not
					// checked further.
					processPointData(true);
				} else if (reqid == RequestID.ID_ADVERTISE_REQ_POINT_LIST) {
					try {
						JSONObject data = new JSONObject(resultStr);
						// The history rows are under the "data" array, and each element becomes a
						// PointListDataSet.
						JSONArray array = data.getJSONArray("data");

						JSONArrayDataSet arraydataset = new JSONArrayDataSet(array, new JSONArrayDataSet.DataSetClassInterface() {
							@Override
							public JSONDataSet getDataSetType() {
								return new PointListDataSet();
							}
						});

						// The refresh indicator is stopped before the new rows are added.
						mListView.onRefreshComplete();
						addDataSet(arraydataset);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else if (reqid == RequestID.ID_COMPANY_INFO) {
					try {
						JSONObject data = new JSONObject(resultStr);
						// The business fields are under "data"; updateLayout saves them and shows
						// the new point total.
						data = data.getJSONObject("data");
						BizDataSet biz = new BizDataSet();
						biz.setData(data);

						updateLayout(biz);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onErrorMessage(HttpRequestAsyncTask task, int reqid, int code, String resultMsg) {

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
	}

	@Override
	public void OnItemViewClick(View v, Object data, int position, String text) {
	}

	@Override
	public void onClick(View v) {
		// Only the charge button is handled; it starts validation and submission.
		int id = v.getId();

		switch (id) {
			case R.id.advertise_point_charge_btn:
				requestPoint();
				break;
		}
	}
}
