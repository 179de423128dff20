/*
 * Holds the widgets of a favorite-product row and fills the address, name and decimal-formatted
 * price from a FavoriteProductDataSet. The delete button and thumbnail are returned for the caller
 * to bind. The setters let the caller overwrite single fields or set the thumbnail drawable after
 * update.
 */
package kr.co.galdera.ddm.common.list;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.dataset.FavoriteProductDataSet;
import kr.co.galdera.ddm.utils.Utils;

public class ItemViewFavoriteProduct {
	
	private  ImageView mThumbnail;		// Thumbnail
	private TextView mName;
	private TextView mAddress;			// 판매자 주소
	private TextView mPrice;
	private Button mDelBtn;	
	
	
	public ItemViewFavoriteProduct(View view) {
		if(view != null) {
			mAddress = (TextView)view.findViewById(R.id.address);
			mName = (TextView)view.findViewById(R.id.name);
			mPrice = (TextView)view.findViewById(R.id.price);
			
			mDelBtn = (Button)view.findViewById(R.id.delete_btn);
			mThumbnail = (ImageView)view.findViewById(R.id.thumbnail);
		}
	}
	
	public void update(FavoriteProductDataSet dataset){
		mAddress.setText(dataset.getAddress());
		mName.setText(dataset.getName());
		// The formatted number is shown with no currency string around it.
		mPrice.setText(Utils.getDecimalFormat(dataset.getPrice()));
	}
	
	public void setAddress(String addr){
		mAddress.setText(addr);
	}
	
	public void setName(String name){
		mName.setText(name);
	}
	
	public void setPrice(String price){
		mPrice.setText(price);
	}
	
	public Button getDelBtnView(){
		return mDelBtn;
	}
	
	public ImageView getThumbnailView(){
		return mThumbnail;
	}
	
	public void setThumbnailView(Drawable img){
		mThumbnail.setImageDrawable(img);
	}
}
