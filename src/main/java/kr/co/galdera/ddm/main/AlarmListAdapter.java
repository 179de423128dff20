/*
 * Turns a list of PushInfoDataSet objects into alarm rows, each with an icon, a business name
 * followed by a type message, and a relative time. The list starts out null, and getCount reports
 * 0 until setDataSet supplies one. getView inflates itemview_alarm only when there is no view to
 * recycle, then updateView fills every field of the row.
 */
package kr.co.galdera.ddm.main;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.dataset.PushInfoDataSet;
import kr.co.galdera.ddm.utils.Utils;

public class AlarmListAdapter extends BaseAdapter 
{

	private LayoutInflater		mInflater;
	private ArrayList<Object> 	mList = null;

	public AlarmListAdapter(Context context, ArrayList<Object> obj)
	{
		mInflater = LayoutInflater.from(context);
		mList = null;
	}

	/**
	 * The adapter keeps a reference to the caller's list rather than a copy, so later changes show
	 * up on the next refresh of the view.
	 */
	public void setDataSet(ArrayList<Object> obj) {
		mList = obj;
	}

	public int getCount() {
		int datalength = 0;

		if (mList != null)
			datalength = mList.size();

		return datalength;
	}

	public Object getItem(int position) {
		Object r = null;

		if (mList != null)
			r = mList.get(position);

		return r;
	}

	/**
	 * Every row reports the same id, 0.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is refilled completely by updateView, so it shows nothing left over from
		// its earlier item.
		View v = (convertView != null) ? convertView : mInflater.inflate(R.layout.itemview_alarm, null);
		
		 updateView(v, (PushInfoDataSet) mList.get(position));
		 return v;
	}

	private void updateView(View v, PushInfoDataSet data)
	{
		ImageView iconImage = (ImageView) v.findViewById(R.id.alarm_icon_image);
		int alarmType = data.getType();
		boolean noticeType = data.isNotice();
		// The icon depends only on the notice flag and not on the alarm type.
		if(noticeType){
			iconImage.setBackgroundResource(R.drawable.alert_order);
		}else{
			iconImage.setBackgroundResource(R.drawable.alert_check);
		}
		
		TextView mainTv = (TextView) v.findViewById(R.id.alarm_main_text);
		Resources mainRes = mainTv.getResources();
		
		String accountName = data.getBizName();  
		int res = 0;
		// EMPLOYEE_JOIN gets a message here even though AlarmActivity opens no screen for it.
		switch(alarmType)
		{
		case PushInfoDataSet.PRODUCT_COMMENT:
			res = R.string.alarm_product_comment;
			break;
		case PushInfoDataSet.BIZ_CUSTOMER_APPROVE:
			res = R.string.alarm_customer_approve;
			break;
		case PushInfoDataSet.BIZ_CUSTOMER_NOTICE:
			res = R.string.alarm_customer_notice;
			break;
		case PushInfoDataSet.ORDER_COMMENT:
			res = R.string.alarm_order_comment;
			break;
		case PushInfoDataSet.BIZ_CUSTOMER_REQ:
			res = R.string.alarm_customer_req;
			break;
		case PushInfoDataSet.PRODUCT_ORDER:
			res = R.string.alarm_product_order;
			break;
		case PushInfoDataSet.EMPLOYEE_JOIN:
			res = R.string.alarm_employee_join;
			break;
		}
		// A type without a message shows the business name alone.
		String text = (res != 0) ? mainRes.getString(res) : "";
		// The name and the message are joined with no separator, so the message string has to
		// supply its own leading spacing.
		mainTv.setText(accountName + text);
		
		
		TextView timeTv = (TextView) v.findViewById(R.id.alarm_time_text);
		// The creation value is turned into relative text by Utils.getRelativeDate, using the
		// row's context for resources.
		String dateStr = Utils.getRelativeDate(timeTv.getContext(), data.getCreated());
		timeTv.setText(dateStr);
		
	}

}
