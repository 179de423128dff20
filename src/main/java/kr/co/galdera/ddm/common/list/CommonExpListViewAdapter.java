/*
 * Adapts a list of items into an expandable list. Each group row shows one item, and its single
 * child row shows that item's detail. mListId is fixed at construction and picks the layouts and
 * the element type in both view methods, so the list passed in must hold the type that matches
 * that id. The list is kept by reference and swapped by setDataSet; CommonExpListView follows that
 * with notifyDataSetChanged. Taps on category entries, on the delete button and on childless
 * category titles go to one OnChildItemClickListener, with a different data type for each.
 */
package kr.co.galdera.ddm.common.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.dataset.CategoryDataSet;
import kr.co.galdera.ddm.dataset.NoticeDataSet;
import kr.co.galdera.ddm.dataset.ShopCategoryDataSet;
import kr.co.galdera.ddm.dataset.WholesaleNoticeDataSet;
import kr.co.galdera.ddm.utils.Utils;

/**
 * 공통 List Adapter
 */
public class CommonExpListViewAdapter<T> extends BaseExpandableListAdapter {
	/**
	 * Taken from the context in the constructor and used for every group, child and sub-row
	 * inflation.
	 */
	private LayoutInflater mInflater = null;	
	
	/**
	 * Each click handler reads this field when the tap happens, so a listener set after the rows
	 * are drawn still receives taps.
	 */
	private OnChildItemClickListener mChildItemClickListener = null;	
	/**
	 * The constructor and setDataSet store the caller's list itself. A null list makes
	 * getGroupCount return 0.
	 */
	private ArrayList<T> mDataList = new ArrayList<T>();
	/**
	 * Must be one of the four LIST_ID constants of CommonExpListView, since both view methods
	 * switch on it.
	 */
	private int mListId = -1;
	
	public CommonExpListViewAdapter(Context context, int listId, ArrayList<T> dataSet) {
		super();
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mListId = listId;
		
		if(mDataList != null) {
			mDataList = dataSet;
		}
	}
	
	/**
	 * Observers are not notified here; the caller must call notifyDataSetChanged afterwards, as
	 * CommonExpListView.setDataSet does.
	 */
	public void setDataSet(ArrayList<T> dataSet){
		
		mDataList = dataSet;
		
	}
	
