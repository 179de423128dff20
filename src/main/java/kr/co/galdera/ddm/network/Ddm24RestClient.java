/*
 * Posts request parameters to a given URL through one static AsyncHttpClient and hands the result
 * to the caller's response handler.
 */
package kr.co.galdera.ddm.network;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Multipart uploads through one shared loopj client. The url is already absolute (the ServerAPI
 * builders return "http://host/ddm/..."), so it is posted unchanged. RequestParams holding a File
 * are sent as multipart/form-data.
 */
public class Ddm24RestClient {

	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		// Runs once when the class loads, so the timeout applies to every post.
		client.setTimeout(ServerUtils.TIME_OUT_VALUE);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(url, params, responseHandler);
	}
}
