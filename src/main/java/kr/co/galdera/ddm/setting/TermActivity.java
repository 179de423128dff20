/*
 * Shows the service terms screen: it reads the text named "Terms" through ReadTextAssetAsynkTask
 * and, on success, puts it into the layout's text view. A failed read is ignored, so the view
 * keeps whatever the layout defines.
 */
package kr.co.galdera.ddm.setting;

import android.os.Bundle;
import android.widget.TextView;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.utils.ReadTextAssetAsynkTask;

public class TermActivity extends TitleBarActivity {

	private String TAG = "[" + getClass().getSimpleName() + "]";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_service_usage_activity);
		setTitleBarTitleName(getString(R.string.serviceusage_title));

		new ReadTextAssetAsynkTask(this, "Terms",
				new ReadTextAssetAsynkTask.OnReadCompleteListener() {

					@Override
					public void onSuccess(String text) {
						setTerm(text);
					}

					@Override
					public void onFail(String message) {
						
					}
				}).execute(new Object());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Only asks the runtime for a garbage collection, which it may ignore.
		System.gc();
	}

	private void setTerm(String term) {
		TextView view = (TextView) findViewById(R.id.service_usage_textview);
		view.setText(term);
	}
}
