/*
 * Form for writing a business notice with a subject, content and a checkbox that asks for a push
 * to all customers. It takes the remaining push count from the caller, shows it, and sets
 * RESULT_CANCELED as the default result. On save it validates the input, builds a JSON object, and
 * posts it URL-encoded as the single "payload" parameter. A valid JSON 200 reply for the write
 * request sets RESULT_OK and finishes, so the list activity reloads.
 */
package kr.co.galdera.ddm.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.CommonToast;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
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

public class WholesaleNoticeWriteActivity extends TitleBarActivity implements View.OnClickListener, ServerUtils.OnQueryProcessListener {

	private EditText mSubject;
	private EditText mContent;
	private CheckBox mCheckBox;
	private Button mNoticeSave;
	private TextView mAlarmMsgCount;
	/**
	 * Extra key that WholesaleNoticeActivity uses to pass the remaining push count.
	 */
	public static final String ALARM_COUNT = "ALARM_COUNT";
	/**
	 * Stays 0 when the extra is missing, and 0 blocks any push-to-all send.
	 */
	private int mBizAlarmMessageCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wholesale_notice_write);
		init();
	}
	
	void init() {
		
		// 본사의 알림 메세지 카운트를 넘겨받음
		Intent intent = getIntent();
		if(intent.hasExtra(ALARM_COUNT)) {
			mBizAlarmMessageCount = intent.getIntExtra(ALARM_COUNT, 0);
		}
		
		// set header
		setTitleBarTitleName(getString(R.string.wholesale_notice_write_title));
		setTitleBarMode(TitleBarActivity.TitleBarMode.BACK_BTN);
	
		mSubject = (EditText) findViewById(R.id.wholesale_notice_subject_edittext);
		mContent = (EditText) findViewById(R.id.wholesale_notice_content_edittext);
		mNoticeSave = (Button) findViewById(R.id.wholesale_notice_save_btn);
		mNoticeSave.setOnClickListener(this);
		mCheckBox = (CheckBox) findViewById(R.id.wholesale_notice_all_customer_checkbox);
		mAlarmMsgCount = (TextView) findViewById(R.id.wholesale_notice_msg_count);
		String msg = String.format(getResources().getString(R.string.wholesale_notice_msg_count), mBizAlarmMessageCount);
		mAlarmMsgCount.setText(msg);
		
		// Leaving with back before a successful save returns RESULT_CANCELED, so the caller does
		// not reload.
		setResult(RESULT_CANCELED);
	}
	
	private void sendNotice() {
		// A. 제목, 내용이 존재 해야 함
		String subject = mSubject.getText().toString();
		String content = mContent.getText().toString();
		
		// The checks run in order: subject, then content, then push count. The first failure shows
		// its toast and returns before any request is built.
		if(subject == null || subject.isEmpty()) {
			CommonToast.makeText(this, R.string.wholesale_notice_warning_subject, Toast.LENGTH_SHORT).show();
			return ;
		} else if(content == null || content.isEmpty()) {
			CommonToast.makeText(this, R.string.wholesale_notice_warning_content, Toast.LENGTH_SHORT).show();
			return ;
		} else {
			// 전체 선택이 되었고
			if(mCheckBox.isChecked()) {
				// The count is checked only when the box is ticked. Example: a count of 0 with the
				// box ticked is refused, while the same notice unticked is sent.
				if(mBizAlarmMessageCount <= 0) {
					CommonToast.makeText(this, R.string.wholesale_notice_warning_count, Toast.LENGTH_SHORT).show();
					return ; 
				}
			}
		}
		
		// The server gets is_push as the string "y" or "n", not a boolean.
		String ispush = "n";
		if(mCheckBox.isChecked()) ispush = "y";
		// A. 본사 공지사항 등록을 서버에 요청
		int businessidx = DbManager.getInstance().getUserBusinessIdx(this);
		
		JSONObject root = new JSONObject();
		try {
			root.put("business_idx", businessidx);
			root.put("subject", subject);
			root.put("content", content);
			root.put("is_push", ispush);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// The whole JSON object is serialized and URL-encoded into one field instead of one
		// parameter per value.
		params.add(new BasicNameValuePair("payload", Utils.getUrlEncoded(root.toString())));

		// 289: notice insert request id
		RequestDialog dialog = new RequestDialog(this, this, ServerAPI.insertBusinessNotice(), params, RequestID.ID_WHOLESALE_NOTICE_WRITE);
		dialog.show();
	}

	@Override
	public void setTitle(int resId) {
		setTitleBarTitleName(getString(resId));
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
		// Errors, non-200 results and invalid JSON leave the form open with no message, so the
		// user can try again.
		if(result == HttpURLConnection.HTTP_OK) {
			String strjson = data.toString();
			if(Utils.isVaildJson(strjson)) {
				
				if(reqid == RequestID.ID_WHOLESALE_NOTICE_WRITE) {
					// 공지사항 전송에 대한 결과 처리
					setResult(RESULT_OK);
					// Finishing after setResult(RESULT_OK) is what makes the list activity request
					// its notices again.
					finish();
				}

			}	
		}

	}

	@Override
	public void onErrorMessage(HttpRequestAsyncTask obj, int reqid,
			int errorCode, String errorMsg) {
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.wholesale_notice_save_btn) {
			// 공지사항 보내기
			sendNotice();
		}
	}
}
