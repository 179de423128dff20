/*
 * Shows the profile of a business given by KEY_IDX and lets the user call it or open the dealings
 * with it. Each resume requests the info, and the reply's "data" object fills a RetailInfoDataSet.
 * updateLayout stores that object in mData and writes it into the text views. The two call buttons
 * read their numbers from mData, so they do nothing until a reply has arrived, and confirm opens
 * DealListActivity with the same index.
 */
package kr.co.galdera.ddm.orderlist;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.dataset.RetailInfoDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RetailInfoActivity extends TitleBarActivity implements View.OnClickListener, ServerUtils.OnQueryProcessListener {

	public static final String TAG = "RetailInfoActivity";
	/**
	 * Null until the first successful reply; the call handlers check it before reading numbers.
	 */
	private RetailInfoDataSet mData = null;
	private int mBusinessIdx = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retail_info);
		setTitleBarTitleName(getString(R.string.retail_info_title));

		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent and is sent as order_business_idx.
		mBusinessIdx = intent.getIntExtra("KEY_IDX", 0);

		findViewById(R.id.confirm).setOnClickListener(this);
		TextView telbtn = (TextView) findViewById(R.id.store_tel_btn);
		telbtn.setOnClickListener(this);
		TextView phonebtn = (TextView) findViewById(R.id.store_phone_btn);
		phonebtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Fetched again on every resume, so the shown fields follow the latest server data.
		requestBusinessInfo(mBusinessIdx);
	}
	
	private void requestBusinessInfo(int idx){
		int bizidx = DbManager.getInstance().getUserBusinessIdx(RetailInfoActivity.this);
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		post.add(new BasicNameValuePair("business_idx", Integer.toString(bizidx) ));
		post.add(new BasicNameValuePair("order_business_idx", Integer.toString(idx) ));
		RequestDialog dialog = new RequestDialog(this, this, ServerAPI.requestOrderBizInfo(), post, RequestID.ID_COMPANY_INFO);
		dialog.show();
		
	}
	
	private void updateLayout(RetailInfoDataSet data){
		if(data != null){
			// Stored only when non-null, so a failed parse keeps the earlier data for the call
			// buttons.
			mData = data;
			TextView companyname = (TextView)findViewById(R.id.biz_name);
			companyname.setText(data.getCorporateName());
			TextView storename = (TextView)findViewById(R.id.store_name);
			storename.setText(data.getCorporateName());
			TextView companynum = (TextView)findViewById(R.id.store_number);
			companynum.setText(data.getCorporateNum());
			TextView companyaddress = (TextView)findViewById(R.id.store_address);
			companyaddress.setText(data.getCorporateAddr());
			TextView companytel = (TextView)findViewById(R.id.store_tel);
			companytel.setText(data.getCorporateTelNum());
			TextView companyphone = (TextView)findViewById(R.id.store_phone);
			companyphone.setText(data.getPhoneNum());
			TextView companytag = (TextView)findViewById(R.id.store_tag);
			companytag.setText(data.getTag());
			TextView count = (TextView)findViewById(R.id.retail_info_deal_count);
			// Order count followed by a fixed suffix; for example, 5 shows as "5" plus that
			// suffix.
			count.setText(Integer.toString(data.getOrderCount())+"회");
		}								
	}

	private void call(String num) {
		// A null number skips the call. ACTION_CALL starts the call directly rather than opening
		// the dialer, and if no activity handles it the exception is only logged.
		if(num != null) {
			try {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:"+num));
				startActivity(callIntent);				
			} catch(ActivityNotFoundException activityException) {
				Log.e(TAG, "전화걸기에 실패했습니다", activityException);
			}
		}
	}
	
	public void showDealList() {
		Intent intent = new Intent(this, DealListActivity.class);
		// The same business index is passed on, and DealListActivity reads it into its own
		// mBusinessIdx.
		intent.putExtra("KEY_IDX", mBusinessIdx);
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.confirm:
			showDealList();
			break;
		case R.id.store_tel_btn:
			// The null check covers clicks made before the info has loaded.
			call(mData != null ? mData.getCorporateTelNum() : null);
			break;
		case R.id.store_phone_btn:
			call(mData != null ? mData.getPhoneNum() : null);
			break;
		}
	}

	@Override
	public void onServerLoadingStart(int requestId) {

	}

	@Override
	public void onServerLoadingEnd(int requestId) {
		
	}

	
	@Override
	public void onServerResultComplete(HttpRequestAsyncTask task, int requestId, int httpResult, Object resultData) 
	{
		switch(httpResult)
		{
		case HttpURLConnection.HTTP_OK:
			String resultString = resultData.toString();
			
			if(Utils.isVaildJson(resultString) == true)
			{
				try
				{
					// Parsed before the switch, so invalid JSON throws into the catch whatever the
					// request id is.
					JSONObject json = new JSONObject(resultString);
					
					switch(requestId)
					{
						case RequestID.ID_COMPANY_INFO:
						{
							// A missing "data" object throws JSONException, which is caught below,
							// and the layout keeps its previous values.
							JSONObject data = json.getJSONObject("data");
							RetailInfoDataSet biz = new RetailInfoDataSet();
							biz.setData(data);
							updateLayout(biz);
							
							break;
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			break;
		}
	}
	
	@Override
	public void onErrorMessage(HttpRequestAsyncTask task, int reqid, int result, String errormsg) 
	{
		
	}
}
