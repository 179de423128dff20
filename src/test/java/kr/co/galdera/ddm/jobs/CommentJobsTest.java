package kr.co.galdera.ddm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kr.co.galdera.ddm.AppTestBase;
import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.main.CommentSendActivity;
import kr.co.galdera.ddm.main.ProductDetailActivity;
import kr.co.galdera.ddm.mypage.MyWroteOrderCommentActivity;
import kr.co.galdera.ddm.mypage.MyWroteProductCommentActivity;
import kr.co.galdera.ddm.mypage.OrderCommentSendActivity;
import kr.co.galdera.ddm.mypage.OrderDetailActivity;
import kr.co.galdera.ddm.orderlist.WholeSaleOrderDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J39–J43: product and order comments through their screens. */
public class CommentJobsTest extends AppTestBase {

    /** Adds a product with one image through the server's multipart call, as the add screen sends it. */
    int product(int businessIdx, String name) throws Exception {
        String b = "----b";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/ddm/product_insert.do").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        String payload = new JSONObject().put("business_idx", businessIdx).put("name", name).put("price", 1000)
                .put("category_idx", 1).toString();
        String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"payload\"\r\n\r\n" + payload + "\r\n--" + b
                + "\r\nContent-Disposition: form-data; name=\"img1\"; filename=\"a.jpg\"\r\n\r\nJPEG\r\n--" + b + "--\r\n";
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getInt("idx");
    }

    int memberIdx(String id) throws Exception {
        String reply = call("login.do", "payload", new JSONObject().put("id", id).put("pwd", PASSWORD).toString());
        return new JSONObject(reply).getJSONObject("data").getInt("idx");
    }

    /** A comment by a member of a business, sent as the comment screens send it. */
    void comment(int product, int business, int member, String name, String text) throws Exception {
        call("product_comment_insert.do", "payload", new JSONObject().put("product_idx", product).put("business_idx", business)
                .put("from_member_idx", member).put("to_member_idx", -1).put("from_name", name).put("content", text).toString());
    }

    /** An order of one product by a buyer, sent as the order screen sends it; returns the order idx. */
    int order(int buyerMember, int buyerBusiness, int shop, int product) throws Exception {
        JSONObject o = new JSONObject().put("member_idx", buyerMember).put("order_business_idx", buyerBusiness)
                .put("shop_business_idx", shop).put("product_idx", product).put("payment_type", 0).put("price", 1000)
                .put("product_count", 1).put("order_info", "D[{\"name\":\"셔츠\",\"color\":\"블랙\",\"size\":\"M\",\"material\":\"면\",\"price\":1000,\"count\":1}]")
                .put("optional_info", "D{\"name\":\"\",\"number\":\"\"}");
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
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
        if (key != null) {
            i.putExtra(key, value);
        }
        return start(type, i);
    }

    /** The row of a view group (or laid-out list) whose texts contain the text. */
    static View row(ViewGroup list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The rows of a pull-to-refresh list: its adapter's items without the header. */
    static ListView listOf(Activity a, int id) {
        return ((PullToRefreshBase<ListView>) a.findViewById(id)).getRefreshableView();
    }

    static int items(ListView l) {
        return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** Pulls the list up, as a user does at its end, to load the next page. */
    @SuppressWarnings("unchecked")
    static void pullUp(Activity a, int id) throws Exception {
        PullToRefreshBase<ListView> p = a.findViewById(id);
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(p)).onPullUpToRefresh(p);
    }

    @Test
    public void j39_writeReplyDeleteOnProductPage() throws Exception {
        int shop = join("shop1", "00", 1);
        int buyer = join("buyer1", "10", 1);
        server.approveBusiness(buyer);
        int p = product(shop, "셔츠");
        int seller = memberIdx("shop1");
        comment(p, shop, seller, "shop1상회", "문의 주세요");
        signIn("buyer1");
        Activity a = screen(ProductDetailActivity.class, "KEY_IDX", p);
        ViewGroup list = a.findViewById(R.id.comment);
        waitUntil(() -> list.getChildCount() == 1);

        type(a, R.id.comment_input, "사이즈 있나요?");
        click(a, R.id.send_btn);
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("", ((EditText) a.findViewById(R.id.comment_input)).getText().toString());
        JSONObject mine = productComments(p).getJSONObject(0);
        assertEquals("buyer1상회", mine.getString("from_name"));
        assertEquals("사이즈 있나요?", mine.getString("content"));

        assertTrue(row(list, "사이즈 있나요?").findViewById(R.id.delete).performClick());
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals(1, productComments(p).length());

        View theirs = row(list, "문의 주세요");
        assertEquals(View.GONE, theirs.findViewById(R.id.delete).getVisibility());
        assertTrue(theirs.findViewById(R.id.reply).performClick());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentSendActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("shop1상회", next.getStringExtra(CommentSendActivity.KEY_REPLY_NAME));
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
        signIn("buyer1");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CommentSendActivity.class).putExtra("KEY_IDX", p)
                .putExtra(CommentSendActivity.KEY_REPLY_NAME, "shop1상회").putExtra(CommentSendActivity.KEY_REPLY_IDX, seller);
        Activity a = start(CommentSendActivity.class, i);
        ListView list = listOf(a, R.id.list_view);
        waitUntil(() -> items(list) == 20);
        pullUp(a, R.id.list_view);
        waitUntil(() -> items(list) == 25);

        EditText input = a.findViewById(R.id.comment_input);
        assertEquals("shop1상회", input.getText().toString());
        input.append(" 감사합니다");
        click(a, R.id.send_btn);
        waitUntil(() -> items(list) == 20 && texts(row(list, "buyer1상회")).size() > 0);
        JSONObject reply = productComments(p).getJSONObject(0);
        assertEquals("shop1상회", reply.getString("to_name"));
        assertEquals(seller, reply.getInt("to_member_idx"));
        assertEquals(" 감사합니다", reply.getString("content"));
        assertEquals("", input.getText().toString());

        View mine = row(list, "buyer1상회");
        assertTrue(texts(mine).contains("shop1상회  감사합니다"));
        assertTrue(mine.findViewById(R.id.delete).performClick());
        waitUntil(() -> row(list, "buyer1상회") == null);
        assertEquals("공지 25", productComments(p).getJSONObject(0).getString("content"));
    }

