package kr.co.galdera.ddm.session;

import android.content.Context;

import kr.co.galdera.ddm.DDMApplication;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.response.BizDataSet;
import kr.co.galdera.ddm.dataset.response.UserDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.preferences.Preference;
import kr.co.galdera.ddm.utils.Utils;

/**
 * <pre>
 * Session Class
 * 로그인한 사용자에 대한 세션
 * </pre>
 */
public class Session {

    /** 로그인된 멤버 idx */
    private int iMemberIdx = 0;

    /** 사업자 인증 여부. */
    private boolean isAuthMember = false;

    private static Session mInstance = null;

    /** 가격가져올 어레이. */
    private JSONArrayDataSet mPriceArray = null;

    private Session() {
    }

    /**
     * Created lazily on first use and shared for the rest of the process.
     */
    public static Session getInstance() {
        if (mInstance == null) {
            mInstance = new Session();
        }
        return mInstance;
    }

    public int getMemberIdx() {
        return iMemberIdx;
    }

    public boolean isAuthMember() {
        return isAuthMember;
    }

    /**
     * <pre>
     * 로그인 여부 반환 함수
     * @return 로그인 여부
     * </pre>
     */
    public boolean isLogin() {
        // Goes through getUserInfo, so checking login on incomplete stored data also wipes the
        // session and turns auto-login off.
        return getUserInfo() != null;
    }

    /**
     * <pre>
     * 가격 데이터 반환.
     * @return 가격 데이터.
     * </pre>
     */
    public JSONArrayDataSet getPriceArray() {
        return mPriceArray;
    }

    /**
     * <pre>
     * 가격 데이터 세팅.
     * @param dataSet 가격 데이터.
     * </pre>
     */
    public void setPriceArray(JSONArrayDataSet dataSet) {
        mPriceArray = dataSet;
    }

    /**
     * <pre>
     * 로그아웃 처리 함수
     * </pre>
     */
    public void logout() {
        setUserInfo(null);
    }

    /**
     * <pre>
     * 사용자 정보를 반환한다.
     * @return 사용자 정보
     * </pre>
     */
    public UserInfo getUserInfo() {
        // Reads the user and business rows from the DB on every call, with no cached copy. If the
        // user id, name or member type is empty, or the index is -1, the stored session and
        // auto-login are cleared and null is returned. Otherwise the application is marked as
        // logged in.
        UserInfo user = new UserInfo();
        UserDataSet userdata = DbManager.getInstance().getUserDataSet(DDMApplication.getInstance().getApplicationContext());
        BizDataSet bizdata = DbManager.getInstance().getBusinessDataSet(DDMApplication.getInstance().getApplicationContext());
        user.setUserDataSet(userdata);
        user.setBusinessDataSet(bizdata);
        String userid = userdata.getUserId();
        String name = userdata.getName();
        String memtype = userdata.getMemType();
        int idx = userdata.getUserIdx();
        if (Utils.isEmptyString(userid) ||
                Utils.isEmptyString(memtype) ||
                Utils.isEmptyString(name) || idx == -1) {
            clearSession();
            user = null;
        } else {
            DDMApplication.getInstance().setLogined(true);
        }
        return user;
    }

    /**
     * <pre>
     * 사용자 정보를 저장한다.
     * 내부적으로 DB 저장까지 이루어진다.
     * @param paramUser 사용자 정보
     * </pre>
     */
    public void setUserInfo(UserInfo paramUser) {

        if (paramUser == null) {
            // 사용자 정보가 없다면 세션 정리
            clearSession();
        } else {
            UserDataSet userdata = paramUser.getUserDataSet();
            BizDataSet bizdata = paramUser.getBusinessDataSet();

            // A missing data set on either side is handled the same as a logout.
            if (userdata == null || bizdata == null) {
                clearSession();
                return;
            }

            String userid = userdata.getUserId();
            String memtype = userdata.getMemType();
            // Both fields are assigned before validation, so they keep the new values even when
            // the data is rejected below and the session is cleared.
            iMemberIdx = userdata.getUserIdx();
            isAuthMember = bizdata.isAuth();
            String biz = bizdata.getCorporateNum();

            // This check requires the corporate number but not the name, while getUserInfo
            // requires the name but not the corporate number.
            if (Utils.isEmptyString(userid) || Utils.isEmptyString(memtype) || Utils.isEmptyString(biz) || iMemberIdx == -1) {
                // 정보를 갱신하는 도중 문제가 생길 경우 저장되어있는 세션 정보 정리
                clearSession();
            } else {

                // DB 저장
                DbManager.getInstance().setUserInfo(DDMApplication.getInstance().getApplicationContext(), paramUser.getUserDataSet());
                DbManager.getInstance().setBusiness(DDMApplication.getInstance().getApplicationContext(), paramUser.getBusinessDataSet());
                DDMApplication.getInstance().setLogined(true);
            }
        }
    }

    /**
     * <pre>
     * 세션 정보를 비운다.
     * </pre>
     */
    private void clearSession() {
        // Clears the logged-in flag, the auto-login preference and the user and business rows. It
        // leaves iMemberIdx, isAuthMember and mPriceArray unchanged.
        DDMApplication.getInstance().setLogined(false);
        Context ctx = DDMApplication.getInstance().getApplicationContext();
        // 자동 로그인 여부 해제.
        Preference.setAutoLogin(ctx, false);

        // dbclear.
        DbManager.getInstance().clearUserInfo(ctx);
        DbManager.getInstance().clearBusinessInfo(ctx);
    }
}
