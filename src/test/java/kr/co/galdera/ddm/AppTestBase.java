/*
 * Base for the app's Robolectric tests. Before each test it clears the app's static singletons by
 * reflection and starts a fresh stub server on a free port, putting its address in the ddm.server
 * property; after each test it drains AsyncTask's serial queue before stopping that server.
 * Subclasses drive screens with start, type, click, follow and waitUntil, which advance the main
 * looper by hand, and seed server data directly over HTTP with call, join and addProduct. Screens
 * reached through follow or open are new instances built from the captured intent, not ones the
 * framework launched.
 */
package kr.co.galdera.ddm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import kr.co.galdera.ddm.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Runs the app's screens under Robolectric against the replacement server, started per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Set anew by startServer before each test; the seeding helpers build their URLs from its
     * port.
     */
    protected StubServer server;

    /**
     * Each test is a new process of the app: the singletons that a process keeps (session, local
     * database handle, image loader) start empty, as after a launch.
     */
    @Before
    public void newProcess() throws Exception {
        // Pairs of class name and static field name; each static field is set to null, as it is
        // when a process starts.
        for (String[] f : new String[][] {{"kr.co.galdera.ddm.session.Session", "mInstance"},
                {"kr.co.galdera.ddm.db.DbManager", "mInstance"}, {"kr.co.galdera.ddm.db.DDM24DbHelper", "instance"},
                {"kr.co.galdera.ddm.db.DDM24DbHelper", "mDB"}, {"kr.co.galdera.ddm.utils.PicassoLoader", "mPicassoLib"}}) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // DDMApplication holds its own static reference to the session, so it is pointed at the
        // session Session.getInstance() returns after the reset rather than the previous test's
        // one.
        java.lang.reflect.Field session = DDMApplication.class.getDeclaredField("mSession");
        session.setAccessible(true);
        session.set(null, kr.co.galdera.ddm.session.Session.getInstance());
    }

    @Before
    public void startServer() {
        // Port 0 asks for any free port, so tests never clash over a fixed one; getPort reports
        // the port actually chosen.
        server = StubServer.start(0);
        // Set before any screen starts, so every request of the test goes to this test's server.
        System.setProperty("ddm.server", "127.0.0.1:" + server.getPort());
    }

    /**
     * Stops the server once the app's queued and running requests are done: a request that connects while the
     * server stops may never be answered, and the app's serial request queue would wait on it for good.
     */
    @After
    public void stopServer() throws Exception {
        // mActive and mTasks are the serial executor's running task and its queue; they are read
        // while holding the executor's monitor so the two are seen as one consistent state.
        Executor serial = AsyncTask.SERIAL_EXECUTOR;
        java.lang.reflect.Field active = serial.getClass().getDeclaredField("mActive");
        java.lang.reflect.Field tasks = serial.getClass().getDeclaredField("mTasks");
        active.setAccessible(true);
        tasks.setAccessible(true);
        // Waits at most 15 seconds; after that the server is stopped anyway, even with requests
        // still pending.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            synchronized (serial) {
                // Done only when nothing runs and nothing is queued: an empty queue alone could
                // still leave one task in flight.
                if (active.get(serial) == null && ((Collection<?>) tasks.get(serial)).isEmpty()) {
                    break;
                }
            }
            Thread.sleep(10);
        }
        server.stop();
    }

    /** Idles the main looper until the condition holds, letting background requests finish. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Fails through the assertTrue below once 15 seconds pass with the condition still false;
        // the condition is always checked once more after each idle before the timeout is tested.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling runs the main-thread callbacks that finished background requests posted,
            // which is what usually makes the condition turn true.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked so callers need not declare it.
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the returned screen is
        // ready for input.
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        return c.setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        // The default intent just names the activity class, as a launch without extras.
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Waits for the screen to start another activity, then opens that one. */
    protected static Activity follow(Activity from) {
        // A one-slot array lets the lambda hand the matched intent out; each poll consumes one
        // started intent, so skipped component-less ones are gone for good.
        final Intent[] next = new Intent[1];
        // intents to other apps or the system (no component here) are skipped
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null);
        // The from activity is left as it is; it is not paused or stopped.
        return open(next[0]);
    }

    @SuppressWarnings("unchecked")
    protected static Activity open(Intent intent) {
        try {
            // Only explicit intents work here: getComponent must be non-null, and the class is
            // loaded by the name it holds.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return start(type, intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets the text directly, without key events.
     */
    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        // performClick returns false when no click listener ran, so the assert catches a tap on a
        // dead view; the idle then runs whatever the click posted to the main thread.
        assertTrue(a.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String lastToast() {
        // The text of the latest toast shown so far in this test's Robolectric environment.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the visible TextViews under the view, in order. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // An invisible or gone view hides its whole subtree, so nothing under it is collected.
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Subclasses of TextView such as buttons and edit fields count too; empty texts are
        // skipped.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        // Depth-first with a parent before its children, so texts come in layout order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** Pulls a list down as a user does at its top and waits for the reload's request to end; returns the list. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static com.handmark.pulltorefresh.library.PullToRefreshBase<?> pullDown(View list) throws Exception {
        com.handmark.pulltorefresh.library.PullToRefreshBase p = (com.handmark.pulltorefresh.library.PullToRefreshBase) list;
        // The refresh listener is then called directly by reflection, so the reload runs as a pull
        // would without simulating the drag's touch events.
        p.setRefreshing(false);
        java.lang.reflect.Field f = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2) f.get(p)).onPullDownToRefresh(p);
        // The refresh is taken to open a dialog while its request runs; the latest dialog right
        // after the call is that one, and its closing marks the request's end.
        android.app.Dialog request = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        waitUntil(() -> !request.isShowing());
        return p;
    }

    /** Sends one form request to the server as the app does, to seed data; returns the reply. */
    protected String call(String path, String... nameValues) {
        try {
            // Paths sit under /ddm/ on this test's server; with output enabled the request is sent
            // as a POST.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/ddm/" + path).openConnection();
            c.setDoOutput(true);
            StringBuilder body = new StringBuilder();
            // Names and values alternate, so an odd count fails on the missing last value; only
            // values are URL-encoded. For example call("x.do", "a", "1 2", "b", "3") sends
            // a=1+2&b=3.
            for (int i = 0; i < nameValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
                        .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
            }
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws on an error status, which surfaces as the RuntimeException
            // below; the reply is decoded as UTF-8.
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Every user the helpers join gets this password, and signIn types the same one.
     */
    protected static final String PASSWORD = "123456";

    /**
     * Joins a president and their business through the server, with the payload the join screen
     * sends; memType "00" is a wholesaler, "10" a retailer. Returns the business idx.
     */
    protected int join(String id, String memType, int onOffline) {
        // Display and business names derive from the id, so id "bm54" gives "bm54대표" and "bm54상회";
        // the phone and corporate numbers are the same for every user.
        try {
            org.json.JSONObject user = new org.json.JSONObject().put("id", id).put("pwd", PASSWORD)
                    .put("name", id + "대표").put("mem_type", memType).put("phone_num", "01012345678");
            org.json.JSONObject business = new org.json.JSONObject().put("name", id + "상회")
                    .put("corporate_num", "1234567890").put("addr", "서울 중구").put("on_offline", onOffline);
            // The whole join form goes as one JSON string in the payload field, with user_info and
            // business_info nested.
            String reply = call("join.do", "payload", new org.json.JSONObject().put("user_info", user)
                    .put("business_info", business).toString());
            // A reply without data.business_idx throws JSONException, rethrown unchecked.
            return new org.json.JSONObject(reply).getJSONObject("data").getInt("business_idx");
        } catch (org.json.JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** Signs in on the login screen, as a user types it, and returns the home screen it opens. */
    protected static Activity signIn(String id) {
        // Intents left from earlier screens are cleared so follow picks up the one this login
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // MainActivity is the login screen here, as the ids typed into below show.
        Activity login = start(MainActivity.class);
        type(login, R.id.activity_login_input_id, id);
        type(login, R.id.activity_login_input_password, PASSWORD);
        click(login, R.id.activity_login_btn_login);
        // The home screen is whatever activity the login starts next, opened fresh by follow.
        return follow(login);
    }

    /** A 1x1 PNG, the photo the tests upload. */
    protected static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /**
     * Adds a product as the add screen posts it: a multipart upload of the payload and the given
     * number of photos (img1, img2, ...). Returns the product's idx.
     */
    protected int addProduct(org.json.JSONObject payload, int photos) {
        try {
            // The nano time makes the boundary unlikely to occur inside the payload or the image
            // bytes.
            String b = "b" + System.nanoTime();
            java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
            // Each part is the boundary line, its headers, a blank line, then its data and a
            // closing CRLF.
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"payload\"\r\n\r\n" + payload + "\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            // Photo parts are named img1 up to imgN; zero photos sends the payload part only.
            for (int n = 1; n <= photos; n++) {
                body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"img" + n + "\"; filename=\"TEMP" + n
                        + ".png\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                body.write(PNG);
                body.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            // The closing delimiter is the boundary followed by two dashes.
            body.write(("--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/ddm/product_insert.do").openConnection();
            c.setDoOutput(true);
            // The boundary in this header must match the one written into the body.
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.toByteArray());
            }
            // The new product's idx comes back under data.idx.
            return new org.json.JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("data").getInt("idx");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
