/*
 * Drives membership sign-up from the login screen through its fragment steps. The steps are sale
 * type, then the address (wholesale) or the retail position and shop, then the president's
 * details, and finally phone and terms. Helpers fill each step's fields and press the shared
 * confirm button. step reports which fragment occupies join_fragment_area, so tests can check that
 * rejected input keeps the flow on the same step. A finished join is checked by the home activity
 * it starts and by reading the new business back from the test server, using the business idx
 * saved in DbManager.
 */
package kr.co.galdera.ddm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioButton;

import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.main.retail.BuyerMainActivity;
import kr.co.galdera.ddm.main.wholesale.SellerMainActivity;
import kr.co.galdera.ddm.membership.JoinAddressFragment;
import kr.co.galdera.ddm.membership.JoinMemberShipActivity;
import kr.co.galdera.ddm.membership.JoinMemberSaleTypeFragment;
import kr.co.galdera.ddm.membership.JoinPresidentFragment;
import kr.co.galdera.ddm.membership.JoinRetailPositionFragment;
import kr.co.galdera.ddm.membership.JoinRetailPresidentFragment;
import kr.co.galdera.ddm.setting.TermActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J08–J10, J12: joining as a wholesale or retail president from the login screen. */
public class JoinJobsTest extends AppTestBase {

    /**
     * Set by openJoin and kept so the wholesale test can deliver a later Intent to this same login
     * instance. Tests that build the join activity directly leave it unused.
     */
    private ActivityController<MainActivity> login;

    /** Opens the join screen from the login screen's membership button. */
    private JoinMemberShipActivity openJoin() {
        // Clears the application's queue of started activities, so leftovers from earlier starts
        // are not taken for the join screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        login = Robolectric.buildActivity(MainActivity.class).setup();
        click(login.get(), R.id.activity_login_btn_membership);
        // follow returns the activity that the membership button started, cast to the join screen.
        return (JoinMemberShipActivity) follow(login.get());
    }

    private static Class<?> step(JoinMemberShipActivity join) {
        // Throws if the container holds no fragment, for example before the activity is set up.
        return join.getSupportFragmentManager().findFragmentById(R.id.join_fragment_area).getClass();
    }

    /**
     * Checking the radio button directly skips the click, but it leaves the button checked when
     * confirm is pressed.
     */
    private static void choose(Activity a, int radio) {
        ((RadioButton) a.findViewById(radio)).setChecked(true);
    }

    private static void president(Activity a, String corp1, String corp2, String corp3, String id, String pw, String check) {
        // The company name is the id followed by 상회, so every joined company gets a distinct name.
        type(a, R.id.fragment_join_president_corpor_name, id + "상회");
        type(a, R.id.fragment_join_president_corpor_number1, corp1);
        type(a, R.id.fragment_join_president_corpor_number2, corp2);
        // The business number is entered in three parts that the app joins. The parts 123, 45 and
        // 67890 become corporate_num 1234567890.
        type(a, R.id.fragment_join_president_corpor_number3, corp3);
        type(a, R.id.fragment_join_president_name, "홍길동");
        type(a, R.id.fragment_join_president_id, id);
        type(a, R.id.fragment_join_president_pw, pw);
        type(a, R.id.fragment_join_president_pw_check, check);
    }

    private static void phoneAndTerms(Activity a, String phone, boolean agree) {
        type(a, R.id.fragment_join_membership_phonenum, phone);
        ((CheckBox) a.findViewById(R.id.fragment_join_membership_term_checkbox)).setChecked(agree);
    }

    /** Goes from the sale type to the filled phone step of a wholesale president. */
    private JoinMemberShipActivity wholesaleToPhone(String id) {
        // Takes three confirms: sale type to address, address to president, and president to the
        // phone step.
        JoinMemberShipActivity join = openJoin();
        choose(join, R.id.fragment_join_saletype_wholesale);
        click(join, R.id.fragment_confirm_btn);
        type(join, R.id.fragment_join_president_address, "서울 중구 을지로");
        click(join, R.id.fragment_confirm_btn);
        president(join, "123", "45", "67890", id, "abc123", "abc123");
        click(join, R.id.fragment_confirm_btn);
        return join;
    }

    private JSONObject business(Activity home) throws Exception {
        // Reads the business idx that the app stored locally after joining, which ties the check
        // to the account this run created.
        int idx = DbManager.getInstance().getUserBusinessIdx(home);
        return new JSONObject(call("get_business_info.do", "idx", String.valueOf(idx))).getJSONObject("data");
    }

