/*
 * Shows the signed-in member's shopping basket as a multi-select list, keeps the total and
 * selected-price labels current, and lets the user delete rows or order them. Every server call
 * goes through a RequestDialog with one of three request IDs. All replies come back to
 * onServerResultComplete, which dispatches on the ID. The basket is fetched again on resume, on
 * pull-to-refresh, on a new intent and after each delete reply, and each fetch replaces mDataList
 * wholesale. Ordering the checked rows sends one order request per row, and each success deletes
 * that row from the basket; tapping a row instead opens the order screen, and a RESULT_OK from it
 * deletes that row.
 */
package kr.co.galdera.ddm.mybasket;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.IdentityHashMap;

import kr.co.galdera.ddm.DDMApplication;
import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.CommonToast;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.dialog.BaseVariableDialog;
import kr.co.galdera.ddm.common.dialog.CommonDialogTextType;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.common.list.CommonListView;
import kr.co.galdera.ddm.common.list.CommonListViewAdapter;
import kr.co.galdera.ddm.dataset.BasketListDataSet;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.JSONDataSet;
import kr.co.galdera.ddm.dataset.ProductOrderDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.log.Logger;
import kr.co.galdera.ddm.main.ProductOrderActivity;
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

public class MyBasketActivity extends TitleBarActivity implements View.OnClickListener,
		CommonListViewAdapter.OnItemViewClickListener, AdapterView.OnItemClickListener,
		ServerUtils.OnQueryProcessListener{
	private String TAG = "[" + getClass().getSimpleName() + "]";
	
	/**
	 * Request code for the order screen opened by startOrder; onActivityResult acts only on this
	 * code.
	 */
	private static final int REQUEST_ORDER = 1;
	
	/** 장바구니 목록 요청 ID */
	private static final int LOADER_ID_GET_DATA = RequestID.ID_BASKET_LIST;
	
	/** 장바구니 삭제 요청 ID */
	private static final int LOADER_ID_DEL_DATA = RequestID.ID_BASKET_REMOVE_LIST;
	
	/** 주문 등록 요청 ID */
	private static final int LOADER_ID_INSERT_ORDER = RequestID.ID_ORDER_PRODUCT;
	
	/** 리스트 뷰 */
	private CommonListView<BasketListDataSet> mListView = null;
	
	/** 장바구니 전체 리스트 */
	private ArrayList<BasketListDataSet> mDataList = new ArrayList<BasketListDataSet>();
	
	/** 장바구니 상품 총 합계 금액 */
	private TextView mTotalSumView = null;
	
	/** 장바구니 선택 금액 합계 표시 */
	private TextView mSelSumView = null;
	
	/** 선택 금액 합계 */
	private int mSelectSum = 0;
	
	/** 주문을 선택한 상품(장바구니에서 제외 시켜야함)idx값 */
	private int mOrderIdx = 0;
	
	/** The basket row idx of each order request sent from the basket, keyed by the request's post data. */
	private IdentityHashMap<ArrayList<NameValuePair>, Integer> mOrderRows = new IdentityHashMap<ArrayList<NameValuePair>, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mybasket_activity);
		
		setTitleBarMode(TitleBarActivity.TitleBarMode.RETAIL);
		setTitlebarMenutitle(getString(R.string.mybasket_title));
		
		mTotalSumView = (TextView)findViewById(R.id.total_sum);
		// Both labels start at zero until the first basket reply is processed.
		mTotalSumView.setText(getString(R.string.mybasket_total_sum) + "0");
		
		mSelSumView = (TextView)findViewById(R.id.sel_sum);
		mSelSumView.setText(getString(R.string.mybasket_select_sum) + "0");
		
		Button orderBtn = (Button)findViewById(R.id.order_btn);
		orderBtn.setOnClickListener(this);
		
		// createList also wires the refresh and click listeners back into this activity.
		createList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so returning from another screen reloads the basket from the
		// server.
		requestDataSet();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.order_btn:
				requestOrder();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 주문하기 버튼을 누르면 동작하는 함수
	 */
	private void requestOrder(){
		// Counts the checked rows; with none, only a toast is shown and no dialog opens.
		int count = 0;
		for(int i=0; i<mDataList.size(); i++) {
			BasketListDataSet data = mDataList.get(i);
			if(data != null && data.isChecked()) {
				count++;
			}
		}
		if(count == 0){
			CommonToast.makeText(this, R.string.basket_count_zero, Toast.LENGTH_SHORT).show();
		}else{
			String bodyTxt = "선택한 장바구니의 상품을 주문하시겠습니까?\n* 주문서만 보내고 찾으러 가지 않으시는 경우 주문기능이 차단될 수 있습니다.";
			String[] btns = {"취소", "확인"};
			CommonDialogTextType popup = new CommonDialogTextType(this, "장바구니 주문하기", btns);
			popup.addTextView(bodyTxt, R.color.lightgray, 15);
			popup.setDialogButtonOnClickListener(new BaseVariableDialog.DialogButtonOnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int stringresid) {
					Logger.Debug(TAG, "stringresid = " + stringresid);
					// Only a callback value of 1 sends the orders; any other value closes the
					// dialog without a request.
					if(stringresid == 1) {
						sendOrder();
					}
				}
			});
			
			popup.show();
		}
	}
	
	/**
	 * 장바구니 데이터 가져오기
	 */
	private void requestDataSet(){
		// The member index comes from the local database and is the only parameter of the fetch.
		int member = DbManager.getInstance().getUserMemberIdx(this);
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		post.add(new BasicNameValuePair("member_idx", Integer.toString(member)));
		RequestDialog dialog = new RequestDialog(this, this,
				ServerAPI.requestUserBasket(), post, LOADER_ID_GET_DATA);
		dialog.show();
	}
	
	/**
	 * 장바구니 데이터 추가하기
	 * @param dataset - JSONArrayDataSet(BasketListDataSet)
	 */
	private void addDataSet(JSONArrayDataSet dataset){
		// Cleared first, so each reply replaces the basket rather than appending to it; with a
		// null dataset the list stays empty but the sums are still recomputed.
		mDataList.clear();
		
		if(dataset != null){
			ArrayList<BasketListDataSet> list = dataset.getArrayList();
			for(int i=0; i<list.size(); i++){
				mDataList.add(list.get(i));
			}
			
			mListView.setListData(mDataList);
			mListView.notifyDataSetChanged();
		}
		
		// 장바구니 총 가격 가져오기
		priceTotalSum();
		// priceSelectSum reads neither argument; it rescans every row's checked flag, so the
		// selected sum reflects whatever flags the new rows carry.
		priceSelectSum(0, false);
	}
	
	/**
	 * 선택된 장바구니 아이템을 삭제
	 * @param list
	 */
	private void removeBasketData(ArrayList<Integer> list){
		// An empty list sends nothing, which is how an unmatched order reply leaves the basket
		// untouched.
		if(list.size() > 0){
			ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
			ArrayList<Integer> indexlist = new ArrayList<Integer>();
			for(int i=0; i<list.size(); i++){
				indexlist.add(list.get(i));
			}
			
			// The indexes go as one value in ArrayList string form; for example, rows 12 and 15
			// become "[12, 15]".
			post.add(new BasicNameValuePair("idx", indexlist.toString()));
			RequestDialog dialog = new RequestDialog(this, this,
					ServerAPI.deleteUserBasket(), post, LOADER_ID_DEL_DATA);
			dialog.show();
		}
	}
	
	private void removeComplete(boolean success){
		int messageId = success ? R.string.mybasket_removel_success : R.string.mybasket_removel_fail;
		CommonToast.makeText(this, messageId, Toast.LENGTH_LONG).show();
	}
	
	private void sendComplete(boolean success){
		int messageId = success ? R.string.detail_order_success : R.string.detail_order_fail;
		CommonToast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Builds the payload for one order: the member and business indexes come from the local
	 * database, and the rest comes from the basket row.
	 */
	private ArrayList<NameValuePair> getOrderData(BasketListDataSet data){
		ProductOrderDataSet orderdata = new ProductOrderDataSet();
		int member = DbManager.getInstance().getUserMemberIdx(this);
		int bizidx = DbManager.getInstance().getUserBusinessIdx(this);
		orderdata.setValue(ProductOrderDataSet.Element.member_idx, Integer.valueOf(member));
		orderdata.setValue(ProductOrderDataSet.Element.payment_type, Integer.valueOf(data.getPayType()));
		orderdata.setValue(ProductOrderDataSet.Element.comment, data.getContent());
		orderdata.setValue(ProductOrderDataSet.Element.price, Long.valueOf(data.getPrice()));
		orderdata.setValue(ProductOrderDataSet.Element.order_info, data.getOptionString());
		orderdata.setValue(ProductOrderDataSet.Element.order_business_idx, Integer.valueOf(bizidx));
		orderdata.setValue(ProductOrderDataSet.Element.product_count, Integer.valueOf(data.getCount()));
		orderdata.setValue(ProductOrderDataSet.Element.optional_info, data.getOriginalSubOption());
		orderdata.setProductInfo(data);
		
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		ArrayList<ProductOrderDataSet> datalist = new ArrayList<ProductOrderDataSet>();
		datalist.add(orderdata);
		// The one-element list's toString wraps the order's own string form in brackets before it
		// is URL-encoded.
		post.add(new BasicNameValuePair("payload", Utils.getUrlEncoded(datalist.toString())));
		
		return post;
	}
	
	/**
	 * 주문하기 성공 후, 주문된 상품을 장바구니에서 삭제하는 함수
	 */
	private void removeOrderData(Integer idx){
		// Collects only the row whose order this reply confirms; a row whose order failed stays.
		ArrayList<Integer> list = new ArrayList<Integer>();
		// idx is null when no stored row matched the reply; equals then never matches, so nothing
		// is deleted.
		for(int i=0; i<mDataList.size(); i++) {
			BasketListDataSet data = mDataList.get(i);
			if(data != null && Integer.valueOf(data.getIdx()).equals(idx)) {
				list.add(Integer.valueOf(data.getIdx()));
			}
		}
		
		removeBasketData(list);
	}
	
	/**
	 * 선택된 다수의 주문하기 진행 사용
	 */
	private void sendOrder(){
		// Each checked row gets its own order request and dialog, so replies arrive one by one and
		// each removes only its own row.
		for(int i=0; i<mDataList.size(); i++) {
			BasketListDataSet data = mDataList.get(i);
			if(data != null && data.isChecked()) {
				requestOrder(data);
			}
		}
	}
	
	/**
	 * 주문하기
	 * @param  data
	 */
	private void requestOrder(BasketListDataSet data){
		ArrayList<NameValuePair> post = getOrderData(data);
		// Recorded before the request is sent so the reply can find its row. IdentityHashMap
		// compares keys by reference, so only the very list object stored here matches.
		mOrderRows.put(post, Integer.valueOf(data.getIdx()));
		RequestDialog dialog = new RequestDialog(this, this, ServerAPI.insertUserOrder(), post, LOADER_ID_INSERT_ORDER);
		dialog.show();
	}
	
	@Override
	public void onServerLoadingStart(int id) {
	}

	@Override
	public void onServerLoadingEnd(int id) {
	}

	@Override
	public void onServerResultComplete(HttpRequestAsyncTask task, int id, int result,
			Object resultData) {
		// Any status other than HTTP 200 is ignored here, with no toast and no reload.
		if(result == HttpURLConnection.HTTP_OK){
			String raw = resultData.toString();
			
			if(Utils.isVaildJson(raw)){
				try {
					if(id == LOADER_ID_GET_DATA){
						JSONObject jobj = new JSONObject(raw);
						JSONArray array = jobj.getJSONArray("data");
						
						JSONArrayDataSet arraydataset = new JSONArrayDataSet(array, new JSONArrayDataSet.DataSetClassInterface() {
							@Override
							public JSONDataSet getDataSetType() {
								return new BasketListDataSet();
							}
						});
						
						// The refresh indicator is closed before the new rows are loaded.
						mListView.onRefreshComplete();
						addDataSet(arraydataset);
					}else if(id == LOADER_ID_DEL_DATA){
						removeComplete(true);
						// The basket is fetched again so the list and sums match the server after
						// a delete.
						requestDataSet();
					}else if(id == LOADER_ID_INSERT_ORDER){
						sendComplete(true);
						// remove both returns this reply's basket row idx and drops the entry, so
						// each request is matched at most once.
						removeOrderData(mOrderRows.remove(task.getPostData()));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// A 200 reply that is not valid JSON counts as a failure for delete and order; a
				// fetch reply of that kind is dropped.
				if(id == LOADER_ID_DEL_DATA){
					removeComplete(false);
					requestDataSet();
				}else if(id == LOADER_ID_INSERT_ORDER){
					sendComplete(false);
				}
			}
		}
	}

	@Override
	public void onErrorMessage(HttpRequestAsyncTask task, int reqid,
			int result, String errormsg) {
		
	}
	
	private void createList(){
		mListView = (CommonListView<BasketListDataSet>) this.findViewById(R.id.list_view);
		
		mListView.initList(CommonListView.LIST_ID_MY_BASKET);
		// Multiple choice mode lets several rows be checked for one order.
		mListView.getRefreshableView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setAdapter();
		mListView.setListData(mDataList);
		mListView.setOnItemViewClickListener(this);
		mListView.setOnItemClickListener(this);
		// Both pull directions reload the whole basket; there is no paging.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				requestDataSet();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				requestDataSet();
			}
		});
	}
	
	/**
	 * 전체 금액 계산하기<br>
	 * 토탈 sum 금액을 표시해준다.
	 */
	private void priceTotalSum() {
		// Summed as a long; a row whose price read throws is skipped and the rest still count.
		long sum = 0;
    	for(int i=0; i<mDataList.size(); i++){
    		try {
        		long price = mDataList.get(i).getPrice();
				sum += price;
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	mTotalSumView.setText(getString(R.string.mybasket_total_sum) + Utils.getDecimalFormat(sum));
	}
	
	private void startOrder(int position){
		// Stored so onActivityResult knows which basket row to delete after the order screen
		// returns OK.
		mOrderIdx = mDataList.get(position).getIdx();
		
		Intent intent = new Intent(this, ProductOrderActivity.class);
		DDMApplication pool = (DDMApplication) getApplicationContext();
		// The row object is handed over through the application's putExtra under KEY_DATA_LIST,
		// and ONLY_ORDER_MODE is set to true on the intent.
		pool.putExtra("KEY_DATA_LIST", intent, mDataList.get(position));
		intent.putExtra("ONLY_ORDER_MODE", true);
		startActivityForResult(intent, REQUEST_ORDER);
	}
	
	/**
	 * 특정 장바구니를 선택했을 때 금액 계산하기<br>
	 * 주문하기 버튼에서 선택한 금액을 보여줄 용도로 사용함
	 * @param position
	 * @param isChecked
	 */
	private void priceSelectSum(int position, boolean isChecked) {
		// Recomputed from scratch on each call: with checked rows priced 12000 and 3500, the label
		// shows 15500 in decimal format.
		mSelectSum = 0;
    	for(int i=0; i<mDataList.size(); i++){
    		try {
    			BasketListDataSet data = mDataList.get(i);
        		long price = data.getPrice();
        		if(data.isChecked()){
        			// long타입을 int타입으로 형변환
        			mSelectSum += (int) price;
        		}
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	mSelSumView.setText(getString(R.string.mybasket_select_sum) + Utils.getDecimalFormat(mSelectSum));
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ORDER) {
			if (resultCode == RESULT_OK) {
				// Only a RESULT_OK from the order screen deletes the row recorded in mOrderIdx;
				// any other result leaves the basket as it is.
				ArrayList<Integer> list = new ArrayList<Integer>();
				list.add(Integer.valueOf(mOrderIdx));
				removeBasketData(list);
			}
		}
	}
	
	@Override
	public void OnItemViewClick(View v, Object item, int pos, String text) {
		final int position = pos;
		Logger.Debug(TAG, "position = " + position);
		
		switch (v.getId()) {
			case R.id.checkbox:
				// The checkbox state is copied into the row so that the sums and sendOrder read it
				// from the data, not from the view.
				boolean isChecked = ((CheckBox)v).isChecked();
				mDataList.get(position).setChecked(isChecked);
				priceSelectSum(position, isChecked);
				break;
	
			case R.id.delete_btn:
				String bodyString = mDataList.get(position).getProduct() + " 상품을 장바구니에서 삭제하시겠습니까?";
				CommonDialogTextType popup = new CommonDialogTextType(this, "장바구니 상품 삭제", new int[]{R.string.common_cancel, R.string.common_confirm});
				popup.addTextView(bodyString, R.color.lightgray, 15);
				popup.setDialogButtonOnClickListener(new BaseVariableDialog.DialogButtonOnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int stringresid) {
						Logger.Debug(TAG, "stringresid = " + stringresid);
						// Deletion runs only for the confirm button; position is captured as final
						// for use in this callback.
						if(stringresid == R.string.common_confirm) {
							ArrayList<Integer> list = new ArrayList<Integer>();
							list.add(Integer.valueOf(mDataList.get(position).getIdx()));
							
							removeBasketData(list);
						}
					}
				});
				popup.show();
				break;
				
			default:
				break;
			}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long arg3) {
		// Positions here are one ahead of mDataList indexes: startOrder gets pos-1, so position 1
		// opens row 0.
		if(mDataList.size() >= pos)
			startOrder(pos-1);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent delivered to this running activity also reloads the basket.
		requestDataSet();
	}
}
