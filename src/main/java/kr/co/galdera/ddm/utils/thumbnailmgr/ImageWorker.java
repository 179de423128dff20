/*
 * loadImage, loadBitmapDrawable and loadImageCache each check the memory cache first and otherwise
 * start a BitmapWorkerTask on the thread pool executor. The task waits while work is paused, tries
 * the disk cache and then processBitmap, and stores any result in both cache levels. mViewTasks
 * ties each ImageView to its newest task, and mPreCacheTasks keeps the cache-only tasks so they
 * can be cancelled together. Running tasks read setPauseWork and setExitTasksEarly through shared
 * fields.
 */
package kr.co.galdera.ddm.utils.thumbnailmgr;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Loads bitmaps off the main thread through the ImageCache: memory first, then disk, then
 * processBitmap of the subclass. A view gets only the result of the last task started for it.
 */
public abstract class ImageWorker {

	public interface ImageLoaderListener {
		void onImageLoaded(boolean success);
	}

	public interface BitmapLoaderListener {
		void onBitmapLoaded(BitmapDrawable drawable);
	}

	protected Resources mResources;

	private ImageCache mImageCache;
	private boolean mExitTasksEarly = false;
	private boolean mPauseWork = false;
	private final Object mPauseWorkLock = new Object();

	/**
	 * Weak keys let an ImageView that is no longer referenced drop out of the map together with
	 * its entry.
	 */
	private final WeakHashMap<ImageView, BitmapWorkerTask> mViewTasks = new WeakHashMap<ImageView, BitmapWorkerTask>();
	private final ArrayList<AsyncTaskInterface> mPreCacheTasks = new ArrayList<AsyncTaskInterface>();

	protected ImageWorker(Context context) {
		mResources = context.getResources();
	}

	/**
	 * Subclasses make the bitmap for data (a URL or a file path); null when it fails.
	 */
	protected abstract Bitmap processBitmap(Object data);

	/**
	 * Keeps the previous cache while it is still open, otherwise opens a new one with params.
	 */
	public ImageCache addImageCache(Object previousCache, ImageCache.ImageCacheParams cacheParams) {
		// A closed cache has no params, so it is replaced instead of reused.
		if (previousCache instanceof ImageCache && ((ImageCache) previousCache).hasImageCacheParams()) {
			mImageCache = (ImageCache) previousCache;
		} else {
			mImageCache = new ImageCache(cacheParams);
		}
		return mImageCache;
	}

	public ImageCache getImageCache() {
		return mImageCache;
	}

	public void setImageCache(ImageCache imageCache) {
		mImageCache = imageCache;
	}

	public BitmapDrawable getBitmapFromCache(Object key) {
		if (mImageCache == null || key == null) {
			return null;
		}
		// This looks in memory only. The key is turned into a String the same way the task does
		// it, so both reach the same entry.
		return mImageCache.getBitmapFromMemCache(String.valueOf(key));
	}

