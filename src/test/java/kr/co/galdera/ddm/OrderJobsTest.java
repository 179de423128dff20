/*
 * Robolectric tests that drive the product, order, basket, order-list and order-detail screens,
 * then read the stored records back through the same server calls the app makes. Each test first
 * builds accounts, products, basket rows or orders with helpers that post the JSON the app's own
 * screens send. The fields seller and shopOrder carry ids from that setup to later steps of the
 * same test. Screen helpers find views by id, poll with waitUntil while data loads, and reach each
 * next screen with follow. The order matters: join and approve, add products, sign in, open
 * screens, and only after a screen finishes check the server.
 */
package kr.co.galdera.ddm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;


import kr.co.galdera.ddm.main.CommonMenuPopup;
import kr.co.galdera.ddm.main.ProductDetailActivity;
import kr.co.galdera.ddm.main.ProductOrderActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J30–J37: ordering, the basket, the buyer's and the seller's orders, reporting a buyer. */
public class OrderJobsTest extends AppTestBase {

    /**
     * seller is the seller's business idx, set by shopAndBuyer, sellerOrders or the test itself;
     * product and orderJson read it, so it must be set before they run. shopOrder is set only by
     * sellerOrders and names the offline retailer's order.
     */
    private int seller, shopOrder;

    /** A product of the seller, added as the product screen sends it (payload and one image part). */
    private int product(String name, String color, String size, int price) throws Exception {
        // colour and size are space-separated lists, and the order screen makes one option row per
        // pair with colour outermost: "검정 흰색" and "M L" give 검정/M, 검정/L, 흰색/M, 흰색/L as rows 0 to
        // 3, which is why j30 fills rows 1 and 2.
        JSONObject p = new JSONObject().put("business_idx", seller).put("name", name).put("price", price)
                .put("consumer_price", "").put("color", color).put("size", size).put("material", "").put("detail", "")
                .put("category_idx", 1);
        return addProduct(p, 1);
    }

    private JSONArray data(String path, String... nameValues) throws Exception {
        // Only the "data" array of the reply is returned; a reply without one throws JSONException
        // and fails the test.
        return new JSONObject(call(path, nameValues)).getJSONArray("data");
    }

