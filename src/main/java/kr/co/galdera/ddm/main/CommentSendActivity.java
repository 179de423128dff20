/*
 * Shows one product's comments in a pull-to-refresh list and lets the user post, reply to or
 * delete comments. Every server call goes through a RequestDialog with this activity as the
 * listener. onServerResultComplete routes each reply by request ID: a list page is added to
 * mDataList through showCommentList, and a finished send or delete clears the input and reloads
 * from the first page. requestDataSet and showCommentList share paging state through mRequestIndex
 * and mLastIndex. Reply mode keeps the recipient's name as a coloured span at the start of the
 * input, and the TextWatcher, setReplyMode and sendComment all depend on mRecipientLength matching
 * that span.
 */
package kr.co.galdera.ddm.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import kr.co.galdera.ddm.DDMApplication;
import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.CommonToast;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.common.list.CommonListViewComment;
import kr.co.galdera.ddm.dataset.CommentInterface;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.JSONDataSet;
import kr.co.galdera.ddm.dataset.ProductCommentDataSet;
import kr.co.galdera.ddm.dataset.ProductCommentSendDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Screen listing one product's comments and sending or deleting them. Request codes:
 * ID_PRODUCT_COMMENT loads a page, ID_PRODUCT_COMMENT_SEND inserts, ID_PRODUCT_COMMENT_DELETE
 * deletes; those two and ID_PRODUCT_COMMENT_REPLY share one completion path.
 */
public class CommentSendActivity extends TitleBarActivity implements View.OnClickListener, ServerUtils.OnQueryProcessListener{
	
	private String TAG = "["+this.getClass().getSimpleName()+"]";
	
