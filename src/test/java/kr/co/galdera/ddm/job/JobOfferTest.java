/*
 * Drives the job-offer screens reached from the home title bar. seedOffer posts offers through
 * insert_recruit.do, and offers reads the server's list back to check what the screens sent.
 * openList opens the list and waits for a given row count, and openRow taps a row and waits until
 * the detail screen is filled. The tests browse, resume the list, read a detail and dial, post,
 * edit and delete the member's own offer, and check the failure toasts when the offer has already
 * gone from the server. Dialog buttons are found by their label with a depth-first search of the
 * dialog's views.
 */
package kr.co.galdera.ddm.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import kr.co.galdera.ddm.AppTestBase;
import kr.co.galdera.ddm.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J59–J62: job offers from the title bar's job icon, against the replacement server. */
public class JobOfferTest extends AppTestBase {

    /** Posts an offer for the business through the server, as the edit screen sends it. */
    private void seedOffer(int businessIdx, String title, int employType) throws Exception {
        // Apart from business, title and employ type, every offer carries the same phone,
        // experience, end date, detail and gender; the dial and gender assertions rely on these.
        call("insert_recruit.do", "payload", new JSONObject().put("business_idx", businessIdx).put("title", title)
                .put("business_tel", "0212345678").put("experience", "경력").put("end_dt", "2030-01-31")
                .put("detail", "성실한 분").put("employ_type", employType).put("gender", 1).toString());
    }

    /** Joins the member and returns the id to sign in with. */
    private String joinAndId(String id, String memType) {
        join(id, memType, 1);
        return id;
    }

    private JSONArray offers() throws Exception {
        // last_idx "0" reads from the start of the list, and index 0 is the latest offer posted.
        return new JSONObject(call("get_recruit_list.do", "last_idx", "0")).getJSONArray("data");
    }

    /** Opens the job list from the home screen's job icon and waits for its rows. */
    private static ListView openList(Activity home, int rows) {
        click(home, R.id.common_titlebar_job_btn);
        Activity list = follow(home);
        ListView lv = list.findViewById(R.id.listview);
        // Only the adapter's row count shows that loading is done, so the caller passes the number
        // of rows the server should return.
        waitUntil(() -> lv.getAdapter().getCount() == rows);
        return lv;
    }

    /** Taps the row and opens the detail screen it starts, once its fields are filled. */
    private static Activity openRow(ListView lv, int position) {
        // The adapter has no header here, so the row's position is used as both the position and
        // the id.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        // The list view's context is the list activity, and follow yields the detail screen it
        // started.
        Activity detail = follow((Activity) lv.getContext());
        // The gender field is filled only after the detail arrives, so an empty one means the
        // screen is still loading.
        waitUntil(() -> ((TextView) detail.findViewById(R.id.store_gender)).length() > 0);
        return detail;
    }

    private static void clickDialogButton(String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        // performClick returns false when the found button has no listener, so the assert also
        // proves the button responds.
        assertTrue(find(d.getWindow().getDecorView(), label).performClick());
    }