    private static String str(int id) {
        // Resolves the resource through the application, so assertions compare with the same
        // localised text the screens show.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** An approved wholesaler and an approved retailer, signed in. */
    private void shopAndBuyer() {
        // Only the seller's idx is kept, because product and orderJson need it; the buyer is
        // reached by signing in.
        seller = join("seller", "00", 1);
        server.approveBusiness(seller);
        server.approveBusiness(join("buyer", "10", 1));
        // Sign-in comes after both approvals; orderScreenChecks shows that an unapproved buyer is
        // refused at the order button.
        signIn("buyer");
    }

    private static Activity openProduct(int idx) {
        // The product screen reads the idx from the "KEY_IDX" extra.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("KEY_IDX", idx);
        Activity detail = start(ProductDetailActivity.class, i);
        // A non-empty product name marks that the product has loaded; the null check covers the
        // moment before the layout exists.
        waitUntil(() -> detail.findViewById(R.id.product_name) != null
                && text(detail, R.id.product_name).length() > 0);
        return detail;
    }

    /** The count field of option row n on the order screen. */
    private static void count(Activity order, int n, String text) {
        // Option rows are the children of option_layout in order, so n is zero-based. Setting the
        // text alone makes the screen recompute its total, as j30 checks without any click.
        ViewGroup options = order.findViewById(R.id.option_layout);
        ((EditText) options.getChildAt(n).findViewById(R.id.count)).setText(text);
    }

    /** The option text of summary row n on the order screen. */
    private static String summaryOption(Activity order, int n) {
        ViewGroup summary = order.findViewById(R.id.productinfo);
        return ((TextView) summary.getChildAt(n).findViewById(R.id.option)).getText().toString();
    }

    /** A retailer joined as the join screen sends it, with the shop's phone; returns the business idx. */
    private int retailer(String id, int onOffline) throws Exception {
        // on_offline 0 makes an online retailer and 1 an offline one, as the "web" and "shop" rows
        // under the online and offline tab labels in j35 show. tel_num is the number j36 expects
        // to be dialled.
        JSONObject user = new JSONObject().put("id", id).put("pwd", PASSWORD).put("name", id + "대표")
                .put("mem_type", "10").put("phone_num", "01098765432").put("business_idx", -1);
        JSONObject business = new JSONObject().put("name", id + "상회").put("corporate_num", "2223334445")
                .put("addr", "부산 중구").put("tel_num", "0511234567").put("on_offline", onOffline);
        // The new business idx comes back under data.business_idx.
        int idx = new JSONObject(call("join.do", "payload", new JSONObject().put("type", 1).put("user_info", user)
                .put("business_info", business).toString())).getJSONObject("data").getInt("business_idx");
        // Approved at once so the retailer can order and appear in the seller's list.
        server.approveBusiness(idx);
        return idx;
    }

    private int memberIdx(String id) throws Exception {
        // Logs in through call straight to the server only to read the member idx.
        return new JSONObject(call("login.do", "payload", new JSONObject().put("id", id).put("pwd", PASSWORD).toString()))
                .getJSONObject("data").getInt("idx");
    }

    /** The order JSON the order screen sends, for count pieces of one colour/size of the product. */
    private JSONObject orderJson(String buyerId, int buyer, int product, String name, int price, int count, int payType,
            String payInfo) throws Exception {
        // Always one entry with colour 검정 and size M, holding the price of one piece and the
        // count.
        JSONArray info = new JSONArray().put(new JSONObject().put("name", name).put("color", "검정").put("size", "M")
                .put("material", "").put("price", price).put("count", count));
        // price is the total: 12000 × 3 = 36000 in j34, which the buyer's detail shows as
        // "36,000". The seller comes from the field, so it must already be set.
        return new JSONObject().put("member_idx", memberIdx(buyerId)).put("payment_type", payType).put("comment", "")
                .put("price", price * count).put("order_info", "D" + info).put("order_business_idx", buyer)
                .put("product_count", 1).put("optional_info", "D" + payInfo).put("shop_business_idx", seller)
                .put("product_idx", product);
    }

    private int order(JSONObject o) throws Exception {
        // The add call takes an array of orders; one is sent and the idx of the first created
        // order is returned.
        return data("user_order_add.do", "payload", new JSONArray().put(o).toString()).getJSONObject(0).getInt("idx");
    }

    /** Opens a screen of the ☰ menu from a screen with the title bar. */
    private static Activity menu(Activity from, CommonMenuPopup.MainMenu item) {
        // The menu dialog's items have the enum ordinal as their view id. performClick returns
        // true only when a listener is set, so an item without one fails the assert.
        click(from, R.id.common_titlebar_menu_btn);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(item.ordinal()).performClick());
        return follow(from);
    }