    @Test
    public void saleTypeLeadsToItsNextStep() {
        JoinMemberShipActivity join = openJoin();
        // Confirming with no sale type chosen leaves the flow on the sale type step.
        click(join, R.id.fragment_confirm_btn);
        assertEquals(JoinMemberSaleTypeFragment.class, step(join));

        choose(join, R.id.fragment_join_saletype_retail);
        click(join, R.id.fragment_confirm_btn);
        assertEquals(JoinRetailPositionFragment.class, step(join));

        // Pops back to the sale type step before trying the other choice.
        join.getSupportFragmentManager().popBackStackImmediate();
        choose(join, R.id.fragment_join_saletype_wholesale);
        click(join, R.id.fragment_confirm_btn);
        assertEquals(JoinAddressFragment.class, step(join));
    }

    @Test
    public void joinAsWholesalePresident() throws Exception {
        JoinMemberShipActivity join = wholesaleToPhone("whole1");
        phoneAndTerms(join, "0212345678", true);
        click(join, R.id.fragment_confirm_btn);

        Activity home = follow(join);
        assertEquals(SellerMainActivity.class, home.getClass());
        // the join screen also tells the login screen beneath it to close
        Intent toLogin;
        // The join screen starts more than one activity. The loop skips them until it reaches the
        // one aimed at the login screen, and throws if it runs out.
        do {
            toLogin = shadowOf(join).getNextStartedActivity();
        } while (!MainActivity.class.getName().equals(toLogin.getComponent().getClassName()));
        // Delivering that Intent to the kept login activity must make it finish.
        login.newIntent(toLogin);
        assertTrue(login.get().isFinishing());
        JSONObject biz = business(home);
        assertEquals("1234567890", biz.getString("corporate_num"));
        assertEquals("서울 중구 을지로", biz.getString("addr"));
        assertEquals("0212345678", biz.getString("tel_num"));
    }

    @Test
    public void joinAsOnlineRetailPresident() throws Exception {
        JoinMemberShipActivity join = openJoin();
        choose(join, R.id.fragment_join_saletype_retail);
        click(join, R.id.fragment_confirm_btn);
        choose(join, R.id.fragment_join_retail_position_online);
        click(join, R.id.fragment_confirm_btn);
        type(join, R.id.fragment_join_president_address, "서울 종로");
        type(join, R.id.fragment_join_president_site_name, "온라인샵");
        type(join, R.id.fragment_join_president_site_address, "shop.example");
        click(join, R.id.fragment_confirm_btn);
        president(join, "111", "22", "33333", "retail1", "abc123", "abc123");
        click(join, R.id.fragment_confirm_btn);
        phoneAndTerms(join, "01055556666", true);
        click(join, R.id.fragment_confirm_btn);

        Activity home = follow(join);
        assertEquals(BuyerMainActivity.class, home.getClass());
        JSONObject biz = business(home);
        // The online position is stored as on_offline 0, together with the site name and URL.
        assertEquals(0, biz.getInt("on_offline"));
        assertEquals("온라인샵", biz.getString("site_name"));
        assertEquals("shop.example", biz.getString("site_url"));
    }

    @Test
    public void retailStepsSurviveRecreation() throws Exception {
        // each step is shown when the activity is recreated (as on rotation), with what was entered before it
        ActivityController<JoinMemberShipActivity> c = Robolectric.buildActivity(JoinMemberShipActivity.class).setup();
        choose(c.get(), R.id.fragment_join_saletype_retail);
        click(c.get(), R.id.fragment_confirm_btn);
        choose(c.get(), R.id.fragment_join_retail_position_online);
        click(c.get(), R.id.fragment_confirm_btn);
        // Recreating the activity must restore the retail shop step that follows the position
        // choice.
        JoinMemberShipActivity join = c.recreate().get();
        assertEquals(JoinRetailPresidentFragment.class, step(join));
        type(join, R.id.fragment_join_president_address, "서울 종로");
        type(join, R.id.fragment_join_president_site_name, "온라인샵");
        type(join, R.id.fragment_join_president_site_address, "shop.example");
        click(join, R.id.fragment_confirm_btn);
        // Recreating again after the shop step must land on the president step, still keeping the
        // shop data. The data reaches the server, as the final check shows.
        JoinMemberShipActivity again = c.recreate().get();
        assertEquals(JoinPresidentFragment.class, step(again));
        president(again, "111", "22", "33333", "retail2", "abc123", "abc123");
        click(again, R.id.fragment_confirm_btn);
        phoneAndTerms(again, "01055556666", true);
        click(again, R.id.fragment_confirm_btn);
        JSONObject biz = business(follow(again));
        assertEquals("온라인샵", biz.getString("site_name"));
        assertEquals("서울 종로", biz.getString("addr"));
    }

