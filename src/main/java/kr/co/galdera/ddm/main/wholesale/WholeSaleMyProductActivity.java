/*
 * Lists the products of the user's business in a three-column list fragment and opens a product's
 * detail screen when it is tapped. On every resume it builds the product-list POST fields and
 * swaps a new CommonListFragment into the fragment area. The fragment fetches and shows the rows
 * and reports taps through mListFragmentListener, which calls showDetailView. The adapter, item
 * and check-change callbacks this class implements do nothing.
 */
package kr.co.galdera.ddm.main.wholesale;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.BaseFragment;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.list.CommonListViewAdapter;
import kr.co.galdera.ddm.dataset.ProductListDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.main.retail.CommonListFragment;
import kr.co.galdera.ddm.network.ServerAPI;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WholeSaleMyProductActivity extends TitleBarActivity implements CommonListViewAdapter.OnItemViewClickListener,
		AdapterView.OnItemClickListener, CommonListFragment.OnCheckedChangeListener{

	/**
	 * Given to the fragment; it casts the tapped item to ProductListDataSet, so the fragment must
	 * hand over objects of that type.
	 */
	private BaseFragment.ListFragmentClickListener mListFragmentListener = new BaseFragment.ListFragmentClickListener() {
		@Override
		public void OnClickedItem(int position, Object dataset) {
			showDetailView((ProductListDataSet)dataset);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myproduct_list);
		setTitleBarMode(TitleBarActivity.TitleBarMode.BACK_BTN);
		setTitleBarTitleName(getString(R.string.shop_seller_my_product_list_title));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from the detail screen shows the current list.
		requestProductList();
	}

	private void requestProductList()  {
		// 상품 목록 정보 요청.
		int idx = DbManager.getInstance().getUserBusinessIdx(this);
		String cmd = ServerAPI.requestProductList();

		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		// Fixed zero values for category_idx and last_idx are sent together with the business
		// index from the local database.
		data.add(new BasicNameValuePair("category_idx", Integer.toString(0)));
		data.add(new BasicNameValuePair("business_idx", Integer.toString(idx)));
		data.add(new BasicNameValuePair("last_idx", Integer.toString(0)));
		// Three columns, and check mode off.
		showList(3, cmd, data, mListFragmentListener, false);
	}

	private void showList(int column, String url, ArrayList<NameValuePair> post,
						 BaseFragment.ListFragmentClickListener listener, boolean checkmode) {
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// replace drops the previous list fragment instead of stacking a new one on top on each
		// resume.
		ft.replace(R.id.seller_fragment_area, new CommonListFragment(column, url, post, listener, checkmode));
		ft.commit();
	}

	public void showDetailView(ProductListDataSet data) {
		Intent intent = new Intent(this, MyProductDetailActivity.class);
		// The detail screen gets the product by its index under "KEY_IDX".
		intent.putExtra("KEY_IDX", data.getIndex());
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

	}

	@Override
	public void OnItemViewClick(View v, Object data, int position, String text) {

	}

	@Override
	public void OnCheckChanged(boolean isChecked, int position, Object data) {

	}
}
