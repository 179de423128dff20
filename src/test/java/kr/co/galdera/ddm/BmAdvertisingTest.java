/*
 * Tests the wholesaler's advertising: five ad types reached from the seller home's pager, each
 * with a help screen, a booking history and a booking screen, paid from a points balance that
 * grows only after the server confirms a charge request. Seed data goes straight to the stub
 * server (join, approval, confirmed charges, products and bookings), then screens are driven from
 * sign-in onward and results are checked on screen and against the server's feeds or stored rows.
 * The booking screen is kept in an ActivityController so a test can pause, restart and resume it,
 * and calendar answers are handed back by copying the calendar's result into the booking screen.
 */
package kr.co.galdera.ddm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import kr.co.galdera.ddm.common.list.CommonListView;
import kr.co.galdera.ddm.main.wholesale.WholeSaleADRequest;
import kr.co.galdera.ddm.main.wholesale.WholeSaleADRequestList;
import kr.co.galdera.ddm.main.wholesale.WholeSaleAdvertiseRegister;
import kr.co.galdera.ddm.main.wholesale.WholeSaleCalendarActivity;
import kr.co.galdera.ddm.main.wholesale.WholeSalePointRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J54-J58: BM advertising from the seller home's ad pager, points and the usage calendar. */
public class BmAdvertisingTest extends AppTestBase {

    /** A wholesaler, approved, holding the points (charged and confirmed) and the named products. */
    private int seller(String id, int point, String... products) throws Exception {
        // Member type "00" with on_offline 1; approval comes before the charge.
        int biz = join(id, "00", 1);
        server.approveBusiness(biz);
        if (point > 0) {
            // account_name is the id here, while the app's own charge screen sends the president's
            // name, as pointCharge checks.
            call("req_point_charging.do", "business_idx", "" + biz, "point", "" + point, "account_name", id);
            // The charge request alone leaves the balance unchanged; it counts once confirmed.
            server.confirmPointCharge(biz);
        }
        for (String name : products) {
            product(biz, name);
        }
        return biz;
    }

    /** Adds a product as the add screen sends it: multipart with the payload and one image. */
    private int product(int biz, String name) throws Exception {
        // Every product gets category_idx 2, price 10000 and one photo; the detail repeats the
        // name.
        return addProduct(new JSONObject().put("business_idx", biz).put("category_idx", 2).put("name", name)
                .put("price", 10000).put("color", "블랙").put("size", "FREE").put("material", "").put("detail", name), 1);
    }

    /** A field of the first row of the server's table, as the server stored it. */
    private String stored(String table, String key) throws Exception {
        // Reaches into the stub server's api object for its tables map: table name to rows, each
        // row a map of column to value.
        Field api = server.getClass().getDeclaredField("api"), tables = api.getType().getDeclaredField("tables");
        api.setAccessible(true);
        tables.setAccessible(true);
        Map<?, ?> rows = (Map<?, ?>) ((Map<?, ?>) tables.get(api.get(server))).get(table);
        // Takes the first row the map yields, so callers use it on a table with a single row; the
        // value must be stored as a String.
        return (String) ((Map<?, ?>) rows.values().iterator().next()).get(key);
    }

    private int point(int biz) throws Exception {
        // The balance as the server reports it, independent of any screen.
        return new JSONObject(call("get_business_info.do", "idx", "" + biz)).getJSONObject("data").getInt("point");
    }

    private void book(int type, int biz, int product, LocalDate day) throws Exception {
        // Type index 0 to 4 picks the endpoint (0 top, 1 plus1, 2 plus2, 3 stylist, 4 stock); the
        // same indexes serve as the pager page ids in adPage.
        String[] names = {"top", "plus1", "plus2", "stylist", "stock"};
        // The payload is a JSON array of one booking, with start_dt in LocalDate's ISO form.
        call("register_bm_" + names[type] + ".do", "payload", new JSONArray().put(new JSONObject()
                .put("business_idx", biz).put("product_idx", product).put("start_dt", day.toString())).toString());
    }

