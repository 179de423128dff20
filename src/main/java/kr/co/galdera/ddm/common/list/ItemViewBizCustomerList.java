/*
 * Holds the widgets of one business-customer row and fills the favorite checkbox, an online or
 * offline label, the business name and a time from a BizCustomerDataSet. The five action buttons
 * and the transaction FrameLayout are only located here and returned by getters. update never
 * changes their text or visibility, so the caller decides which ones show and wires their clicks.
 * The constructor must get a non-null view before update is called.
 */
package kr.co.galdera.ddm.common.list;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.dataset.BizCustomerDataSet;
import kr.co.galdera.ddm.utils.Utils;

public class ItemViewBizCustomerList {

	private CheckBox mFavoriteImg;
	private TextView mType;
	private TextView mName;
	private TextView mAddress;
	
	private Button mStartTransactionsBtn;
	private Button mStopTransactionsBtn;
	private Button mRefuseBtn;
	private Button mDeleteBtn;
	private Button mCancelBtn;
	
	private FrameLayout mTransactionLayout;

	/**
	 * Constructor
	 * @param convertview
	 */
	public ItemViewBizCustomerList(View convertview) {
		if (convertview != null) {
			mFavoriteImg = (CheckBox)convertview.findViewById(R.id.favorite);
			mType = (TextView)convertview.findViewById(R.id.type);
			mName = (TextView)convertview.findViewById(R.id.name);
			mAddress = (TextView)convertview.findViewById(R.id.address);
			
			mStartTransactionsBtn = (Button)convertview.findViewById(R.id.start_transactions_btn);
			mStopTransactionsBtn = (Button)convertview.findViewById(R.id.stop_transactions_btn);
			mRefuseBtn = (Button)convertview.findViewById(R.id.refuse_btn);
			mDeleteBtn = (Button)convertview.findViewById(R.id.delete_btn);
			mCancelBtn = (Button)convertview.findViewById(R.id.cancel_btn);
			
			mTransactionLayout = (FrameLayout)convertview.findViewById(R.id.transaction_area);
		}
	}
	
	public void update(BizCustomerDataSet dataset){
		
		// The checkbox is set on every update, so a recycled row never keeps the previous item's
		// favorite state.
		mFavoriteImg.setChecked(dataset.isFavorite());
		// Each branch sets both the label and its color, so a reused row switches correctly
		// between blue online and red offline.
		if(dataset.isOnline()) {
			mType.setText(R.string.orderlist_tab_online);
			mType.setTextColor(mType.getResources().getColor(R.color.blue));
		}else {
			mType.setText(R.string.orderlist_tab_offline);
			mType.setTextColor(mType.getResources().getColor(R.color.red));
		}
		
		
		mName.setText(dataset.getBizName());
		// The field named for the address shows the time formatted from the record's date, not an
		// address.
		mAddress.setText(Utils.getTime(dataset.getDate()));
	}
	
	public TextView getTypeTextView() {
		return mType;
	}
	
	public CheckBox getFavoriteImg() {
		return mFavoriteImg;
	}
	
	public Button getStopTransactionsBtn() {
		return mStopTransactionsBtn;
	}
	
	public Button getDeleteBtn() {
		return mDeleteBtn;
	}
	
	public Button getCancelBtn() {
		return mCancelBtn;
	}
	
	public Button getStartTransactionsBtn() {
		return mStartTransactionsBtn;
	}
	
	public Button getRefuseBtn() {
		return mRefuseBtn;
	}
	
	public FrameLayout getTransactionLayout() {
		return mTransactionLayout;
	}
}
