/*
 * Shows a two-level category list for search and opens the result screen for either a typed
 * keyword or a chosen sub-category. On each resume or new intent it requests the category list
 * through a RequestDialog. The reply arrives in onServerResultComplete, which parses data.category
 * into ShopCategoryDataSet items, and sortCategory groups them into CategoryDataSet entries for
 * the expandable list. Each search path sets one of mKeyword and mCategory and clears the other,
 * and showProductList forwards whichever is set as an Intent extra.
 */
package kr.co.galdera.ddm.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import kr.co.galdera.ddm.R;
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

public class SearchActivity extends TitleBarActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener,
        CommonExpListViewAdapter.OnChildItemClickListener, ServerUtils.OnQueryProcessListener {

    private String TAG = "[" + this.getClass().getSimpleName() + "]";

    private EditText mEditText = null;

    /**
     * The adapter is bound in createList to mCategoryList itself, so sortCategory changes that
     * same list object.
     */
    private CommonExpListView<CategoryDataSet> mListView= null;

    private ArrayList<CategoryDataSet> mCategoryList = new ArrayList<CategoryDataSet>();

    private String mKeyword = null;

    /**
     * -1 means no category is selected, and showProductList then leaves out the KEY_CATEGORY
     * extra.
     */
    private int mCategory = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        setTitleBarMode(TitleBarMode.RETAIL);
        setTitlebarMenutitle(getString(R.string.search_title));

        // Must run after setContentView, because it looks up the list view in the inflated layout.
        this.createList();

        mEditText = (EditText) findViewById(R.id.search_word_input);
        Button searchBtn = (Button) findViewById(R.id.search_btn);

        searchBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Categories are fetched on every resume, so coming back from the result screen reloads
        // them.
        requestCategory();
    }

    /**
     * The activity passed in implements ServerUtils.OnQueryProcessListener, so the reply comes
     * back through onServerResultComplete tagged with RequestID.ID_CATEGORY_LIST.
     */
    public void requestCategory() {
        RequestDialog requestDialog = new RequestDialog(this, this,
                ServerAPI.getCategoryList(), null, RequestID.ID_CATEGORY_LIST);
        requestDialog.setAutoClose(true);
        requestDialog.show();
    }

    /**
     * Builds the groups from the flat server array. Index 0 is a default-constructed group. Each
     * main category starts a new group whose first child is a synthetic 전체보기 entry. Each non-main
     * item joins the most recent group only if its sub-category type equals that group's id.
     * Example: [A(main, id 5), x(type 5), y(type 7)] gives [default, A{전체보기, x}] and y is left
     * out, so each main category's children must follow it directly.
     */
    public void sortCategory(JSONArrayDataSet arraylist) {
        if (arraylist != null) {
            // the category list is reloaded on every resume, so start from an empty list
            mCategoryList.clear();
            CategoryDataSet whole = new CategoryDataSet();
            mCategoryList.add(whole);

            for (int i = 0; i < arraylist.getSize(); i++) {
                ShopCategoryDataSet data = (ShopCategoryDataSet) arraylist
                        .getJSONDataSet(i);
                if (data.isMainCategory()) {
                    CategoryDataSet main = new CategoryDataSet(data);
                    ShopCategoryDataSet alldata = new ShopCategoryDataSet();
                    // The synthetic child's idx is the main category's own id, so picking it sends
                    // that id as category_idx through requestCategorySearch.
                    alldata.addValue(ShopCategoryDataSet.Element.idx, main.mMainCategory.getCategoryID());
                    alldata.addValue(ShopCategoryDataSet.Element.name, "전체보기");
                    alldata.addValue(ShopCategoryDataSet.Element.root_idx, main.mMainCategory.getSubCategoryType());
                    main.mSubCategoryList.add(alldata);
                    mCategoryList.add(main);
                } else {
                    CategoryDataSet target = mCategoryList.get(mCategoryList.size() - 1);
                    if (target.mMainCategory.getCategoryID() == data.getSubCategoryType()) {
                        target.mSubCategoryList.add(data);
                    }
                }
                mListView.setDataSet(mCategoryList);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.search_btn:
                // An empty input is still sent, because an empty string is not null and the result
                // screen then runs a keyword search for it.
                String word = mEditText.getEditableText().toString();
                // 검색
                requestKeywordSearch(word);
                break;
        }
    }

    /**
     * Resetting mCategory keeps the two search modes exclusive, so only KEY_KEYWORD reaches the
     * result screen.
     */
    private void requestKeywordSearch(String keyword) {
        mKeyword = keyword;
        mCategory = -1;
        showProductList();
    }

    /**
     * Clearing the keyword matters because SearchResultActivity runs a keyword search whenever a
     * keyword is present.
     */
    private void requestCategorySearch(ShopCategoryDataSet data) {
        mCategory = data.getCategoryID();
        mKeyword = null;
        showProductList();
    }

    private void showProductList() {
        Intent intent = new Intent(this, SearchResultActivity.class);
        if (mCategory != -1) {
            intent.putExtra("KEY_CATEGORY", mCategory);
        }
        if (mKeyword != null) {
            intent.putExtra("KEY_KEYWORD", mKeyword);
        }
        startActivity(intent);
    }

    private void createList() {
        mListView = (CommonExpListView<CategoryDataSet>) findViewById(R.id.list_view);
        mListView.setAdapter(CommonExpListView.LIST_ID_CATEGORY, mCategoryList);
        mListView.setOnGroupExpandListener(this);
        mListView.setOnGroupCollapseListener(this);
        mListView.setOnChildClickListener(this);
        mListView.setOnChildItemClickListener(this);
        mListView.setOnGroupClickListener(this);
    }

    @Override
    public void onGroupExpand(int groupPosition) {
    }

    @Override
    public void onGroupCollapse(int groupPosition) {

    }

    /**
     * Returning false does not consume the click, so the list still expands or collapses the group
     * itself.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return false;
    }

    /**
     * Returning false leaves the event unconsumed; searches start from onChildItemClick instead.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        return false;
    }

    @Override
    public void onChildItemClick(int groupPosition, int childPosition, Object data) {
        // data must be a ShopCategoryDataSet from a group's child list; any other type throws
        // ClassCastException here.
        ShopCategoryDataSet obj = (ShopCategoryDataSet) data;
        requestCategorySearch(obj);
    }

    @Override
    public void onServerLoadingStart(int id) {
        // 로딩 시작 됨을 알려야 할 때
    }

    @Override
    public void onServerLoadingEnd(int id) {
        // 로딩이 끝났음을 알려야 할 때
    }

    @Override
    public void onServerResultComplete(HttpRequestAsyncTask task, int id, int result, Object resultData) {
        // Anything other than HTTP 200 with valid JSON is dropped without touching the list.
        if (result == HttpURLConnection.HTTP_OK) {
            String raw = resultData.toString();
            if (Utils.isVaildJson(raw)) {
                switch (id) {
                    case RequestID.ID_CATEGORY_LIST:
                        try {
                            // Expects a body shaped like {"data":{"category":[...]}}; a missing
                            // key throws JSONException, which is only printed.
                            JSONObject category = new JSONObject(raw).getJSONObject("data");
                            // The factory makes JSONArrayDataSet wrap each array element as a
                            // ShopCategoryDataSet, which sortCategory then casts back.
                            JSONArrayDataSet categoryArray = new JSONArrayDataSet(category.getJSONArray("category"), new JSONArrayDataSet.DataSetClassInterface() {
                                @Override
                                public JSONDataSet getDataSetType() {
                                    return new ShopCategoryDataSet();
                                }
                            });
                            mListView.onRefreshComplete();
                            sortCategory(categoryArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        mListView.onRefreshComplete();
                        break;
                }
            }
        }
    }

    @Override
    public void onErrorMessage(HttpRequestAsyncTask task, int reqid, int result, String errormsg) {
        mListView.onRefreshComplete();
    }

    /**
     * Reloads categories when the activity receives a new intent, in addition to the reload in
     * onResume.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        requestCategory();
    }
}
