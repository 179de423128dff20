/*
 * Lists every product of one business, whose index arrives in the KEY_IDX extra. Each onResume
 * replaces the fragment in seller_fragment_area with a CommonListFragment that fetches the
 * products itself. Tapped items come back through mListFragmentListener and open a detail screen
 * chosen by the signed-in user's retail flag. The adapter, item-click and check-change callbacks
 * are empty, so all item handling goes through that listener.
 */
package kr.co.galdera.ddm.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.BaseFragment;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.list.CommonListViewAdapter;
import kr.co.galdera.ddm.dataset.ProductListDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.main.retail.CommonListFragment;
import kr.co.galdera.ddm.main.wholesale.MyProductDetailActivity;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.utils.Constant;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 사업자의 전체 상품을 보여주는 리스트 페이지
 */
public class BusinessProductActivity extends TitleBarActivity implements CommonListViewAdapter.OnItemViewClickListener, AdapterView.OnItemClickListener, CommonListFragment.OnCheckedChangeListener {

    /**
     * Stays 0 when KEY_IDX is missing, and 0 is then sent as business_idx.
     */
    private int mBusinessIdx = 0;


    private BaseFragment.ListFragmentClickListener mListFragmentListener = new BaseFragment.ListFragmentClickListener() {

        @Override
        public void OnClickedItem(int pos, Object item) {

            // The list fragment hands back its item as Object. The cast assumes a
            // ProductListDataSet, which matches the product list this screen requests.
            showDetailView((ProductListDataSet) item);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myproduct_list);
        setTitleBarMode(TitleBarActivity.TitleBarMode.BACK_BTN);
        setTitleBarTitleName(getString(R.string.business_product_list_title));
        Intent intent = getIntent();
        if (intent.hasExtra("KEY_IDX")) {
            mBusinessIdx = intent.getIntExtra("KEY_IDX", 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched again whenever the user comes back to this screen.
        requestProductList();
    }

    private void requestProductList() {
        String cmd = ServerAPI.requestProductList();
        ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("category_idx", Integer.toString(0)));
        data.add(new BasicNameValuePair("business_idx", Integer.toString(mBusinessIdx)));
        data.add(new BasicNameValuePair("last_idx", Integer.toString(0)));
        // Sends the same fields as the product request in BusinessInfoActivity, with the category
        // and last index fixed at 0, and passes false for checkmode.
        showList(Constant.DEFAULT_COLUMN, cmd, data, mListFragmentListener, false);
    }

    private void showList(int column, String url, ArrayList<NameValuePair> post, BaseFragment.ListFragmentClickListener listener, boolean checkmode) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // replace keeps a single list in the container across repeated onResume calls.
        ft.replace(R.id.seller_fragment_area, new CommonListFragment(column, url, post, listener, checkmode));
        ft.commit();
    }


    /**
     * 소매 회원이면 상품 상세 화면, 아니면 내 상품 상세 화면을 연다
     *
     * @param data
     */
    public void showDetailView(ProductListDataSet data) {

        // Read from the stored user data on every tap, so the choice follows whoever is signed in
        // at that moment.
        boolean isRetail = DbManager.getInstance().getUserDataSet(this).isRetail();
        if (isRetail) {
            Intent intent = new Intent(this, ProductDetailActivity.class);
            intent.putExtra("KEY_IDX", data.getIndex());
            startActivity(intent);
        } else {
            // Both detail screens receive the product index under KEY_IDX.
            Intent intent = new Intent(this, MyProductDetailActivity.class);
            intent.putExtra("KEY_IDX", data.getIndex());
            startActivity(intent);
        }


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void OnItemViewClick(View view, Object data, int position, String tag) {


    }


    @Override
    public void OnCheckChanged(boolean ischecked, int pos, Object obj) {


    }
}
