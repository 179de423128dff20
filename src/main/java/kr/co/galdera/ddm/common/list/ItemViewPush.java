/*
 * Fills one alarm row from a PushInfoDataSet. The icon depends on the notice flag, the row
 * background on the checked state, and the message is the business name plus a type-specific text.
 * A relative creation time is shown below. Unlike the other holders, this one keeps the whole row
 * view, because the read state colors the row background and not a child view.
 */
package kr.co.galdera.ddm.common.list;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.dataset.PushInfoDataSet;
import kr.co.galdera.ddm.utils.Utils;

public class ItemViewPush {
	
	/**
	 * The row root is kept for its background color and is set only when the constructor gets a
	 * non-null view.
	 */
	private View mView;
	
	private ImageView mIcon;
	private TextView mContent;
	private TextView mDate;
	
	/**
	 * Constructor
	 * @param view
	 */
	public ItemViewPush(View view) {
		if(view != null) {
			mView = view;
			mIcon = (ImageView)view.findViewById(R.id.alarm_icon_image);
			mContent = (TextView)view.findViewById(R.id.alarm_main_text);
			mDate = (TextView)view.findViewById(R.id.alarm_time_text);
		}
	}
	
	public void update(PushInfoDataSet dataset){
		int type = dataset.getType();
		
		if( dataset.isNotice() ) {
			mIcon.setBackgroundResource(R.drawable.alert_order);
		}else {
			mIcon.setBackgroundResource(R.drawable.alert_check);
		}
		
		// Checked alarms get a white background and others get the yello_alpha color. Both
		// branches run, so a reused row is always reset.
		if(dataset.isChecked()) {
			mView.setBackgroundColor(mView.getResources().getColor(R.color.white));
		}else {
			mView.setBackgroundColor(mView.getResources().getColor(R.color.yello_alpha));
		}

		int content = 0;
		Resources res = mContent.getResources();
		String name = dataset.getBizName();

		// Types 1 to 7 select the message text. The business name is put in front of it with no
		// separator; any other type shows the business name alone.
		switch( type ) {
		case PushInfoDataSet.PRODUCT_COMMENT :
			content = R.string.alarm_product_comment;
			break;
		case PushInfoDataSet.ORDER_COMMENT :
			content = R.string.alarm_order_comment;
			break;
		case PushInfoDataSet.BIZ_CUSTOMER_APPROVE :
			content = R.string.alarm_customer_approve;
			break;
		case PushInfoDataSet.BIZ_CUSTOMER_NOTICE :
			content = R.string.alarm_customer_notice;
			break;
		case PushInfoDataSet.BIZ_CUSTOMER_REQ :
			content = R.string.alarm_customer_req;
			break;
		case PushInfoDataSet.PRODUCT_ORDER :
			content = R.string.alarm_product_order;
			break;
		case PushInfoDataSet.EMPLOYEE_JOIN :
			content = R.string.alarm_employee_join;
			break;
		}
		
		// 0 is not a valid resource id, so that case becomes an empty string before getString
		// could be called with it.
		String message = content == 0 ? "" : res.getString(content);
		mContent.setText(name + message);
		
		// The time is formatted by Utils.getRelativeDate using the date view's Context, as the
		// comment rows do.
		String datestr = Utils.getRelativeDate(mDate.getContext(), dataset.getCreated());
		mDate.setText(datestr);
	}
}
