/*
 * Runs one HttpConnection request off the main thread and reports to a listener. onPreExecute
 * shows the optional dialog, doInBackground performs the request and keeps its error text, and
 * onPostExecute calls the error, result and end callbacks in that order, each with the request
 * code.
 */
package kr.co.galdera.ddm.network;

import android.app.AlertDialog;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class HttpRequestAsyncTask extends AsyncTask<Object, Void, Integer> {
	
	/** 사용자 엑세스 토큰을 요청한다. */
	public static final int REQUEST_ACCESS_TOKEN = 1;
	
	private int								mRequest;
	private HttpConnection					mHttp;
	private String 							mUrl, mError;
	private ServerUtils.OnQueryProcessListener mListener;
	private AlertDialog						mDialog = null;
	private ArrayList<NameValuePair>		mPostData;
	/**
	 * True from the start of background work until the result is delivered; it stays false while
	 * only onPreExecute has run.
	 */
	private boolean							isRunning = false;
	
	/**
	 * HTTP 통신 어싱크태스크를 생성한다.
	 * 
	 * @param listener 화면 갱신 리스너
	 * @param url 서버 URL
	 * @param postData 메시지의 파라메터 데이터
	 * @param requestCode 현재 상태의 코드
	 */
	public HttpRequestAsyncTask(ServerUtils.OnQueryProcessListener listener, String url, ArrayList<NameValuePair> postData, int requestCode) {
		mError = null;
		mDialog = null;
		mListener = listener;
		mRequest = requestCode;
		mPostData = postData;
		mUrl = url;
	}
	
	/**
	 * Returns this for chaining; the dialog is shown in onPreExecute, so set it before execute.
	 */
	public HttpRequestAsyncTask setDialog(AlertDialog dialog) {
		mDialog = dialog;
		return this;
	}

	public ArrayList<NameValuePair> getPostData() {
		return mPostData;
	}

	public int getRequestCode() {
		return mRequest;
	}

	@Override
	protected void onPreExecute() {
		
		super.onPreExecute();
		
		if (mDialog != null)
			mDialog.show();

		if (mListener != null)
			mListener.onServerLoadingStart(mRequest);
		
	}

	@Override
	protected Integer doInBackground(Object... params) {
		
		isRunning = true;
		
		int	result = 0;
		mError = null;

		if (!isCancelled()) {
			try {
				
				mHttp = new HttpConnection(mUrl, mPostData);
				mHttp.executeConnect();
				mError = mHttp.getErrorMsg();
				
			} catch (Exception e) {
				e.printStackTrace();
				mError = mHttp.getErrorMsg();
				result = -1;
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		
		super.onPostExecute(result);
		
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();
		
		isRunning = false;
		
		// The result callback runs after this even on failure, then with null data.
		if (mError != null && mListener != null)
			mListener.onErrorMessage(this, mRequest, mHttp.getResponseCode(), mError);
		
		if (mListener != null)
			mListener.onServerResultComplete(this, mRequest, mHttp.getResponseCode(), mHttp.getResponseData());

		if (mListener != null)
			mListener.onServerLoadingEnd(mRequest);
	}
	
	public boolean isRunning() {
		return isRunning;
	}
	
}
