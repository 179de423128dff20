/*
 * Holds the child views of one wholesale order row and fills them from either an order list entry
 * or an order detail entry. The constructor looks up the views once, and both update overloads
 * then apply the same mapping. The date goes through Utils.getTime, and the online flag picks the
 * online or offline label. The price gets the currency string in front of the formatted amount,
 * the payment type picks the status text and icon, and the status code picks the button label.
 * Setters change single labels, and the two getters hand out the new-order icon and the status
 * button so the caller can control them.
 */
package kr.co.galdera.ddm.common.list;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.dataset.OrderDetailDataSet;
import kr.co.galdera.ddm.dataset.OrderListDataSet;
import kr.co.galdera.ddm.utils.Utils;

public class ItemViewWholesaleOrderList {
	
	private TextView mDate;
	private TextView mName;
	private TextView mAddress;
	private TextView mPrice;
	private TextView mStatus;
	private TextView mWholesaleState;
	private ImageView mIcon;
	private ImageView mNewIcon;
	/**
	 * Found under the delete_btn id, but its label is rewritten from the order's status code on
	 * every update.
	 */
	private Button mStatusBtn;
	
	/**
	 * The update methods and setters use these fields directly, so the view passed here must
	 * contain every id looked up below.
	 */
	public ItemViewWholesaleOrderList(View v) {
		if(v!=null) {
			mIcon = 		(ImageView)v.findViewById(R.id.order_icon);
			mDate = 		(TextView)v.findViewById(R.id.date);
			mName =			(TextView)v.findViewById(R.id.name);
			mAddress = 		(TextView)v.findViewById(R.id.address);
			mPrice = 		(TextView)v.findViewById(R.id.price);
			mStatus = 		(TextView)v.findViewById(R.id.status);
			mWholesaleState = 		(TextView)v.findViewById(R.id.wolesale_state);
			// The wholesale state label starts hidden; setWholesaleState changes only its text, not
			// its visibility.
			mWholesaleState.setVisibility(View.GONE);
			mNewIcon = 		(ImageView)v.findViewById(R.id.new_icon);
			mStatusBtn =	(Button)v.findViewById(R.id.delete_btn);
		}
	}
	
	/**
	 * A payment value other than the three handled constants leaves the status text and icon
	 * untouched, so a reused row keeps what the previous order showed.
	 */
	public void update(OrderListDataSet datas) {
		
		mDate.setText(Utils.getTime(datas.getDate()));
		mName.setText(datas.getBusinessName());
		if(datas.isOnline()) mAddress.setText(R.string.orderlist_tab_online);
		else mAddress.setText(R.string.orderlist_tab_offline);
		mPrice.setText(mPrice.getResources().getString(R.string.shop_item_price_won)
				+Utils.getDecimalFormat(datas.getPrice()));
		switch(datas.getPayment()) {
			case OrderListDataSet.PAY_VISIT:
				mStatus.setText(R.string.mypage_my_order_list_visit);
				mIcon.setImageDrawable(mIcon.getResources().getDrawable(R.drawable.order_list_pack));
				break;
			case OrderListDataSet.PAY_INDIRECT:
				mStatus.setText(R.string.mypage_my_order_list_indirect);
				mIcon.setImageDrawable(mIcon.getResources().getDrawable(R.drawable.order_list_uncheck));
				break;
			case OrderListDataSet.PAY_TRANSFER:
				mStatus.setText(R.string.mypage_my_order_list_transfer);
				mIcon.setImageDrawable(mIcon.getResources().getDrawable(R.drawable.order_list_check));
				break;
		}
		
		String wholesaleStatus = datas.getStatus();
		
		// The comparison is exact and case-sensitive: "y" gives the delivery label, "n" the
		// confirm label and "d" the delete label. A null status or any other code, such as "Y",
		// keeps the previous button label.
		if(wholesaleStatus != null) {
			if(wholesaleStatus.equals("y")) {
				mStatusBtn.setText(R.string.order_detail_btn_delivery);
			} else if(wholesaleStatus.equals("n")) {
				mStatusBtn.setText(R.string.order_detail_btn_confirm);
			}else if(wholesaleStatus.equals("d")) {
				mStatusBtn.setText(R.string.order_detail_btn_delete);
			}
		}
	}


	/**
	 * Uses the same mapping as the OrderListDataSet overload, but reads the payment constants from
	 * OrderDetailDataSet; a change to one overload needs the same change in the other.
	 */
	public void update(OrderDetailDataSet dataSet) {

		mDate.setText(Utils.getTime(dataSet.getDate()));
		mName.setText(dataSet.getBusinessName());
		if(dataSet.isOnline()) mAddress.setText(R.string.orderlist_tab_online);
		else mAddress.setText(R.string.orderlist_tab_offline);
		mPrice.setText(mPrice.getResources().getString(R.string.shop_item_price_won)
				+Utils.getDecimalFormat(dataSet.getPrice()));
		switch(dataSet.getPayment()) {
			case OrderDetailDataSet.PAY_VISIT:
				mStatus.setText(R.string.mypage_my_order_list_visit);
				mIcon.setImageDrawable(mIcon.getResources().getDrawable(R.drawable.order_list_pack));
				break;
			case OrderDetailDataSet.PAY_INDIRECT:
				mStatus.setText(R.string.mypage_my_order_list_indirect);
				mIcon.setImageDrawable(mIcon.getResources().getDrawable(R.drawable.order_list_uncheck));
				break;
			case OrderDetailDataSet.PAY_TRANSFER:
				mStatus.setText(R.string.mypage_my_order_list_transfer);
				mIcon.setImageDrawable(mIcon.getResources().getDrawable(R.drawable.order_list_check));
				break;
		}

		String detailWholesaleStatus = dataSet.getStatus();
		if (detailWholesaleStatus != null) {
			if (detailWholesaleStatus.equals("y")) {
				mStatusBtn.setText(R.string.order_detail_btn_delivery);
			} else if (detailWholesaleStatus.equals("n")) {
				mStatusBtn.setText(R.string.order_detail_btn_confirm);
			} else if (detailWholesaleStatus.equals("d")) {
				mStatusBtn.setText(R.string.order_detail_btn_delete);
			}
		}
	}
	
	public void setDate(String date) {
		mDate.setText(date);
	}
	
	public void setName(String name) {
		mName.setText(name);
	}
	
	public void setAddress(String addr) {
		mAddress.setText(addr);
	}
	
	public void setPrice(String price) {
		mPrice.setText(price);
	}

	public void setWholesaleState(String state) {
		mWholesaleState.setText(state);
	}

	/**
	 * Nothing in this class changes this icon; the caller decides whether it is shown.
	 */
	public ImageView getNewIconView() {
		return mNewIcon;
	}
	
	public Button getStatusBtn() {
		return mStatusBtn;
	}
	
}
