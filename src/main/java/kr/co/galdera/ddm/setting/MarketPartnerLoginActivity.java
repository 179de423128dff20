/*
 * Shows a titled login screen with an id field, a password field and a login button. onCreate
 * keeps references to both fields and registers this activity as the button's listener; the click
 * handler matches the login button id and then returns.
 */
package kr.co.galdera.ddm.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.TitleBarActivity;

public class MarketPartnerLoginActivity extends TitleBarActivity implements
		View.OnClickListener {

	private String TAG = "[" + getClass().getSimpleName() + "]";

	/** 입력한 아이디 텍스트. */
	private EditText mUserId = null;
	/** 입력한 패스워드 텍스트. */
	private EditText mUserPw = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_market_partner_login_activity);
		setTitleBarTitleName(getString(R.string.martketpartnerlogin_title));

		// Both fields are kept as members so that a click handler can read their text later.
		this.mUserId = (EditText) findViewById(R.id.activity_login_input_id);
		this.mUserPw = (EditText) findViewById(R.id.activity_login_input_password);

		Button loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			break;
		}
	}

}
