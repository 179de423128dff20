/*
 * Runs a wholesaler's product screens under Robolectric from end to end: adding a product with a
 * photo, category, prices and options; editing it; toggling sold-out and handling comments on its
 * detail; browsing another wholesaler's products; picking categories; and managing photo slots.
 * Screens are driven by clicks, typed text and dispatched touch events. A child screen is opened
 * separately from the intent its parent started, and its result is handed back with receiveResult.
 * idle() runs posted main-thread work, and waitUntil covers network loads. The stored product is
 * then read from the server, and its image paths are fetched and compared.
 */
package kr.co.galdera.ddm.main.wholesale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.main.BusinessInfoActivity;
import kr.co.galdera.ddm.main.BusinessProductActivity;
import kr.co.galdera.ddm.main.CommentSendActivity;
import kr.co.galdera.ddm.main.PhotoSelectedActivity;
import kr.co.galdera.ddm.main.ViewerActivity;
import kr.co.galdera.ddm.mypage.CategorySelectActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Products as their seller runs them (jobs J24-J28, J76, J77). */
public class ProductJobsTest extends SellerTestBase {

    /**
     * Set by addScreen and the tests that sign in, so later steps can hand the home a result or
     * read its product names.
     */
    private Activity home;

    private static void idle() {
        // Runs every task queued on the main looper, so work posted by a click or a returned
        // result has finished before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view with a finger (down and up in place). */
    private static void touch(View v) {
        // Both events share the down time t; the up comes 50 ms later at the same point (5, 5), so
        // the view sees a tap rather than a drag. The tests use this where they start from the
        // image switcher and the business page button.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    private static Intent lastStarted(Activity a) {
        // getNextStartedActivity removes the intent from the queue, so each call consumes one
        // started screen; the assertion fails when none was started.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertTrue(next != null);
        return next;
    }

    /** The photo slots of the screen, laid out: each cell holds its image and its delete button. */
    private static GridView slots(Activity slots) {
        GridView grid = slots.findViewById(R.id.photo_picker_gridview);
        // The grid creates its cells only during layout, so it is measured and laid out before any
        // cell is read. Callers call slots() again after a change to see the rebound cells.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        return grid;
    }

    /** The cell's image (the slot ids are replaced by their positions when bound). */
    private static View image(GridView grid, int slot) {
        // The image is the cell's first child.
        return ((ViewGroup) grid.getChildAt(slot)).getChildAt(0);
    }

    private static View deleteButton(GridView grid, int slot) {
        // Returns the first ImageButton found in the cell at that position.
        return find(grid.getChildAt(slot), ImageButton.class);
    }

    /** An authorised seller's add screen, opened with the home's "+". */
    private Activity addScreen() {
        // The business is approved before sign-in so the home offers the add screen. The tests
        // that use this later read business_idx 1 as this shop's.
        server.approveBusiness(join("shop1", "00", 0));
        home = signIn("shop1");
        click(home, R.id.common_titlebar_plus_btn);
        return follow(home);
    }

    /** The first photo, from the album offered by a tap on the empty image. */
    private static void firstPhoto(Activity add) {
        // pick(1) answers the choice that the tap on the empty image offers, and the screen must
        // then start an ACTION_PICK.
        touch(add.findViewById(R.id.img_switcher));
        pick(1);
        Intent album = lastStarted(add);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File chosen = photo(new File(add.getFilesDir(), "gallery"), "IMG_0001.png");
        // A PNG written under files/gallery is returned as the picked Uri. The screen converts it
        // into a TEMP file in its cache, which j24 and the warning test look for.
        shadowOf(add).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        idle();
    }

    /** Opens the picker from the screen's category field, picks the sub category and returns its result. */
    private static void chooseCategory(Activity from, String name) {
        click(from, R.id.category_select);
        Intent request = lastStarted(from);
        // The picker is opened from the very intent the field started, so its result can be
        // matched to that request.
        Activity picker = open(request);
        ExpandableListView list = expandedCategories(picker);
        clickText(list, name);
        // Clicking a sub category must finish the picker at once; its result code and intent are
        // forwarded unchanged.
        assertTrue(picker.isFinishing());
        shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    private static ExpandableListView expandedCategories(Activity picker) {
        ExpandableListView list = find(picker.findViewById(R.id.list_view), ExpandableListView.class);
        // Groups arrive asynchronously, so the method waits for at least one before expanding
        // every group, which makes the child rows exist.
        waitUntil(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            list.expandGroup(i);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * The international price and the size, material and description are fixed, and two colors are
     * checked in the color grid.
     */
    private static void fill(Activity add, String name, String price) {
        type(add, R.id.seller_add_product_name, name);
        type(add, R.id.seller_add_product_price, price);
        type(add, R.id.seller_add_product_international_price, "25000");
        clickText(add.findViewById(R.id.seller_add_product_color_group), "블랙");
        clickText(add.findViewById(R.id.seller_add_product_color_group), "레드");
        type(add, R.id.seller_add_product_size, "FREE");
        type(add, R.id.seller_add_product_material, "면 100%");
        type(add, R.id.seller_add_product_detail_description, "봄 신상");
    }

    /** The newest product of the business as the server keeps it. */
    private JSONObject newest(int businessIdx) throws Exception {
        // Only the first entry of the list is used, and stored() then re-reads that product by idx
        // in full.
        JSONObject list = new JSONObject(call("get_product_list.do", "category_idx", "0",
                "business_idx", Integer.toString(businessIdx), "last_idx", "0"));
        return stored(list.getJSONArray("data").getJSONObject(0).getInt("idx"));
    }

    @Test
    public void j24_addProductWithPhotoCategoryPricesAndOptions() throws Exception {
        Activity add = addScreen();
        assertTrue(add instanceof ProductAddActivity);
        firstPhoto(add);
        // Choosing 블라우스 is expected to store category_idx 3, checked below.
        chooseCategory(add, "블라우스");
        assertEquals("블라우스", ((TextView) add.findViewById(R.id.category_select)).getText().toString());
        fill(add, "실크 블라우스", "18000");
        // a checked option's row, made anew (as when scrolled back into view), shows its check
        GridView colors = add.findViewById(R.id.seller_add_product_color_group);
        // The option's position is looked up in color_list rather than fixed, so the check follows
        // the array's order.
        int black = List.of(add.getResources().getStringArray(R.array.color_list)).indexOf("블랙");
        assertTrue(find(colors.getAdapter().getView(black, null, colors), CheckBox.class).isChecked());
        click(add, R.id.confirm);
        waitUntil(add::isFinishing);
        assertEquals(add.getString(R.string.seller_add_product_complete), lastToast());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // The shop from addScreen is read as business 1.
        JSONObject p = newest(1);
        assertEquals("실크 블라우스", p.getString("name"));
        assertEquals(18000, p.getInt("price"));
        assertEquals(3, p.getInt("category_idx"));
        // color holds both checked colors separated by a space, and the size follows them.
        assertEquals("블랙 레드 FREE", p.getString("color") + " " + p.getString("size"));
        assertEquals("면 100%", p.getString("material"));
        assertEquals("봄 신상", p.getString("detail"));
        // the photo the app converted is served back under the path the server returned
        File[] converted = add.getCacheDir().listFiles((d, n) -> n.startsWith("TEMP"));
        // Exactly one TEMP file must be in the cache: the converted photo, whose bytes must equal
        // what the server serves.
        assertEquals(1, converted.length);
        assertArrayEquals(Files.readAllBytes(converted[0].toPath()), fetch(p.getString("img_path1")));
        // Only one photo was added, so the second path comes back as an empty string.
        assertEquals("", p.getString("img_path2"));

        // The add screen's result is delivered by hand; the home then reloads and lists only the
        // new product.
        shadowOf(home).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        waitUntil(() -> names(home.getWindow().getDecorView()).equals(List.of("실크 블라우스")));
    }

    @Test
    public void j25_editProductKeepsItsPhotoAndSavesTheChanges() throws Exception {
        int own = join("shop1", "00", 0);
        server.approveBusiness(own);
        int idx = product(own, "린넨 셔츠");
        home = signIn("shop1");
        // The home loads its product list after sign-in, so the test waits for the single seeded
        // product before tapping it.
        waitUntil(() -> names(home.getWindow().getDecorView()).size() == 1);
        tap(home.getWindow().getDecorView(), "린넨 셔츠");
        Activity detail = follow(home);
        waitUntil(() -> texts(detail.findViewById(R.id.product_name)).contains("린넨 셔츠"));

        click(detail, R.id.wholesale_modify_btn);
        // The edit is opened from the detail's own request intent, so its result can be returned
        // to the detail.
        Intent request = lastStarted(detail);
        Activity edit = open(request);
        assertEquals(edit.getString(R.string.save), ((Button) edit.findViewById(R.id.confirm)).getText().toString());
        assertEquals("린넨 셔츠", ((EditText) edit.findViewById(R.id.seller_add_product_name)).getText().toString());
        // The edit screen shows the stored price grouped with a comma.
        assertEquals("12,000", ((EditText) edit.findViewById(R.id.seller_add_product_price)).getText().toString());
        // the old photo is downloaded to a local file before it can be sent again
        waitUntil(() -> edit.getCacheDir().listFiles((d, n) -> n.contains("_index0")).length == 1);
        // The progress dialog of the download must close before typing, or the typed values could
        // race the screen's loading.
        waitUntil(() -> !dialogShowing());

        type(edit, R.id.seller_add_product_name, "린넨 셔츠 2");
        // The price is typed with a comma; 13,500 must be stored as 13500.
        type(edit, R.id.seller_add_product_price, "13,500");
        click(edit, R.id.confirm);
        waitUntil(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        JSONObject p = stored(idx);
        assertEquals("린넨 셔츠 2", p.getString("name"));
        assertEquals(13500, p.getInt("price"));
        // The category was not touched, so it keeps its seeded value of 2.
        assertEquals(2, p.getInt("category_idx"));
        // The old photo was sent again, so the first image path still serves data and no second
        // image appears.
        assertTrue(fetch(p.getString("img_path1")).length > 0);
        assertEquals("", p.getString("img_path2"));

        // Handing RESULT_OK back makes the detail reload and show the new name and price.
        shadowOf(detail).receiveResult(request, Activity.RESULT_OK, null);
        waitUntil(() -> texts(detail.findViewById(R.id.product_name)).contains("린넨 셔츠 2"));
        assertEquals(List.of("13,500원"), texts(detail.findViewById(R.id.product_price)));
    }

    private static boolean dialogShowing() {
        // No dialog may have been shown yet, in which case the latest dialog is null and this
        // returns false.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    /** The comment row of the detail that shows the text, or null. */
    private static View comment(Activity detail, String text) {
        // Unlike row(), this forces no layout; comment rows are direct children of the comment
        // container.
        ViewGroup rows = detail.findViewById(R.id.comment);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * A row-level overload of the inherited click, so buttons inside a comment row can be pressed
     * by id, followed by a looper run.
     */
    private static void click(View row, int id) {
        assertTrue(row.findViewById(id).performClick());
        idle();
    }

    private int comments(int productIdx) throws Exception {
        // Counts all comments the server holds for the product, from the first page.
        return new JSONObject(call("get_product_comment_list.do", "product_idx", Integer.toString(productIdx), "last_idx", "0"))
                .getJSONArray("data").length();
    }

    @Test
    public void j26_sellerDetailTogglesSoldOutTakesCommentsAndRemoves() throws Exception {
        int own = join("shop1", "00", 0);
        int idx = product(own, "니트 조끼");
        // The comment comes from member 99 under business 0, so on the seller's detail it belongs
        // to someone else: it has a reply action and no delete button.
        call("product_comment_insert.do", "payload", new JSONObject().put("product_idx", idx).put("business_idx", 0)
                .put("from_member_idx", 99).put("from_name", "손님").put("to_member_idx", -1).put("content", "사이즈 문의").toString());
        home = signIn("shop1");
        waitUntil(() -> names(home.getWindow().getDecorView()).size() == 1);
        tap(home.getWindow().getDecorView(), "니트 조끼");
        Activity detail = follow(home);
        waitUntil(() -> texts(detail.findViewById(R.id.product_name)).contains("니트 조끼"));
        assertEquals(List.of("12,000원"), texts(detail.findViewById(R.id.product_price)));
        View soldOut = detail.findViewById(R.id.wholesale_soldout_btn);
        assertEquals(List.of("품절"), texts(soldOut));

        // The first press stores status 1 and relabels the button 재입고; the second stores 2 and
        // restores 품절. Each successful toggle sets RESULT_OK on the detail.
        click(detail, R.id.wholesale_soldout_btn);
        waitUntil(() -> texts(soldOut).equals(List.of("재입고")));
        assertEquals(detail.getString(R.string.shop_seller_update_success), lastToast());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(1, stored(idx).getInt("status"));
        click(detail, R.id.wholesale_soldout_btn);
        waitUntil(() -> texts(soldOut).equals(List.of("품절")));
        assertEquals(2, stored(idx).getInt("status"));

        // comments: an empty one is ignored, one's own can be removed, another's answered
        type(detail, R.id.comment_input, "");
        // The empty send must add nothing: after the real send, the server holds two comments, the
        // seeded one and this one.
        click(detail, R.id.send_btn);
        type(detail, R.id.comment_input, "재입고 문의 받습니다");
        click(detail, R.id.send_btn);
        waitUntil(() -> comment(detail, "재입고 문의 받습니다") != null);
        assertEquals(2, comments(idx));
        // Reply opens CommentSendActivity carrying the other commenter's name.
        click(comment(detail, "사이즈 문의"), R.id.reply);
        Intent reply = lastStarted(detail);
        assertEquals(CommentSendActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("손님", reply.getStringExtra("KEY_REPLY_NAME"));
        assertEquals(View.GONE, comment(detail, "사이즈 문의").findViewById(R.id.delete).getVisibility());
        // Only the seller's own comment can be deleted; afterwards the server is back to one
        // comment.
        click(comment(detail, "재입고 문의 받습니다"), R.id.delete);
        waitUntil(() -> comment(detail, "재입고 문의 받습니다") == null);
        assertEquals(1, comments(idx));
        // The more-comments button opens the full thread for this product's idx.
        click(detail, R.id.more_comment);
        Intent thread = lastStarted(detail);
        assertEquals(CommentSendActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(idx, thread.getIntExtra("KEY_IDX", 0));

        // Removing finishes the detail, and the server then reports the product as not found.
        click(detail, R.id.wholesale_product_remove_btn);
        waitUntil(detail::isFinishing);
        assertTrue(call("get_product_info.do", "idx", Integer.toString(idx)).contains("err_not_found"));
    }

    private static Activity detail(int idx) {
        // Starts the detail directly with KEY_IDX, without going through the home.
        return start(MyProductDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyProductDetailActivity.class).putExtra("KEY_IDX", idx));
    }

    @Test
    public void j26_detailThatFailedToLoadSendsNothing() {
        int idx = product(join("shop1", "00", 0), "니트 조끼");
        signIn("shop1");
        // The product is deleted after sign-in but before the detail opens, so the detail's load
        // fails. The endpoint takes the idx inside brackets, with type "0".
        call("product_delete.do", "idx", "[" + idx + "]", "type", "0");
        // Screens started at sign-in are cleared so the final check sees only what the detail
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity detail = detail(idx);
        waitUntil(() -> !dialogShowing());
        // Every action is pressed on the detail that failed to load; none may start a screen.
        click(detail, R.id.wholesale_soldout_btn);
        click(detail, R.id.wholesale_modify_btn);
        type(detail, R.id.comment_input, "재입고 문의 받습니다");
        click(detail, R.id.send_btn);
        click(detail, R.id.right_arrow);
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void j26_detailReloadAfterAnEditThatLeftFewerPhotos() throws Exception {
        int own = join("shop1", "00", 0);
        // The last argument asks for two images, so the detail has a second photo to move to.
        int idx = addProduct(new JSONObject().put("business_idx", own).put("name", "린넨 셔츠").put("price", 12000)
                .put("category_idx", 2).put("color", "검정").put("size", "FREE"), 2);
        signIn("shop1");
        Activity detail = detail(idx);
        waitUntil(() -> texts(detail.findViewById(R.id.product_name)).contains("린넨 셔츠"));
        // The detail now shows photo index 1.
        click(detail, R.id.right_arrow); // the second photo
        click(detail, R.id.wholesale_modify_btn);
        Intent edit = lastStarted(detail);
        // the edit drops the second photo; meanwhile a buyer asks
        call("product_update.do", "payload", new JSONObject().put("idx", idx).toString(), "image_status", "[0,1,0,0,0]");
        call("product_comment_insert.do", "payload", new JSONObject().put("product_idx", idx).put("business_idx", 0)
                .put("from_member_idx", 99).put("from_name", "손님").put("to_member_idx", -1).put("content", "사이즈 문의").toString());
        // RESULT_OK makes the detail reload while it still points at index 1, but only one photo
        // remains. The new comment appearing shows that the reload completed.
        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, null);
        waitUntil(() -> comment(detail, "사이즈 문의") != null);
    }

    @Test
    public void j27_oneWholesalersProductsFromItsBusinessPage() {
        int other = join("shop2", "00", 0);
        product(other, "가죽 벨트");
        product(other, "울 머플러");
        product(join("shop1", "00", 0), "내 상품");
        signIn("shop1");
        RuntimeEnvironment.setQualifiers("+h300dp"); // a short screen, on which the business page scrolls
        Intent page = new Intent(RuntimeEnvironment.getApplication(), BusinessInfoActivity.class);
        page.putExtra("KEY_IDX", other);
        Activity info = start(BusinessInfoActivity.class, page);
        // Screens started while the page loaded are cleared, so follow() below reaches the product
        // list.
        shadowOf(info).clearNextStartedActivities();
        // a slow drag from a button moves the page no further than the finger (40 px)
        waitUntil(() -> names(info.getWindow().getDecorView()).size() == 2);
        View button = info.findViewById(R.id.business_info_new_product_btn);
        long t = SystemClock.uptimeMillis();
        // Five events from y 300 to 260 in 10 px steps, one down and four moves, all at time t,
        // then a cancel: a 40 px drag.
        for (int y = 300; y >= 260; y -= 10) {
            button.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 5, y, 0));
        }
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 5, 260, 0));
        assertTrue(info.findViewById(R.id.business_info_scrollview).getScrollY() <= 40);
        // After the drag, a plain tap on the same button must still open the product list.
        touch(info.findViewById(R.id.business_info_new_product_btn));
        Activity products = follow(info);
        assertTrue(products instanceof BusinessProductActivity);
        // Only the other wholesaler's two products are shown, newest first; the signed-in shop's
        // own product does not appear.
        waitUntil(() -> names(products.getWindow().getDecorView()).equals(List.of("울 머플러", "가죽 벨트")));
        tap(products.getWindow().getDecorView(), "가죽 벨트");
        // Tapping another wholesaler's product also starts MyProductDetailActivity.
        assertEquals(MyProductDetailActivity.class.getName(), lastStarted(products).getComponent().getClassName());
    }

    @Test
    public void j28_categoryPickerGroupsOnceAndReturnsThePick() {
        Activity add = addScreen();
        click(add, R.id.category_select);
        Intent request = lastStarted(add);
        // A controller is built from the request so the picker can be paused and resumed below.
        ActivityController<CategorySelectActivity> c = Robolectric.buildActivity(CategorySelectActivity.class, request).setup();
        ExpandableListView list = expandedCategories(c.get());
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        // back on screen (after the add screen's guide, say) it asks again and must not repeat them
        c.pause().resume();
        waitUntil(() -> !dialogShowing());
        // After the resume, the list is expanded and laid out again; it must still have three
        // groups.
        list = expandedCategories(c.get());
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        // The first six texts show each group followed by its children in order.
        assertEquals(List.of("여성의류", "원피스", "블라우스", "스커트", "팬츠", "남성의류"),
                texts(list).subList(0, 6));

        clickText(list, "스커트");
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        // The picker's result is forwarded to the add screen, whose field then shows the pick.
        shadowOf(add).receiveResult(request, Activity.RESULT_OK, shadowOf(c.get()).getResultIntent());
        idle();
        assertEquals("스커트", ((TextView) add.findViewById(R.id.category_select)).getText().toString());
    }

    @Test
    public void j76_photoSlotsAddDeleteAndReturnToTheAddScreen() throws Exception {
        Activity add = addScreen();
        firstPhoto(add);
        // The second tap, now that a photo exists, opens the slot screen instead of the album.
        touch(add.findViewById(R.id.img_switcher));
        Intent request = lastStarted(add);
        Activity slots = open(request);
        assertTrue(slots instanceof PhotoSelectedActivity);
        GridView grid = slots(slots);
        // Five slots are shown. The filled first one shows its delete button; the empty third one
        // hides it.
        assertEquals(5, grid.getChildCount());
        assertEquals(View.VISIBLE, deleteButton(grid, 0).getVisibility());
        assertEquals(View.GONE, deleteButton(grid, 2).getVisibility());

        // the third slot from the album
        image(grid, 2).performClick();
        pick(1);
        Intent album = lastStarted(slots);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File chosen = photo(new File(slots.getFilesDir(), "gallery"), "IMG_0002.png");
        shadowOf(slots).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        idle();
        // The grid is laid out again so the cells are rebound with the picked photo.
        slots(slots);
        assertEquals(View.VISIBLE, deleteButton(grid, 2).getVisibility());

        click(slots, R.id.photo_picker_btn);
        assertTrue(slots.isFinishing());
        @SuppressWarnings("unchecked")
        HashMap<Integer, String> result = (HashMap<Integer, String>) shadowOf(slots).getResultIntent().getSerializableExtra("KEY_DATA_LIST");
        // Two entries, one for each filled slot.
        assertEquals(2, result.size());
        shadowOf(add).receiveResult(request, Activity.RESULT_OK, shadowOf(slots).getResultIntent());
        idle();

        chooseCategory(add, "원피스");
        fill(add, "플라워 원피스", "30000");
        click(add, R.id.confirm);
        waitUntil(add::isFinishing);
        JSONObject p = newest(1);
        // Both photos are uploaded, and the third path comes back empty.
        assertTrue(fetch(p.getString("img_path1")).length > 0);
        assertTrue(fetch(p.getString("img_path2")).length > 0);
        assertEquals("", p.getString("img_path3"));
    }

    @Test
    public void j76_savingEmptySlotsIsRefused() {
        Activity add = addScreen();
        firstPhoto(add);
        touch(add.findViewById(R.id.img_switcher));
        Activity slots = open(lastStarted(add));
        GridView grid = slots(slots);
        // Deleting the only photo leaves every slot empty.
        deleteButton(grid, 0).performClick();
        idle();
        slots(slots);
        assertEquals(View.GONE, deleteButton(grid, 0).getVisibility());
        click(slots, R.id.photo_picker_btn);
        // Saving with no photo is refused with a warning, and the slot screen stays open.
        assertEquals(slots.getString(R.string.seller_add_image_warning), lastToast());
        assertFalse(slots.isFinishing());

        // opened without a list, every slot is empty
        assertEquals(View.GONE, deleteButton(slots(start(PhotoSelectedActivity.class)), 0).getVisibility());
    }

    @Test
    public void j76_albumPhotoFillsItsSlotAfterTheScreenIsRecreated() {
        Activity add = addScreen();
        firstPhoto(add);
        touch(add.findViewById(R.id.img_switcher));
        ActivityController<PhotoSelectedActivity> c = Robolectric.buildActivity(PhotoSelectedActivity.class, lastStarted(add)).setup();
        image(slots(c.get()), 2).performClick();
        pick(1);
        Intent album = lastStarted(c.get());
        // The screen is recreated between starting the album and receiving its result. The slot
        // that asked for the photo must survive the recreation, because the result is delivered to
        // the new instance.
        c.recreate();
        File chosen = photo(new File(add.getFilesDir(), "gallery"), "IMG_0002.png");
        shadowOf(c.get()).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        idle();
        assertEquals(View.VISIBLE, deleteButton(slots(c.get()), 2).getVisibility());
    }

    @Test
    public void j77_photoSlotOpensTheFullScreenViewer() {
        Activity add = addScreen();
        firstPhoto(add);
        touch(add.findViewById(R.id.img_switcher));
        Activity slots = open(lastStarted(add));
        GridView grid = slots(slots);
        // Tapping a filled slot opens the viewer with the photo's local path.
        image(grid, 0).performClick();
        Activity viewer = follow(slots);
        assertTrue(viewer instanceof ViewerActivity);
        assertTrue(new File(viewer.getIntent().getStringExtra("KEY_DATA_EXTRA")).isFile());
        ImageView image = viewer.findViewById(R.id.viewer);
        // The viewer loads the image after it starts, so the test waits for a drawable.
        waitUntil(() -> image.getDrawable() != null);
    }

    @Test
    public void addScreenWarnsOfMissingCategoryNamePriceAndPhoto() throws Exception {
        Activity add = addScreen();
        // Name and price are left empty, but the colors and other fields are filled.
        fill(add, "", "");
        click(add, R.id.confirm);
        assertEquals(add.getString(R.string.seller_add_warning_empty_category), lastToast());
        // A missing category also opens the picker, besides showing the warning.
        Intent picker = lastStarted(add);
        assertEquals(CategorySelectActivity.class.getName(), picker.getComponent().getClassName());

        chooseCategory(add, "원피스");
        click(add, R.id.confirm);
        // The name and then the price are each refused with the same text warning.
        assertEquals(add.getString(R.string.seller_add_warning_empty_text), lastToast());
        type(add, R.id.seller_add_product_name, "셔츠");
        click(add, R.id.confirm);
        assertEquals(add.getString(R.string.seller_add_warning_empty_text), lastToast());
        type(add, R.id.seller_add_product_price, "9000");
        click(add, R.id.confirm);
        // With the category, name and price set, only the missing photo is left to refuse.
        assertEquals(add.getString(R.string.seller_add_warning_empty_image), lastToast());
        assertFalse(add.isFinishing());
        // a photo whose file is gone before saving is not dropped from the post unnoticed
        firstPhoto(add);
        // Deletes the TEMP files the conversion made, so the photo's file no longer exists.
        for (File f : add.getCacheDir().listFiles((d, n) -> n.startsWith("TEMP"))) {
            assertTrue(f.delete());
        }
        // The toast is reset so the warning asserted next is a new one, not the same earlier image
        // warning.
        ShadowToast.reset();
        click(add, R.id.confirm);
        assertEquals(add.getString(R.string.seller_add_warning_empty_image), lastToast());
        assertFalse(add.isFinishing());
        // No product was stored for business 1 by any of the refused saves.
        assertEquals(0, new JSONObject(call("get_product_list.do", "category_idx", "0", "business_idx", "1",
                "last_idx", "0")).getJSONArray("data").length());
    }
}