    @Test
    public void presidentStepChecks() {
        JoinMemberShipActivity join = openJoin();
        choose(join, R.id.fragment_join_saletype_wholesale);
        click(join, R.id.fragment_confirm_btn);
        // Confirming with an empty address gives the empty-text warning and stays on the address
        // step.
        click(join, R.id.fragment_confirm_btn);
        assertEquals(join.getString(R.string.join_warning_empty_text), lastToast());
        type(join, R.id.fragment_join_president_address, "서울 중구");
        click(join, R.id.fragment_confirm_btn);

        // An empty id is rejected as empty text.
        president(join, "123", "45", "67890", "", "abc123", "abc123");
        click(join, R.id.fragment_confirm_btn);
        assertEquals(join.getString(R.string.join_warning_empty_text), lastToast());

        // The middle business-number part has one digit instead of two, which triggers the length
        // warning.
        president(join, "123", "4", "67890", "whole2", "abc123", "abc123");
        click(join, R.id.fragment_confirm_btn);
        assertEquals(join.getString(R.string.join_warning_biznumber_length_text), lastToast());

        // A five-character password is rejected as too short. Six characters pass, as abc123 does
        // elsewhere.
        president(join, "123", "45", "67890", "whole2", "abc12", "abc12");
        click(join, R.id.fragment_confirm_btn);
        assertEquals(join.getString(R.string.join_warning_not_short_pw), lastToast());

        // A mismatched confirmation is checked after the length rule.
        president(join, "123", "45", "67890", "whole2", "abc123", "abc124");
        click(join, R.id.fragment_confirm_btn);
        assertEquals(join.getString(R.string.join_warning_not_match_pw), lastToast());
        assertEquals(JoinPresidentFragment.class, step(join));
    }

    @Test
    public void retailShopStepChecks() {
        JoinMemberShipActivity join = openJoin();
        choose(join, R.id.fragment_join_saletype_retail);
        click(join, R.id.fragment_confirm_btn);
        choose(join, R.id.fragment_join_retail_position_online);
        click(join, R.id.fragment_confirm_btn);
        type(join, R.id.fragment_join_president_address, "서울 종로");
        type(join, R.id.fragment_join_president_site_address, "shop.example");
        click(join, R.id.fragment_confirm_btn);
        // Online shops require the site name, so leaving it empty blocks the step.
        assertEquals(join.getString(R.string.join_warning_empty_text), lastToast());
        assertEquals(JoinRetailPresidentFragment.class, step(join));

        join.getSupportFragmentManager().popBackStackImmediate();
        choose(join, R.id.fragment_join_retail_position_offline);
        click(join, R.id.fragment_confirm_btn);
        // The offline shop step has no site name field at all.
        assertNull(join.findViewById(R.id.fragment_join_president_site_name));
        // Even without the site field, an empty address still blocks an offline shop.
        click(join, R.id.fragment_confirm_btn);
        assertEquals(join.getString(R.string.join_warning_empty_text), lastToast());
        assertEquals(JoinRetailPresidentFragment.class, step(join));
    }

    @Test
    public void phoneStepChecksAndDuplicateId() {
        // Joins "taken" first, so that joining again with the same id must fail on the server.
        join("taken", "00", 1);
        JoinMemberShipActivity join = wholesaleToPhone("taken");

        // The term detail link opens TermActivity without leaving the phone step.
        click(join, R.id.term_detail);
        Intent term = shadowOf(join).getNextStartedActivity();
        assertEquals(TermActivity.class.getName(), term.getComponent().getClassName());

        // Terms are checked first: an unticked box blocks the join even when a phone number is
        // given.
        phoneAndTerms(join, "0212345678", false);
        click(join, R.id.fragment_confirm_btn);
        assertEquals(join.getString(R.string.join_warning_term), lastToast());

        // An empty phone number gives the empty-text warning, even with the terms agreed.
        phoneAndTerms(join, "", true);
        click(join, R.id.fragment_confirm_btn);
        assertEquals(join.getString(R.string.join_warning_empty_text), lastToast());

        phoneAndTerms(join, "0212345678", true);
        click(join, R.id.fragment_confirm_btn);
        // The duplicate id is reported only after the server replies, so the toast is awaited
        // rather than read at once.
        waitUntil(() -> join.getString(R.string.join_warning_duplicated).equals(lastToast()));
        // After the duplicate refusal, the phone step is still showing and the join screen stays
        // open.
        assertNotNull(join.findViewById(R.id.fragment_join_membership_phonenum));
        assertTrue(!join.isFinishing());
    }
}
