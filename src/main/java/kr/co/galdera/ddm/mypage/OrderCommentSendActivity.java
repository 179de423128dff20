/*
 * Shows the inquiry thread for one order, given by the KEY_IDX extra, and lets the user post to
 * it. Comments are loaded a page at a time with request id 33, using last_idx: 0 for the first
 * page and mLastIndex for the next. Sending posts a URL-encoded JSON payload under request id 34,
 * and a successful answer to 34 reloads the thread from the start. Reply mode puts a coloured
 * recipient name at the head of the input. A TextWatcher ends reply mode and clears the input as
 * soon as that name is edited or text is typed before it.
 */
package kr.co.galdera.ddm.mypage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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
import kr.co.galdera.ddm.dataset.OrderCommentDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.main.CommonCommentInterface;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCommentSendActivity extends TitleBarActivity implements
		View.OnClickListener, ServerUtils.OnQueryProcessListener {

	public static final String KEY_REPLY_NAME = "KEY_REPLY_NAME";
	public static final String KEY_REPLY_IDX = "KEY_REPLY_IDX";
	private CommonListViewComment mCommentView;
	private ForegroundColorSpan mSpan;
	private String TAG = "["+this.getClass().getSimpleName()+"]";
	private ArrayList<CommentInterface> mDataList = new ArrayList<CommentInterface>();
	private EditText mEditText = null;
	private Button mSendBtn = null;
	/**
	 * 0 when the starting intent carries no KEY_IDX.
	 */
	private int mOrderIdx = 0;
	private boolean isReplyMode = false;
	private String mReplyName = null;
	private int mReplyIdx = 0;
	/**
	 * Length of the recipient name that the watcher expects the span to cover; 0 outside reply
	 * mode.
	 */
	private int mRecipientLength = 0;
	/**
	 * Start index of the load in flight; showCommentList replaces the list only when it is 0.
	 */
	private int mRequestIndex = 0;
	/**
	 * idx of the last loaded comment, sent as last_idx on pull-up.
	 */
	private int mLastIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypage_comment_send_activity);
		getWindow().setSoftInputMode(
				 WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setTitleBarTitleName(getString(R.string.mypage_order_comment_title));
		final Intent intent = getIntent();
		mOrderIdx = intent.getIntExtra("KEY_IDX", 0);
		mReplyName = intent.getStringExtra(KEY_REPLY_NAME);
		mReplyIdx = intent.getIntExtra(KEY_REPLY_IDX, 0);

		mCommentView = (CommonListViewComment) findViewById(R.id.comment_view);
		mCommentView.init();

		mCommentView.setListener(null);
		mCommentView
				.getListView()
				.setOnRefreshListener(
						new PullToRefreshBase.OnRefreshListener2<ListView>() {
							@Override
							public void onPullDownToRefresh(
									PullToRefreshBase<ListView> refreshView) {
								requestDataSet(0);
							}

							@Override
							public void onPullUpToRefresh(
									PullToRefreshBase<ListView> refreshView) {
								requestDataSet(mLastIndex);
							}
						});

		//editText 처리
		mEditText = (EditText) mCommentView.findViewById(R.id.comment_input);
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The name span is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed right after the name
				// stays outside it and the span keeps its length. Take the name "Kim" (length 3):
				// typing " hi" after it leaves the span at 0..3, and reply mode stays. Deleting
				// the "m" shrinks the span to 0..2, and typing before the "K" moves its start to
				// 1; either case clears the whole input and ends reply mode.
				if (isReplyMode) {
					int start = s.getSpanStart(mSpan);
					int end = s.getSpanEnd(mSpan);
					int length = end - start;
					if (length != mRecipientLength || start > 0) {
						s.clear();
						mRecipientLength = 0;
						mReplyName = null;
						mReplyIdx = 0;
						isReplyMode = false;
					}
				}
			}
		});

		mSendBtn = (Button) mCommentView.findViewById(R.id.send_btn);
		mSendBtn.setOnClickListener(this);

		// Runs last because setReplyMode writes into mEditText, which exists only after the lookup
		// above.
		if (mReplyName != null) {
			setReplyMode(mReplyName, mReplyIdx);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the first page each time the screen comes back to the foreground.
		requestDataSet(0);
	}

	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.send_btn:
			sendComment();
			break;
		default:
			break;
		}
	}

	/**
	 * A first-page answer empties the list even when it has no items, but the view is refreshed
	 * only when items arrive.
	 */
	private void showCommentList(JSONArrayDataSet array) {
		final int size = array.getSize();
		if (mRequestIndex == 0) {
			mDataList.clear();
			mLastIndex = 0;
		}

		if (array != null && size > 0) {
			for (int i = 0; i < size; i++) {
				// The cast holds because the factory in onServerResultComplete creates
				// OrderCommentDataSet items.
				OrderCommentDataSet dataset = (OrderCommentDataSet) array.getJSONDataSet(i);
				mDataList.add(dataset);
			}

			// If the loaded comments end with idx 57, the next pull-up sends last_idx=57.
			mLastIndex = mDataList.get(mDataList.size() - 1).getIdx();
			
			mCommentView.setListData(mDataList);
			mCommentView.setAdapter();
		}
	}

	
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
	
	/**
	 * Rebuilds the input so it holds just the coloured name. isReplyMode is set last, so when
	 * reply mode was off the watcher ignores the clear and append this triggers.
	 */
	public void setReplyMode(String replyname, int idx) {
		mReplyName = replyname;
		mReplyIdx = idx;
		mEditText.setSelection(mEditText.length());
		Editable editable = mEditText.getEditableText();
		editable.clear();
		editable.append(createReplyname(replyname));
		mRecipientLength = replyname.length();
		isReplyMode = true;
	}
	
	private CharSequence createReplyname(String replyname) {
		// A new span is made on each call and kept in mSpan, because the watcher looks up the
		// name's range by this exact object.
		mSpan = new ForegroundColorSpan(getResources().getColor(R.color.darkcyan));
		SpannableString spanstr = new SpannableString(replyname);
		int length = spanstr.length();
		if ( length > 0 ) {
			// An empty name gets no span.
			spanstr.setSpan(mSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spanstr;
	}
	
	/**
	 * The whole input is sent, including the recipient name in reply mode. The comment and the
	 * business name are URL-encoded inside a JSON string, which is posted as the single "payload"
	 * field. A JSONException is only printed, and the partly filled object is still sent.
	 */
	private void sendComment() {
		String comment = mEditText.getText().toString();
		if (comment == null || comment.isEmpty()) {
			CommonToast.makeText(this, R.string.comment_warning_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}
		DbManager db = DbManager.getInstance();
		int memberIdx = db.getUserUniqueId(this);
		int businessIdx = db.getUserBusinessIdx(this);
		String businessName = db.getBusinessDataSet(this).getCorporateName();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("product_order_idx", mOrderIdx);
			jsonObject.put("member_idx", Integer.toString(memberIdx));
			jsonObject.put("business_idx", Integer.toString(businessIdx));
			jsonObject.put("comment", Utils.getUrlEncoded(comment));
			jsonObject.put("name", Utils.getUrlEncoded(businessName));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		post.add(new BasicNameValuePair("payload", jsonObject.toString()));
		// Request id 34 makes onServerResultComplete reload the thread once the server accepts the
		// comment.
		final RequestDialog request = new RequestDialog(this, this,
				ServerAPI.insertOrderComment(),
				post, 34);
		request.show();
		
		DDMApplication application = (DDMApplication) getApplication();
		// An analytics event, labelled with the order number and the raw comment text, is sent
		// right after the request is shown, without waiting for the server.
		application.tracker.send(new HitBuilders.EventBuilder()
				    .setCategory("주문 문의")
				    .setAction("click")
				    .setLabel("구매넘버:" + mOrderIdx + " " + "주문 문의:" + comment)
				    .build());
		// Clears the input at once. In reply mode the watcher then finds no name span and resets
		// the reply state.
		mEditText.setText("");
	}
	
	/**
	 * Posts the comment idx to the delete endpoint under ID_PRODUCT_COMMENT_DELETE.
	 * onServerResultComplete has no case for that id, so the list is not reloaded from here.
	 */
	private void deleteComment(int idx) {
		final ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		post.add(new BasicNameValuePair("idx", Integer.toString(idx)));
		final RequestDialog request = new RequestDialog(this, this,
				ServerAPI.deleteProductComment(),
				post, RequestID.ID_PRODUCT_COMMENT_DELETE);
		request.show();
	}
	
	/**
	 * Nothing is cleared when the request is made, so the old list stays visible until
	 * showCommentList handles the answer.
	 */
	private void requestDataSet(int startIndex) {
		mRequestIndex = startIndex;
		final ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		post.add(new BasicNameValuePair("product_order_idx", Integer.toString(mOrderIdx)));
		post.add(new BasicNameValuePair("last_idx", Integer.toString(startIndex)));
		final RequestDialog request = new RequestDialog(this, this,
				ServerAPI.requestOrderComment(), post,
				33);
		request.show();
	}

	@Override
	public void onServerLoadingStart(int id) {
	}

	@Override
	public void onServerLoadingEnd(int id) {
		// The pull indicator is ended whatever the outcome of the thread request.
		if (id == 33)
			mCommentView.getListView().onRefreshComplete();
	}

	@Override
	public void onServerResultComplete(HttpRequestAsyncTask task,
			int id, int result, Object resultData) {
		// Only an HTTP 200 reply whose body passes Utils.isVaildJson is handled. The broad catches
		// below print any parse or cast failure and leave the list unchanged.
		if (result == HttpURLConnection.HTTP_OK) {
			final String resultString = resultData.toString();
			if (Utils.isVaildJson(resultString)) {
				switch (id) {
				case 33:
					try {
						final JSONObject jsonobj = new JSONObject(resultString);

						final JSONArrayDataSet arraydataset = new JSONArrayDataSet(jsonobj.getJSONArray("data"),
								new JSONArrayDataSet.DataSetClassInterface() {
									@Override
									public JSONDataSet getDataSetType() {
										return new OrderCommentDataSet();
									}
								});

						// Runs only when "data" parses; onServerLoadingEnd ends the pull indicator
						// otherwise.
						mCommentView.getListView().onRefreshComplete();
						showCommentList(arraydataset);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 34:
					try {
						requestDataSet(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onErrorMessage(HttpRequestAsyncTask task, int reqCode,
			int responseCode, String errormsg) {
		// Shown for every failed request, loads and sends alike.
		CommonToast.makeText(this, R.string.network_state_fail, Toast.LENGTH_SHORT).show();
	}
}
