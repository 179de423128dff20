/*
 * Drives the wholesale seller's home screen under Robolectric against the local test server, one
 * test per job from J13 to J17. Each test seeds accounts and products through the inherited
 * helpers, signs in, waits with waitUntil for the asynchronous loads, and then checks the rendered
 * text, the started intents, the dialogs and the toasts. Started intents come from the activity's
 * shadow queue, where each read removes one entry. Tests that check several navigations therefore
 * drain or clear that queue between steps, so that started() sees only the effect of the last
 * click.
 */
package kr.co.galdera.ddm.main.wholesale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.List;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.bizcustomerlist.BizCustomerListActivity;
import kr.co.galdera.ddm.job.JobOfferActivity;
import kr.co.galdera.ddm.main.AlarmActivity;
import kr.co.galdera.ddm.main.GuideActivity;
import kr.co.galdera.ddm.main.ServiceNoticeActivity;
import kr.co.galdera.ddm.mypage.MyWroteOrderCommentActivity;
import kr.co.galdera.ddm.mypage.MyWroteProductCommentActivity;
import kr.co.galdera.ddm.notice.WholesaleNoticeActivity;
import kr.co.galdera.ddm.orderlist.WholeSaleOrderListActivity;
import kr.co.galdera.ddm.setting.ServiceProviderAuthActivity;
import kr.co.galdera.ddm.setting.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** The seller home and its title bar (jobs J13-J17), run as a wholesale president. */
public class SellerHomeTest extends SellerTestBase {

