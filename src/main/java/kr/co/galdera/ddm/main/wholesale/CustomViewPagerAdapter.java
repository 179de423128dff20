/*
 * Feeds a ViewPager with one ad card per title in mList, each page about 30% of the pager width so
 * several show at once. instantiateItem inflates a card and uses its position as the view id, so
 * the one shared click listener can tell cards apart. It also picks a background and default price
 * text for positions 0 to 4. When the session holds a price array, the entry at the same position
 * replaces that text with a free label or a formatted amount.
 */
package kr.co.galdera.ddm.main.wholesale;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.PriceInfoDataSet;
import kr.co.galdera.ddm.session.Session;
import kr.co.galdera.ddm.utils.Utils;

public class CustomViewPagerAdapter extends PagerAdapter {
	
	private ArrayList<String> mList;
	private LayoutInflater mInflater;

	private View.OnClickListener mListener;
	
	/**
	 * Price list read once from the session at construction; when it is null the per-position
	 * default strings stay.
	 */
	private JSONArrayDataSet mPrice;

	public CustomViewPagerAdapter(ArrayList<String> list ,
			View.OnClickListener clickListener) {

		mList = list;
		mListener = clickListener;
		mPrice = Session.getInstance().getPriceArray();
	}

	@Override
	public int getCount() {		
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {		
		return view == object;
	}
	
	/**
	 * POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged
	 * instead of reusing existing ones.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	@Override  
    public void setPrimaryItem(ViewGroup container, int position, Object object) {  
        super.setPrimaryItem(container, position, object);  
    }
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		// Created lazily from the first container's context, since the constructor receives no
		// Context.
		if( mInflater == null )
			mInflater = (LayoutInflater)
				container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		FrameLayout view = (FrameLayout)mInflater.inflate(R.layout.itemview_wholesale_ad_reg, null);
		
		// The id equals the position so mListener can tell which card was tapped.
		view.setId(position);
		view.setOnClickListener(mListener);
		LinearLayout color = (LinearLayout)view.findViewById(R.id.wholesale_ad_color_background);
		ViewPager.LayoutParams lparams = new ViewPager.LayoutParams();
				
		view.setLayoutParams(lparams);
		
		TextView title = (TextView)view.findViewById(R.id.wholesale_ad_title);
		TextView time = (TextView)view.findViewById(R.id.wholesale_ad_time);
		TextView price = (TextView)view.findViewById(R.id.wholesale_ad_price);		
		title.setText(mList.get(position));
		
		// Positions above 4 keep the layout's default background and text; only position 4 sets
		// the time label.
		switch(position){
		case 0:
			color.setBackgroundResource(R.drawable.wholesale_ad_rounded_black);
			price.setText(R.string.shop_seller_advertise_md);
			break;
		case 1:
			color.setBackgroundResource(R.drawable.wholesale_ad_rounded_cyan);
			price.setText(R.string.shop_seller_advertise_daily);
			break;
		case 2:
			color.setBackgroundResource(R.drawable.wholesale_ad_rounded_purple);
			price.setText(R.string.shop_seller_advertise_new);
			break;
			
		case 3:
			color.setBackgroundResource(R.drawable.wholesale_ad_rounded_black);
			price.setText(R.string.shop_seller_advertise_sinwu);
			break;
			
		case 4:
			color.setBackgroundResource(R.drawable.wholesale_ad_rounded_cyan);
			time.setText(R.string.shop_seller_advertise_48);
			price.setText(R.string.shop_seller_advertise_stock);
			break;
			
		}
		
		if(mPrice != null){
			PriceInfoDataSet info = (PriceInfoDataSet)mPrice.getJSONDataSet(position);
			
			// A price of 0 shows the free label; any other amount is formatted by Utils and
			// prefixed with a won sign.
			if(info.getPrice() == 0){
				price.setText(R.string.common_free);
			}else{
				price.setText("￦" + Utils.getDecimalFormat(info.getPrice()));
			}
		}
		
		((ViewPager) container).addView(view, 0);
		
		// The returned view itself is the page key, which isViewFromObject matches by identity.
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
		FrameLayout view = (FrameLayout)object;
		
		// The listener is detached before the page is removed, so the removed view no longer
		// refers to mListener.
		view.setOnClickListener(null);
		((ViewPager) container).removeView(view);
	}
	
	
	/**
	 *  스케일링
	 */

    public float getPageWidth(int position) {
        // Each page takes 30% of the default full width, e.g. 300 px pages in a 1000 px pager.
        return super.getPageWidth(position) * 0.3f ;
    }


}
