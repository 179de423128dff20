/*
 * Drives the wholesaler's notice list and write screens and the service notice screen under
 * Robolectric. Each test seeds businesses, links and notices through direct server calls, signs
 * in, and then opens or follows the screens. Asynchronous loads are awaited with waitUntil, and
 * each view check is matched by a read of what the server stored, through notices() or the push
 * list. The write test passes the write screen's result back to the list by hand, and checks the
 * list's message count only after that.
 */
package kr.co.galdera.ddm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ExpandableListView;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.notice.WholesaleNoticeActivity;
import kr.co.galdera.ddm.notice.WholesaleNoticeWriteActivity;
import kr.co.galdera.ddm.setting.NoticeActivity;
import kr.co.galdera.ddm.setting.SettingActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** J44, J45, J47: mall notices and service notices through their screens. */
public class NoticeJobsTest extends SeedingTestBase {

    /**
     * The view under list_view is the pull-to-refresh list that listOf unwraps; the cast to
     * ExpandableListView holds for the notice screens and throws ClassCastException on any other
     * list.
     */
    static ExpandableListView expList(Activity a) {
        return (ExpandableListView) listOf(a, R.id.list_view);
    }

    /**
     * The business index goes as its own parameter here, while the insert below carries it inside
     * the payload. j44 reads index 0 because it wrote only one notice; j45 checks only the array's
     * length.
     */
    JSONArray notices(int shop) throws Exception {
        return new JSONObject(call("get_business_notice_list.do",
                "business_idx", "" + shop)).getJSONArray("data");
    }

    /** A notice as the write screen sends it (the payload URL-encoded as a whole). */
    void notice(int shop, String subject) throws Exception {
        // The content is always the subject plus a fixed suffix, which j45 uses to find the
        // expanded child row by its text.
        call("business_notice_insert.do", "payload", new JSONObject().put("business_idx", shop)
                .put("subject", subject).put("content", subject + " 내용").put("is_push", "n").toString());
    }

    @Test
    public void j44_writeNoticePushedToCustomers() throws Exception {
        // The buyer's request is set to "y" before sign-in, so the buyer already counts as the
        // shop's customer when the notice is written, and a push for it can be read at the end.
        int shop = join("shop1", "00", 1);
        int buyer = join("buyer1", "10", 1);
        setLink(shop, request(shop, buyer, memberIdx("buyer1")), "y");
        signInTo("shop1");
        Activity list = start(WholesaleNoticeActivity.class);
        // The count is loaded after the screen starts, so the test waits for 30 before writing;
        // otherwise the later 29 could not be told apart from a count that never loaded.
        waitUntil(() -> texts(list.findViewById(R.id.wholesale_notice_msg_count)).contains("남은 알림 메시지 : 30건"));

        click(list, R.id.wholesale_notice_write_btn);
        Activity write = follow(list);
        assertEquals(WholesaleNoticeWriteActivity.class, write.getClass());
        assertTrue(texts(write.findViewById(R.id.wholesale_notice_msg_count)).contains("남은 알림 메시지 : 30건"));
        type(write, R.id.wholesale_notice_subject_edittext, "휴무 안내");
        type(write, R.id.wholesale_notice_content_edittext, "내일은 쉽니다 & 모레 엽니다");
        // Checking all customers is what makes the server store is_push "y" and create the buyer's
        // push, both asserted below.
        write.findViewById(R.id.wholesale_notice_all_customer_checkbox).performClick();
        click(write, R.id.wholesale_notice_save_btn);
        waitUntil(write::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());

        // The write screen's result does not reach the list on its own here, so it is delivered
        // with receiveResult; the count then drops from 30 to 29, one message for this notice.
        shadowOf(list).receiveResult(write.getIntent(), Activity.RESULT_OK, null);
        waitUntil(() -> texts(list.findViewById(R.id.wholesale_notice_msg_count)).contains("남은 알림 메시지 : 29건"));
        ExpandableListView l = expList(list);
        assertTrue(texts(row(l, "휴무 안내")).size() > 1);
        JSONObject n = notices(shop).getJSONObject(0);
        // The '&' survives the round trip, which shows the content was not split as a separate
        // form field.
        assertEquals("내일은 쉽니다 & 모레 엽니다", n.getString("content"));
        assertEquals("y", n.getString("is_push"));
        // member_idx 0 and last_idx 0 read the buyer business's pushes from the start. Entry 0 is
        // this notice: type 4, and its subject as the name.
        JSONArray pushes = new JSONObject(call("get_push_list.do", "business_idx", "" + buyer, "member_idx", "0", "last_idx", "0"))
                .getJSONArray("data");
        assertEquals(4, pushes.getJSONObject(0).getInt("type"));
        assertEquals("휴무 안내", pushes.getJSONObject(0).getString("name"));
    }

