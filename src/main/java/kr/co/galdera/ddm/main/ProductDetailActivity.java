/*
 * Shows one product fetched by its index and lets the user favorite it, order it, comment on it or
 * open a messenger app. onResume requests product info, and its parsed response fills mDataSet and
 * isLike and rebuilds the layout, which then requests the comment list. Every network action goes
 * through a RequestDialog whose result comes back to onServerResultComplete, so no method here
 * waits for its own request. Comment sends and deletes and favorite changes all end by fetching
 * the comment list again. mDataSet and isLike are the state that the responses and the click
 * handlers share.
 */
package kr.co.galdera.ddm.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import kr.co.galdera.ddm.DDMApplication;
import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.CommonToast;
import kr.co.galdera.ddm.common.CustomViewPager;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.JSONDataSet;
import kr.co.galdera.ddm.dataset.ProductCommentDataSet;
import kr.co.galdera.ddm.dataset.ProductCommentSendDataSet;
import kr.co.galdera.ddm.dataset.ProductDetailDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.mybasket.ProductDetailAdapter;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.session.Session;
import kr.co.galdera.ddm.utils.Constant;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product detail screen. Every response arrives in onServerResultComplete and is routed by the
 * request id passed to RequestDialog: ID_PRODUCT_DETAIL product info, ID_PRODUCT_COMMENT comment
 * list, ID_PRODUCT_COMMENT_SEND and ID_PRODUCT_COMMENT_DELETE comment insert and delete,
 * ID_PRODUCT_ADD_FAVORITE and ID_PRODUCT_REMOVE_FAVORITE favorite add and remove.
 */
