/*
 * Binds one product row: like count, title, price with a currency prefix, and either a check box
 * or a request button depending on the product type. Both the check box state and the button text
 * follow isChecked. The button, check box and rounded thumbnail are handed to the caller for click
 * handling and image loading.
 */
package kr.co.galdera.ddm.common.list;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.dataset.ProductListDataSet;
import kr.co.galdera.ddm.utils.Utils;

public class ItemViewProduct {

	private TextView mFavorite;
	private TextView mName;
	private TextView mPrice;
	private Button mReqBtn;
	private CheckBox mCheckBtn;
	private RoundedImageView mThumbnail;

	/**
	 * Constructor
	 * @param view
	 */
	public ItemViewProduct(View view) {
		if(view != null) {
			mFavorite = (TextView)view.findViewById(R.id.favorite);
			mName = (TextView)view.findViewById(R.id.name);
			mPrice = (TextView)view.findViewById(R.id.price);
			mReqBtn = (Button)view.findViewById(R.id.advertise_request_btn);
			mThumbnail = (RoundedImageView)view.findViewById(R.id.thumbnail);
			mCheckBtn = (CheckBox)view.findViewById(R.id.advertise_check_btn);
		}
	}
	
	public void update(ProductListDataSet dataset){
		// Integer.toString is needed because setText(int) would treat the count as a string
		// resource id.
		mFavorite.setText(Integer.toString(dataset.getLikeCount()));
		mName.setText(dataset.getTitle());
		mPrice.setText(mPrice.getResources().getString(R.string.shop_item_price_won) + Utils.getDecimalFormat(dataset.getPrice()));
		// A checked item offers cancel on the button, and an unchecked one offers the request.
		if(dataset.isChecked()) {
			mReqBtn.setText(R.string.advertise_request_cancel);
		}else {
			mReqBtn.setText(R.string.advertise_request);
		}
		
		// Type 0 shows only the check box, and any other type shows only the request button. Both
		// visibilities are set each time, so a recycled row can switch between the two modes.
		if(dataset.getType() == 0) {
			mCheckBtn.setVisibility(View.VISIBLE);
			mReqBtn.setVisibility(View.GONE);
		}else {
			mCheckBtn.setVisibility(View.GONE);
			mReqBtn.setVisibility(View.VISIBLE);
		}
		// The check box is set after the visibility change and for both types, so even a hidden
		// check box mirrors isChecked.
		mCheckBtn.setChecked(dataset.isChecked());
	}
	
	public void setName(String name){
		mName.setText(name);
	}
	
	public void setPrice(String price){
		mPrice.setText(price);
	}
	
	public Button getReqBtnView() {
		return mReqBtn;
	}
	
	public RoundedImageView getThumbnailView(){
		return mThumbnail;
	}
	
	public void setThumbnailView(Drawable img){
		mThumbnail.setImageDrawable(img);
	}
	
	public CheckBox getCheckBtn() {
		return mCheckBtn;
	}
	
}