	/**
	 * Comments loaded so far, in the order received; reset whenever the first page is requested
	 * and appended to for later pages.
	 */
	private ArrayList<CommentInterface> mDataList = new ArrayList<>();
	private CommonListViewComment mCommentView;
	private EditText mEditText = null;
	private Button mSendBtn = null;
	/**
	 * Product whose comments are listed, read from the "KEY_IDX" extra (0 when absent) and sent
	 * with every list and insert request.
	 */
	private int mProductIdx = 0;
	/**
	 * True while the input starts with the recipient-name span; the watcher turns it off once that
	 * span is edited.
	 */
	private boolean isReplyMode = false;
	private String mReplyName = null;
	private int mReplyIdx = 0;
	/**
	 * Length of the recipient name at the start of the input. It is used to strip the name from
	 * the text before sending and to detect edits to the span.
	 */
	private int mRecipientLength = 0;
	public static final String KEY_REPLY_NAME = "KEY_REPLY_NAME";
	public static final String KEY_REPLY_IDX = "KEY_REPLY_IDX";
	/**
	 * The last_idx of the latest list request; 0 marks a first-page load, which showCommentList
	 * replaces rather than appends.
	 */
	private int mRequestIndex = 0;
	/**
	 * idx of the last comment held in mDataList, sent as last_idx to fetch the next page on
	 * pull-up.
	 */
	private int mLastIndex = 0;
	/**
	 * Span that colours the recipient name. Each createReplyname call replaces it, and the watcher
	 * reads the current span's start and end.
	 */
	private ForegroundColorSpan mSpan;	
	/**
	 * Handed to the list view so each comment row can start a reply or a delete through this
	 * activity.
	 */
	private CommonCommentInterface mCommentListener = new CommonCommentInterface() {
		
		@Override
		public void reply(String name, int idx) {
			setReplyMode(name, idx);
		}
		
		@Override
		public void delete(int idx) {
			deleteComment(idx);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mypage_comment_send_activity);
		getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setTitleBarTitleName(getString(R.string.product_comment_title));		
		
		Intent intent = getIntent();
		mProductIdx = intent.getIntExtra("KEY_IDX", 0);
		// A reply name in the launching intent opens the screen already in reply mode for that
		// member.
		mReplyName = intent.getStringExtra(KEY_REPLY_NAME);
		mReplyIdx = intent.getIntExtra(KEY_REPLY_IDX, 0);
		
		mCommentView = (CommonListViewComment) findViewById(R.id.comment_view);
		mCommentView.init();
		mCommentView.setListener(mCommentListener);
		// Pull-down reloads from the start; pull-up asks for the comments after the last one held.
		mCommentView.getListView().setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				requestDataSet(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				requestDataSet(mLastIndex);
			}			
		});
		mEditText = (EditText) mCommentView.findViewById(R.id.comment_input);
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(isReplyMode){
					int spanstart = s.getSpanStart(mSpan);
					int length = s.getSpanEnd(mSpan) - spanstart;					
					if(length != mRecipientLength || spanstart > 0){
						s.clear();
						mRecipientLength = 0;
						mReplyName = null;
						mReplyIdx = 0;
						isReplyMode = false;
					}
				}
			}
		});
		mSendBtn = (Button)mCommentView.findViewById(R.id.send_btn);
		mSendBtn.setOnClickListener(this);
		
		if(mReplyName != null){
			setReplyMode(mReplyName, mReplyIdx);
		}		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Focus goes to the send button, not the input, each time the screen resumes.
		mSendBtn.requestFocus();
		// The list is reloaded from the first page on every resume, including the first resume
		// after onCreate.
		requestDataSet(0);
	}



	@Override
    public void onClick(View v) {			
		
		switch(v.getId()){
			case R.id.send_btn:
				sendComment();
				break;
		}
	}	
	
	/**
	 * ListView에 데이터 보여주기
	 * @param array
	 */
	private void showCommentList(JSONArrayDataSet array){
		// A first-page response empties the list and pushes that empty list to the view before new
		// rows are added; later pages are appended. mLastIndex becomes the idx of the last row
		// held, so if the last row added has idx 41, the next pull-up sends last_idx 41.
		int count = array.getSize();
		if(mRequestIndex == 0){
			mDataList.clear();
			mLastIndex = 0;
			// Shown at once, so an empty first page also empties the view.
			mCommentView.setListData(mDataList);
		}
		if(array != null && count > 0){
			for(int i=0; i< count; i++){
				ProductCommentDataSet data = (ProductCommentDataSet) array.getJSONDataSet(i);
				mDataList.add(data);
			}
			mLastIndex = mDataList.get(mDataList.size()-1).getIdx();
			mCommentView.setListData(mDataList);
			mCommentView.setAdapter();
		}
	}
	
	/**
	 * Makes the coloured recipient name the only text in the input and turns reply mode on; called
	 * from onCreate and from a row's reply action.
	 */
	public void setReplyMode(String replyname, int idx){
		mReplyName = replyname;
		mReplyIdx = idx;
		mEditText.setSelection(mEditText.length());
		// Off first, so the watcher leaves the new name and idx alone when the old name is cleared.
		isReplyMode = false;
		Editable editable = mEditText.getEditableText();
		editable.clear();
		editable.append(createReplyname(replyname));
		// The plain name length equals the span length, because createReplyname spans the whole
		// string.
		mRecipientLength = replyname.length();
		isReplyMode = true;
	}
	
	/**
	 * Builds a fresh span on each call and stores it in mSpan; an empty name gets no span.
	 */
	private CharSequence createReplyname(String name){
		mSpan = new ForegroundColorSpan(getResources().getColor(R.color.darkcyan));
		SpannableString spanstr = new SpannableString(name);
		int length = spanstr.length();
		if(length > 0){
			spanstr.setSpan(mSpan, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spanstr;
	}
	
	/**
	 * Reads the user and business from DbManager, fills a ProductCommentSendDataSet, and posts its
	 * string form as the "payload" field.
	 */
	private void sendComment(){
		String comment = mEditText.getText().toString();
		if(comment == null || comment.isEmpty()){
			CommonToast.makeText(CommentSendActivity.this, R.string.comment_warning_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// In reply mode, text no longer than the name counts as empty: with name "kim" (3), the
		// input "kim" is refused and "kim hi" passes.
		if(isReplyMode && comment.length() <= mRecipientLength){
			CommonToast.makeText(CommentSendActivity.this, R.string.comment_warning_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		
		DbManager db = DbManager.getInstance();
		int useridx = db.getUserUniqueId(this);
		int bizidx = db.getUserBusinessIdx(this);
		String bizname = db.getBusinessDataSet(this).getCorporateName();
		ProductCommentSendDataSet data = new ProductCommentSendDataSet();
		data.addValue(ProductCommentSendDataSet.Element.product_idx, mProductIdx);
		data.addValue(ProductCommentSendDataSet.Element.business_idx, bizidx);
		data.addValue(ProductCommentSendDataSet.Element.from_member_idx, useridx);
		// to_member_idx is -1 for a plain comment; the reply branch adds it again with the
		// recipient's idx.
		data.addValue(ProductCommentSendDataSet.Element.to_member_idx, -1);
		data.addValue(ProductCommentSendDataSet.Element.from_name, Utils.getUrlEncoded(bizname));
		if(mReplyName != null && !mReplyName.isEmpty()){
			data.addValue(ProductCommentSendDataSet.Element.to_name, Utils.getUrlEncoded(mReplyName));
			data.addValue(ProductCommentSendDataSet.Element.to_member_idx, mReplyIdx);
			// The name prefix is cut off so only the typed text is sent: "kim hi" with length 3
			// becomes " hi", keeping the leading space.
			comment = comment.substring(mRecipientLength);
			data.addValue(ProductCommentSendDataSet.Element.content, Utils.getUrlEncoded(comment));
		}else{
			data.addValue(ProductCommentSendDataSet.Element.content, Utils.getUrlEncoded(comment));
		}
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		post.add(new BasicNameValuePair("payload", data.toString()));
		RequestDialog dialog = new RequestDialog(this, this, ServerAPI.insertProductComment(), post, RequestID.ID_PRODUCT_COMMENT_SEND);
		DDMApplication application = (DDMApplication) getApplication();
		// The analytics event records the product number and the text that was sent.
		DDMApplication.tracker.send(new HitBuilders.EventBuilder().setCategory("댓글").setAction("click").setLabel("상품넘버:"+mProductIdx+" 댓글:"+comment).build());
		dialog.show();
		
	}
	
	/**
	 * Asks the server to delete the comment with this idx; on success the list reloads from the
	 * first page.
	 */
	private void deleteComment(int idx){
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		post.add(new BasicNameValuePair("idx", Integer.toString(idx)));
		RequestDialog dialog = new RequestDialog(this, this, ServerAPI.deleteProductComment(), post, RequestID.ID_PRODUCT_COMMENT_DELETE);
		dialog.show();
	}

	/**
	 * 서버로부터 상품 댓글 리스트를 요청
	 */
	private void requestDataSet(int index){
		// Index 0 starts over, resetting the held list and mLastIndex before the request.
		// mRequestIndex tells showCommentList which kind of page is arriving.
		if(index == 0){
			mDataList.clear();
			mLastIndex = 0;
		}
		mRequestIndex = index;		
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		post.add(new BasicNameValuePair("product_idx", Integer.toString(mProductIdx)));
		// last_idx 0 asks for the first page; any other value is the idx of the last comment held.
		post.add(new BasicNameValuePair("last_idx", Integer.toString(index)));
		RequestDialog dialog = new RequestDialog(this, this, ServerAPI.requestProductCommentList(), post, RequestID.ID_PRODUCT_COMMENT);		
		dialog.show();
	}
	
	@Override
	public void onServerLoadingStart(int reqID) {
		
	}

	@Override
	public void onServerLoadingEnd(int reqID) {
		
	}

	@Override
	public void onServerResultComplete(HttpRequestAsyncTask task, int reqID, int resultcode, Object data) {			
		// Only an HTTP 200 response whose body is valid JSON is acted on; anything else leaves the
		// screen unchanged.
		if(resultcode == HttpURLConnection.HTTP_OK){
			if(Utils.isVaildJson(data.toString())){
				switch (reqID) {
					case RequestID.ID_PRODUCT_COMMENT:					
						try {
							JSONObject response = new JSONObject(data.toString());
							// Each element of the "data" array is parsed into a
							// ProductCommentDataSet; the refresh indicator stops before the rows
							// are shown.
							JSONArrayDataSet array = new JSONArrayDataSet(response.getJSONArray("data"), new JSONArrayDataSet.DataSetClassInterface() {
								
								@Override
								public JSONDataSet getDataSetType() {
									return new ProductCommentDataSet();
								}
							});
							mCommentView.getListView().onRefreshComplete();
							showCommentList(array);
						} catch (Exception e) {						
							e.printStackTrace();
						}
						break;
					case RequestID.ID_PRODUCT_COMMENT_SEND:
					case RequestID.ID_PRODUCT_COMMENT_DELETE:	
					case RequestID.ID_PRODUCT_COMMENT_REPLY:
						try {
							// Clearing the input also detaches the recipient span, so the watcher
							// drops reply mode; reloading from the first page then shows the
							// change.
							mEditText.setText(null);
							requestDataSet(0);
						} catch (Exception e) {						
							e.printStackTrace();
						}
						break;
				}
			}
		}
	}

	@Override
	public void onErrorMessage(HttpRequestAsyncTask task, int reqID, int resultcode, String errormsg) {
		
	}	
}
