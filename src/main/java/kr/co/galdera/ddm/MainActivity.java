/*
 * Runs the manual sign-in screen: it validates the typed id and password, posts them as a JSON
 * payload, and on a successful reply chains a second request for the member's business record.
 * Both replies arrive in onServerResultComplete and are told apart by request id. The first reply
 * stores the user data and triggers the business request. The second stores the business data and
 * hands the combined UserInfo to the application-wide login step. Only when that step reports
 * success does Login save the auto-login choice and open the seller or buyer main screen, chosen
 * by member type.
 */
package kr.co.galdera.ddm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import kr.co.galdera.ddm.common.CommonToast;
import kr.co.galdera.ddm.common.LoadingProgressActivity;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.dataset.ErrorDataSet;
import kr.co.galdera.ddm.dataset.response.BizDataSet;
import kr.co.galdera.ddm.dataset.response.UserDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.main.retail.BuyerMainActivity;
import kr.co.galdera.ddm.main.wholesale.SellerMainActivity;
import kr.co.galdera.ddm.membership.JoinMemberShipActivity;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.preferences.Preference;
import kr.co.galdera.ddm.session.UserInfo;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends LoadingProgressActivity implements View.OnClickListener, ServerUtils.OnQueryProcessListener
{
    /**
     * Mirrors the auto-login checkbox, which onCreate checks by default, so it starts true; the
     * value is persisted only in Login after a successful sign-in.
     */
    private boolean isCheckedAutoLogin = true;

    private EditText mInputId;
    private EditText mInputPassword;
    /**
     * Collects the user record from the first reply and the business record from the second before
     * being passed to the application login.
     */
    private UserInfo mUserInfo = new UserInfo();

    /**
     * Intent extra key; onNewIntent closes this screen when a delivered intent carries it,
     * whatever its value.
     */
    public static final String LOGIN_FINISHED = "LOGIN_FINISHED";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        CheckBox autologin = (CheckBox) findViewById(R.id.activity_login_check_auto);
        autologin.setChecked(true);
        // Keeps isCheckedAutoLogin in step with every toggle so Login saves the latest choice.
        autologin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                isCheckedAutoLogin = isChecked;
            }
        });

        mInputId = (EditText) findViewById(R.id.activity_login_input_id);
        mInputPassword = (EditText) findViewById(R.id.activity_login_input_password);

        findViewById(R.id.activity_login_btn_login).setOnClickListener(this);
        findViewById(R.id.activity_login_btn_membership).setOnClickListener(this);
        findViewById(R.id.activity_login_btn_find_membership).setOnClickListener(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }
    
    @Override
    public void onClick(View v)
    {
    	// Without a network connection none of the three buttons act, not even the ones that only
    	// open another screen or the mail chooser.
    	if(!Utils.isNetworkEnable(this)){
    		CommonToast.makeText(this, R.string.common_warning_network, Toast.LENGTH_SHORT).show();
    	}
    	else{
    		int id = v.getId();
            switch(id)
            {
                case R.id.activity_login_btn_login:
                {
                	login();
                    break;
                }
                case R.id.activity_login_btn_membership:
                    JoinMembership();
                    break;
                case R.id.activity_login_btn_find_membership:
                    findMembership();
                    break;
            }
    	}
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Focus is read before the event is dispatched, so the keyboard check applies only when an
        // EditText held focus as the touch arrived.
        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        if (view instanceof EditText)
        {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen position into the focused view's parent coordinates so it
            // can be compared with getLeft and getRight; e.g. a view with left edge 20 in its
            // parent and 100 on screen, touched at raw x 50, gives 50 + 20 - 100 = -30, which is
            // left of 20 and so counts as outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // The soft keyboard is hidden only on finger lift outside the field's bounds; the
            // dispatch result from super is returned either way.
            if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom()))
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }

        }
        return ret;
    }

    /**
     * Reads the saved auto-login flag and, if set, sends the stored access token under the same
     * ID_LOGIN request id, so its reply takes the same path as a password login.
     */
    private void autoLogin()
    {
        // 저장된 자동로그인 체크 상태를 읽어온다.
        isCheckedAutoLogin = Preference.getAutoLogin(this);

        // 자동로그인이 설정되어있으면 자동로그인 진행
        if(isCheckedAutoLogin)
        {
            String token = DbManager.getInstance().getAccessToken(this);
            // 토큰 로그인
            ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
            data.add(new BasicNameValuePair("token", token));
            RequestDialog dialog = new RequestDialog(this, this, ServerAPI.requestTokenLogin(), data, RequestID.ID_LOGIN);
            dialog.setAutoClose(true);
            dialog.show();
        }
    }

    /**
     * Checks run in order and stop at the first failure: empty id, empty password, then a password
     * shorter than six characters, so "abc12" (five characters) gets the length warning.
     */
    private void login()
    {
        String id = mInputId.getText().toString();
        String pwd = mInputPassword.getText().toString();

        if(null == id || id.isEmpty())
        {
            CommonToast.makeText(this, R.string.login_warning_id_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        if(null == pwd || pwd.isEmpty())
        {
            CommonToast.makeText(this, R.string.login_warning_pwd_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        if(pwd.length() < 6)
        {
            CommonToast.makeText(this, R.string.login_warning_pwd_length, Toast.LENGTH_SHORT).show();
            return;
        }

        // Id and password go into one JSON object sent as the single form field payload; a
        // JSONException is only printed and the request is still sent.
        JSONObject post = new JSONObject();
        try
        {
            post.put("id", id);
            post.put("pwd", pwd);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("payload", post.toString()));

        // This activity is passed as listener, so the reply comes back through
        // onServerResultComplete tagged ID_LOGIN.
        RequestDialog dialog = new RequestDialog(this, this, ServerAPI.requestLogin(), data, RequestID.ID_LOGIN);
        dialog.setAutoClose(true);
        dialog.show();
    }

    private void findMembership() {
        // Opens a chooser of mail apps with a fixed recipient, subject and body template for
        // membership inquiries.
        Intent it = new Intent(Intent.ACTION_SEND);
        String[] tos = {"support@mail.example"};//mail address
        it.setType("message/rfc822");
        it.putExtra(Intent.EXTRA_EMAIL, tos);
        it.putExtra(Intent.EXTRA_SUBJECT, "DDM24 Membership.");
        it.putExtra(Intent.EXTRA_TEXT, "# 기본정보 #\n 사용자 아이디 : 아이디\n\n");
        startActivity(Intent.createChooser(it, "이메일을 선택해 주세요."));
    }
    
    private void JoinMembership() {
        Intent intent = new Intent(this, JoinMemberShipActivity.class);
        startActivity(intent);
  
    }

    /**
     * Second step of sign-in: asks for the business record by its index, tagged ID_COMPANY_INFO so
     * the reply is routed to processLogin.
     */
    private void requestBusinessInfo(int idx)
    {
        ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("idx", Integer.toString(idx)));

        RequestDialog dialog = new RequestDialog(this, this, ServerAPI.requestBusinessInfo(), data, RequestID.ID_COMPANY_INFO);
        dialog.setAutoClose(true);
        dialog.show();
    }

    /**
     * The user data must be stored here first, because Login later reads mem_type from it.
     */
    private void setUserData(UserDataSet data)
    {
        mUserInfo.setUserDataSet(data);
        requestBusinessInfo(data.getBusinessIdx());
    }

    /**
     * Completes UserInfo with the business data and hands it to the application; navigation
     * happens only in the success callback, so a failed result leaves this screen open with no
     * message from here.
     */
    private void processLogin(BizDataSet data)
    {
        mUserInfo.setBusinessDataSet(data);

        DDMApplication.getInstance().processLogin(mUserInfo, new DDMApplication.OnLoginResultListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLogin(boolean succeeded, int resultCode, Object resultObject) {
                if(succeeded)
                {
                    Login();
                }
            }

            @Override
            public void onLogout() {

            }
        });
    }

    // 메인 화면으로 이동
    private void Login()
    {
        // The checkbox choice is saved only here, after the application accepted the login.
        Preference.setAutoLogin(this, isCheckedAutoLogin);

        String type = mUserInfo.getUserDataSet().getString(UserDataSet.Element.mem_type);
        if(null == type || type.isEmpty()) {
            return;
        }
        // The first character of mem_type picks the main screen: "0..." opens the seller screen
        // and "1..." the buyer screen; an empty or missing type returns above, before finish,
        // keeping this screen open.
        String shop = type.substring(0,1);
        if(shop.equals("0"))
        {
            Intent intent = new Intent(this, SellerMainActivity.class);
            startActivity(intent);
        }
        else if(shop.equals("1"))
        {
            Intent intent = new Intent(this, BuyerMainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onServerLoadingStart(int reqid) {

    }

    @Override
    public void onServerLoadingEnd(int reqid) {

    }

    @Override
    public void onServerResultComplete(HttpRequestAsyncTask task, int reqid, int result, Object resultData) {
        // Only HTTP 200 replies are handled here; other status codes fall through with no effect.
        if (result == HttpURLConnection.HTTP_OK)
        {
            String raw = resultData.toString();
            if (Utils.isVaildJson(raw))
            {
                if (reqid == RequestID.ID_LOGIN) // 로그인
                {
                    try
                    {
                        // Both success replies carry their record under the data key; a missing
                        // key or parse failure is only printed and the sign-in chain stops there.
                        JSONObject jData = new JSONObject(raw).getJSONObject("data");

                        UserDataSet member = new UserDataSet();
                        member.setData(jData);

                        setUserData(member);
                    }
                    catch (Exception e)
                    {
                        // 로그인 데이터 파싱 결과
                        e.printStackTrace();
                    }
                }
                else if (reqid == RequestID.ID_COMPANY_INFO) // 사업자 정보
                {
                    try
                    {
                        JSONObject jData = new JSONObject(raw).getJSONObject("data");

                        BizDataSet bizs = new BizDataSet();
                        bizs.setData(jData);

                        processLogin(bizs);
                    }
                    catch (Exception e)
                    {
                        // 사업자 정보 데이터 파싱 결과
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                // 서버에서 에러를 리턴했을 경우
                if (reqid == RequestID.ID_LOGIN) // 로그인
                {
                    // When Utils.isVaildJson rejects the body, it is handed to ErrorDataSet; known
                    // codes map to specific warnings, anything else shows the generic unknown
                    // warning, and an invalid token is dropped without a message.
                    ErrorDataSet errorSet = new ErrorDataSet(raw);
                    int resid = R.string.common_warning_unknown;

                    String errmsg = errorSet.getErrorMsg();

                    if ("err_missmatch".equals(errmsg)) {
                        resid = R.string.login_warning_info_missmatch;
                    } else if ("err_not_found".equals(errmsg)) {
                        resid = R.string.login_warning_info_not_found;
                    } else if("err_invalid_token".equals(errmsg)) {

                        return;
                    }

                    CommonToast.makeText(this,resid, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onErrorMessage(HttpRequestAsyncTask task, int reqid, int result, String errormsg) {

    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A LOGIN_FINISHED extra closes this screen; other intents are ignored.
        if(intent != null)
        {
            if(intent.hasExtra(LOGIN_FINISHED)) {
                finish();
            }
        }
    }
}
