/*
 * Settings screen: it builds a menu of buttons and checkboxes, and one onClick switch sends each
 * click to another screen, a dialog, a preference write or logout. Do-not-disturb start and end
 * times are kept in Preference as "HH:MM" strings. getStartTime and getEndTime read them, falling
 * back to the clock time in mTime. setStartPicker and setEndPicker parse them into two reused
 * TimePickerDialogs, whose listeners save the chosen time and refresh the labels. onCreate must
 * build both pickers before any time label is clicked, because onClick shows them without a null
 * check.
 */
package kr.co.galdera.ddm.setting;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;

import kr.co.galdera.ddm.DDMApplication;
import kr.co.galdera.ddm.MainActivity;
import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.dialog.CommonDialogRadioType;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.log.Logger;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.preferences.Preference;
import kr.co.galdera.ddm.session.Session;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SettingActivity extends TitleBarActivity implements View.OnClickListener {
	private String TAG = "[" + getClass().getSimpleName() + "]";
	private TextView mStartTime = null;
	private TextView mEndTime = null;
	private CheckBox mAlarmChkbox = null;
	private CheckBox mDoNotDisturb = null;
	private TimePickerDialog mPickerDialogStart = null;
	private TimePickerDialog mPickerDialogEnd = null;
	/**
	 * Captured once when the activity is constructed and never refreshed, so every "current time"
	 * fallback uses the creation time, not the moment of a click.
	 */
	private Calendar mTime = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_activity);

		// Only the presence of the extra matters and its value is never read; any other caller
		// gets the retail title bar.
		if (getIntent().hasExtra("KEY_FROM_WHOLESALE")) {
			setTitleBarMode(TitleBarActivity.TitleBarMode.WHOLESALE);
		} else {
			setTitleBarMode(TitleBarActivity.TitleBarMode.RETAIL);
		}

		setTitleBarTitleName(null);
		setTitlebarMenutitle(getString(R.string.setting_title));

		// The pickers are created here, before init() assigns mStartTime and mEndTime, so those
		// labels can still be null at this point; the time listeners check for null before
		// updating them.
		String time = getStartTime();
		setStartPicker(time);

		time = getEndTime();
		setEndPicker(time);

		init();
		notiOff();
	}

	private void init() {
		Session session = DDMApplication.getInstance().getSession();
		// Read once here to decide whether the account button is shown; retail users never see it.
		boolean isRetail = session.getUserInfo().getUserDataSet().isRetail();

		// 내정보 관리
		Button myInfoMgrBtn = (Button) this.findViewById(R.id.my_info_mgr);
		myInfoMgrBtn.setOnClickListener(this);

		// 마켓 업체 로그인
		Button partnerLoginBtn = (Button) this.findViewById(R.id.partner_login);
		partnerLoginBtn.setOnClickListener(this);
		// Hidden for every user regardless of role, while its click listener stays attached.
		partnerLoginBtn.setVisibility(View.GONE);

		// 서비스제공자 인증 View
		Button svcProviderAuthBtn = (Button) this
				.findViewById(R.id.svc_provider_auth);
		svcProviderAuthBtn.setOnClickListener(this);
		
		// 내계좌
		Button myAccountBtn = (Button) this.findViewById(R.id.my_account);
		myAccountBtn.setOnClickListener(this);
		if (isRetail) {
			myAccountBtn.setVisibility(View.GONE);
		}

		// 앱 버전
		Button appVerBtn = (Button) this.findViewById(R.id.app_ver);
		appVerBtn.setOnClickListener(this);
		
		//나의 도메인 딜
		LinearLayout domainDeal = (LinearLayout) findViewById(R.id.my_domain_deal);
		domainDeal.setOnClickListener(this);
		domainDeal.setVisibility(View.GONE);

		// 샘플 서비스 설정
		Button sampleServiceBtn = (Button) this.findViewById(R.id.sample_service);
		sampleServiceBtn.setOnClickListener(this);
		sampleServiceBtn.setVisibility(View.GONE);

		// 알림수신 동의 체크박스
		mAlarmChkbox = (CheckBox) this.findViewById(R.id.alarm_recv_chkbox);
		mAlarmChkbox.setOnClickListener(this);
		// Checkbox states are restored from Preference here, and onClick writes them back.
		mAlarmChkbox.setChecked(Preference.getAlarmCheckBox(this));

		// 방해금지 체크박스
		mDoNotDisturb = (CheckBox) this.findViewById(R.id.do_not_disturb_chkbox);
		mDoNotDisturb.setOnClickListener(this);
		mDoNotDisturb.setChecked(Preference.getDoNotDisturbCheckBox(this));

		// 방해금지 시작시간 선택
		mStartTime = (TextView) this.findViewById(R.id.start_time);
		mStartTime.setOnClickListener(this);
		// Shows the stored value as is; a value that was never set falls back to unpadded clock
		// time, so 9:05 appears as "9:5".
		mStartTime.setText(getStartTime());

		// 방해금지 종료시간 선택
		mEndTime = (TextView) this.findViewById(R.id.end_time);
		mEndTime.setOnClickListener(this);
		mEndTime.setText(getEndTime());

		// 공지사항
		Button noticeBtn = (Button) this.findViewById(R.id.notice);
		noticeBtn.setOnClickListener(this);

		// 문의하기
		Button qnaBtn = (Button) this.findViewById(R.id.qna);
		qnaBtn.setOnClickListener(this);

		// 서비스 이용약관
		Button serviceUsageBtn = (Button) this.findViewById(R.id.service_usage);
		serviceUsageBtn.setOnClickListener(this);

		// 로그아웃
		Button logoutBtn = (Button) this.findViewById(R.id.logout);
		logoutBtn.setOnClickListener(this);
	}

	/**
	 * Runs when the user confirms the start picker. It zero-pads both fields to "HH:MM" (hour 7,
	 * minute 5 become "07:05"), saves the string, then updates the label. setStartPicker's
	 * substring(0,2) and substring(3,5) rely on this fixed two-digit layout.
	 */
	private TimePickerDialog.OnTimeSetListener mStartTimeListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			Logger.Debug(TAG, "hourOfDay = " + hourOfDay + ", minute = "
					+ minute);
			String hour, min;

			if (hourOfDay < 10) {
				hour = "0" + hourOfDay;
			} else {
				hour = "" + hourOfDay;
			}

			if (minute < 10) {
				min = "0" + minute;
			} else {
				min = "" + minute;
			}

			// 방해금지 시작시간 Preference 저장
			Preference.setDoNotDisturbStartTime(SettingActivity.this, hour
					+ ":" + min);

			if (mStartTime != null) {
				mStartTime.setText(hour + ":" + min);
			}
		}
	};

	/**
	 * Same steps as the start listener, but with the end-time preference key and the end label.
	 */
	private TimePickerDialog.OnTimeSetListener mEndTimeListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			Logger.Debug(TAG, "hourOfDay = " + hourOfDay + ", minute = "
					+ minute);
			String hour, min;

			if (hourOfDay < 10) {
				hour = "0" + hourOfDay;
			} else {
				hour = "" + hourOfDay;
			}

			if (minute < 10) {
				min = "0" + minute;
			} else {
				min = "" + minute;
			}

			// 방해금지 종료시간 Preference 저장
			Preference.setDoNotDisturbEndTime(SettingActivity.this, hour + ":"
					+ min);

			if (mEndTime != null) {
				mEndTime.setText(hour + ":" + min);
			}
		}
	};

	/**
	 * Parses "HH:MM" from fixed offsets; any other shape throws and falls back to mTime. For
	 * example, "9:5" fails at parseInt("9:") and "12:5" fails at substring(3,5), and both end in
	 * the catch. The dialog is built once and afterwards only repositioned with updateTime, so one
	 * instance and one listener are reused.
	 */
	private void setStartPicker(String time) {
		int hour, min;
		try {
			hour = Integer.parseInt(time.substring(0, 2));
			min = Integer.parseInt(time.substring(3, 5));
		} catch (Exception e) {
			hour = mTime.get(Calendar.HOUR_OF_DAY);
			min = mTime.get(Calendar.MINUTE);
		}
		if (mPickerDialogStart == null) {
			mPickerDialogStart = new TimePickerDialog(this, mStartTimeListener,
					hour, min, true);
		} else {
			mPickerDialogStart.updateTime(hour, min);
		}
	}

	/**
	 * Mirror of setStartPicker for the end-time dialog, with the same parsing and fallback.
	 */
	private void setEndPicker(String time) {
		int hour, min;
		try {
			hour = Integer.parseInt(time.substring(0, 2));
			min = Integer.parseInt(time.substring(3, 5));
		} catch (Exception e) {
			hour = mTime.get(Calendar.HOUR_OF_DAY);
			min = mTime.get(Calendar.MINUTE);
		}
		if (mPickerDialogEnd == null) {
			mPickerDialogEnd = new TimePickerDialog(this, mEndTimeListener,
					hour, min, true);
		} else {
			mPickerDialogEnd.updateTime(hour, min);
		}
	}

	/**
	 * Never returns null or empty, because TextUtils.isEmpty catches both and substitutes the
	 * clock time. Callers can therefore take substrings without a null check, but the fallback is
	 * not zero-padded.
	 */
	private String getStartTime() {
		String time = Preference.getDoNotDisturbStartTime(this);

		// 설정값이 없으면 현재 시간을 출력
		if (TextUtils.isEmpty(time)) {
			time = mTime.get(Calendar.HOUR_OF_DAY) + ":"
					+ mTime.get(Calendar.MINUTE);
		}

		return time;
	}

	/**
	 * Same fallback rule as getStartTime, applied to the end time.
	 */
	private String getEndTime() {
		String time = Preference.getDoNotDisturbEndTime(this);

		// 설정값이 없으면 현재 시간을 출력
		if (TextUtils.isEmpty(time)) {
			time = mTime.get(Calendar.HOUR_OF_DAY) + ":"
					+ mTime.get(Calendar.MINUTE);
		}

		return time;
	}

	private void notiOff() {
		if (mDoNotDisturb != null && !mDoNotDisturb.isChecked()) {
		}
	}

	/**
	 * Ends the session, then starts MainActivity with NEW_TASK | CLEAR_TASK so the whole task,
	 * this screen included, is cleared and Back cannot return to settings; finish() also closes
	 * this activity directly.
	 */
	private void logout() {
		DDMApplication.getInstance().getSession().logout();

		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);

		finish();
	}

	/**
	 * Sends the current member index and the push choice to the server as form fields, with "y"
	 * for on and "n" for off.
	 */
	private void requestAlarm(boolean set) {
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		post.add(new BasicNameValuePair("member_idx", Integer.toString(DbManager.getInstance().getUserMemberIdx(this))));
		post.add(new BasicNameValuePair("push", set ? "y" : "n"));
		// 97: push setting update; the choice is already stored locally, so the reply is not read
		ServerUtils.getRequester(this, null, ServerAPI.updatePushSetting(), post, 97).execute(new Object());
	}

	/**
	 * Dispatches on the clicked view's id; ids not listed here fall through and do nothing.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// 내정보 관리
		case R.id.my_info_mgr: {
			Intent intent = new Intent(this, MyInfoMgrActivity.class);
			startActivity(intent);
			break;
		}

		// 서비스 제공자 인증
		case R.id.svc_provider_auth: {
			Intent intent = new Intent(this, ServiceProviderAuthActivity.class);
			startActivity(intent);
			break;
		}

		// 마켓 업체 로그인
		case R.id.partner_login: {
			Intent intent = new Intent(this, MarketPartnerLoginActivity.class);
			startActivity(intent);
			break;
		}

		// 내계좌
		case R.id.my_account: {
			Intent intent = new Intent(this, MyAccountActivity.class);
			startActivity(intent);
			break;
		}

		// 앱버전
		case R.id.app_ver: {
			Intent intent = new Intent(this, AppVerInfoActivity.class);
			startActivity(intent);
			break;
		}

		// 샘플 서비스 설정 레디오 타입 팝업
		case R.id.sample_service: {
			final String[] itemArray = getResources().getStringArray(
					R.array.setting_sample_service);

			// Opens a radio list preselected at the index stored in Preference.
			final CommonDialogRadioType popup = new CommonDialogRadioType<Object>(
					this, getString(R.string.sample_service_popup), itemArray);
			popup.setCheck(Preference.getSampleServiceSet(this), true);
			popup.setDialogListener(new CommonDialogRadioType.DialogRadioTypeListener() {

				@Override
				public void onClick(DialogInterface dialog, int checkedresid,
						int position, Object select) {
					Logger.Debug(TAG, "select position = " + position);
					// Saves the chosen index, then closes the dialog; the switch has only a
					// default branch, so every position dismisses it.
					Preference.setSampleServiceSet(SettingActivity.this,
							position);

					switch (position) {
					default:
						popup.dismiss();
						break;
					}
				}
			});

			popup.show();

			break;
		}

		// 알림수신 동의
		case R.id.alarm_recv_chkbox: {
			CheckBox alarmRecvChkbox = (CheckBox) v;

			// The local preference is written first and the server call is not awaited, so the
			// checkbox and Preference keep the choice whatever the request returns.
			if (alarmRecvChkbox.isChecked()) {
				Preference.setAlarmCheckBox(this, true);
				requestAlarm(true);
			} else {
				Preference.setAlarmCheckBox(this, false);
				requestAlarm(false);
			}

			break;
		}

		// 방해금지
		case R.id.do_not_disturb_chkbox: {
			CheckBox doNotDisturbChkbox = (CheckBox) v;

			// Stored locally only; unlike the alarm checkbox, no server request is sent.
			if (doNotDisturbChkbox.isChecked()) {
				Preference.setDoNotDisturbCheckBox(this, true);
			} else {
				Preference.setDoNotDisturbCheckBox(this, false);
			}

			break;
		}

		// 시작시간 선택 팝업
		case R.id.start_time: {
			// Re-reads the stored time so the dialog opens at the latest saved value. Because
			// show() does not block, the label is set right away to that stored value, and
			// mStartTimeListener replaces it once a time is chosen.
			String startTime = getStartTime();

			setStartPicker(startTime);
			mPickerDialogStart.show();

			TextView startTimeView = (TextView) v;

			startTimeView.setText(startTime);

			break;
		}

		// 종료시간 선택 팝업
		case R.id.end_time: {
			// Same sequence as the start-time case, using the end dialog and the end preference.
			String endTime = getEndTime();

			setEndPicker(endTime);
			mPickerDialogEnd.show();

			TextView endTimeView = (TextView) v;
			endTimeView.setText(endTime);

			break;
		}

		// 공지사항
		case R.id.notice: {
			Intent intent = new Intent(this, NoticeActivity.class);
			startActivity(intent);
			break;
		}

		// 문의하기
		case R.id.qna: {
			// The message/rfc822 type narrows the chooser to email apps, and the recipient,
			// subject and a body template are prefilled.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@mail.example" });
			intent.putExtra(Intent.EXTRA_SUBJECT, "DDM24 문의입니다.");
			intent.putExtra(Intent.EXTRA_TEXT, "# 기본정보 #\n 사용자 아이디 : 아이디\n\n");
			startActivity(Intent.createChooser(intent, "이메일을 선택해 주세요."));
			break;
		}

		// 서비스 이용약관
		case R.id.service_usage: {
			Intent intent = new Intent(this, TermActivity.class);
			startActivity(intent);
			break;
		}

		// 로그아웃
		case R.id.logout: {
			logout();
			break;
		}

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}
}
