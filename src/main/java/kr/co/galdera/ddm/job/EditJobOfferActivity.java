/*
 * Builds a form for posting a job offer, or for editing an existing one when the starting intent
 * carries a DETAIL_INDEX. init fills the shop fields from the signed-in session and sets defaults;
 * in edit mode it also requests the offer's detail, and onServerResultComplete copies the reply
 * into the form through showJobOfferDetail. Pressing the request button gathers every field into a
 * JobOfferInfo, URL-encodes it as one payload parameter and sends it to the add or edit endpoint
 * chosen by mOfferIdx. The add and edit replies close the screen on success or show a failure
 * toast.
 */
package kr.co.galdera.ddm.job;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import kr.co.galdera.ddm.DDMApplication;
import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.dataset.JobOfferInfo;
import kr.co.galdera.ddm.dataset.JobOfferInfo.Element;
import kr.co.galdera.ddm.dataset.response.BizDataSet;
import kr.co.galdera.ddm.dataset.response.UserDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EditJobOfferActivity extends TitleBarActivity implements View.OnClickListener, ServerUtils.OnQueryProcessListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Request ids are passed to each RequestDialog and handed back in onServerResultComplete,
	 * where they select how the reply is parsed.
	 */
	private static final int REQID_JOB_ADD = RequestID.ID_JOB_OFFER_REQ_ADD;
	private static final int REQID_JOB_DETAIL = RequestID.ID_JOB_OFFER_REQ_DETAIL;
	private static final int REQID_JOB_EDIT = RequestID.ID_JOB_OFFER_REQ_EDIT;

	private RequestDialog mRequestDialog;
	private Button btn_request;
	private EditText detail;

	/**
	 * -1 means a new offer. Any other value is the offer index read from the DETAIL_INDEX extra,
	 * and it decides both the detail request in init and the edit endpoint in requestAddJob.
	 */
	private int mOfferIdx = -1;

	private TextView store_name;
	private EditText store_tel;
	private EditText store_addr;
	private EditText store_home;
	private EditText store_intro;
	private EditText store_title;
	private EditText store_location;
	private EditText store_part;
	private EditText store_count;
	private EditText store_age;
	private EditText store_exp;
	/**
	 * Besides its shown text, its tag holds the chosen date in milliseconds. The tag is set only
	 * through setTime, and the date picker reads it back.
	 */
	private TextView store_date;
	
	private RadioButton store_type_1;
	private RadioButton store_type_2;
	/**
	 * Two sets are kept exclusive by onCheckedChanged: store_type_1 and store_type_2 for
	 * employment type, and store_no_rule, store_male and store_female for gender.
	 */
	private RadioButton store_no_rule;
	private RadioButton store_male;
	private RadioButton store_female;

	private EditText store_time;

	private EditText store_reg_way;
	private EditText store_email_2;
	private EditText store_phone_2;
	private EditText store_name2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_job_offer);
		
		init();
	}
	
	private void init(){
		setTitleBarMode(TitleBarMode.BACK_BTN);

		// Both come from the current session, so init needs a signed-in user with business data.
		// They fill the shop name, phone, address and home page fields.
		BizDataSet bizData = DDMApplication.getInstance().getSession().getUserInfo().getBusinessDataSet();
		UserDataSet userData = DDMApplication.getInstance().getSession().getUserInfo().getUserDataSet();

		((TextView) findViewById(R.id.common_titlebar_titletext)).setText(R.string.job_offer_title);

		btn_request = (Button) findViewById(R.id.btn_request);
		btn_request.setOnClickListener(this);
		
		store_name = (TextView) findViewById(R.id.store_name);
		store_name.setText(bizData.getCorporateName());
		
		store_tel = (EditText) findViewById(R.id.store_tel);
		// The formatter is added before setText, so the session phone number is formatted too. The
		// field is then disabled, as is the address below, so both keep the profile values.
		store_tel.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		store_tel.setText(userData.getPhoneNum());
		store_tel.setEnabled(false);
		
		store_addr = (EditText) findViewById(R.id.store_addr);
		store_addr.setText(bizData.getCorporateAddr());
		store_addr.setEnabled(false);
		
		store_home = (EditText) findViewById(R.id.store_home);
		store_home.setText(bizData.getStringValue(BizDataSet.Element.site_url));
		
		store_intro = (EditText) findViewById(R.id.store_intro);
		
		store_title = (EditText) findViewById(R.id.store_title);
		
		store_location = (EditText) findViewById(R.id.store_location);
		store_time = (EditText) findViewById(R.id.store_time);
		store_part = (EditText) findViewById(R.id.store_part);
		store_count = (EditText) findViewById(R.id.store_count);
		store_age = (EditText) findViewById(R.id.store_age);
		store_exp = (EditText) findViewById(R.id.store_exp);
		store_date = (TextView) findViewById(R.id.store_date);
		// Defaults the deadline to today and stores the tag, so the click handler below finds a
		// Long to read on its first use.
		setTime(store_date, Calendar.getInstance().getTimeInMillis());
		store_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Date counts its year from 1900 and its month from 0, which matches DatePicker's
				// zero-based month; for example, a tag on the 5th of March gives the picker
				// year+1900, month 2 and day 5.
				Date start = new Date((Long)store_date.getTag());
				new DatePickerDialog(EditJobOfferActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// The new date is midnight local time on the picked day; only the day
						// matters, since setTime shows yyyy-MM-dd.
						Date newStart = new Date(year-1900, monthOfYear, dayOfMonth);
						setTime(store_date, newStart.getTime());
					}
				}, start.getYear() + 1900, start.getMonth(), start.getDate()).show();
			}
		});

		store_reg_way = (EditText) findViewById(R.id.store_reg_way);
		store_email_2 = (EditText) findViewById(R.id.store_email_2);
		store_phone_2 = (EditText) findViewById(R.id.store_phone_2);
		store_phone_2.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		store_name2 = (EditText) findViewById(R.id.store_name2);
		detail = (EditText) findViewById(R.id.detail);
		
		store_type_1 = (RadioButton) findViewById(R.id.store_type_1);
		store_type_1.setOnCheckedChangeListener(this);
		store_type_2 = (RadioButton) findViewById(R.id.store_type_2);
		store_type_2.setOnCheckedChangeListener(this);
		// These are checked after the listeners are attached, so the default selection runs
		// through onCheckedChanged and clears its partners as a user tap would.
		store_type_1.setChecked(true);
		
		store_no_rule = (RadioButton) findViewById(R.id.store_no_rule);
		store_no_rule.setOnCheckedChangeListener(this);
		store_male = (RadioButton) findViewById(R.id.store_male);
		store_male.setOnCheckedChangeListener(this);
		store_female = (RadioButton) findViewById(R.id.store_female);
		store_female.setOnCheckedChangeListener(this);
		store_no_rule.setChecked(true);
		
		// In edit mode the form is filled later, when the detail reply arrives, which overwrites
		// the session values set above; the button is also relabelled for editing.
		mOfferIdx = getIntent().getIntExtra("DETAIL_INDEX", -1);
		if(mOfferIdx != -1){
			ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("idx", Integer.toString(mOfferIdx)));
			mRequestDialog = new RequestDialog(this, this, ServerAPI.requestJobDetail(), data, REQID_JOB_DETAIL);
			mRequestDialog.show();
			
			btn_request.setText(R.string.store_edit_job);
		}
	}
	
	private void setTime(TextView tv, long time){
    	Date date = new Date(time);
    	// The raw millis go in the tag for the date picker, while the formatted text is what
    	// requestAddJob later sends as end_dt.
    	tv.setTag((Long)time);
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String format = dateFormat.format(date);
		tv.setText(format);
    }
	
	/**
	 * Serves both add and edit. Every form field is copied into a JobOfferInfo; then idx is added
	 * when editing, or the locally stored business index when adding.
	 */
	private void requestAddJob(){
		JobOfferInfo addInfo = new JobOfferInfo();
		
		addInfo.addValue(Element.business_tel, store_tel.getText().toString());
		addInfo.addValue(Element.business_site, store_home.getText().toString());
		addInfo.addValue(Element.business_addr, store_addr.getText().toString());
		addInfo.addValue(Element.title, store_title.getText().toString());
		addInfo.addValue(Element.business_hours, store_time.getText().toString());
		addInfo.addValue(Element.location, store_location.getText().toString());
		addInfo.addValue(Element.introduction, store_intro.getText().toString());
		addInfo.addValue(Element.field, store_part.getText().toString());
		// employ_type is 0 for store_type_1 and 1 otherwise. gender is 0 for no preference, 1 for
		// male and 2 for female, the same codes that showJobOfferDetail reads back.
		addInfo.addValue(Element.employ_type, store_type_1.isChecked()?0:1);
		addInfo.addValue(Element.gender, store_no_rule.isChecked()?0:((store_male.isChecked())?1:2));
		addInfo.addValue(Element.number, store_count.getText().toString());
		addInfo.addValue(Element.age, store_age.getText().toString());
		addInfo.addValue(Element.experience, store_exp.getText().toString());
		addInfo.addValue(Element.end_dt, store_date.getText().toString());
		addInfo.addValue(Element.detail, detail.getText().toString());
		addInfo.addValue(Element.receipt_type, store_reg_way.getText().toString());
		addInfo.addValue(Element.to_email, store_email_2.getText().toString());
		addInfo.addValue(Element.to_phone, store_phone_2.getText().toString());
		addInfo.addValue(Element.to_name, store_name2.getText().toString());
		
		if(mOfferIdx != -1){
			addInfo.addValue(Element.idx, mOfferIdx);
		}else{
			int idx = DbManager.getInstance().getUserBusinessIdx(this);
			addInfo.addValue(Element.business_idx, idx);
		}
		
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		// The whole offer travels as one URL-encoded string under the payload key.
		post.add(new BasicNameValuePair("payload", urlEncode(addInfo.toString())));
		
		if(mOfferIdx != -1){
			mRequestDialog = new RequestDialog(this, this, ServerAPI.requestJobEdit(), post, REQID_JOB_EDIT);
		}else{
			mRequestDialog = new RequestDialog(this, this, ServerAPI.requestJobAdd(), post, REQID_JOB_ADD);
		}
		mRequestDialog.show();
	}

	/**
	 * Returns the UTF-8 form encoding of post; for example, a space becomes + and each UTF-8 byte
	 * of a non-ASCII character becomes %XX. UTF-8 is required on every Java platform, so the null
	 * return after the catch is not reached in practice.
	 */
	private String urlEncode(String post) {
		String str = null;
		try {
			str = URLEncoder.encode(post, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_request:
			requestAddJob();
			break;
		default:
			break;
		}
	}

	@Override
	public void onServerLoadingStart(int requestid) {
	}

	@Override
	public void onServerLoadingEnd(int requestid) {
	}

	/**
	 * Copies a fetched offer into the form. It runs only from the detail reply and overwrites the
	 * session values and defaults set in init.
	 */
	private void showJobOfferDetail(JobOfferInfo editInfo) {
		store_name.setText(editInfo.getStringValue(Element.business_name));
		store_tel.setText(editInfo.getStringValue(Element.business_tel));
		store_addr.setText(editInfo.getStringValue(Element.business_addr));
		store_home.setText(editInfo.getStringValue(Element.business_site));
		store_intro.setText(editInfo.getStringValue(Element.introduction));
		store_location.setText(editInfo.getStringValue(Element.location));
		store_time.setText(editInfo.getStringValue(Element.business_hours));
		store_part.setText(editInfo.getStringValue(Element.field));
		store_count.setText(editInfo.getStringValue(Element.number));
		store_age.setText(editInfo.getStringValue(Element.age));
		store_exp.setText(editInfo.getStringValue(Element.experience));
		String endDt = editInfo.getStringValue(Element.end_dt);
		if(endDt != null && endDt.length() != 0){
			// Removes every character that is not a digit or a dot, so a hyphen-separated
			// year-month-day string becomes eight digits, read as year, month and day from
			// positions 0-4, 4-6 and 6-8.
			endDt = endDt.replaceAll("[^\\d.]", "");
			// The Date starts at the current moment, so only the year, month and day are replaced
			// and the time of day is the current one. The day goes to 1 first, so that today's 31st
			// does not roll a shorter month over into the next.
			Date date = new Date();
			date.setDate(1);
			String year = endDt.substring(0, 4);
			String month = endDt.substring(4, 6);
			String day = endDt.substring(6, 8);
			date.setYear(Integer.valueOf(year) - 1900);
			date.setMonth(Integer.valueOf(month) - 1);
			date.setDate(Integer.valueOf(day));
			setTime(store_date, date.getTime());
		}
		store_reg_way.setText(editInfo.getStringValue(Element.receipt_type));
		store_email_2.setText(editInfo.getStringValue(Element.to_email));
		store_phone_2.setText(editInfo.getStringValue(Element.to_phone));
		store_name2.setText(editInfo.getStringValue(Element.to_name));
		detail.setText(editInfo.getStringValue(Element.detail));
		store_title.setText(editInfo.getStringValue(Element.title));
		
		// Setting the matching radio button fires onCheckedChanged, which unchecks the others, so
		// the defaults from init are replaced rather than left checked alongside.
		int type = editInfo.getIntegerValue(Element.employ_type);
		if(type == 0){
			store_type_1.setChecked(true);
		}else{
			store_type_2.setChecked(true);
		}
		
		// Gender arrives as a string and is parsed: 0 checks no preference, 1 checks male, and any
		// other number checks female.
		int gender = Integer.valueOf(editInfo.getStringValue(Element.gender));
		if(gender == 0){
			store_no_rule.setChecked(true);
		}else if(gender == 1){
			store_male.setChecked(true);
		}else{
			store_female.setChecked(true);
		}
	}

	/**
	 * Dispatches on the request id. Add and edit succeed only when the reply's result field is the
	 * string success, which shows a toast and closes the screen. Any other value, or JSON that
	 * fails to parse, shows the matching failure toast and leaves the form open.
	 */
	@Override
	public void onServerResultComplete(HttpRequestAsyncTask task, int requestid, int resultType, Object resultData) {
		switch (requestid) {
		case REQID_JOB_ADD:
			try {
				String raw = resultData.toString();
				if (new JSONObject(raw).getString("result").equals("success")) {
					Toast.makeText(this, R.string.store_regist_done, Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(this, R.string.store_regist_fail, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.store_regist_fail, Toast.LENGTH_LONG).show();
			}
			break;
		case REQID_JOB_EDIT:
			try {
				String raw = resultData.toString();
				if (new JSONObject(raw).getString("result").equals("success")) {
					Toast.makeText(this, R.string.job_edited, Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(this, R.string.job_edited_fail, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.job_edited_fail, Toast.LENGTH_LONG).show();
			}
			break;
		case REQID_JOB_DETAIL:
			try {
				String raw = resultData.toString();
				// The detail sits under data. If parsing fails, the error is only logged and the
				// form keeps its defaults.
				JSONObject json = new JSONObject(raw).getJSONObject("data");
				
				JobOfferInfo editInfo = new JobOfferInfo();
				editInfo.setData(json);
				showJobOfferDetail(editInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onErrorMessage(HttpRequestAsyncTask task, int requestid, int errorCount, String mErrorMessage) {
	}

	// 고용 형태/성별 라디오 버튼 선택 시 나머지 해제
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only a newly checked button acts. The unchecks it makes fire this listener again with
		// isChecked false and are ignored, which keeps the calls from looping.
		if(isChecked){
			switch(buttonView.getId()){
			case R.id.store_type_1:
				store_type_2.setChecked(false);
				break;
			case R.id.store_type_2:
				store_type_1.setChecked(false);
				break;
			case R.id.store_no_rule:
				store_male.setChecked(false);
				store_female.setChecked(false);
				break;
			case R.id.store_male:
				store_female.setChecked(false);
				store_no_rule.setChecked(false);
				break;
			case R.id.store_female:
				store_male.setChecked(false);
				store_no_rule.setChecked(false);
				break;
			default:
				break;
			}
		}
	}
}
