/*
 * Exercises the buyer side of the app under Robolectric against the in-process test server. Each
 * test seeds the server through `call` and the base-class helpers: it joins shops and buyers, adds
 * products, books paid ads and links customers. It then signs in as a buyer, drives the real
 * activities, and checks what their views show and which screen each tap starts. The grid helpers
 * find the product grid under any root view, read the titles in its adapter while skipping header
 * cells, and tap a product by its position among the products. Screens load their data
 * asynchronously, so every read of loaded content goes through waitUntil, and every click is
 * followed by idling the main looper before started activities are inspected.
 */
package kr.co.galdera.ddm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.galdera.ddm.common.dialog.CommonDialogRadioType;
import kr.co.galdera.ddm.common.list.CommonGridView;
import kr.co.galdera.ddm.dataset.ProductListDataSet;
import kr.co.galdera.ddm.job.JobOfferActivity;
import kr.co.galdera.ddm.main.AlarmActivity;
import kr.co.galdera.ddm.main.BusinessInfoActivity;
import kr.co.galdera.ddm.main.BusinessProductActivity;
import kr.co.galdera.ddm.main.CommonMenuPopup;
import kr.co.galdera.ddm.main.ProductDetailActivity;
import kr.co.galdera.ddm.main.retail.BizCustomerActivity;
import kr.co.galdera.ddm.main.retail.BuyerMainActivity;
import kr.co.galdera.ddm.mybasket.MyBasketActivity;
import kr.co.galdera.ddm.mypage.FavoriteProductActivity;
import kr.co.galdera.ddm.mypage.MyPageActivity;
import kr.co.galdera.ddm.mypage.MyWroteOrderCommentActivity;
import kr.co.galdera.ddm.mypage.MyWroteProductCommentActivity;
import kr.co.galdera.ddm.mypage.OrderListActivity;
import kr.co.galdera.ddm.notice.WholesaleNoticeActivity;
import kr.co.galdera.ddm.search.SearchActivity;
import kr.co.galdera.ddm.search.SearchResultActivity;
import kr.co.galdera.ddm.setting.SettingActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Buyer jobs J18-J23, J29, J46, J49, J52, J53: home and its pages, product view, business profile, search, likes. */
public class BuyerJobsTest extends AppTestBase {

    /** Adds a product as the add screen posts it (multipart payload, img1 and img2); returns its idx. */
    private int addProduct(int business, int category, String name) throws Exception {
        // The price of 35000 is what the product view later shows as "35,000원". The color, size
        // and material strings are the options the product view test looks for. The detail text is
        // built from the name, so every product gets a different description.
        JSONObject payload = new JSONObject().put("business_idx", business).put("category_idx", category).put("name", name)
                .put("price", 35000).put("consumer_price", "").put("color", "블랙 화이트").put("size", "S M")
                .put("material", "면").put("detail", name + " 설명");
        // Delegates to the base-class overload. The returned idx is what the tests later compare
        // with the KEY_IDX extra of the Intent that starts the detail screen.
        return addProduct(payload, 2);
    }

    /** Books an ad of the type ("top", "plus1", ...) for today as the seller's ad screen does, paid with confirmed points. */
    private void book(String type, int business, int product) throws Exception {
        // Every booking first makes its own 50000-point charge request and then confirms it
        // through the server helper. As a result, booking several ads for one business never
        // depends on a balance left over from an earlier call.
        call("req_point_charging.do", "business_idx", "" + business, "point", "50000", "account_name", "kim");
        server.confirmPointCharge(business);
        // The endpoint name is built from the type, so "plus1" calls register_bm_plus1.do. The
        // payload is a JSON array holding one booking, whose start date is today in LocalDate's
        // ISO yyyy-MM-dd form.
        String reply = call("register_bm_" + type + ".do", "payload", new JSONArray().put(new JSONObject()
                .put("business_idx", business).put("product_idx", product).put("start_dt", LocalDate.now().toString())).toString());
        // The reply is passed as the assertion message, so a failed booking reports the server's
        // own answer.
        assertTrue(reply, reply.contains("success"));
    }

    /** The grid of a product list screen or page. */
    private static GridView grid(View root) {
        // Pages and fragments can inflate the grid after the activity is already showing, so the
        // lookup waits for it. The CommonGridView is a wrapper, and getRefreshableView returns the
        // inner GridView whose adapter holds the items.
        waitUntil(() -> root.findViewById(R.id.common_shop_gridview) != null);
        return ((CommonGridView) root.findViewById(R.id.common_shop_gridview)).getRefreshableView();
    }

