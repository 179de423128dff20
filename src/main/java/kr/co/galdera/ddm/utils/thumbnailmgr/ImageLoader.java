/*
 * Sits in front of an ImageFetcher and forwards image loads, cache lookups and lifecycle calls to
 * it. getInstance builds one shared loader from the application Context with the IMAGE_CACHE
 * folder. The constructor creates the fetcher first and then attaches a cache built from the
 * folder name. mImageCache keeps the cache object so resume can attach it again. pause makes
 * running tasks exit early and flushes the cache, resume clears that flag, and destroy closes the
 * cache.
 */
package kr.co.galdera.ddm.utils.thumbnailmgr;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

public class ImageLoader {
    private static ImageLoader mInstance;

    public static final String CACHE_FOLDER = "IMAGE_CACHE";
    public static final int IMAGE_SIZE = 2048;

    private ImageFetcher mImageFetcher = null;
    /**
     * Declared as Object and cast to ImageCache in resume. It holds whatever addImageCache
     * returned, and setCachePath passes it back in on each call.
     */
    private Object mImageCache;

    public ImageLoader(Context context) {
        if(mImageFetcher == null) {
            mImageFetcher = new ImageFetcher(context, IMAGE_SIZE, CACHE_FOLDER);
        }
        setCachePath(context, CACHE_FOLDER);
    }

    public ImageLoader(Context context, String cachefolder) {
        if(mImageFetcher == null) {
            mImageFetcher = new ImageFetcher(context, IMAGE_SIZE, cachefolder);
        }
        setCachePath(context, cachefolder);
    }

    public static ImageLoader getInstance(Context context) {
        if(mInstance == null) {
            // The application Context outlives any Activity, so the shared loader does not keep a
            // reference to a screen that has gone away.
            Context applicationCtx = context.getApplicationContext();
            mInstance = new ImageLoader(applicationCtx, CACHE_FOLDER);
        }
        return mInstance;
    }

    public void setCachePath(Context context, String cachePath) {
        if(mImageFetcher != null) {
            // Builds new cache params from the Context and folder name. The old cache object goes
            // in with them, and the result replaces it.
            ImageCache.ImageCacheParams cacheParam = new ImageCache.ImageCacheParams(context, cachePath);
            mImageCache = mImageFetcher.addImageCache(mImageCache, cacheParam);
        }
    }

    public BitmapDrawable getBitmapDrawable(final Object uri) {
       return mImageFetcher.getBitmapFromCache(uri);
    }

    public void loadImage(Object keyUrl, Object original, final ImageView imageView, int folderid, ImageWorker.ImageLoaderListener listener) {

        if(mImageFetcher != null) {
            mImageFetcher.loadImage(keyUrl, original, imageView, folderid, listener);
        }
    }

    public void loadBitmapDrawable(Object uri, int folderid, ImageWorker.BitmapLoaderListener listener) {
        if(mImageFetcher != null) {
            mImageFetcher.loadBitmapDrawable(uri, folderid, listener);
        }
    }

    public void loadCache(Object uri, int loadedFolderId , ImageWorker.ImageLoaderListener listener) {
        if(mImageFetcher != null) {
            mImageFetcher.loadImageCache(uri, loadedFolderId, listener);
        }
    }

    public void clearPreCacheTask() {
        if(mImageFetcher != null) {
            mImageFetcher.clearPreCacheTask();
        }
    }

    public void resume() {
        if(mImageFetcher != null) {

            // This clears the early-exit flag that pause set, so queued and new work can run
            // again.
            mImageFetcher.setExitTasksEarly(false);
            // The kept cache is attached again only when two things hold: the fetcher's current
            // cache has lost its params, and the kept cache still has params. If the fetcher has
            // no cache at all, nothing changes.
            if(mImageFetcher.getImageCache() != null && !mImageFetcher.getImageCache().hasImageCacheParams()) {
                ImageCache cache = (ImageCache)mImageCache;
                if(cache != null && cache.hasImageCacheParams()) {
                    mImageFetcher.setImageCache(cache);
                }
            }
        }
    }

    /**
     * Running tasks are told to exit early and the cache is flushed. The fetcher and its cache
     * stay in place for resume.
     */
    public void pause() {
        if(mImageFetcher != null) {
            mImageFetcher.setPauseWork(false);
            mImageFetcher.setExitTasksEarly(true);
            mImageFetcher.flushCache();
        }
    }

    /**
     * Closes the fetcher's cache and drops the kept reference, so a later resume has nothing to
     * attach. The fetcher itself is kept.
     */
    public void destroy() {
        if(mImageFetcher != null) {
            mImageFetcher.closeCache();
            mImageCache = null;

        }
    }

    public void clearCache() {
        if(mImageFetcher != null) {
            mImageFetcher.clearCache();
        }
    }
}
