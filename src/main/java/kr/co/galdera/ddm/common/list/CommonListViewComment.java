/*
 * Shows a comment list with an input box and tracks whether the soft keyboard is up. init needs
 * the layout's children in place: it sets a CommonListView to comment mode and makes this view its
 * row click and scroll listener. It also finds the input box and registers a global layout
 * listener that updates mIsShow from a screen-height check. Row reply and delete clicks go to the
 * CommonCommentInterface set through setListener, and delete also removes the row from the list
 * here.
 */
package kr.co.galdera.ddm.common.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.dataset.CommentInterface;
import kr.co.galdera.ddm.log.Logger;
import kr.co.galdera.ddm.main.CommonCommentInterface;

public class CommonListViewComment extends RelativeLayout implements View.OnClickListener, AbsListView.OnScrollListener,
		CommonListViewAdapter.OnItemViewClickListener {
	private String TAG = "[" + this.getClass().getSimpleName() + "]";
	private Context mContext = null;

	public static final int LIST_ID_NOTICE = 0;
	public static final int LIST_ID_SEARCH = 1;
	
	private CommonListView<CommentInterface> mListView = null;
	private EditText mEditText = null;
	/**
	 * Updated only by the global layout listener registered in setSoftKeyboardEvent.
	 */
	private boolean mIsShow = false;
	
	private CommonCommentInterface mCommentListener = null;
	
	public CommonListViewComment(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	/**
	 * Uses findViewById, so it runs after this view's children exist. list_view and comment_view
	 * must be present, or the calls on them fail.
	 */
	public void init() {
		mListView = (CommonListView<CommentInterface>)findViewById(R.id.list_view);
		mListView.initList(CommonListView.LIST_ID_COMMENT);
		mListView.setAdapter();
		mListView.setOnItemViewClickListener(this);
		mListView.setOnScrollListener(this);
		
		mEditText = (EditText)findViewById(R.id.comment_input);
		
		setSoftKeyboardEvent();
	}
	
	public void setListData(ArrayList<CommentInterface> list) {
		mListView.setListData(list);
		mListView.notifyDataSetChanged();
	}
	
	public void addListData(CommentInterface dataSet) {
		mListView.addData(dataSet);
	}
	
	public void setListener(CommonCommentInterface commentListener) {
		mCommentListener = commentListener;
	}
	
	/**
	 * Rebuilds the list's adapter and hides the soft keyboard from the input box's window.
	 */
	public void setAdapter() {
		mListView.setAdapter();

		InputMethodManager imm  = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
	
	@Override
	public void OnItemViewClick(View v, Object item, int position, String tag) {
		switch (v.getId()) {
		// tag holds the author's name, which the adapter sets only on reply listeners.
		case R.id.reply :
			// Passes the author's name from tag and the author's member index. Without a listener,
			// reply clicks are ignored.
			if (mCommentListener != null) {
				int memberidx = ((CommentInterface)item).getMemberIdx();
				mCommentListener.reply(tag, memberidx);
			}
			break;
			
		case R.id.delete :
			if (mCommentListener != null) {
				// Removes the row at the position captured when it was bound, then reports the
				// comment's idx. Without a listener the row stays.
				mListView.removeData(position);
				
				int idx = ((CommentInterface)item).getIdx();
				mCommentListener.delete(idx);
			}
			break;
		}
	}
	
	@Override
	public void onClick(View v) {}
	

	/**
	 * Reads the input text and, when it is not empty, hides the soft keyboard. Empty input leaves
	 * the keyboard as it is.
	 */
	private void sendComment() {
		String inputData = mEditText.getEditableText().toString();
		if (!TextUtils.isEmpty(inputData)) {
			// 키보드 숨김
			InputMethodManager imm  = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
	}
	
	/**
	 * Treats the keyboard as up when the screen height, minus the top of the visible frame, minus
	 * the measured height of comment_view is over 200 pixels. Example: 1920 minus 72 minus 1000
	 * gives 848, so it returns true. It returns false when comment_view is missing, and it needs
	 * mContext to be an Activity.
	 */
	private boolean isSoftKeyboardShown() {
		boolean result = false;
		from : {
			View rootView = findViewById(R.id.comment_view);
			if (rootView == null) {
				break from;
			}
			int statusBarHeight = 0;
			int screenHeight = 0;
			final int rootViewHeight = rootView.getMeasuredHeight();
			
			Activity activity = (Activity)mContext;
			Rect rc = new Rect();
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rc);
			
			statusBarHeight = rc.top;
			
			// Display.getSize exists from API 13, and older devices fall back to getHeight.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				Point size = new Point();
				activity.getWindowManager().getDefaultDisplay().getSize(size);
				screenHeight = size.y;
			} else {
				screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
			}
			
			if (screenHeight - statusBarHeight - rootViewHeight > 200) {
				result = true;
			}
		}
		
		return result;
	}
	
	private void setSoftKeyboardEvent() {
		final View activityRootView = findViewById(R.id.comment_view);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				boolean isShow = isSoftKeyboardShown();
				
				// "show" is logged only when the state changes from hidden, while "hide" is logged
				// on every layout pass while the keyboard is not detected.
				if (isShow) {
					if (mIsShow == false) {
						Logger.Debug(TAG, "keyboard show");
						mIsShow = true;
					}
				} else {
					Logger.Debug(TAG, "keyboard hide");
					mIsShow = false;
				}
			}
		});
	}
	
	public CommonListView<CommentInterface> getListView() {
		return mListView;
	}
}
