/*
 * Collects the phone number and the terms consent, stores them in the shared MemberShipDataSet and
 * submits the join. mUserInfo is built up across two server replies, user data first and business
 * data second, before it is handed to the application login. A join reply that fails the JSON
 * check is read as an error and shown as a toast, and a duplicate account gets its own message.
 * The terms button only opens TermActivity; confirm tests only the checkbox for consent.
 */
package kr.co.galdera.ddm.membership;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import kr.co.galdera.ddm.DDMApplication;
import kr.co.galdera.ddm.MainActivity;
import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.BaseFragment;
import kr.co.galdera.ddm.common.CommonToast;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.dataset.BizInfoDataSet;
import kr.co.galdera.ddm.dataset.ErrorDataSet;
import kr.co.galdera.ddm.dataset.MemberShipDataSet;
import kr.co.galdera.ddm.dataset.UserInfoDataSet;
import kr.co.galdera.ddm.dataset.response.BizDataSet;
import kr.co.galdera.ddm.dataset.response.UserDataSet;
import kr.co.galdera.ddm.main.retail.BuyerMainActivity;
import kr.co.galdera.ddm.main.wholesale.SellerMainActivity;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.session.UserInfo;
import kr.co.galdera.ddm.setting.TermActivity;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last join step: phone number and terms agreement. The chain runs like this: join request
 * (ID_MEMBERSHIP_JOIN) returns the user, then a business info request (ID_COMPANY_INFO) by that
 * user's business idx, then the application login, then the main screen chosen by member type.
 */
@SuppressLint("ValidFragment")
public class JoinMemberPhoneNumberFragment extends BaseFragment implements View.OnClickListener, ServerUtils.OnQueryProcessListener {

    public static final String TAG = "JoinMemberPhoneNumberFragment";

    private MemberShipDataSet mDataSet;

    private EditText mPhoneNumber;
    private CheckBox mTermCheckBox;
    private TextView mTermTextView;
    /**
     * Filled by setUserData and then processLogin, and passed whole to
     * DDMApplication.processLogin.
     */
    private UserInfo mUserInfo = new UserInfo();
    // Request
    private RequestDialog mRequestDialog;

