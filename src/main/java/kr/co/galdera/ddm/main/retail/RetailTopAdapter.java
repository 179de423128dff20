/*
 * Shows products two per page in a looping pager. The real pages are the ceil(n/2) pairs of
 * mDataList, and one extra page at each end duplicates the page at the opposite end.
 * setPrimaryItem jumps from an extra page to its real copy without animation, so swiping wraps
 * around. instantiateItem maps pager positions to pair indexes, and taps on top items reach the
 * list listener with position -1.
 */
package kr.co.galdera.ddm.main.retail;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.BaseFragment;
import kr.co.galdera.ddm.common.list.ShopProductTopItemView;
import kr.co.galdera.ddm.dataset.ProductListDataSet;
import kr.co.galdera.ddm.utils.PicassoLoader;

public class RetailTopAdapter extends PagerAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ViewPager mPager;
	private ArrayList<ProductListDataSet> mDataList;
	private int mCount = 0;
	private BaseFragment.ListFragmentClickListener mListener = null;
	private int mCurrentIndex = 0;

	public RetailTopAdapter(Context context, ViewPager pager, 
			ArrayList<ProductListDataSet> datalist, BaseFragment.ListFragmentClickListener listener) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mPager = pager;
		mDataList = datalist;
		mListener = listener;
	}

	/**
	 * The caller must call notifyDataSetChanged afterwards; POSITION_NONE then makes every page
	 * rebuild from the new list.
	 */
	public void setDataList(ArrayList<ProductListDataSet> datalist){
		mDataList = datalist;
	}
	
	@Override
	public int getCount() {
		if(mDataList != null && mDataList.size() > 0) {
			// Two wraparound pages surround ceil(n/2) real ones. For example, 5 products give 3
			// pairs and 5 positions, while an empty or null list gives none.
			mCount = (int)Math.ceil(((float)mDataList.size() / 2)) + 2;
		}else{
			mCount = 0;
		}
		return mCount;
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// With 3 pairs, landing on position 0 jumps to 3 (the last real page) and landing on 4
		// jumps to 1 (the first real page).
		if(position == 0){
			// 콘텐츠의 갯수(가장 마지막 값)로 이동시킨다.
			mPager.setCurrentItem((int)Math.ceil(((float)mDataList.size() / 2)), false);
		}else if(position == (int)Math.ceil(((float)mDataList.size() / 2)) + 1){
			// 가장 첫번째 아이템인 1로 이동한다.
			mPager.setCurrentItem(1,false);
		}
		// Records the position passed in, including the wraparound positions 0 and the last one.
		mCurrentIndex = position;
		super.setPrimaryItem(container, position, object);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// The page object returned by instantiateItem is the inflated layout itself.
		return view == ((RelativeLayout)obj);
	}
	
	@Override
	public int getItemPosition (Object object) {
		return POSITION_NONE; 
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		RelativeLayout view = (RelativeLayout) mInflater.inflate(R.layout.common_top_shopping_item, null);
		// Converts the pager position to a pair index. With 3 pairs, position 0 maps to pair 2,
		// position 4 maps to pair 0, and every other position is reduced by one.
		if(position == 0){
			position = (int)Math.ceil(((float)mDataList.size() / 2)) - 1;
		}else if(position == (int)Math.ceil(((float)mDataList.size() / 2)) + 1){
			position = 0;
		}else{
			position -= 1;
		}
		
		if(mDataList != null){
			// Pair p holds items 2p and 2p+1. With 5 products, pair 2 has only item 4, so data2
			// stays null.
			ProductListDataSet data1 = mDataList.get(position * 2); 
			ProductListDataSet data2 = null;
			
			if(mDataList.size() > (position * 2) + 1){
				data2 = mDataList.get((position * 2) + 1);
			}
			
			ShopProductTopItemView itemView = new ShopProductTopItemView(view, data1, data2, mTopListener);
			itemView.setId(position);
			String url1 = data1.getItemThumbnail();
			// The first thumbnail loads only when its URL is non-empty; the second loads whenever
			// a second item exists.
			if(url1 != null && !url1.isEmpty()){
				PicassoLoader.getInstance(mContext).loadBitmapToImageView(url1, itemView.getImageView(), null);
			}
			
			if(mDataList.size() > (position * 2) + 1){
				String url2 = data2.getItemThumbnail();
				PicassoLoader.getInstance(mContext).loadBitmapToImageView(url2, itemView.getImageView2(), null);
			}
			// The item view is stored as the page's tag.
			view.setTag(itemView);
		}

		((ViewPager)container).addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		RelativeLayout view = (RelativeLayout)object;
		((ViewPager)container).removeView(view);
	}

	/**
	 * mListener must be non-null by the time a top item is tapped.
	 */
	private OnTopItemClickListener mTopListener = new OnTopItemClickListener() {
		@Override
		public void OnClick(int viewid, Object data) {
			/* -1로 처리하여 Grid 아이템과 구분하게 함 */
			mListener.OnClickedItem(-1, data);
		}
	};

	public interface OnTopItemClickListener{
		void OnClick(int viewid, Object data);
	}
	
	/**
	 * Raw pager position from the latest setPrimaryItem call, not the pair index.
	 */
	public int getCurrentIndex(){
		return mCurrentIndex;
	}

}
