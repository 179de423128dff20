/*
 * Binds one row of a top-product grid that shows up to two products side by side, plus a company
 * name taken from the first product. init looks up the views, binds both datasets and then stores
 * the click listener. updateDataSet fills the first slot, then either fills and shows the second
 * slot or hides it. A click on a selector reports a flat index built from the row id, mId*2 for
 * the first slot and mId*2+1 for the second, together with the matching dataset. The row id must
 * be set through setId before any click for these indices to be right.
 */
package kr.co.galdera.ddm.common.list;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.dataset.ProductListDataSet;
import kr.co.galdera.ddm.main.retail.RetailTopAdapter;
import kr.co.galdera.ddm.utils.Utils;

public class ShopProductTopItemView {
	private RelativeLayout 		mBusinessBackground;
	private RoundedImageView	mImage, mImage2;
	private TextView 			mTitle, mLike, mPrice;
	private TextView			mTitle2, mLike2, mPrice2;
	private TextView			mSoldout, mSoldout2;
	private ImageView 			mSelector, mSelector2;
	private View				mItemView2;
	private TextView			mBizName;
	private int					mId;
	private ProductListDataSet	mDataSet, mDataSet2;
	/**
	 * Assigned at the end of init; the one-argument constructor leaves it null.
	 */
	private RetailTopAdapter.OnTopItemClickListener mListener;
	
	/**
	 * Constructor : Default
	 * 
	 * @param v			GridView Item's View */
	public ShopProductTopItemView(View v) {
		// Passes null data, so no views are filled and no click handlers are registered.
		init(v, null, null, null);
	}
	
	/**
	 * Constructor : Argument(View, DataSet, DataSet, ItemClickListener)
	 * 
	 * @param v				GridView Item's View
	 * @param dataset		Data Set
	 * @param dataset2		Data Set
	 * @param listener		Item Click Listener
	 * */
	public ShopProductTopItemView(View v, ProductListDataSet dataset, ProductListDataSet dataset2, 
			RetailTopAdapter.OnTopItemClickListener listener) {
		init(v, dataset, dataset2, listener);
	}
	
	public ShopProductTopItemView(View v, ProductListDataSet dataset, 
			RetailTopAdapter.OnTopItemClickListener listener) {
		// With no second product, the second slot is hidden by updateDataSet.
		init(v, dataset, null, listener);
	}
	
	/** Layout init Function
	 * 
	 * @param view				GridView Item's View
	 * @param dataset		Data Set
	 * @param dataset2		Data Set
	 * @param listener		Item Click Listener
	 * */
	void init(View view, ProductListDataSet dataset, ProductListDataSet dataset2, 
			RetailTopAdapter.OnTopItemClickListener listener) {
		if(view!=null) {
			mBusinessBackground = (RelativeLayout)view.findViewById(R.id.common_grid_top_background);
			
			mImage 		= (RoundedImageView)view.findViewById(R.id.common_grid_shopping_image);
			mTitle		= (TextView)view.findViewById(R.id.common_grid_shopping_title);
			mLike 		= (TextView)view.findViewById(R.id.common_grid_shopping_like);
			mPrice 		= (TextView)view.findViewById(R.id.common_grid_shopping_price);
			
			mImage2 	= (RoundedImageView)view.findViewById(R.id.common_grid_shopping_image2);
			mTitle2		= (TextView)view.findViewById(R.id.common_grid_shopping_title2);
			mLike2 		= (TextView)view.findViewById(R.id.common_grid_shopping_like2);
			mPrice2 		= (TextView)view.findViewById(R.id.common_grid_shopping_price2);
			
			mSoldout	= (TextView)view.findViewById(R.id.common_grid_soldout);
			mSoldout2	= (TextView)view.findViewById(R.id.common_grid_soldout2);
			
			mSelector	= (ImageView)view.findViewById(R.id.common_grid_selector1);
			mSelector2	= (ImageView)view.findViewById(R.id.common_grid_selector2);
			
			mItemView2 = view.findViewById(R.id.common_grid_top_shopping_second);
			mBizName  = (TextView)view.findViewById(R.id.common_grid_shopping_business_title);
		}
		// Binding before storing the listener works because binding only registers
		// onClickListener, which reads mListener when a click happens.
		updateDataSet(dataset, dataset2);
		mListener = listener;
	}
	
	
	