    @Test
    public void j41_myProductQnaAsBuyerAndSeller() throws Exception {
        int shop = join("shop1", "00", 1);
        int buyer = join("buyer1", "10", 1);
        int other = join("buyer2", "10", 1);
        int p1 = product(shop, "셔츠"), p2 = product(shop, "바지");
        comment(p1, buyer, memberIdx("buyer1"), "buyer1상회", "셔츠 문의");
        comment(p2, other, memberIdx("buyer2"), "buyer2상회", "바지 문의");

        signIn("buyer1");
        Activity a = start(MyWroteProductCommentActivity.class);
        ListView list = listOf(a, R.id.list_view);
        waitUntil(() -> items(list) == 1);
        assertTrue(texts(row(list, "셔츠 문의")).contains("셔츠"));
        list.performItemClick(row(list, "셔츠 문의"), list.getHeaderViewsCount(), 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentSendActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(p1, next.getIntExtra("KEY_IDX", 0));

        signIn("shop1");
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

        signIn("buyer1");
        Activity d = screen(OrderDetailActivity.class, "KEY_IDX", o);
        ViewGroup inline = d.findViewById(R.id.comment);
        waitUntil(() -> texts(d.findViewById(R.id.product_qna)).contains("주문 문의(0)"));
        type(d, R.id.comment_input, "교환 가능한가요?");
        click(d, R.id.send_btn);
        waitUntil(() -> inline.getChildCount() == 1);
        assertTrue(texts(inline).contains("교환 가능한가요?"));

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

        signIn("shop1");
        Activity w = screen(WholeSaleOrderDetailActivity.class, "KEY_IDX", o);
        ViewGroup seen = w.findViewById(R.id.comment);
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
        call("product_order_comment_insert.do", "payload", new JSONObject().put("product_order_idx", o)
                .put("member_idx", "" + member).put("business_idx", "" + buyer).put("comment", "교환 문의").put("name", "buyer1상회").toString());

        signIn("buyer1");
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

        signIn("shop1");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyWroteOrderCommentActivity.class).putExtra("KEY_FROM_WHOLESALE", true);
        Activity s = start(MyWroteOrderCommentActivity.class, i);
        ListView incoming = listOf(s, R.id.list_view);
        waitUntil(() -> items(incoming) == 1);
    }

    @Test
    public void checks_emptyCommentsAndUnauthorised() throws Exception {
        int shop = join("shop1", "00", 1);
        int buyer = join("buyer1", "10", 1);
        int p = product(shop, "셔츠");
        int o = order(memberIdx("buyer1"), buyer, shop, p);
        signIn("buyer1");

        Activity page = screen(ProductDetailActivity.class, "KEY_IDX", p);
        type(page, R.id.comment_input, "문의");
        click(page, R.id.send_btn);
        assertEquals("사업자 인증 후 이용할 수 있습니다.", lastToast());
        server.approveBusiness(buyer);
        signIn("buyer1");
        page = screen(ProductDetailActivity.class, "KEY_IDX", p);
        type(page, R.id.comment_input, "");
        click(page, R.id.send_btn);
        assertEquals(page.getString(R.string.common_empty_text), lastToast());

        Intent i = new Intent(RuntimeEnvironment.getApplication(), CommentSendActivity.class).putExtra("KEY_IDX", p)
                .putExtra(CommentSendActivity.KEY_REPLY_NAME, "shop1상회").putExtra(CommentSendActivity.KEY_REPLY_IDX, 1);
        Activity thread = start(CommentSendActivity.class, i);
        org.robolectric.shadows.ShadowToast.reset();
        click(thread, R.id.send_btn);
        assertEquals(thread.getString(R.string.comment_warning_empty), lastToast());
        type(thread, R.id.comment_input, "");
        org.robolectric.shadows.ShadowToast.reset();
        click(thread, R.id.send_btn);
        assertEquals(thread.getString(R.string.comment_warning_empty), lastToast());

        Activity orderThread = screen(OrderCommentSendActivity.class, "KEY_IDX", o);
        org.robolectric.shadows.ShadowToast.reset();
        click(orderThread, R.id.send_btn);
        assertEquals(orderThread.getString(R.string.comment_warning_empty), lastToast());

        Activity detail = screen(OrderDetailActivity.class, "KEY_IDX", o);
        waitUntil(() -> texts(detail.findViewById(R.id.product_qna)).contains("주문 문의(0)"));
        org.robolectric.shadows.ShadowToast.reset();
        click(detail, R.id.send_btn);
        assertEquals(null, lastToast());
        waitUntil(() -> true);
        assertEquals(0, productComments(p).length() + orderComments(o).length());
    }
}
