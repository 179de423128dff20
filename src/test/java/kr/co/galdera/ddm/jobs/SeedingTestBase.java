/*
 * Seeding methods build the same JSON payloads the screens send, post them through call(), and
 * read the new idx from the reply's data. Readers return a list endpoint's data array, using
 * last_idx 0 to start from the first page. The view helpers force a layout at a fixed size before
 * scanning children, because list rows exist only after layout. refusedSend clears toast and
 * dialog state before pressing. signInTo empties the started-screen queue so a test's follow()
 * reaches only the screens it opened itself.
 */
package kr.co.galdera.ddm.jobs;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.lang.reflect.Field;

import kr.co.galdera.ddm.AppTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Seeding through server calls and reading list screens, for the comment, notice and partner jobs. */
public abstract class SeedingTestBase extends AppTestBase {

    /** Adds a product with one image, as the add screen sends it. */
    int product(int businessIdx, String name) throws Exception {
        // The price is fixed at 1000 and the category at 1, and the last argument asks for one
        // image.
        return addProduct(new JSONObject().put("business_idx", businessIdx).put("name", name).put("price", 1000)
                .put("category_idx", 1), 1);
    }

    int memberIdx(String id) throws Exception {
        // The login goes straight to the server, not through the UI, only to learn the member idx.
        // Every account is logged in with the same PASSWORD.
        String reply = call("login.do", "payload", new JSONObject().put("id", id).put("pwd", PASSWORD).toString());
        return new JSONObject(reply).getJSONObject("data").getInt("idx");
    }

    /** A comment by a member of a business, sent as the comment screens send it. */
    void comment(int product, int business, int member, String name, String text) throws Exception {
        // The comment is tied to the given business, and to_member_idx is -1 for every comment
        // seeded here.
        call("product_comment_insert.do", "payload", new JSONObject().put("product_idx", product).put("business_idx", business)
                .put("from_member_idx", member).put("to_member_idx", -1).put("from_name", name).put("content", text).toString());
    }

    /** An order of one product by a buyer, sent as the order screen sends it; returns the order idx. */
    int order(int buyerMember, int buyerBusiness, int shop, int product) throws Exception {
        // order_info and optional_info are sent as strings with their leading D, not as nested
        // JSON, the same way the order screen sends them.
        JSONObject o = new JSONObject().put("member_idx", buyerMember).put("order_business_idx", buyerBusiness)
                .put("shop_business_idx", shop).put("product_idx", product).put("payment_type", 0).put("price", 1000)
                .put("product_count", 1).put("order_info", "D[{\"name\":\"셔츠\",\"color\":\"블랙\",\"size\":\"M\",\"material\":\"면\",\"price\":1000,\"count\":1}]")
                .put("optional_info", "D{\"name\":\"\",\"number\":\"\"}");
        // The endpoint takes an array of orders, so the single order is wrapped, and the idx is
        // read from the first entry of the reply.
        String reply = call("user_order_add.do", "payload", new JSONArray().put(o).toString());
        return new JSONObject(reply).getJSONArray("data").getJSONObject(0).getInt("idx");
    }

    JSONArray productComments(int product) throws Exception {
        return new JSONObject(call("get_product_comment_list.do", "product_idx", "" + product, "last_idx", "0")).getJSONArray("data");
    }

    JSONArray orderComments(int order) throws Exception {
        return new JSONObject(call("get_product_order_comment_list.do", "product_order_idx", "" + order, "last_idx", "0")).getJSONArray("data");
    }

    static <T extends Activity> T screen(Class<T> type, String key, int value) {
        // With a null key the screen starts with no extra; otherwise the value is put as an int
        // extra.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
        if (key != null) {
            i.putExtra(key, value);
        }
        return start(type, i);
    }

    /** The row of a view group (or laid-out list) whose texts contain the text. */
    static View row(ViewGroup list, String text) {
        // A ListView creates its child rows only during layout, so the group is measured and laid
        // out at 1080 by 4000 px first. Rows that fall beyond that height are not searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Returns the first child whose texts contain the text, or null, which callers use to
        // assert that a row is gone.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The rows of a pull-to-refresh list: its adapter's items without the header. */
    static ListView listOf(Activity a, int id) {
        // The cast is unchecked; a view under that id that is not a PullToRefreshBase fails with
        // ClassCastException.
        return ((PullToRefreshBase<ListView>) a.findViewById(id)).getRefreshableView();
    }

    static int items(ListView l) {
        // The adapter's count includes headers and footers. For example, one header, no footer and
        // a count of 4 gives 3 items.
        return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** Pulls the list up, as a user does at its end, to load the next page. */
    @SuppressWarnings("unchecked")
    static void pullUp(Activity a, int id) throws Exception {
        PullToRefreshBase<ListView> p = a.findViewById(id);
        // The listener is held in a private library field, so reflection reads it and calls
        // onPullUpToRefresh directly. A renamed field throws NoSuchFieldException, and a list
        // without an OnRefreshListener2 throws NullPointerException.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(p)).onPullUpToRefresh(p);
    }

    /** A buyer's partnership request to a wholesaler, as the search screen sends it; returns the link idx. */
    int request(int shop, int buyerBusiness, int buyerMember) throws Exception {
        String reply = call("business_customer_insert.do", "payload", new JSONObject().put("business_idx", shop)
                .put("customer_business_idx", buyerBusiness).put("customer_member_idx", buyerMember).toString());
        // The reply's data.idx is the link idx that setLink later needs.
        return new JSONObject(reply).getJSONObject("data").getInt("idx");
    }

    /** Sets a link's state as the partner screens send it. */
    void setLink(int shop, int link, String status) {
        // The status string is passed as given; the tests use "y".
        call("set_business_customer_status.do", "business_idx", "" + shop, "idx", "" + link, "status", status);
    }

    /** Presses a send button that must send nothing (no request dialog opens); returns the toast shown, if any. */
    static String refusedSend(Activity a, int button) {
        // Both shadows are reset so that a toast or dialog from an earlier step cannot be read as
        // this press's result.
        ShadowToast.reset();
        ShadowDialog.reset();
        click(a, button);
        assertNull(ShadowDialog.getLatestDialog());
        return lastToast();
    }

    /** Signs in, then drops the screens the home opened by itself (the guide), so that only the job's screens follow. */
    static Activity signInTo(String id) {
        Activity home = signIn(id);
        // The queue is held by the application, so it is cleared there rather than on the home
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return home;
    }
}