    /** The product names the grid's adapter holds, in order (header cells skipped). */
    private static List<String> names(GridView grid) {
        List<String> out = new ArrayList<>();
        // Walks the adapter rather than the visible children, so items scrolled off screen are
        // still counted.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            // Header cells are not ProductListDataSet, so they are left out. This means an index
            // into the returned list is not an adapter position.
            if (item instanceof ProductListDataSet) out.add(((ProductListDataSet) item).getTitle());
        }
        return out;
    }

    /** Taps the grid's n-th product (after the header cells). */
    private static void tap(GridView grid, int n) {
        // raw minus n is the number of leading header cells skipped so far. The loop advances raw
        // until the item at raw - n is a product. For example, with one header cell and n = 2,
        // item 0 is the header, so raw becomes 3; item 1 is a product, so the loop stops and
        // position 3 is clicked. This works only if all header cells come before the products.
        int raw = n;
        while (!(grid.getAdapter().getItem(raw - n) instanceof ProductListDataSet)) raw++;
        // The click passes a null view and uses the position as the id. Only the position is
        // needed to pick the item.
        grid.performItemClick(null, raw, raw);
        // Idling the looper lets the item listener run its startActivity, so the Intent is queued
        // before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails unless the Intent opens the product detail screen. Returns the KEY_IDX extra, or -1
     * when the extra is missing.
     */
    private static int productIdx(Intent intent) {
        assertEquals(ProductDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getIntExtra("KEY_IDX", -1);
    }

    /**
     * Every buyer in this class is joined with these same arguments. The result is its business
     * idx, which the tests pass as customer_business_idx.
     */
    private int joinBuyer(String id) {
        return join(id, "10", 0);
    }

    @Test
    public void buyerHomeHasTheServersTabs() {
        joinBuyer("buyer1");
        Activity home = signIn("buyer1");
        assertEquals(BuyerMainActivity.class, home.getClass());
        LinearLayout tabs = home.findViewById(R.id.buy_tab_buttons);
        // The tab buttons are added only after the screen has loaded them, so the test waits until
        // there are four.
        waitUntil(() -> tabs.getChildCount() == 4);
        assertEquals(Arrays.asList("추천", "스타일", "재고", "구매"), texts(tabs));
        // Clicking the third tab must move the view pager to page 2, which means tab buttons map
        // one-to-one onto pager pages.
        tabs.getChildAt(2).performClick();
        assertEquals(2, ((ViewPager) home.findViewById(R.id.retail_tab_viewpager)).getCurrentItem());

        // The first back press only shows the exit toast and leaves the activity running. Only the
        // second back press finishes it.
        home.onBackPressed();
        assertEquals(home.getString(R.string.common_app_exit), lastToast());
        assertTrue(!home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void recommendedFeedShowsProductsTopSliderAndPlusAds() throws Exception {
        int shop = join("shop1", "00", 1);
        // Slot 0 is left unused so that p[n] is the product named 상품n.
        int[] p = new int[11];
        for (int n = 1; n <= 10; n++) p[n] = addProduct(shop, 2, "상품" + n);
        book("top", shop, p[1]);
        book("top", shop, p[2]);
        // The plus1 and plus2 ads are booked on 상품5 and 상품3. That is why both names appear twice
        // in the expected feed.
        book("plus1", shop, p[5]);
        book("plus2", shop, p[3]);
        int other = join("shop2", "00", 1);
        // The other shop's TOP product is added last, which makes it the newest product, so 특가
        // heads the feed.
        book("top", other, addProduct(other, 7, "특가"));
        joinBuyer("buyer1");
        Activity home = signIn("buyer1");
        GridView grid = grid(home.findViewById(R.id.retail_tab_viewpager));
        // The expected size of 13 is the 11 products plus the two plus-ad copies.
        waitUntil(() -> names(grid).size() == 13);
        // newest first; plus_a goes in at 9, plus_b (list shorter than 27) at the end
        assertEquals(Arrays.asList("특가", "상품10", "상품9", "상품8", "상품7", "상품6", "상품5", "상품4", "상품3", "상품5", "상품2", "상품1",
                "상품3"), names(grid));
        // The grid holds 특가 at 0, 상품10 at 1 and 상품9 at 2, so tapping the third product must open
        // p[9].
        tap(grid, 2);
        assertEquals(p[9], productIdx(shadowOf(home).getNextStartedActivity()));

        // three TOP products: two per slide, the slider moves on every 3 s
        ViewPager slider = home.findViewById(R.id.common_shop_topsale);
        // The test expects four pages for three TOP products. It first waits for the slider to
        // become visible, because the slider is shown only once the ads have loaded.
        waitUntil(() -> slider.getVisibility() == View.VISIBLE && slider.getAdapter().getCount() == 4);
        assertTrue(texts(slider).containsAll(Arrays.asList("특가", "상품2", "상품1")));
        assertEquals(1, slider.getCurrentItem());
        // Each 3100 ms idle is a little longer than the 3 s advance interval. The loop stops as
        // soon as page 2 is reached, and gives up after five tries so a stuck slider fails the
        // assertion instead of hanging.
        for (int i = 0; i < 5 && slider.getCurrentItem() != 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3100));
        }
        assertEquals(2, slider.getCurrentItem());
    }

    /** The grid of the home's page, once its tab is selected. */
    private static GridView page(Activity home, int position) {
        // The tabs may not exist yet when this is called, so it waits for the requested one before
        // clicking it.
        LinearLayout tabs = home.findViewById(R.id.buy_tab_buttons);
        waitUntil(() -> tabs.getChildAt(position) != null);
        tabs.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = home.findViewById(R.id.retail_tab_viewpager);
        // Every page contains a grid with the same id. Taking the page's own Fragment from the
        // adapter keeps the search inside that page, so the lookup does not return another page's
        // grid.
        return grid(((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView());
    }

    @Test
    public void stylePurchaseAndStockPagesShowBookingsAndPartners() throws Exception {
        int shop = join("shop1", "00", 1), other = join("shop2", "00", 1);
        int dress = addProduct(shop, 2, "원피스"), shirt = addProduct(shop, 7, "셔츠"), bag = addProduct(other, 11, "가방");
        // The dress is booked as a stylist ad and the other shop's bag as a stock ad, so each page
        // has exactly one booking to show.
        book("stylist", shop, dress);
        book("stock", other, bag);
        int buyer = joinBuyer("buyer1");
        // Links the buyer as a customer of the first shop. Setting the link's status to "y" on the
        // next call is what makes the link count.
        JSONObject link = new JSONObject(call("business_customer_insert.do", "payload", new JSONObject().put("business_idx", shop)
                .put("customer_business_idx", buyer).put("customer_member_idx", 0).toString())).getJSONObject("data");
        call("set_business_customer_status.do", "business_idx", "" + shop, "idx", "" + link.getInt("idx"), "status", "y");
        Activity home = signIn("buyer1");
        waitUntil(() -> ((LinearLayout) home.findViewById(R.id.buy_tab_buttons)).getChildCount() == 4);

        GridView style = page(home, 1);
        waitUntil(() -> names(style).equals(Arrays.asList("원피스")));
        GridView stock = page(home, 2);
        waitUntil(() -> names(stock).equals(Arrays.asList("가방")));
        GridView purchase = page(home, 3);
        // The purchase page lists the linked shop's products newest first, 셔츠 before 원피스. The bag
        // from the shop that is not linked is absent.
        waitUntil(() -> names(purchase).equals(Arrays.asList("셔츠", "원피스")));
        tap(purchase, 0);
        assertEquals(shirt, productIdx(shadowOf(home).getNextStartedActivity()));
    }

    @Test
    public void categoryFilterReloadsTheFeed() throws Exception {
        int shop = join("shop1", "00", 1);
        addProduct(shop, 2, "원피스");
        addProduct(shop, 7, "셔츠");
        addProduct(shop, 9, "자켓");
        joinBuyer("buyer1");
        Activity home = signIn("buyer1");
        // page clicks tab 0 again on every poll. The condition holds once all three products are
        // loaded.
        waitUntil(() -> names(page(home, 0)).size() == 3);

        click(home, R.id.buy_category_btn);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CommonDialogRadioType);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's list is found by walking its decor view, because the dialog layout exposes
        // no id for the list here.
        ListView list = findList(dialog.getWindow().getDecorView());
        List<String> entries = new ArrayList<>();
        // Entries are the String.valueOf form of each adapter item, which is also the text the
        // assertions compare against.
        for (int i = 0; i < list.getAdapter().getCount(); i++) entries.add(String.valueOf(list.getAdapter().getItem(i)));
        assertEquals("전체보기", entries.get(0));
        assertTrue(entries.toString(), entries.contains("여성의류 > 원피스") && entries.contains("남성의류 > ALL"));
        // The adapter index is also used as a child index, which holds only while every row of the
        // dialog is laid out on screen.
        int men = entries.indexOf("남성의류 > ALL");
        list.performItemClick(list.getChildAt(men), men, men);
        shadowOf(Looper.getMainLooper()).idle();

        // Picking "남성의류 > ALL" sets the title to the group name alone.
        assertEquals("남성의류", ((TextView) home.findViewById(R.id.buy_category_btn_title)).getText().toString());
        // After the filter, only the category 9 and 7 products remain, newest first.
        waitUntil(() -> names(page(home, 0)).equals(Arrays.asList("자켓", "셔츠")));
    }

    private static ListView findList(View v) {
        // A depth-first search that returns the first ListView it meets, or null when there is
        // none under the view.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /** Taps the view and returns the screen it starts. */
    private static String tapStarts(Activity from, View v) {
        // The queue is cleared first so the Intent returned is the one this tap started. If the
        // tap starts nothing, getNextStartedActivity returns null and the next call throws.
        shadowOf(from).clearNextStartedActivities();
        // performClick returns true only when a click listener handled the tap, so a button with
        // no listener fails here.
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void titleBarAndRetailMenuStartTheirScreens() {
        joinBuyer("buyer1");
        Activity home = signIn("buyer1");
        Class<?>[] screens = {BuyerMainActivity.class, kr.co.galdera.ddm.bizcustomerlist.BizCustomerListActivity.class,
                SearchActivity.class, MyPageActivity.class, MyBasketActivity.class, JobOfferActivity.class, SettingActivity.class};
        // The menu is opened again on every pass, because tapping an item dismisses it.
        for (int i = 0; i < screens.length; i++) {
            click(home, R.id.common_titlebar_menu_btn);
            Dialog menu = ShadowDialog.getLatestDialog();
            // The popup body must have exactly one child per RETAIL_VALUE entry.
            assertEquals(CommonMenuPopup.RETAIL_VALUE.length, ((ViewGroup) menu.findViewById(R.id.menu_popup_menu_body)).getChildCount());
            // Each menu item's view id is the ordinal of its RETAIL_VALUE entry. The screens array
            // must list the screens in that same enum order.
            assertEquals(screens[i].getName(), tapStarts(home, menu.findViewById(CommonMenuPopup.RETAIL_VALUE[i].ordinal())));
            assertTrue(!menu.isShowing());
        }
        assertEquals(BizCustomerActivity.class.getName(), tapStarts(home, home.findViewById(R.id.common_titlebar_plus_btn)));
        assertEquals(JobOfferActivity.class.getName(), tapStarts(home, home.findViewById(R.id.common_titlebar_job_btn)));
        assertEquals(AlarmActivity.class.getName(), tapStarts(home, home.findViewById(R.id.common_titlebar_alarm_btn)));

        // My page is opened directly by Intent rather than through the menu, so its own buttons
        // can be tapped.
        Activity myPage = open(new Intent(home, MyPageActivity.class));
        assertEquals(FavoriteProductActivity.class.getName(), tapStarts(myPage, myPage.findViewById(R.id.favorite_product)));
        assertEquals(OrderListActivity.class.getName(), tapStarts(myPage, myPage.findViewById(R.id.order_detail)));
        assertEquals(MyWroteProductCommentActivity.class.getName(), tapStarts(myPage, myPage.findViewById(R.id.my_wrote_product_comment)));
        assertEquals(MyWroteOrderCommentActivity.class.getName(), tapStarts(myPage, myPage.findViewById(R.id.my_wrote_order_comment)));
    }

    /** A tap as the touch-handled buttons get it: down, then up. */
    private static void touch(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        // Point (1, 1) is relative to the view, so it falls inside the view's bounds. The up event
        // comes 50 ms after the down event, which keeps it a tap rather than a long press.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Seeds an approved shop (business 1) with a commented dress and a buyer (business 2, member 2); opens the dress from the buyer's feed. */
    private Activity openDress(boolean buyerApproved) throws Exception {
        int shop = join("shop1", "00", 1);
        // Only the shop is always approved. The buyer's approval is chosen by the caller, which
        // lets one setup serve both the allowed and the refused cases.
        server.approveBusiness(shop);
        int dress = addProduct(shop, 2, "꽃무늬 원피스");
        int buyer = joinBuyer("buyer1");
        if (buyerApproved) server.approveBusiness(buyer);
        // Adds one comment on the dress from member 1 under the name shop1상회, with a to_member_idx
        // of -1. The product view test later waits for this text.
        call("product_comment_insert.do", "payload", new JSONObject().put("product_idx", dress).put("business_idx", shop)
                .put("from_member_idx", 1).put("to_member_idx", -1).put("from_name", "shop1상회").put("content", "재입고 예정입니다").toString());
        Activity home = signIn("buyer1");
        GridView feed = grid(home.findViewById(R.id.retail_tab_viewpager));
        // The buyer has no link to the shop, yet the dress appears in the feed. It is the only
        // product seeded, so its count is 1.
        waitUntil(() -> names(feed).size() == 1);
        // Clears stale Intents so that follow(home) picks up the detail screen started by this
        // tap.
        shadowOf(home).clearNextStartedActivities();
        tap(feed, 0);
        Activity detail = follow(home);
        // The detail screen fills its views after a server reply, so its name is polled until it
        // matches.
        waitUntil(() -> text(detail, R.id.product_name).equals("꽃무늬 원피스"));
        return detail;
    }

    @Test
    public void productViewShowsPhotosOptionsPriceCommentsAndLinks() throws Exception {
        Activity detail = openDress(true);
        assertEquals("35,000원", text(detail, R.id.product_price));
        // five photo slots; the two uploaded photos load into the first pages
        ViewPager photos = detail.findViewById(R.id.vp_product_detail);
        // The photo pager always has five pages, even though only two photos were uploaded.
        assertEquals(5, photos.getAdapter().getCount());
        waitUntil(() -> ((android.widget.ImageView) photos.getChildAt(0).findViewById(R.id.shopping_image)).getDrawable() != null);
        List<String> options = texts(detail.findViewById(R.id.product_detail_layout));
        assertTrue(options.toString(), options.containsAll(Arrays.asList("블랙 화이트", "S M", "면")));
        // A product that is in stock keeps the sold-out marker hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.product_detail_soldout).getVisibility());
        waitUntil(() -> texts(detail.findViewById(R.id.comment)).toString().contains("재입고 예정입니다"));

        // Ordering opens the order screen because this buyer is approved. The refusal test shows
        // the same button refused for an unapproved buyer.
        assertEquals(kr.co.galdera.ddm.main.ProductOrderActivity.class.getName(), tapStarts(detail, detail.findViewById(R.id.order_product_btn)));
        shadowOf(detail).clearNextStartedActivities();
        assertTrue(detail.findViewById(R.id.company_name).performClick());
        Intent profile = shadowOf(detail).getNextStartedActivity();
        assertEquals(BusinessInfoActivity.class.getName(), profile.getComponent().getClassName());
        // KEY_IDX 1 is the shop's business idx, not the product idx.
        assertEquals(1, profile.getIntExtra("KEY_IDX", -1));
    }

    @Test
    public void likeAndUnlikeAProduct() throws Exception {
        Activity detail = openDress(false);
        Button pick = detail.findViewById(R.id.pick_product_btn);
        // Index 0 of getCompoundDrawables is the left drawable. It is empty before the like and
        // set after it.
        assertEquals(null, pick.getCompoundDrawables()[0]);
        pick.performClick();
        waitUntil(() -> pick.getCompoundDrawables()[0] != null);
        // The like is also stored on the server for member 2, the buyer.
        assertTrue(call("get_product_info.do", "idx", "1", "member_idx", "2").contains("\"like\":\"y\""));
        // The detail screen sets RESULT_OK after a like, which reports a change to whatever screen
        // opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        pick.performClick();
        // A second tap undoes the like: the drawable is cleared and the server reports "n".
        waitUntil(() -> pick.getCompoundDrawables()[0] == null);
        assertTrue(call("get_product_info.do", "idx", "1", "member_idx", "2").contains("\"like\":\"n\""));
    }

    @Test
    public void favouriteProductsListDeletesAndOpens() throws Exception {
        int shop = join("shop1", "00", 1);
        int dress = addProduct(shop, 2, "원피스"), shirt = addProduct(shop, 7, "셔츠");
        addProduct(shop, 9, "자켓");
        joinBuyer("buyer1");
        for (int p : new int[] {dress, shirt}) {
            // Favourites are added dress first and then shirt, so the shirt is the newest.
            call("user_favorite_add.do", "payload", new JSONObject().put("product_idx", p).put("member_idx", 2).toString());
        }
        Activity home = signIn("buyer1");
        Activity myPage = open(new Intent(home, MyPageActivity.class));
        click(myPage, R.id.favorite_product);
        Activity favourites = follow(myPage);
        ListView list = ((kr.co.galdera.ddm.common.list.CommonListView<?>) favourites.findViewById(R.id.list_view)).getRefreshableView();
        waitUntil(() -> texts(list).contains("셔츠") && texts(list).contains("원피스"));

        // the newest favourite (셔츠) is on top; delete it
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertTrue(texts(row).contains("셔츠"));
        assertTrue(row.findViewById(R.id.delete_btn).performClick());
        waitUntil(() -> !texts(list).contains("셔츠") && texts(list).contains("원피스"));
        // The server list must agree with the screen after the delete: the dress remains and the
        // shirt is gone.
        assertTrue(call("get_user_favorite_list.do", "member_idx", "2", "last_idx", "0", "category_idx", "-1").contains("원피스"));
        assertTrue(!call("get_user_favorite_list.do", "member_idx", "2", "last_idx", "0", "category_idx", "-1").contains("셔츠"));

        shadowOf(favourites).clearNextStartedActivities();
        int first = list.getHeaderViewsCount();
        // After the delete, the first row is the dress, so its tap must open the dress.
        list.performItemClick(list.getChildAt(first), first, first);
        assertEquals(dress, productIdx(shadowOf(favourites).getNextStartedActivity()));

        // the category bar filters: only men's shirts are liked products of that category
        call("user_favorite_add.do", "payload", new JSONObject().put("product_idx", shirt).put("member_idx", 2).toString());
        click(favourites, R.id.category);
        Activity picker = follow(favourites);
        ExpandableListView categories = ((kr.co.galdera.ddm.common.list.CommonExpListView<?>) picker.findViewById(R.id.list_view)).getRefreshableView();
        waitUntil(() -> texts(categories).contains("남성의류"));
        categories.expandGroup(texts(categories).indexOf("남성의류"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(findText(categories, "셔츠").performClick());
        // Robolectric does not deliver activity results on its own, so the picker's result code
        // and Intent are handed to the favourites screen here.
        shadowOf(favourites).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("셔츠", text(favourites, R.id.category_title));
        waitUntil(() -> texts(list).contains("셔츠") && !texts(list).contains("원피스"));

        // a reload that can't reach the server ends its spinner and says so
        stopServer();
        // With the server stopped, the pull-down must end with the spinner not refreshing and show
        // the network failure toast.
        assertTrue(!pullDown(favourites.findViewById(R.id.list_view)).isRefreshing());
        assertEquals(favourites.getString(R.string.network_state_fail), lastToast());
    }

    @Test
    public void businessProfileShowsProductsAddsShopAndOpensNotices() throws Exception {
        Activity detail = openDress(false);
        // Gives business 1 a second product in category 7, which shows up in the profile's product
        // count and grid.
        addProduct(1, 7, "린넨 셔츠");
        int buyer2 = joinBuyer("buyer2");
        // Links the second buyer, member 3, as an accepted customer, which makes the profile's
        // customer count 1.
        int link = new JSONObject(call("business_customer_insert.do", "payload", new JSONObject().put("business_idx", 1)
                .put("customer_business_idx", buyer2).put("customer_member_idx", 3).toString())).getJSONObject("data").getInt("idx");
        call("set_business_customer_status.do", "business_idx", "1", "idx", "" + link, "status", "y");
        call("business_notice_insert.do", "payload", new JSONObject().put("business_idx", 1).put("subject", "여름 신상 입고")
                .put("content", "월요일 입고").put("is_push", "n").toString());

        // Logs in as the shop to get a token, because updateUserInfo.do takes the token to set the
        // phone, tel number and address.
        String token = new JSONObject(call("login.do", "payload", new JSONObject().put("id", "shop1").put("pwd", PASSWORD).toString()))
                .getJSONObject("data").getString("token");
        call("updateUserInfo.do", "payload", new JSONObject().put("token", token).put("phone_num", "01012345678")
                .put("tel_num", "0221234567").put("addr", "서울 중구").toString());
        shadowOf(detail).clearNextStartedActivities();
        click(detail, R.id.company_name);
        Activity profile = follow(detail);
        waitUntil(() -> text(profile, R.id.business_info_name).equals("shop1상회"));
        assertEquals("2", text(profile, R.id.business_info_new_product_count));
        assertEquals("1", text(profile, R.id.business_info_customer_count));
        assertEquals("0221234567", text(profile, R.id.business_info_telnum));
        GridView products = grid(profile.findViewById(R.id.business_info_fragment_area));
        // The profile grid lists the shop's products newest first.
        waitUntil(() -> names(products).equals(Arrays.asList("린넨 셔츠", "꽃무늬 원피스")));

        // The first tap on add-shop succeeds, and the server then lists buyer1상회 among business
        // 1's customers.
        touch(profile.findViewById(R.id.business_info_addshop_btn));
        waitUntil(() -> profile.getString(R.string.business_info_add_complete).equals(lastToast()));
        assertTrue(call("get_business_customer_list.do", "business_idx", "1", "member_idx", "1", "type", "0").contains("buyer1상회"));
        // A second tap is refused, because the buyer is already a customer.
        touch(profile.findViewById(R.id.business_info_addshop_btn));
        waitUntil(() -> profile.getString(R.string.business_info_add_fail).equals(lastToast()));

        shadowOf(profile).clearNextStartedActivities();
        // The call button places an ACTION_CALL to the shop's tel_num, not to its mobile
        // phone_num.
        touch(profile.findViewById(R.id.business_info_call_btn));
        Intent dial = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:0221234567", dial.getDataString());

        // The button that opens the product list passes the business idx, 1, as KEY_IDX.
        touch(profile.findViewById(R.id.business_info_new_product_btn));
        Intent shopProducts = shadowOf(profile).getNextStartedActivity();
        assertEquals(BusinessProductActivity.class.getName(), shopProducts.getComponent().getClassName());
        assertEquals(1, shopProducts.getIntExtra("KEY_IDX", -1));

        click(profile, R.id.titlebar_notice);
        Activity notices = follow(profile);
        assertEquals(WholesaleNoticeActivity.class, notices.getClass());
        waitUntil(() -> texts(notices.findViewById(R.id.list_view)).contains("여름 신상 입고"));
        // A buyer may read the shop's notices, but the write button is not shown to them.
        assertTrue(notices.findViewById(R.id.common_notice_write).getVisibility() != View.VISIBLE);
    }

    @Test
    public void searchByKeywordAndByCategory() throws Exception {
        int shop = join("shop1", "00", 1);
        addProduct(shop, 2, "원피스");
        int shirt = addProduct(shop, 7, "린넨 셔츠");
        addProduct(shop, 9, "자켓");
        joinBuyer("buyer1");
        Activity home = signIn("buyer1");
        Activity search = open(new Intent(home, SearchActivity.class));
        // The keyword "셔츠" matches only the product named 린넨 셔츠.
        type(search, R.id.search_word_input, "셔츠");
        click(search, R.id.search_btn);
        Activity result = follow(search);
        assertEquals(SearchResultActivity.class, result.getClass());
        GridView found = grid(result.getWindow().getDecorView());
        waitUntil(() -> names(found).equals(Arrays.asList("린넨 셔츠")));
        shadowOf(result).clearNextStartedActivities();
        tap(found, 0);
        assertEquals(shirt, productIdx(shadowOf(result).getNextStartedActivity()));

        // The category tree sits on the search screen itself, so it is read from search and not
        // from the result screen.
        ExpandableListView categories = ((kr.co.galdera.ddm.common.list.CommonExpListView<?>) search.findViewById(R.id.list_view)).getRefreshableView();
        waitUntil(() -> texts(categories).contains("남성의류"));
        categories.expandGroup(texts(categories).indexOf("남성의류"));
        shadowOf(Looper.getMainLooper()).idle();
        // 전체보기 under the expanded 남성의류 group opens every men's product, newest first.
        Activity men = tapOpenText(search, categories, "전체보기");
        waitUntil(() -> names(grid(men.getWindow().getDecorView())).equals(Arrays.asList("자켓", "린넨 셔츠")));
        // The last visible "셔츠" is the child row under 남성의류, so its tap opens only the shirts.
        Activity shirts = tapOpenText(search, categories, "셔츠");
        waitUntil(() -> names(grid(shirts.getWindow().getDecorView())).equals(Arrays.asList("린넨 셔츠")));
    }

    @Test
    public void categoryTitleExpandsItsGroupAfterScrolling() {
        joinBuyer("buyer1");
        Activity search = open(new Intent(signIn("buyer1"), SearchActivity.class));
        ExpandableListView categories = ((kr.co.galdera.ddm.common.list.CommonExpListView<?>) search.findViewById(R.id.list_view)).getRefreshableView();
        waitUntil(() -> texts(categories).contains("남성의류"));
        // Group 1 is expanded so that its rows push the later groups down and the list can scroll.
        categories.expandGroup(1);
        shadowOf(Looper.getMainLooper()).idle();
        // scrolled past 전체보기, 잡화 comes into view in the row that showed 전체보기
        categories.scrollListBy(70);
        shadowOf(search).clearNextStartedActivities();
        touch(categories, findText(categories, "잡화"));
        // The touch expanded group 3 and started no activity, so it reached the group title and
        // not the row that had scrolled away.
        assertTrue(categories.isGroupExpanded(3));
        assertEquals(null, shadowOf(search).getNextStartedActivity());
    }

    /** A finger's tap on the view: down and up at its centre, sent through the root as the screen does. */
    private static void touch(ViewGroup root, View v) {
        int[] r = new int[2], t = new int[2];
        root.getLocationInWindow(r);
        v.getLocationInWindow(t);
        // Coordinates are the view's window position minus the root's, plus half the view's size.
        // For example, a root at (0, 100) and a 200×60 view at (0, 170) give x = 100 and y = 100.
        float x = t[0] - r[0] + v.getWidth() / 2f, y = t[1] - r[1] + v.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // The one-second idle, rather than a plain idle, also runs handlers that were posted with
        // a delay after the touch.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Taps the last visible text under the view and opens the screen it starts. */
    private static Activity tapOpenText(Activity from, View root, String text) {
        TextView v = findText(root, text);
        // The text is used as the assertion message, so a missing or click-less text names itself
        // on failure.
        assertTrue(text, v != null && v.performClick());
        return follow(from);
    }

    private static TextView findText(View v, String text) {
        // Only shown TextViews count, so hidden rows that happen to carry the same text are
        // ignored.
        TextView found = v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown() ? (TextView) v : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                // Later matches overwrite earlier ones, and a match inside a child replaces its
                // parent's, so the last match in depth-first order is returned.
                if (t != null) found = t;
            }
        }
        return found;
    }

    @Test
    public void refusalsOfAnUnauthorisedBuyerNoKakaoTalkAndAnEmptySearchWord() throws Exception {
        Activity detail = openDress(false);
        String notAuth = detail.getString(R.string.common_warning_not_auth);
        shadowOf(detail).clearNextStartedActivities();
        click(detail, R.id.order_product_btn);
        // An unapproved buyer is refused an order with the not-auth toast, and no screen is
        // started.
        assertEquals(notAuth, lastToast());
        assertEquals(null, shadowOf(detail).getNextStartedActivity());

        // Resetting the toasts ensures the next assertion sees a new toast and not the one from
        // the order refusal.
        org.robolectric.shadows.ShadowToast.reset();
        type(detail, R.id.comment_input, "입고일 문의");
        click(detail, R.id.send_btn);
        assertEquals(notAuth, lastToast());
        // The refused comment is not stored on the server.
        assertTrue(!call("get_product_comment_list.do", "product_idx", "1", "last_idx", "0").contains("입고일 문의"));

        // KakaoTalk is not installed in the test environment, so this button shows an alert whose
        // message is the intall_cacao string.
        click(detail, R.id.order_product_cacao);
        assertEquals(detail.getString(R.string.intall_cacao),
                shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        addProduct(1, 7, "린넨 셔츠");
        Activity search = open(new Intent(detail, SearchActivity.class));
        // Searching with an empty word lists every product, newest first.
        click(search, R.id.search_btn);
        Activity result = follow(search);
        waitUntil(() -> names(grid(result.getWindow().getDecorView())).equals(Arrays.asList("린넨 셔츠", "꽃무늬 원피스")));
    }
}
