/*
 * Ties one HTTP request to a loading spinner. The constructor only stores the request. show()
 * opens the spinner and starts the ServerUtils requester with mQueryListener, which passes each
 * callback to the caller's listener. At onServerLoadingEnd it closes the dialog unless auto close
 * was turned off. Each dialog carries a single request id, so the caller tells replies apart by
 * that id.
 */
package kr.co.galdera.ddm.common.dialog;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.ServerUtils;

import org.apache.http.NameValuePair;

/**
 * Loading dialog that runs one server request. show() displays the spinner and starts the
 * request; the listener gets every callback unchanged, and the dialog closes itself once the last
 * one has run.
 */
public class RequestDialog extends CommonDialogLoadingType {
    
    private Context mContext;
    /**
     * Every callback dereferences it, so it must not be null.
     */
    private ServerUtils.OnQueryProcessListener mListener;
    private String mUrl;
    private ArrayList<NameValuePair> mPostData;
    private int mRequestId;
    /**
     * Every caller relies on the dialog closing when the request ends, so this starts true.
     */
    private boolean mAutoClose = true;
    
    /**
     * @param postData form data for a POST; null or empty sends a GET
     * @param requestId id handed back in every callback
     */
    public RequestDialog(Context context, ServerUtils.OnQueryProcessListener listener, String url,
            ArrayList<NameValuePair> postData, int requestId) {
        super(context);
        mContext = context;
        mListener = listener;
        mUrl = url;
        mPostData = postData;
        mRequestId = requestId;
    }
    
    /**
     * With false, the spinner stays after the request ends and the caller must dismiss it.
     */
    public void setAutoClose(boolean autoClose) {
        mAutoClose = autoClose;
    }
    
    /**
     * A finishing activity gets no spinner, but the request still runs and reports back.
     */
    @Override
    public void show() {
        // Non-Activity contexts always show the spinner.
        if( !(mContext instanceof Activity) || !((Activity)mContext).isFinishing() ) {
            super.show();
        }
        // The request starts after the spinner, and a new request runs on every call to show().
        ServerUtils.getRequester(mContext, mQueryListener, mUrl, mPostData, mRequestId).execute(new Object());
    }
    
    /**
     * Wraps the caller's listener so the dialog sees the end of the request.
     */
    private ServerUtils.OnQueryProcessListener mQueryListener = new ServerUtils.OnQueryProcessListener() {
        
        @Override
        public void onServerLoadingStart(int requestCode) {
            mListener.onServerLoadingStart(requestCode);
        }
        
        @Override
        public void onErrorMessage(HttpRequestAsyncTask task, int requestCode, int errorCode, String errorMessage) {
            mListener.onErrorMessage(task, requestCode, errorCode, errorMessage);
        }
        
        @Override
        public void onServerResultComplete(HttpRequestAsyncTask req, int requestCode, int errorCode, Object obj) {
            mListener.onServerResultComplete(req, requestCode, errorCode, obj);
        }
        
        /**
         * Closes after the listener's last callback; a listener may already have closed it.
         */
        @Override
        public void onServerLoadingEnd(int requestCode) {
            mListener.onServerLoadingEnd(requestCode);
            // isShowing() skips dismissing a dialog that was never shown or is already closed.
            if( mAutoClose && isShowing() ) {
                dismiss();
            }
        }
    };
}
