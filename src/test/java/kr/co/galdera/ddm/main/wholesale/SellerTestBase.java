/*
 * Seller test helpers layered on AppTestBase. They seed products and read them back through the
 * test server's HTTP calls, write photo files, and find, lay out and click views in the product
 * grid and in dialogs. The grid helpers all reach the grid by the common_shop_gridview id and work
 * on its inner list view. Helpers that click idle the main looper afterwards, so posted work runs
 * before the caller asserts. The view searches are depth first and return the first match.
 */
package kr.co.galdera.ddm.main.wholesale;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import kr.co.galdera.ddm.AppTestBase;
import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.list.CommonGridView;
import kr.co.galdera.ddm.dataset.ProductListDataSet;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/** Seller helpers: products seeded through the server's upload path, photos, grids and dialogs. */
abstract class SellerTestBase extends AppTestBase {

    /** Writes the test photo to a file, as the camera or the gallery leaves one. */
    static File photo(File dir, String name) {
        // Missing directories are created first. An IOException is rethrown unchecked so that
        // callers need no throws clause.
        try {
            dir.mkdirs();
            File f = new File(dir, name);
            try (OutputStream o = new FileOutputStream(f)) {
                o.write(PNG);
            }
            return f;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Adds a product with one photo to the business, as the add screen's multipart upload does; returns its idx. */
    int product(int businessIdx, String name) {
        try {
            // Every seeded product shares the same price 12000, category 2, colour, size and
            // material; only the business and the name vary between calls.
            return addProduct(new JSONObject().put("business_idx", businessIdx).put("name", name).put("price", 12000)
                    .put("category_idx", 2).put("color", "검정").put("size", "FREE").put("material", "면"), 1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The product as the server keeps it. */
    JSONObject stored(int productIdx) {
        try {
            // The product is read with member_idx 0, and only the response's data object is
            // returned. A missing field or parse error becomes a RuntimeException, so callers
            // inside waitUntil lambdas need no try block.
            return new JSONObject(call("get_product_info.do", "idx", Integer.toString(productIdx), "member_idx", "0"))
                    .getJSONObject("data");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    String url(String path) {
        // The address is the loopback host plus the port the test server reports.
        return "http://127.0.0.1:" + server.getPort() + "/" + path;
    }

    /** GETs a path of the server; null when it answers with an error. */
    byte[] fetch(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url(path)).openConnection();
            // Any status other than 200 yields null without reading the error body.
            if (c.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The product grid of a CommonListFragment under the root. */
    static CommonGridView grid(View root) {
        return (CommonGridView) root.findViewById(R.id.common_shop_gridview);
    }

    /** The names of the products the grid holds, in order. */
    static List<String> names(View root) {
        List<String> out = new ArrayList<>();
        CommonGridView grid = grid(root);
        // Without a grid the list is empty rather than an error, so waitUntil conditions on names
        // keep polling until the grid exists.
        if (grid == null) {
            return out;
        }
        Adapter a = grid.getRefreshableView().getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // Items that are not ProductListDataSet are skipped, so the result counts products
            // only.
            if (a.getItem(i) instanceof ProductListDataSet) {
                out.add(((ProductListDataSet) a.getItem(i)).getTitle());
            }
        }
        return out;
    }

    /** Lays out the grid and returns the cell showing the product. */
    static View cell(View root, String name) {
        CommonGridView grid = grid(root);
        // A list creates no child views until it is measured and laid out. Fixing it at 1080 by
        // 1920 makes the visible cells exist, and only cells inside that viewport can be found.
        grid.getRefreshableView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.getRefreshableView().layout(0, 0, 1080, 1920);
        ViewGroup g = grid.getRefreshableView();
        for (int i = 0; i < g.getChildCount(); i++) {
            if (texts(g.getChildAt(i)).contains(name)) {
                return g.getChildAt(i);
            }
        }
        throw new AssertionError("no cell " + name);
    }

    /** Taps the product in the grid, as a user picks a cell. */
    static void tap(View root, String name) {
        View cell = cell(root, name);
        android.widget.AbsListView g = grid(root).getRefreshableView();
        // The position is taken from the cell itself, so the click reports the real adapter
        // position and item id.
        int position = g.getPositionForView(cell);
        g.performItemClick(cell, position, g.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown view whose text is the given one. */
    static View withText(View root, String text) {
        // The match is on the whole text, not a substring.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Clicks the shown text, or the row or button that holds it. */
    static void clickText(View root, String text) {
        View v = withText(root, text);
        // The walk climbs from the text to the nearest ancestor with a click listener and stops at
        // the top of the view tree.
        while (v != null && !v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        // Fails when no view holds the text or when performClick reports that no listener handled
        // it.
        assertTrue("no view " + text, v != null && v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        return d;
    }

    /** Picks a row of the shown list dialog (CommonDialogRadioType). */
    static void pick(int position) {
        ListView list = find(dialog().getWindow().getDecorView(), ListView.class);
        // The list is laid out at 600 by 600 so its rows exist before the item click.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 600);
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends View> T find(View root, Class<T> type) {
        // The root itself is returned when it already has the type.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
