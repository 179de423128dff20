/*
 * Drives the partnership screens under Robolectric. A buyer finds wholesalers by name or id and
 * requests or withdraws a link. The wholesaler starts or refuses requests in a tabbed partner
 * list. The buyer then sees its pending and approved partners. Links are seeded with request()
 * before sign-in, and each UI step is checked against the server through links(), which reads a
 * business's links from one side. Lists load asynchronously, so every check waits. tabList is
 * called again after each tab switch to get the list that is then under tab_fragment.
 */
package kr.co.galdera.ddm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.main.BusinessInfoActivity;
import kr.co.galdera.ddm.main.retail.BizCustomerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** J48, J50: partnership requests and the partner lists through their screens. */
public class PartnerJobsTest extends SeedingTestBase {

    /** The links of a business as the partner screens ask for them (type: its side, "0" wholesaler, "1" retailer). */
    JSONArray links(int business, String type) throws Exception {
        // member_idx is always 0 here; the type alone picks the side whose links come back. The
        // tests read "1" for a buyer and "0" for the shop.
        return new JSONObject(call("get_business_customer_list.do", "business_idx", "" + business, "member_idx", "0", "type", type))
                .getJSONArray("data");
    }

    /** The list of the tab shown in the partner screen. */
    static ListView tabList(Activity a) {
        // The tab fragment's list appears only after the fragment is attached, so the lookup waits
        // for it before casting to the pull-to-refresh list.
        waitUntil(() -> a.findViewById(R.id.tab_fragment).findViewById(R.id.list_view) != null);
        return ((com.handmark.pulltorefresh.library.PullToRefreshListView) a.findViewById(R.id.tab_fragment).findViewById(R.id.list_view))
                .getRefreshableView();
    }

