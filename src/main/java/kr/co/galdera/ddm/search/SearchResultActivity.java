/*
 * Shows product search results for the keyword or category sent by SearchActivity and opens a
 * product's detail screen when an item is tapped. onCreate reads the extras. Each onResume posts
 * the matching query with last_idx 0 by replacing the fragment area with a new three-column
 * CommonListFragment. Taps come back through mListFragmentListener, which passes the product index
 * on to ProductDetailActivity.
 */
package kr.co.galdera.ddm.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import java.util.ArrayList;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.BaseFragment;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.dataset.ProductListDataSet;
import kr.co.galdera.ddm.main.ProductDetailActivity;
import kr.co.galdera.ddm.main.retail.CommonListFragment;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchResultActivity extends TitleBarActivity implements View.OnClickListener {

    private String TAG = "[" + this.getClass().getSimpleName() + "]";

    private String mKeyword = null;

    /**
     * Stays -1 when no category extra was given; with no keyword either, -1 is still posted as
     * category_idx.
     */
    private int mCategory = -1;

    /**
     * The tapped dataset is cast to ProductListDataSet, so the fragment has to deliver that type.
     */
    private BaseFragment.ListFragmentClickListener mListFragmentListener = new BaseFragment.ListFragmentClickListener() {
        @Override
        public void OnClickedItem(int position, Object dataset) {
            showDetailView((ProductListDataSet) dataset);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_product_list);
        setTitleBarMode(TitleBarMode.BACK_BTN);

        Intent intent = getIntent();
        if (intent.hasExtra("KEY_KEYWORD")) {
            mKeyword = intent.getStringExtra("KEY_KEYWORD");
        }
        if (intent.hasExtra("KEY_CATEGORY")) {
            mCategory = intent.getIntExtra("KEY_CATEGORY", -1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A keyword takes priority when both extras are present, and the list restarts from
        // last_idx 0 on every resume.
        if (mKeyword != null) {
            requestKeywordSearch(0);
        } else {
            requestCategorySearch(0);
        }
    }

    @Override
    public void onClick(View v) {
    }

    private void requestKeywordSearch(int index) {
        ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
        // The keyword goes through ServerUtils.getEncodedStr before it is posted, and last_idx 0
        // asks for the first page.
        post.add(new BasicNameValuePair("keyword", ServerUtils.getEncodedStr(mKeyword)));
        post.add(new BasicNameValuePair("last_idx", Integer.toString(index)));
        showList(3,
                ServerAPI.searchProductListByKeyword(),
                post,
                mListFragmentListener, false);
    }

    private void requestCategorySearch(int index) {
        ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
        // mCategory is posted as a decimal string; with the default -1 this sends "-1".
        post.add(new BasicNameValuePair("category_idx", Integer.toString(mCategory)));
        post.add(new BasicNameValuePair("last_idx", Integer.toString(index)));
        showList(3,
                ServerAPI.searchProductListByCategory(),
                post,
                mListFragmentListener, false);
    }

    /**
     * replace removes any earlier list fragment in fragment_area, so each call shows a fresh list
     * instead of adding to the old one.
     */
    private void showList(int column, String url, ArrayList<NameValuePair> post, BaseFragment.ListFragmentClickListener listener, boolean checkmode) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragment_area, new CommonListFragment(column, url, post, listener, checkmode));
        ft.commit();
    }

    public void showDetailView(ProductListDataSet data) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        // ProductDetailActivity gets only the product index under KEY_IDX, not the whole dataset.
        intent.putExtra("KEY_IDX", data.getIndex());
        startActivity(intent);
    }
}
