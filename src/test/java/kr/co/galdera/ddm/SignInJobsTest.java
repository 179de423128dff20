/*
 * Covers launch and sign-in. SplashActivity asks for three permissions and, once they are granted,
 * forwards either to the login screen (MainActivity) or to a home screen, depending on the stored
 * sign-in. The tests also cover id and password checks, the lost-account mail intent, session data
 * shown on the home screen and push registration. launchGranted and answer stand in for the
 * system's permission reply, and goOffline marks the active network as disconnected.
 * signInAnsweredByAPage points the app at a local HTTP server that returns plain HTML. Tests move
 * from screen to screen with follow, which yields the activity the given one started.
 */
package kr.co.galdera.ddm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import kr.co.galdera.ddm.main.retail.BuyerMainActivity;
import kr.co.galdera.ddm.main.wholesale.SellerMainActivity;
import kr.co.galdera.ddm.preferences.Preference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** J01–J07, J73: launch, permissions, token and password sign-in, the lost-account mail, session stores, push registration. */
public class SignInJobsTest extends AppTestBase {

    /**
     * The first test compares these with the splash's request as ordered lists, so this order must
     * match the order in which they are requested.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE};

    /** Launches the splash screen and answers its permission request as granted. */
    private static SplashActivity launchGranted() {
        // Clears activities left from an earlier sign-in, so follow on the splash finds only its
        // own forward.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        SplashActivity splash = start(SplashActivity.class);
        answer(splash, PackageManager.PERMISSION_GRANTED);
        return splash;
    }

