/*
 * Shows one point-history row: a date, the point amount with a currency prefix, and a paid or
 * waiting status.
 */
package kr.co.galdera.ddm.common.list;

import android.view.View;
import android.widget.TextView;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.dataset.PointListDataSet;
import kr.co.galdera.ddm.utils.Utils;

public class ItemViewPointHistory {

	private TextView mPrice;
	private TextView mDate;
	private TextView mStatus;
	
	public ItemViewPointHistory(View view) {
		if(view != null) {
			mDate = (TextView)view.findViewById(R.id.date);
			mPrice = (TextView)view.findViewById(R.id.price);
			mStatus = (TextView)view.findViewById(R.id.advertise_history_status);
		}
	}
	
	public void update(PointListDataSet dataset){
		mDate.setText(Utils.getDate(dataset.getDate()));
		mPrice.setText((mPrice.getResources().getString(R.string.shop_item_price_won)) 
				+ ((Utils.getDecimalFormat(dataset.getPoint()))));
		
		String status = dataset.getStatus();
		// Comparing from the literal sends a null status to the waiting branch instead of
		// throwing. Only "y" shows completed in black, and anything else shows waiting in red.
		// Both branches set the color, so a reused row does not keep the wrong one.
		if("y".equals(status)){
			mStatus.setText(R.string.advertise_point_pay_complite);
			mStatus.setTextColor(mStatus.getResources().getColor(R.color.black));
		}else{
			mStatus.setText(R.string.advertise_point_pay_waiting);
			mStatus.setTextColor(mStatus.getResources().getColor(R.color.red));
		}
	}
	
	public void setStatus(String status){
		mStatus.setText(status);
	}
	
	public void setPrice(String price){
		mPrice.setText(price);
	}
}
