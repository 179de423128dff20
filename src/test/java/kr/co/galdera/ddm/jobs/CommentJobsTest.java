/*
 * Exercises product and order comments through their screens. SeedingTestBase helpers (product,
 * comment, order, memberIdx, productComments, orderComments) seed the server and read it back, and
 * screen and start open each activity after signInTo. Product and order detail pages list comments
 * inline in a ViewGroup, while CommentSendActivity and OrderCommentSendActivity show
 * pull-to-refresh ListViews. Loads are asynchronous, so view counts are polled before the stored
 * comments are checked, newest first. The checks_ tests cover failed refreshes when offline, empty
 * input and sends refused before business approval.
 */
package kr.co.galdera.ddm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.main.CommentSendActivity;
import kr.co.galdera.ddm.main.ProductDetailActivity;
import kr.co.galdera.ddm.mypage.MyWroteOrderCommentActivity;
import kr.co.galdera.ddm.mypage.MyWroteProductCommentActivity;
import kr.co.galdera.ddm.mypage.OrderCommentSendActivity;
import kr.co.galdera.ddm.mypage.OrderDetailActivity;
import kr.co.galdera.ddm.orderlist.WholeSaleOrderDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J39–J43: product and order comments through their screens. */
public class CommentJobsTest extends SeedingTestBase {

    @Test
    public void j39_writeReplyDeleteOnProductPage() throws Exception {
        int shop = join("shop1", "00", 1);
        int buyer = join("buyer1", "10", 1);
        // The buyer's business is approved up front, because an unapproved business cannot send
        // comments from the product page.
        server.approveBusiness(buyer);
        int p = product(shop, "셔츠");
        int seller = memberIdx("shop1");
        comment(p, shop, seller, "shop1상회", "문의 주세요");
        signInTo("buyer1");
        Activity a = screen(ProductDetailActivity.class, "KEY_IDX", p);
        ViewGroup list = a.findViewById(R.id.comment);
        // The inline comment group holds one child per comment, so its child count tracks the
        // thread.
        waitUntil(() -> list.getChildCount() == 1);

        type(a, R.id.comment_input, "사이즈 있나요?");
        click(a, R.id.send_btn);
        waitUntil(() -> list.getChildCount() == 2);
        // A successful send clears the input.
        assertEquals("", ((EditText) a.findViewById(R.id.comment_input)).getText().toString());
        // The newest stored comment comes first, so index 0 is the one just sent.
        JSONObject mine = productComments(p).getJSONObject(0);
        assertEquals("buyer1상회", mine.getString("from_name"));
        assertEquals("사이즈 있나요?", mine.getString("content"));

        // Only the member's own row shows a delete button; deleting it shrinks both the page and
        // the server's list.
        assertTrue(row(list, "사이즈 있나요?").findViewById(R.id.delete).performClick());
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals(1, productComments(p).length());

        View theirs = row(list, "문의 주세요");
        // Another member's comment hides delete but offers reply.
        assertEquals(View.GONE, theirs.findViewById(R.id.delete).getVisibility());
        assertTrue(theirs.findViewById(R.id.reply).performClick());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentSendActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("shop1상회", next.getStringExtra(CommentSendActivity.KEY_REPLY_NAME));
        // The reply intent carries the author's name and member index, which the thread screen
        // stores as the reply target.
        assertEquals(seller, next.getIntExtra(CommentSendActivity.KEY_REPLY_IDX, 0));
    }

    @Test
    public void j40_fullThreadPagingAndReply() throws Exception {
        int shop = join("shop1", "00", 1);
        int buyer = join("buyer1", "10", 1);
        int p = product(shop, "셔츠");
        int seller = memberIdx("shop1");
        for (int i = 1; i <= 25; i++) {
            comment(p, shop, seller, "shop1상회", "공지 " + i);
        }
        signInTo("buyer1");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CommentSendActivity.class).putExtra("KEY_IDX", p)
                .putExtra(CommentSendActivity.KEY_REPLY_NAME, "shop1상회").putExtra(CommentSendActivity.KEY_REPLY_IDX, seller);
        Activity a = start(CommentSendActivity.class, i);
        ListView list = listOf(a, R.id.list_view);
        // The thread's first page holds 20 of the 25 comments, and pulling up loads the remaining
        // 5.
        waitUntil(() -> items(list) == 20);
        pullUp(a, R.id.list_view);
        waitUntil(() -> items(list) == 25);

