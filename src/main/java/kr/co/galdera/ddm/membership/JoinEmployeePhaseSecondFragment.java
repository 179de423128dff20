/*
 * Second employee join step: shows the company name picked in the first step and collects the
 * employee's name, id and password. init reads the business name from the shared MemberShipDataSet
 * into a TextView. confirm checks the inputs and requires the two password entries to match. It
 * then writes name, id and password into the user info, stores that back under user_info and moves
 * on to JoinMemberPhoneNumberFragment with the same data set.
 */
package kr.co.galdera.ddm.membership;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.BaseFragment;
import kr.co.galdera.ddm.common.CommonToast;
import kr.co.galdera.ddm.dataset.BizInfoDataSet;
import kr.co.galdera.ddm.dataset.MemberShipDataSet;
import kr.co.galdera.ddm.dataset.UserInfoDataSet;

@SuppressLint("ValidFragment")
public class JoinEmployeePhaseSecondFragment extends BaseFragment implements View.OnClickListener {

	public static final String TAG = "JoinEmployeePhaseSecondFragment";

	//사원 본인의 정보들
	private MemberShipDataSet mDataSet;

	//EditTexts
	private TextView mCorpName; // 회사이름
	private EditText mUserName;
	private EditText mUserId;
	private EditText mUserPw;
	private EditText mUserPwCheck;

	@SuppressLint("ValidFragment")
	public JoinEmployeePhaseSecondFragment(MemberShipDataSet data) {
		setTagName(TAG);
		mDataSet = data;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_joinmembership_employee_second, null);
		init(view);
		return view;
	}

	void init(View view)
	{
		getActivity().setTitle(R.string.join_membership_title_president);
		//EditTexts
		mCorpName = (TextView)view.findViewById(R.id.fragment_join_employee_corpor_name);
		mUserName = (EditText)view.findViewById(R.id.fragment_join_employee_name);
		mUserId = (EditText)view.findViewById(R.id.fragment_join_employee_id);
		mUserPw = (EditText)view.findViewById(R.id.fragment_join_employee_pw);
		mUserPwCheck = (EditText)view.findViewById(R.id.fragment_join_employee_pw_check);
		//Buttons
		view.findViewById(R.id.fragment_confirm_btn).setOnClickListener(this);

		// Reads the name the first step wrote into the business info; a null value shows as an
		// empty field.
		BizInfoDataSet business = mDataSet.getBusinessInfo();
		String businessname = (String) business.getValue(BizInfoDataSet.Element.name);
		mCorpName.setText(businessname);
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
	public void onClick(View view)
	{
		switch(view.getId()){
			case R.id.fragment_confirm_btn:
				confirm();
				break;
		}
	}

	private void confirm()
	{
		String corpname = mCorpName.getText().toString();
		String username = mUserName.getText().toString();
		String userid = mUserId.getText().toString();
		String userpw = mUserPw.getText().toString();
		String userpwcheck = mUserPwCheck.getText().toString();

		// The password check field is not tested for empty here; an empty check against a
		// non-empty password fails the match test below instead.
		if(corpname == null || username == null || userid == null || userpw == null || userpwcheck == null
				|| username.isEmpty() || userid.isEmpty() || userpw.isEmpty())
		{
			CommonToast.makeText(getActivity(), R.string.join_warning_empty_text, Toast.LENGTH_SHORT).show();
		} else {

			// Example: password abc with check abd shows the mismatch toast and stays on this
			// step, while abc with abc continues.
			if(!(userpw.equals(userpwcheck)))
			{
				CommonToast.makeText(getActivity(), R.string.join_warning_not_match_pw, Toast.LENGTH_SHORT).show();
			} else {
				
				UserInfoDataSet userinfo = mDataSet.getUserInfoData();
				userinfo.addValue(UserInfoDataSet.Element.name, username);
				userinfo.addValue(UserInfoDataSet.Element.id, userid);
				userinfo.addValue(UserInfoDataSet.Element.pwd, userpw);
				// The user info is stored back so the phone number step adds its value to the same
				// object.
				mDataSet.addValue(MemberShipDataSet.Element.user_info, userinfo);
				
				BaseFragment nextFragment = new JoinMemberPhoneNumberFragment(mDataSet);
				nextStep(nextFragment);
			}
		}
	}

	private void nextStep(BaseFragment fragment) {
		try {
			// On any exception the trace is printed and the screen stays on this step.
			setCurrentFragment(R.id.join_fragment_area, fragment,
					fragment.getTagName());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
