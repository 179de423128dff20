/*
 * Shows one order's detail on the wholesale side and lets the user advance its status, delete it,
 * call the other party, open a report, and read or post comments. Every step is a server request
 * sent through RequestDialog, and onServerResultComplete branches on the id given when the request
 * was sent. Loading is chained: onResume requests the detail, its reply fills mDataSet and redraws
 * through updateLayout, and updateLayout then requests the comment list, whose reply fills the
 * comment panel. Status changes and comment posts reload through the same chain, while a delete
 * closes the screen.
 */
package kr.co.galdera.ddm.orderlist;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import kr.co.galdera.ddm.DDMApplication;
import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.CommonToast;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.JSONDataSet;
import kr.co.galdera.ddm.dataset.OptionDataSet;
import kr.co.galdera.ddm.dataset.OrderCommentDataSet;
import kr.co.galdera.ddm.dataset.OrderDetailDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.main.CommonCommentInterface;
import kr.co.galdera.ddm.main.CommonCommentItem;
import kr.co.galdera.ddm.mypage.OrderCommentSendActivity;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WholeSaleOrderDetailActivity extends TitleBarActivity implements View.OnClickListener, ServerUtils.OnQueryProcessListener {

	private String TAG = "[" + getClass().getSimpleName() + "]";
	private Context		mContext = null;
	/**
	 * Parsed order detail from the last ID_ORDER_DETAIL reply. It stays null until that reply
	 * arrives, so changeStatus, callRetail and showReport check it before use.
	 */
	private OrderDetailDataSet						mDataSet = null;
	/**
	 * Sum of count times unit price over the order's items, reset and rebuilt on each
	 * makeOrderInfoLayout call.
	 */
	private long mTotalPrice = 0;
	/**
	 * Order index from the KEY_IDX extra, or 0 when absent. It is the order key for the detail,
	 * comment list and comment post requests, and it is passed on to the comment screen.
	 */
	private int mOrderIdx = 0;
	
	private EditText mCommentInput = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wholesale_order_detail);
		setTitleBarTitleName(getString(R.string.mypage_order_detail_title));

		Intent intent = getIntent();
		// Without the extra, mOrderIdx keeps 0 and the requests still go out with idx 0.
		if(intent.hasExtra("KEY_IDX"))
			mOrderIdx = intent.getIntExtra("KEY_IDX", 0);
		
		Button retail = (Button)findViewById(R.id.call_retail);
		retail.setOnClickListener(this);
		Button indirect = (Button)findViewById(R.id.call_indirect);
		indirect.setOnClickListener(this);
		Button checkconfirm = (Button)findViewById(R.id.check_confirm);
		checkconfirm.setOnClickListener(this);
		Button report = (Button)findViewById(R.id.report_btn);
		report.setOnClickListener(this);
		
		TextView more_comment = (TextView)findViewById(R.id.more_comment);
		more_comment.setOnClickListener(this);
		mCommentInput = (EditText)findViewById(R.id.comment_input);
		mCommentInput.setOnClickListener(this);
		Button sendBtn = (Button)findViewById(R.id.send_btn);
		sendBtn.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so coming back from the comment or report screen shows the
		// current status, and the detail reply in turn reloads the comments.
		requestDataSet();
	}
	
	/**
	 * Fills every detail view from data and ends by requesting comments, so each detail reload is
	 * followed by a comment reload.
	 */
	private void updateLayout(OrderDetailDataSet data) {
		TextView building = (TextView) findViewById(R.id.building);
		building.setText(data.getAddress());
		
		TextView name = (TextView) findViewById(R.id.name);
		name.setText(data.getBusinessName());
		
		TextView date = (TextView) findViewById(R.id.date);
		date.setText(Utils.getTime(data.getDate()));
		
		TextView no = (TextView) findViewById(R.id.no);
		
		String strNo = getString(R.string.mypage_productinfo_no)+data.getOrderNumber();
		SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(strNo);
		// The span runs from index 0 to the full length, so the label and the order number are
		// both colored.
		mSpannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkcyan)), 0, strNo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		no.setText(mSpannableStringBuilder);
		
		makeOrderInfoLayout(data);
		
		TextView vat = (TextView) findViewById(R.id.vat);
		vat.setText(getString(R.string.mypage_productinfo_vat)+" "+Utils.getDecimalFormat(data.getPrice())+getString(R.string.common_price));
		
		TextView pay_state = (TextView)findViewById(R.id.pay_state);
		TextView option_info = (TextView)findViewById(R.id.option_info);
		int payment = data.getPayment();
		JSONObject optional = data.getPayOptionInfo();
		// The payment code picks the label and the extra line: 0 clears the extra line, 1 shows
		// "name : number", and 2 shows "bankName : account, accountName". Any other code leaves
		// both views as they were, and a missing key only prints the JSONException, leaving
		// option_info unchanged.
		switch(payment) {
		case 0:
			pay_state.setText(R.string.mypage_my_order_list_visit);
			option_info.setText(null);
			break;
		case 1:
			pay_state.setText(R.string.mypage_my_order_list_indirect);
			try {
				String payname = optional.getString("name");
				String paynumber = optional.getString("number");
				option_info.setText(payname+" : "+paynumber);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 2:
			pay_state.setText(R.string.mypage_my_order_list_transfer);
			try {
				String bankName = optional.getString("bankName");
				String accountName = optional.getString("accountName");
				String account = optional.getString("account");
				option_info.setText(bankName+" : "+account+", "+accountName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		
		Button checkconfirm = (Button)findViewById(R.id.check_confirm);
		TextView textView = (TextView)findViewById(R.id.check_status);
		// These defaults cover an unknown status, which shows the same labels as n. Status n shows
		// the confirm button, y the delivery button and d the delete button, matching the step
		// changeStatus takes next for each.
		int statusres = R.string.order_detail_check_before;
		int btnres = R.string.order_detail_btn_confirm;
		// Read from mDataSet, which onServerResultComplete sets to this same object just before
		// calling updateLayout.
		String status = mDataSet.getStatus();
		if("n".equals(status)) {
			statusres = R.string.order_detail_check_before;
			btnres = R.string.order_detail_btn_confirm;
		}
		else if("y".equals(status)) {
			statusres = R.string.order_detail_check_after;
			btnres = R.string.order_detail_btn_delivery;
		}
		else if("d".equals(status)) {
			statusres = R.string.order_detail_delivery;
			btnres = R.string.order_detail_btn_delete;
		}
		checkconfirm.setText(btnres);
		textView.setText(statusres);
		
		TextView delivery_comment = (TextView) findViewById(R.id.delivery_comment);
		delivery_comment.setText(data.getDeliveryComment());
		
		requestCommentList();
	}
	
	/**
	 * Sends the detail request with the order index and a type flag derived from the stored member
	 * type.
	 */
	private void requestDataSet() {
		DbManager db = DbManager.getInstance();
		String type = db.getMemberType(this);
		String membertype = null;
		// Only the first character of the stored member type matters: a type starting with "0"
		// sends type 1, and any other value sends 0, so "10" sends 0. A null member type sends a
		// null type value.
		if(type != null) {
			if(type.substring(0,1).equals("0"))
				membertype = "1";
			else
				membertype = "0";
		}
			
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		post.add(new BasicNameValuePair("idx", Integer.toString(mOrderIdx)));
		post.add(new BasicNameValuePair("type", membertype));

		// ID_ORDER_DETAIL routes the reply to the branch that builds mDataSet and calls
		// updateLayout.
		RequestDialog dialog = new RequestDialog(this, this, ServerAPI.requestOrderDetailInfo(), post, RequestID.ID_ORDER_DETAIL);
		dialog.show();		
	}
	
	/**
	 * Always sends last_idx 0, so each call asks from the same starting point. Id 33 routes the
	 * reply to showCommentList.
	 */
	private void requestCommentList() {
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		post.add(new BasicNameValuePair("product_order_idx", Integer.toString(mOrderIdx)));
		post.add(new BasicNameValuePair("last_idx", Integer.toString(0)));

		RequestDialog dialog = new RequestDialog(this, this, ServerAPI.requestOrderComment(), post, 33);
		dialog.show();			
	}
	
	/**
	 * Rebuilds the item table from the order's option array. Both the views and mTotalPrice are
	 * cleared first, so repeated reloads do not stack rows or totals, and a null array leaves the
	 * table empty.
	 */
	private void makeOrderInfoLayout(OrderDetailDataSet data) {
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout productInfo = (LinearLayout)findViewById(R.id.productinfo);
		JSONArray array = data.getOptionData();
		
		productInfo.removeAllViews();
		mTotalPrice = 0;
		if(array != null) {
			LinearLayout wrapper=null;
			// An extra row from the same layout goes in before the item rows, with its cells
			// painted white and its text left as the layout defines it.
			wrapper= (LinearLayout)inflater.inflate(R.layout.mypage_order_detail_product_info, null);
			wrapper.findViewById(R.id.item).setBackgroundColor(getResources().getColor(R.color.white));
			wrapper.findViewById(R.id.option).setBackgroundColor(getResources().getColor(R.color.white));
			wrapper.findViewById(R.id.count).setBackgroundColor(getResources().getColor(R.color.white));
			wrapper.findViewById(R.id.unit_price).setBackgroundColor(getResources().getColor(R.color.white));
			wrapper.findViewById(R.id.amount).setBackgroundColor(getResources().getColor(R.color.white));
			productInfo.addView(wrapper);

			for (int i = 0; i < array.length(); i++) {
				OptionDataSet obj = new OptionDataSet();
				try {
					obj.setData((JSONObject) array.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				wrapper = null;
				wrapper= (LinearLayout)inflater.inflate(R.layout.mypage_order_detail_product_info, null);
				TextView item = (TextView)wrapper.findViewById(R.id.item);
				TextView option = (TextView)wrapper.findViewById(R.id.option);
				TextView count = (TextView)wrapper.findViewById(R.id.count);
				TextView price = (TextView)wrapper.findViewById(R.id.unit_price);
				TextView amount = (TextView)wrapper.findViewById(R.id.amount);
				
				String opt = new String();
				
				// For example, count 3 at price 1500 adds 4500 to mTotalPrice and shows 4500 in
				// the amount column.
				mTotalPrice += obj.getCount() *  obj.getPrice();
				
				// Option text joins color and size: red and L give "red/L", color alone gives
				// "red/", size alone gives "L", and neither gives an empty string.
				String optionvalue = obj.getColor();
				if(optionvalue != null && !optionvalue.isEmpty())
					opt += optionvalue + "/";
				optionvalue = obj.getSize();
				if(optionvalue != null && !optionvalue.isEmpty())
					opt += optionvalue;

				item.setText(obj.getName());
				option.setText(opt);
				count.setText(Integer.toString(obj.getCount()));
				price.setText(Utils.getDecimalFormat(obj.getPrice()));
				amount.setText(Utils.getDecimalFormat(obj.getCount() * obj.getPrice()));
				
				productInfo.addView(wrapper);
			}
		}
	}
	
	/**
	 * Sets the header to the full comment count but draws at most the first five, so 8 comments
	 * show "(8)" above five rows. The panel is cleared first so a reload replaces the rows, and
	 * the reply and delete callbacks here do nothing.
	 */
	private void showCommentList(JSONArrayDataSet array) {
		
		LinearLayout comment = (LinearLayout)findViewById(R.id.comment);
		TextView product_qna = (TextView)findViewById(R.id.product_qna);
		int size = array.getSize();
		product_qna.setText(getString(R.string.order_detail_qna)+"("+size+")");
		
		comment.removeAllViews();
		if(array != null && size > 0) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int maxsize = 5;
			if(size < maxsize)
				maxsize = size;
			for (int i = 0; i < maxsize; i++) {
				// The cast holds because the comment-reply branch builds the array with a factory
				// that returns OrderCommentDataSet.
				OrderCommentDataSet dataset = (OrderCommentDataSet) array.getJSONDataSet(i);
				LinearLayout view = (LinearLayout)inflater.inflate(R.layout.itemview_comment, null);
				CommonCommentItem item = new CommonCommentItem(view, dataset, new CommonCommentInterface() {
					
					@Override
					public void reply(String name, int idx) {
						
					}

					@Override
					public void delete(int idx) {
						
					}
				});
				// The item holder is stored as the view's tag, which keeps it reachable from the
				// view.
				view.setTag(item);
				comment.addView(view);
			}
		}		
	}
	
	/**
	 * Posts the typed comment as a single JSON "payload" field, and empty input sends nothing. The
	 * comment and the business name are URL-encoded, the user and business indexes go as strings,
	 * and the order index goes as a number.
	 */
	private void sendComment() {
		String comment = mCommentInput.getText().toString();
		if(comment == null || comment.isEmpty())
			return;
		DbManager db = DbManager.getInstance();
		int useridx = db.getUserUniqueId(this);
		int bizidx = db.getUserBusinessIdx(this);
		String name = db.getBusinessDataSet(this).getCorporateName();
		JSONObject data = new JSONObject();
		try {
			data.put("product_order_idx", mOrderIdx);
			data.put("member_idx", Integer.toString(useridx));
			data.put("business_idx", Integer.toString(bizidx));
			data.put("comment", Utils.getUrlEncoded(comment));
			data.put("name", Utils.getUrlEncoded(name));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		post.add(new BasicNameValuePair("payload", data.toString()));
		// The id 34 reply calls requestCommentList, so the new comment appears once the server
		// accepts it.
		RequestDialog dialog = new RequestDialog(this, this, ServerAPI.insertOrderComment(), post, 34);
		dialog.show();
		
		// The input is cleared as soon as the request dialog is shown, not when the reply arrives.
		mCommentInput.setText("");
	}
	
	/**
	 * Opens the comment screen for the same order through the KEY_IDX extra.
	 */
	private void showMoreComment() {
		Intent intent = new Intent(this, OrderCommentSendActivity.class);
		intent.putExtra("KEY_IDX", mOrderIdx);
		startActivity(intent);
	}
	
	/**
	 * Dials the order's phone number with ACTION_CALL. With no loaded detail or no number it does
	 * nothing, and an ActivityNotFoundException is only logged.
	 */
	private void callRetail() {
		String num = null;
		if(mDataSet != null)
			num = mDataSet.getTelnum();
		if(num != null) {
	        try {
	            Intent callIntent = new Intent(Intent.ACTION_CALL);
	            callIntent.setData(Uri.parse("tel:" + num));
	            startActivity(callIntent);
	        } catch (ActivityNotFoundException ex) {
	            Log.e(TAG, "전화걸기에 실패했습니다", ex);
	        } 
		}
	}
	
	private void callIndirect() {
		// Only shows a toast and sends no request.
		CommonToast.makeText(this, R.string.order_detail_missing, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Advances n to y and y to d; at d the order is deleted instead. Any other status is sent back
	 * unchanged. Does nothing until the detail has loaded.
	 */
	private void changeStatus() {
		if(mDataSet == null)
			return;
		int idx = mDataSet.getIdx();
		String status = mDataSet.getStatus();
		if(status.equals("n")) {
			status = "y";
		}
		else if(status.equals("y")) {
			status = "d";
		}
		else if(status.equals("d")) {
			deleteOrder();
			return;
		}
		
		// Sends the next status. The ID_ORDER_DETAIL_STATUS reply reloads the detail, so the
		// button and label follow the new status.
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		post.add(new BasicNameValuePair("idx", Integer.toString(idx)));
		post.add(new BasicNameValuePair("status", status));

		RequestDialog dialog = new RequestDialog(this, this, ServerAPI.requestOrderStatusCheck(), post, RequestID.ID_ORDER_DETAIL_STATUS);
		dialog.show();
	}
	
	/**
	 * Deletes by mDataSet's idx and is reached only from changeStatus after its null check. The
	 * ID_ORDER_DELETE reply sets RESULT_OK and closes the screen.
	 */
	private void deleteOrder() {
		DbManager db = DbManager.getInstance();
		db.getUserBusinessIdx(this);

		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		post.add(new BasicNameValuePair("idx", Integer.toString(mDataSet.getIdx())));
		RequestDialog dialog = new RequestDialog(this, this, ServerAPI.deleteUserOrder(), post, RequestID.ID_ORDER_DELETE);
		dialog.show();
	}
	
	private void showReport() {
		// The report screen reads the order's data set, which exists only once the detail has loaded.
		if(mDataSet == null)
			return;
		Intent intent = new Intent(this, ReportActivity.class);
		DDMApplication pool = (DDMApplication)getApplicationContext();
		// The data set reaches the report screen through the application object, keyed by
		// KEY_DATA_LIST on this intent, not as an ordinary intent extra.
		pool.putExtra("KEY_DATA_LIST", intent, mDataSet);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Clicks on the comment input reach this switch too, but there is no case for them, so
		// nothing happens.
		switch (id) {
		case R.id.more_comment:
			showMoreComment();
			break;
		case R.id.send_btn:
			sendComment();
			break;
		case R.id.check_confirm:
			changeStatus();
			break;
		case R.id.call_retail:
			callRetail();
			break;
		case R.id.call_indirect:
			callIndirect();
			break;
		case R.id.report_btn:
			showReport();
			break;
		}
	}

	@Override
	public void onServerLoadingStart(int id) {
		// 로딩을 시작할 때
	}

	@Override
	public void onServerLoadingEnd(int id) {
		// 로딩이 끝났을 때
	}
	
	@Override
	public void onServerResultComplete(HttpRequestAsyncTask task, int id, int result, Object resultData) {
		// 서버에서 정상적으로 응답이 왔을 때
		if(result == HttpURLConnection.HTTP_OK) {
			String raw = resultData.toString();

			if(Utils.isVaildJson(raw)) {
				if(id == RequestID.ID_ORDER_DETAIL) {
					try {
						JSONObject object = new JSONObject(raw);
						JSONObject data = object.getJSONObject("data");
						// A fresh data set replaces the old one before updateLayout runs, because
						// updateLayout reads the status from mDataSet.
						mDataSet = new OrderDetailDataSet();
						mDataSet.setData(data);
						updateLayout(mDataSet);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(id == 33) {
					JSONArrayDataSet array = null;
					try {
						JSONObject object = new JSONObject(raw);
						array = new JSONArrayDataSet(object.getJSONArray("data"), new JSONArrayDataSet.DataSetClassInterface() {
						
							@Override
							public JSONDataSet getDataSetType() {
								return new OrderCommentDataSet();
							}
						});
						showCommentList(array);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(id == 34) {
					try {
						requestCommentList();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(id == RequestID.ID_ORDER_DETAIL_STATUS) {
					// The reload shows the new status, and RESULT_OK tells the caller the order
					// changed.
					requestDataSet();
					this.setResult(RESULT_OK);
				}else if(id == RequestID.ID_ORDER_DELETE) {
					// The order no longer exists, so the screen marks RESULT_OK for the caller and
					// closes.
					this.setResult(RESULT_OK);
					this.finish();
				}
				
			}
		}
	}
	
	@Override
	public void onErrorMessage(HttpRequestAsyncTask task, int reqid, int result, String errormsg) {
		// 서버에서 에러가 발생했을 때
	}
}
