/*
 * Shows one job offer loaded from the server and lets its owner edit or delete it. onCreate calls
 * init, which binds the text views, reads the offer index from the launching intent and shows a
 * RequestDialog for the detail request, with this activity as listener. onServerResultComplete
 * puts the reply's "data" object into mDetailInfo, and showJobOfferDetail then fills the views
 * from it. The same callback handles the delete reply; a delete is sent only after the user
 * confirms in a dialog. mItemIdx feeds the detail, edit and delete paths alike.
 */
package kr.co.galdera.ddm.job;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import kr.co.galdera.ddm.DDMApplication;
import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.dialog.BaseVariableDialog;
import kr.co.galdera.ddm.common.dialog.CommonDialogTextType;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.dataset.JobOfferInfo;
import kr.co.galdera.ddm.dataset.response.UserDataSet;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구인공고 상세보기 화면
 *
 */
public class DetailJobOfferActivity extends TitleBarActivity implements ServerUtils.OnQueryProcessListener, View.OnClickListener {

	private TextView store_name;
	/**
	 * Tapping this view dials whatever text it shows, through mCallClickListener.
	 */
	private TextView store_tel;
	private TextView store_addr;
	private TextView store_home;
	private TextView store_intro;
	private TextView store_location;
	private TextView store_time;
	private TextView store_part;
	private TextView store_count;
	private TextView store_age;
	private TextView store_exp;
	private TextView store_date;
	private TextView store_reg_way;
	private TextView store_email_2;
	private TextView store_phone_2;
	private TextView store_name2;
	private TextView detail;
	private TextView store_type;
	private TextView store_gender;
	
