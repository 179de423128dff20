package kr.co.galdera.ddm.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.utils.Constant;

/**
 * Shows the service notice passed in KEY_DATA_EXTRA (the notice's "url" field). An http(s)
 * address is opened in the WebView; any other value is shown as text.
 */
public class ServiceNoticeActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_notice);

		String content = getIntent().getStringExtra(Constant.KEY_DATA_EXTRA);

		if (content != null && (content.startsWith("http://") || content.startsWith("https://"))) {
			WebView webView = (WebView) findViewById(R.id.service_notice_webview);
			// A plain WebViewClient keeps links clicked on the page loading inside this WebView
			// instead of passing them to another app.
			webView.setWebViewClient(new WebViewClient());
			webView.setVisibility(View.VISIBLE);
			findViewById(R.id.service_notice_scroll).setVisibility(View.GONE);
			webView.loadUrl(content);
		} else {
			TextView text = (TextView) findViewById(R.id.service_notice_text);
			// A null extra leaves the text view empty.
			text.setText(content);
		}

		findViewById(R.id.service_notice_close_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.service_notice_close_btn:
			finish();
			break;
		}
	}
}