	/**
	 * update data Layout Function
	 * 
	 * @param  dataset		 Data set
	 * */
	public void updateDataSet(ProductListDataSet dataset, ProductListDataSet dataset2) {
		mDataSet = dataset;
		mDataSet2 = dataset2;
		// With a null first product no view changes at all, even when a second product is given;
		// both fields still store what was passed.
		if(dataset!=null) {
			mTitle.setText(dataset.getTitle());
			double price=dataset.getPrice();
			// The cast truncates toward zero, so a price of 12999.9 is formatted as 12999.
			String priceStr = Utils.getDecimalFormat((long)price);
			
			mPrice.setText(priceStr);
			
			int like=dataset.getLikeCount();
			mLike.setText(String.valueOf(like));
			
			if(dataset.isSoldOut()) {
				mSoldout.setVisibility(View.VISIBLE);
				mSoldout.setEnabled(false);
			}
			else {
				mSoldout.setVisibility(View.GONE);
				mSoldout.setEnabled(true);
			}
			
			// Selectors get their click handler only when a product is bound to their slot.
			mSelector.setOnClickListener(onClickListener);
			
			if(dataset2!=null) {
				mTitle2.setText(dataset2.getTitle());
				priceStr = Utils.getDecimalFormat(dataset2.getPrice());
				
				mPrice2.setText(priceStr);
				
				int like2=dataset2.getLikeCount();
				mLike2.setText(String.valueOf(like2));
				
				if(dataset2.isSoldOut()) {
					mSoldout2.setVisibility(View.VISIBLE);
					mSoldout2.setEnabled(false);
				}
				else {
					mSoldout2.setVisibility(View.GONE);
					mSoldout2.setEnabled(true);
				}
				
				mSelector2.setOnClickListener(onClickListener);
				mItemView2.setVisibility(View.VISIBLE);
			
			}
			else {
				// The second slot is hidden here and shown again when a second product is bound.
				mItemView2.setVisibility(View.GONE);
			}
			
			// The company name of the first product is wrapped in asterisks, so "Shop" shows as
			// "*Shop*".
			mBizName.setText("*"+mDataSet.getCompanyName()+"*");

		}
	}
	
	/** Return Image */
	public ImageView getImageView() {
		return mImage;
	}
	public ImageView getImageView2() {
		return mImage2;
	}
	public RelativeLayout getBackground() {
		return mBusinessBackground;
	}
	
	public void setImage(Drawable draw) {
		mImage.setImageDrawable(draw);
	}
	
	public void setImage2(Drawable draw) {
		mImage2.setImageDrawable(draw);
	}
	
	/** Set Title Text */
	public void setTitle(String title) {
		mTitle.setText(title);
	}
	
	/** Set Price Text */
	public void setPrice(String price) {
		mPrice.setText(price);
	}

	public void setLike(String like) {
		mLike.setText(like);
	}
	
	/**
	 * Row index used by the click listener; for row 3, the first slot reports index 6 and the
	 * second reports index 7.
	 */
	public void setId(int id) {
		mId = id;
	}
	
	public int getId() {
		return mId;
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.common_grid_selector1:
					// Both cases call mListener without a null check, so a row built with the
					// one-argument constructor, which leaves mListener null, must not have
					// clickable selectors.
					mListener.OnClick(mId*2, mDataSet);
					break;
				case R.id.common_grid_selector2:
					mListener.OnClick(mId*2+1, mDataSet2);
					break;
			}
		}
	};
}
