/*
 * Drives the settings and my-page screens of a signed-in member under Robolectric and checks what
 * the screens show, what the server stores and what the local DbManager store holds. Each test
 * joins a member, signs in, and reaches a screen through menu() and open(), which click a control
 * and hand the started screen on through the base class's follow(). Photo steps go through
 * choose(): pickPicture() answers the gallery request, while camera() and photoAcrossRecreation()
 * register MediaScanner and replay the camera result to a recreated screen. Saves run
 * asynchronously, so they are awaited by polling the server or the local store.
 * leaveWhileUploading() steps the main looper one task at a time so a screen can be left after its
 * spinner shows but before the reply arrives.
 */
package kr.co.galdera.ddm.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import kr.co.galdera.ddm.AppTestBase;
import kr.co.galdera.ddm.MainActivity;
import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.dialog.CommonDialogLoadingType;
import kr.co.galdera.ddm.common.list.CommonListView;
import kr.co.galdera.ddm.dataset.response.BizDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.main.CommonMenuPopup.MainMenu;
import kr.co.galdera.ddm.main.wholesale.ProductAddActivity;
import kr.co.galdera.ddm.mypage.FavoriteProductActivity;
import kr.co.galdera.ddm.mypage.MyWroteOrderCommentActivity;
import kr.co.galdera.ddm.mypage.MyWroteProductCommentActivity;
import kr.co.galdera.ddm.mypage.OrderListActivity;
import kr.co.galdera.ddm.preferences.Preference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J63–J71 and my page: the settings screens reached from the title bar's menu. */
public class SettingTest extends AppTestBase {

    /** Opens a menu entry from the title bar's menu of the screen. */
    public static Activity menu(Activity screen, MainMenu item) {
        // Empties the application's queue of started activities, so an earlier start still queued
        // is not taken for the one this menu entry starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(screen, R.id.common_titlebar_menu_btn);
        // The popup's entries are looked up with the enum constant's ordinal as view id, so the
        // order of MainMenu must match the ids the popup gives its entries. performClick returns
        // false when the entry has no click listener, which fails the test here.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(item.ordinal()).performClick());
        return follow(screen);
    }

    /** Signs the member in and opens settings from the menu. */
    private Activity settings(String id) {
        // Goes through the home screen that signIn returns, so the settings screen is always
        // reached the way a member reaches it.
        return menu(signIn(id), MainMenu.SETTING);
    }

