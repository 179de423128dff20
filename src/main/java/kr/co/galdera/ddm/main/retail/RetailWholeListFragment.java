/*
 * Shows a pull-to-refresh product grid for one category, with a header pager of top products that
 * slides on a timer and two shuffled promotional lists spliced into the grid. init binds the grid
 * and pager to their adapters and sends the first product-page request and the top-list request.
 * Every response comes back through mQueryListener, which picks showList, showTopList or
 * showPlusList by request id. Product pages are fetched by the index of the last product already
 * shown, kept in mLastIndex, while mRequestIndex tells showList whether a response starts a fresh
 * list. A fresh first page is what triggers the plus-list request, so plus items are only spliced
 * in after that page's products are already in mDataList.
 */
package kr.co.galdera.ddm.main.retail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.GridViewWithHeaderAndFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.BaseFragment;
import kr.co.galdera.ddm.common.CustomViewPager;
import kr.co.galdera.ddm.common.list.CommonGridView;
import kr.co.galdera.ddm.common.list.ShopProductAdapter;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.JSONDataSet;
import kr.co.galdera.ddm.dataset.ProductListDataSet;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.utils.Constant;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's ValidFragment check is suppressed because the class has constructors with arguments; when
 * the system recreates the fragment it uses the no-argument constructor, so column count,
 * category, listener and edit mode keep their defaults.
 */
@SuppressLint("ValidFragment")
public class RetailWholeListFragment extends BaseFragment implements View.OnClickListener
{
    public static final String TAG = "RetailWholeListFragment";
    
    // 탑사러스 리스트
    private ArrayList <ProductListDataSet> mTopList = new ArrayList<ProductListDataSet>();
    /**
     * Every item shown in the grid, in display order: product pages appended by showList with plus
     * items spliced in by showPlusList. Index in this list equals grid position minus the header
     * row.
     */
    private ArrayList <ProductListDataSet> mDataList = new ArrayList<ProductListDataSet>();
    /**
     * Holds only the page being parsed by showList; it is cleared at the start of each product
     * response.
     */
    private ArrayList <ProductListDataSet> mMainList = new ArrayList<ProductListDataSet>();
    
    /**
     * Shuffled items from the plus_a and plus_b arrays of the latest whole-list response; both are
     * cleared before refilling.
     */
    private ArrayList <ProductListDataSet> mPlusA = new ArrayList<ProductListDataSet>();
    private ArrayList <ProductListDataSet> mPlusB = new ArrayList<ProductListDataSet>();
    
    // 그리드뷰 어댑터
    private RetailTopAdapter mTopAdapter;
    private ShopProductAdapter mAdapter;
    private CommonGridView mGridView;
    
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment; it only schedules mSlideRunnable.
     */
    private Handler mHandler = new Handler();
    
    private CustomViewPager mTopSalePager;
    /**
     * Number of grid columns, which is also the number of grid positions taken by the header row,
     * so item clicks subtract it.
     */
    private int mListColumn = Constant.DEFAULT_COLUMN;
    
    /**
     * May be null, in which case grid taps are ignored.
     */
    private BaseFragment.ListFragmentClickListener mOnClickListener = null;

    private boolean isCheckMode = false;
    
    /**
     * Sent as category_idx with every product-page request; 0 unless a constructor sets it.
     */
    private int mCategoryId = 0;
    /**
     * The last_index most recently passed to requestDataSet; 0 tells showList to rebuild the list
     * and fetch the plus lists.
     */
    private int mRequestIndex = 0;
    /**
     * getIndex() of the last product in the most recent non-empty page, sent as last_idx to fetch
     * the next page; reset to 0 when a fresh list is requested.
     */
    private int mLastIndex = 0;
    
    /**
     * Delay in milliseconds between automatic pager slides.
     */
    private static final int SLIDETIME = 3000;
    
    /**
     * Positions in mDataList where plus_a and plus_b items go when the list is long enough;
     * otherwise they are appended at the end.
     */
    private static final int ADVERTISE_MAIN_A = 9;
    private static final int ADVERTISE_MAIN_B = 27;
    
