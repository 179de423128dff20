/*
 * processBitmap reads the whole source into a byte array with readBytes and decodes only its
 * bounds. It then picks a power-of-two sample size with Utils.calculateInSampleSize and decodes
 * the same bytes again, scaled down. Any failure, whether from the network, the file or the
 * decoder, is caught and gives null.
 */
package kr.co.galdera.ddm.utils.thumbnailmgr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.utils.Utils;

/**
 * Fetches an image from an http(s) URL or a local file (a path or a file:// Uri) and decodes it
 * scaled down to about imageSize pixels.
 */
public class ImageFetcher extends ImageWorker {

	private int mImageSize;

	/**
	 * The cache folder is set with addImageCache (ImageLoader.setCachePath).
	 */
	public ImageFetcher(Context context, int imageSize, String cacheFolder) {
		super(context);
		mImageSize = imageSize;
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		Bitmap bitmap = null;

		try {
			byte[] bytes = readBytes(String.valueOf(data));

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// If the bytes are not an image, the bounds stay -1, the sample size comes out as 1,
			// and the second decode returns null.
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

			options.inSampleSize = Utils.calculateInSampleSize(options, mImageSize, mImageSize);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	private byte[] readBytes(String source) throws Exception {
		InputStream in;
		HttpURLConnection conn = null;

		if (source.startsWith("http://") || source.startsWith("https://")) {
			conn = (HttpURLConnection) new URL(source).openConnection();
			// Both timeouts use the server value. A non-success HTTP status makes getInputStream
			// throw, which ends as null in processBitmap.
			conn.setConnectTimeout(ServerUtils.TIME_OUT_VALUE);
			conn.setReadTimeout(ServerUtils.TIME_OUT_VALUE);
			in = conn.getInputStream();
		} else if (source.startsWith("file://")) {
			in = new FileInputStream(Uri.parse(source).getPath());
		} else {
			in = new FileInputStream(source);
		}

		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			// Runs whether the copy succeeds or fails, closing the stream and releasing the
			// connection.
			in.close();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