    @SuppressLint("ValidFragment")
    public JoinMemberPhoneNumberFragment(MemberShipDataSet data) {
        setTagName(TAG);
        mDataSet = data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_joinmembership_phonenum, null);
        init(view);
        return view;
    }

    void init(View view)
    {
        getActivity().setTitle(R.string.join_membership_title);
        // EditText
        mPhoneNumber = (EditText) view.findViewById(R.id.fragment_join_membership_phonenum);
        mTermCheckBox = (CheckBox) view.findViewById(R.id.fragment_join_membership_term_checkbox);
        mTermTextView = (TextView) view.findViewById(R.id.fragment_join_membership_term_text);
        // Clicks on the terms text reach onClick but match neither id, so they do nothing.
        mTermTextView.setOnClickListener(this);
        Button term = (Button) view.findViewById(R.id.term_detail);
        term.setOnClickListener(this);
        // Buttons
        view.findViewById(R.id.fragment_confirm_btn).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.fragment_confirm_btn){
            confirm();
        } else if (id == R.id.term_detail){
            showTerm();
        }
    }

    private void confirm(){
        // The terms check runs first, so an unchecked box is reported even when the number is also
        // empty.
        boolean isCheck = mTermCheckBox.isChecked();
        if (!isCheck) {
            CommonToast.makeText(getActivity(), R.string.join_warning_term, Toast.LENGTH_SHORT).show();
        } else {
            String phonenum = mPhoneNumber.getText().toString();
            if (phonenum == null || phonenum.isEmpty()) {
                CommonToast.makeText(getActivity(), R.string.join_warning_empty_text, Toast.LENGTH_SHORT).show();
            } else {
                UserInfoDataSet userinfo = mDataSet.getUserInfoData();
                userinfo.addValue(UserInfoDataSet.Element.phone_num, phonenum);
                // Stored back so the data set sent by joinMembership carries the phone number.
                mDataSet.setUserInfoData(userinfo);

                BizInfoDataSet business = mDataSet.getBusinessInfo();
                // Only a president's number also becomes the business telephone; for other members
                // tel_num is left as it was.
                if (userinfo.isPresident()) {
                    business.addValue(BizInfoDataSet.Element.tel_num, phonenum);
                }
                //회원가입 요청
                joinMembership(mDataSet);
            }
        }
    }

    /**
     * Data를 호출 하여 회원가입을 실행 하게 됨
     * @param data 회원정보
     */
    private void joinMembership(MemberShipDataSet data){
        ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
        // The whole data set is turned into text with toString, URL-encoded and sent as one
        // "payload" field. ID_MEMBERSHIP_JOIN is the value onServerResultComplete checks.
        String value = Utils.getUrlEncoded(data.toString());
        pair.add(new BasicNameValuePair("payload", value));
        mRequestDialog = new RequestDialog(getActivity(), this, ServerAPI.requestJoinMemberShipCMD(), pair, RequestID.ID_MEMBERSHIP_JOIN);
        mRequestDialog.show();
    }

    /**
     * 사업자 정보를 받아온다.
     * @param idx
     */
    private void requestBusinessInfo(int idx) {
        ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
        // The idx is sent as decimal text; for example 42 becomes "42".
        data.add(new BasicNameValuePair("idx", Integer.toString(idx)));
        // Held in a local variable, unlike the join dialog, and set to close by itself.
        RequestDialog dialog = new RequestDialog(getActivity(), this, ServerAPI.requestBusinessInfo(), data, RequestID.ID_COMPANY_INFO);
        dialog.setAutoClose(true);
        dialog.show();
    }

    private void setUserData(UserDataSet data) {
        mUserInfo.setUserDataSet(data);
        // The business idx from the join response is the key of the follow-up business info
        // request (ID_COMPANY_INFO).
        requestBusinessInfo(data.getBusinessIdx());
    }

    private void processLogin(BizDataSet data){
        mUserInfo.setBusinessDataSet(data);
        DDMApplication.getInstance().processLogin(mUserInfo, new DDMApplication.OnLoginResultListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onLogout() {
            }

            @Override
            public void onLogin(boolean succeeded, int error, Object response) {
                // Only success acts; a failed login leaves the user on this screen with no
                // message.
                if (succeeded) {
                    Login();
                }
            }
        });
    }

    private void Login() {
        String type = mUserInfo.getUserDataSet().getString(
                UserDataSet.Element.mem_type);
        // With no member type the method returns before starting any activity, so the join screen
        // stays open.
        if (type == null || type.isEmpty()) {
            return;
        }

        // MainActivity is started with LOGIN_FINISHED true before the main screen is chosen.
        Intent finishIntent = new Intent(getActivity(), MainActivity.class);
        finishIntent.putExtra("LOGIN_FINISHED", true);
        startActivity(finishIntent);

        // The type is known to be non-empty here, and only its first character decides: "01" opens
        // SellerMainActivity and "10" opens BuyerMainActivity. Any other first character opens
        // neither, but MainActivity has still been started and the host activity still finishes.
        String shop = type.substring(0, 1);
        if (shop.equals("0")) {
            // 도매(공장) 아이디
            Intent intent = new Intent(getActivity(), SellerMainActivity.class);
            startActivity(intent);
        } else if (shop.equals("1")) {
            // 소매(가게) 아이디
            Intent intent = new Intent(getActivity(), BuyerMainActivity.class);
            startActivity(intent);
        }
        getActivity().finish();
    }

    @Override
    public void onServerLoadingStart(int id) {
    }

    @Override
    public void onServerLoadingEnd(int id) {
    }

    @Override
    public void onServerResultComplete(HttpRequestAsyncTask task, int id,
                                       int result, Object resultData) {
        // Only HTTP 200 is processed; other codes get no reaction here.
        if (result == HttpURLConnection.HTTP_OK) {
            String raw = resultData.toString();

            if (Utils.isVaildJson(raw)) {
                // ID_MEMBERSHIP_JOIN is the join response and ID_COMPANY_INFO is the business info
                // response. Any other id is ignored.
                if (id == RequestID.ID_MEMBERSHIP_JOIN) {
                    try {
                        JSONObject obj = new JSONObject(raw);
                        // A missing "data" object throws JSONException, which is printed, and the
                        // chain stops before the business info request.
                        JSONObject data = obj.getJSONObject("data");

                        UserDataSet membership = new UserDataSet();
                        membership.setData(data);
                        setUserData(membership);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (id == RequestID.ID_COMPANY_INFO) {
                    try {
                        JSONObject obj = new JSONObject(raw);
                        JSONObject data = obj.getJSONObject("data");

                        BizDataSet biz = new BizDataSet();
                        biz.setData(data);
                        // Hands the parsed business data on to complete mUserInfo and start the
                        // login.
                        processLogin(biz);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A non-JSON join reply is parsed as an error. err_duplicated selects the
                // duplicate warning, and any other text selects the generic unknown warning.
                // Non-JSON replies to the business info request show nothing.
                if (id == RequestID.ID_MEMBERSHIP_JOIN) {
                    ErrorDataSet data = new ErrorDataSet(raw);
                    String error = data.getErrorMsg();
                    int res = R.string.common_warning_unknown;
                    if ("err_duplicated".equals(error)) {
                        res = R.string.join_warning_duplicated;
                    }
                    CommonToast.makeText(getActivity(), res, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onErrorMessage(HttpRequestAsyncTask task, int reqid,
                               int result, String errormsg) {
    }

    /**
     * Opens the terms screen from the term_detail button; agreement is recorded only through the
     * checkbox.
     */
    private void showTerm() {
        Intent intent = new Intent(getActivity(), TermActivity.class);
        startActivity(intent);
    }
}
