/*
 * Binds one order row: time, business name, address, price with a currency prefix, a payment-type
 * label, and a wholesale-state label chosen from a one-letter status. The new-order icon and
 * delete button are only returned by getters, so the caller decides their visibility and clicks.
 * The setters overwrite single texts after update.
 */
package kr.co.galdera.ddm.common.list;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.dataset.OrderListDataSet;
import kr.co.galdera.ddm.utils.Utils;

public class ItemViewOrderList {

	private TextView mDate;
	private TextView mName;
	private TextView mAddress;
	private TextView mPrice;
	private TextView mStatus;
	private TextView mWholesaleState;
	private ImageView mNewIcon;
	private Button mDeleteBtn;

	public ItemViewOrderList(View view) {
		if (view != null) {
			mDate = (TextView)view.findViewById(R.id.date);
			mName = (TextView)view.findViewById(R.id.name);
			mAddress = (TextView)view.findViewById(R.id.address);
			mPrice = (TextView)view.findViewById(R.id.price);
			mStatus = (TextView)view.findViewById(R.id.status);
			mWholesaleState = (TextView)view.findViewById(R.id.wolesale_state);
			mNewIcon = (ImageView)view.findViewById(R.id.new_icon);
			mDeleteBtn = (Button)view.findViewById(R.id.order_delete_btn);
		}
	}
	
	public void update(OrderListDataSet dataset){
		mDate.setText(Utils.getTime(dataset.getDate()));
		mName.setText(dataset.getBusinessName());
		mAddress.setText(dataset.getAddress());
		// The shop_item_price_won string goes before the formatted number.
		mPrice.setText(mPrice.getResources().getString(R.string.shop_item_price_won) + Utils.getDecimalFormat(dataset.getPrice()));
		
		// The payment value is matched against OrderListDataSet's PAY_ constants. An unmatched
		// value leaves mStatus with the text it already had, including a recycled row's label.
		int paymentType = dataset.getPayment();
		switch (paymentType) {
		case OrderListDataSet.PAY_VISIT:
			mStatus.setText(R.string.mypage_my_order_list_visit);
			break;
		case OrderListDataSet.PAY_INDIRECT:
			mStatus.setText(R.string.mypage_my_order_list_indirect);
			break;
			
		case OrderListDataSet.PAY_TRANSFER:
			mStatus.setText(R.string.mypage_my_order_list_transfer);
			break;
		}
		
		// Only "y", "n" and "d" set a label, giving after, before and delivery. A null or any
		// other status leaves the previous text. The null check is needed because equals is called
		// on state itself.
		String state = dataset.getStatus();
		if (state != null) {
			if (state.equals("y")) {
				mWholesaleState.setText(R.string.mypage_my_order_list_after);
			} else if (state.equals("n")) {
				mWholesaleState.setText(R.string.mypage_my_order_list_before);
			} else if (state.equals("d")) {
				mWholesaleState.setText(R.string.mypage_my_order_list_delivery);
			}
		}
	}
	
	public void setDate(String date){
		mDate.setText(date);
	}
	
	public void setName(String name){
		mName.setText(name);
	}
	
	public void setAddress(String addr){
		mAddress.setText(addr);
	}
	
	public void setPrice(String price){
		mPrice.setText(price);
	}
	
	public void setWholesaleState(String state){
		mWholesaleState.setText(state);
	}
	
	public ImageView getNewIconView(){
		return mNewIcon;
	}
	
	public Button getDeleteButton(){
		return mDeleteBtn;
	}
	
}
