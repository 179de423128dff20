/*
 * Stateless static functions grouped by topic: server reply and date parsing, number and text
 * checks, device queries, and bitmap loading, rotation and saving. All the date helpers go through
 * parseServerDate, and getRelativeDate falls back to getDate for older dates. The bitmap helpers
 * fit together: getExifOrientation gives the degrees that GetRotatedBitmap takes, and saveImage
 * writes the result out as a file Uri.
 */
package kr.co.galdera.ddm.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.network.ServerUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the screens, lists and data sets.
 */
public class Utils {

	/** Date format of the server's created/date fields. */
	private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * True only when the body is a JSON object whose "result" is "success". Error replies are
	 * JSON too ({"result":"failed","code":...}) and give false.
	 */
	public static boolean isVaildJson(String body) {
		boolean ret = false;

		if (body != null) {
			try {
				JSONObject jo = new JSONObject(body);
				// optString gives an empty string when "result" is missing, so such a reply is
				// false. The match is case-sensitive, and a body that is not a JSON object throws
				// and ends as false.
				ret = "success".equals(jo.optString("result"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	/**
	 * Thousands separators, e.g. 12000 gives "12,000".
	 */
	public static String getDecimalFormat(long value) {
		// A new formatter per call keeps no shared state between threads. Negative values keep
		// their sign, e.g. -1234567 gives "-1,234,567".
		DecimalFormat df = new DecimalFormat("#,###");
		return df.format(value);
	}

	/**
	 * URL-encodes a value as UTF-8 (a space becomes "+"). HttpConnection writes the form body
	 * unencoded, so free text must go through this first.
	 */
	public static String getUrlEncoded(String str) {
		return ServerUtils.getEncodedStr(str);
	}

	private static Date parseServerDate(String date) {
		Date d = null;

		if (date != null) {
			try {
				// SimpleDateFormat is not thread-safe, so one is made per call. parse(String)
				// stops at the end of the pattern, so trailing text such as a fraction of a second
				// is ignored. A null or unparseable date gives null.
				d = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.KOREA).parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return d;
	}

	/**
	 * Formats a server date with the given pattern. A date that does not parse is returned as it
	 * came.
	 */
	private static String formatServerDate(String date, String pattern) {
		Date d = parseServerDate(date);
		if (d == null) {
			return date;
		}
		return new SimpleDateFormat(pattern, Locale.KOREA).format(d);
	}

	/**
	 * "방금 전", "N분 전", "N시간 전" or "N일 전" for the last 7 days, the date after that.
	 */
	public static String getRelativeDate(Context ctx, String date) {
		Date d = parseServerDate(date);
		if (d == null) {
			return date;
		}

		// Seconds since the date, then truncated step by step. For example, 90 minutes ago gives
		// 5400 s, minute 90, hour 1 and day 0, so the hours text with 1. A future date gives a
		// negative diff and lands in the just-now case.
		long diff = (System.currentTimeMillis() - d.getTime()) / 1000;
		long minute = diff / 60;
		long hour = minute / 60;
		long day = hour / 24;

		String ret;
		if (minute < 1) {
			ret = ctx.getString(R.string.utils_date_just_now);
		} else if (hour < 1) {
			ret = ctx.getString(R.string.utils_date_minutes_ago, (int) minute);
		} else if (day < 1) {
			ret = ctx.getString(R.string.utils_date_hours_ago, (int) hour);
		} else if (day < 7) {
			ret = ctx.getString(R.string.utils_date_days_ago, (int) day);
		} else {
			// getDate parses the string again; that parse has already succeeded above, so it
			// formats instead of falling back.
			ret = getDate(date);
		}

		return ret;
	}

	/** Date and time, e.g. "2015.03.02 14:05". */
	public static String getTime(String date) {
		return formatServerDate(date, "yyyy.MM.dd HH:mm");
	}

	/** Date only, e.g. "2015.03.02". */
	public static String getDate(String date) {
		return formatServerDate(date, "yyyy.MM.dd");
	}

	/** Month and day, e.g. "03.02". */
	public static String getSimpleDate(String date) {
		return formatServerDate(date, "MM.dd");
	}

	public static boolean isEmptyString(String str) {
		return TextUtils.isEmpty(str);
	}

	/**
	 * True if the text is an integer that fits in an int, so Integer.parseInt can follow.
	 */
	public static boolean isNumber(String str) {
		boolean ret = false;

		if (str != null) {
			try {
				// Examples: "-12" is true, while "", "1.5", " 7" and "2147483648" (past the int
				// range) are false.
				Integer.parseInt(str);
				ret = true;
			} catch (NumberFormatException e) {
				ret = false;
			}
		}

		return ret;
	}

	public static boolean isNetworkEnable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Having no connectivity service and having no active network both give false; a network
		// that is still connecting is not counted.
		NetworkInfo info = (cm != null) ? cm.getActiveNetworkInfo() : null;

		return info != null && info.isConnected();
	}

	/** Display size in pixels: x is the width, y the height. */
	public static Point getScreenSize(Context ctx) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		// DisplayMetrics follow the current orientation, so width and height swap when the screen
		// rotates.
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	/** The EXIF orientation of an image file in degrees: 0, 90, 180 or 270. */
	public static int getExifOrientation(String path) {
		int degree = 0;

		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing tag reads as ORIENTATION_NORMAL. Mirrored and transposed values also fall
			// through to 0, and a file that cannot be read ends in the catch with 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return degree;
	}

	/**
	 * The largest power-of-two sample size that keeps both sides at or above the requested size.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;

			// Trace for 4000x3000 asked to 500x500: the halves are 2000x1500. Sample 2 is taken
			// because 1000x750 passes; sample 4 is taken next because 500 and 375 are checked, and
			// 375 fails on height, so the loop stops. 4 is returned and the decode is 1000x750. An
			// image already smaller than the request gets 1.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Rotates the bitmap. For 0 degrees, or when the rotation fails, the same bitmap is returned.
	 */
	public static Bitmap GetRotatedBitmap(Bitmap bitmap, int degrees) {
		if (degrees != 0 && bitmap != null) {
			Matrix m = new Matrix();
			// The rotation pivots on the centre, and createBitmap sizes the result to the rotated
			// bounds, so 90 or 270 degrees swaps width and height.
			m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
			try {
				Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				// createBitmap can hand back the same instance, and only a new bitmap lets the
				// source be recycled; after that, callers must use the returned bitmap. On
				// OutOfMemoryError the source is returned untouched.
				if (bitmap != rotated) {
					bitmap.recycle();
					bitmap = rotated;
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}

	/**
	 * Writes the bitmap as a JPEG file named fileName in the cache folder, and returns its file
	 * Uri. Callers upload uri.getPath().
	 */
	public static Uri saveImage(Context ctx, Bitmap bitmap, String fileName) {
		// A fixed name replaces any earlier file of that name; the JPEG quality is 90.
		File file = new File(ctx.getCacheDir(), fileName);
		FileOutputStream out = null;

		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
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

		return Uri.fromFile(file);
	}

	/**
	 * The file path of a gallery Uri. A file Uri gives its own path.
	 */
	public static String getPath(Context ctx, Uri uri) {
		// Other schemes are looked up through the content resolver's DATA column; no cursor or no
		// row gives null.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}

		String path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = ctx.getContentResolver().query(uri, proj, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}

		return path;
	}

	/**
	 * The device's own phone number in the local form ("+8210..." becomes "010..."), or "" when
	 * it cannot be read.
	 */
	public static String getCTNNumber(Context ctx) {
		String number = null;

		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			number = tm.getLine1Number();
		} catch (SecurityException e) {
			e.printStackTrace();
		}

		if (number == null) {
			return "";
		}
		if (number.startsWith("+82")) {
			// Example: "+821012345678" becomes "01012345678". A missing permission or no number
			// gives "", and a number without the prefix is returned as read.
			number = "0" + number.substring(3);
		}

		return number;
	}

	/**
	 * Decodes assets/<fileName>; null when it cannot be read.
	 */
	public static Bitmap getAssetsBitmapRead(Context ctx, String fileName) {
		Bitmap bitmap = null;

		try {
			InputStream in = ctx.getAssets().open(fileName);
			// decodeStream returns null for data it cannot decode; a missing asset ends in the
			// catch, also giving null.
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * The addressee of a reply, coloured like the reply name in the comment input.
	 */
	public static CharSequence createReplyname(Context ctx, String toName) {
		SpannableString spanstr = new SpannableString(toName);
		int length = spanstr.length();
		// An empty name gets no span. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from
		// taking the colour.
		if (length > 0) {
			spanstr.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.darkcyan)), 0, length,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spanstr;
	}
}
