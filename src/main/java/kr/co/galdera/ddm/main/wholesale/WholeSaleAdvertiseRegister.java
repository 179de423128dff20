/*
 * Shows the signup screen for one wholesale ad type, picked by the int extra "KEY_TITLE", which
 * defaults to 0. That index picks the title from the wholesale_ad_title string array and the names
 * of the help image and help text in assets. The image is set right away. The text is read by an
 * async task and put into the description view when it arrives. Both buttons open a follow-up
 * screen and pass the same index on, so the whole flow stays on one ad type.
 */
package kr.co.galdera.ddm.main.wholesale;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.utils.ReadTextAssetAsynkTask;
import kr.co.galdera.ddm.utils.Utils;

/**
 * 광고 신청하기 Activity
 */
public class WholeSaleAdvertiseRegister extends TitleBarActivity implements View.OnClickListener {

	private Button mReqListBtn, mReqBtn;
	private TextView mTitle;

	/**
	 * Ad type index, 0 to 4 in the help switch below; it is used as an array index and is
	 * forwarded to the request screens.
	 */
	private int mType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertise_register);

		Intent intent = getIntent();
		// Without the extra the screen falls back to type 0.
		if (intent != null && intent.hasExtra("KEY_TITLE")) {
			mType = intent.getIntExtra("KEY_TITLE", 0);
		}

		TextView title = (TextView) findViewById(R.id.advertise_title);
		String[] array = getResources().getStringArray(R.array.wholesale_ad_title);
		// The index reads the title array directly, so it must be below the array length or this
		// line throws.
		title.setText(array[mType]);

		setTitleBarTitleName(array[mType]);
		mReqListBtn = (Button) findViewById(R.id.advertise_request_list_btn);
		mReqListBtn.setOnClickListener(this);

		mReqBtn = (Button) findViewById(R.id.advertise_request_btn);
		mReqBtn.setOnClickListener(this);

		String asset = null;
		String guidepath = null;
		ImageView guide = (ImageView) findViewById(R.id.help_guide);

		// Each type names a text asset and a PNG with the same base name; for example type 2 gives
		// "BmPlus2Help" and "BmPlus2Help.png".
		switch (mType) {
			case 0:
				asset = "BmTopHelp";
				guidepath = "BmTopHelp.png";
				break;
			case 1:
				asset = "BmPlus1Help";
				guidepath = "BmPlus1Help.png";
				break;
			case 2:
				asset = "BmPlus2Help";
				guidepath = "BmPlus2Help.png";
				break;
			case 3:
				asset = "BmStylistHelp";
				guidepath = "BmStylistHelp.png";
				break;
			case 4:
				asset = "BmStockHelp";
				guidepath = "BmStockHelp.png";
				break;
		}

		guide.setImageBitmap(Utils.getAssetsBitmapRead(this, guidepath));

        // The help text loads off the UI thread and showHelp runs only on success; on failure the
        // description keeps its layout text.
        new ReadTextAssetAsynkTask(this, asset, new ReadTextAssetAsynkTask.OnReadCompleteListener() {
			@Override
			public void onSuccess(String content) {
				showHelp(content);
			}

			@Override
			public void onFail(String errorMessage) {

			}
		}).execute(new Object());
	}
	@Override
	public void onClick(View v) {
		// Both buttons share this listener, so the branch is chosen by view id.
		switch (v.getId()) {
			case R.id.advertise_request_list_btn:
				showRequestList();
				break;
			case R.id.advertise_request_btn:
				showRequestScreen();
				break;
		}
	}

	/**
	 * Passes the type under the same "KEY_TITLE" key this screen reads, so the list shows the same
	 * ad type.
	 */
	private void showRequestList() {
		Intent intent = new Intent(this, WholeSaleADRequestList.class);
		intent.putExtra("KEY_TITLE", mType);
        startActivity(intent);
	}

	/**
	 * Opens the request form for the current type, using the same key as the list screen.
	 */
	private void showRequestScreen() {
		Intent intent = new Intent(this, WholeSaleADRequest.class);
		intent.putExtra("KEY_TITLE", mType);
		startActivity(intent);
	}

    private void showHelp(String content) {
        TextView help = (TextView) findViewById(R.id.detail_item_desc_text);
        help.setText(content);
    }

}
