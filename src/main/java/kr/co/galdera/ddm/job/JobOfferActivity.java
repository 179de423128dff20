/*
 * Shows the list of job offers fetched from the server and leads to adding or viewing one. Each
 * onResume empties mDataList and sends a list request. onServerResultComplete wraps each item of
 * the reply's data array as a JobOfferListInfoDataSet and appends it through setResultToList, and
 * the inner adapter draws rows straight from mDataList. Tapping a row opens the detail screen with
 * the offer's idx, while the title bar plus button opens EditJobOfferActivity with no index, which
 * puts that screen in add mode.
 */
package kr.co.galdera.ddm.job;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.JSONDataSet;
import kr.co.galdera.ddm.dataset.JobOfferListInfoDataSet;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JobOfferActivity extends TitleBarActivity implements View.OnClickListener, ServerUtils.OnQueryProcessListener {

	private static final int REQID_JOB_LIST = RequestID.ID_JOB_OFFER_REQ_LIST;

	private ListView mListView;
	private JobOfferAdapter mAdapter;

	private RequestDialog mRequestDialog;
	/**
	 * Shared by the adapter, the row click handler and setResultToList; rows are indexed by list
	 * position.
	 */
	private ArrayList<JobOfferListInfoDataSet> mDataList = new ArrayList<JobOfferListInfoDataSet>();

	private JSONArrayDataSet mDataSetArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_offer);

		init();
	}

	private void init() {
		setTitleBarMode(TitleBarMode.WHOLESALE_BACK_BTN);

		findViewById(R.id.common_titlebar_order_comment_btn).setVisibility(View.INVISIBLE);
		findViewById(R.id.common_titlebar_product_comment_btn).setVisibility(View.INVISIBLE);
		findViewById(R.id.common_titlebar_alarm_btn).setVisibility(View.INVISIBLE);
		findViewById(R.id.common_titlebar_plus_btn).setVisibility(View.VISIBLE);
		findViewById(R.id.common_titlebar_plus_btn).setOnClickListener(this);

		((TextView) findViewById(R.id.common_titlebar_titletext)).setText(R.string.shop_seller_menu_job);

		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = new JobOfferAdapter();
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(JobOfferActivity.this, DetailJobOfferActivity.class);
				// getItem returns null, so the offer is looked up by position in mDataList and
				// only its idx is passed on as DETAIL_INDEX.
				int idx = mDataList.get(arg2).getIntegerValue(JobOfferListInfoDataSet.Element.idx);
				intent.putExtra("DETAIL_INDEX", idx);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading on every resume shows offers added or edited on the screens started from here.
		// The list is emptied first so that rows are not duplicated.
		mDataList.clear();
		mAdapter.notifyDataSetChanged();
		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		// Read right after clear, so last_idx is always 0 and the request starts from the
		// beginning.
		data.add(new BasicNameValuePair("last_idx", Integer.toString(mDataList.size())));
		mRequestDialog = new RequestDialog(this, this, ServerAPI.requestJobList(), data, REQID_JOB_LIST);
		mRequestDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_titlebar_plus_btn:
			startActivity(new Intent(this, EditJobOfferActivity.class));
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

	private void setResultToList() {
		if (mDataSetArray != null) {
			// Appends rather than replaces; the clear in onResume keeps each load to a single
			// copy.
			for (int i = 0; i < mDataSetArray.getSize(); i++) {
				mDataList.add((JobOfferListInfoDataSet) mDataSetArray.getJSONDataSet(i));
			}
			mAdapter.notifyDataSetInvalidated();
		}
	}

	@Override
	public void onServerResultComplete(HttpRequestAsyncTask task, int requestid, int resultType, Object resultData) {
		switch (requestid) {
		case REQID_JOB_LIST:
			try {
				String raw = resultData.toString();
				JSONObject data = new JSONObject(raw);
				// The factory gives the array set a fresh JobOfferListInfoDataSet for each
				// element, which setResultToList then casts back.
				mDataSetArray = new JSONArrayDataSet(data.getJSONArray("data"),
						new JSONArrayDataSet.DataSetClassInterface() {
							@Override
							public JSONDataSet getDataSetType() {
								return new JobOfferListInfoDataSet();
							}
						});
				setResultToList();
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

	class JobOfferAdapter extends BaseAdapter {

		class ViewHolder {
			TextView store_name;
			TextView title;
			TextView start_date;
			TextView end_date;
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a new row is inflated, with its views cached in a ViewHolder tag,
			// only when there is none to reuse.
			if (convertView == null) {
				convertView = View.inflate(JobOfferActivity.this, R.layout.itemview_job_offer, null);

				holder = new ViewHolder();
				holder.store_name = (TextView) convertView.findViewById(R.id.store_name);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.start_date = (TextView) convertView.findViewById(R.id.start_date);
				holder.end_date = (TextView) convertView.findViewById(R.id.end_date);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				// The title shows the experience in brackets before the title; for example,
				// experience 2 years and title Cook give [2 years]Cook. If any lookup throws, the
				// exception is logged and a recycled row keeps whatever text was not yet replaced.
				String exp = mDataList.get(position).getStringValue(JobOfferListInfoDataSet.Element.experience.toString());

				holder.store_name.setText(mDataList.get(position).getStringValue(
						JobOfferListInfoDataSet.Element.business_name.toString()));
				holder.title.setText("[" + exp + "]"
						+ mDataList.get(position).getStringValue(JobOfferListInfoDataSet.Element.title.toString()));
				holder.start_date.setText(mDataList.get(position).getStringValue(
						JobOfferListInfoDataSet.Element.created.toString()));
				holder.end_date.setText(mDataList.get(position).getStringValue(
						JobOfferListInfoDataSet.Element.end_dt.toString()));

			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
}