    @Test
    public void j45_viewAndDeleteOwnNotices() throws Exception {
        int shop = join("shop1", "00", 1);
        notice(shop, "첫 공지");
        notice(shop, "둘째 공지");
        signInTo("shop1");
        Activity a = start(WholesaleNoticeActivity.class);
        ExpandableListView l = expList(a);
        // Both seeded notices must show as groups before any click, so later lookups by text do
        // not race the load.
        waitUntil(() -> l.getExpandableListAdapter().getGroupCount() == 2);
        android.view.View first = row(l, "첫 공지");
        // Clicking the group expands it; the child row then carries the content text that notice()
        // built.
        l.performItemClick(first, l.getPositionForView(first), 0);
        assertTrue(texts(row(l, "첫 공지 내용")).contains("첫 공지 내용"));

        // The delete button sits inside the group row, and performClick returns true only when a
        // click listener ran.
        assertTrue(row(l, "둘째 공지").findViewById(R.id.notice_delete).performClick());
        waitUntil(() -> l.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("삭제되었습니다.", lastToast());
        // row() lays the list out again, so null means the deleted group is gone from the view,
        // and the server now holds one notice.
        assertEquals(null, row(l, "둘째 공지"));
        assertEquals(1, notices(shop).length());
    }

    @Test
    public void j47_readServiceNotices() throws Exception {
        join("shop1", "00", 1);
        signInTo("shop1");
        Activity settings = start(SettingActivity.class);
        click(settings, R.id.notice);
        Activity a = follow(settings);
        assertEquals(NoticeActivity.class, a.getClass());
        ExpandableListView l = expList(a);
        // No service notices are seeded by this test, so the two groups are whatever the server
        // returns for that list.
        waitUntil(() -> l.getExpandableListAdapter().getGroupCount() == 2);
        android.view.View open = row(l, "서비스 오픈 안내");
        // Expanding the group adds a child row whose text is the notice's body.
        l.performItemClick(open, l.getPositionForView(open), 0);
        assertTrue(row(l, "도매와 소매를 잇는 거래 서비스를 시작합니다.") != null);
    }

    @Test
    public void checks_emptyNoticeSubjectOrContent() throws Exception {
        join("shop1", "00", 1);
        signInTo("shop1");
        Activity write = start(WholesaleNoticeWriteActivity.class);
        type(write, R.id.wholesale_notice_content_edittext, "내일은 쉽니다");
        // The first press has content but no subject, so the subject warning comes first.
        // refusedSend also asserts that no request dialog opened.
        assertEquals("제목을 입력해 주세요.", refusedSend(write, R.id.wholesale_notice_save_btn));
        type(write, R.id.wholesale_notice_subject_edittext, "휴무 안내");
        type(write, R.id.wholesale_notice_content_edittext, "");
        // With the subject filled and the content cleared, the content warning follows.
        assertEquals(write.getString(R.string.wholesale_notice_warning_content), refusedSend(write, R.id.wholesale_notice_save_btn));
        type(write, R.id.wholesale_notice_content_edittext, "내일은 쉽니다");
        write.findViewById(R.id.wholesale_notice_all_customer_checkbox).performClick();
        // With both fields filled and all customers checked, the save is still refused with the
        // count warning, and the screen stays open.
        assertEquals(write.getString(R.string.wholesale_notice_warning_count), refusedSend(write, R.id.wholesale_notice_save_btn));
        assertFalse(write.isFinishing());
    }
}
