/*
 * Runs at launch to obtain storage, camera and phone-call permissions and then, if auto-login is
 * saved, signs in with the stored token without user input. The token login and the following
 * business-info request reply through onServerResultComplete, which chains them in the same order
 * as MainActivity: user data, business data, application login, then the seller or buyer main
 * screen. When auto-login is off or the server rejects the token, it opens MainActivity and
 * closes. Permission results re-enter the flow through onRequestPermissionsResult, which either
 * resumes autoLogin or asks again.
 */
package kr.co.galdera.ddm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import kr.co.galdera.ddm.common.CommonToast;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.dataset.ErrorDataSet;
import kr.co.galdera.ddm.dataset.response.BizDataSet;
import kr.co.galdera.ddm.dataset.response.UserDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.main.retail.BuyerMainActivity;
import kr.co.galdera.ddm.main.wholesale.SellerMainActivity;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.preferences.Preference;
import kr.co.galdera.ddm.session.UserInfo;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SplashActivity extends Activity implements ServerUtils.OnQueryProcessListener
{
    /**
     * Name of the private SharedPreferences file that holds the permission-popup flag under
     * PERMISSION_POPUP.
     */
    public static final String SharedPreferencesName = "ddm24";
    public static final String PERMISSION_POPUP = "PERMISSION_POPUP";

    public static final String LOGIN_FINISHED = "LOGIN_FINISHED";
    public static final String START_FROM_PUSH = "START_FROM_PUSH";

    /**
     * Starts false and is overwritten with the saved flag in autoLogin, which runs before any
     * login reply can arrive; Login writes the value back.
     */
    private boolean isCheckedAutoLogin = false;
    private UserInfo mUserInfo = new UserInfo();

    /**
     * Request code passed with the permission request.
     */
    private final int REQUEST_PERMISSION_APP_USAGE = 2000;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        // With the stored flag set, the flag is written again and missing permissions are
        // requested; otherwise autoLogin runs at once unless a request was just issued, in which
        // case onRequestPermissionsResult continues the flow.
        if(hasShownPermissionPopup(this))
        {
            setShownPermissionPopup(this,true);
            needAgreePermission();
        }
        else{
            if(!needAgreePermission()){
                autoLogin();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // 설정된 자동로그인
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

            // The token login is built on the application context and executed directly rather
            // than through RequestDialog; its reply still reaches this activity as listener under
            // ID_LOGIN.
            HttpRequestAsyncTask task = ServerUtils.getRequester(this.getApplicationContext(),this, ServerAPI.requestTokenLogin(), data, RequestID.ID_LOGIN);
            task.execute(new Object());

        }
        // 자동로그인 해지상태면 로그인 액티비티로 이동
        else
        {
            // Auto-login off means the user must sign in manually on MainActivity.
            startLoginActivity();
        }
    }

    private void startLoginActivity()
    {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack so Back from the sign-in screen does
        // not return here.
        finish();
    }

    private void requestBusinessInfo(int idx)
    {
        ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("idx", Integer.toString(idx)));

        // The business-info step, unlike the token login, goes through RequestDialog and replies
        // tagged ID_COMPANY_INFO.
        RequestDialog dialog = new RequestDialog(this,this, ServerAPI.requestBusinessInfo(), data, RequestID.ID_COMPANY_INFO);
        dialog.setAutoClose(true);
        dialog.show();
    }

    private void setUserData(UserDataSet data)
    {
        // Stored before the business request so Login can later read mem_type from it.
        mUserInfo.setUserDataSet(data);
        requestBusinessInfo(data.getBusinessIdx());
    }

    private void processLogin(BizDataSet data)
    {
        mUserInfo.setBusinessDataSet(data);

        // Navigation happens only when the application reports success; otherwise the splash stays
        // on screen.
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
        // Writes back the flag that autoLogin read, so the saved setting stays as it was.
        Preference.setAutoLogin(this, isCheckedAutoLogin);

        String type = mUserInfo.getUserDataSet().getString(UserDataSet.Element.mem_type);
        if(null == type || type.isEmpty()) {
            return;
        }
        // First character "0" opens the seller screen and "1" the buyer screen; an empty or
        // missing type returns before finish.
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
        // Only HTTP 200 replies are handled; the body is parsed as success data or, when
        // Utils.isVaildJson rejects it, as an error payload.
        if (result == HttpURLConnection.HTTP_OK)
        {
            String raw = resultData.toString();
            if (Utils.isVaildJson(raw))
            {
                if (reqid == RequestID.ID_LOGIN) // 로그인
                {
                    try
                    {
                        // A missing data key or parse failure is only printed, which stops the
                        // chain with the splash still showing.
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
                    // Known error codes map to specific warnings and anything else shows the
                    // generic unknown warning.
                    ErrorDataSet errorSet = new ErrorDataSet(raw);
                    int resid = R.string.common_warning_unknown;

                    String errmsg = errorSet.getErrorMsg();

                    if ("err_missmatch".equals(errmsg)) {
                        resid = R.string.login_warning_info_missmatch;
                    } else if ("err_not_found".equals(errmsg)) {
                        resid = R.string.login_warning_info_not_found;
                    }else if("err_invalid_token".equals(errmsg)) {
                        // A rejected stored token sends the user to the manual sign-in screen
                        // instead of showing a warning.
                        startLoginActivity();
                        return;
                    }

                    CommonToast.makeText(this,resid, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onErrorMessage(HttpRequestAsyncTask task, int reqid, int result, String errormsg) {
        // Request failures reported by the task are shown as a long toast with the message as
        // given.
        CommonToast.makeText(this,errormsg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if(intent != null)
        {
            // LOGIN_FINISHED closes the splash; START_FROM_PUSH runs the token login again with
            // the current saved setting.
            if(intent.hasExtra(LOGIN_FINISHED)) {
                finish();
            }
            else if(intent.hasExtra(START_FROM_PUSH)){
                autoLogin();
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the permission interaction was interrupted; the flow
        // continues into autoLogin anyway.
        if(!(grantResults.length > 0)){
            autoLogin();
            return;
        }

        for(int result : grantResults) {
            // The first denied permission shows a dialog and returns, so autoLogin waits; Exit
            // finishes the activity and Ask again re-requests, whose result comes back into this
            // method.
            if (result == PackageManager.PERMISSION_DENIED) {

                new AlertDialog.Builder(this)
                        .setMessage(R.string.permission_not_grant)
                        .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //앱종료
                                        finish();
                                    }
                                }
                        ).setPositiveButton(R.string.permission_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //다시 권한요청
                        needAgreePermission();
                    }
                }).show();
                return;
            }
        }
        // Reached only when every result is granted.
        autoLogin();
    }

    /**
     * Returns true when at least one of the three permissions is missing and a request has been
     * issued, so the caller must not continue on its own.
     */
    private boolean needAgreePermission(){
        boolean flag = false;
        //권한동의 되었는지 확인하여 없으면 requestPermission을 진행한다.
        if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            // All three permissions are requested together even when only one is missing.
            ActivityCompat.requestPermissions(this, new String[]{
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.CALL_PHONE},
                    REQUEST_PERMISSION_APP_USAGE);

            flag = true;
        }


        return flag;
    }

    /**
     * Reads the popup flag from the private preferences file; it is false when never written.
     */
    public static boolean hasShownPermissionPopup(Context con){
        SharedPreferences pref = con.getSharedPreferences(SharedPreferencesName,Context.MODE_PRIVATE);
        return pref.getBoolean(PERMISSION_POPUP, false);
    }

    public static void setShownPermissionPopup(Context con , boolean isShow){
        SharedPreferences pref = con.getSharedPreferences(SharedPreferencesName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(PERMISSION_POPUP, isShow);
        // commit writes synchronously before returning, so a read right after sees the new value.
        editor.commit();

    }
}
