/*
 * Pages through a list of image URLs in a ViewPager, inflating one rounded image view per page and
 * loading its image through PicassoLoader. Each page's view is also its key object, so
 * isViewFromObject compares by identity and destroyItem removes that same view.
 */
package kr.co.galdera.ddm.mybasket;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.utils.PicassoLoader;

public class ProductDetailAdapter extends PagerAdapter {
	
	private Context mContext;
	/** 이미지 URL 리스트 */
	private ArrayList<String> mDataList;  
	private int mCount = 0;
	/** 현재 광고의 인덱스 */
	private int mCurrentIndex = 0;
	
	private LayoutInflater mInflater;

	public ProductDetailAdapter(Context context, ArrayList<String> data) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDataList = data;
	}
	
	public void setDataList(ArrayList<String> data){
		mDataList = data;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, which
		// is what lets a list passed to setDataList show its new URLs.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		RelativeLayout body = (RelativeLayout) mInflater.inflate(R.layout.myproduct_detail_list_item, null);
		RoundedImageView iv_image = (RoundedImageView)body.findViewById(R.id.shopping_image);
		
		if(mDataList != null) {
			String thumb = mDataList.get(position);
			// A null or empty URL leaves the page without an image instead of requesting a load.
			if(thumb != null && !thumb.isEmpty())
				PicassoLoader.getInstance(mContext).loadBitmapToImageView(thumb, iv_image, null);
		}
		
		((ViewPager) container).addView(body);
		return body;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		RelativeLayout layout = (RelativeLayout) object;
		((ViewPager) container).removeView(layout);
	}
	
	/**
	 * 현재 광고 index값을 return한다.(사용X)
	 * @return
	 */
	public int getCurrentIndex(){
		return mCurrentIndex;
	}
	
	public interface OnTopItemClickListener {
        public void OnClick(int position, Object item);
    }
}