    private static Activity open(Activity screen, int button) {
        click(screen, button);
        return follow(screen);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the business record as the server holds it, from the "data" object of the
     * get_business_info.do reply, so tests can compare it with the local store.
     */
    private JSONObject business(int idx) throws Exception {
        return new JSONObject(call("get_business_info.do", "idx", Integer.toString(idx))).getJSONObject("data");
    }

    /**
     * Wraps the checked exceptions of business() so the lookup can be used in lambdas such as the
     * BooleanSupplier that leaveWhileUploading polls, which cannot throw them.
     */
    private String stored(int idx, String key) {
        try {
            return business(idx).getString(key);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Chooses an entry of the photo dialog (0 "사진찍기", 1 "앨범"); returns what the screen started. */
    private static IntentForResult choose(Activity screen, int position) {
        // The photo dialog's choices are the first ListView found depth-first in the dialog's
        // window.
        ListView choices = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The row is built from the adapter rather than taken from the list's children, so the
        // click does not depend on the list having been laid out; the position also serves as the
        // item id.
        choices.performItemClick(choices.getAdapter().getView(position, null, choices), position, position);
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /** The media store, which the platform has scan a camera's file: output; it gives the file back. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Treats arg as a file path and returns its file URI under EXTRA_STREAM; the method name
         * and extras are ignored.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * Returning true reports the provider as loaded; the other operations give no rows and
         * change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Chooses "사진찍기" in the photo dialog; returns the camera request. */
    private static IntentForResult camera(Activity screen) {
        // Registered under the media store's authority before the choice, so any media-store call
        // the screen makes after "사진찍기" reaches MediaScanner instead of finding no provider.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        return choose(screen, 0);
    }

    /** Chooses "앨범" in the photo dialog and returns a picture to the screen, as the gallery does. */
    private static void pickPicture(Activity screen) throws Exception {
        Intent pick = choose(screen, 1).intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked picture is a 40 by 30 PNG written into the app's cache directory.
        File file = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png"));
        // Delivers RESULT_OK with the file's URI as data, matched to the request code the screen
        // used for the pick.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static File picture(File file) throws Exception {
        // Creates the folder the camera's output path names; the result is not checked because the
        // folder may already exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect; any valid image of 40 by 30
            // pixels serves.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Takes a photo with "사진찍기" while the system recreates the screen behind the camera, and
     * hands the photo to the new screen.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> photoAcrossRecreation(ActivityController<T> screen) throws Exception {
        IntentForResult camera = camera(screen.get());
        // Writes the photo where the screen's EXTRA_OUTPUT points, as a camera app would before
        // returning.
        picture(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        Bundle state = new Bundle();
        // Runs the lifecycle the system uses when it kills a screen behind another app, keeping
        // only what the screen saved into state.
        screen.pause().stop().saveInstanceState(state).destroy();
        // A fresh instance of the same class is set up from the saved state; the cast is unchecked
        // because getClass() loses T.
        ActivityController<T> again = Robolectric.buildActivity((Class<T>) screen.get().getClass()).setup(state);
        // No data intent comes back, so the new screen can find the photo only through the output
        // location it restored from state.
        shadowOf(again.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        return again;
    }

    /**
     * Leaves the screen with Back once its upload has reached the server and shown the spinner.
     * The upload must have been started without idling the main looper since.
     */
    private static void leaveWhileUploading(ActivityController<?> screen, BooleanSupplier stored) throws Exception {
        // The server is polled from the test thread for up to 15 seconds without idling the main
        // looper, so the upload's reply stays queued.
        long end = System.currentTimeMillis() + 15000;
        while (!stored.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        // the upload's start is queued before its reply, so the spinner shows before the reply is handled
        while (!(ShadowDialog.getLatestDialog() instanceof CommonDialogLoadingType && ShadowDialog.getLatestDialog().isShowing())) {
            // If the looper runs dry before the spinner shows, the upload never showed one and the
            // test fails here.
            assertFalse("no spinner", shadowOf(Looper.getMainLooper()).isIdle());
            // Exactly one task is run each time, so the loop stops as soon as the spinner shows
            // and the reply is still unhandled.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Finishing and destroying the screen before the reply is handled makes the reply reach a
        // destroyed screen; callers then wait for it to land in the local store.
        screen.get().finish();
        screen.pause().stop().destroy();
    }

    /**
     * Depth-first search that returns the first ListView in pre-order, or null when the tree holds
     * none.
     */
    private static View find(View v) {
        if (v instanceof ListView) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i));
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    public void openSettings() {
        // A member joined with "10" sees account management but neither bank accounts nor partner
        // login; members joined with "00" in the other tests open the bank accounts screen.
        join("buyer1", "10", 1);
        Activity settings = settings("buyer1");
        assertTrue(settings instanceof SettingActivity);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.my_info_mgr).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.my_account).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.partner_login).getVisibility());
    }

    @Test
    public void editMyAccountInfo() throws Exception {
        int biz = join("shop1", "00", 1);
        Activity info = open(settings("shop1"), R.id.my_info_mgr);
        assertEquals("shop1", text(info, R.id.user_id));
        type(info, R.id.password, "abcdef");
        type(info, R.id.re_password, "abcdef");
        type(info, R.id.first_number, "0298765432");
        type(info, R.id.address, "서울 종로구");
        click(info, R.id.save);
        // Saving is asynchronous, so the test waits for the local address; the phone number is
        // then expected in the same saved record.
        waitUntil(() -> "서울 종로구".equals(DbManager.getInstance().getBusinessDataSet(info).getCorporateAddr()));
        assertEquals("0298765432", DbManager.getInstance().getBusinessDataSet(info).getCorporateTelNum());
        assertEquals("서울 종로구", business(biz).getString("addr"));
        assertEquals("0298765432", business(biz).getString("tel_num"));
        // A login with the new password succeeding shows the password change reached the server.
        String login = call("login.do", "payload", new JSONObject().put("id", "shop1").put("pwd", "abcdef").toString());
        assertEquals("success", new JSONObject(login).getString("result"));
    }

    @Test
    public void changeBusinessBackground() throws Exception {
        int biz = join("shop1", "00", 1);
        Activity info = open(settings("shop1"), R.id.my_info_mgr);
        type(info, R.id.address, "부산 해운대구");
        click(info, R.id.biz_background_btn);
        pickPicture(info);
        // First waits for the server to store any background path, then for the local store to
        // hold that same path.
        waitUntil(() -> !stored(biz, "bg_img").isEmpty());
        // the new image's path is kept; the address typed but not saved is neither stored nor undone
        waitUntil(() -> stored(biz, "bg_img").equals(DbManager.getInstance().getBusinessDataSet(info).getString(BizDataSet.Element.bg_img)));
        // "서울 중구" is the address the member had before typing, the same value accountScreenChecks
        // finds after its failed saves.
        assertEquals("서울 중구", DbManager.getInstance().getBusinessDataSet(info).getCorporateAddr());
        assertEquals("부산 해운대구", text(info, R.id.address));
    }

    @Test
    public void backgroundPhotoAcrossRecreationAndLeaving() throws Exception {
        int biz = join("shop1", "00", 1);
        signIn("shop1");
        // Built directly rather than through the menu, so the test holds the controller it needs
        // to drive the screen's lifecycle.
        ActivityController<MyInfoMgrActivity> before = Robolectric.buildActivity(MyInfoMgrActivity.class).setup();
        click(before.get(), R.id.biz_background_btn);
        ActivityController<MyInfoMgrActivity> info = photoAcrossRecreation(before);
        // the new screen uploads the photo; leaving it before the reply crashes nothing
        leaveWhileUploading(info, () -> !stored(biz, "bg_img").isEmpty());
        // The reply was still applied to the local store although the screen had been destroyed.
        waitUntil(() -> stored(biz, "bg_img").equals(DbManager.getInstance().getBusinessDataSet(info.get()).getString(BizDataSet.Element.bg_img)));
    }

    @Test
    public void businessAuthentication() throws Exception {
        int biz = join("shop1", "00", 1);
        Activity home = signIn("shop1");
        // Before approval, adding a product is refused with a toast instead of starting
        // ProductAddActivity.
        click(home, R.id.common_titlebar_plus_btn);
        assertEquals("사업자 인증 후 이용할 수 있습니다.", lastToast());

        Activity auth = open(menu(home, MainMenu.SETTING), R.id.svc_provider_auth);
        assertEquals("미인증", text(auth, R.id.auth_status));
        click(auth, R.id.auth_img);
        pickPicture(auth);
        click(auth, R.id.confirm_btn);
        // "i" is the approval value both the local store and the server hold once the request is
        // sent.
        waitUntil(() -> "i".equals(DbManager.getInstance().getBusinessDataSet(auth).getApproval()));
        assertEquals("요청이 완료되었습니다.", lastToast());
        assertEquals("i", business(biz).getString("approval"));

        server.approveBusiness(biz);
        // Signing in again takes the approval the server now holds; the queue is then cleared so
        // only the plus button's start is read.
        home = signIn("shop1");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(home, R.id.common_titlebar_plus_btn);
        assertEquals(ProductAddActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        Activity status = open(menu(home, MainMenu.SETTING), R.id.svc_provider_auth);
        assertEquals("인증완료", text(status, R.id.auth_status));
        // Once approved, the confirm button is hidden and no new request can be made.
        assertEquals(View.GONE, status.findViewById(R.id.confirm_btn).getVisibility());
    }

    @Test
    public void authPhotoAcrossRecreationAndLeaving() throws Exception {
        int biz = join("shop1", "00", 1);
        signIn("shop1");
        ActivityController<ServiceProviderAuthActivity> before = Robolectric.buildActivity(ServiceProviderAuthActivity.class).setup();
        click(before.get(), R.id.auth_img);
        ActivityController<ServiceProviderAuthActivity> auth = photoAcrossRecreation(before);
        // the new screen requests with the photo; leaving it before the reply crashes nothing
        assertTrue(auth.get().findViewById(R.id.confirm_btn).performClick());
        // The supplier polls the server for the "i" approval that the confirm click's request
        // sets.
        leaveWhileUploading(auth, () -> "i".equals(stored(biz, "approval")));
        waitUntil(() -> "i".equals(DbManager.getInstance().getBusinessDataSet(auth.get()).getApproval()));
    }

    @Test
    public void cancelledCameraSendsNoRequest() throws Exception {
        join("shop1", "00", 1);
        Activity auth = open(settings("shop1"), R.id.svc_provider_auth);
        click(auth, R.id.auth_img);
        // The camera returns RESULT_CANCELED with no data, so the screen has no photo when confirm
        // is clicked.
        shadowOf(auth).receiveResult(camera(auth).intent, Activity.RESULT_CANCELED, null);
        int toasts = ShadowToast.shownToastCount();
        // no photo, so no request: only the one with the picked picture reports its completion
        click(auth, R.id.confirm_btn);
        click(auth, R.id.auth_img);
        pickPicture(auth);
        click(auth, R.id.confirm_btn);
        waitUntil(() -> "i".equals(DbManager.getInstance().getBusinessDataSet(auth).getApproval()));
        // Had the first confirm sent a request or shown its own toast, the count would exceed
        // toasts + 1.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void bankAccounts() throws Exception {
        int biz = join("shop1", "00", 1);
        Activity accounts = open(settings("shop1"), R.id.my_account);
        type(accounts, R.id.account_bank_name, "국민은행");
        type(accounts, R.id.account_name, "홍길동");
        type(accounts, R.id.account_number, "123-45-6789");
        click(accounts, R.id.confirm_btn);
        CommonListView<?> list = accounts.findViewById(R.id.list_view);
        // The CommonListView wraps a plain ListView, whose adapter counts header rows before the
        // data rows.
        ListView rows = list.getRefreshableView();
        waitUntil(() -> list.getCount() == 1);
        // Position getHeaderViewsCount() is therefore the first account row; with one header it is
        // position 1.
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        // The holder's name is shown wrapped in parentheses, so "홍길동" appears as "(홍길동)".
        assertTrue(texts(row).containsAll(List.of("국민은행", "(홍길동)", "123-45-6789")));
        JSONObject stored = new JSONObject(call("business_account_list.do", "business_idx", Integer.toString(biz)))
                .getJSONArray("data").getJSONObject(0);
        assertEquals("홍길동", stored.getString("name"));
        assertEquals("국민은행", stored.getString("bank_name"));

        // Deletes through the button of that same row view, so the adapter's delete listener is
        // what is exercised.
        assertTrue(row.findViewById(R.id.delete_btn).performClick());
        waitUntil(() -> list.getCount() == 0);
        assertEquals(0, new JSONObject(call("business_account_list.do", "business_idx", Integer.toString(biz)))
                .getJSONArray("data").length());
    }

    @Test
    public void alarmAndDoNotDisturb() throws Exception {
        join("shop1", "00", 1);
        Activity settings = settings("shop1");
        // One click turns alarms off, so they start out on; the preference is set at once, while
        // the server follows later.
        click(settings, R.id.alarm_recv_chkbox);
        assertFalse(Preference.getAlarmCheckBox(settings));
        // The server's push setting is read back through a login reply, whose "data.push" becomes
        // "n" once the change arrives.
        waitUntil(() -> {
            try {
                return "n".equals(new JSONObject(call("login.do", "payload", new JSONObject().put("id", "shop1")
                        .put("pwd", PASSWORD).toString())).getJSONObject("data").getString("push"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        click(settings, R.id.do_not_disturb_chkbox);
        // Do-not-disturb starts out off, since one click turns it on.
        assertTrue(Preference.getDoNotDisturbCheckBox(settings));
        click(settings, R.id.start_time);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 23 hours and 5 minutes are stored and shown as "23:05", with the minute padded to two
        // digits.
        picker.updateTime(23, 5);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals("23:05", Preference.getDoNotDisturbStartTime(settings));
        assertEquals("23:05", text(settings, R.id.start_time));
    }

    @Test
    public void appVersion() {
        join("shop1", "00", 1);
        Activity version = open(settings("shop1"), R.id.app_ver);
        // Both the latest and the current version read V.1.0, so neither screen line signals an
        // update.
        assertEquals("최신 버전 V.1.0", text(version, R.id.recent_ver));
        assertEquals("현재 버전 V.1.0", text(version, R.id.current_ver));
    }

    @Test
    public void contactSupportAndTerms() {
        join("shop1", "00", 1);
        Activity settings = settings("shop1");
        click(settings, R.id.qna);
        // The screen starts a chooser, and the mail intent is the one wrapped in its EXTRA_INTENT.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("DDM24 문의입니다.", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        Activity terms = open(settings, R.id.service_usage);
        // The terms text is filled in asynchronously, so the test waits for its heading instead of
        // reading it at once.
        waitUntil(() -> text(terms, R.id.service_usage_textview).startsWith("서비스 이용약관"));
    }

    @Test
    public void logOut() {
        join("shop1", "00", 1);
        Activity settings = settings("shop1");
        click(settings, R.id.logout);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // With both CLEAR_TASK and NEW_TASK, MainActivity starts in a fresh task and the signed-in
        // screens are dropped.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(settings.isFinishing());
        // After logout the local store holds member index -1 and no access token, and auto login
        // is off.
        assertEquals(-1, DbManager.getInstance().getUserMemberIdx(settings));
        assertNull(DbManager.getInstance().getAccessToken(settings));
        assertFalse(Preference.getAutoLogin(settings));
    }

    @Test
    public void myPageOpensItsLists() {
        join("buyer1", "10", 1);
        Activity myPage = menu(signIn("buyer1"), MainMenu.MYPAGE);
        // The same my-page screen opens each list in turn, and each click must start the expected
        // activity.
        assertTrue(open(myPage, R.id.favorite_product) instanceof FavoriteProductActivity);
        assertTrue(open(myPage, R.id.order_detail) instanceof OrderListActivity);
        assertTrue(open(myPage, R.id.my_wrote_product_comment) instanceof MyWroteProductCommentActivity);
        assertTrue(open(myPage, R.id.my_wrote_order_comment) instanceof MyWroteOrderCommentActivity);
    }

    @Test
    public void accountScreenChecks() throws Exception {
        int biz = join("shop1", "00", 1);
        Activity settings = settings("shop1");
        Activity info = open(settings, R.id.my_info_mgr);
        type(info, R.id.password, "abcdef");
        type(info, R.id.re_password, "abcdeg");
        click(info, R.id.save);
        // The checks run in a fixed order: password match, then address, then phone number; each
        // failing save shows its own toast.
        assertEquals("비밀번호가 일치하지 않습니다.", lastToast());
        type(info, R.id.re_password, "abcdef");
        type(info, R.id.address, "");
        click(info, R.id.save);
        assertEquals("주소를 입력해 주세요.", lastToast());
        type(info, R.id.address, "서울 종로구");
        type(info, R.id.first_number, "");
        click(info, R.id.save);
        assertEquals("사업장 전화번호를 입력해 주세요.", lastToast());
        // Every save failed, so the old password still applies: logging in with "abcdef" gives
        // err_missmatch and the address stays "서울 중구".
        String login = call("login.do", "payload", new JSONObject().put("id", "shop1").put("pwd", "abcdef").toString());
        assertEquals("err_missmatch", new JSONObject(login).getString("code"));
        assertEquals("서울 중구", business(biz).getString("addr"));

        Activity accounts = open(settings, R.id.my_account);
        // Account fields are checked in the order holder, bank name, number, whatever order they
        // are filled in.
        click(accounts, R.id.confirm_btn);
        assertEquals("예금주를 입력해 주세요.", lastToast());
        type(accounts, R.id.account_name, "홍길동");
        click(accounts, R.id.confirm_btn);
        assertEquals("은행명을 입력해 주세요.", lastToast());
        type(accounts, R.id.account_bank_name, "국민은행");
        click(accounts, R.id.confirm_btn);
        assertEquals("계좌번호를 입력해 주세요.", lastToast());
        // No incomplete account reaches the server.
        assertEquals(0, new JSONObject(call("business_account_list.do", "business_idx", Integer.toString(biz)))
                .getJSONArray("data").length());
    }
}