	public void setOnChildItemClickListener(OnChildItemClickListener l) {
		mChildItemClickListener = l;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {		
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {		
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View view, ViewGroup parent) {
		
		// Each group has exactly one child, so every case reads the element at groupPosition and
		// ignores childPosition. The casts are unchecked, so an element of the wrong type fails
		// with ClassCastException only when it is read.
		switch(mListId) {
			case CommonExpListView.LIST_ID_NOTICE:
				{
					if(view == null) {
						view = mInflater.inflate(R.layout.itemview_notice_child, null);
					}
					
					ArrayList<NoticeDataSet> dataSet = (ArrayList<NoticeDataSet>)mDataList;
					TextView content = (TextView) view.findViewById(R.id.content);
					content.setText(dataSet.get(groupPosition).getContent());
									
				}
				break;
			// Both ids share the notice child layout and read WholesaleNoticeDataSet elements.
			case CommonExpListView.LIST_ID_ALARM_NOTICE:				
			case CommonExpListView.LIST_ID_NOTICE_READ_ONLY:
				{
					if(view == null) {
						view = mInflater.inflate(R.layout.itemview_notice_child, null);
					}
					
					ArrayList<WholesaleNoticeDataSet> dataSet = (ArrayList<WholesaleNoticeDataSet>)mDataList;
					TextView content = (TextView) view.findViewById(R.id.content);
					content.setText(dataSet.get(groupPosition).getContent());
					
				}
				break;
			case CommonExpListView.LIST_ID_CATEGORY:
				{
					if(view == null) {
						view = mInflater.inflate(R.layout.itemview_search_child, null);
					}
					
					ArrayList<CategoryDataSet> dataSet = (ArrayList<CategoryDataSet>)mDataList;
					LinearLayout layout = (LinearLayout) view.findViewById(R.id.item);
					// A recycled child view may still hold another group's sub-rows, so they are
					// cleared before the rows are rebuilt.
					layout.removeAllViews();
					
					int max = dataSet.get(groupPosition).mSubCategoryList.size();					
					// After the decrement max is the index of the last entry and the loop covers
					// indices 0..max. A group with one entry gives max 0 and shows that entry alone.
					max--;					//대분류 항목지움
					if(max >= 0) {
						//2개씩 묶기
						// Two entries per row: size 5 gives max 4 and rows (0,1), (2,3), (4); size
						// 4 gives max 3 and rows (0,1), (2,3).
						for(int i=0; i < (max / 2) +1; i++) {
							final int itemPosLeft = i * 2;
							final ShopCategoryDataSet itemDataLeft = dataSet.get(groupPosition).mSubCategoryList.get(itemPosLeft);
							
							// Sub-rows are inflated fresh on every call and are not recycled.
							LinearLayout item = (LinearLayout)mInflater.inflate(R.layout.itemview_search_child_sub, null);
							TextView txt1 = (TextView) item.findViewById(R.id.text1);
							txt1.setText(itemDataLeft.getName());
							txt1.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									if(mChildItemClickListener != null) {
										// The child position passed on is the index in
										// mSubCategoryList, not the adapter's child position. For
										// example, the left cell of row i=2 reports 4.
										mChildItemClickListener.onChildItemClick(groupPosition, itemPosLeft, itemDataLeft);
									}
								}						
							});
							
							final int itemPosRight = (i * 2) + 1;
							// With size 5 (max 4), row i=2 gives itemPosRight 5, which is past
							// max, so text2 keeps its inflated state and gets no handler.
							if(max >= itemPosRight) {
								final ShopCategoryDataSet itemDataRight = dataSet.get(groupPosition).mSubCategoryList.get(itemPosRight);
								TextView txt2 = (TextView) item.findViewById(R.id.text2);
								txt2.setText(itemDataRight.getName());
								txt2.setOnClickListener(new View.OnClickListener(){
									@Override
									public void onClick(View v) {
										if(mChildItemClickListener != null) {
											mChildItemClickListener.onChildItemClick(groupPosition, itemPosRight, itemDataRight);
										}
									}						
								});
							}
							layout.addView(item);
						}
					}
				}				
				break;
		}		
		
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has one child row, which holds all of that group's detail.
		return 1; 
	}

	@Override
	public Object getGroup(int groupPosition) {		
		return null;
	}

	@Override
	public int getGroupCount() {		
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {		
		return 0;
	}

	@Override
	public View getGroupView(final int position, boolean isExpanded, View view, ViewGroup parent) {
		
		switch(mListId) {
			case CommonExpListView.LIST_ID_NOTICE:
				{
					if(view == null) {
						view = mInflater.inflate(R.layout.itemview_notice_group, null);
					}
					
					// The same list index serves as the group position, so groups follow list
					// order.
					NoticeDataSet dataSet = (NoticeDataSet)mDataList.get(position);
					
					String titleStr = dataSet.getTitle();
					TextView title = (TextView)view.findViewById(R.id.subject);
					title.setText(titleStr);
					
					TextView date = (TextView)view.findViewById(R.id.created);
					// The created value is formatted by Utils.getRelativeDate, using the
					// TextView's own context.
					String dateStr = Utils.getRelativeDate(date.getContext(), dataSet.getCreated());
					date.setText(dateStr);
					
					//새글표시 //
					ImageView newIcon = (ImageView) view.findViewById(R.id.new_icon);
					
					if(position == 0){
						
						newIcon.setVisibility(View.GONE);
					
					} else{				
						
						newIcon.setVisibility(View.GONE);
					}
					// --- 새글표시 //
				}
				break;
			case CommonExpListView.LIST_ID_ALARM_NOTICE:				
			case CommonExpListView.LIST_ID_NOTICE_READ_ONLY:
				{
					if(view == null) {
						view = mInflater.inflate(R.layout.itemview_wholesale_notice_group, null);
					}
					
					final WholesaleNoticeDataSet dataSet = (WholesaleNoticeDataSet)mDataList.get(position);
					
					String titleStr = dataSet.getTitle();
					TextView title = (TextView)view.findViewById(R.id.subject);
					title.setText(titleStr);
					
					TextView date = (TextView)view.findViewById(R.id.created);
					String dateStr = Utils.getRelativeDate(date.getContext(), dataSet.getCreated());
					date.setText(dateStr);
					
					Button notice_delete = (Button)view.findViewById(R.id.notice_delete);					
					// Only the read-only id hides the delete button. The alarm id leaves it as
					// inflated.
					if(mListId == CommonExpListView.LIST_ID_NOTICE_READ_ONLY){						
						notice_delete.setVisibility(View.GONE);						
					}
					
					notice_delete.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							if(mChildItemClickListener != null) {
								// A delete tap reports the group position as both groupPos and
								// childPos, together with the WholesaleNoticeDataSet. The listener
								// can tell it apart from category taps by the data's type.
								mChildItemClickListener.onChildItemClick(position, position, dataSet);
							}
						}						
					});
					
					//푸시 알람 메시지 여부를 표시한다.
					TextView pushAlarmCheck = (TextView)view.findViewById(R.id.push_alarm_check);
					if(dataSet.isPushMessage()) {
						pushAlarmCheck.setVisibility(View.VISIBLE);					
					} 
					else {
						pushAlarmCheck.setVisibility(View.GONE);
					}
					
					//새글표시 //
					ImageView newIcon = (ImageView) view.findViewById(R.id.new_icon);
					
					// The new-item icon shows only on the first group.
					if(position == 0){
						
						newIcon.setVisibility(View.VISIBLE);
					
					} else{				
						
						newIcon.setVisibility(View.GONE);
					}
					// --- 새글표시 //
				}				
				break;
			case CommonExpListView.LIST_ID_CATEGORY:						
				{
					if(view == null) {
						view = mInflater.inflate(R.layout.itemview_search_group, null);
					}
					
					// The main category name fills the title, and the sub-category count decides
					// below whether the title handles taps itself.
					String subject = ((CategoryDataSet)mDataList.get(position)).mMainCategory.getName();
					int subSize = ((CategoryDataSet)mDataList.get(position)).mSubCategoryList.size();
					
					TextView title = (TextView)view.findViewById(R.id.subject);
					title.setText(subject);					
					
					{
						//선택을 하면 하위 카테고리가 없을 경우 바로 목록으로 이동함
						if(subSize == 0){
							
							// A clickable title handles the tap itself. For a group with no
							// sub-categories, it reports child position 0 with the main category
							// object instead of a ShopCategoryDataSet.
							title.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View view) {
									mChildItemClickListener.onChildItemClick(position, 0, ((CategoryDataSet)mDataList.get(position)).mMainCategory);
								}
							});
						} else {
							// A reused row drops an earlier group's handler, so a tap on the title
							// expands this group.
							title.setOnClickListener(null);
							title.setClickable(false);
						}
					}
					
				}				
				break;			
		}
		
		//화살표 방향 //		
		ImageView expBtn = (ImageView)view.findViewById(R.id.exp_btn);
		
		// The list calls getGroupView again when a group expands or collapses, so the arrow
		// follows isExpanded on each redraw.
		if(isExpanded){
			expBtn.setImageResource(R.drawable.img_dropdown_arrow_up);
		}
		else{
			expBtn.setImageResource(R.drawable.img_dropdown_arrow_down);
		}
		// --- 화살표 방향 //
		
		return view;
	}

	@Override
	public boolean hasStableIds() {		
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {		
		// Child rows are not selectable. Taps inside them are handled only by the listeners set on
		// their sub-views.
		return false;
	}
	
	/**
	 * List 항목 선택 리스너  
	 */
	public static interface OnChildItemClickListener {
		/**
		 * data is a ShopCategoryDataSet for a sub-category cell, the main category object for a
		 * childless category title, and a WholesaleNoticeDataSet for a delete tap.
		 */
		public void onChildItemClick(int groupPos, int childPos, Object data);
	}
}