public class ProductDetailActivity extends TitleBarActivity 
	implements View.OnClickListener, View.OnTouchListener, ServerUtils.OnQueryProcessListener {
	
	private String TAG = "[" + this.getClass().getSimpleName() + "]";

	/**
	 * Replaced with a new adapter on every product-info response, so the pager always shows the
	 * latest image list.
	 */
	ProductDetailAdapter mAdapter;

	private ProductDetailDataSet mDataSet = null;
	/**
	 * Taken from the parsed product in updateLayout and handed to the pager adapter.
	 */
	private ArrayList<String> mImgList = null;
	
	private int mImgPos = 0;

	/**
	 * Stays 0 when the launching intent has no KEY_IDX; it is sent as idx or product_idx in every
	 * request this screen makes.
	 */
	private int mProductIdx = 0;
	/**
	 * Read once in onCreate from DbManager, so a user change while this screen is alive is not
	 * picked up.
	 */
	private int mMemberIdx = 0;
	/**
	 * setFavorite reads it to draw the icon and checkFavorite reads it to choose add or remove; it
	 * becomes true on a detail response whose like is "y" or on a successful add, and false only
	 * on a successful remove.
	 */
	private boolean isLike = false; 
	
	CustomViewPager vp_product_detail;
	private Button mPickBtn;
	private EditText mCommentInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		setTitleBarTitleName(getString(R.string.detail_title));
		
		Intent intent = getIntent();
		if (intent.hasExtra("KEY_IDX")) {
			mProductIdx = intent.getIntExtra("KEY_IDX", 0);
		}
		
		mMemberIdx = DbManager.getInstance().getUserMemberIdx(this);
		
		vp_product_detail = (CustomViewPager) findViewById(R.id.vp_product_detail);

		mPickBtn = (Button)findViewById(R.id.pick_product_btn);
		mPickBtn.setOnClickListener(this);
		
		Button orderBtn = (Button)findViewById(R.id.order_product_btn);
		orderBtn.setOnClickListener(this);
		
		findViewById(R.id.order_product_cacao).setOnClickListener(this);
		findViewById(R.id.product_qna).setOnClickListener(this);
		
		mCommentInput = (EditText)findViewById(R.id.comment_input);

		Button sendBtn = (Button)findViewById(R.id.send_btn);
		sendBtn.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only after onCreate, so returning from the order or comment
		// screens fetches product info again and, through updateLayout, the comments.
		requestDataSet();
	}
	
	private void requestDataSet() {
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();

		post.add(new BasicNameValuePair("idx", Integer.toString(mProductIdx)));
		post.add(new BasicNameValuePair("member_idx", Integer.toString(mMemberIdx)));

		// ID_PRODUCT_DETAIL sends the response to the product-info branch, which rebuilds the whole
		// layout.
		RequestDialog dialog = new RequestDialog(this, this, 
				ServerAPI.requestProductInfo(), post, RequestID.ID_PRODUCT_DETAIL);
		dialog.show();
	}

	@SuppressLint("NewApi")
	private void updateLayout(ProductDetailDataSet data) {
		// 품절여부
		TextView soldout = (TextView)findViewById(R.id.product_detail_soldout);
		if (data.isSoldOut()) {
			soldout.setVisibility(View.VISIBLE);
		}
		else {
			soldout.setVisibility(View.GONE);
		}
		
		TextView name = (TextView)findViewById(R.id.product_name);
		name.setText(data.getName());
		
		TextView price = (TextView)findViewById(R.id.product_price);
		// The price goes through Utils.getDecimalFormat and then gets the currency suffix from
		// resources.
		price.setText(Utils.getDecimalFormat(data.getPrice()) + getString(R.string.common_price));
		
		TextView comname = (TextView)findViewById(R.id.company_name);
		// The listener is set on each update; setting it again only replaces the same handler.
		comname.setOnClickListener(this);
		comname.setText(data.getCompanyName() + "(상세정보 보기)");
		
		// The icon reflects isLike, which the detail response has already set before this runs.
		setFavorite();
		makeOptionLayout(data);
		
		TextView desc = (TextView)findViewById(R.id.detail_item_desc_text);
		desc.setText(data.getDesc());
		
		TextView policy = (TextView)findViewById(R.id.detail_guide_policy_rule_btn);
		policy.setOnClickListener(this);
		
		mImgList = data.getImageList();
		
		// 상품 이미지 동적 생성
		mAdapter = new ProductDetailAdapter(this, mImgList);
		// Giving the pager a fresh adapter drops the previous product's pages instead of merging
		// them.
		vp_product_detail.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		
		// 상품 코멘트 리스트
		requestCommentList();
	}

	private void makeOptionLayout(ProductDetailDataSet dataset) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout optionLayout = (LinearLayout)findViewById(R.id.product_detail_layout);
		// Cleared first so that a repeated detail response does not stack a second set of rows.
		optionLayout.removeAllViews();
		
		String[] titles = getResources().getStringArray(
				R.array.main_product_detail_item_detail);

		// One row is built for each title in the string array, but only indices 0 to 2 get a
		// value; any further row is given null text.
		if (titles != null) {
			for (int i = 0; i < titles.length; i++) {
				LinearLayout itemRow = (LinearLayout) inflater.inflate(R.layout.product_detail_item_detail, null);
				
				TextView title = (TextView) itemRow.findViewById(R.id.detail_title);
				TextView data = (TextView) itemRow.findViewById(R.id.detail_data);
				
				title.setText(titles[i]);
				
				// 행 순서: 색상, 사이즈, 소재
				String value = null;
				switch (i) {
				case 0:
					value = dataset.getColor();
					break;

				case 1:
					value = dataset.getSize();
					break;

				case 2:
					value = dataset.getMaterial();
					break;
				}
				data.setText(value);
				
				optionLayout.addView(itemRow);
			}
		}
	}
	
	// 상세정보 보기
	private void showBusinessInfo(ProductDetailDataSet data) {
		Intent intent = new Intent(this, BusinessInfoActivity.class);
		// Passes the business index from the parsed product to the info screen.
		intent.putExtra("KEY_IDX", data.getBusinessIdx());
		startActivity(intent);
	}
	
	// 좋아요
	@SuppressWarnings("deprecation")
	private void setFavorite() {
		// This only shows the current isLike. The flag changes in the ID_PRODUCT_DETAIL,
		// ID_PRODUCT_ADD_FAVORITE and ID_PRODUCT_REMOVE_FAVORITE responses.
		if (isLike) {
			// getDrawable(int) is deprecated, which is why the method suppresses the warning.
			Drawable draw = getResources().getDrawable(R.drawable.icon_like_red);
			mPickBtn.setCompoundDrawablesWithIntrinsicBounds(draw, null, null, null);
		}
		else {
			// Removes the icon entirely rather than showing an unfilled one.
			mPickBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}
	
	/**
	 * The choice rests on the local flag; the icon changes only once the server response arrives.
	 */
	private void checkFavorite() {
		if (isLike) {
			removeFavorite();
		}
		else {
			addFavorite();
		}
	}
	
	private void addFavorite() {
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
	
		// Adding sends both indices inside one JSON "payload" field, while removing sends them as
		// two plain fields.
		final JSONObject payload = new JSONObject();
		try{
			payload.put("product_idx", mProductIdx);
			payload.put("member_idx", mMemberIdx);
		} 
		catch (JSONException e) {e.printStackTrace();}
		
		post.add(new BasicNameValuePair("payload", payload.toString()));

		RequestDialog dialog = new RequestDialog(this, this, 
				ServerAPI.insertFavoriteProduct(), post, RequestID.ID_PRODUCT_ADD_FAVORITE);
		dialog.show();
	}
	
	private void removeFavorite() {
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		post.add(new BasicNameValuePair("product_idx", Integer.toString(mProductIdx)));
		post.add(new BasicNameValuePair("member_idx", Integer.toString(mMemberIdx)));

		RequestDialog dialog = new RequestDialog(this, this, 
				ServerAPI.deleteFavoriteProduct(), post, RequestID.ID_PRODUCT_REMOVE_FAVORITE);
		dialog.show();
	}
		
	// 주문
	private void showOrderActivity(ProductDetailDataSet data) {
		// Guests are stopped before the product is checked, so a guest gets the auth warning even
		// on a sold-out item.
		if (!Session.getInstance().isAuthMember()) {
			// 비회원인경우
			CommonToast.makeText(this, R.string.common_warning_not_auth, Toast.LENGTH_SHORT).show();
		}
		else if (data != null) {
			if (data.isSoldOut()) {
				showCommonToast(R.string.detail_warning_soldout);
			}
			else {
				Intent intent = new Intent(this, ProductOrderActivity.class);
				((DDMApplication)getApplicationContext()).putExtra("KEY_DATA_LIST", intent, data);
				startActivity(intent);
			}
		}
	}
	
	// 코멘트
	private void requestCommentList() {
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		
		post.add(new BasicNameValuePair("product_idx", Integer.toString(mProductIdx)));
		// last_idx is always 0 here, so every refresh asks for the list from the same starting
		// point.
		post.add(new BasicNameValuePair("last_idx", Integer.toString(0)));
		
		RequestDialog dialog = new RequestDialog(this, this, 
				ServerAPI.requestProductCommentList(), post, RequestID.ID_PRODUCT_COMMENT);
		dialog.show();
	}
	
	private void showCommentList(JSONArrayDataSet array) {
		LinearLayout comment = (LinearLayout) findViewById(R.id.comment);
		comment.removeAllViews();
		
		// size is read from the data set before the null test on the next line.
		int size = array.getSize();
		if (array != null && size > 0) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			int maxsize = Constant.DEFAULT_MAX_COMMENT;
			// maxsize becomes the smaller of the list size and Constant.DEFAULT_MAX_COMMENT, so a
			// longer list shows only its first entries.
			if (size < maxsize) {
				maxsize = size;
			}
			for (int i = 0; i < maxsize; i++) {
				// The cast holds because the comment branch of onServerResultComplete builds every
				// element as a ProductCommentDataSet.
				ProductCommentDataSet dataset = (ProductCommentDataSet) array.getJSONDataSet(i);
				LinearLayout view = (LinearLayout) inflater.inflate(R.layout.itemview_comment, null);
				
				CommonCommentItem item = new CommonCommentItem(view, dataset, 
						mCommentListener);
				// Keeping the item as the view's tag ties it to the row for as long as the view
				// exists.
				view.setTag(item);
				
				comment.addView(view);
			}
		}
	}
	
	/**
	 * Routes the reply and delete buttons of each comment row back to this screen's handlers.
	 */
	private CommonCommentInterface mCommentListener = new CommonCommentInterface() {
		
		@Override
		public void reply(String name, int idx) {
			replyComment(name, idx);
		}
		
		@Override
		public void delete(int idx) {
			deleteComment(idx);
		}
	};
	
	
	// 코멘트 작성
	private void sendComment() {
		if (!Session.getInstance().isAuthMember()) {
			// 비회원인경우
			CommonToast.makeText(this, R.string.common_warning_not_auth, Toast.LENGTH_SHORT).show();
		}
		else {
			String comment = mCommentInput.getText().toString();
			// An empty input shows a toast and sends nothing.
			if (comment != null && !comment.isEmpty()) {
				
				DbManager db = DbManager.getInstance();
				
				// The sender's ids and business name come from the local database, not from the
				// session.
				int useridx = db.getUserUniqueId(this);
				int bizidx = db.getUserBusinessIdx(this);
				String bizname = db.getBusinessDataSet(this).getCorporateName();
				
				ProductCommentSendDataSet data = new ProductCommentSendDataSet();
				
				data.addValue(ProductCommentSendDataSet.Element.product_idx, mProductIdx);
				// The indices are sent as strings, except product_idx, which is added as an int.
				data.addValue(ProductCommentSendDataSet.Element.business_idx, Integer.toString(bizidx));
				data.addValue(ProductCommentSendDataSet.Element.from_member_idx, Integer.toString(useridx));
				// This screen always sends -1 as the target member.
				data.addValue(ProductCommentSendDataSet.Element.to_member_idx, Integer.toString(-1));
				// The name and the text are URL-encoded before being placed in the payload.
				data.addValue(ProductCommentSendDataSet.Element.from_name, Utils.getUrlEncoded(bizname));
				data.addValue(ProductCommentSendDataSet.Element.content, Utils.getUrlEncoded(comment));
				
				ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
				post.add(new BasicNameValuePair("payload", data.toString()));
				
				RequestDialog dialog = new RequestDialog(this, this, 
						ServerAPI.insertProductComment(), post, RequestID.ID_PRODUCT_COMMENT_SEND);
				dialog.show();
				
				// Google Analytics
				DDMApplication application = (DDMApplication) getApplication();
				// The analytics event label carries the product index and the raw, unencoded
				// comment text.
				DDMApplication.tracker.send(new HitBuilders.EventBuilder()
				    .setCategory("댓글")
				    .setAction("click")
				    .setLabel("상품넘버:" + mProductIdx + " 댓글:" + comment)
				    .build());
				
				// reset
				mCommentInput.setText("");
			}
			else {
				CommonToast.makeText(this, R.string.common_empty_text, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void replyComment(String name, int idx) {
		// Replies are written on a separate screen, which receives the product index, the reply
		// target's name and its index.
		Intent intent = new Intent(this, CommentSendActivity.class);
		intent.putExtra("KEY_IDX", mProductIdx);
		intent.putExtra("KEY_REPLY_NAME", name);
		intent.putExtra("KEY_REPLY_IDX", idx);
		startActivity(intent);
	}
	
	private void showMoreComment() {
		Intent intent = new Intent(this, CommentSendActivity.class);
		intent.putExtra("KEY_IDX", mProductIdx);
		startActivity(intent);
	}
	
	private void deleteComment(int idx) {
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		// Deletion sends only the comment index; the product and member are not included.
		post.add(new BasicNameValuePair("idx", Integer.toString(idx)));
		
		RequestDialog dialog = new RequestDialog(this, this, 
				ServerAPI.deleteProductComment(), post, RequestID.ID_PRODUCT_COMMENT_DELETE);
		dialog.show();
	}
	
	private void showCommonToast(int res) {
		CommonToast.makeText(this, res, Toast.LENGTH_SHORT).show();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.company_name:
			// mDataSet is assigned only once the ID_PRODUCT_DETAIL response has parsed.
			showBusinessInfo(mDataSet);
			break;
			
		case R.id.pick_product_btn:
			checkFavorite();
			break;
			
		case R.id.order_product_cacao:
			// The messenger is launched only when isInstalledApp finds its package; otherwise a
			// dialog asks the user to install it.
			if (isInstalledApp("com.kakao.talk")) {
				Intent intent = getPackageManager().getLaunchIntentForPackage("com.kakao.talk");
				startActivity(intent);
			}
			else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.info).setMessage(R.string.intall_cacao).setCancelable(false)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    // The OK button adds no action of its own; the dialog just
                                    // closes.
                                    public void onClick(DialogInterface dialog, int whichButton){
                                    }
                                }
                        );
                AlertDialog dialog = builder.create();

                dialog.show();
			}
			break;
			
		case R.id.order_product_btn:
			// showOrderActivity does nothing when mDataSet is still null, apart from the guest
			// warning.
			showOrderActivity(mDataSet);
			break;
			
		case R.id.send_btn:
			sendComment();
			break;
			
		case R.id.product_qna:
			showMoreComment();
			break;
		}
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch event to the view's other handlers.
		return false;
	}
	
	////////////////////////////////////////////////////////////////////////
	// 웹 액션
	////////////////////////////////////////////////////////////////////////

	@Override
	public void onServerLoadingStart(int id) {
	}
	@Override
	public void onServerLoadingEnd(int id) {
	}
	
	@Override
	public void onServerResultComplete(HttpRequestAsyncTask task, int id, int result, Object resultData) {
		// Any status other than 200, or a body that fails Utils.isVaildJson, is dropped with no
		// message.
		if(result == HttpURLConnection.HTTP_OK) {
			String raw = resultData.toString();
			if (Utils.isVaildJson(raw)) { 
				
				if (id == RequestID.ID_PRODUCT_DETAIL) {
				// 상품정보 요청
					try {
						JSONObject object = new JSONObject(raw);
						
						JSONObject data = object.getJSONObject("data");
						JSONArray account = object.getJSONArray("account");
						// getString throws when "like" is missing, so the whole response is caught
						// and the layout is not updated.
						String like = object.getString("like");
						
						mDataSet = new ProductDetailDataSet();
						mDataSet.setData(data);
						mDataSet.setAccount(account);
						
						// Only "y" sets the flag; any other value leaves isLike as it already was.
						if (like != null && !like.isEmpty() && like.equals("y")) {
							isLike = true;
						}
						
						updateLayout(mDataSet);
					} catch (Exception e) {e.printStackTrace();}
				}
				else if (id == RequestID.ID_PRODUCT_COMMENT) {
				// 상품 댓글 요청
					try {
						// JSON 전체 데이터
						JSONObject object = new JSONObject(raw);
						// The factory yields a new ProductCommentDataSet for each element of the
						// "data" array.
						JSONArrayDataSet array = new JSONArrayDataSet(
								object.getJSONArray("data"),
								new JSONArrayDataSet.DataSetClassInterface() {
									@Override
									public JSONDataSet getDataSetType() {
										return new ProductCommentDataSet();
									}
								});
						showCommentList(array);
					} catch (Exception e) {e.printStackTrace();}
				}
				else if (id == RequestID.ID_PRODUCT_COMMENT_SEND
						|| id == RequestID.ID_PRODUCT_COMMENT_DELETE
						|| id == RequestID.ID_PRODUCT_COMMENT_REPLY) {
					try {
						// Refetching the list is how the screen shows the change; the response
						// body itself is not read.
						requestCommentList();
					} catch (Exception e) {e.printStackTrace();}
				}
				else if (id == RequestID.ID_PRODUCT_ADD_FAVORITE) {
					isLike = true;
					setFavorite();
					// RESULT_OK tells the calling screen that the favorite state changed.
					setResult(RESULT_OK);
					
					// A favorite change also refreshes the comment list.
					requestCommentList();
				}
				else if (id == RequestID.ID_PRODUCT_REMOVE_FAVORITE) {
					isLike = false;
					setFavorite();
					setResult(RESULT_OK);
					
					requestCommentList();
				}
			}
		}
	}

	
	@Override
	public void onErrorMessage(HttpRequestAsyncTask task, int reqid, int result, String errormsg) {
		
	}
	
	// apk가 설치되어 있는지 확인
	private boolean isInstalledApp(String packageName) {
		// The result is true only when getApplicationInfo finds the package; NameNotFoundException
		// leaves it false.
		boolean isInstalled = false;
		
		PackageManager packageManager = getPackageManager();
		try {
			packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return isInstalled;
	}
}
