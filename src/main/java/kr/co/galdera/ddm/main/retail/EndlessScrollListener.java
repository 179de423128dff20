/*
 * Counts pages from growth in the adapter's item count, and calls onLoadMore with the next page
 * number once the last visible item is close to the end.
 */
package kr.co.galdera.ddm.main.retail;

import android.widget.AbsListView;

/**
 * Asks for the next page when the scroll comes within VISIBLE_THRESHOLD items of the end. While a
 * load is pending (onLoadMore returned true) no new page is asked for; the pending state ends when
 * the item count grows, or resets when it shrinks (the list was reloaded).
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

	private static final int VISIBLE_THRESHOLD = 5;

	private int mCurrentPage = 0;
	private int mPreviousTotalItemCount = 0;
	private boolean mLoading = true;

	public EndlessScrollListener() {
	}

	/**
	 * @return true if more data is being loaded, false if there is nothing more.
	 */
	public abstract boolean onLoadMore(int page, int totalItemsCount);

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount < mPreviousTotalItemCount) {
			mCurrentPage = 0;
			mPreviousTotalItemCount = totalItemCount;
			if (totalItemCount == 0) {
				mLoading = true;
			}
		}

		// mLoading starts true, so the first non-empty scroll only records the count. For example,
		// 20 items gives page 1; scrolling to first 10 with 6 visible (10 + 6 + 5 >= 20) then
		// calls onLoadMore(2, 20).
		if (mLoading && totalItemCount > mPreviousTotalItemCount) {
			mLoading = false;
			mPreviousTotalItemCount = totalItemCount;
			mCurrentPage++;
		}

		if (!mLoading && (firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD) >= totalItemCount) {
			// A false return leaves mLoading false, so every later scroll near the end calls
			// onLoadMore again.
			mLoading = onLoadMore(mCurrentPage + 1, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
