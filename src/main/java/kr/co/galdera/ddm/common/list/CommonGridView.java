/*
 * A vertical pull-to-refresh wrapper whose refreshable view is the nested grid built in
 * createRefreshableView. setExpanded stores a flag that the nested grid reads in onMeasure, so the
 * outer and inner classes share mExpanded, and the layout request makes a change take effect. The
 * nested grid also wraps every item click listener so the header cells are added back into the
 * position.
 */
package kr.co.galdera.ddm.common.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.GridViewWithHeaderAndFooter;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * Pull To Refresh Support Grid View whose grid can take header rows. Item clicks report the raw
 * grid position, so a header row counts as one position per column.
 */
public class CommonGridView extends PullToRefreshAdapterViewBase<GridViewWithHeaderAndFooter> {
	
	/**
	 * When true the grid measures to the height of all its rows instead of scrolling.
	 */
	private boolean mExpanded = false;
	
	public CommonGridView(Context context) {
		super(context);
	}
	
	public CommonGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setExpanded(boolean expanded) {
		mExpanded = expanded;
		// Without a new layout pass the grid keeps its previous measured height until something
		// else triggers layout.
		getRefreshableView().requestLayout();
	}
	
	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}
	
	@Override
	protected GridViewWithHeaderAndFooter createRefreshableView(Context context, AttributeSet attrs) {
		return new InternalGridView(context, attrs);
	}
	
	class InternalGridView extends GridViewWithHeaderAndFooter {
		
		public InternalGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			if( mExpanded ) {
				// MAX_VALUE >> 2 is the largest size that fits beside the two mode bits of a
				// MeasureSpec, so with AT_MOST the measured height covers every row.
				heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		
		/**
		 * The base grid hands its listener positions with the header cells taken off and drops
		 * clicks on the header; the header cells are added back here.
		 */
		@Override
		public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
			super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Example: with 1 header view and 3 columns, a base position of 4 reaches the
					// listener as 4 + 1 * 3 = 7.
					listener.onItemClick(parent, view, position + getHeaderViewCount() * getNumColumns(), id);
				}
			});
		}
	}
}