	/**
	 * Shows the image cached under keyUrl, or loads it from original (keyUrl when original is
	 * null). folderId is not used by this worker.
	 */
	public void loadImage(Object keyUrl, Object original, ImageView imageView, int folderId, ImageLoaderListener listener) {
		if (keyUrl == null) {
			return;
		}

		BitmapWorkerTask previous = mViewTasks.remove(imageView);
		if (previous != null) {
			// The map entry is removed first, and cancel(true) also interrupts a task waiting on
			// the pause lock. AsyncTask then calls onCancelled instead of onPostExecute, so a
			// cancelled task's listener is never called.
			previous.cancel(true);
		}

		BitmapDrawable drawable = getBitmapFromCache(keyUrl);
		if (drawable != null) {
			// A memory hit is shown and reported at once, on the calling thread, with no task.
			imageView.setImageDrawable(drawable);
			if (listener != null) {
				listener.onImageLoaded(true);
			}
			return;
		}

		BitmapWorkerTask task = new BitmapWorkerTask(keyUrl, original, imageView, listener, null);
		mViewTasks.put(imageView, task);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void loadBitmapDrawable(Object uri, int folderId, BitmapLoaderListener listener) {
		if (uri == null) {
			return;
		}

		BitmapDrawable drawable = getBitmapFromCache(uri);
		if (drawable != null) {
			if (listener != null) {
				listener.onBitmapLoaded(drawable);
			}
			return;
		}

		// This task is not kept in any list, so neither loadImage nor clearPreCacheTask can cancel
		// it.
		new BitmapWorkerTask(uri, null, null, null, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Loads the image into the cache only. clearPreCacheTask cancels these tasks.
	 */
	public void loadImageCache(Object uri, int folderId, ImageLoaderListener listener) {
		if (uri == null) {
			return;
		}

		if (getBitmapFromCache(uri) != null) {
			if (listener != null) {
				listener.onImageLoaded(true);
			}
			return;
		}

		BitmapWorkerTask task = new BitmapWorkerTask(uri, null, null, listener, null);
		synchronized (mPreCacheTasks) {
			// Finished tasks stay in the list until clearPreCacheTask empties it.
			mPreCacheTasks.add(task);
		}
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void clearPreCacheTask() {
		synchronized (mPreCacheTasks) {
			for (AsyncTaskInterface task : mPreCacheTasks) {
				if (!task.isFinished()) {
					task.cancel(true);
				}
			}
			mPreCacheTasks.clear();
		}
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
		// Unpausing wakes tasks held in the pause wait, so they see the exit flag and end without
		// loading.
		setPauseWork(false);
	}

	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				// Only unpausing needs to wake waiters; a pause takes effect when a task next
				// checks the flag.
				mPauseWorkLock.notifyAll();
			}
		}
	}

	public void flushCache() {
		if (mImageCache != null) {
			mImageCache.flush();
		}
	}

	public void closeCache() {
		if (mImageCache != null) {
			mImageCache.close();
		}
	}

	public void clearCache() {
		if (mImageCache != null) {
			mImageCache.clearCache();
		}
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, BitmapDrawable> implements AsyncTaskInterface {
		private final Object mKey;
		private final Object mSource;
		private final WeakReference<ImageView> mImageViewReference;
		private final ImageLoaderListener mImageListener;
		private final BitmapLoaderListener mBitmapListener;

		BitmapWorkerTask(Object key, Object source, ImageView imageView, ImageLoaderListener imageListener, BitmapLoaderListener bitmapListener) {
			mKey = key;
			mSource = (source != null) ? source : key;
			mImageViewReference = (imageView != null) ? new WeakReference<ImageView>(imageView) : null;
			mImageListener = imageListener;
			mBitmapListener = bitmapListener;
		}

		@Override
		protected BitmapDrawable doInBackground(Void... params) {
			String key = String.valueOf(mKey);
			Bitmap bitmap = null;
			BitmapDrawable drawable = null;

			synchronized (mPauseWorkLock) {
				// isCancelled is checked again after each wake, and an interrupt from cancel(true)
				// breaks out of the wait.
				while (mPauseWork && !isCancelled()) {
					try {
						mPauseWorkLock.wait();
					} catch (InterruptedException e) {
						break;
					}
				}
			}

			// Read once so that the disk lookup and the store use the same cache, even if
			// setImageCache runs in the meantime.
			ImageCache cache = mImageCache;
			if (cache != null && !isCancelled() && !mExitTasksEarly) {
				bitmap = cache.getBitmapFromDiskCache(key);
			}

			if (bitmap == null && !isCancelled() && !mExitTasksEarly) {
				bitmap = processBitmap(mSource);
			}

			if (bitmap != null) {
				drawable = new BitmapDrawable(mResources, bitmap);
				if (cache != null) {
					// A disk hit goes back into memory here; its file already exists, so it is not
					// rewritten.
					cache.addBitmapToCache(key, drawable);
				}
			}

			return drawable;
		}

		@Override
		protected void onPostExecute(BitmapDrawable drawable) {
			if (isCancelled() || mExitTasksEarly) {
				// A bitmap made before the exit flag was set stays cached, but the view and the
				// listeners see a failure.
				drawable = null;
			}

			if (mImageViewReference != null) {
				ImageView imageView = mImageViewReference.get();
				// Sets the image only while this task is still the one registered for the view,
				// and then unregisters it.
				if (imageView != null && mViewTasks.get(imageView) == this) {
					mViewTasks.remove(imageView);
					if (drawable != null) {
						imageView.setImageDrawable(drawable);
					}
				}
			}

			if (mImageListener != null) {
				mImageListener.onImageLoaded(drawable != null);
			}
			if (mBitmapListener != null) {
				mBitmapListener.onBitmapLoaded(drawable);
			}
		}

		@Override
		public boolean isFinished() {
			// Lets clearPreCacheTask skip tasks that have already ended.
			return getStatus() == AsyncTask.Status.FINISHED;
		}
	}
}