    @Test
    public void j48_findWholesalerAndRequestPartnership() throws Exception {
        int shop = join("shop1", "00", 1);
        // shop2 also exists, so the name search for shop1 must narrow the result to a single row.
        join("shop2", "00", 1);
        int buyer = join("buyer1", "10", 1);
        signInTo("buyer1");
        Activity search = start(BizCustomerActivity.class);
        type(search, R.id.bizcustomer_corporate_name, "shop1");
        click(search, R.id.bizcustomer_corporate_search_btn);
        Activity list = follow(search);
        assertEquals(kr.co.galdera.ddm.main.retail.BizCustomerListActivity.class, list.getClass());
        ListView rows = listOf(list, R.id.bizcustomer_listview);
        waitUntil(() -> items(rows) == 1);
        // tap() also asserts the button is visible and has a listener, so a hidden button fails
        // here rather than silently doing nothing.
        tap(rows, "shop1상회", R.id.bizcustomer_button);
        // The same button toggles. After the request it reads 신청취소 and the server holds a link to
        // the shop with status "n"; the second tap withdraws it and leaves no link.
        waitUntil(() -> texts(row(rows, "shop1상회")).contains("신청취소"));
        JSONObject link = links(buyer, "1").getJSONObject(0);
        assertEquals(shop, link.getInt("business_idx"));
        assertEquals("n", link.getString("status"));
        tap(rows, "shop1상회", R.id.bizcustomer_button);
        waitUntil(() -> texts(row(rows, "shop1상회")).contains("거래신청"));
        assertEquals(0, links(buyer, "1").length());

        // The row's position is the header count, since it is the first item after the headers.
        // The info screen must get the shop's idx as KEY_IDX.
        rows.performItemClick(row(rows, "shop1상회"), rows.getHeaderViewsCount(), 0);
        Intent info = shadowOf(list).getNextStartedActivity();
        assertEquals(BusinessInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(shop, info.getIntExtra("KEY_IDX", 0));

        // Back on the first search screen, the id search finds the business by its account id.
        type(search, R.id.bizcustomer_id_edittext, "shop2");
        click(search, R.id.bizcustomer_id_search_btn);
        Activity byId = follow(search);
        ListView found = listOf(byId, R.id.bizcustomer_listview);
        waitUntil(() -> items(found) == 1 && row(found, "shop2상회") != null);
    }

    /** The buyer's partner screen, as the retail menu opens it. */
    static Activity partnerScreen() {
        // This is the bizcustomerlist screen, not the main.retail one used in j48, although the
        // simple names are the same.
        return start(kr.co.galdera.ddm.bizcustomerlist.BizCustomerListActivity.class);
    }

    /**
     * A missing row makes row() return null and this throws; a hidden button or one without a
     * click listener fails the assertions.
     */
    static void tap(ListView list, String rowText, int button) {
        View b = row(list, rowText).findViewById(button);
        assertEquals(View.VISIBLE, b.getVisibility());
        assertTrue(b.performClick());
    }

    @Test
    public void j50_partnerListAndApprovals() throws Exception {
        int shop = join("shop1", "00", 1);
        // buyer2 is joined with 0 as its last argument, unlike the others, and only it shows on
        // the second tab below.
        int b1 = join("buyer1", "10", 1), b2 = join("buyer2", "10", 0), b3 = join("buyer3", "10", 1);
        request(shop, b1, memberIdx("buyer1"));
        request(shop, b2, memberIdx("buyer2"));
        request(shop, b3, memberIdx("buyer3"));

        Activity home = signInTo("shop1");
        // The seller's first tab button has view id 0; clicking it opens the partner list.
        assertTrue(home.findViewById(R.id.seller_tab_buttons).findViewById(0).performClick());
        Activity seller = follow(home);
        assertEquals(kr.co.galdera.ddm.bizcustomerlist.BizCustomerListActivity.class, seller.getClass());
        ListView total = tabList(seller);
        // All three requests are still pending and all show in the first tab.
        waitUntil(() -> items(total) == 3);
        tap(total, "buyer1상회", R.id.start_transactions_btn);
        waitUntil(() -> row(total, "buyer1상회").findViewById(R.id.stop_transactions_btn).getVisibility() == View.VISIBLE);
        tap(total, "buyer2상회", R.id.refuse_btn);
        waitUntil(() -> row(total, "buyer2상회").findViewById(R.id.refuse_btn).getVisibility() == View.GONE);
        // The shop side lists the newest request first. Index 0 is buyer3, left alone ("n"); index
        // 1 is buyer2, refused ("x"); index 2 is buyer1, started ("y").
        JSONArray states = links(shop, "0");
        assertEquals("n", states.getJSONObject(0).getString("status"));
        assertEquals("x", states.getJSONObject(1).getString("status"));
        assertEquals("y", states.getJSONObject(2).getString("status"));
        type(seller, R.id.search_word_input, "buyer1");
        click(seller, R.id.search_btn);
        waitUntil(() -> items(total) == 1 && row(total, "buyer1상회") != null);

        // buyer2 joined as an online shop (on_offline 0)
        ((FragmentTabHost) seller.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // buyer2 is still listed on this tab after its refusal.
        ListView online = tabList(seller);
        waitUntil(() -> items(online) == 1 && row(online, "buyer2상회") != null);

        signInTo("buyer3");
        Activity buyer = partnerScreen();
        ListView customers = tabList(buyer);
        // buyer3's request is still pending, so its first tab lists no partners; the request is on
        // the second tab.
        waitUntil(() -> items(customers) == 0);
        ((FragmentTabHost) buyer.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ListView pending = tabList(buyer);
        waitUntil(() -> items(pending) == 1);
        // Cancelling deletes the link on the server, so the buyer's side reads empty afterwards.
        tap(pending, "shop1상회", R.id.cancel_btn);
        waitUntil(() -> items(pending) == 0);
        assertEquals("삭제되었습니다.", lastToast());
        assertEquals(0, links(b3, "1").length());
        buyer.onBackPressed();
        assertTrue(buyer.isFinishing());

        signInTo("buyer1");
        // buyer1 was started by the shop, so the shop now shows in its first tab.
        ListView approved = tabList(partnerScreen());
        waitUntil(() -> items(approved) == 1 && row(approved, "shop1상회") != null);
    }

    @Test
    public void j50_pendingTabSearchAndOfflineReload() throws Exception {
        int shop1 = join("shop1", "00", 1), shop2 = join("shop2", "00", 1), b = join("buyer1", "10", 1);
        request(shop1, b, memberIdx("buyer1"));
        request(shop2, b, memberIdx("buyer1"));
        signInTo("buyer1");
        Activity buyer = partnerScreen();
        ((FragmentTabHost) buyer.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ListView pending = tabList(buyer);
        waitUntil(() -> items(pending) == 2);
        // The search applies to the current, pending tab and leaves only shop2.
        type(buyer, R.id.search_word_input, "shop2");
        click(buyer, R.id.search_btn);
        waitUntil(() -> items(pending) == 1 && row(pending, "shop2상회") != null);

        stopServer();
        // With the server stopped, the pull-down must leave the list out of its refreshing state
        // and toast the network failure.
        assertTrue(!pullDown(buyer.findViewById(R.id.tab_fragment).findViewById(R.id.list_view)).isRefreshing());
        assertEquals(buyer.getString(R.string.network_state_fail), lastToast());
    }

    @Test
    public void checks_emptySearch() throws Exception {
        join("buyer1", "10", 1);
        signInTo("buyer1");
        Activity search = start(BizCustomerActivity.class);
        // Both search buttons refuse an empty field with the same toast. The toast shadow is reset
        // between them so the second check sees a fresh toast.
        click(search, R.id.bizcustomer_corporate_search_btn);
        assertEquals("검색어를 입력해 주세요.", lastToast());
        org.robolectric.shadows.ShadowToast.reset();
        click(search, R.id.bizcustomer_id_search_btn);
        assertEquals("검색어를 입력해 주세요.", lastToast());
        // No screen may have been started by either refused search.
        assertEquals(null, shadowOf(search).getNextStartedActivity());
    }
}
