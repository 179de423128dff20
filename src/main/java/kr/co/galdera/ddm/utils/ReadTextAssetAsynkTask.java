/*
 * Construct it with a context, an asset name and a listener, then execute it. doInBackground reads
 * the whole asset into memory, and onPostExecute picks the listener method from whether the text
 * is null.
 */
package kr.co.galdera.ddm.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads an asset text file as UTF-8 off the main thread. The name is opened exactly as given
 * (getAssets().open(name)). The listener gets the text, or the error message, on the UI thread.
 */
public class ReadTextAssetAsynkTask extends AsyncTask<Object, Void, String> {

	public interface OnReadCompleteListener {
		void onSuccess(String text);

		void onFail(String message);
	}

	private Context mContext;
	private String mAssetName;
	private OnReadCompleteListener mListener;
	/**
	 * Set only on the background thread when reading throws; onPostExecute reads it after
	 * doInBackground has returned.
	 */
	private String mErrorMessage = null;

	public ReadTextAssetAsynkTask(Context ctx, String assetName, OnReadCompleteListener listener) {
		// The application context keeps the task from holding an Activity while it runs.
		mContext = ctx.getApplicationContext();
		mAssetName = assetName;
		mListener = listener;
	}

	@Override
	protected String doInBackground(Object... params) {
		String text = null;

		try {
			InputStream in = mContext.getAssets().open(mAssetName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// An empty asset gives an empty string, which is not null and so goes to onSuccess.
			text = new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			// A null name or a missing asset ends in onFail.
			mErrorMessage = e.toString();
		}

		return text;
	}

	@Override
	protected void onPostExecute(String result) {
		// With no listener the result is dropped.
		if (mListener != null) {
			if (result != null) {
				mListener.onSuccess(result);
			} else {
				mListener.onFail(mErrorMessage);
			}
		}
	}
}
