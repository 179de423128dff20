/*
 * A wrapper around one Picasso instance that forwards image requests into ImageViews, Picasso
 * Targets or resized thumbnails. getInstance builds the shared wrapper on its first call from the
 * given Context and returns that same object afterwards, so later callers' Context values are not
 * used. The String overloads do nothing for a null or empty path. The File and Uri overloads hand
 * their argument straight to Picasso. shutdown stops Picasso and clears the shared slot, so the
 * next getInstance call builds a new Picasso.
 */
package kr.co.galdera.ddm.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;

public class PicassoLoader {
    /**
     * The four-argument loadSamplingBitmapToImageView uses these sizes, so its thumbnails are
     * resized to 200 by 200.
     */
    public static final int DEFAULT_THUMBNAIL_WIDTH = 200;
    public static final int DEFAULT_THUMBNAIL_HEIGHT = 200;
    public static final int LIMIT_THREAD_COUNT = 110;

    /**
     * getInstance hands out this shared wrapper, and shutdown sets it back to null.
     */
    private static PicassoLoader mPicassoLib = null;

    private Picasso mPicasso;

    public PicassoLoader(Context context) {
        mPicasso = init(context);
    }

    public static PicassoLoader getInstance(Context context) {
        if (mPicassoLib == null) {
            mPicassoLib = new PicassoLoader(context);
        }

        return mPicassoLib;
    }

    /**
     * Builds Picasso with only the builder's defaults and sets no custom cache, downloader or
     * executor.
     */
    public Picasso init(Context context) {
        Picasso.Builder picassoBuilder = new Picasso.Builder(context);

        return picassoBuilder.build();
    }

    public Picasso.Builder getBuilder(Context context, int bitmapMaxMem, int networkMaxMem) {
        return new Picasso.Builder(context);
    }

    public Picasso getPicassoLibrary() {
        return mPicasso;
    }

    public RequestCreator load(String url) {
        return mPicasso.load(url);
    }

    public RequestCreator load(File file) {
        return mPicasso.load(file);
    }

    public void getBitmap(File file, Target target) {
        mPicasso.load(file).into(target);
    }

    public void getBitmap(Uri file, Target target) {
        mPicasso.load(file).into(target);
    }

    public void getBitmap(String file, Target target) {
        // A null or empty string returns at once, so no request starts and the target is never
        // called back.
        if (file != null && !file.equals("")) {
            mPicasso.load(file).into(target);
        }
    }

    public void loadBitmapToImageView(String file, ImageView targetview) {
        if (file != null && !file.equals("")) {
            mPicasso.load(file).into(targetview);
        }
    }

    public void loadBitmapToImageView(String file, ImageView targetview, Callback callback) {
        if (file != null && !file.equals("")) {
            // With an empty path, the callback gets neither success nor error.
            mPicasso.load(file).into(targetview, callback);
        }
    }

    public void loadBitmapToImageView(File file, ImageView targetview) {
        mPicasso.load(file).into(targetview);
    }

    public void loadBitmapToImageView(File file, ImageView targetview, Callback callback) {
        mPicasso.load(file).into(targetview, callback);
    }

    public void loadSamplingBitmapToImageView(Context context, File file, ImageView targetview, Callback callback, int width_dp, int height_dp) {
        // Picasso's resize scales the decoded bitmap to exactly these two sizes before it is shown
        // in the view.
        mPicasso.load(file).resize(width_dp, height_dp).into(targetview, callback);
    }

    public void loadSamplingBitmapToImageView(Context context, File file, ImageView targetview, Callback callback) {
        loadSamplingBitmapToImageView(context, file, targetview, callback, DEFAULT_THUMBNAIL_WIDTH, DEFAULT_THUMBNAIL_HEIGHT);
    }

    /**
     * Cancels any pending Picasso request bound to this view, so a late result does not overwrite
     * what the view shows next.
     */
    public void cancelRequest(ImageView targetview) {
        mPicasso.cancelRequest(targetview);
    }

    /**
     * After this call mPicasso is null, and any further load on this same object throws
     * NullPointerException. Callers must get a new wrapper from getInstance.
     */
    public void shutdown() {
        if (mPicasso != null) {
            mPicasso.shutdown();
            mPicasso = null;
        }
        mPicassoLib = null;
    }
}
