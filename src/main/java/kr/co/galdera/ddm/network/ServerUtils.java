/*
 * Runs HTTP GET requests on background threads and reports their text results to a listener.
 * SvrReqExecute starts a SvrRequestAsyncTask and records it in the shared static list mAsyncTask.
 * The task resolves a URL, calls queryJson to read the body through getBytesFromInputStream, sorts
 * the result into data or an error message, then leaves the list and calls the listener. The
 * cancel methods set a flag that the read loop polls through ThreadIsLive, so a download can stop
 * between chunks.
 */
package kr.co.galdera.ddm.network;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;

import kr.co.galdera.ddm.log.Logger;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class ServerUtils {
    public static final int MILLISEC_QUERY_XML = 20000;
    /**
     * Milliseconds, used by queryJson as both the connect timeout and the read timeout.
     */
    public static final int TIME_OUT_VALUE = 20000;

    /**
     * 262144 bytes, used as the starting buffer size when the length is unknown and as the growth
     * step whenever a buffer fills.
     */
    private static final int ONE_CLUSTER_SIZE = 256*1024;

    /**
     * Polled by the read loop after each chunk; returning false makes the read give up and return
     * null.
     */
    public interface ThreadIsLive{
        public boolean isLive();
    }

    /**
     * onServerLoadingStart comes from onPreExecute; onServerResultComplete and then
     * onServerLoadingEnd come from onPostExecute, so all three run on the thread AsyncTask uses
     * for those callbacks.
     */
    public interface OnServerQueryListener {
        public void onServerLoadingStart(int requestCode);
        public void onServerResultComplete(boolean isError, int requestCode, Object xml);
        public void onServerLoadingEnd(int requestCode);
    }

    public static interface OnQueryProcessListener {
        public void onServerLoadingStart(int requestCode);
        public void onServerLoadingEnd(int requestCode);

        public void onErrorMessage(HttpRequestAsyncTask task, int requestCode,  int errorCode, String errorMessage);
        public void onServerResultComplete(HttpRequestAsyncTask req, int requestCode, int errorCode, Object obj);

    }

    /**
     * The context argument is accepted but not passed to the task.
     */
    public static HttpRequestAsyncTask getRequester(final Context context, final OnQueryProcessListener queryListener, final String url, final ArrayList<NameValuePair> postData,
                                                    final int requestCode) {
        return new HttpRequestAsyncTask(queryListener, url, postData, requestCode);
    }

    public static void apiRequestExecute(final Context context, final String url, final OnQueryProcessListener queryListener, final ArrayList<NameValuePair> postData,
                                         final int requestCode) {
        getRequester(context, queryListener, url, postData, requestCode);
    }

    /**
     * Every task started by SvrReqExecute is kept here until it finishes or is cancelled; ids may
     * repeat, so lookups by id can match several entries.
     */
    private static ArrayList<SvrRequestAsyncTask> mAsyncTask = new ArrayList<SvrRequestAsyncTask>();

    public static void SvrReqExecute(Context context, int requestId, OnServerQueryListener listener){
        // execute() returns the task itself, which is why the cast is needed before adding it.
        mAsyncTask.add( (SvrRequestAsyncTask)new SvrRequestAsyncTask(context, requestId, listener, false).execute());
    }
    /**
     * Every entry with the id is cancelled in two ways: cancel(true) sets AsyncTask's cancelled
     * state, and cancel() sets the flag the read loop polls. After a removal, loop-- makes the
     * element that moved into this index get checked too. For ids [3,5,3] and requestId 3, index 0
     * is removed, [5,3] is rescanned from index 0, 5 is kept and the second 3 is removed.
     */
    public static void SvrReqCancel(int requestId){
        if( mAsyncTask != null ) {
            for(int loop = 0 ; loop < mAsyncTask.size(); loop++) {
                if(requestId == mAsyncTask.get(loop).getId()) {
                    if (mAsyncTask != null) {
                        mAsyncTask.get(loop).cancel(true);
                        mAsyncTask.get(loop).cancel();
                        mAsyncTask.remove(mAsyncTask.get(loop));
                        loop--;
                    }
                }
            }
        }
        return;
    }
    /**
     * Because loop-- follows every removal, each pass takes index 0 until the list is empty.
     */
    public static void SvrReqCancelAll(){
        if( mAsyncTask != null ) {
            for(int loop = 0 ; loop < mAsyncTask.size(); loop++) {
                if (mAsyncTask != null) {
                    mAsyncTask.get(loop).cancel(true);
                    mAsyncTask.get(loop).cancel();
                    mAsyncTask.remove(mAsyncTask.get(loop));
                    loop--;
                }
            }
        }
        return;
    }

    /**
     * Keeps its own mIsCancel flag next to AsyncTask's cancelled state; isLive exposes that flag
     * to queryJson so a running download can stop.
     */
    private static class SvrRequestAsyncTask extends AsyncTask<Object, Integer, Object> implements ThreadIsLive {
        private Context mContext = null;
        private int mRequestId = -1;
        private boolean mIsError = false;
        private OnServerQueryListener mRequestListener = null;
        private boolean mXmlOnly = false;
        private boolean mIsCancel = false;

        public SvrRequestAsyncTask(Context context, int requestId, OnServerQueryListener listener, boolean xmlOnly) {
            mContext = context;
            mRequestId = requestId;
            mRequestListener = listener;
            mXmlOnly = xmlOnly;
        }
        public int getId(){
            return mRequestId;
        }
        public void cancel(){
            mIsCancel = true;
        }
        public boolean isLive() {
            return !mIsCancel;
        }
        @Override
        protected void onPreExecute(){
            // A task cancelled before it starts sends no start callback.
            if( !isCancelled() && !mIsCancel ) {
                if (mRequestListener != null) {
                    mRequestListener.onServerLoadingStart(mRequestId);
                }
            }
        }
        @Override
        protected Object doInBackground(Object... params){
            Object objData = null;
            if( !isCancelled() && !mIsCancel ) {
                String url = ServerAPI.ServerUrl(mContext, mRequestId);
                if (TextUtils.isEmpty(url)) {
                    mIsError = true;
                    objData = new String("URL이 존재하지 않습니다.");
                } else {
                    // queryJson returns a String, so the casts below hold.
                    objData = queryJson(mContext, url, this);
                    if (mRequestListener == null) {
                        objData = null;
                    } else if (((String) objData).length() == 0) {
                        mIsError = true;
                        objData = new String("서버에 데이터가 존재 하지 않습니다.");
                    } else {
                        if (((String) objData).startsWith("ERR|")) {
                            mIsError = true;
                            objData = ((String) objData).substring(4, ((String) objData).length());
                        } else if (((String) objData).startsWith("<html")) {
                            mIsError = true;
                            objData = null;
                        } else if (mXmlOnly) {
                            mIsError = false;
                        } else {
                            mIsError = false;
                        }
                    }
                }
            } else {
                mIsError = true;
                // Reached when cancellation came before the background work began.
                objData = new String("서버 요청을 취소하였습니다.");
            }
            return objData;
        }
        @Override
        protected  void onPostExecute(Object objData){
            if( !isCancelled() && !mIsCancel ) {
                if (objData == null) {
                    mIsError = true;
                    objData = new String("데이터를 파싱할수 없습니다.");
                }

                // Removal happens before the callbacks, so a request started from inside a
                // callback with the same id is not removed by this call.
                SvrReqAsyncRemove(mRequestId);

                if (mRequestListener != null) {
                    mRequestListener.onServerResultComplete(mIsError, mRequestId, objData);
                }

                if (mRequestListener != null) {
                    mRequestListener.onServerLoadingEnd(mRequestId);
                }
            }
        }

        /**
         * Drops every entry for this id from the shared list; it calls cancel(true) but never sets
         * mIsCancel.
         */
        private void SvrReqAsyncRemove(int requestId){
            if( mAsyncTask != null ) {
                for(int loop = 0 ; loop < mAsyncTask.size(); loop++) {
                    if(requestId == mAsyncTask.get(loop).getId()) {
                        if (mAsyncTask != null) {
                            mAsyncTask.get(loop).cancel(true);
                            mAsyncTask.remove(mAsyncTask.get(loop));
                        }
                    }
                }
            }
            return;
        }
    }

    /**
     * HttpURLConnection defaults to GET here, since no method or output is set. Failures are not
     * thrown: network exceptions become one fixed "ERR|" message and any other IOException becomes
     * another, which doInBackground then recognises by the prefix.
     */
    public static String queryJson( final Context context, String strUrl, ThreadIsLive isLive) {
        Logger.Debug("[ServerUtils]", "request url : " + strUrl);
        URL url = null;
        try {
            url = new URL(strUrl);
        } catch (MalformedURLException e) {
        }
        catch (StringIndexOutOfBoundsException e) {
        }

        String response = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setReadTimeout(TIME_OUT_VALUE);
            conn.setConnectTimeout(TIME_OUT_VALUE);
            conn.connect();

            InputStream is = conn.getInputStream();

            int contentLength = conn.getContentLength();
            byte[] responseBytes = getBytesFromInputStream(is, isLive, contentLength);
            // Removing CR and LF joins a multi-line body into one line, so "a\r\nb" becomes "ab";
            // the bytes are decoded with the platform default charset.
            response = new String(responseBytes).replace("\r", "").replace("\n", "");
        } catch (UnknownHostException e) {
            e.printStackTrace();
            response = "ERR|네트워크 연결이 되지 않습니다. 연결상태 확인 후 다시 시도해 주세요.";
        } catch (SocketException e) {
            e.printStackTrace();
            response = "ERR|네트워크 연결이 되지 않습니다. 연결상태 확인 후 다시 시도해 주세요.";
        }  catch (ClientProtocolException e) {
            e.printStackTrace();
            response = "ERR|네트워크 연결이 되지 않습니다. 연결상태 확인 후 다시 시도해 주세요.";
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            response = "ERR|네트워크 연결이 되지 않습니다. 연결상태 확인 후 다시 시도해 주세요.";
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            response = "ERR|네트워크 연결이 되지 않습니다. 연결상태 확인 후 다시 시도해 주세요.";
        } catch (IOException e) {
            e.printStackTrace();
            response = "ERR|알 수 없는 오류가 발생하였습니다.";
        }
        Logger.Debug("[ServerUtils]", "response = " + response);

        return response;
    }

    /**
     * Uses the Content-Length header as the first buffer size; -1 or 0 goes to the growing version
     * below. With a length of 10000, reads of 8192 and 1808 bytes fill it exactly.
     */
    private static byte[] getBytesFromInputStream(InputStream is, ThreadIsLive isLive, int contentLength) throws IOException {
        byte[] buffer = null;
        if (contentLength <= 0) {
            buffer = getBytesFromInputStream(is);
        } else {
            buffer = new byte[contentLength];
            byte[] chunk = new byte[8192];
            int totalByteSize = 0;
            try {
                while (true) {
                    int length = is.read(chunk);
                    if (length < 0) {
                        break;
                    }
                    // Checked after each read, so a cancel takes effect at most one chunk late.
                    if (isLive != null && isLive.isLive() == false) {
                        Logger.Err("", "[getBytesFromInputStream] - Download Cancel");
                        return null;
                    }


                    // One growth step is always enough, since a chunk is at most 8192 bytes and a
                    // step adds 262144. A declared length of 100 with an 8192-byte read grows the
                    // buffer to 262244 bytes.
                    if (totalByteSize + length > buffer.length) {
                        byte[] grown = new byte[buffer.length + ONE_CLUSTER_SIZE];
                        System.arraycopy(buffer, 0, grown, 0, totalByteSize);
                        buffer = grown;
                    }
                    System.arraycopy(chunk, 0, buffer, totalByteSize, length);
                    totalByteSize += length;
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }

        return buffer;
    }

    /**
     * For an unknown length: starts at 256 KiB, grows in 256 KiB steps and trims to the exact
     * count at the end. A 300000-byte body grows to 524288 bytes and then returns 300000.
     */
    private static byte[] getBytesFromInputStream(InputStream is) throws IOException {
        byte[] buffer = new byte[ONE_CLUSTER_SIZE];
        byte[] chunk = new byte[8192];
        int totalByteSize = 0;
        try {
            while (true) {
                int length = is.read(chunk);
                if (length < 0) {
                    break;
                }

                if (totalByteSize + length > buffer.length) {
                    byte[] grown = new byte[buffer.length + ONE_CLUSTER_SIZE];
                    System.arraycopy(buffer, 0, grown, 0, totalByteSize);
                    buffer = grown;
                }
                System.arraycopy(chunk, 0, buffer, totalByteSize, length);
                totalByteSize += length;
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        // Trimming keeps the unused tail of the buffer out of the decoded string.
        byte[] returnByte = new byte[totalByteSize];
        System.arraycopy(buffer, 0, returnByte, 0, totalByteSize);
        return returnByte;
    }

    /**
     * Form-encodes the text as UTF-8, so a space becomes "+" and "a&b" becomes "a%26b"; the result
     * stays null only if the encoding is rejected.
     */
    public static String getEncodedStr(String str) {
        String result = null;
        try {
            result = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