    private ServerUtils.OnQueryProcessListener mQueryListener = new ServerUtils.OnQueryProcessListener()
    {
        
        @Override
        public void onServerLoadingStart(int request)
        {
            
        }
        
        @Override
        public void onServerLoadingEnd(int request)
        {
            
        }
        
        @Override
        public void onServerResultComplete(HttpRequestAsyncTask task, int id, int state, Object oResult)
        {
            JSONObject json = null;
            JSONArray array = null;
            
            // Responses with any state other than HTTP_OK get no handling in this method.
            if (state == HttpURLConnection.HTTP_OK)
            {
                String result = oResult.toString();
                
                if (Utils.isVaildJson(result))
                {
                    // The request id picks the parser: ID_PRODUCT_LIST is the product page,
                    // ID_TOP_LIST is the top list and ID_WHOLE_LIST is the plus_a/plus_b lists.
                    // These ids must match the ones passed to ServerUtils.getRequester below.
                    if (id == RequestID.ID_PRODUCT_LIST)
                    {
                        try
                        {
                            json = new JSONObject(result);
                            // For product pages, data is an array; the factory below makes
                            // JSONArrayDataSet build ProductListDataSet elements.
                            array = json.getJSONArray("data");
                            
                            JSONArrayDataSet JsonArray = new JSONArrayDataSet(array, new JSONArrayDataSet.DataSetClassInterface()
                            {
                                
                                @Override
                                public JSONDataSet getDataSetType()
                                {
                                    return new ProductListDataSet();
                                }
                            });
                            
                            showList(JsonArray);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else if (id == RequestID.ID_TOP_LIST)
                    {
                        try
                        {
                            json = new JSONObject(result);
                            array = json.getJSONArray("data");
                            
                            JSONArrayDataSet JsonArray = new JSONArrayDataSet(array, new JSONArrayDataSet.DataSetClassInterface()
                            {
                                
                                @Override
                                public JSONDataSet getDataSetType()
                                {
                                    return new ProductListDataSet();
                                }
                            });
                            
                            showTopList(JsonArray);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else if (id == RequestID.ID_WHOLE_LIST)
                    {
                        try
                        {
                            json = new JSONObject(result);
                            // Here data is an object holding two arrays; if either plus_a or
                            // plus_b is missing, getJSONArray throws and neither list is shown.
                            JSONObject temp = json.getJSONObject("data");
                            
                            JSONArrayDataSet plusa = new JSONArrayDataSet(temp.getJSONArray("plus_a"), new JSONArrayDataSet.DataSetClassInterface()
                            {
                                @Override
                                public JSONDataSet getDataSetType()
                                {
                                    return new ProductListDataSet();
                                }
                            });
                            
                            JSONArrayDataSet plusb = new JSONArrayDataSet(temp.getJSONArray("plus_b"), new JSONArrayDataSet.DataSetClassInterface()
                            {
                                @Override
                                public JSONDataSet getDataSetType()
                                {
                                    return new ProductListDataSet();
                                }
                            });
                            
                            showPlusList(plusa, plusb);
                        }
                        catch (JSONException e)
                        {
                            
                        }
                        
                    }
                }
                else
                {
                    // Invalid JSON still stops the refresh indicator for the product and whole
                    // lists; an invalid top-list body gets no handling.
                    if (id == RequestID.ID_PRODUCT_LIST)
                    {
                        mGridView.onRefreshComplete();
                    }
                    else if (id == RequestID.ID_WHOLE_LIST)
                    {
                        mGridView.onRefreshComplete();
                    }
                }
            }
        }
        
        @Override
        public void onErrorMessage(HttpRequestAsyncTask task, int requestid, int errorid, String errorMsg)
        {
            // Any error stops the pull-to-refresh indicator, whichever request failed.
            mGridView.onRefreshComplete();
        }
    };
    
    private boolean isStartedSlideShow = false;
    /**
     * Moves the top pager on each run. With 5 top items the turning point is ceil(5 / 2.0) = 3:
     * from page 0 it animates to 3, from 3 it jumps to 1 without animation, and from 1 or 2 it
     * steps forward one. The float division rounds odd counts up.
     */
    private Runnable mSlideRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (mTopAdapter.getCurrentIndex() == 0)
            {
                mTopSalePager.setCurrentItem((int) Math.ceil(mTopList.size() / 2.0f), true);
            }
            else if (mTopAdapter.getCurrentIndex() == (int) Math.ceil(mTopList.size() / 2.0f))
            {
                mTopSalePager.setCurrentItem(1, false);
            }
            else
            {
                mTopSalePager.setCurrentItem(mTopAdapter.getCurrentIndex() + 1, true);
            }
            
            // Reposting itself keeps the loop going; it stops only when the callback is removed,
            // as onPause and toggleSlideShow do.
            mHandler.postDelayed(mSlideRunnable, SLIDETIME);
        }
    };
    
    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener()
    {
        
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            
        }
        
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
        }
    };
    
