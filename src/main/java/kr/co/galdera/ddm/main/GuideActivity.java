/*
 * Chooses between two guide texts from a boolean intent extra, using the retail text when the
 * extra is absent. The close button and the back key both go through closeGuide, which stores the
 * shown flag and then finishes.
 */
package kr.co.galdera.ddm.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.preferences.Preference;
import kr.co.galdera.ddm.utils.Constant;

/**
 * Usage guide shown over the home screen on first start. SellerMainActivity passes
 * KEY_FROM_WHOLESALE for the seller variant; BuyerMainActivity passes nothing. Closing it sets the
 * preference both homes check, so it is shown only once.
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		boolean fromWholesale = getIntent().getBooleanExtra(Constant.KEY_FROM_WHOLESALE, false);

		TextView text = (TextView) findViewById(R.id.guide_text);
		if (fromWholesale) {
			text.setText(R.string.guide_text_wholesale);
		} else {
			text.setText(R.string.guide_text_retail);
		}

		findViewById(R.id.guide_close_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_close_btn:
			closeGuide();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called here, because closeGuide finishes the activity itself; leaving by
		// the back key therefore also records the preference.
		closeGuide();
	}

	private void closeGuide() {
		Preference.setShowedGuideDialog(this, true);
		finish();
	}
}
