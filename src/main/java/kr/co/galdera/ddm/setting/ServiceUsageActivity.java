/*
 * Shows the service usage text from a raw resource in a WebView. onCreate sets the layout and
 * title, turns off the WebView drawing cache, installs a client that only logs load errors, and
 * starts LoadDataAsyncTask. The task reads the resource into a string off the main thread and
 * hands it to the WebView as HTML.
 */
package kr.co.galdera.ddm.setting;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.log.Logger;

public class ServiceUsageActivity extends TitleBarActivity implements View.OnClickListener
{
    private String TAG = "[" + getClass().getSimpleName() + "]";
    
    private WebView mServiceWv = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_service_usage_activity);
        setTitleBarTitleName(getString(R.string.serviceusage_title));
        mServiceWv = (WebView)findViewById(R.id.service_usage_webview);
        mServiceWv.setVisibility(View.VISIBLE);
        mServiceWv.destroyDrawingCache();
        mServiceWv.setAlwaysDrawnWithCacheEnabled(false);
        mServiceWv.setWebViewClient(new WebClient());
        // The resource id goes to the task's constructor; execute passes no arguments.
        new LoadDataAsyncTask(mServiceWv, R.raw.serviceusage).execute();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onClick(View v)
    {
        
    }
    
    /**
     * Its String parameters are never read; the resource id comes through the constructor, where
     * -1 means none.
     */
    private class LoadDataAsyncTask extends AsyncTask<String, Integer, Object>
    {
        private WebView mWebView = null;
        private int mResId = -1;
    
        public LoadDataAsyncTask(WebView wv, int res)
        {
            mWebView = wv;
            mResId = res;
        }
    
        @Override
        protected Object doInBackground(String... params)
        {
            // With id -1 the result is null, so onPostExecute loads nothing.
            return (mResId == -1) ? null : onRawFile(mResId);
        }
    
        @Override
        protected void onPostExecute(Object result)
        {
            // A failed read returns an empty string, which is not null, so an empty page is
            // loaded.
            if (result != null)
            {
                if (mWebView != null)
                {
                    // The resource content is treated as HTML encoded in UTF-8; it is given as is, not
                    // as a URL, so '%' and '#' in it stay text.
                    mWebView.loadDataWithBaseURL(null, (String) result, "text/html", "utf-8", null);
                }
                super.onPostExecute(result);
            }
        }
    
        /**
         * The buffer is sized by available(), and new String uses the platform default charset,
         * which on Android is UTF-8.
         */
        private String onRawFile(int res)
        {
            String readData = "";
            try
            {
                InputStream fis = getResources().openRawResource(res);
                byte[] data = new byte[fis.available()];
                // Reads repeat until the stream reports its end.
                while (fis.read(data) != -1)
                {
                    ;
                }
                readData = new String(data);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
    
            return readData;
        }
    }
    
    private class WebClient extends WebViewClient
    {
    
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
        }
    
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
        }
    
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // Every error code is logged with TAG and passed to the default handling.
            Logger.Debug(TAG, "onReceivedError : " + errorCode);
            switch (errorCode)
            {
                default:
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    break;
            }
        }
    }
}