    /**
     * Answers the latest permission request with one result for every requested permission, the
     * same way the system callback would.
     */
    private static void answer(Activity a, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // The results array must be as long as the requested permissions; with three permissions
        // it holds three copies of the result.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting on the application shadow as well keeps later permission checks consistent
            // with the callback; a denial leaves the grants unchanged.
            shadowOf(a.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // The request's own code is passed back, so the activity recognises the result as the
        // answer to its request.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Idling the main looper runs any dialog or activity start the callback posted, before the
        // caller inspects them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The existing active network info is switched to DISCONNECTED in place, so the app still
        // finds a network object but sees it as not connected.
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void launchAsksPermissionsAndDenialShowsDialog() {
        SplashActivity splash = start(SplashActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));

        answer(splash, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // On denial the splash shows an AlertDialog with the permission_not_grant message.
        assertEquals(splash.getString(R.string.permission_not_grant), shadowOf(dialog).getMessage().toString());
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        // The positive button's new request is posted, so the looper is idled before the last
        // request is compared.
        shadowOf(Looper.getMainLooper()).idle();
        // asked again
        assertNotSame(request, shadowOf(splash).getLastRequestedPermission());

        answer(splash, PackageManager.PERMISSION_GRANTED);
        // With the permissions granted and no stored sign-in, the splash forwards to the login
        // screen.
        assertEquals(MainActivity.class, follow(splash).getClass());

        // a later launch after the permissions were taken back; the user leaves
        shadowOf(splash.getApplication()).denyPermissions(PERMISSIONS);
        SplashActivity again = start(SplashActivity.class);
        answer(again, PackageManager.PERMISSION_DENIED);
        // The negative button declines, and the splash is expected to finish.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
    }

    @Test
    public void autoSignInWithStoredToken() {
        join("retail1", "10", 1);
        signIn("retail1");

        // signIn has stored this member's token, so the next launch skips the login screen and
        // lands on the buyer home.
        SplashActivity splash = launchGranted();
        Activity home = follow(splash);
        assertEquals(BuyerMainActivity.class, home.getClass());
    }

    @Test
    public void staleTokenFallsBackToLoginScreen() {
        join("retail2", "10", 1);
        signIn("retail2");
        // a sign-in elsewhere issues a new token
        call("login.do", "payload", "{\"id\":\"retail2\",\"pwd\":\"" + PASSWORD + "\"}");

        // The second login.do issued a newer token, so the stored one no longer matches: the
        // splash shows the login screen and closes itself.
        SplashActivity splash = launchGranted();
        assertEquals(MainActivity.class, follow(splash).getClass());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signInWithIdAndPassword() {
        join("seller1", "00", 1);
        Activity home = signIn("seller1");
        assertEquals(SellerMainActivity.class, home.getClass());
        // signIn leaves the auto-login preference set, which is what later launches check.
        assertTrue(Preference.getAutoLogin(home));
    }

    @Test
    public void sessionLoadsServerBasics() {
        join("seller3", "00", 1);
        // The ad pager's text is polled, because the price list arrives after sign-in.
        Activity home = signIn("seller3");
        // the ad pages are priced from the price list fetched at sign-in
        waitUntil(() -> texts(home.findViewById(R.id.wholesale_advertise_pager)).contains("￦50,000"));
    }

    @Test
    public void homeShowsSignedInBusinessFromLocalCache() {
        join("seller4", "00", 1);
        signIn("seller4");
        Activity home = start(SellerMainActivity.class);
        // The title is read straight after start, with no wait, so its name and phone must come
        // from data stored at sign-in.
        assertEquals("seller4상회 (01012345678)", ((TextView) home.findViewById(R.id.wholesale_info_view)).getText().toString());
    }

    @Test
    public void autoLoginOffIsKeptForNextLaunch() {
        join("retail3", "10", 1);
        Activity login = start(MainActivity.class);
        type(login, R.id.activity_login_input_id, "retail3");
        type(login, R.id.activity_login_input_password, PASSWORD);
        ((CheckBox) login.findViewById(R.id.activity_login_check_auto)).setChecked(false);
        click(login, R.id.activity_login_btn_login);
        assertEquals(BuyerMainActivity.class, follow(login).getClass());

        assertEquals(MainActivity.class, follow(launchGranted()).getClass());
    }

    @Test
    public void pushRegistrationAtSignIn() {
        join("seller5", "00", 1);
        // Clearing the log means the completion line polled below can only come from this sign-in.
        ShadowLog.clear();
        Activity home = signIn("seller5");
        // Sign-in starts the registration service; the test takes that intent and runs the service
        // by hand.
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, registration).create().get();
        // onStartCommand is called directly with the intent sign-in produced, so the service sees
        // the registration_id extra it carries.
        service.onStartCommand(registration, 0, 1);
        // The stored id is compared only after the DDM log line shows the server update finished.
        waitUntil(() -> ShadowLog.getLogsForTag("DDM").stream().anyMatch(l -> l.msg.contains("push id update complete")));
        assertEquals(registration.getStringExtra("registration_id"), Preference.getPushRegistrationId(home));
    }

    @Test
    public void signInChecks() {
        join("seller2", "00", 1);
        Activity login = start(MainActivity.class);

        click(login, R.id.activity_login_btn_login);
        // An empty id is refused locally: the toast is already shown when the click returns,
        // without any wait.
        assertEquals(login.getString(R.string.login_warning_id_empty), lastToast());

        type(login, R.id.activity_login_input_id, "seller2");
        type(login, R.id.activity_login_input_password, "12345");
        click(login, R.id.activity_login_btn_login);
        // A five-character password fails the length check before anything is sent.
        assertEquals(login.getString(R.string.login_warning_pwd_length), lastToast());

        type(login, R.id.activity_login_input_password, "654321");
        click(login, R.id.activity_login_btn_login);
        // Six characters pass the local checks, so the mismatch warning comes back from the server
        // and has to be polled.
        waitUntil(() -> login.getString(R.string.login_warning_info_missmatch).equals(lastToast()));

        type(login, R.id.activity_login_input_id, "nobody");
        click(login, R.id.activity_login_btn_login);
        waitUntil(() -> login.getString(R.string.login_warning_info_not_found).equals(lastToast()));

        // Going offline makes the network check refuse the sign-in at once; the login screen stays
        // open.
        goOffline();
        type(login, R.id.activity_login_input_id, "seller2");
        type(login, R.id.activity_login_input_password, PASSWORD);
        click(login, R.id.activity_login_btn_login);
        assertEquals(login.getString(R.string.common_warning_network), lastToast());
        assertFalse(login.isFinishing());
    }

    /** A network's own sign-in page answers in place of the server: the unknown-error warning, the login screen stays. */
    @Test
    public void signInAnsweredByAPage() throws Exception {
        // Port 0 lets the system choose a free loopback port; every path answers 200 with an HTML
        // body.
        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page.createContext("/", ex -> {
            byte[] body = "<html><body>Wi-Fi sign-in</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        page.start();
        // The app is pointed at the page through the ddm.server property, given as host and port.
        System.setProperty("ddm.server", "127.0.0.1:" + page.getAddress().getPort());
        try {
            Activity login = start(MainActivity.class);
            type(login, R.id.activity_login_input_id, "seller6");
            type(login, R.id.activity_login_input_password, PASSWORD);
            click(login, R.id.activity_login_btn_login);
            // An HTML answer where a server reply is expected leads to the unknown-error toast and
            // not to a sign-in.
            waitUntil(() -> login.getString(R.string.common_warning_unknown).equals(lastToast()));
            assertFalse(login.isFinishing());
        } finally {
            // Stopping with zero delay in the finally block releases the port even when an
            // assertion fails.
            page.stop(0);
        }
    }

    @Test
    public void lostAccountMail() {
        Activity login = start(MainActivity.class);
        // The find-membership button starts a chooser, and the mail intent sits inside it under
        // EXTRA_INTENT.
        click(login, R.id.activity_login_btn_find_membership);
        Intent chooser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("DDM24 Membership.", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