    private AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // With 2 columns the header row fills grid positions 0 and 1, so a tap on position 5
            // reports index 3 together with mDataList.get(3).
            if (mOnClickListener != null)
            {
                // 헤더뷰가 차지하는 칸 제외
                mOnClickListener.OnClickedItem(position - mListColumn, mDataList.get(position - mListColumn));
                
            }
        }
    };
    
    /**
     * Used when the system recreates the fragment, so every field keeps its default value.
     */
    public RetailWholeListFragment()
    {
        super();
        setTagName(TAG);
    }
    
    /**
     * columnCount sets both the grid's column count and the click offset; the listener is also
     * handed to RetailTopAdapter for the pager.
     */
    public RetailWholeListFragment(int columnCount, int categoryid, BaseFragment.ListFragmentClickListener listener)
    {
        super();
        setTagName(TAG);
        mCategoryId = categoryid;
        mListColumn = columnCount;
        mOnClickListener = listener;
    }
    
    /**
     * isEditMode is passed to ShopProductAdapter as its check mode.
     */
    public RetailWholeListFragment(int columnCount, int categoryid, BaseFragment.ListFragmentClickListener listener, boolean isEditMode)
    {
        super();
        setTagName(TAG);
        mCategoryId = categoryid;
        mListColumn = columnCount;
        mOnClickListener = listener;
        isCheckMode = isEditMode;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is inflated without a parent, so MATCH_PARENT layout params are set on the
        // root explicitly.
        View view = inflater.inflate(R.layout.fragment_whole_product_listview, null);
        ViewGroup.LayoutParams lParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lParam);
        init(view);
        
        return view;
    }
    
    /**
     * Builds the header pager and the grid, binds each adapter to its list, registers the end,
     * click and refresh listeners, then sends the first page and top-list requests.
     */
    void init(View view)
    {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.whole_product_topviewpager, null);
        mTopSalePager = (CustomViewPager) headerView.findViewById(R.id.common_shop_topsale);
        
        mGridView = (CommonGridView) view.findViewById(R.id.common_shop_gridview);
        mGridView.getRefreshableView().addHeaderView(headerView);
        mGridView.getRefreshableView().setNumColumns(mListColumn);
        
        mTopAdapter = new RetailTopAdapter(getActivity(), mTopSalePager, mTopList, mOnClickListener);
        mTopSalePager.setAdapter(mTopAdapter);
        
        mAdapter = new ShopProductAdapter(getActivity(), mDataList, mListColumn, isCheckMode);
        mGridView.setAdapter(mAdapter);
        
        // Reaching the end of the grid asks for the page after mLastIndex and reloads the top list
        // as well.
        mGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
        {
            
            @Override
            public void onLastItemVisible()
            {
                requestDataSet(mLastIndex);
                requestTopDataSet();
            }
        });
        
        mGridView.setOnItemClickListener(mListener);
        
        // Pulling down starts over from index 0 and reloads the top list; pulling up fetches the
        // next page, as reaching the end does.
        mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridViewWithHeaderAndFooter>()
        {
            
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView)
            {
                mRequestIndex = 0;
                requestDataSet(mRequestIndex);
                requestTopDataSet();
            }
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView)
            {
                requestDataSet(mLastIndex);
            }
        });
        
        mRequestIndex = 0;
        requestDataSet(mRequestIndex);
        requestTopDataSet();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        // Stops the slide loop while paused; onResume does not restart it, so sliding resumes only
        // when a later top-list response calls toggleSlideShow(true).
        mHandler.removeCallbacks(mSlideRunnable);
    }
    
    private void requestTopDataSet()
    {
        // The top list is requested with no parameters, and the task is started only when the
        // returned requester is not already running.
        HttpRequestAsyncTask req = ServerUtils.getRequester(getActivity(), mQueryListener, ServerAPI.getBmTopList(), null,
                RequestID.ID_TOP_LIST);
        
        if (!req.isRunning())
        {
            req.execute(new Object());
        }
    }
    
    private void requestWholeMainDataSet()
    {
        // Called only from showList after a fresh first page, so the plus items land in the
        // rebuilt list.
        HttpRequestAsyncTask req = ServerUtils.getRequester(getActivity(), mQueryListener, ServerAPI.getWholeMainList(), null,
                RequestID.ID_WHOLE_LIST);
        
        if (!req.isRunning())
        {
            req.execute(new Object());
        }
    }
    
    private void requestDataSet(int last_index)
    {
        // An index of 0 starts over, so the shown list and the page cursor are reset before the
        // request goes out.
        if (last_index == 0)
        {
            mDataList.clear();
            mLastIndex = 0;
        }
        
        mRequestIndex = last_index;
        
        ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
        post.add(new BasicNameValuePair("category_idx", Integer.toString(mCategoryId)));
        post.add(new BasicNameValuePair("business_idx", Integer.toString(-1)));
        // last_idx is 0 for the first page, or the getIndex() of the last product already shown
        // for later pages.
        post.add(new BasicNameValuePair("last_idx", Integer.toString(last_index)));
        
        HttpRequestAsyncTask req = ServerUtils.getRequester(getActivity(), mQueryListener,
                ServerAPI.requestProductList(), post, RequestID.ID_PRODUCT_LIST);
        
        if (!req.isRunning())
        {
            req.execute(new Object());
        }
    }
    
    /**
     * Turns one product page into grid rows. A fresh page rebuilds mDataList and triggers the
     * plus-list request; a later page is appended and advances the cursor.
     */
    private void showList(JSONArrayDataSet array)
    {
        mMainList.clear();
        
        // A request index of 0 marks a first page or a pull-down refresh. The list restarts and
        // the plus lists are fetched, and ID_WHOLE_LIST stops the refresh indicator later. Later
        // pages stop it here.
        if (mRequestIndex == 0)
        {
            mDataList.clear();
            requestWholeMainDataSet();
        }
        else
        {
            mGridView.onRefreshComplete();
        }
        
        // Items are copied only once the adapter exists, that is, after init has run.
        if (array != null && mAdapter != null)
        {
            for (int i = 0; i < array.getSize(); i++)
            {
                mMainList.add((ProductListDataSet) array.getJSONDataSet(i));
            }
        }
        
        // Example: if a page ends with a product whose index is 540, mLastIndex becomes 540 and
        // the next end-of-list request sends last_idx=540. An empty page leaves mLastIndex
        // unchanged, so the same page is asked for again.
        if (mMainList.size() > 0)
        {
            mLastIndex = mMainList.get(mMainList.size() - 1).getIndex();
            
        }
        
        // Adding at size() appends the page; the adapter is then given mDataList again before it
        // is notified.
        mDataList.addAll(mDataList.size(), mMainList);
        mAdapter.setDataList(mDataList);
        mAdapter.notifyDataSetChanged();
        
    }
    
    private void showTopList(JSONArrayDataSet array)
    {
        // Rebuilds the pager list from the response, hides the pager when the list is empty, and
        // restarts the slideshow.
        mTopList.clear();
        if (array != null && mTopAdapter != null)
        {
            for (int i = 0; i < array.getSize(); i++)
            {
                mTopList.add((ProductListDataSet) array.getJSONDataSet(i));
            }
        }
        
        if (mTopList.size() > 0)
        {
            mTopSalePager.setVisibility(View.VISIBLE);
        }
        else
        {
            mTopSalePager.setVisibility(View.GONE);
        }
        // Also stops the refresh indicator, since pulling down reloads the top list together with
        // the first page.
        mGridView.onRefreshComplete();
        mTopAdapter.setDataList(mTopList);
        mTopAdapter.notifyDataSetChanged();
        // Restarts the slide timer and shows page 1 first, the page the slide runnable jumps back
        // to without animation.
        toggleSlideShow(true);
        mTopSalePager.setCurrentItem(1);
    }
    
    /**
     * Shuffles each plus list and inserts it into mDataList at its fixed position, or at the end
     * when the list is too short.
     */
    private void showPlusList(JSONArrayDataSet plusa, JSONArrayDataSet plusb)
    {
        mPlusA.clear();
        mPlusB.clear();
        
        if (plusa != null)
        {
            // Collections.shuffle reorders the list that getArrayList returns, so the plus items
            // come out in a new random order on each response.
            ArrayList<ProductListDataSet> temp = plusa.getArrayList();
            Collections.shuffle(temp);
            
            for (int i = 0; i < temp.size(); i++)
            {
                mPlusA.add(temp.get(i));
            }
            
            // plus_a is inserted first, which shifts later rows, so the size check for plus_b
            // includes the plus_a items. Example: 20 products and 3 plus_a items fill positions 9
            // to 11 and the size becomes 23; because 23 < 27, 2 plus_b items are appended at 23
            // and 24.
            if (mDataList.size() >= ADVERTISE_MAIN_A)
            {
                mDataList.addAll(ADVERTISE_MAIN_A, mPlusA);
            }
            else
            {
                mDataList.addAll(mDataList.size(), mPlusA);
            }
            
        }
        
        if (plusb != null)
        {
            ArrayList<ProductListDataSet> temp = plusb.getArrayList();
            Collections.shuffle(temp);
            
            for (int i = 0; i < temp.size(); i++)
            {
                mPlusB.add(temp.get(i));
            }
            
            if (mDataList.size() >= ADVERTISE_MAIN_B)
            {
                mDataList.addAll(ADVERTISE_MAIN_B, mPlusB);
            }
            else
            {
                mDataList.addAll(mDataList.size(), mPlusB);
            }
        }
        
        // Ends the pull-down refresh that showList left running for the first page.
        mGridView.onRefreshComplete();
        mAdapter.notifyDataSetChanged();
        
    }
    
    /**
     * Removing the callback before posting leaves at most one pending slide, so repeated starts
     * don't speed up the pager; isStartedSlideShow records the last requested state.
     */
    public void toggleSlideShow(boolean isStart)
    {
        if (isStart)
        {
            mHandler.removeCallbacks(mSlideRunnable);
            isStartedSlideShow = isStart;
            mHandler.postDelayed(mSlideRunnable, SLIDETIME);
        }
        else
        {
            isStartedSlideShow = isStart;
            mHandler.removeCallbacks(mSlideRunnable);
        }
    }
    
    @Override
    public void onClick(View v)
    {
        
    }
    
    /**
     * Empties both lists and notifies both adapters without touching mLastIndex or mRequestIndex;
     * the adapters are used without null checks, so call it only after init.
     */
    public void clear()
    {
        if (mDataList != null)
        {
            mDataList.clear();
            mAdapter.notifyDataSetChanged();
        }
        
        if (mTopList != null)
        {
            mTopList.clear();
            mTopAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
    }
    
}
