/*
 * Shows the my-page menu: onCreate wires four buttons to this activity, and onClick maps each
 * button id to the screen it starts, which is FavoriteProductActivity, OrderListActivity,
 * MyWroteProductCommentActivity or MyWroteOrderCommentActivity.
 */
package kr.co.galdera.ddm.mypage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.TitleBarActivity;

public class MyPageActivity extends TitleBarActivity implements View.OnClickListener{

    private String TAG = "[" + getClass().getSimpleName() + "]";

    //==============================================================================
    // Override functions.
    //==============================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mypage_activity) ;

        // Switches the title bar to RETAIL mode before setting its menu title.
        setTitleBarMode(TitleBarMode.RETAIL);
        setTitlebarMenutitle(getString(R.string.mypage_title));

        //즐겨찾기 한 상품
        Button favorite_product = (Button) findViewById(R.id.favorite_product);
        favorite_product.setOnClickListener(this);

        //주문상세
        Button order_detail = (Button) findViewById(R.id.order_detail);
        order_detail.setOnClickListener(this);

        //내가쓴 상품 QA
        Button my_wrote_product_comment = (Button) findViewById(R.id.my_wrote_product_comment);
        my_wrote_product_comment.setOnClickListener(this);

        //내가쓴 교환/환불 QA
        Button my_wrote_order_comment = (Button) findViewById(R.id.my_wrote_order_comment);
        my_wrote_order_comment.setOnClickListener(this);

    }

    public void onClick(View v) {
        int id = v.getId();
        Intent intent = null;

        // Each case starts a new screen without expecting a result; ids other than the four
        // buttons do nothing.
        switch (id) {
            //즐겨찾기 한 상품
            case R.id.favorite_product:
                // Started without extras, so the favorites screen begins with its category filter
                // at -1.
                intent = new Intent(this, FavoriteProductActivity.class);
                startActivity(intent);
                break;

            //주문상세
            case R.id.order_detail:
                intent = new Intent(this, OrderListActivity.class);
                startActivity(intent);

                break;

            //내가쓴 상품 QA
            case R.id.my_wrote_product_comment:
                intent = new Intent(this, MyWroteProductCommentActivity.class);
                startActivity(intent);
                break;

            //내가쓴 교환/환불 QA
            case R.id.my_wrote_order_comment:
                // Started without KEY_FROM_WHOLESALE, so that screen queries by member_idx rather
                // than business_idx.
                intent = new Intent(this, MyWroteOrderCommentActivity.class);
                startActivity(intent);
                break;

        }


    }

    /**
     * Only delegates to the base class; the activity's current intent is not replaced.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

}
