/*
 * Lists orders on the wholesale side in three tabs (total, online and offline), each backed by a
 * fragment class that the activity looks up by tab tag and casts to TabBaseFragment. The activity
 * keeps the last search word and passes it to the current tab's fragment through onRefresh
 * whenever the screen resumes or receives a new intent. The search button stores that word and
 * also sends a business-name search, whose reply is parsed into CompanyDataSet items. Back presses
 * go to the current fragment first.
 */
package kr.co.galdera.ddm.orderlist;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 도매 거래처 주문 리스트
 *
 */
public class WholeSaleOrderListActivity extends TitleBarActivity implements View.OnClickListener, TabHost.OnTabChangeListener, ServerUtils.OnQueryProcessListener {

	private String TAG = "[" + getClass().getSimpleName() + "]";

	private FragmentTabHost         mTabHost = null;
	private EditText				mSearchWord = null;
	/**
	 * Last searched word. It is null until the search button is first pressed and is passed to
	 * onRefresh as is.
	 */
	private String mInputWord = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.biz_customer_list_activity);

		setTitleBarMode(TitleBarActivity.TitleBarMode.BACK_BTN);
		setTitleBarTitleName(getString(R.string.orderlist_title));
		
		mSearchWord = (EditText) findViewById(R.id.search_word_input);
		Button searchBtn = (Button) findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(this);

		initialiseTabHost(savedInstanceState);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each return to the screen reloads the current tab with the last search word.
		refresh();
	}

	/**
	 * Tab 초기화작업
	 */
	@SuppressWarnings({ "rawtypes" })
	private void initialiseTabHost(Bundle args) {
		// The tabs are tagged "0" to "2" by index, and refresh and onBackPressed use that tag to
		// find the current fragment.
		final int countTAB = 3;

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.tab_fragment);

		LinearLayout tabview = null;
		TextView tabtitle = null;
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout.LayoutParams lParams = null;
		TabHost.TabSpec tabspec = null;

		for(int i = 0 ; i<countTAB ; i++){
			tabview = (LinearLayout) inflater.inflate(R.layout.tab_view_customer, null);
			// A width of 0 with weight 1 gives each of the three tab indicators an equal share of
			// the row.
			lParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
			lParams.weight = 1;
			lParams.gravity = Gravity.CENTER;
			tabview.setLayoutParams(lParams);
			
			tabtitle = (TextView) tabview.findViewById(R.id.common_tab_title);
			Class fragment = null;
			String title = getString(R.string.orderlist_tab_total);

			switch (i) {
			case 0:
				title = getString(R.string.orderlist_tab_total);
				fragment = TabOrderTotalFragment.class;
				break;
			case 1:
				title = getString(R.string.orderlist_tab_online);
				fragment = TabOrderOnlineFragment.class;
				break;
			case 2:
				title = getString(R.string.orderlist_tab_offline);
				fragment = TabOrderOfflineFragment.class;
				break;
			default:
				break;
			}
			tabtitle.setText(title);
			
			tabspec = mTabHost.newTabSpec(Integer.toString(i)).setIndicator(tabview);

			// No argument bundle is passed, so the tab fragments get no arguments from here.
			mTabHost.addTab(tabspec, fragment, null);
		}

		mTabHost.setOnTabChangedListener(this);
	}
	
	/**
	 * 거래처 이름으로 거래처 리스트 요청하기
	 */
	private void showCompanyListByName(String name) {
		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		// The name is encoded by ServerUtils before going into the form field, and the reply comes
		// back under ID_COMPANY_SEARCH.
		data.add(new BasicNameValuePair("business_name", ServerUtils.getEncodedStr(name)));

		RequestDialog dialog = new RequestDialog(this, this, ServerAPI.requestSearchBusinessInfo(), data, RequestID.ID_COMPANY_SEARCH);
		dialog.show();	
	}


	@Override
	public void onTabChanged(String tabId) {
		// Switching tabs triggers no refresh from the activity; only onResume and onNewIntent call
		// refresh.
		if (mTabHost == null) {
			return;
		}
	}
	
	@Override
	protected void onDestroy() {
		Logger.Debug(TAG, "onDestroy");
		// Each attached fragment's onDestroyView is called directly before the activity's own
		// teardown. When getFragments returns null, the loop is skipped.
		List<Fragment> l = getSupportFragmentManager().getFragments();
		if(l != null) {
			
			for(Fragment f : l) {
				f.onDestroyView();
			}
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		TabBaseFragment f = null;
		// The tab host tags each tab's fragment with the tab's tag. Back leaves the screen only
		// when the current fragment returns true, so the fragment can consume the press first.
		f = (TabBaseFragment)getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
		if(f != null && f.onBackPressed())
			super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.search_btn:
			if(mSearchWord != null) {
				// The word is stored before the request, so later refreshes pass the same word to
				// the tab fragment.
				mInputWord = mSearchWord.getEditableText().toString();
				showCompanyListByName(mInputWord);
			}
			break;		
		}
	}
	
	/**
	 * 현재 탭의 refresh 요청함.
	 */
	private void refresh() {
		if (mTabHost != null) {
			TabBaseFragment f = null;
			int pos = mTabHost.getCurrentTab();
			Logger.Debug(TAG, "tab pos = " + pos);
			// Found by the current tab's tag; there is none before the tab host attaches the first.
			f = (TabBaseFragment)getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
			if(f != null) {
				f.onRefresh(mInputWord);
			}
		}
	}
	
	@Override
	public void onServerLoadingStart(int id) {
		// 로딩을 시작할 때
	}

	@Override
	public void onServerLoadingEnd(int id) {
		// 로딩이 끝났을 때
	}

	@Override
	public void onServerResultComplete(HttpRequestAsyncTask task, int id, int result, Object resultData) {
		// 서버에서 정상적으로 응답이 왔을 때
		if(result == HttpURLConnection.HTTP_OK) {
			String raw = resultData.toString();

			if(Utils.isVaildJson(raw)) {
				// Only an HTTP 200 reply with valid JSON reaches this point. The company list is
				// built into a local JSONArrayDataSet of CompanyDataSet, and a malformed body only
				// prints the JSONException.
				if(id == RequestID.ID_COMPANY_SEARCH) {
					JSONArrayDataSet array = null;
					try {
						JSONObject object = new JSONObject(raw);
						array = new JSONArrayDataSet(object.getJSONArray("data"), new JSONArrayDataSet.DataSetClassInterface() {
						
							@Override
							public JSONDataSet getDataSetType() {
								return new CompanyDataSet();
							}
						});

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	@Override
	public void onErrorMessage(HttpRequestAsyncTask task, int reqid, int result, String errormsg) {
		// 서버에서 에러가 발생했을 때
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A running instance that receives a new intent refreshes the current tab the same way
		// onResume does.
		refresh();
	}

}