    /**
     * Gives the class name of the next queued started activity, or null when the queue is empty or
     * the intent has no component. Each call consumes one entry, so two calls in a row (the second
     * expecting null) prove that exactly one screen was started.
     */
    private static String started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void j13_sellerHomeShowsAdsTabsBusinessGuideNoticeAndAuthPrompt() {
        join("shop1", "00", 0);
        server.postServiceNotice("http://127.0.0.1/notice.html");
        Activity home = signIn("shop1");
        assertTrue(home instanceof SellerMainActivity);
        // The tab row fills only after the home has loaded, so waiting for its two labels makes
        // the text read below complete.
        waitUntil(() -> texts(home.findViewById(R.id.seller_tab_buttons)).size() == 2);
        List<String> shown = texts(home.getWindow().getDecorView());
        // The header shows the shop name followed by its phone number in parentheses.
        assertTrue(shown.contains("shop1상회 (01012345678)"));
        // ad pages priced from the building info: MD (TOP) 50,000 ... stock free
        View md = home.findViewById(R.id.wholesale_advertise_pager).findViewById(0);
        assertEquals(List.of("MD 추천 광고", "24시간", "￦50,000"), texts(md));
        assertTrue(texts(home.findViewById(R.id.wholesale_advertise_pager).findViewById(4)).contains("무료"));
        assertEquals(List.of("거래처 관리", "내 상품 관리"), texts(home.findViewById(R.id.seller_tab_buttons)));

        // the latest started first: the notice over the guide
        Intent notice = shadowOf(home).getNextStartedActivity();
        assertEquals(ServiceNoticeActivity.class.getName(), notice.getComponent().getClassName());
        Intent guide = shadowOf(home).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // The notice URL the server posted reaches the notice screen as the KEY_DATA_EXTRA string.
        assertEquals("http://127.0.0.1/notice.html", notice.getStringExtra("KEY_DATA_EXTRA"));

        // The auth prompt appears because the business is joined but not yet approved; j17 shows
        // the same account is refused until approveBusiness.
        Dialog prompt = dialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).contains(home.getString(R.string.common_guide_auth)));
        clickText(prompt.getWindow().getDecorView(), "확인");
        assertEquals(ServiceProviderAuthActivity.class.getName(), started(home));

        // the guide, once closed, and the confirmed prompt do not come back
        click(open(guide), R.id.guide_close_btn);
        // A fresh home still starts the notice, but nothing else: the second started() returning
        // null proves the guide was not started again.
        Activity again = start(SellerMainActivity.class);
        assertEquals(ServiceNoticeActivity.class.getName(), started(again));
        assertNull(started(again));
        // The latest dialog is still the earlier prompt, so the new home created no dialog.
        assertSame(prompt, ShadowDialog.getLatestDialog());

        // The first back press only shows the exit toast; the second finishes the activity and
        // kills the process.
        again.onBackPressed();
        assertEquals(again.getString(R.string.common_app_exit), lastToast());
        assertFalse(again.isFinishing());
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void j14_ownProductGridPagesAndSearchesByKeyword() {
        // Of 21 own products and one from another shop, the grid shows only the 20 newest own ones
        // on its first page, so 상품21 leads.
        int own = join("shop1", "00", 0);
        int other = join("shop2", "00", 0);
        for (int i = 1; i <= 21; i++) {
            product(own, "상품" + i);
        }
        product(other, "남의 상품1");
        Activity home = signIn("shop1");
        waitUntil(() -> names(home.getWindow().getDecorView()).size() == 20);
        assertEquals("상품21", names(home.getWindow().getDecorView()).get(0));

        // scrolling to the end asks for the next page
        grid(home.getWindow().getDecorView()).getRefreshableView().setSelection(19);
        // cell is called here only for its layout pass, which lets the selection at row 19 take
        // effect; its return value is unused.
        cell(home.getWindow().getDecorView(), "상품2");
        waitUntil(() -> names(home.getWindow().getDecorView()).size() == 21);
        // The second page adds the single remaining product, the oldest, at index 20.
        assertEquals("상품1", names(home.getWindow().getDecorView()).get(20));

        EditText search = home.findViewById(R.id.seller_search);
        search.setText("상품1");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // The keyword 상품1 matches 상품1 and 상품10 to 상품19, 11 products newest first; 상품21 does not
        // contain it and is left out.
        waitUntil(() -> names(home.getWindow().getDecorView()).equals(List.of("상품19", "상품18", "상품17", "상품16",
                "상품15", "상품14", "상품13", "상품12", "상품11", "상품10", "상품1")));

        // An empty keyword sent with Enter brings back the unfiltered first page of 20.
        search.setText("");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitUntil(() -> names(home.getWindow().getDecorView()).size() == 20);

        tap(home.getWindow().getDecorView(), "상품20");
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(MyProductDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void j15_checkedProductsGoSoldOutRestockedAndRemovedInBulk() throws Exception {
        int own = join("shop1", "00", 0);
        int a = product(own, "가방");
        int b = product(own, "모자");
        int c = product(own, "신발");
        Activity home = signIn("shop1");
        View root = home.getWindow().getDecorView();
        waitUntil(() -> names(root).size() == 3);
        View bar = home.findViewById(R.id.wholesale_option_layout);
        // With nothing checked the bulk-action bar is hidden; the two clicks below show that it
        // follows whether any cell is checked.
        assertEquals(View.GONE, bar.getVisibility());

        CheckBox first = cell(root, "가방").findViewById(R.id.common_grid_shopping_checkbox);
        first.performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        first.performClick();
        assertEquals(View.GONE, bar.getVisibility());

        first.performClick();
        ((CheckBox) cell(root, "모자").findViewById(R.id.common_grid_shopping_checkbox)).performClick();
        // Sold-out applies to the two checked products only: a and b get status 1, c keeps 0, and
        // the cleared selection hides the bar again.
        click(home, R.id.wholesale_soldout_btn);
        waitUntil(() -> home.getString(R.string.shop_seller_update_success).equals(lastToast()));
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(1, stored(a).getInt("status"));
        assertEquals(1, stored(b).getInt("status"));
        assertEquals(0, stored(c).getInt("status"));
        // The grid reloads after the update, so the badge is awaited rather than asserted at once.
        waitUntil(() -> cell(root, "가방").findViewById(R.id.common_grid_soldout).getVisibility() == View.VISIBLE);

        ((CheckBox) cell(root, "가방").findViewById(R.id.common_grid_shopping_checkbox)).performClick();
        click(home, R.id.wholesale_restock_btn);
        // Restock sets only the checked product a to status 2; b stays sold out at 1.
        waitUntil(() -> stored(a).optInt("status") == 2);
        assertEquals(1, stored(b).getInt("status"));

        // The reload after restock must finish with the selection cleared before another product
        // is checked.
        waitUntil(() -> names(root).size() == 3 && bar.getVisibility() == View.GONE);
        ((CheckBox) cell(root, "신발").findViewById(R.id.common_grid_shopping_checkbox)).performClick();
        click(home, R.id.wholesale_product_remove_btn);
        // Removing 신발, the newest, leaves 모자 then 가방, still newest first.
        waitUntil(() -> names(root).equals(List.of("모자", "가방")));

        // back from a product's detail the list is reloaded unchecked, and nothing stays checked
        ActivityController<SellerMainActivity> again = Robolectric.buildActivity(SellerMainActivity.class).setup();
        waitUntil(() -> names(again.get().getWindow().getDecorView()).size() == 2);
        ((CheckBox) cell(again.get().getWindow().getDecorView(), "가방").findViewById(R.id.common_grid_shopping_checkbox)).performClick();
        again.pause().resume();
        assertEquals(View.GONE, again.get().findViewById(R.id.wholesale_option_layout).getVisibility());
    }

    @Test
    public void j16_tabsOpenCustomersAndMyProducts() {
        int own = join("shop1", "00", 0);
        product(own, "가방");
        // Another shop's product exists so that the my-products list can be shown to hold only
        // this shop's own one.
        product(join("shop2", "00", 0), "남의 가방");
        Activity home = signIn("shop1");
        View tabs = home.findViewById(R.id.seller_tab_buttons);
        waitUntil(() -> texts(tabs).size() == 2);

        clickText(tabs, "거래처 관리");
        Intent customers = shadowOf(home).getNextStartedActivity();
        assertEquals(BizCustomerListActivity.class.getName(), customers.getComponent().getClassName());
        // The customer list is opened with KEY_FROM_WHOLESALE set true.
        assertTrue(customers.getBooleanExtra("KEY_FROM_WHOLESALE", false));

        clickText(tabs, "내 상품 관리");
        Activity mine = follow(home);
        assertTrue(mine instanceof WholeSaleMyProductActivity);
        waitUntil(() -> names(mine.getWindow().getDecorView()).equals(List.of("가방")));
        tap(mine.getWindow().getDecorView(), "가방");
        assertEquals(MyProductDetailActivity.class.getName(), started(mine));
    }

    @Test
    public void j17_titleBarIconsAndWholesaleMenuOpenTheirScreens() {
        int own = join("shop1", "00", 0);
        Activity home = signIn("shop1");
        // Clearing the notice and guide started at sign-in makes each started() below see only the
        // click just made.
        shadowOf(home).clearNextStartedActivities();

        // Each row pairs a menu label resource with the screen it must start; the mall item starts
        // SellerMainActivity again.
        Object[][] items = {
                {R.string.shop_seller_menu_mall, SellerMainActivity.class},
                {R.string.shop_seller_menu_notice, WholesaleNoticeActivity.class},
                {R.string.shop_seller_menu_bizrequest, BizCustomerListActivity.class},
                {R.string.shop_seller_menu_item_qa, MyWroteProductCommentActivity.class},
                {R.string.shop_seller_menu_order_qa, MyWroteOrderCommentActivity.class},
                {R.string.shop_seller_menu_job, JobOfferActivity.class},
                {R.string.shop_main_menu_setting, SettingActivity.class}};
        for (Object[] item : items) {
            // The menu is opened afresh on every pass, and each time it must list seven labels.
            click(home, R.id.common_titlebar_menu_btn);
            View menu = dialog().getWindow().getDecorView();
            assertEquals(7, texts(menu).size());
            clickText(menu, home.getString((Integer) item[0]));
            assertEquals(((Class<?>) item[1]).getName(), started(home));
        }

        click(home, R.id.common_titlebar_job_btn);
        assertEquals(JobOfferActivity.class.getName(), started(home));
        click(home, R.id.common_titlebar_product_comment_btn);
        assertEquals(WholeSaleOrderListActivity.class.getName(), started(home));
        click(home, R.id.common_titlebar_alarm_btn);
        assertEquals(AlarmActivity.class.getName(), started(home));

        // "+" and the ad pages are refused until the business is authorised
        click(home, R.id.common_titlebar_plus_btn);
        assertEquals(home.getString(R.string.common_warning_not_auth), lastToast());
        home.findViewById(R.id.wholesale_advertise_pager).findViewById(2).performClick();
        // The refused ad page starts nothing.
        assertNull(started(home));

        server.approveBusiness(own);
        // Signing in again after approval gives a home that reflects the authorised business.
        Activity authorised = signIn("shop1");
        shadowOf(authorised).clearNextStartedActivities();
        click(authorised, R.id.common_titlebar_plus_btn);
        assertEquals(ProductAddActivity.class.getName(), started(authorised));
        authorised.findViewById(R.id.wholesale_advertise_pager).findViewById(2).performClick();
        Intent ad = shadowOf(authorised).getNextStartedActivity();
        assertEquals(WholeSaleAdvertiseRegister.class.getName(), ad.getComponent().getClassName());
        // The page index clicked, 2, is passed on as the KEY_TITLE extra.
        assertEquals(2, ad.getIntExtra("KEY_TITLE", -1));
    }
}