    /**
     * A string resource; the two overloads below read a TextView's current text by id.
     */
    private static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the page of the home's ad pager for the type and opens the screen it starts. */
    private static Activity adPage(Activity home, int type) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.wholesale_advertise_pager);
        // The pager's page for a type carries the type index as its view id; the wait holds until
        // such a view exists.
        waitUntil(() -> pager.findViewById(type) != null);
        assertTrue(pager.findViewById(type).performClick());
        return follow(home);
    }

    /** home → ad page → request button → the booking screen, kept for its lifecycle. */
    private static ActivityController<WholeSaleADRequest> requestScreen(Activity home, int type) {
        Activity register = adPage(home, type);
        // Unlike follow, the booking screen is built with its own controller so the test can drive
        // its lifecycle later.
        click(register, R.id.advertise_request_btn);
        Intent[] next = new Intent[1];
        // No component check here: the request button's intent is used as it is.
        waitUntil(() -> (next[0] = shadowOf(register).getNextStartedActivity()) != null);
        ActivityController<WholeSaleADRequest> c = Robolectric.buildActivity(WholeSaleADRequest.class, next[0]).setup();
        // Ready once the product list has rows and the balance text is filled, both of which
        // arrive from the server.
        waitUntil(() -> list(c.get()).getCount() > 0 && text(c.get(), R.id.advertise_request_remain_point).length() > 0);
        return c;
    }

    /** The booking screen's buttons answer taps (down and up), not clicks. */
    private static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        // Both events share one down time, the up 10 ms later, at point (1,1) inside the view.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CommonListView<?> list(Activity a) {
        return (CommonListView<?>) a.findViewById(R.id.list_view);
    }

    /** The row view of the list at the position, as its adapter makes it. */
    private static View row(Activity a, int position) {
        // getView without a recycled view builds a fresh row each call, so two calls give two
        // views bound to the same item; checks read the adapter's state, not an on-screen row.
        ListAdapter adapter = list(a).getAdapter();
        return adapter.getView(position, null, (ViewGroup) list(a).getRefreshableView());
    }

    /** The calendar grid of the day's month. */
    private static GridView grid(Activity calendar, LocalDate day) {
        ViewPager pager = (ViewPager) calendar.findViewById(R.id.pager);
        // The calendar pager is expected to have exactly two pages attached.
        waitUntil(() -> pager.getChildCount() == 2);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A page is chosen by its month label: year and month joined by a dot, the month
            // without zero padding.
            if (text(page, R.id.wholesale_calendar_target_month).equals(day.getYear() + "." + day.getMonthValue())) {
                return (GridView) page.findViewById(R.id.wholesale_calendar);
            }
        }
        // A day outside both loaded months fails the test.
        throw new AssertionError("no page for " + day);
    }

    private static int position(GridView grid, LocalDate day) {
        for (int p = 0; p < grid.getAdapter().getCount(); p++) {
            // Cell items are compared with LocalDate.toString, so cells hold ISO day strings.
            if (grid.getAdapter().getItem(p).equals(day.toString())) {
                return p;
            }
        }
        throw new AssertionError("no cell for " + day);
    }

    /** The cell of the day as the calendar shows it. */
    private static View cell(Activity calendar, LocalDate day) {
        GridView grid = grid(calendar, day);
        // A fresh cell view from the adapter, showing the day as the calendar colours it.
        return grid.getAdapter().getView(position(grid, day), null, grid);
    }

    /** Taps the day's cell; returns whether the calendar closed with it. */
    private static boolean tapDay(Activity calendar, LocalDate day) {
        GridView grid = grid(calendar, day);
        // Calls the grid's item listener with a fresh cell view and the cell's position, passing
        // id 0.
        grid.performItemClick(cell(calendar, day), position(grid, day), 0);
        // The calendar finishes only when it accepted the day, so isFinishing tells an accepted
        // tap from a refused one.
        return calendar.isFinishing();
    }

    /** Opens the calendar from the booking screen, taps the day and hands its answer back. */
    private static void pickDay(Activity request, LocalDate day) {
        tap(request, R.id.advertise_request_pick_date);
        Activity calendar = follow(request);
        assertTrue(tapDay(calendar, day));
        // The result is not delivered by the framework; the calendar's result code and intent are
        // read from its shadow and fed to the booking screen's onActivityResult.
        shadowOf(request).receiveResult(calendar.getIntent(), shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        // The picked date shows on the pick button itself.
        assertEquals(day.toString(), text(request, R.id.advertise_request_pick_date));
    }

    /** J54: a page of the home's ad pager opens that type's help, whose buttons lead to its history and its booking. */
    @Test
    public void adPagerOpensTheTypesScreens() throws Exception {
        // No points are needed: this test only opens screens.
        seller("bm54", 0);
        Activity home = signIn("bm54");
        // Page 2's screens all carry the title the asserts check.
        Activity register = adPage(home, 2);
        assertTrue(register instanceof WholeSaleAdvertiseRegister);
        assertEquals("신상품 광고", text(register, R.id.advertise_title));
        // The help text fills in after the screen starts, hence the wait.
        waitUntil(() -> text(register, R.id.detail_item_desc_text).startsWith("신상품 광고 안내"));
        click(register, R.id.advertise_request_list_btn);
        Activity history = follow(register);
        assertTrue(history instanceof WholeSaleADRequestList);
        assertEquals("신상품 광고", text(history, R.id.advertise_title));
        // The help screen is used again after history opened; history was a separate fresh
        // instance, so the help screen is unaffected.
        click(register, R.id.advertise_request_btn);
        Activity request = follow(register);
        assertTrue(request instanceof WholeSaleADRequest);
        assertEquals("신상품 광고", text(request, R.id.advertise_request_type));
    }

    /** J55: each of the five types books the picked products for the picked day, paid from the points; the buyer feeds show them. */
    @Test
    public void bookEachTypeWithPoints() throws Exception {
        // The balance is expected to reach exactly 0 once all five bookings are paid.
        int biz = seller("bm55", 110000, "린넨 셔츠", "울 니트");
        Activity home = signIn("bm55");
        LocalDate today = LocalDate.now();
        // Each pass opens a new booking screen from the same home screen.
        for (int type = 0; type < 5; type++) {
            WholeSaleADRequest request = requestScreen(home, type).get();
            pickDay(request, today);
            // Type 0 takes two picked products sent with the title bar's request; the other types
            // book one product from its row button.
            if (type == 0) {
                row(request, 0).findViewById(R.id.advertise_check_btn).performClick();
                row(request, 1).findViewById(R.id.advertise_check_btn).performClick();
                tap(request, R.id.titlebar_request);
            } else {
                row(request, 0).findViewById(R.id.advertise_request_btn).performClick();
            }
            // A successful booking finishes the screen and shows the success toast.
            waitUntil(request::isFinishing);
            assertEquals(text(R.string.advertise_request_ad_success), lastToast());
        }
        // Checked on the server, and waited for rather than read once, so the last booking's
        // charge has time to land.
        waitUntil(() -> {
            try {
                return point(biz) == 0;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Type 0 listed both picked products; the other feeds show "울 니트", the second product
        // added, which was row 0 of every list.
        assertEquals(2, new JSONObject(call("get_bm_top_list.do")).getJSONArray("data").length());
        JSONObject main = new JSONObject(call("get_bm_main_list.do")).getJSONObject("data");
        assertEquals("울 니트", main.getJSONArray("plus_a").getJSONObject(0).getString("name"));
        assertEquals("울 니트", main.getJSONArray("plus_b").getJSONObject(0).getString("name"));
        assertEquals("울 니트", new JSONObject(call("get_bm_stylist_list.do")).getJSONArray("data").getJSONObject(0).getString("name"));
        assertEquals("울 니트", new JSONObject(call("get_bm_stock_list.do")).getJSONArray("data").getJSONObject(0).getString("name"));
    }

    /** J56: the type's booking history lists the booked products with their state. */
    @Test
    public void bookingHistory() throws Exception {
        int biz = seller("bm56", 20000);
        int knit = product(biz, "울 니트");
        // Two stylist bookings (type 3) of one product, today and three days on, made directly on
        // the server.
        book(3, biz, knit, LocalDate.now());
        book(3, biz, knit, LocalDate.now().plusDays(3));
        Activity register = adPage(signIn("bm56"), 3);
        click(register, R.id.advertise_request_list_btn);
        Activity history = follow(register);
        waitUntil(() -> list(history).getCount() == 2);
        // Row 0 is the later booking and row 1 today's, so the list shows the later start first;
        // the later one is labelled preorder and today's with the today label.
        List<String> later = texts(row(history, 0)), now = texts(row(history, 1));
        assertTrue(later.toString(), later.contains("울 니트") && later.contains(text(R.string.advertise_calendar_preorder)));
        assertTrue(now.toString(), now.contains(text(R.string.advertise_calendar_today)));
    }

    /** J57: a charge request waits for the deposit; once the operator confirms it the balance shows it. */
    @Test
    public void pointCharge() throws Exception {
        int biz = seller("bm57", 0, "울 니트");
        ActivityController<WholeSaleADRequest> c = requestScreen(signIn("bm57"), 1);
        // Formatted with a thousands separator, as the later 30,000 shows.
        assertEquals("보유 포인트 : 0 P", text(c.get(), R.id.advertise_request_remain_point));
        tap(c.get(), R.id.advertise_request_charge_point);
        Activity charge = follow(c.get());
        assertTrue(charge instanceof WholeSalePointRequest);
        // The booking screen is paused and stopped as when the charge screen covers it, so
        // bringing it back later makes it read the balance again.
        c.pause().stop();
        type(charge, R.id.advertise_point_edittext, "30000");
        click(charge, R.id.advertise_point_charge_btn);
        // The charge screen lists the request once the server has it.
        waitUntil(() -> list(charge).getCount() == 1);
        assertEquals(text(R.string.advertise_point_success), lastToast());
        // The screen sends the president's name as the account name, not the id.
        assertEquals("bm57대표", stored("charge", "account_name"));
        assertTrue(texts(row(charge, 0)).contains(text(R.string.advertise_point_pay_waiting)));
        // Still unconfirmed, so the balance stays at zero.
        assertEquals(0, point(biz));
        server.confirmPointCharge(biz);
        // The charge screen is finished and the booking screen brought back through its
        // controller, as on returning to it.
        charge.finish();
        c.restart().start().resume();
        waitUntil(() -> text(c.get(), R.id.advertise_request_remain_point).equals("보유 포인트 : 30,000 P"));
    }

    /** J58: the calendar of the booking's type marks the days this business used and the full days; a free day is picked. */
    @Test
    public void usageCalendar() throws Exception {
        int biz = seller("bm58", 30000);
        // Three days: one this business books, one other businesses fill, and one left free.
        LocalDate mine = LocalDate.now().plusDays(1), full = LocalDate.now().plusDays(2), free = LocalDate.now().plusDays(3);
        book(1, biz, product(biz, "울 니트"), mine);
        // Thirty other businesses book plus1 on the same day, which is enough for the calendar to
        // show it as full.
        for (int i = 0; i < 30; i++) {
            // Each booking needs its own approved wholesaler with points and a product.
            int other = seller("full" + i, 30000);
            book(1, other, product(other, "상품" + i), full);
        }
        WholeSaleADRequest request = requestScreen(signIn("bm58"), 1).get();
        tap(request, R.id.advertise_request_pick_date);
        Activity calendar = follow(request);
        int grey = calendar.getResources().getColor(R.color.gray_color_level3);
        // A full day and a day this business already used are both drawn grey.
        assertEquals(grey, ((ColorDrawable) cell(calendar, full).getBackground()).getColor());
        assertEquals(grey, ((ColorDrawable) cell(calendar, mine).getBackground()).getColor());
        // Tapping either grey day keeps the calendar open; only the free day closes it.
        assertFalse(tapDay(calendar, mine));
        assertFalse(tapDay(calendar, full));
        assertTrue(tapDay(calendar, free));
        // The result is handed back by hand, as in pickDay.
        shadowOf(request).receiveResult(calendar.getIntent(), shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        assertEquals(free.toString(), text(request, R.id.advertise_request_pick_date));
    }

    /** The booking checks: not authorised, no date picked, points short, too few products picked. */
    @Test
    public void bookingChecks() throws Exception {
        // Joined but not approved, so the ad page refuses with the not-authorised toast before any
        // screen opens.
        int poor = join("bm00", "00", 1);
        ViewPager pager = (ViewPager) signIn("bm00").findViewById(R.id.wholesale_advertise_pager);
        // Same as adPage, but without following, since nothing opens.
        waitUntil(() -> pager.findViewById(1) != null);
        assertTrue(pager.findViewById(1).performClick());
        assertEquals(text(R.string.common_warning_not_auth), lastToast());

        // Approved with one product but no points, for the date and points checks.
        server.approveBusiness(poor);
        product(poor, "울 니트");
        WholeSaleADRequest plus1 = requestScreen(signIn("bm00"), 1).get();
        // Booking before a date is picked gives the date warning.
        row(plus1, 0).findViewById(R.id.advertise_request_btn).performClick();
        assertEquals(text(R.string.advertise_date_warning), lastToast());
        // Along with the date warning the calendar opens by itself.
        assertTrue(follow(plus1) instanceof WholeSaleCalendarActivity);
        pickDay(plus1, LocalDate.now());
        row(plus1, 0).findViewById(R.id.advertise_request_btn).performClick();
        // With a date picked and a zero balance, the points warning follows.
        assertEquals(text(R.string.advertise_point_not_enough), lastToast());

        // Three products so that a third pick can be tried.
        seller("bm01", 50000, "린넨 셔츠", "울 니트", "면 바지");
        ActivityController<WholeSaleADRequest> c = requestScreen(signIn("bm01"), 0);
        WholeSaleADRequest top = c.get();
        pickDay(top, LocalDate.now());
        // Type 0 needs two picks, so a request with one gives the warning and keeps the screen
        // open.
        row(top, 0).findViewById(R.id.advertise_check_btn).performClick();
        tap(top, R.id.titlebar_request);
        assertEquals(text(R.string.advertise_request_need_pick_product), lastToast());
        assertFalse(top.isFinishing());

        // a third pick is refused, and picks do not outlive the list's reload on return to the screen
        row(top, 1).findViewById(R.id.advertise_check_btn).performClick();
        row(top, 2).findViewById(R.id.advertise_check_btn).performClick();
        assertEquals(text(R.string.advertise_request_full), lastToast());
        // The row is rebuilt from the adapter, so its unchecked box shows the refused pick was not
        // recorded.
        assertFalse(((CheckBox) row(top, 2).findViewById(R.id.advertise_check_btn)).isChecked());
        // Dialogs shown before now are skipped, so only those opened by the resume's reload are
        // waited for.
        int shown = ShadowDialog.getShownDialogs().size();
        c.pause().resume();
        // the list keeps its old rows until the reload's reply, so its requests are waited for
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().skip(shown).noneMatch(Dialog::isShowing));
        // The reload still brings three rows.
        assertEquals(3, list(top).getCount());
        // Two picks were held before the resume, so the same warning here shows the reload dropped
        // them.
        tap(top, R.id.titlebar_request);
        assertEquals(text(R.string.advertise_request_need_pick_product), lastToast());
        assertFalse(top.isFinishing());
    }
}
