package kr.co.galdera.ddm.common.list;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.dataset.ProductListDataSet;
import kr.co.galdera.ddm.utils.Utils;

/**
 * Holder for one grid cell. mId records which adapter position the cell shows, so the adapter can
 * skip reloading its image.
 */
public class ShopProductItemView {
	private RoundedImageView	mImage;
	private TextView 			mTitle, mLike, mPrice, mSoldout;
	private CheckBox			mCheckBox;
	private int					mId;
	
	/**
	 * Constructor : Default
	 * 
	 * @param v			GridView Item's View */
	public ShopProductItemView(View v) {
		// Views are looked up but no data is bound.
		init(v, null, null);
	}
	
	/**
	 * Constructor : Argument(View, DataSet, CheckChangeListener)
	 * 
	 * @param v				GridView Item's View
	 * @param dataset		Data Set
	 * @param listener		Check Changed Listener
	 * */
	public ShopProductItemView(View v, ProductListDataSet dataset, CompoundButton.OnCheckedChangeListener listener) {
		init(v, dataset, listener);
	}
	
	/** Layout init Function
	 * 
	 * @param v				GridView Item's View
	 * @param dataset		Data Set
	 * @param listener		Check Changed Listener
	 * */
	void init(View v, ProductListDataSet dataset, CompoundButton.OnCheckedChangeListener listener) {
		if(v!=null) {
			mImage 		= (RoundedImageView)v.findViewById(R.id.common_grid_shopping_image);
			mTitle		= (TextView)v.findViewById(R.id.common_grid_shopping_title);
			mLike 		= (TextView)v.findViewById(R.id.common_grid_shopping_like);
			mPrice 		= (TextView)v.findViewById(R.id.common_grid_shopping_price);
			mCheckBox 	= (CheckBox)v.findViewById(R.id.common_grid_shopping_checkbox);
			
			// A null listener leaves any listener the checkbox already had.
			if(listener!=null) {
				mCheckBox.setOnCheckedChangeListener(listener);
			}
			mSoldout	= (TextView)v.findViewById(R.id.common_grid_soldout);
		}
		
		updateDataSet(dataset);
	}
	
	/**
	 * update data Layout Function
	 * 
	 * @param  dataset		 Data set
	 * */
	public void updateDataSet(ProductListDataSet dataset) {
		// A null data set changes nothing; every view keeps its previous contents.
		if(dataset!=null) {
			mTitle.setText(dataset.getTitle());
			double price=dataset.getPrice();
			// The price is truncated to whole units before formatting, so 12900.7 becomes 12900.
			String priceStr = Utils.getDecimalFormat((long)price);
			setPrice(priceStr);
			
			int like=dataset.getLikeCount();
			mLike.setText(String.valueOf(like));
			// During init this runs before setId, so the tag holds 0 until the adapter calls
			// setId.
			mCheckBox.setTag(mId);
			if(dataset.isSoldOut()) { 
				// A sold-out label is shown and disabled; otherwise it is removed from the layout.
				mSoldout.setVisibility(View.VISIBLE);
				mSoldout.setEnabled(false);
			}
			else {
				mSoldout.setVisibility(View.GONE);
				mSoldout.setEnabled(true);
			}
		}
	}
	
	/** Return Image */
	public ImageView getImageView() {
		return mImage;
	}
	public void setImage(Drawable draw) {
		mImage.setImageDrawable(draw);
	}
	
	/** Set Title Text */
	public void setTitle(String title) {
		mTitle.setText(title);
	}
	
	/** Set Price Text */
	public void setPrice(String price) {
		mPrice.setText(price);
	}
	
	/** Set like Count */
	public void setLike(String like) {
		mLike.setText(like);
	}
	
	/** Set check Button */
	public void setChecked(boolean value) {
		mCheckBox.setChecked(value);
	}
	
	/** set check box visibility */
	public void setCheckBoxVisibility(int visibility){
		mCheckBox.setVisibility(visibility);
	}
	
	/** Set ID for judging updating */
	public void setId(int id) {
		// Keeps the checkbox tag equal to the id, because the adapter's check listener reads the
		// position from that tag.
		mId = id;
		mCheckBox.setTag(mId);
	}
	
	/** Return ID */
	public int getId() {
		return mId;
	}
}
