/*
 * Exercises push delivery and the alarm list under Robolectric, against the server that the
 * AppTestBase helpers reach. receivePush hands a message to GCMIntentService. It checks the
 * activity the application starts next and the text of the dialog that activity shows, then
 * switches the alarm off in settings and checks that nothing starts. alarmListOpensTarget creates
 * a trade request on the server, opens the alarm list from the title bar and taps its row. It
 * checks the started intent and waits for the server to mark the push as read, then adds a second
 * request and refreshes the list. Before each push the application's started-activity queue is
 * cleared, so the next started activity can only come from that push.
 */
package kr.co.galdera.ddm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.widget.ListView;

import kr.co.galdera.ddm.bizcustomerlist.BizCustomerListActivity;
import kr.co.galdera.ddm.common.list.CommonListView;
import kr.co.galdera.ddm.main.CommonMenuPopup.MainMenu;
import kr.co.galdera.ddm.setting.SettingTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** J74 a push shown by the global dialog, J75 the alarm list and its targets. */
public class PushTest extends AppTestBase {

    /** Delivers a GCM message with the text to the app's GCMIntentService and lets it finish. */
    private static void push(String msg) {
        // The message text travels under the "msg" extra of an intent carrying the GCM receive
        // action.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", msg);
        // startCommand calls onStartCommand once with flags 0 and start id 1, and get hands back
        // the service instance so its shadow can be polled.
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1).get();
        // The helper returns only after the service has stopped itself, so callers can inspect
        // whatever the message started.
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void receivePush() {
        // the device's notification sound, which the dialog plays
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(500, 0));
        // The shop signs in before any push, since the push is meant for a signed-in member.
        join("shop1", "00", 1);
        Activity home = signIn("shop1");
        Application app = RuntimeEnvironment.getApplication();
        // Drops the activities started during sign-in, so the next started activity can only be
        // the one the push caused.
        shadowOf(app).clearNextStartedActivities();
        push("buyer1상회님이 주문했습니다.");
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(GlobalDialogActivity.class.getName(), shown.getComponent().getClassName());
        open(shown);
        // The dialog's text is gathered from the whole decor view, so the assertion holds wherever
        // the layout places the message.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("buyer1상회님이 주문했습니다."));

        // with the alarm switched off in settings, a push shows nothing
        Activity settings = SettingTest.menu(home, MainMenu.SETTING);
        // Receiving is on for the first push, so one click on the checkbox turns it off.
        click(settings, R.id.alarm_recv_chkbox);
        shadowOf(app).clearNextStartedActivities();
        push("buyer1상회님이 주문했습니다.");
        // A null here means the second push started no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void alarmListOpensTarget() throws Exception {
        // join returns the business index, which is the business_idx later passed to the server.
        int shop = join("shop1", "00", 1);
        int buyer = join("buyer1", "10", 1);
        // business_customer_insert needs the customer's member index as well as its business, and
        // login.do reports that index under data.idx.
        int buyerMember = new JSONObject(call("login.do", "payload", new JSONObject().put("id", "buyer1").put("pwd", PASSWORD)
                .toString())).getJSONObject("data").getInt("idx");
        // The request the shop sees in its alarm list comes from this insert.
        call("business_customer_insert.do", "payload", new JSONObject().put("business_idx", shop)
                .put("customer_business_idx", buyer).put("customer_member_idx", buyerMember).toString());

        Activity home = signIn("shop1");
        click(home, R.id.common_titlebar_alarm_btn);
        Activity alarms = follow(home);
        CommonListView<?> list = alarms.findViewById(R.id.list_view);
        // The list loads asynchronously, so the test polls until the single request row is there.
        waitUntil(() -> list.getCount() == 1);
        ListView rows = list.getRefreshableView();
        // Header views come before data rows in a ListView, so the first data row's position
        // equals the header count; with one header it is 1.
        int first = rows.getHeaderViewsCount();
        assertTrue(texts(rows.getAdapter().getView(first, null, rows)).contains("buyer1상회님이 거래를 신청했습니다."));

        // Passing the same value as position and id makes the click look like a tap on the first
        // data row.
        rows.performItemClick(rows.getAdapter().getView(first, null, rows), first, first);
        Intent target = shadowOf(alarms).getNextStartedActivity();
        assertEquals(BizCustomerListActivity.class.getName(), target.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the comparison instead of matching by
        // chance.
        assertEquals(buyer, target.getIntExtra("KEY_IDX", -1));
        assertTrue(target.hasExtra("KEY_FROM_WHOLESALE"));
        // Reading the alarm updates the server asynchronously, so the newest push is polled until
        // its checked field is "y".
        waitUntil(() -> {
            try {
                return new JSONObject(call("get_push_list.do", "business_idx", Integer.toString(shop), "member_idx", "1", "last_idx", "0"))
                        .getJSONArray("data").getJSONObject(0).getString("checked").equals("y");
            } catch (Exception e) {
                // JSON and call failures are checked exceptions, which the lambda cannot throw, so
                // they are rethrown unchecked.
                throw new RuntimeException(e);
            }
        });

        // a new request arrives; pulling the list down shows it
        int other = join("buyer2", "10", 1);
        int otherMember = new JSONObject(call("login.do", "payload", new JSONObject().put("id", "buyer2").put("pwd", PASSWORD)
                .toString())).getJSONObject("data").getInt("idx");
        call("business_customer_insert.do", "payload", new JSONObject().put("business_idx", shop)
                .put("customer_business_idx", other).put("customer_member_idx", otherMember).toString());
        // The refresh waits until the latest dialog has closed.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        pullDown(list);
        // The count is asserted straight after pullDown, so the reload is expected to be complete
        // by then.
        assertEquals(2, list.getCount());
    }
}
