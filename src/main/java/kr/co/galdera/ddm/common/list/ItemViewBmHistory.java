/*
 * Holds the widgets of a row for an ADRequestListDataSet and shows its product name, its created
 * text and a status label. The status label comes from the record's time status measured against
 * its own current date. Single setters let the caller overwrite the name or status, and the
 * thumbnail can be read or given a drawable.
 */
package kr.co.galdera.ddm.common.list;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.dataset.ADRequestListDataSet;

public class ItemViewBmHistory {
	
	private TextView mPrice;
	private TextView mName;
	private TextView mDate;
	private TextView mStatus;
	private ImageView mThumbnail;
	
	public ItemViewBmHistory(View view) {
		if(view != null) {
			mName = (TextView)view.findViewById(R.id.name);
			mDate = (TextView)view.findViewById(R.id.date);
			mStatus = (TextView)view.findViewById(R.id.status);
			mThumbnail = (ImageView)view.findViewById(R.id.thumbnail);
		}
	}
	
	public void update(ADRequestListDataSet dataset){
		mName.setText(dataset.getProductName());
		mDate.setText(dataset.getCreated());
		
		// getTimeStatus compares the record with the current date it carries. OVER, TODAY and
		// PREORDER each map to one string resource.
		int status = 0;
		int ret = dataset.getTimeStatus(dataset.getCurrentDate());
		switch (ret) {
		case ADRequestListDataSet.OVER:
			status = R.string.advertise_calendar_over;
			break;
		case ADRequestListDataSet.TODAY:
			status = R.string.advertise_calendar_today;
			break;
		case ADRequestListDataSet.PREORDER:
			status = R.string.advertise_calendar_preorder;
			break;	
		}
		mStatus.setText(status);
	}
	
	public void setStatus(String status){
		mStatus.setText(status);
	}
	
	public void setName(String name){
		mName.setText(name);
	}
	
	public void setPrice(String price){
		mPrice.setText(price);
	}
	
	public ImageView getThumbnailView(){
		return mThumbnail;
	}
	
	public void setThumbnailView(Drawable img){
		mThumbnail.setImageDrawable(img);
	}
}
