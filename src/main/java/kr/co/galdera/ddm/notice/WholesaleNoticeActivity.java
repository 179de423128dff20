/*
 * Shows the business's notice list and reloads it from the server on every resume, on a new intent
 * and after a successful write. When started with a KEY_IDX extra it is read-only: it shows that
 * business's notices under a back-button title bar and hides the common_notice_write view.
 * Otherwise it uses the signed-in user's business index, lets a child item click delete a notice,
 * and its write button opens WholesaleNoticeWriteActivity with the remaining push count. Every
 * request goes through a RequestDialog, and onServerResultComplete sorts the replies by request
 * id.
 */
package kr.co.galdera.ddm.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.CommonToast;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.common.list.CommonExpListView;
import kr.co.galdera.ddm.common.list.CommonExpListViewAdapter;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.JSONDataSet;
import kr.co.galdera.ddm.dataset.WholesaleNoticeDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WholesaleNoticeActivity extends TitleBarActivity implements View.OnClickListener,
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener,
		CommonExpListViewAdapter.OnChildItemClickListener,
		ServerUtils.OnQueryProcessListener {

	/**
	 * Request code that onActivityResult matches to know the result came from the notice writer.
	 */
	private static final int REQUEST_NOTICE_WRITE = 1;
	private CommonExpListView<WholesaleNoticeDataSet> mListView = null;
	/**
	 * The same instance is handed to the adapter in createList and refilled in place by showList,
	 * so the adapter and this field share one list.
	 */
	private ArrayList<WholesaleNoticeDataSet> mDataList = new ArrayList<WholesaleNoticeDataSet>();
	private Button mNoticeWrite;
	/**
	 * Set in onCreate before init runs, because createList reads it to choose the adapter mode.
	 */
	private boolean isReadOnly = false;
	private TextView mAlarmMsgCount;
	/**
	 * Remaining push count, taken from "push_cnt" in the last list reply and passed on to the
	 * writer.
	 */
	private int mBizAlarmMessageCount = 0; 
	/**
	 * Zero means no KEY_IDX was given, and requestNoticeList then uses the stored user index. A
	 * KEY_IDX of 0 still gives read-only mode, but the request uses the stored index.
	 */
	private int mBusinessIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wholesale_notice);
		
		//set header
		setTitleBarMode(TitleBarActivity.TitleBarMode.WHOLESALE);
		 
		Intent intent = getIntent();
		 
		// The presence of KEY_IDX, not its value, chooses between the read-only view and the
		// deletable view.
		if(intent.hasExtra("KEY_IDX")) {
			
			// 거래처에서 본사 공지 사항 클릭 시 처리할 사항
		    
			mBusinessIndex = intent.getIntExtra("KEY_IDX", 0);
		    
			// set Header 
			setTitleBarMode(TitleBarActivity.TitleBarMode.BACK_BTN);
			setTitleBarTitleName(getString(R.string.notice_title));
			View v = findViewById(R.id.common_notice_write);
			v.setVisibility(View.GONE);
			
			//set view mode UnableRemoveNotice
			isReadOnly = true;
			
		} else {
			
			// 본사에서 하던 처리
			
			setTitleBarMode(TitleBarActivity.TitleBarMode.WHOLESALE);
			setTitlebarMenutitle(getString(R.string.wholesale_notice_title));
			View v = findViewById(R.id.common_titlebar_order_comment_btn);
			v.setVisibility(View.GONE);
		}
		
		// Must run after isReadOnly is set, since init calls createList.
		init();
	}

	void init() {
		
		mNoticeWrite = (Button) findViewById(R.id.wholesale_notice_write_btn);
		mNoticeWrite.setOnClickListener(this);
		mAlarmMsgCount = (TextView) findViewById(R.id.wholesale_notice_msg_count);

		// init list
		createList();
	}

	/**
	 * onActivityResult runs before onResume, so after a successful write the list is requested
	 * twice: once there and once here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// set view data
		requestNoticeList();
	}

	/**
	 * 본사 공지 받기
	 */
	private void requestNoticeList() {

		// Example: with KEY_IDX=7 the request sends business_idx "7". Without the extra it sends
		// the index stored in DbManager.
		int businessidx = 0; 
		// 본사에서는 사용자의 비지니스 인덱스
		if(mBusinessIndex != 0) {
			// 거래처에서 본사 공지 사항 클릭시
			businessidx = mBusinessIndex;
		} else {
			// 본사에서 체크용
			businessidx = DbManager.getInstance().getUserBusinessIdx(this);
		}

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("business_idx", Integer
				.toString(businessidx)));

		// 288: notice list request id
		RequestDialog dialog = new RequestDialog(this, this,
				ServerAPI.requestBusinessNoticeList(), params,
				RequestID.ID_WHOLESALE_NOTICE);
		// The reply comes back through onServerResultComplete with ID_WHOLESALE_NOTICE, which
		// fills the list.
		dialog.show();
	}

	@Override
	public void setTitle(int resId) {
		setTitleBarTitleName(getString(resId));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The writer sets RESULT_CANCELED at start and RESULT_OK only after the server accepts the
		// notice, so the list reloads only on success.
		if (requestCode == REQUEST_NOTICE_WRITE) {
			// finish write notice at WholesaleNoticeWriteActivity
			// refresh list data
			if (resultCode == RESULT_OK) {
				// refresh list
				requestNoticeList();
			}
		}
	}

	/**
	 * 본사 공지 write 를 위해 WholesaleNoticeWriteActivity 생성
	 */
	public void showNoticeWrite() {
		Intent intent = new Intent(this, WholesaleNoticeWriteActivity.class);
		// 남은 알림 메세지 카운트를 넘겨 준다.
		intent.putExtra(WholesaleNoticeWriteActivity.ALARM_COUNT, mBizAlarmMessageCount);
		startActivityForResult(intent, REQUEST_NOTICE_WRITE);
	}

	private void showList(JSONArrayDataSet arraylist) {

		// Clearing first makes a reload replace the old rows. If arraylist is null the list stays
		// empty, but setDataSet is not called.
		mDataList.clear();
		if (arraylist != null) {
			for (int i = 0; i < arraylist.getSize(); i++) {
				// The cast holds because the factory in onServerResultComplete builds a
				// WholesaleNoticeDataSet for each element.
				WholesaleNoticeDataSet data = (WholesaleNoticeDataSet) arraylist
						.getJSONDataSet(i);
				mDataList.add(data);
			}
			// set Data to list
			mListView.setDataSet(mDataList);
		}

	}
	
	/**
	 * Deletes by the notice's server idx. The reply arrives as ID_WHOLESALE_NOTICE_DELETE, which
	 * triggers a reload.
	 */
	private void removeNotice(int position, WholesaleNoticeDataSet data) {
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("idx", Integer.toString(data.getIdx())));
		
		// 290: notice delete request id
		RequestDialog dialog = new RequestDialog(this, this,
				ServerAPI.deleteBusinessNotice(), params,
				RequestID.ID_WHOLESALE_NOTICE_DELETE);
		dialog.show();
	}
	
	private void showComplete(boolean result) {
		// 삭제에 대한 결과 출력 
		if(result) {
			CommonToast.makeText(this, R.string.wholesale_notice_delete_success, Toast.LENGTH_SHORT).show();
		} else {
			CommonToast.makeText(this, R.string.wholesale_notice_delete_fail, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * create list adapter
	 */
	private void createList() {
		// Unchecked cast; the layout's list_view must be a CommonExpListView.
		mListView = (CommonExpListView<WholesaleNoticeDataSet>) findViewById(R.id.list_view);
		// 3: read-only notice list, 2: removable notice list
		if(isReadOnly) {
			mListView.setAdapter(CommonExpListView.LIST_ID_NOTICE_READ_ONLY, mDataList);
		} else {
			mListView.setAdapter(CommonExpListView.LIST_ID_ALARM_NOTICE, mDataList);
		}
		// set action listener
		mListView.setOnGroupExpandListener(this);
		mListView.setOnGroupCollapseListener(this);
		mListView.setOnChildClickListener(this);
		mListView.setOnChildItemClickListener(this);
		mListView.setOnGroupClickListener(this);
	}

	@Override
	public void onGroupExpand(int groupPosition) {
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
	}

	/**
	 * Returning false leaves the click unhandled, so ExpandableListView still expands and
	 * collapses the group itself.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		return false;
	}

	@Override
	public void onServerLoadingStart(int reqid) {
	}

	@Override
	public void onServerLoadingEnd(int reqid) {
	}

	@Override
	public void onServerResultComplete(HttpRequestAsyncTask obj, int reqid,
			int result, Object data) {
		// Results other than HTTP 200 fall through with no action here.
		if (result == HttpURLConnection.HTTP_OK) {
			String strjson = data.toString();
			if (Utils.isVaildJson(strjson)) {
				if (reqid == RequestID.ID_WHOLESALE_NOTICE) {
					try {
						JSONObject json = new JSONObject(strjson);
						// The factory creates one empty WholesaleNoticeDataSet per element of
						// "data".
						JSONArrayDataSet arraylist = new JSONArrayDataSet(
								json.getJSONArray("data"),
								new JSONArrayDataSet.DataSetClassInterface() {

									@Override
									public JSONDataSet getDataSetType() {
										return new WholesaleNoticeDataSet();
									}
								});

						// show list
						showList(arraylist);
						mListView.onRefreshComplete();
						
						// 남은 메세지 카운트를 출력
						mBizAlarmMessageCount = json.getInt("push_cnt");
						String msg = String.format(getResources().getString(R.string.wholesale_notice_msg_count), mBizAlarmMessageCount);
						mAlarmMsgCount.setText(msg);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (reqid == RequestID.ID_WHOLESALE_NOTICE_DELETE) {
					// 삭제에 대한 결과가 넘어옴
					requestNoticeList();
					showComplete(true);
				}
			} else {
				mListView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onErrorMessage(HttpRequestAsyncTask obj, int reqid,
			int errorCode, String errorMsg) {
		// Ends the pull-to-refresh state for failed list and delete requests alike.
		mListView.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.wholesale_notice_write_btn) {
			showNoticeWrite();
		}
	}

	/**
	 * listener list delete item in list
	 */
	@Override
	public void onChildItemClick(int groupPosition, int childPosition, Object obj) {
		// 선택한 아이템 삭제
		removeNotice(groupPosition, (WholesaleNoticeDataSet)obj);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// super.onNewIntent does not replace getIntent(), so mBusinessIndex and the mode keep the
		// values from onCreate.
		requestNoticeList();
	}
	

}
