/*
 * Shows a seller's own wholesale product. On every resume it posts the product and member index to
 * the detail API. The reply builds mDataSet, fills the name, price, option rows and thumbnail,
 * then chains a comment-list request. Every server reply comes back through
 * onServerResultComplete, which dispatches on the request id: comment send, delete and reply
 * replies trigger a fresh comment list, and a product state update triggers a detail reload.
 * Thumbnails are stepped through mImgList by arrows or fling gestures, and the sold-out, modify
 * and comment-send actions wait for mDataSet to have loaded, while remove does not.
 */
package kr.co.galdera.ddm.main.wholesale;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import kr.co.galdera.ddm.DDMApplication;
import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.CommonToast;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.JSONDataSet;
import kr.co.galdera.ddm.dataset.ProductCommentDataSet;
import kr.co.galdera.ddm.dataset.ProductCommentSendDataSet;
import kr.co.galdera.ddm.dataset.ProductDetailDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.main.CommentSendActivity;
import kr.co.galdera.ddm.main.CommonCommentInterface;
import kr.co.galdera.ddm.main.CommonCommentItem;
import kr.co.galdera.ddm.mybasket.ImageSwitcher;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.utils.PicassoLoader;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyProductDetailActivity extends TitleBarActivity implements View.OnClickListener, View.OnTouchListener, ServerUtils.OnQueryProcessListener{

	private String TAG = "["+getClass().getSimpleName()+"]";
	private static final int ACTIVITY_REQUEST_MODIFY_PRODUCT = 1;
	/**
	 * PRODUCT_REMOVE, PRODUCT_SOLD_OUT and PRODUCT_RESTOCK are sent as the type parameter by
	 * updateProductState; NONE is only the idle value of mType and is never sent.
	 */
	private static final int NONE = -1;
	private static final int PRODUCT_REMOVE = 0;
	private static final int PRODUCT_SOLD_OUT = 1;
	private static final int PRODUCT_RESTOCK = 2;
	private ImageSwitcher mImgSwitcher = null;
	private GestureDetector mGestureDetector = null;
	private ProductDetailDataSet mDataSet = null;
	private ArrayList<String> mImgList = new ArrayList<String>();
	/**
	 * Index into mImgList of the thumbnail on screen; prevImage and nextImage keep it inside the
	 * list bounds, and updateLayout re-clamps it whenever the detail reloads.
	 */
	private int mImgPos = 0;
	/**
	 * Stays 0 when the intent carries no KEY_IDX; it is sent as idx or product_idx in the detail,
	 * comment and state requests.
	 */
	private int mProductIdx = 0;
	private int mMemberIdx = 0;
	private JSONArrayDataSet mCommentDataSetArray;
	private EditText mCommentInput;
	/**
	 * Handed to each CommonCommentItem row, so reply opens CommentSendActivity and delete posts a
	 * delete request whose reply reloads the comment list.
	 */
	private CommonCommentInterface mCommentListener = new CommonCommentInterface() {
		
		@Override
		public void reply(String name, int replyIdx) {
			replyComment(name, replyIdx);
		}
		
		@Override
		public void delete(int commentIdx) {
			deleteComment(commentIdx);
		}
	};
	
	/**
	 * Type of the last state update sent; it is read when the reply arrives so that a successful
	 * removal closes this screen, then reset to NONE.
	 */
	private int mType = NONE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myproduct_detail);
		setTitleBarTitleName(getString(R.string.detail_title));
		Intent intent = getIntent();
		if(intent.hasExtra("KEY_IDX")){
			mProductIdx = intent.getIntExtra("KEY_IDX", 0);
		}
		DbManager dm = DbManager.getInstance();
		mMemberIdx = dm.getUserMemberIdx(this);
		
		mGestureDetector = new GestureDetector(this, mGestureListener);
		mImgSwitcher = (ImageSwitcher) findViewById(R.id.img_switcher);
		// Touches on the switcher go to onTouch, which feeds the gesture detector so that flings
		// change the image.
		mImgSwitcher.setOnTouchListener(this);
		mImgSwitcher.requestFocus();
		
		ImageView left_arrow = (ImageView) findViewById(R.id.left_arrow);
		left_arrow.setOnClickListener(this);
		ImageView right_arrow = (ImageView) findViewById(R.id.right_arrow);
		right_arrow.setOnClickListener(this);
		
		TextView more_comment = (TextView) findViewById(R.id.more_comment);
		more_comment.setOnClickListener(this);
		
		mCommentInput = (EditText) findViewById(R.id.comment_input);
		
		Button sendBtn = (Button) findViewById(R.id.send_btn);
		sendBtn.setOnClickListener(this);
		
		findViewById(R.id.wholesale_soldout_btn).setOnClickListener(this);
		findViewById(R.id.wholesale_modify_btn).setOnClickListener(this);
		findViewById(R.id.wholesale_product_remove_btn).setOnClickListener(this);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume also refreshes the comments, because updateLayout ends with
		// requestCommentList.
		requestDetailData();
	}
	
	private void requestDetailData(){
		ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("idx", Integer.toString(mProductIdx)));
		postData.add(new BasicNameValuePair("member_idx", Integer.toString(mMemberIdx)));
		RequestDialog dlg = new RequestDialog(this, this, ServerAPI.requestProductInfo(), postData, RequestID.ID_PRODUCT_DETAIL);
		dlg.show();
	}
	
	/**
	 * Fills the views from a freshly parsed detail and ends by requesting comments, so comments
	 * load only after a detail reply parses successfully.
	 */
	private void updateLayout(ProductDetailDataSet data, JSONArray accountArray){
		TextView productName = (TextView) findViewById(R.id.product_name);
		productName.setText(data.getName());
		TextView productPrice = (TextView) findViewById(R.id.product_price);
		productPrice.setText(Utils.getDecimalFormat(data.getPrice())+getString(R.string.common_price));
		Button mWholeSoldBtn = (Button) findViewById(R.id.wholesale_soldout_btn);
		// The label names the action the button will perform, restock when sold out and sold out
		// otherwise, which matches the toggle in onClick.
		if (mDataSet.isSoldOut()) {
			mWholeSoldBtn.setText(R.string.shop_seller_product_restock);
		} else {
			mWholeSoldBtn.setText(R.string.shop_seller_product_sold_out);
		}
		makeOptionLayout(data);
		TextView desc_text = (TextView) findViewById(R.id.detail_item_desc_text);
		desc_text.setText(data.getDesc());
		
		TextView detail_guide_policy_rule_btn = (TextView) findViewById(R.id.detail_guide_policy_rule_btn);
		detail_guide_policy_rule_btn.setOnClickListener(this);
		detail_guide_policy_rule_btn.setVisibility(View.GONE);
		
		// mImgPos is kept across reloads, so the same thumbnail index is shown again, or the last
		// one when the product now has fewer. With an empty list no thumbnail is loaded.
		mImgList = data.getThumbnailList();
		
		if(mImgList.size() > 0){
			// For example, mImgPos 4 with three thumbnails gives min(4, 2) = 2; animation type 1
			// is the same one nextImage uses.
			mImgPos = Math.max(0, Math.min(mImgPos, mImgList.size() - 1));
			setImage(mImgList.get(mImgPos), 1);
		}
		requestCommentList();
	}
	
	/**
	 * Clears the container first so reloads don't append duplicate rows, then adds one row per
	 * entry of the string array. The first three rows are bound to color, size and material; any
	 * further row gets null contents and so shows no value.
	 */
	private void makeOptionLayout(ProductDetailDataSet dataset){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout optionLayout = (LinearLayout) findViewById(R.id.product_detail_layout);
		optionLayout.removeAllViews();
		
		String[] items = getResources().getStringArray(R.array.main_product_detail_item_detail);
		if(items != null){
			for (int i = 0; i < items.length; i++) {
				LinearLayout row = (LinearLayout) inflater.inflate(R.layout.product_detail_item_detail, null);
				
				TextView title = (TextView) row.findViewById(R.id.detail_title);
				TextView data = (TextView) row.findViewById(R.id.detail_data);
				
				title.setText(items[i]);
				
				String contents = null;
			
				switch (i) {
				case 0:
					contents = dataset.getColor();
					break;
				case 1:
					contents = dataset.getSize();
					break;
				case 2:
					contents = dataset.getMaterial();
					break;
				default:
					break;
				}
				data.setText(contents);
				optionLayout.addView(row);
			}
		}
		
		// This image also goes into mImgSwitcher, as does the thumbnail from updateLayout; both
		// loads are asynchronous, so whichever finishes later stays on screen.
		String path = dataset.getItemImage();
		
		PicassoLoader.getInstance(this).getBitmap(path, new Target() {
			@Override
			public void onPrepareLoad(Drawable arg0) {
				
			}
			
			@Override
			public void onBitmapLoaded(Bitmap arg0, Picasso.LoadedFrom arg1) {
				// A recycled bitmap is skipped so the switcher is never handed one that can't be
				// drawn.
				if(!arg0.isRecycled())
				{
					mImgSwitcher.setImage(arg0, 1);
				}
			}
			
			@Override
			public void onBitmapFailed(Drawable arg0) {
				
			}
		});
	}
	
	private void requestCommentList(){
		ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("product_idx", Integer.toString(mProductIdx)));
		// last_idx is always 0 here, so every refresh makes the same request and showCommentList
		// replaces all rows.
		postData.add(new BasicNameValuePair("last_idx", Integer.toString(0)));
		RequestDialog dlg = new RequestDialog(this, this, ServerAPI.requestProductCommentList(), postData, RequestID.ID_PRODUCT_COMMENT);
		dlg.show();
	}
	
	/**
	 * Clears the container and refills it with at most five rows; for 8 comments maxSize is min(8,
	 * 5) = 5, and for 3 it is 3.
	 */
	private void showCommentList(JSONArrayDataSet  dataset){
		int size = dataset.getSize();
		LinearLayout parent = (LinearLayout) findViewById(R.id.comment);
		parent.removeAllViews();
		
		if(dataset != null && size > 0){
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int maxSize = size < 5 ? size : 5;
			for (int i = 0; i < maxSize; i++) {
				// The cast holds because the data set's factory in onServerResultComplete creates
				// a ProductCommentDataSet for each element.
				ProductCommentDataSet data = (ProductCommentDataSet) dataset.getJSONDataSet(i);
				LinearLayout row = (LinearLayout) inflater.inflate(R.layout.itemview_comment, null);
				CommonCommentItem item = new CommonCommentItem(row, data, mCommentListener);
				row.setTag(item);
				parent.addView(row);
			}
		}
	}
	
	/**
	 * Empty input is ignored, and so is any input before mDataSet has loaded, because the sender
	 * name is taken from its company name.
	 */
	private void sendComment(){
		String comment = mCommentInput.getText().toString();
		if(comment == null || comment.isEmpty() || mDataSet == null){
			return;
		}
		DbManager dm = DbManager.getInstance();
		int userIdx = dm.getUserUniqueId(this);
		int businessIdx = dm.getUserBusinessIdx(this);
		
		ProductCommentSendDataSet dataset = new ProductCommentSendDataSet();
		dataset.addValue(ProductCommentSendDataSet.Element.product_idx, mProductIdx);
		dataset.addValue(ProductCommentSendDataSet.Element.business_idx, Integer.toString(businessIdx));
		dataset.addValue(ProductCommentSendDataSet.Element.from_member_idx, Integer.toString(userIdx));
		dataset.addValue(ProductCommentSendDataSet.Element.to_member_idx, Integer.toString(-1));
		// Name and content are URL-encoded before going into the data set, which is sent in its
		// string form as a single payload field.
		dataset.addValue(ProductCommentSendDataSet.Element.from_name, Utils.getUrlEncoded(mDataSet.getCompanyName()));
		dataset.addValue(ProductCommentSendDataSet.Element.content, Utils.getUrlEncoded(comment));
		
		ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("payload", dataset.toString()));
		RequestDialog dlg = new RequestDialog(this, this, ServerAPI.insertProductComment(), postData, RequestID.ID_PRODUCT_COMMENT_SEND);
		dlg.show();
	}
	
	/**
	 * Replies are written on CommentSendActivity rather than inline; the name and comment index
	 * tell that screen which comment is being answered.
	 */
	private void replyComment(String userName, int commentIdx){
		Intent intent = new Intent(this, CommentSendActivity.class);
		intent.putExtra("KEY_IDX", mProductIdx);
		intent.putExtra("KEY_REPLY_NAME", userName);
		intent.putExtra("KEY_REPLY_IDX", commentIdx);
		startActivity(intent);
	}
	
	private void showMoreComment(){
		Intent intent = new Intent(this, CommentSendActivity.class);
		intent.putExtra("KEY_IDX", mProductIdx);
		startActivity(intent);
	}
	
	private void deleteComment(int commentIdx){
		ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("idx", Integer.toString(commentIdx)));
		RequestDialog dlg = new RequestDialog(this, this, ServerAPI.deleteProductComment(), postData, RequestID.ID_PRODUCT_COMMENT_DELETE);
		dlg.show();
	}
	
	/**
	 * idx is sent as the string form of a one-element list, for example "[42]" for product 42;
	 * mType records the type so that the reply handler knows whether to close the screen.
	 */
	private void updateProductState(int type) {
		mType = type;
		ArrayList<Integer> idxlist = new ArrayList<Integer>();
		idxlist.add(mProductIdx);
		ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("idx", idxlist.toString()));
		postData.add(new BasicNameValuePair("type", Integer.toString(type)));
		RequestDialog dlg = new RequestDialog(this, this, ServerAPI.deleteProductInfo(), postData, RequestID.ID_UPDATE_PRODUCT_INFO);
		dlg.show();
	}
	
	/**
	 * mDataSet is passed through the application object rather than as an intent extra; an OK
	 * result under ACTIVITY_REQUEST_MODIFY_PRODUCT reloads the detail in onActivityResult.
	 */
	private void showModify() {
		Intent intent = new Intent(this, ProductAddActivity.class);
		intent.putExtra("KEY_EDIT_MODE", true);
		DDMApplication app = (DDMApplication) getApplicationContext();
		app.putExtra("KEY_DATA_LIST", intent, mDataSet);
		startActivityForResult(intent, ACTIVITY_REQUEST_MODIFY_PRODUCT);
	}
	
	/**
	 * Only a successful removal closes the screen; sold-out and restock stay open while the caller
	 * reloads. mType returns to NONE in every case.
	 */
	private void showUpdateComplete(boolean isSuccess) {
		int toastMsg;
		if (isSuccess) {
			toastMsg = R.string.shop_seller_update_success;
			if( mType == PRODUCT_REMOVE ){
				finish();
			}
		} else {
			toastMsg = R.string.shop_seller_update_fail;
		}
		CommonToast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
		mType = NONE;
	}
	
	@Override
	protected void onDestroy() {
		if(mImgSwitcher != null){
			mImgSwitcher.release();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case ACTIVITY_REQUEST_MODIFY_PRODUCT:
			// A result from the edit screen triggers a reload only when it is RESULT_OK.
			if (resultCode == RESULT_OK) {
				requestDetailData();
			}
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.left_arrow:
			prevImage();
			break;
		case R.id.right_arrow:
			nextImage();
			break;
		case R.id.wholesale_modify_btn:
			// The edit screen is filled from the loaded detail, so it waits for mDataSet.
			if (mDataSet == null) break;
			showModify();
			break;
		case R.id.wholesale_product_remove_btn:
			updateProductState(PRODUCT_REMOVE);
			break;
		case R.id.wholesale_soldout_btn:
			// Toggles based on the state last loaded from the server; nothing is sent before it
			// has loaded.
			if (mDataSet == null) break;
			if (mDataSet.isSoldOut()) {
				updateProductState(PRODUCT_RESTOCK);
			} else {
				updateProductState(PRODUCT_SOLD_OUT);
			}
			break;
		case R.id.more_comment:
			showMoreComment();
			break;
		case R.id.send_btn:
			sendComment();
		default:
			break;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();
		boolean ret = false;
		if(id == R.id.img_switcher){
			if(mGestureDetector != null)
				mGestureDetector.onTouchEvent(event);
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * At the first thumbnail the decrement is undone and nothing reloads; for example, from 0 the
	 * index goes to -1 and is set back to 0. Backward steps use animation type 2.
	 */
	private void prevImage() {
		mImgPos--;
		if(mImgPos < 0){
			mImgPos = 0;
		}
		else{
			setImage(mImgList.get(mImgPos), 2);
		}
	}

	/**
	 * At the last thumbnail the step is undone; for example, with 3 images and mImgPos 2 the index
	 * becomes 3, fails the check and goes back to 2 without a reload.
	 */
	private void nextImage() {
		mImgPos++;
		if(mImgPos >= mImgList.size()){
			mImgPos = mImgList.size() - 1;
		}
		else{
			setImage(mImgList.get(mImgPos), 1);
		}
	}
	
	/**
	 * aniType is passed to the switcher unchanged once the bitmap arrives; a failed load leaves
	 * the current image in place.
	 */
	private void setImage(String path, int aniType){
		PicassoLoader.getInstance(this).getBitmap(path, new Target() {
			@Override
			public void onPrepareLoad(Drawable arg0) {
				
			}
			
			@Override
			public void onBitmapLoaded(Bitmap arg0, Picasso.LoadedFrom arg1) {
				if(!arg0.isRecycled())
				{
					mImgSwitcher.setImage(arg0, aniType);
				}
			}
			
			@Override
			public void onBitmapFailed(Drawable arg0) {
				
			}
		});
	}
	
	/**
	 * Only onFling acts; the other callbacks return false or do nothing.
	 */
	private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
		
		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {
			return false;
		}
		
		@Override
		public void onShowPress(MotionEvent arg0) {
			
		}
		
		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent arg0) {
			
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float arg2,
				float arg3) {
			// A left-to-right swipe, such as from x 100 to x 300, shows the previous image; any
			// other direction, including equal x, shows the next one.
			if(e1.getX() < e2.getX()){
				prevImage();
			}
			else{
				nextImage();
			}
			return false;
		}
		
		@Override
		public boolean onDown(MotionEvent arg0) {
			return false;
		}
	};
	
	@Override
	public void onServerLoadingStart(int reqid) {

	}

	@Override
	public void onServerLoadingEnd(int reqid) {

	}

	@Override
	public void onServerResultComplete(HttpRequestAsyncTask task, int reqid, int result, Object resultData) {
		// Only HTTP 200 replies with valid JSON are handled, and anything else is dropped without
		// feedback. A parse exception in a branch is printed and the views keep their earlier
		// content.
		if(result == HttpURLConnection.HTTP_OK){
			String response = resultData.toString();
			if(Utils.isVaildJson(response)){
				if (reqid == RequestID.ID_PRODUCT_DETAIL) {
					if(Utils.isVaildJson(response)){
						try {
							JSONObject dataObject = new JSONObject(response);
							JSONObject data = dataObject.getJSONObject("data");
							// A reply without an "account" array throws here, so the layout is not
							// updated for that reply.
							JSONArray accountArray = dataObject.getJSONArray("account");
							mDataSet = new ProductDetailDataSet();
							mDataSet.setData(data);
							mDataSet.setAccount(accountArray);
							updateLayout(mDataSet, accountArray);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (reqid == RequestID.ID_PRODUCT_COMMENT) {
					try {
						JSONObject dataObject = new JSONObject(response);
						JSONArray dataArray = dataObject.getJSONArray("data");
						mCommentDataSetArray = new JSONArrayDataSet(dataArray, new JSONArrayDataSet.DataSetClassInterface() {
							@Override
							public JSONDataSet getDataSetType() {
								return new ProductCommentDataSet();
							}
						});
						showCommentList(mCommentDataSetArray);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (reqid == RequestID.ID_PRODUCT_COMMENT_SEND ||
						reqid == RequestID.ID_PRODUCT_COMMENT_DELETE ||
						reqid == RequestID.ID_PRODUCT_COMMENT_REPLY) {
					try {
						requestCommentList();
					}catch(Exception e) {
						e.printStackTrace();
					}
				} else if (reqid == RequestID.ID_UPDATE_PRODUCT_INFO) {
					// RESULT_OK is set before showUpdateComplete, which may finish the screen on
					// removal, so the opener receives it either way.
					setResult(RESULT_OK);
					showUpdateComplete(true);
					requestDetailData();
				}
			}
		}
	}

	@Override
	public void onErrorMessage(HttpRequestAsyncTask task, int reqid, int result, String errormsg) {

	}


}
