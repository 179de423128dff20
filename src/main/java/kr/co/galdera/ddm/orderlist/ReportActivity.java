/*
 * Files a report against the business behind one order. At creation the order's OrderDetailDataSet
 * is taken from the application object under KEY_DATA_LIST, and its name is shown. Pressing
 * confirm posts the current member and business together with the order's business, member and
 * order indices. A 200 reply with valid JSON shows a success toast and closes the screen, while
 * errors leave it open.
 */
package kr.co.galdera.ddm.orderlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import kr.co.galdera.ddm.DDMApplication;
import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.CommonToast;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.dataset.OrderDetailDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.session.Session;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReportActivity extends TitleBarActivity implements View.OnClickListener, ServerUtils.OnQueryProcessListener {
	private OrderDetailDataSet mDataSet;
	private int mBusinessIdx = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		setTitleBarTitleName(getString(R.string.retail_info_title));

		Intent intent = getIntent();
		// mDataSet must be non-null here, because its name is read immediately and requestReport
		// reads its indices later.
		mDataSet = (OrderDetailDataSet) ((DDMApplication)getApplicationContext()).getExtra("KEY_DATA_LIST", intent);
		TextView name = (TextView)findViewById(R.id.report_biz_name);
		name.setText(mDataSet.getName());
		findViewById(R.id.confirm).setOnClickListener(this);
	}

	private void requestReport(){
		// The reporter comes from the local database and the session, and the target fields come
		// from the order.
		int bizidx = DbManager.getInstance().getUserBusinessIdx(ReportActivity.this);
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		post.add(new BasicNameValuePair("member_idx", Integer.toString(Session.getInstance().getMemberIdx()) ));
		post.add(new BasicNameValuePair("business_idx", Integer.toString(bizidx) ));
		post.add(new BasicNameValuePair("target_bsuiness_idx", Integer.toString(mDataSet.getBusinessIdx()) ));
		post.add(new BasicNameValuePair("target_member_idx", Integer.toString(mDataSet.getMemberIdx()) ));
		post.add(new BasicNameValuePair("target_order_idx", Integer.toString(mDataSet.getIdx()) ));
		RequestDialog dialog = new RequestDialog(this, this, ServerAPI.insertReport(), post, RequestID.ID_REPORT);
		dialog.show();
		
	}

	private void showComplete() {
		CommonToast.makeText(this, R.string.report_success, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.confirm:
			requestReport();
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
	public void onServerResultComplete(HttpRequestAsyncTask task, int requestId, int httpResult, Object resultData) {
		switch(httpResult)
		{
		case HttpURLConnection.HTTP_OK:
			String resultString = resultData.toString();
			
			// Any valid JSON body counts as success; its content is not inspected.
			if(Utils.isVaildJson(resultString) == true)
			{
				try
				{
					switch(requestId)
					{
						case RequestID.ID_REPORT:
						{
							showComplete();
							// The toast is shown before finish and stays visible after the
							// activity closes.
							finish();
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
