/*
 * Shows a searchable list of business customers split into tabs, and passes each search word on to
 * whichever tab is shown. The KEY_FROM_WHOLESALE extra chooses the title bar mode and the tab set:
 * two tabs (customer, approval) or three (total, online, offline). The search button posts the
 * typed name as a company search through RequestDialog, and the results arrive in the
 * OnQueryProcessListener callbacks. A valid JSON result, each resume and each new intent call
 * refresh(), which hands the kept word to the current tab's fragment through onRefresh. The back
 * key is also passed to that fragment, which decides whether the activity closes.
 */
package kr.co.galdera.ddm.bizcustomerlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.TabBaseFragment;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.JSONDataSet;
import kr.co.galdera.ddm.dataset.response.CompanyDataSet;
import kr.co.galdera.ddm.log.Logger;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizCustomerListActivity extends TitleBarActivity implements View.OnClickListener,
		TabHost.OnTabChangeListener, ServerUtils.OnQueryProcessListener {

	/**
	 * Log prefix built from the runtime class name, so a subclass logs under its own name.
	 */
	private String TAG = "[" + this.getClass().getSimpleName() + "]";

	private FragmentTabHost mTabHost = null;
	
	private EditText mSearchWord = null;

	/**
	 * Text of the search box at the last button press; null until the first search. refresh()
	 * passes it on every time, so a filter stays in force across resumes and new intents.
	 */
	private String mInputWord = null;
	
	/**
	 * Must be set before initialiseTabHost runs, because it chooses which tabs are added.
	 */
	private boolean isFromWholesale = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.biz_customer_list_activity);

		
		// Only the presence of the extra counts; its value is never read.
		if(getIntent().hasExtra("KEY_FROM_WHOLESALE")) {
			isFromWholesale = true;
			setTitleBarMode(TitleBarActivity.TitleBarMode.WHOLESALE);
			setTitlebarMenutitle(getString(R.string.shop_seller_menu_bizrequest));

		}else {
			setTitleBarMode(TitleBarActivity.TitleBarMode.RETAIL);
			setTitlebarMenutitle(getString(R.string.biz_customer_list_title));
		}
		
		
		mSearchWord = (EditText) findViewById(R.id.search_word_input);

		Button searchBtn = (Button) findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(this);


		initialiseTabHost(savedInstanceState);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every return to the screen, so the current tab reloads and keeps the last search
		// word.
		refresh();
	}


	private void initialiseTabHost(Bundle args) {
	
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before any addTab; R.id.tab_fragment is the container that holds the
		// selected tab's fragment.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.tab_fragment);

		LayoutInflater inflater = getLayoutInflater();

		
		if( !isFromWholesale) {
			LinearLayout tab1View = (LinearLayout) inflater.inflate(
					R.layout.tab_view_customer, null);
			// Width 0 with weight 1 gives every tab an equal share of the tab bar's width.
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT);
			lParams.weight = 1;
			lParams.gravity = Gravity.CENTER;
			tab1View.setLayoutParams(lParams);
			LinearLayout tab2View = (LinearLayout) inflater.inflate(
					R.layout.tab_view_approval, null);
			LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT);
			lParams1.weight = 1;
			lParams1.gravity = Gravity.CENTER;
			tab2View.setLayoutParams(lParams1);
						
			// The tags "0" and "1" are the fragment tags that refresh and onBackPressed look up
			// through findFragmentByTag.
			mTabHost.addTab(mTabHost.newTabSpec("0").setIndicator(tab1View),
					TabCustomerFragment.class, null);
			mTabHost.addTab(mTabHost.newTabSpec("1").setIndicator(tab2View),
					TabApprovalFragment.class, null);
		}else {
		
			// total / online / offline tabs
			for (int i = 0; i < 3; i++) {
				LinearLayout tabview = (LinearLayout) inflater.inflate(
						R.layout.tab_view_customer, null);
	
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT);
				lParams.weight = 1;
				lParams.gravity = Gravity.CENTER;
				tabview.setLayoutParams(lParams);
	
				TextView tabtitle = (TextView) tabview
						.findViewById(R.id.common_tab_title);
				
				Class fragment = null;
				// Default title only; the switch covers i = 0..2 and always replaces it.
				String title = getString(R.string.biz_customer_list_total);
				switch (i) {
				case 0:
					title = getString(R.string.biz_customer_list_total);
					fragment = TabCustomerTotalFragment.class;
					break;
				case 1:
					title = getString(R.string.biz_customer_list_online);
					fragment = TabCustomerOnlineFragment.class;
					break;		
				case 2:
					title = getString(R.string.biz_customer_list_offline);
					fragment = TabCustomerOfflineFragment.class;
					break;	
				}
				
				tabtitle.setText(title);
	
				// The tag is the loop index as text (i = 2 gives "2"), so it matches the
				// current-tab tag used in the fragment lookups.
				mTabHost.addTab(
						mTabHost.newTabSpec(Integer.toString(i))
								.setIndicator(tabview), fragment, null);
	
			}
		}
		
		mTabHost.setOnTabChangedListener(this);
	}

	private void showCompanyListByName(String name) {
		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		// The name is encoded by ServerUtils.getEncodedStr before being posted as business_name;
		// an empty box still sends a request.
		data.add(new BasicNameValuePair("business_name", ServerUtils
				.getEncodedStr(name)));
		// The dialog runs the request and reports back to this activity's listener callbacks under
		// ID_COMPANY_SEARCH.
		RequestDialog dialog = new RequestDialog(this, BizCustomerListActivity.this,
				ServerAPI.requestSearchBusinessInfo(), data,
				RequestID.ID_COMPANY_SEARCH);
		dialog.show();
	}

	@Override
	public void onTabChanged(String tabId) {

		if (mTabHost == null) {

		}
	}


	@Override
	protected void onDestroy() {
		Logger.Debug(TAG, "onDestroy");
		// Calls onDestroyView on every fragment the manager holds before the activity itself is
		// torn down; the null check covers a manager with no fragment list.
		List<Fragment> l = getSupportFragmentManager().getFragments();
		if( l != null ) {
			for( Fragment f : l ) {
				f.onDestroyView();
			}
		}
		
		super.onDestroy();
		
	}
	
	@Override
	public void onBackPressed() {		
		// Looks up the current tab's fragment by its tab tag. The activity closes only if the
		// fragment returns true.
		TabBaseFragment f = (TabBaseFragment) getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
		// If no fragment carries the current tag, the back press is consumed and the activity
		// stays open.
		if(f != null) {
			if( f.onBackPressed() )
				super.onBackPressed();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.search_btn:
			if (mSearchWord != null) {
				// The word is kept even when empty, and an empty word makes the tabs show every
				// row.
				mInputWord = mSearchWord.getEditableText().toString();
				showCompanyListByName(mInputWord);
			}
			break;
		}
	}
	
	private void refresh() {
		if( mTabHost != null ) {
			// The position is used only for logging; the lookup goes by the current tab's tag.
			int pos = mTabHost.getCurrentTab();
			Logger.Debug(TAG, "tab pos = " + pos);
			
			// Null until the tab host has added the tab's fragment, which loads itself then.
			TabBaseFragment f = (TabBaseFragment) getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
			if( f != null ) {
					f.onRefresh(mInputWord);
			}
		}
	}

	@Override
	public void onServerLoadingStart(int reqID) {

	}

	@Override
	public void onServerLoadingEnd(int reqID) {

	}

	@Override
	public void onServerResultComplete(HttpRequestAsyncTask task, int reqid,
			int resultCode, Object resultData) {
		// Responses with any other status code, and bodies that fail the JSON check, are dropped
		// without a refresh.
		if (resultCode == HttpURLConnection.HTTP_OK) {
			String response = resultData.toString();
			if (Utils.isVaildJson(response)) {
				switch (reqid) {
				case RequestID.ID_COMPANY_SEARCH:
					try {
						// The response must be an object holding a "data" array; if either is
						// missing, a JSONException is thrown and caught below, and no refresh
						// happens.
						JSONObject jo = new JSONObject(response);
						JSONArray jArr = jo.getJSONArray("data");

						JSONArrayDataSet dataSet = new JSONArrayDataSet(jArr,
								new JSONArrayDataSet.DataSetClassInterface() {

									@Override
									public JSONDataSet getDataSetType() {
										return new CompanyDataSet();
									}
								});
						// The current tab shows only the partners matching the kept word.
						refresh();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	@Override
	public void onErrorMessage(HttpRequestAsyncTask task, int reqid,
			int errCode, String errMsg) {

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		refresh();
	}

}
