/*
 * Sends one HTTP request to a stored URL and keeps the outcome in fields that the getters read
 * after executeConnect returns. executeConnect sends POST with a form body when parameters are
 * present and GET otherwise, and retries while the server gives no valid status. It reads the body
 * only on 200 and returns 200 then, -1 in every other case. The connection stays in mHttp until
 * disconnect is called.
 */
package kr.co.galdera.ddm.network;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class HttpConnection {

	private HttpURLConnection		mHttp;
	private ArrayList<NameValuePair> mPostData;
	private String 					mUrl, mResponseData, mErrorMsg;

	private int 					mResponseCode;
	
	/**
	 * The parameter list is kept as passed; a null or empty list makes executeConnect send a GET.
	 */
	public HttpConnection(String url, ArrayList<NameValuePair> parameters) {
		mUrl = url;
		mPostData = parameters;
	}
	
	/**
	 * Calls straight through to the connection, so it needs a prior executeConnect that left mHttp
	 * non-null.
	 */
	public void disconnect() {
		mHttp.disconnect();
	}
	
	public String getResponseData() {
		return mResponseData;
	}

	public int executeConnect() {
		
		// Clears the previous error first; a URL that is null or lacks the http prefix skips
		// everything and returns -1 with the error left null.
		mErrorMsg = null;
		
		if (mUrl != null && mUrl.startsWith("http")) {

			// Five attempts at most: each one whose status is -1 costs a retry and a 300 ms pause,
			// so five such failures spend 1.5 s sleeping and end with mHttp null and mResponseCode
			// -1.
			int cntRetry = 5;
			
			try {
				while (cntRetry > 0) {
							
					URL url = new URL(mUrl);
					mHttp = (HttpURLConnection) url.openConnection();

					if (mHttp == null)
						return -1;

					// 로딩 소요시간 정의(10000 = 10초)
					mHttp.setConnectTimeout(10000);
					// 캐시 사용 안 함
					mHttp.setUseCaches(false);
					// 웹서버로 리턴받길 원하는 형식 정의(웹서버에 요청하겠다.)
					mHttp.setRequestProperty("Accept", "application/json");

					if(mPostData != null && mPostData.size() > 0) {

						// 연결 시 요청하는 정보 정의 (폼 데이터를 보내겠다.)
						mHttp.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

						// POST방식으로 요청(웹서버기본값은 GET)
						mHttp.setRequestMethod("POST");
						mHttp.setDoOutput(true);		

						StringBuffer buffer = new StringBuffer();

						// Joins each pair's toString with &: for three pairs, indexes 0 and 1 get
						// a trailing & and index 2 does not, giving p0&p1&p2.
						for(int i = 0; i < mPostData.size(); i++ ) {

							buffer.append(mPostData.get(i));

							if(i != mPostData.size() - 1 ) {
								buffer.append("&");
							}
						}

						// buffer에 들어 있는 데이터를 전송한다.
						DataOutputStream out = new DataOutputStream(mHttp.getOutputStream());
						// Written as UTF-8, the charset that the Content-Type names.
						out.write(buffer.toString().getBytes("UTF-8"));
						out.flush();
						out.close();

					} else {

						// 연결 시 요청하는 정보 정의 (JSON을 보내겠다.)
						mHttp.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

						// GET방식으로 요청
						mHttp.setRequestMethod("GET");
						mHttp.setDoOutput(false);		
					}

					mResponseCode = mHttp.getResponseCode();

					// 유효한 응답이 없으면 잠시 후 다시 시도한다.
					if (mHttp.getResponseCode() == -1) {
						cntRetry --;
						mHttp.disconnect();
						mHttp = null;
						Thread.sleep(300);
						continue;
					}
					break;	
				}
				
				// Only 200 reads the body. For any other code, the server's reason phrase is
				// stored (an "ERR|" message when all five tries gave -1) and -1 is returned,
				// while getResponseCode still gives the real code.
				if (mResponseCode == HttpURLConnection.HTTP_OK) { // 정상이면 
					
					// json 실제 읽기 
					InputStream in = mHttp.getInputStream();
					// The reader decodes with the platform default charset, not the UTF-8 named in
					// the request headers.
					BufferedReader rd = new BufferedReader(new InputStreamReader(in), 1024);

					StringBuffer strbuf = new StringBuffer();
					String line = null;
					
					// readLine drops line breaks, so a multi-line body comes back joined into one
					// string.
					while((line = rd.readLine()) != null) 
						strbuf.append(line);
					
					mResponseData = strbuf.toString();

					// 완료 하였으므로 닫아 버린다. 
					in.close();

					return mResponseCode;

				} else if (mHttp != null)
					mErrorMsg = mHttp.getResponseMessage();
				else
					mErrorMsg = "ERR|알 수 없는 오류가 발생하였습니다.";

			} catch(MalformedURLException ex) {
				// Host, socket and timeout failures below get this same network message, while
				// interruption and any other IOException get the generic one; those specific
				// catches must stay ahead of IOException.
				mErrorMsg = "ERR|네트워크 연결이 되지 않습니다. 연결상태 확인 후 다시 시도해 주세요.";
			} catch(InterruptedException ex) {
				mErrorMsg = "ERR|알 수 없는 오류가 발생하였습니다.";
			} catch(UnknownHostException | SocketException | ClientProtocolException | SocketTimeoutException | ConnectTimeoutException  e) {
				mErrorMsg = "ERR|네트워크 연결이 되지 않습니다. 연결상태 확인 후 다시 시도해 주세요.";
			} catch(IOException e) {
				mErrorMsg = "ERR|알 수 없는 오류가 발생하였습니다.";
			}
		}
		
		// Reached on every non-200 status, on any caught exception and on a URL that fails the
		// prefix check.
		return -1;
	}
	
	/**
	 * Not reset at the start of executeConnect, so a URL failing the prefix check leaves the
	 * earlier value in place.
	 */
	public int getResponseCode() {
		return mResponseCode;
	}
	
	public String getErrorMsg() {
		return mErrorMsg;
	}

	
	private void setMyCertificate() {
        HttpsURLConnection httpsConnection = null; 
        if (mHttp instanceof HttpsURLConnection) 
        	httpsConnection = (HttpsURLConnection) mHttp; 
        else 
        	return; 

        X509TrustManager easyTrustManager = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType)
                    throws CertificateException { 
               
            } 
            public void checkServerTrusted(X509Certificate[] chain, String authType)
                    throws CertificateException { 
            } 
            public X509Certificate[] getAcceptedIssuers() {
                return null; 
            } 
        }; 

        SSLContext sslcontext;
        try {
            sslcontext = SSLContext.getInstance("TLS");
 
            sslcontext.init(null, new X509TrustManager[]{ easyTrustManager }, null); 

            httpsConnection.setSSLSocketFactory(sslcontext.getSocketFactory()); 
            httpsConnection.setHostnameVerifier(new HostnameVerifier() {
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
                   
        } catch (Exception e) { 
        } 
    }
}