    /** Waits for the list row showing the text and returns it. */
    private static View row(Activity a, String text) {
        // A one-slot array, because the lambda may only write through an effectively final
        // variable.
        final View[] found = new View[1];
        waitUntil(() -> {
            // The list is looked up on every poll because its rows arrive after loading; only
            // laid-out child views are searched.
            ListView list = first(a.findViewById(R.id.list_view), ListView.class);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static int rows(Activity a) {
        ListView list = first(a.findViewById(R.id.list_view), ListView.class);
        // Counts data rows only: adapter count minus headers and footers, e.g. 4 with one header
        // and one footer gives 2. Before an adapter is set it is 0, so waits such as rows(list) ==
        // 1 keep polling.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static void tap(Activity a, View row) {
        ListView list = first(a.findViewById(R.id.list_view), ListView.class);
        // performItemClick needs the adapter position, which differs from the child index once
        // headers exist or the list scrolls. Idling the main looper runs the work the click posts
        // before the test continues.
        list.performItemClick(row, list.getPositionForView(row), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The first view of the type under v, depth first. */
    private static <T extends View> T first(View v, Class<T> type) {
        // Pre-order search: v itself, then each child subtree in order. Returns null when nothing
        // matches, so callers then fail with NullPointerException.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = first(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static void clickDialogButton(String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Matching on the shown label finds the button whatever its position in the common
        // dialog's button row.
        ViewGroup buttons = d.findViewById(R.id.common_dialog_button_layout);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button b = (Button) buttons.getChildAt(i);
            if (b.getText().toString().equals(label)) {
                b.performClick();
                return;
            }
        }
        // Reached only when no button carries the label.
        throw new AssertionError("no button " + label);
    }

    @Test
    public void j30OrderProductDirectly() throws Exception {
        shopAndBuyer();
        int p = product("린넨셔츠", "검정 흰색", "M L", 12000);
        // The account registered here is what the payment dialog lists and what optional_info
        // holds at the end, as the "한빛은행" check shows.
        call("business_account_insert.do", "business_idx", String.valueOf(seller), "name", "김도매", "bank_name", "한빛은행", "account", "123-45");
        Activity detail = openProduct(p);
        click(detail, R.id.order_product_btn);
        Activity order = follow(detail);
        assertTrue(order instanceof ProductOrderActivity);
        count(order, 1, "3"); // 검정 / L
        count(order, 2, "1"); // 흰색 / M
        // 3 × 12,000 + 1 × 12,000 = 48,000, shown with a thousands separator.
        assertEquals("48,000", text(order, R.id.pay_state));
        assertEquals(java.util.Arrays.asList("검정 / L / ", "흰색 / M / "), java.util.Arrays.asList(
                summaryOption(order, 1), summaryOption(order, 2)));
        click(order, R.id.radio_btn3);
        clickDialogButton("취소"); // no account: back to the first payment type
        // After "취소", order_payment_layout stays hidden.
        assertEquals(View.GONE, order.findViewById(R.id.order_payment_layout).getVisibility());
        click(order, R.id.radio_btn3);
        // The second press shows the seller's accounts; position 0 picks the one registered above.
        ListView accounts = first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        accounts.performItemClick(null, 0, 0);
        type(order, R.id.delivery_comment, "내일 찾으러 갑니다");
        click(order, R.id.order_btn);
        // The order screen finishes itself once the order is saved, so the server checks follow
        // it.
        waitUntil(order::isFinishing);
        assertEquals(str(R.string.detail_order_success), lastToast());

        JSONObject o = data("get_order_list.do", "business_idx", String.valueOf(seller), "mode", "-1", "last_idx", "0").getJSONObject(0);
        assertEquals("린넨셔츠", o.getString("name"));
        assertEquals(48000, o.getInt("price"));
        // The third radio button is stored as payment_type 2. A fresh order has status "n", as
        // statusStep in j35 also expects.
        assertEquals(2, o.getInt("payment_type"));
        assertEquals("n", o.getString("status"));
        JSONObject info = new JSONObject(call("get_order_info.do", "idx", o.getString("idx"), "type", "1")).getJSONObject("data");
        assertEquals("내일 찾으러 갑니다", info.getString("delivery_memo"));
        // count 3 is the 검정/L row filled above.
        assertTrue(info.getString("order_info").contains("\"count\":3"));
        assertTrue(info.getString("optional_info").contains("한빛은행"));
        assertTrue(info.getString("order_no").length() > 0);
        // Saving the order also leaves the seller a push of type 6 whose target_idx is the new
        // order.
        JSONObject push = data("get_push_list.do", "member_idx", "-1", "business_idx", String.valueOf(seller), "last_idx", "0").getJSONObject(0);
        assertEquals(6, push.getInt("type"));
        assertEquals(o.getInt("idx"), push.getInt("target_idx"));

        // a product that no longer loads: a tap on order opens nothing
        Activity gone = start(ProductDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("KEY_IDX", p + 1));
        // The loading dialog is taken before the wait, so the wait watches this screen's dialog
        // and not a later one.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
        // Clears activities started so far, so the null check sees only what the order button
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(gone, R.id.order_product_btn);
        assertEquals(null, shadowOf(gone).getNextStartedActivity());
    }

    @Test
    public void j31AddProductToBasket() throws Exception {
        shopAndBuyer();
        int p = product("린넨셔츠", "검정", "M L", 12000);
        Activity detail = openProduct(p);
        click(detail, R.id.order_product_btn);
        Activity order = follow(detail);
        count(order, 1, "2");
        // The basket button finishes the order screen once the row is saved.
        click(order, R.id.bakset_btn);
        waitUntil(order::isFinishing);
        assertEquals(str(R.string.detail_basket_success), lastToast());
        JSONObject k = data("get_user_basket_list.do", "member_idx", String.valueOf(memberIdx("buyer"))).getJSONObject(0);
        assertEquals(p, k.getInt("product_idx"));
        // Row 1 is 검정/L, because the only colour is 검정 and the sizes are M and L; 2 × 12,000 =
        // 24,000.
        assertEquals(24000, k.getInt("price"));
        assertTrue(k.getString("order_info").contains("\"size\":\"L\""));
    }

    /** Basket rows of the buyer: row 1 holds product b, row 2 product a, so row and product idx differ. Returns a. */
    private int basket(int buyer) throws Exception {
        // a is made first, but b is put into the basket first, both with payment type 0 and empty
        // optional info: 2 × 12,000 and 1 × 20,000.
        int a = product("가디건", "검정", "M", 20000), b = product("린넨셔츠", "검정", "M", 12000);
        call("user_basket_add.do", "payload", orderJson("buyer", buyer, b, "린넨셔츠", 12000, 2, 0, "{}").toString());
        call("user_basket_add.do", "payload", orderJson("buyer", buyer, a, "가디건", 20000, 1, 0, "{}").toString());
        return a;
    }

    @Test
    public void j32OrderCheckedBasketItems() throws Exception {
        // The seller is joined but not approved here; only the retailer is approved.
        seller = join("seller", "00", 1);
        basket(retailer("buyer", 1));
        String me = String.valueOf(memberIdx("buyer"));
        Activity basket = menu(signIn("buyer"), CommonMenuPopup.MainMenu.BASKET);
        assertTrue(row(basket, "린넨셔츠").findViewById(R.id.checkbox).performClick());
        click(basket, R.id.order_btn);
        clickDialogButton("확인");
        // Ordered rows leave the basket: only the 가디건 row is left, and the selection sum drops
        // back to 0.
        waitUntil(() -> str(R.string.mybasket_removel_success).equals(lastToast()) && rows(basket) == 1);
        assertEquals(str(R.string.mybasket_select_sum) + "0", text(basket, R.id.sel_sum));
        JSONObject o = data("get_order_list.do", "member_idx", me).getJSONObject(0);
        assertEquals("린넨셔츠", o.getString("name"));
        // The order carries the basket row's total, 2 × 12,000.
        assertEquals(24000, o.getInt("price"));
        row(basket, "가디건");
    }

    @Test
    public void j32FailedOrderStaysInBasket() throws Exception {
        seller = join("seller", "00", 1);
        // basket returns a, so the deleted product is 가디건, with type "1" and a plain idx.
        call("product_delete.do", "idx", String.valueOf(basket(retailer("buyer", 1))), "type", "1"); // 가디건 sold out
        String me = String.valueOf(memberIdx("buyer"));
        Activity basket = menu(signIn("buyer"), CommonMenuPopup.MainMenu.BASKET);
        assertTrue(row(basket, "린넨셔츠").findViewById(R.id.checkbox).performClick());
        assertTrue(row(basket, "가디건").findViewById(R.id.checkbox).performClick());
        click(basket, R.id.order_btn);
        clickDialogButton("확인");
        // Only the 가디건 order fails: 린넨셔츠 is ordered and leaves the basket, while 가디건 stays both on
        // screen and on the server.
        waitUntil(() -> ShadowToast.showedToast(str(R.string.detail_order_fail)) && rows(basket) < 2);
        row(basket, "가디건");
        assertEquals(1, data("get_user_basket_list.do", "member_idx", me).length());
        assertEquals("린넨셔츠", data("get_order_list.do", "member_idx", me).getJSONObject(0).getString("name"));
    }

    @Test
    public void j33OrderOrDeleteOneBasketRow() throws Exception {
        seller = join("seller", "00", 1);
        basket(retailer("buyer", 1));
        String me = String.valueOf(memberIdx("buyer"));
        Activity basket = menu(signIn("buyer"), CommonMenuPopup.MainMenu.BASKET);
        tap(basket, row(basket, "린넨셔츠"));
        Activity order = follow(basket);
        // A basket row opens the order screen with just its one option row.
        waitUntil(() -> ((ViewGroup) order.findViewById(R.id.option_layout)).getChildCount() == 1);
        // The basket button is hidden, because the item already sits in the basket.
        assertEquals(View.GONE, order.findViewById(R.id.bakset_btn).getVisibility());
        assertEquals("24,000", text(order, R.id.pay_state));
        click(order, R.id.order_btn);
        waitUntil(order::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
        // The test passes the order screen's result to the basket screen by hand; the basket then
        // reloads and shows one row fewer.
        shadowOf(basket).receiveResult(order.getIntent(), Activity.RESULT_OK, null);
        waitUntil(() -> rows(basket) == 1);
        assertEquals("린넨셔츠", data("get_order_list.do", "member_idx", me).getJSONObject(0).getString("name"));

        // delete_btn with "확인" removes the last row both on screen and on the server.
        assertTrue(row(basket, "가디건").findViewById(R.id.delete_btn).performClick());
        clickDialogButton("확인");
        waitUntil(() -> rows(basket) == 0);
        assertEquals(0, data("get_user_basket_list.do", "member_idx", me).length());
    }

    @Test
    public void j33BasketRowOfARemovedProductTakesASwipe() throws Exception {
        seller = join("seller", "00", 1);
        basket(retailer("buyer", 1));
        JSONArray rows = data("get_user_basket_list.do", "member_idx", String.valueOf(memberIdx("buyer")));
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("product_name").equals("린넨셔츠")) {
                // This delete sends the idx as a JSON array with type "0", unlike the single idx
                // with type "1" in the failed-order test.
                call("product_delete.do", "idx", "[" + rows.getJSONObject(i).getInt("product_idx") + "]", "type", "0");
            }
        }
        Activity basket = menu(signIn("buyer"), CommonMenuPopup.MainMenu.BASKET);
        tap(basket, row(basket, "린넨셔츠"));
        Activity order = follow(basket);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        View images = order.findViewById(R.id.img_switcher);
        long t = SystemClock.uptimeMillis();
        // A drag from x 400 to x 50 in 40 ms on the image switcher of a product that no longer
        // exists; the screen must stay open afterwards.
        images.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
        images.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
        images.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 100, 0));
        assertTrue(!order.isFinishing());
    }

    @Test
    public void j34BuyerOrdersAndDetail() throws Exception {
        seller = join("seller", "00", 1);
        int buyer = retailer("buyer", 1);
        int p = product("린넨셔츠", "검정", "M", 12000);
        // Payment type 1 with a name and a number in optional_info, which the detail shows as
        // "name : number"; the total is 3 × 12,000.
        order(orderJson("buyer", buyer, p, "린넨셔츠", 12000, 3, 1, "{\"name\":\"박사입\",\"number\":\"01055556666\"}"));
        Activity mypage = menu(signIn("buyer"), CommonMenuPopup.MainMenu.MYPAGE);
        click(mypage, R.id.order_detail);
        Activity list = follow(mypage);
        View r = row(list, "seller상회");
        assertTrue(texts(r).contains(str(R.string.mypage_my_order_list_indirect)));
        tap(list, r);
        Activity detail = follow(list);
        waitUntil(() -> text(detail, R.id.name).equals("seller상회"));
        assertEquals(str(R.string.mypage_my_order_list_indirect), text(detail, R.id.pay_state));
        assertEquals("박사입 : 01055556666", text(detail, R.id.option_info));
        assertTrue(texts(detail.findViewById(R.id.productinfo)).contains("36,000"));
        type(detail, R.id.comment_input, "언제 찾을 수 있나요");
        click(detail, R.id.send_btn);
        // product_qna ends with the comment count in brackets, so "(1)" marks the sent comment.
        waitUntil(() -> text(detail, R.id.product_qna).endsWith("(1)"));
        assertTrue(texts(detail.findViewById(R.id.comment)).contains("언제 찾을 수 있나요"));

        // offline: the list's reload ends its spinner and says so; on a detail that couldn't load,
        // send and "more comments" still work, the thread opening for its order
        stopServer();
        assertTrue(!pullDown(list.findViewById(R.id.list_view)).isRefreshing());
        assertEquals(str(R.string.network_state_fail), lastToast());
        // Reopening the same intent gives a detail that cannot load; the more-comments screen must
        // still get that order's KEY_IDX.
        Activity unloaded = open(detail.getIntent());
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        type(unloaded, R.id.comment_input, "언제 찾을 수 있나요");
        click(unloaded, R.id.send_btn);
        click(unloaded, R.id.more_comment);
        assertEquals(detail.getIntent().getIntExtra("KEY_IDX", 0), shadowOf(unloaded).getNextStartedActivity().getIntExtra("KEY_IDX", -1));
    }

    /** Orders to the seller from an online and an offline retailer; returns the seller's list screen. */
    private Activity sellerOrders() throws Exception {
        seller = join("seller", "00", 1);
        server.approveBusiness(seller);
        int p = product("린넨셔츠", "검정", "M", 12000);
        // The "web" retailer is online and orders one piece; "shop" is offline and orders two.
        // Only the shop order's idx is kept.
        order(orderJson("web", retailer("web", 0), p, "린넨셔츠", 12000, 1, 0, "{}"));
        shopOrder = order(orderJson("shop", retailer("shop", 1), p, "린넨셔츠", 12000, 2, 0, "{}"));
        Activity home = signIn("seller");
        // The seller's order list opens from this title-bar button.
        click(home, R.id.common_titlebar_product_comment_btn);
        return follow(home);
    }

    @Test
    public void j35SellerOrdersWithStatusSteps() throws Exception {
        Activity list = sellerOrders();
        row(list, "web상회");
        row(list, "shop상회");
        assertTrue(texts(row(list, "web상회")).contains(str(R.string.orderlist_tab_online)));
        assertTrue(texts(row(list, "shop상회")).contains(str(R.string.orderlist_tab_offline)));
        TabHost tabs = list.findViewById(android.R.id.tabhost);
        // a tap on a tab selects it; the test host keeps the indicators outside the TabWidget
        tabs.setCurrentTab(1);
        // Tab 1 shows only the online order and tab 2 only the offline one; tab 0 shows both.
        waitUntil(() -> rows(list) == 1);
        row(list, "web상회");
        tabs.setCurrentTab(2);
        waitUntil(() -> rows(list) == 1);
        row(list, "shop상회");

        tabs.setCurrentTab(0);
        // Each press moves the shop order one step, "n" then "y" then "d", and the button label
        // changes to match; the last press drops the order from the list and from the server.
        statusStep(list, R.string.order_detail_btn_confirm, "n");
        statusStep(list, R.string.order_detail_btn_delivery, "y");
        statusStep(list, R.string.order_detail_btn_delete, "d");
        waitUntil(() -> rows(list) == 1);
        row(list, "web상회");
        assertEquals(1, data("get_order_list.do", "business_idx", String.valueOf(seller), "mode", "-1", "last_idx", "0").length());
        tabs.setCurrentTab(2); // back on the third tab, the second last shown
        // Waits until no dialog is showing, so the back press finishes the list instead of closing
        // a dialog.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    /** Waits for the shop's row to offer the step, checks the stored status, then presses it. */
    private void statusStep(Activity list, int label, String status) throws Exception {
        // Waiting for the new label first makes sure the previous press has been saved before the
        // status is read.
        waitUntil(() -> ((Button) row(list, "shop상회").findViewById(R.id.delete_btn)).getText().toString().equals(str(label)));
        assertEquals(status, new JSONObject(call("get_order_info.do", "idx", String.valueOf(shopOrder), "type", "1"))
                .getJSONObject("data").getString("status"));
        // The row is looked up again, because the list may rebuild its views after each change.
        row(list, "shop상회").findViewById(R.id.delete_btn).performClick();
    }

    @Test
    public void j36SellerOrderDetail() throws Exception {
        Activity list = sellerOrders();
        tap(list, row(list, "shop상회"));
        Activity detail = follow(list);
        // The status text goes from before to after to delivery with each press of check_confirm.
        waitUntil(() -> text(detail, R.id.check_status).equals(str(R.string.order_detail_check_before)));
        assertEquals("shop상회", text(detail, R.id.name));
        click(detail, R.id.check_confirm);
        waitUntil(() -> text(detail, R.id.check_status).equals(str(R.string.order_detail_check_after)));
        click(detail, R.id.check_confirm);
        waitUntil(() -> text(detail, R.id.check_status).equals(str(R.string.order_detail_delivery)));

        click(detail, R.id.call_indirect);
        // call_indirect shows the missing-data toast in this setup instead of dialling.
        assertEquals(str(R.string.order_detail_missing), lastToast());
        click(detail, R.id.call_retail);
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // call_retail dials the tel_num the shop retailer joined with.
        assertEquals("tel:0511234567", call.getDataString());

        type(detail, R.id.comment_input, "내일 출고합니다");
        click(detail, R.id.send_btn);
        waitUntil(() -> text(detail, R.id.product_qna).endsWith("(1)"));

        // A third press finishes the detail with RESULT_OK and takes the shop order off the
        // seller's list, leaving the web order.
        click(detail, R.id.check_confirm);
        waitUntil(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(1, data("get_order_list.do", "business_idx", String.valueOf(seller), "mode", "-1", "last_idx", "0").length());
    }

    /** The order is gone when the seller opens it, so its detail fails to load; the screen's buttons must not crash. */
    @Test
    public void j36SellerOrderDetailNotLoaded() throws Exception {
        Activity list = sellerOrders();
        View shop = row(list, "shop상회");
        // The order is removed after its row is on screen, so the tap still opens a detail that
        // then fails to load.
        call("user_order_remove.do", "idx", String.valueOf(shopOrder));
        tap(list, shop);
        Activity detail = follow(list);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
        click(detail, R.id.check_confirm);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(detail, R.id.report_btn);
        // report_btn starts nothing while the order is not loaded.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
        click(detail, R.id.more_comment);
        // more_comment still opens the thread for the tapped order's idx.
        assertEquals(shopOrder, shadowOf(detail).getNextStartedActivity().getIntExtra("KEY_IDX", 0));
        type(detail, R.id.comment_input, "내일 출고합니다");
        click(detail, R.id.send_btn);
        Dialog sending = ShadowDialog.getLatestDialog();
        waitUntil(() -> !sending.isShowing());
        assertTrue(!detail.isFinishing());
    }

    @Test
    public void j37ReportBuyer() throws Exception {
        Activity list = sellerOrders();
        tap(list, row(list, "shop상회"));
        Activity detail = follow(list);
        waitUntil(() -> text(detail, R.id.name).equals("shop상회"));
        // Once loaded, report_btn opens the report screen; confirming finishes it with a success
        // toast.
        click(detail, R.id.report_btn);
        Activity report = follow(detail);
        click(report, R.id.confirm);
        waitUntil(report::isFinishing);
        assertEquals(str(R.string.report_success), lastToast());
    }

    @Test
    public void orderScreenChecks() throws Exception {
        seller = join("seller", "00", 1);
        server.approveBusiness(seller);
        // The buyer is joined but not yet approved.
        int buyer = join("buyer", "10", 1);
        int p = product("린넨셔츠", "검정", "M", 12000);
        signIn("buyer");
        Activity detail = openProduct(p);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(detail, R.id.order_product_btn);
        // An unapproved buyer gets a warning toast, and no order screen starts.
        assertEquals(str(R.string.common_warning_not_auth), lastToast());
        assertEquals(null, shadowOf(detail).getNextStartedActivity());

        server.approveBusiness(buyer);
        // Signs in again after approval and reopens the product.
        signIn("buyer");
        detail = openProduct(p);
        click(detail, R.id.order_product_btn);
        Activity order = follow(detail);
        click(order, R.id.order_btn);
        // Ordering with every count empty is refused.
        assertEquals(str(R.string.detail_warning_option_none), lastToast());
        count(order, 0, "2");
        // A count set and then cleared counts as no option.
        count(order, 0, "");
        // The toast is reset, so the next assertion must see a fresh toast and not the earlier
        // identical one.
        ShadowToast.reset();
        click(order, R.id.order_btn);
        assertEquals(str(R.string.detail_warning_option_none), lastToast());
        // Neither refused attempt stored an order.
        assertEquals(0, data("get_order_list.do", "member_idx", String.valueOf(memberIdx("buyer"))).length());
    }
}
