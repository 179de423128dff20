/*
 * Bitmaps go into the LRU memory cache and, while params are held, into PNG files named from the
 * key's hash. Reads are split: getBitmapFromMemCache returns the held drawable, while
 * getBitmapFromDiskCache decodes a file. flush trims the folder by age, and clearCache empties
 * both levels but keeps the cache usable. close trims the folder, empties memory and drops the
 * params, after which only the memory level works.
 */
package kr.co.galdera.ddm.utils.thumbnailmgr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Two-level bitmap cache: an LRU memory cache and a folder of PNG files under the app's cache
 * folder. Closing the cache drops its params, so hasImageCacheParams tells a closed cache apart.
 */
public class ImageCache {

	/** Memory cache: an eighth of the heap, counted in KB. */
	private static final int MEM_CACHE_SIZE = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
	/** Disk cache limit applied by flush. */
	private static final long DISK_CACHE_SIZE = 10 * 1024 * 1024;

	public static class ImageCacheParams {
		public File diskCacheDir;

		public ImageCacheParams(Context ctx, String cacheDir) {
			diskCacheDir = new File(ctx.getCacheDir(), cacheDir);
		}
	}

	private ImageCacheParams mCacheParams;
	private LruCache<String, BitmapDrawable> mMemoryCache;

	public ImageCache(ImageCacheParams cacheParams) {
		mCacheParams = cacheParams;
		mCacheParams.diskCacheDir.mkdirs();

		mMemoryCache = new LruCache<String, BitmapDrawable>(MEM_CACHE_SIZE) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				Bitmap bitmap = value.getBitmap();
				// Sizes are in KB to match MEM_CACHE_SIZE; e.g. a 100x100 ARGB_8888 bitmap is
				// 40000 bytes, which is 39 KB. The minimum of 1 makes even the tiniest bitmap
				// count.
				return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
			}
		};
	}

	public boolean hasImageCacheParams() {
		return mCacheParams != null;
	}

	private File getDiskFile(String key) {
		// The name is the key's hashCode in hex, so the same key always maps to the same file.
		return new File(mCacheParams.diskCacheDir, Integer.toHexString(key.hashCode()) + ".png");
	}

	public void addBitmapToCache(String key, BitmapDrawable drawable) {
		if (key == null || drawable == null) {
			return;
		}

		// The memory level is filled even after close.
		mMemoryCache.put(key, drawable);

		if (mCacheParams != null) {
			File file = getDiskFile(key);
			// An existing file is kept as it is, so a bitmap cached again under the same key is
			// not rewritten.
			if (!file.exists()) {
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(file);
					drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	public BitmapDrawable getBitmapFromMemCache(String key) {
		return (key != null) ? mMemoryCache.get(key) : null;
	}

	public Bitmap getBitmapFromDiskCache(String key) {
		Bitmap bitmap = null;

		if (key != null && mCacheParams != null) {
			File file = getDiskFile(key);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getPath());
			}
		}

		return bitmap;
	}

	/**
	 * Keeps the disk folder under DISK_CACHE_SIZE by deleting the oldest files.
	 */
	public void flush() {
		if (mCacheParams == null) {
			return;
		}

		File[] files = mCacheParams.diskCacheDir.listFiles();
		if (files == null) {
			return;
		}

		long total = 0;
		for (File f : files) {
			total += f.length();
		}

		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});

		// Files sorted oldest first are deleted until the total fits. For example, files of 4, 5
		// and 3 MB from oldest to newest total 12 MB; deleting the 4 MB file leaves 8 MB and the
		// loop stops.
		for (int i = 0; i < files.length && total > DISK_CACHE_SIZE; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}

	public void clearCache() {
		mMemoryCache.evictAll();

		if (mCacheParams != null) {
			File[] files = mCacheParams.diskCacheDir.listFiles();
			if (files != null) {
				for (File f : files) {
					f.delete();
				}
			}
		}
	}

	public void close() {
		// The order matters, because flush needs the params that the last line drops.
		flush();
		mMemoryCache.evictAll();
		mCacheParams = null;
	}
}
