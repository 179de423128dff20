/*
 * Shows the text asset "ImageWarning" as a guide screen. ReadTextAssetAsynkTask reads the asset,
 * and its success callback passes the text to setTerm, which puts it in the text view. On failure
 * the callback does nothing, so the view keeps whatever the layout defines.
 */
package kr.co.galdera.ddm.main.wholesale;

import android.os.Bundle;
import android.widget.TextView;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.utils.ReadTextAssetAsynkTask;

public class ProductAddGuideActivity extends TitleBarActivity{
	
	private String TAG = "["+getClass().getSimpleName()+"]";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_service_usage_activity);
		setTitleBarTitleName(getString(R.string.seller_add_guide_title));
		new ReadTextAssetAsynkTask(this, "ImageWarning", new ReadTextAssetAsynkTask.OnReadCompleteListener() {
			@Override
			public void onSuccess(String result) {
				setTerm(result);
			}
			
			@Override
			public void onFail(String msg) {
				
			}
		}).execute(new Object());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
	
	private void setTerm(String result){
		TextView tv = (TextView) findViewById(R.id.service_usage_textview);
		tv.setText(result);
	}
}
