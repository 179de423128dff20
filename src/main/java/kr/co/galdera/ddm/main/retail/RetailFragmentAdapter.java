/*
 * Supplies the pages of the retail pager: a recommendation list at position 0 and
 * CommonListFragment grids for the style, stock and purchase lists. getItem chooses the server
 * URL, column count and POST parameters for each position. The category from the constructor or
 * setCategory reaches only the fragments created after it is set.
 */
package kr.co.galdera.ddm.main.retail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import kr.co.galdera.ddm.DDMApplication;
import kr.co.galdera.ddm.common.BaseFragment;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.session.Session;
import kr.co.galdera.ddm.utils.Constant;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RetailFragmentAdapter extends FragmentStatePagerAdapter {

	/**
	 * Only its length is read here, and it fixes the page count at four.
	 */
	private int[] LIST_INDEX = {0, 3, 1, 2};
	private int mCategoryId = 0; // 기본값은 0이다.
	private BaseFragment.ListFragmentClickListener mListener = null;
	
	public RetailFragmentAdapter(FragmentManager fm, int categoryID, BaseFragment.ListFragmentClickListener listener) {
		super(fm);
		mCategoryId = categoryID;
		this.mListener = listener;
	}

	/**
	 * Takes effect when pages are recreated. Because getItemPosition returns POSITION_NONE,
	 * notifyDataSetChanged rebuilds every page.
	 */
	public void setCategory(int categoryId){
		mCategoryId = categoryId;
	}
	
	@Override
	public int getCount() {
		return LIST_INDEX.length;
	}
	
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Fragment getItem(int position) {
		BaseFragment frag;
		
		if(position == 0) { // 추천
			frag = new RetailWholeListFragment(Constant.DEFAULT_COLUMN, mCategoryId, mListener);
		}
		else{
			int column = Constant.DEFAULT_COLUMN;
			String url = null;
			ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
			
			switch(position){
			case 1: // 스타일
				// The style and stock lists send no POST parameters, so each of their loads
				// replaces the list instead of paging.
				column = 2;
				post = null;
				url = ServerAPI.getBmStyleInfoList();
				break;
			case 2: // 재고
				post = null;
				url = ServerAPI.getBmStockList();
				break;
			case 3: // 구매
				// The business index comes from the local database and the member index from the
				// session.
				int idx = DbManager.getInstance().getUserBusinessIdx(DDMApplication.getInstance());
				url = ServerAPI.getCustomerProductList();

				post.add(new BasicNameValuePair("category_idx", Integer.toString(mCategoryId)));
				post.add(new BasicNameValuePair("business_idx", Integer.toString(idx)));
				post.add(new BasicNameValuePair("member_idx", Integer.toString(Session.getInstance().getMemberIdx())));
				// CommonListFragment replaces "last_idx" at its index on each page request.
				post.add(new BasicNameValuePair("last_idx", Integer.toString(0)));
				break;
			}
			frag = new CommonListFragment(column, url, post, mListener);
		}		
		return frag;
	}
}
