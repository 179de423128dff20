/*
 * Lists the user's favorite products page by page, optionally filtered by a category chosen in
 * CategorySelectActivity; the user can delete an entry, and tapping a row opens the product
 * details. requestDataSet posts member_idx, last_idx and category_idx with request code 113. The
 * reply reaches onServerResultComplete, which parses data into FavoriteProductDataSet items and
 * hands them to addDataSet. mRequestIndex and mLastIndex carry the paging state between a request
 * and its reply: a request with last index 0 replaces the list, and any other value appends after
 * the item whose idx was sent. Deleting an item sends a removal request, and its success triggers
 * a full reload from the first page.
 */
package kr.co.galdera.ddm.mypage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.CommonToast;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.common.list.CommonListView;
import kr.co.galdera.ddm.common.list.CommonListViewAdapter;
import kr.co.galdera.ddm.dataset.FavoriteProductDataSet;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.JSONDataSet;
import kr.co.galdera.ddm.dataset.ShopCategoryDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.main.ProductDetailActivity;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** <pre>
 * kr.co.galdera.ddm.mypage
 *    |_ FavoriteProductActivity.java
 *
 *   즐겨찾기 상품 리스트
 * </pre>
 */
public class FavoriteProductActivity extends TitleBarActivity implements
		View.OnClickListener, CommonListViewAdapter.OnItemViewClickListener,
		AdapterView.OnItemClickListener, ServerUtils.OnQueryProcessListener
{

	private String TAG = "[" + getClass().getSimpleName() + "]";

	private Context mContext = null;

    /**
     * Shows the name of the chosen category; it is set only after a category is returned.
     */
    private TextView mCategory  = null ;

	private CommonListView<FavoriteProductDataSet> mListView = null;
	private ArrayList<FavoriteProductDataSet> mDataList = new ArrayList<FavoriteProductDataSet>();

    /**
     * Request code for CategorySelectActivity, matched in onActivityResult.
     */
    public static final int REQ_CODE_SELECT_CATEGORY   = 1;
	/**
	 * Sent as category_idx in each list request; it starts at -1 until a category is picked, then
	 * holds that category's ID.
	 */
	private int mCategoryIdx = -1 ;
	//==============================================================================
	// Override functions.
	//==============================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypage_favorite_product_activity);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setTitleBarTitleName(getString(R.string.mypage_favorite_product_title));

        LinearLayout category = (LinearLayout)findViewById(R.id.category) ;
        // Tapping the category row opens the category picker.
        category.setOnClickListener(this) ;

        mCategory = (TextView)findViewById(R.id.category_title) ;

		createList();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen reloads from the first page, discarding any loaded pages.
		requestDataSet(0);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void onClick(View v) {
		int id = v.getId() ;
		switch( id ) {
            case R.id.category:
                selectCategory() ;
                break ;
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the category picker's result is handled, and only when it returned RESULT_OK; a
        // cancel keeps the current filter.
        if( requestCode == REQ_CODE_SELECT_CATEGORY ) {
            if( resultCode == RESULT_OK ) {
				mDataList.clear() ;
                // 액티비티로부터 받은 json 값을 class 로 변환.
                String dataset = data.getStringExtra(CategorySelectActivity.CATEGORY_RESULT) ;
                ShopCategoryDataSet category = new ShopCategoryDataSet() ;
                category.setData(dataset);
                mCategory.setText(category.getName());
				// The filter is stored before the request, so the new category_idx goes into the
				// first-page request.
				mCategoryIdx  = category.getCategoryID() ;
				requestDataSet(0);
            }
        }
    }




    //==============================================================================
	// Server requests
	//==============================================================================
    private void selectCategory() {
        Intent i = new Intent(this, CategorySelectActivity.class) ;
        startActivityForResult(i,REQ_CODE_SELECT_CATEGORY);
    }

	/**
	 * Builds and sends one page request. lastidx 0 asks for the first page and empties the list at
	 * once. A nonzero value is the idx of the last loaded item, for example 57, and asks for the
	 * items after it.
	 */
	private void requestDataSet(int lastidx) {
        if( lastidx == 0 )
        {
            mDataList.clear() ;
            mLastIndex = 0 ;
        }

        // Remembered so that addDataSet, which runs when the reply arrives, knows whether to
        // replace or append.
        mRequestIndex = lastidx ;
		int memberidx = DbManager.getInstance().getUserMemberIdx(this);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("member_idx", Integer
				.toString(memberidx)));
        params.add(new BasicNameValuePair("last_idx", Integer
                .toString(lastidx)));
		params.add(new BasicNameValuePair("category_idx", Integer
				.toString(mCategoryIdx)));
		// 113 is the request code that onServerLoadingEnd and onServerResultComplete check to
		// recognise a list reply.
		RequestDialog dialog = new RequestDialog(this,
				this, ServerAPI.requestFavoriteList(), params,
				113);
		dialog.show();
	}

    /**
     * Last index of the pending request; 0 marks a first-page load.
     */
    private int mRequestIndex = 0 ;
    /**
     * idx of the last item in mDataList, sent as last_idx on pull-up; it is reset to 0 whenever
     * the list is restarted.
     */
    private  int mLastIndex = 0  ;
    /**
     * Applies a parsed page to mDataList. For a first-page reply the list is cleared again, so
     * rows shown before the reply are replaced rather than duplicated. New items are appended in
     * server order, and mLastIndex moves to the idx of the last one. An empty page keeps the
     * previous mLastIndex, so another pull-up asks for the same page again.
     */
    private void addDataSet( JSONArrayDataSet dataset ) {
		if( mRequestIndex == 0){
			mDataList.clear() ;
			mLastIndex  = 0 ;
		}
		if( dataset != null) {
			ArrayList<FavoriteProductDataSet> list = dataset.getArrayList();
			for( int i = 0 ; i < list.size() ;i ++) {
				mDataList.add(list.get(i));
			}

            if( mDataList.size() > 0 ) {
                mLastIndex = mDataList.get(mDataList.size() - 1).getIdx();
            }
			// Hands the list to the view and tells the adapter to redraw.
			mListView.setListData(mDataList) ;
			mListView.notifyDataSetChanged();
		}
    }

	//==============================================================================
	// List
	//==============================================================================

	/**
	 * 프로덕트 리스트 초기 설정
	 */
	private void createList() {
		mListView = (CommonListView<FavoriteProductDataSet>) findViewById(R.id.list_view);
		mListView.initList(CommonListView.LIST_ID_FAVORITE_PRODUCT);
		mListView.setAdapter();
		mListView.setListData(mDataList);
        mListView.setOnItemViewClickListener(this) ;
        mListView.setOnItemClickListener(this) ;
        // Pull-down restarts from the first page; pull-up continues after mLastIndex.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                requestDataSet(0);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				requestDataSet(mLastIndex) ;
            }
        });

	}


	@Override
	public void OnItemViewClick(View v, Object data, int position, String extra) {
        // Only the delete button in a row acts; taps on other row views are ignored.
        switch( v.getId()) {
            case R.id.delete_btn:
                deleteFavorite(position) ;
                break ;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item position is passed on unchanged; showDetailActivity treats it as one-based.
        showDetailActivity(position);
    }

    //==============================================================================
	// Server callback functions.
	//==============================================================================

	/**
	 * 서버 로딩이 시작될 경우 호출되는 함수.
	 * 
	 * @param requestcode
	 *            서버 요청 코드.
	 */
	public void onServerLoadingStart(int requestcode) {
	}

	/**
	 * 서버 로딩이 끝났을 경우 호출되는 함수.
	 * 
	 * @param requestcode
	 *            서버 요청 코드.
	 */
	public void onServerLoadingEnd(int requestcode) {
		// The refresh indicator of a list request is stopped whatever its outcome.
		if (requestcode == 113)
			mListView.onRefreshComplete();
	}

	/**
	 * 서버 호출이 정상적으로 수행된 경우 결과 데이터 처리를 위해 호출되는 함수.
	 * 
	 * @param task
	 *            요청을 수행한 쓰레드 인스턴스
	 * @param requestcode
	 *            서버 요청 코드.
	 * @param responsecode
	 *            서버 응답 코드.
	 * @param result
	 *            서버 요청에 대한 결과 데이터.
	 */
	@Override
	public void onServerResultComplete(HttpRequestAsyncTask task,
			int requestcode, int responsecode, Object result) {
		// Replies other than HTTP 200, or with invalid JSON, are dropped without any message;
		// error reports go through onErrorMessage.
		if (responsecode == HttpURLConnection.HTTP_OK) {
			String resultString = result.toString();
			// 결과 데이터 점검. (json parsing 점검)
			if (Utils.isVaildJson(resultString)) {
				if (requestcode == 113) {
					try {
						// json string 을 json 객체로 변환.
						JSONObject obj = new JSONObject(resultString);
						// 결과 표시.
						JSONArray jsonArray = obj.getJSONArray("data");
						// Here data is itself the array of favorites, and the factory turns each
						// element into a FavoriteProductDataSet.
						JSONArrayDataSet arraydataset = new JSONArrayDataSet(
								jsonArray,
								new JSONArrayDataSet.DataSetClassInterface() {
									@Override
									public JSONDataSet getDataSetType() {
										return new FavoriteProductDataSet();
									}
								});

                        mListView.onRefreshComplete();
						addDataSet(arraydataset);
					} catch (JSONException e) {
						// On a malformed reply the list is left as it was.
						e.printStackTrace();
					}

                }else if( requestcode == RequestID.ID_PRODUCT_REMOVE_FAVORITE) {
                    // After a removal succeeds, the whole list is fetched again from the first
                    // page instead of the row being removed locally.
                    requestDataSet(0);
                }
			}
		}
	}

	@Override
	public void onErrorMessage(HttpRequestAsyncTask task, int reqid,
			int errorcode, String errormsg) {
		// Shows only a toast; the refresh indicator is stopped in onServerLoadingEnd.
		CommonToast.makeText(this, R.string.network_state_fail, Toast.LENGTH_SHORT).show();
	}

    //==============================================================================
    // Favorite request
    //==============================================================================
    private void deleteFavorite(int position)
    {
		int memberidx = DbManager.getInstance().getUserMemberIdx(this);
        // position comes from OnItemViewClick and is used directly as an index into mDataList.
        FavoriteProductDataSet data = mDataList.get(position) ;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // The favorite is identified by product_idx and member_idx, not by the entry's own idx.
        params.add(new BasicNameValuePair("product_idx", Integer
                .toString(data.getProductIdx())));
		params.add(new BasicNameValuePair("member_idx", Integer
				.toString(memberidx))) ;
        RequestDialog dialog = new RequestDialog(this,
                this, ServerAPI.deleteFavoriteProduct(), params,
                RequestID.ID_PRODUCT_REMOVE_FAVORITE);
        dialog.show();
    }


    private void showDetailActivity( int position ) {
        // position is treated as one-based: position 1 opens the first entry of mDataList.
        if( mDataList.size() >= position ){
            FavoriteProductDataSet data =  mDataList.get(position -1)  ;
            Intent i = new Intent(this,ProductDetailActivity.class) ;
            i.putExtra("KEY_IDX", data.getProductIdx()) ;
            startActivity(i) ;
        }
    }
}