        EditText input = a.findViewById(R.id.comment_input);
        // The input starts with the reply target's name, and the member's text is appended after
        // it.
        assertEquals("shop1상회", input.getText().toString());
        input.append(" 감사합니다");
        click(a, R.id.send_btn);
        // After sending, the thread reloads from its first page, so the count drops back to 20
        // with the new reply on top.
        waitUntil(() -> items(list) == 20 && row(list, "buyer1상회") != null);
        JSONObject reply = productComments(p).getJSONObject(0);
        assertEquals("shop1상회", reply.getString("to_name"));
        assertEquals(seller, reply.getInt("to_member_idx"));
        // The stored content leaves out the name prefix but keeps the leading space, and the
        // target goes to to_name and to_member_idx.
        assertEquals(" 감사합니다", reply.getString("content"));
        assertEquals("", input.getText().toString());

        View mine = row(list, "buyer1상회");
        // The row joins name and content with a space, and the content's own leading space makes
        // two.
        assertTrue(texts(mine).contains("shop1상회  감사합니다"));
        assertTrue(mine.findViewById(R.id.delete).performClick());
        waitUntil(() -> row(list, "buyer1상회") == null);
        // With the reply deleted, the newest comment is the last one seeded again.
        assertEquals("공지 25", productComments(p).getJSONObject(0).getString("content"));
    }

    @Test
    public void j40_replyChosenAgainThenThreadReloadedEmpty() throws Exception {
        int shop = join("shop1", "00", 1);
        int buyer = join("buyer1", "10", 1);
        int p = product(shop, "셔츠"), q = product(shop, "바지");
        comment(p, shop, memberIdx("shop1"), "shop1상회", "공지");
        comment(q, buyer, memberIdx("buyer1"), "buyer1상회", "문의");
        signInTo("buyer1");
        Activity a = screen(CommentSendActivity.class, "KEY_IDX", p);
        ListView list = listOf(a, R.id.list_view);
        waitUntil(() -> items(list) == 1);
        assertTrue(row(list, "공지").findViewById(R.id.reply).performClick());
        // Choosing the same reply twice must not put the name into the input twice: the stored
        // content is just the appended text.
        assertTrue(row(list, "공지").findViewById(R.id.reply).performClick());
        ((EditText) a.findViewById(R.id.comment_input)).append(" 네");
        click(a, R.id.send_btn);
        waitUntil(() -> items(list) == 2);
        assertEquals("shop1상회", productComments(p).getJSONObject(0).getString("to_name"));
        assertEquals(" 네", productComments(p).getJSONObject(0).getString("content"));

        Activity b = screen(CommentSendActivity.class, "KEY_IDX", q);
        ListView only = listOf(b, R.id.list_view);
        waitUntil(() -> items(only) == 1);
        // the only comment is deleted elsewhere; back on the thread it is gone
        call("product_comment_delete.do", "idx", "" + productComments(q).getJSONObject(0).getInt("idx"));
        new android.app.Instrumentation().callActivityOnResume(b);
        Dialog reload = ShadowDialog.getLatestDialog();
        waitUntil(() -> !reload.isShowing());
        assertEquals(0, items(only));
    }

    @Test
    public void j40_scrolledThreadColoursOnlyOwnNames() throws Exception {
        int shop = join("shop1", "00", 1);
        int buyer = join("buyer1", "10", 1);
        int p = product(shop, "셔츠");
        for (int i = 1; i <= 12; i++) {
            comment(p, shop, memberIdx("shop1"), "shop1상회", "공지 " + i);
        }
        comment(p, buyer, memberIdx("buyer1"), "buyer1상회", "문의");
        signInTo("buyer1");
        ListView list = listOf(screen(CommentSendActivity.class, "KEY_IDX", p), R.id.list_view);
        waitUntil(() -> items(list) == 13);
        // An exact 1080 by 600 size means the list lays out only the rows that fit and reuses row
        // views while scrolling.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        // scrolled by one row, the member's own row (first) is reused further down for a seller's comment
        list.scrollListBy(list.getChildAt(list.getHeaderViewsCount()).getBottom() + 1);
        // The member's own name is drawn in darkred.
        int own = list.getResources().getColor(R.color.darkred);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.login_id);
            // Each visible seller's name must not keep the own-name colour from a reused row; rows
            // without a name view are skipped.
            assertTrue(name == null || !"shop1상회".equals(name.getText().toString()) || name.getCurrentTextColor() != own);
        }
    }

    @Test
    public void j41_myProductQnaAsBuyerAndSeller() throws Exception {
        int shop = join("shop1", "00", 1);
        int buyer = join("buyer1", "10", 1);
        int other = join("buyer2", "10", 1);
        int p1 = product(shop, "셔츠"), p2 = product(shop, "바지");
        comment(p1, buyer, memberIdx("buyer1"), "buyer1상회", "셔츠 문의");
        comment(p2, other, memberIdx("buyer2"), "buyer2상회", "바지 문의");

        signInTo("buyer1");
        Activity a = start(MyWroteProductCommentActivity.class);
        ListView list = listOf(a, R.id.list_view);
        waitUntil(() -> items(list) == 1);
        assertTrue(texts(row(list, "셔츠 문의")).contains("셔츠"));
        // The click passes the header count as the position, which is the first data row; the
        // started thread is that comment's product.
        list.performItemClick(row(list, "셔츠 문의"), list.getHeaderViewsCount(), 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentSendActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(p1, next.getIntExtra("KEY_IDX", 0));

        signInTo("shop1");
        // With KEY_FROM_WHOLESALE the same screen lists comments on the seller's products, so both
        // buyers' questions appear.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyWroteProductCommentActivity.class).putExtra("KEY_FROM_WHOLESALE", true);
        Activity s = start(MyWroteProductCommentActivity.class, i);
        ListView incoming = listOf(s, R.id.list_view);
        waitUntil(() -> items(incoming) == 2);
        assertTrue(row(incoming, "바지 문의") != null && row(incoming, "셔츠 문의") != null);
    }

    @Test
    public void j42_orderExchangeAndRefundComments() throws Exception {
        int shop = join("shop1", "00", 1);
        int buyer = join("buyer1", "10", 1);
        int o = order(memberIdx("buyer1"), buyer, shop, product(shop, "셔츠"));

        signInTo("buyer1");
        Activity d = screen(OrderDetailActivity.class, "KEY_IDX", o);
        ViewGroup inline = d.findViewById(R.id.comment);
        // The question count label shows that the order has loaded, with no comments yet.
        waitUntil(() -> texts(d.findViewById(R.id.product_qna)).contains("주문 문의(0)"));
        type(d, R.id.comment_input, "교환 가능한가요?");
        click(d, R.id.send_btn);
        waitUntil(() -> inline.getChildCount() == 1);
        assertTrue(texts(inline).contains("교환 가능한가요?"));
        // Order number and VAT texts are recorded so they can be compared after the resume reload.
        String labels = texts(d.findViewById(R.id.no)) + "" + texts(d.findViewById(R.id.vat));

        click(d, R.id.more_comment);
        Activity thread = follow(d);
        assertEquals(OrderCommentSendActivity.class, thread.getClass());
        ListView list = listOf(thread, R.id.list_view);
        waitUntil(() -> items(list) == 1);
        type(thread, R.id.comment_input, "환불도 될까요?");
        click(thread, R.id.send_btn);
        waitUntil(() -> items(list) == 2);
        JSONObject sent = orderComments(o).getJSONObject(0);
        assertEquals("환불도 될까요?", sent.getString("comment"));
        assertEquals("buyer1상회", sent.getString("name"));
        // Resuming reloads the detail behind a dialog, and the labels must come back unchanged
        // after it.
        new android.app.Instrumentation().callActivityOnResume(d);
        Dialog reload = ShadowDialog.getLatestDialog();
        waitUntil(() -> !reload.isShowing());
        assertEquals(labels, texts(d.findViewById(R.id.no)) + "" + texts(d.findViewById(R.id.vat)));

        signInTo("shop1");
        Activity w = screen(WholeSaleOrderDetailActivity.class, "KEY_IDX", o);
        ViewGroup seen = w.findViewById(R.id.comment);
        // The seller sees both of the buyer's comments on the order and then adds a third.
        waitUntil(() -> seen.getChildCount() == 2);
        type(w, R.id.comment_input, "네 가능합니다");
        click(w, R.id.send_btn);
        waitUntil(() -> seen.getChildCount() == 3);
        assertEquals("shop1상회", orderComments(o).getJSONObject(0).getString("name"));
    }

    @Test
    public void j43_myOrderQnaList() throws Exception {
        int shop = join("shop1", "00", 1);
        int buyer = join("buyer1", "10", 1);
        int member = memberIdx("buyer1");
        int o = order(member, buyer, shop, product(shop, "셔츠"));
        // The comment is inserted straight through the server, with member_idx and business_idx
        // sent as strings.
        call("product_order_comment_insert.do", "payload", new JSONObject().put("product_order_idx", o)
                .put("member_idx", "" + member).put("business_idx", "" + buyer).put("comment", "교환 문의").put("name", "buyer1상회").toString());

        signInTo("buyer1");
        Activity a = start(MyWroteOrderCommentActivity.class);
        ListView list = listOf(a, R.id.list_view);
        waitUntil(() -> items(list) == 1);
        View r = row(list, "교환 문의");
        assertTrue(texts(r).contains("셔츠"));
        list.performItemClick(r, list.getHeaderViewsCount(), 0);
        Activity thread = follow(a);
        assertEquals(OrderCommentSendActivity.class, thread.getClass());
        ListView comments = listOf(thread, R.id.list_view);
        waitUntil(() -> items(comments) == 1);

        signInTo("shop1");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyWroteOrderCommentActivity.class).putExtra("KEY_FROM_WHOLESALE", true);
        Activity s = start(MyWroteOrderCommentActivity.class, i);
        ListView incoming = listOf(s, R.id.list_view);
        waitUntil(() -> items(incoming) == 1);
    }

    @Test
    public void checks_offlineReloadsEndAndSaySo() throws Exception {
        int shop = join("shop1", "00", 1);
        int buyer = join("buyer1", "10", 1);
        int o = order(memberIdx("buyer1"), buyer, shop, product(shop, "셔츠"));
        signInTo("buyer1");
        // Each screen is refreshed once while the server is still up, before the server stops.
        Activity[] screens = {start(MyWroteOrderCommentActivity.class), start(MyWroteProductCommentActivity.class),
                screen(OrderCommentSendActivity.class, "KEY_IDX", o)};
        for (Activity a : screens) {
            pullDown(a.findViewById(R.id.list_view));
        }
        stopServer();
        for (Activity a : screens) {
            // Resetting toasts per screen ties each warning to that screen's failed refresh.
            org.robolectric.shadows.ShadowToast.reset();
            // A failed refresh must end the refreshing state at once and show network_state_fail.
            assertTrue(!pullDown(a.findViewById(R.id.list_view)).isRefreshing());
            assertEquals(a.getString(R.string.network_state_fail), lastToast());
        }
    }

    @Test
    public void checks_emptyCommentsAndUnauthorised() throws Exception {
        int shop = join("shop1", "00", 1);
        int buyer = join("buyer1", "10", 1);
        int p = product(shop, "셔츠");
        int o = order(memberIdx("buyer1"), buyer, shop, p);
        signInTo("buyer1");

        Activity page = screen(ProductDetailActivity.class, "KEY_IDX", p);
        loaded();
        type(page, R.id.comment_input, "문의");
        // Before approval, sending from the product page is refused with the approval toast.
        assertEquals("사업자 인증 후 이용할 수 있습니다.", refusedSend(page, R.id.send_btn));
        server.approveBusiness(buyer);
        // Signing in again after approval, so the new session reflects it.
        signInTo("buyer1");
        page = screen(ProductDetailActivity.class, "KEY_IDX", p);
        loaded();
        // Once approved, the empty input is refused with common_empty_text.
        assertEquals(page.getString(R.string.common_empty_text), refusedSend(page, R.id.send_btn));

        Intent i = new Intent(RuntimeEnvironment.getApplication(), CommentSendActivity.class).putExtra("KEY_IDX", p)
                .putExtra(CommentSendActivity.KEY_REPLY_NAME, "shop1상회").putExtra(CommentSendActivity.KEY_REPLY_IDX, 1);
        Activity thread = start(CommentSendActivity.class, i);
        // The input holding only the reply name counts as empty, and so does an input typed empty.
        assertEquals(thread.getString(R.string.comment_warning_empty), refusedSend(thread, R.id.send_btn));
        type(thread, R.id.comment_input, "");
        assertEquals(thread.getString(R.string.comment_warning_empty), refusedSend(thread, R.id.send_btn));

        Activity orderThread = screen(OrderCommentSendActivity.class, "KEY_IDX", o);
        // The order thread refuses an empty send with the same warning.
        assertEquals(orderThread.getString(R.string.comment_warning_empty), refusedSend(orderThread, R.id.send_btn));

        Activity detail = screen(OrderDetailActivity.class, "KEY_IDX", o);
        waitUntil(() -> texts(detail.findViewById(R.id.product_qna)).contains("주문 문의(0)"));
        // An empty send on the order detail shows no toast at all.
        assertEquals(null, refusedSend(detail, R.id.send_btn));
    }

    /** Waits for the product page's loading, where each reply opens the next request's dialog, to end. */
    private static void loaded() {
        // Finishes only once the latest dialog is no longer showing.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
