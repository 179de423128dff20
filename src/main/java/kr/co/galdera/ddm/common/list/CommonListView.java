package kr.co.galdera.ddm.common.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Pull To Refresh Support List View 
 * @param <T>
 */
public class CommonListView<T> extends PullToRefreshListView {	
	/**
	 * Ids for initList; the numbers are not contiguous.
	 */
	public static final int LIST_ID_COMMENT = 0;							//구매후기
	public static final int LIST_ID_FAVORITE_PRODUCT = 1;					//즐겨찾기상품
	public static final int LIST_ID_ORDER_LIST = 2;							//주문관리 (주문목록)	
	public static final int LIST_ID_MY_WROTE_PRODUCT_COMMENT = 3;			//상품평
	public static final int LIST_ID_MY_WROTE_ORDER_COMMENT = 4; 			//주문평	
	public static final int LIST_ID_MY_BASKET = 5;							//나의장바구니
	public static final int LIST_ID_MY_CUSTOMER = 7;						//나의고객
	public static final int LIST_ID_CUSTOMER_APPROVAL = 8;					//고객신청
	public static final int LIST_ID_BM_HISTORY = 9;							//B+,M 충전내역
	public static final int LIST_ID_AD_REQUEST = 16;						// 광고신청
	public static final int LIST_ID_REQUEST_POINT = 17;						// 포인트요청
	public static final int LIST_ID_CUSTOMER_ORDER = 18;					// 고객별주문관리 목록
	public static final int LIST_ID_CUSTOMER_LIST = 19;                     // 파트너관리 고객목록
    public static final int LIST_ID_ACCOUNT_LIST = 20;                      // 파트너관리 수익정산
    public static final int LIST_ID_PUSH_LIST = 21;                      // 푸시요청관리 목록
    public static final int LIST_ID_DEAL_LIST = 22;                      // 구독자 거래내역 목록
				
	private Context mContext = null;
	/**
	 * Null until initList; every method below except the constructors dereferences it, so call
	 * initList first.
	 */
	private CommonListViewAdapter<T> mListAdapter = null;
	
	public CommonListView(Context context) {
		super(context);
		mContext = context;
	}
	
	public CommonListView(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context;
	}
	
	public CommonListView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs);
		mContext = context;
	}
	
	/**
	 * Adapter 생성
	 * @param listId
	 */
	public void initList(int listId) {		
		// Replaces any earlier adapter; call setAdapter() again to attach it, and set item
		// listeners afterwards.
		mListAdapter = new CommonListViewAdapter<T>(mContext,0);
		mListAdapter.initAdapter(listId);
	}
	
	/**
	 * List 데이터 설정 
	 * @param datas
	 */
	public void setListData(ArrayList<T> datas) {
		// Clear then add, so the list ends up holding exactly datas.
		mListAdapter.clear();
		mListAdapter.addAll(datas);
	}

	/**
	 * List 데이터 추가
	 */	
	public void addListData(ArrayList<T> datas) {
		// Appends after existing items, for paging.
		mListAdapter.addAll(datas);		
	}
	
	public void addData(T data) {
		mListAdapter.add(data);
	}
	
	/**
	 * List 데이터 삭제
	 */
	public void removeData(int pos) {
		// Looks up the element at pos and removes it by value.
		T data = mListAdapter.getItem(pos);
		mListAdapter.remove(data);
	}
	
	public int getCount() {
		return mListAdapter.getCount();
	}
	
	/**
	 * 데이터셋 설정
	 * AdapterView의 데이터셋을 설정한다.
	 */
	public void setAdapter() {
		// Attaches the adapter built in initList; must follow initList.
		setAdapter(mListAdapter);
	}
	
	/**
	 * 아답터이 데이터셋 변경을 알린다. 
	 * 데이터셋의 변경에 따라 Refresh 해야할때 사용한다.
	 */
	public void notifyDataSetChanged() {
		// Use after changing data held by the adapter so the rows redraw.
		mListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * List 항목 선택 리스너 설정  
	 */	
	public void setOnItemViewClickListener(CommonListViewAdapter.OnItemViewClickListener l) {
		mListAdapter.setOnItemViewClickListener(l);
	}
	
	public ListAdapter getAdapter() {
		return mListAdapter;
	}
}