	TextView mTitle;
	/**
	 * Index of the offer, taken from the DETAIL_INDEX intent extra; it is -1 when the extra is
	 * absent, and that value is still sent as idx.
	 */
	int mItemIdx;
	private RequestDialog mRequestDialog;
	/**
	 * Read once when the activity object is built; its business index decides whether the edit and
	 * delete buttons stay visible.
	 */
	UserDataSet mUserData = DDMApplication.getInstance().getSession().getUserInfo().getUserDataSet();
	/**
	 * Empty until the detail reply calls setData on it; showJobOfferDetail reads every displayed
	 * value from here.
	 */
	JobOfferInfo mDetailInfo = new JobOfferInfo();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_job_offer);
		init();
	}
	
	private void init() {
		setTitleBarMode(TitleBarActivity.TitleBarMode.BACK_BTN);
		
		mTitle = (TextView)findViewById(R.id.common_titlebar_titletext);
		mTitle.setText(R.string.job_offer_detail);
		
		store_name = (TextView)findViewById(R.id.store_name);
		store_tel = (TextView)findViewById(R.id.store_tel);
		// The watcher formats the number as setText puts it in, so the dialled text is the
		// formatted form.
		store_tel.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		store_tel.setOnClickListener(mCallClickListener);
		
		store_addr = (TextView)findViewById(R.id.store_addr);
		store_home = (TextView)findViewById(R.id.store_home);
		store_intro = (TextView)findViewById(R.id.store_intro);
		store_location = (TextView)findViewById(R.id.store_location);
		store_time = (TextView)findViewById(R.id.store_time);
		store_part = (TextView)findViewById(R.id.store_part);
		store_count = (TextView)findViewById(R.id.store_count);
		store_age = (TextView)findViewById(R.id.store_age);
		store_exp = (TextView)findViewById(R.id.store_exp);
		store_date = (TextView)findViewById(R.id.store_date);
		store_reg_way = (TextView)findViewById(R.id.store_reg_way);
		
		store_email_2 = (TextView)findViewById(R.id.store_email_2);
		store_phone_2 = (TextView)findViewById(R.id.store_phone_2);
		store_phone_2.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		store_name2 = (TextView)findViewById(R.id.store_name2);
		detail = (TextView)findViewById(R.id.detail);
		
		store_type = (TextView)findViewById(R.id.store_type);
		store_gender = (TextView)findViewById(R.id.store_gender);
		
		findViewById(R.id.btn_edit).setOnClickListener(this);
		findViewById(R.id.btn_delete).setOnClickListener(this);
		
		// The same key, DETAIL_INDEX, is used again when the edit screen is opened.
		mItemIdx = getIntent().getIntExtra("DETAIL_INDEX", -1);
		
		// The request body has a single pair, idx, holding the index as a decimal string, e.g.
		// "258" for index 258.
		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("idx",  Integer.toString(mItemIdx)));

		// 258: job detail request
		mRequestDialog = new RequestDialog(this, this, ServerAPI.requestJobDetail(), data, RequestID.ID_JOB_OFFER_REQ_DETAIL);
		// The reply comes back through onServerResultComplete under ID_JOB_OFFER_REQ_DETAIL.
		mRequestDialog.show();
	}
	
	/**
	 * Both loading callbacks are empty, so this screen shows no loading state of its own.
	 */
	@Override
	public void onServerLoadingStart(int reqCode) {}

	@Override
	public void onServerLoadingEnd(int reqCode) {}
	
	/**
	 * Copies the parsed offer into the views and must run only after mDetailInfo.setData, or every
	 * field reads from an empty object.
	 */
	private void showJobOfferDetail() {
		store_name.setText(mDetailInfo.getStringValue(JobOfferInfo.Element.business_name));
		store_tel.setText(mDetailInfo.getStringValue(JobOfferInfo.Element.business_tel));
		store_addr.setText(mDetailInfo.getStringValue(JobOfferInfo.Element.business_addr));
		store_home.setText(mDetailInfo.getStringValue(JobOfferInfo.Element.business_site));
		store_intro.setText(mDetailInfo.getStringValue(JobOfferInfo.Element.introduction));
		store_location.setText(mDetailInfo.getStringValue(JobOfferInfo.Element.location));
		store_time.setText(mDetailInfo.getStringValue(JobOfferInfo.Element.business_hours));
		store_part.setText(mDetailInfo.getStringValue(JobOfferInfo.Element.field));
		store_count.setText(mDetailInfo.getStringValue(JobOfferInfo.Element.number));
		store_age.setText(mDetailInfo.getStringValue(JobOfferInfo.Element.age));
		store_exp.setText(mDetailInfo.getStringValue(JobOfferInfo.Element.experience));
		store_date.setText(mDetailInfo.getStringValue(JobOfferInfo.Element.end_dt));
		store_reg_way.setText(mDetailInfo.getStringValue(JobOfferInfo.Element.receipt_type));
		store_email_2.setText(mDetailInfo.getStringValue(JobOfferInfo.Element.to_email));
		store_phone_2.setText(mDetailInfo.getStringValue(JobOfferInfo.Element.to_phone));
		store_name2.setText(mDetailInfo.getStringValue(JobOfferInfo.Element.to_name));
		detail.setText(mDetailInfo.getStringValue(JobOfferInfo.Element.detail));
		
		// An employ_type of 0 shows store_type_1, and any other value, such as 1 or 5, shows
		// store_type_2.
		int type = mDetailInfo.getIntegerValue(JobOfferInfo.Element.employ_type);
		store_type.setText(type == 0 ? getString(R.string.store_type_1) : getString(R.string.store_type_2));
		
		String strGen;
		// The gender is stored as a string and parsed to an int: 0 means no rule, 1 means male,
		// and any other number, e.g. 2, means female.
		switch(Integer.valueOf(mDetailInfo.getStringValue(JobOfferInfo.Element.gender))) {
		case 0:
			strGen = getString(R.string.store_no_rule);
			break;
		case 1:
			strGen = getString(R.string.store_male);
			break;
		default:
			strGen = getString(R.string.store_female);
			break;
		}
		
		store_gender.setText(strGen);
		
		// edit/delete buttons only for the owner of the offer
		if(mUserData.getBusinessIdx() != mDetailInfo.getIntegerValue(UserDataSet.Element.business_idx) ) {
			findViewById(R.id.btn_layer).setVisibility(View.GONE);
		}
	}

	@Override
	public void onServerResultComplete(HttpRequestAsyncTask task, int reqCode, int result, Object resultData) {
		// Replies are told apart only by the request id given when each RequestDialog was built.
		switch(reqCode) {
		case RequestID.ID_JOB_OFFER_REQ_DETAIL:
			try {
				String data = resultData.toString();
				// The reply must be a JSON object with an object under "data"; if parsing fails
				// the stack trace is printed and the views keep their empty state.
				JSONObject json = new JSONObject(data).getJSONObject("data");
				mDetailInfo.setData(json);
				showJobOfferDetail();
			} catch(JSONException e) {
				e.printStackTrace();
			}
			break;
			
		case RequestID.ID_JOB_OFFER_REQ_DELETE:
			String data = resultData.toString();
			try {
				JSONObject json = new JSONObject(data);
				// Only a "result" of exactly "success" closes the screen; any other value, or a
				// parse error below, shows the failure toast and leaves the screen open.
				if(json.getString("result").equals("success")) {
					Toast.makeText(this, R.string.job_deleted, Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(this, R.string.job_delete_fail, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.job_delete_fail, Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	@Override
	public void onErrorMessage(HttpRequestAsyncTask task, int reqid, int result, String errormsg) {}
	
	/**
	 * Builds a DIAL intent with a tel: URI from the trimmed text, e.g. "02-123-4567" gives
	 * tel:02-123-4567. DIAL opens the dialer with the number filled in and does not place the
	 * call.
	 */
	View.OnClickListener mCallClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			TextView tv = (TextView)v;
			String number = tv.getText().toString().trim();

			Intent intent = new Intent();
			intent.setAction("android.intent.action.DIAL");
			Uri data = Uri.parse("tel:"+number);
			intent.setData(data);
			startActivity(intent);
		}
	};

	/**
	 * Handles the edit and delete buttons set up in init.
	 */
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()) {
		case R.id.btn_edit:
			// finish() removes this screen, so leaving the editor does not return to the old
			// details.
			Intent intent = new Intent(this, EditJobOfferActivity.class);
			intent.putExtra("DETAIL_INDEX", mItemIdx);
			startActivity(intent);
			finish();
			break;
			
		case R.id.btn_delete:
			// The buttons are identified by their string resource ids, and the listener below
			// receives one of those ids.
			CommonDialogTextType popup = new CommonDialogTextType(this, getString(R.string.job_offer_delete),
					new int[] {R.string.common_cancel, R.string.common_confirm});
			
			popup.addTextView(getString(R.string.job_offer_delete_desc), R.color.lightgray, 15);
			
			popup.setDialogButtonOnClickListener(new BaseVariableDialog.DialogButtonOnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int stringresid) {
					// Only the confirm button sends the delete; cancel does nothing more here.
					if(stringresid == R.string.common_confirm) {
						ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
						data.add(new BasicNameValuePair("idx",  Integer.toString(mItemIdx)));

						// 259: job delete request
						mRequestDialog = new RequestDialog(DetailJobOfferActivity.this, DetailJobOfferActivity.this, 
								ServerAPI.requestJobDelete(), data, RequestID.ID_JOB_OFFER_REQ_DELETE);
						// mRequestDialog is replaced by this delete request; its reply is handled
						// in the ID_JOB_OFFER_REQ_DELETE branch of onServerResultComplete.
						mRequestDialog.show();
					}
				}
			});
			
			popup.show();
			
			break;
		}
		
	}
}
