/*
 * Supplies grid cells for a list of products, each inflated from common_grid_shopping_item with a
 * height that is a fraction of the screen height chosen by the column count. A new cell gets a
 * ShopProductItemView holder stored as its tag, and a reused cell takes that holder back. The
 * thumbnail is reloaded through PicassoLoader only when the holder's id differs from the requested
 * position. Each check box carries its cell position as a tag, and an internal listener turns its
 * changes into calls on the CommonListFragment listener with that position and its product. Check
 * mode sets the check box visibility on every getView.
 */
package kr.co.galdera.ddm.common.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.dataset.ProductListDataSet;
import kr.co.galdera.ddm.main.retail.CommonListFragment;
import kr.co.galdera.ddm.utils.PicassoLoader;
import kr.co.galdera.ddm.utils.Utils;

/**
 * GridView Adapter Class
 * */
public class ShopProductAdapter extends BaseAdapter {
	/** GridView Column Number = 2 */
	public static final float ITEM_HEIGHT_RATIO_COLUMN_NUM_2 = 0.36f;
	/** GridView Column Number = 3 */
	public static final float ITEM_HEIGHT_RATIO_COLUMN_NUM_3 = 0.25f;
	/** GridView Column Number = 2 */
	public static final float ITEM_INFOLAYER_RATIO_COLUMN_NUM_2 = 0.18f;
	/** GridView Column Number = 3 */
	public static final float ITEM_INFOLAYER_RATIO_COLUMN_NUM_3 = 0.28f;
	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Cell height in pixels, computed on the first getView and then cached; 0 means it has not
	 * been computed yet.
	 */
	private int mItemHeight = 0;
	private ArrayList<ProductListDataSet> mList;
	private float mItemHeightRatio = ITEM_HEIGHT_RATIO_COLUMN_NUM_3;
	private float mItemInfoLayerRatio = ITEM_INFOLAYER_RATIO_COLUMN_NUM_3;
	private CommonListFragment.OnCheckedChangeListener mCheckChangeListener;
	private boolean isCheckMode = false;

	public ShopProductAdapter(Context context, ArrayList<ProductListDataSet> list, int column_count, boolean checkmode) {
		mContext = context;
		mList = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Only a column count of exactly 2 switches to the two-column ratios; any other count,
		// such as 1 or 4, keeps the three-column defaults.
		if(column_count == 2) {
			mItemHeightRatio = ITEM_HEIGHT_RATIO_COLUMN_NUM_2;
			mItemInfoLayerRatio = ITEM_INFOLAYER_RATIO_COLUMN_NUM_2;
		}

		isCheckMode = checkmode;
	}
	
	/** CheckChangeListener Set Function */
	public void setOnCheckChangeListener(CommonListFragment.OnCheckedChangeListener listener) {
		// Redraws the cells so that changes made from now on are reported to the new listener.
		mCheckChangeListener = listener;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();	
	}

	@Override
	public ProductListDataSet getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions are used as ids, so an id points to a different product once the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// For example, on a 1920-pixel-high screen the three-column ratio 0.25 gives 480, and the
		// two-column ratio 0.36 gives 691.2, which the cast truncates to 691.
		if(mItemHeight==0)
			mItemHeight = (int)(Utils.getScreenSize(mContext).y * mItemHeightRatio);
		if(convertView == null) {
			LinearLayout l;
			// The layout is inflated without a parent, so it may come back without layout params;
			// the next lines then create params, or else overwrite only the height.
			convertView = mInflater.inflate(R.layout.common_grid_shopping_item, null);
			AbsListView.LayoutParams lParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
			if(lParams==null) lParams = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
			else lParams.height = mItemHeight;
			convertView.setLayoutParams(lParams);
			l = (LinearLayout)convertView.findViewById(R.id.common_grid_shopping_info_layer);
			// The holder binds the product at once, but its id is still 0 at that point, so the
			// check box tag is 0 until setId below writes the real position.
			ShopProductItemView item = 
				new ShopProductItemView(convertView, mList.get(position), mInternalCheckChangeListener);
			
			item.setId(position);
			String image_url = mList.get(position).getItemThumbnail();
			
			// A null or empty thumbnail URL skips loading, so the image view keeps whatever it
			// already shows.
			if(image_url!=null && !image_url.isEmpty()) {
				PicassoLoader.getInstance(mContext).loadBitmapToImageView(image_url, item.getImageView(), null);
			}
			convertView.setTag(item);
		}
		else {
			ShopProductItemView item = (ShopProductItemView)convertView.getTag();
			// The image is fetched only when the reused cell last showed a different position, but
			// the text fields are rebound from the product on every call.
			if(item.getId() != position) {
				// set background image to item's view
				item.setId(position);
				String image_url = mList.get(position).getItemThumbnail();
				
				if(image_url!=null && !image_url.isEmpty()) {
					PicassoLoader.getInstance(mContext).loadBitmapToImageView(image_url, item.getImageView(), null);
				}
			}
			item.updateDataSet(mList.get(position));
		}
		
		// Set on every call so that reused cells follow the current mode; INVISIBLE keeps the
		// check box's space in the layout, unlike GONE.
		if(isCheckMode) {
			((ShopProductItemView)convertView.getTag()).setCheckBoxVisibility(View.VISIBLE);
		}else{
			((ShopProductItemView)convertView.getTag()).setCheckBoxVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	private Target mTarget = new Target() {

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}
	};
	
	/**
	 * Does not notify the grid, so the new list appears only after notifyDataSetChanged is called.
	 */
	public void setDataList(ArrayList<ProductListDataSet> list) {
		mList = list;
	}
	
	private CompoundButton.OnCheckedChangeListener mInternalCheckChangeListener = 
			new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if(mCheckChangeListener!=null) {
				// The tag is the Integer position written by ShopProductItemView.setId, so
				// toString followed by parseInt recovers it.
				int position = Integer.parseInt(buttonView.getTag().toString());
				mCheckChangeListener.OnCheckChanged(isChecked, position, mList.get(position));
			}
		}
		
	};
}