    /**
     * Returns the first Button, in depth-first order, whose text equals the label exactly.
     */
    private static View find(View v, String label) {
        if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) {
                    return f;
                }
            }
        }
        // Null means no button in this subtree matched, and the search moves on to the next
        // sibling.
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void browseJobOffers() throws Exception {
        int biz = join("shop1", "00", 1);
        seedOffer(biz, "매장 직원", 0);
        seedOffer(biz, "재단사", 1);
        ListView lv = openList(signIn(joinAndId("buyer1", "10")), 2);
        // The first row is the second offer seeded, with its experience shown in brackets before
        // the title.
        assertTrue(texts(lv.getAdapter().getView(0, null, lv)).containsAll(List.of("shop1상회", "[경력]재단사", "2030-01-31")));
    }

    @Test
    public void returnToJobOffers() throws Exception {
        seedOffer(join("shop1", "00", 1), "매장 직원", 0);
        ListView lv = openList(signIn(joinAndId("buyer1", "10")), 1);
        Instrumentation in = new Instrumentation();
        // Pausing and resuming through Instrumentation runs the list's lifecycle callbacks without
        // the activity controller.
        in.callActivityOnPause((Activity) lv.getContext());
        in.callActivityOnResume((Activity) lv.getContext());
        // the list lays out again before the reloaded rows arrive (moved, same size: no new measure)
        lv.layout(lv.getLeft(), lv.getTop() + 1, lv.getRight(), lv.getBottom() + 1);
        // After the resume reload the list must still hold exactly one row, not a duplicate.
        waitUntil(() -> lv.getAdapter().getCount() == 1);
    }

    @Test
    public void readJobOffer() throws Exception {
        int biz = join("shop1", "00", 1);
        seedOffer(biz, "매장 직원", 0);
        Activity detail = openRow(openList(signIn(joinAndId("buyer1", "10")), 1), 0);
        assertEquals("shop1상회", text(detail, R.id.store_name));
        // These assertions show the mapping: employ_type 0 is displayed as 정규직 and gender 1 as 남자.
        assertEquals("정규직", text(detail, R.id.store_type));
        assertEquals("남자", text(detail, R.id.store_gender));
        // The edit and delete buttons stay hidden for a viewer who does not own the offer.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_layer).getVisibility());
        // the phone dials
        assertTrue(detail.findViewById(R.id.store_tel).performClick());
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());
    }

    @Test
    public void postJobOffer() throws Exception {
        join("shop1", "00", 1);
        Activity home = signIn("shop1");
        click(home, R.id.common_titlebar_job_btn);
        Activity list = follow(home);
        click(list, R.id.common_titlebar_plus_btn);
        Activity edit = follow(list);
        type(edit, R.id.store_title, "판매 직원");
        type(edit, R.id.detail, "주 5일");
        // Choosing the second type button is what makes the server store employ_type 1.
        edit.findViewById(R.id.store_type_2).performClick();
        click(edit, R.id.btn_request);
        // The edit screen closes only after the server accepts the offer, so the toast is checked
        // after it finishes.
        waitUntil(edit::isFinishing);
        assertEquals("구인공고가 등록되었습니다.", lastToast());
        JSONObject offer = offers().getJSONObject(0);
        assertEquals("판매 직원", offer.getString("title"));
        assertEquals(1, offer.getInt("employ_type"));
        assertEquals("shop1상회", offer.getString("business_name"));
    }

    @Test
    public void editAndDeleteOwnJobOffer() throws Exception {
        int biz = join("shop1", "00", 1);
        seedOffer(biz, "매장 직원", 1);
        Activity home = signIn("shop1");
        Activity detail = openRow(openList(home, 1), 0);
        // The owner sees the edit and delete buttons.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_layer).getVisibility());
        click(detail, R.id.btn_edit);
        Activity edit = follow(detail);
        waitUntil(() -> text(edit, R.id.store_title).equals("매장 직원"));
        // The edit screen fills the form from the offer, so gender 1 preselects the male button.
        assertTrue(((RadioButton) edit.findViewById(R.id.store_male)).isChecked());
        type(edit, R.id.store_title, "매장 관리자");
        click(edit, R.id.btn_request);
        waitUntil(edit::isFinishing);
        assertEquals("구인공고가 수정되었습니다.", lastToast());
        JSONObject offer = offers().getJSONObject(0);
        assertEquals("매장 관리자", offer.getString("title"));
        // Only the title changed, so the employ type seeded as 1 comes back unchanged.
        assertEquals(1, offer.getInt("employ_type"));

        // Going back through the home icon opens a fresh list and detail, so the delete acts on
        // the edited offer.
        detail = openRow(openList(home, 1), 0);
        click(detail, R.id.btn_delete);
        // Delete asks for confirmation first; the click on 확인 sends it.
        clickDialogButton("확인");
        waitUntil(detail::isFinishing);
        assertEquals("구인공고가 삭제되었습니다.", lastToast());
        assertEquals(0, offers().length());
    }

    @Test
    public void jobOfferFailures() throws Exception {
        int biz = join("shop1", "00", 1);
        seedOffer(biz, "매장 직원", 0);
        Activity home = signIn("shop1");
        Activity detail = openRow(openList(home, 1), 0);
        click(detail, R.id.btn_edit);
        Activity edit = follow(detail);
        waitUntil(() -> text(edit, R.id.store_title).equals("매장 직원"));
        // The edit screen stays open while a second detail screen is opened, and then the offer is
        // deleted directly on the server, so both later actions find it gone.
        detail = openRow(openList(home, 1), 0);
        call("delete_recruit_info.do", "idx", Integer.toString(offers().getJSONObject(0).getInt("idx")));

        click(detail, R.id.btn_delete);
        clickDialogButton("확인");
        waitUntil(() -> "삭제에 실패했습니다.".equals(lastToast()));
        // A failed delete shows its toast and leaves the detail screen open.
        assertFalse(detail.isFinishing());
        click(edit, R.id.btn_request);
        waitUntil(() -> "수정에 실패했습니다.".equals(lastToast()));
        // Saving the edit of the removed offer fails too, and the edit screen stays open.
        assertFalse(edit.isFinishing());
    }
}
