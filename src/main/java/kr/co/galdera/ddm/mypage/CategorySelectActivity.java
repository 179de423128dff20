/*
 * Shows the shop categories as an expandable list of main categories with their subcategories, and
 * returns the one the user picks to the caller. Every onResume sends the category-list request
 * through a RequestDialog. The reply arrives in onServerResultComplete, is parsed into
 * ShopCategoryDataSet items and is grouped by sortCategory into mCategoryList, the list the view
 * was bound to in createList. Tapping a child item puts its string form under CATEGORY_RESULT in
 * the result intent, sets RESULT_OK and finishes, which is how FavoriteProductActivity receives
 * the chosen category.
 */
package kr.co.galdera.ddm.mypage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.CommonToast;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.common.list.CommonExpListView;
import kr.co.galdera.ddm.common.list.CommonExpListViewAdapter;
import kr.co.galdera.ddm.dataset.CategoryDataSet;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.JSONDataSet;
import kr.co.galdera.ddm.dataset.ShopCategoryDataSet;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class CategorySelectActivity extends TitleBarActivity implements
		View.OnClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener,
		CommonExpListViewAdapter.OnChildItemClickListener,
		ServerUtils.OnQueryProcessListener {

    /**
     * Intent extra key under which the chosen category's string form is returned;
     * FavoriteProductActivity reads the same key and rebuilds the category from it with setData.
     */
    public  static final String CATEGORY_RESULT = "category_result" ;
	private String TAG = "[" + getClass().getSimpleName() + "]";


    /**
     * Expandable list set up in createList; it must exist before any server reply arrives, since
     * the callbacks call onRefreshComplete and setDataSet on it.
     */
    private CommonExpListView<CategoryDataSet> mListView = null ;
    /**
     * Group data: one CategoryDataSet per main category, each holding its subcategories. The same
     * list instance is handed to the adapter in createList and is refilled in place by
     * sortCategory.
     */
    private ArrayList<CategoryDataSet> mCategoryList = new ArrayList<CategoryDataSet>() ;
	//==============================================================================
	// Override functions.
	//==============================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypage_category_select_activity);
		setTitleBarTitleName(getString(R.string.mypage_category_select_title));

        // Sets up mListView before onResume issues the request, so the reply callbacks find a
        // view.
        createList();



	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the categories each time the screen comes to the front, including after
		// returning from another screen.
		requestCategory();
	}

	//==============================================================================
	// 서버 요청
	//==============================================================================
	public void requestCategory()
	{
		// The activity is passed as listener, so the reply comes back through
		// onServerResultComplete or onErrorMessage tagged with ID_CATEGORY_LIST; no parameters are
		// sent.
		RequestDialog reqdialog = new RequestDialog(this, this,
				ServerAPI.getCategoryList(), null, RequestID.ID_CATEGORY_LIST);
		reqdialog.setAutoClose(true);
		reqdialog.show();
	}

    /**
     * Groups a flat, ordered server list into main categories with their subcategories. It relies
     * on each main category coming before its subcategories: a subcategory is checked only against
     * the most recently added main category, and it is dropped if its type does not equal that
     * category's ID. For example, [main 3, sub type 3, sub type 3, main 5, sub type 5] yields two
     * groups, with two children and one child. A null input leaves the current list untouched.
     */
    public void sortCategory(JSONArrayDataSet arraylist)
    {
        if( arraylist != null ) {
            // Cleared in place rather than replaced, because the adapter holds this same list.
            mCategoryList.clear() ;
            for( int i = 0 ;i  < arraylist.getSize() ;i ++)
            {
                ShopCategoryDataSet data = (ShopCategoryDataSet)arraylist.getJSONDataSet(i) ;
                if( data.isMainCategory() == true )
                {
                     CategoryDataSet main = new CategoryDataSet(data) ;
                    mCategoryList.add(main) ;

                }else{
                    CategoryDataSet target = mCategoryList.get(mCategoryList.size()-1) ;
                    if( target.mMainCategory.getCategoryID() == data.getSubCategoryType() )
                    {
                        target.mSubCategoryList.add(data) ;
                    }
                }
            }

            // Pushes the rebuilt groups to the view once every item has been placed.
            mListView.setDataSet(mCategoryList);
        }
    }

	public void onClick(View v) {
	}

    /**
     * 카테고리 리스트 초기 설정
     */
    private void createList() {
        mListView = (CommonExpListView<CategoryDataSet>)findViewById(R.id.list_view);
        // Binds the adapter to mCategoryList itself, so later changes to that list are what the
        // view shows.
        mListView.setAdapter(CommonExpListView.LIST_ID_CATEGORY, mCategoryList);
        mListView.setOnGroupExpandListener(this);
        mListView.setOnGroupCollapseListener(this);
        mListView.setOnChildClickListener(this);
        // Child taps also reach onChildItemClick, which is the handler that returns a result;
        // onChildClick below only returns false.
        mListView.setOnChildItemClickListener(this) ;
        mListView.setOnGroupClickListener(this);
    }

	/* (non-Javadoc)
	 * @see android.widget.ExpandableListView.OnGroupExpandListener#onGroupExpand(int)
	 */
	@Override
	public void onGroupExpand(int groupPosition) {
	}

	/* (non-Javadoc)
	 * @see android.widget.ExpandableListView.OnGroupCollapseListener#onGroupCollapse(int)
	 */
	@Override
	public void onGroupCollapse(int groupPosition) {
	}

	/* (non-Javadoc)
	 * @see android.widget.ExpandableListView.OnGroupClickListener#onGroupClick(android.widget.ExpandableListView, android.view.View, int, long)
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning false leaves the expand and collapse on group taps to ExpandableListView's
		// default handling.
		return false;
	}

	/* (non-Javadoc)
	 * @see android.widget.ExpandableListView.OnChildClickListener#onChildClick(android.widget.ExpandableListView, android.view.View, int, int, long)
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The tap is not consumed here; selection is handled in onChildItemClick.
		return false;
	}



    /* (non-Javadoc)
         * @see kr.co.galdera.ddm.common.list.CommonExpListViewAdapter.OnChildItemClickListener#onChildItemClick(int, int, java.lang.Object)
         */
    @Override
    public void onChildItemClick(int groupPosition, int childPosition, Object data) {
        // The child data is expected to be a ShopCategoryDataSet, as placed in the subcategory
        // lists by sortCategory.
        ShopCategoryDataSet dataset = (ShopCategoryDataSet)data ;
        Intent extra = new Intent() ;
        // Only the string form travels in the intent; the receiver parses it back into a category.
        extra.putExtra(CATEGORY_RESULT,dataset.toString()) ;
        setResult(RESULT_OK,extra) ;
        finish() ;
    }

    //==============================================================================
    // Server callback functions.
    //==============================================================================

    /* (non-Javadoc)
     * @see kr.co.galdera.ddm.network.ServerUtils.OnQueryProcessListener#onServerLoadingStart(int)
     */
    @Override
    public void onServerLoadingStart(int requestcode) {

    }

    /* (non-Javadoc)
     * @see kr.co.galdera.ddm.network.ServerUtils.OnQueryProcessListener#onServerLoadingEnd(int)
     */
    @Override
    public void onServerLoadingEnd(int requestcode) {
    }

    /* (non-Javadoc)
     * @see kr.co.galdera.ddm.network.ServerUtils.OnQueryProcessListener#onServerResultComplete(kr.co.galdera.ddm.network.HttpRequestAsyncTask, int, int, java.lang.Object)
     */
    @Override
    public void onServerResultComplete(HttpRequestAsyncTask task, int requestcode,
                                       int responsecode, Object result) {
        // Replies other than HTTP 200, or with invalid JSON, are ignored here without any message.
        if (responsecode == HttpURLConnection.HTTP_OK) {
            String resultString = result.toString();
            // 결과 데이터 점검. (json parsing 점검)
            if (Utils.isVaildJson(resultString)) {
                if (requestcode == RequestID.ID_CATEGORY_LIST) {
                    try {
                        // json string 을 json 객체로 변환.
                        JSONObject obj = new JSONObject(resultString);
                        // 결과 표시.
                        JSONObject dataObj = obj.getJSONObject("data");
                        // The factory gives JSONArrayDataSet a new ShopCategoryDataSet for each
                        // element of data.category, so every item can be cast back in
                        // sortCategory.
                        JSONArrayDataSet categoryArray = new JSONArrayDataSet( dataObj.getJSONArray("category")
                                ,new JSONArrayDataSet.DataSetClassInterface() {
                            @Override
                            public JSONDataSet  getDataSetType() {
                                return new ShopCategoryDataSet();
                            }
                        }) ;
                        // Ends the list's refresh indicator before the data is regrouped.
                        mListView.onRefreshComplete();
                        sortCategory(categoryArray) ;
                    } catch (JSONException e) {
                        // A missing data or category key lands here, and the current list stays as
                        // it was.
                        e.printStackTrace();
                    }
                }
                else  if( requestcode == RequestID.ID_CATEGORY_LIST ){
                    CommonToast.makeText(this, R.string.common_warning_unknown, Toast.LENGTH_SHORT).show();
                    mListView.onRefreshComplete();
                }
            }
        }
    }

    @Override
    public void onErrorMessage(HttpRequestAsyncTask task, int reqid, int errorcode, String errormsg) {
        // Network failures show a toast and stop the refresh indicator; the previous list remains
        // shown.
        CommonToast.makeText(this, R.string.network_state_fail, Toast.LENGTH_SHORT).show();
        mListView.onRefreshComplete();
    }
}
