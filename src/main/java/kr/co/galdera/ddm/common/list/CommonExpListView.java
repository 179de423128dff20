package kr.co.galdera.ddm.common.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;

/**
 * Pull-to-refresh expandable list whose rows are drawn by CommonExpListViewAdapter; the LIST_ID_*
 * value passed to setAdapter picks the layouts and the element type T must match.
 */
public class CommonExpListView<T> extends PullToRefreshExpandableListView {
	/**
	 * LIST_ID_ALARM_NOTICE and LIST_ID_NOTICE_READ_ONLY share one rendering; read-only only hides
	 * the delete button.
	 */
	public static final int LIST_ID_NOTICE = 0;	
	public static final int LIST_ID_CATEGORY = 1;	
	public static final int LIST_ID_ALARM_NOTICE = 2;
	public static final int LIST_ID_NOTICE_READ_ONLY = 3;
	
	private Context mContext = null;
	private CommonExpListViewAdapter<T> mListAdapter = null;
	
	public CommonExpListView(Context context) {
		super(context);
		mContext = context;
	}
	
	public CommonExpListView(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context;
	}
	
	public CommonExpListView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs);
		mContext = context;
	}
	
	
	/**
	 * Adapter 생성  
	 * @param listId
	 * @param dataSet
	 */
	public void setAdapter(int listId, ArrayList<T> dataSet){
		// A new adapter replaces the old one, so a child item listener set earlier is lost; call
		// setOnChildItemClickListener after this.
		mListAdapter = new CommonExpListViewAdapter<T>(mContext, listId, dataSet);
		getRefreshableView().setAdapter(mListAdapter);

		// Starts every group folded; a null dataSet counts as zero groups.
		for(int i=0;i<((dataSet == null) ? 0: dataSet.size());i++) {
			getRefreshableView().collapseGroup(i);			
		}
		
		//Default IndicatorGroup 사용을 하지 않기 위해서 null로 설정 해준다.
		//이렇게 하면 내가 직접 지정한 레이아웃을 사용할 수 있게 된다.
		getRefreshableView().setGroupIndicator(null);
		
	}
	
	/**
	 * List 항목 선택 리스너 설정  
	 */	
	public void setOnChildItemClickListener(CommonExpListViewAdapter.OnChildItemClickListener l) {
		// Before setAdapter there is no adapter and the listener is silently dropped.
		if(mListAdapter != null) {
			mListAdapter.setOnChildItemClickListener(l);
		}
	}
	
	/**
	 * Null until setAdapter has run.
	 */
	public BaseExpandableListAdapter getAdapter() {
		return mListAdapter;
	}
	
	/**
	 * List 데이터 설정  
	 * @param datas
	 */
	public void setDataSet(ArrayList<T> datas) {
		// Requires setAdapter first, since mListAdapter is dereferenced here.
		mListAdapter.setDataSet(datas);		
		for(int i=0;i<((datas == null) ? 0: datas.size());i++) {
			getRefreshableView().collapseGroup(i);			
		}		
		
		//Default IndicatorGroup 사용을 하지 않기 위해서 null로 설정 해준다.
		//이렇게 하면 내가 직접 지정한 레이아웃을 사용할 수 있게 된다.
		getRefreshableView().setGroupIndicator(null);
		
		// Notify last, after the list is swapped, so the view re-reads the group count.
		mListAdapter.notifyDataSetChanged();
	}
	
	public void setOnGroupExpandListener(ExpandableListView.OnGroupExpandListener listener){
		
		getRefreshableView().setOnGroupExpandListener(listener);
	}
	
	public void setOnGroupCollapseListener(ExpandableListView.OnGroupCollapseListener listener) {
		
		getRefreshableView().setOnGroupCollapseListener(listener);
	}
	
	public void setOnChildClickListener(ExpandableListView.OnChildClickListener listener) {
		
		getRefreshableView().setOnChildClickListener(listener);
	}
	
	public void setOnGroupClickListener(ExpandableListView.OnGroupClickListener listener) {
		
		getRefreshableView().setOnGroupClickListener(listener);
	}
	
}
