/*
 * Holds one user record and one business record side by side, so Session can load both from the
 * database and validate or save them as one pair; both fields start null until set.
 */
package kr.co.galdera.ddm.session;

import kr.co.galdera.ddm.dataset.response.BizDataSet;
import kr.co.galdera.ddm.dataset.response.UserDataSet;

/**
 * <pre>
 * UserInfo Class
 * 로그인한 회원 정보
 *
 * </pre>
 */
public class UserInfo {

    private UserDataSet mUserDataSet = null;

    private BizDataSet mBusinessDataSet = null;

    public void setUserDataSet(UserDataSet data) {
        mUserDataSet = data;
    }

    public UserDataSet getUserDataSet() {
        return mUserDataSet;
    }

    public void setBusinessDataSet(BizDataSet data) {
        mBusinessDataSet = data;
    }

    public BizDataSet getBusinessDataSet() {
        return mBusinessDataSet;
    }

}
