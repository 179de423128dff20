/*
 * Lets a wholesale applicant pick a position from a radio group, records it as the mem_type value
 * in the shared membership data set, and swaps in the next signup fragment in the
 * join_fragment_area container. The data set arrives through the constructor and survives
 * recreation by being saved as a string in onSaveInstanceState and parsed back in onCreate. When
 * the confirm button is pressed, confirm reads the checked button and writes the updated user info
 * back, then nextStep replaces the fragment.
 */
package kr.co.galdera.ddm.membership;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.BaseFragment;
import kr.co.galdera.ddm.dataset.MemberShipDataSet;
import kr.co.galdera.ddm.dataset.UserInfoDataSet;

/**
 * Needed because the fragment also takes its data set through a constructor argument; the saved
 * state keeps it for the no-argument constructor that the framework recreates it with.
 */
@SuppressLint("ValidFragment")
public class JoinWholesalePositionFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Both constructors pass this name to setTagName.
	 */
	public static final String TAG = "JoinWholesalePositionFragment";
	
	/** 가입희망 직급 라디오 그룹 */
	private RadioGroup mPositionGroup;
	
	/** 다음 스텝에 사용될 회원정보 데이터셋 */
	private MemberShipDataSet mDataSet;
	
	public JoinWholesalePositionFragment() {
		setTagName(TAG);
	}
	
	public JoinWholesalePositionFragment(MemberShipDataSet data) {
		setTagName(TAG);
		mDataSet = data;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated by the framework: the data set comes back from the saved state.
		if( savedInstanceState != null ) {
			// A fresh data set is filled from the string saved under "data", taking the place of
			// whatever the constructor set.
			mDataSet = new MemberShipDataSet();
			mDataSet.setData(savedInstanceState.getString("data"));
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The data set's toString output is the saved form, and onCreate parses it back with
		// setData, so the two must stay in step.
		outState.putString("data", mDataSet.toString());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_joinmembership_wholesale_position, null);
    	init(view);
		return view;
	}

	void init(View view) {
		getActivity().setTitle(R.string.join_membership_title_wholesale);
		
		mPositionGroup = (RadioGroup) view.findViewById(R.id.fragment_join_position_radiogroup);
		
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
    	switch(view.getId()) {
    	case R.id.fragment_confirm_btn:
    		confirm();
    		break;
    	}
    }
	
	/**
	 * 다음단계로 설정을 하는 함수
	 */
	private void confirm() {
		// With no button checked this is -1, so no case matches, mem_type is left unset and
		// fragment stays null.
		int id = mPositionGroup.getCheckedRadioButtonId();
		BaseFragment fragment = null;
		UserInfoDataSet userinfo = mDataSet.getUserInfoData();
		// The code is built as "0" plus one digit: "00" for president, and "01" for employee and
		// designer alike.
		String mem_position = "0";
		switch(id) {
		/* 대표님 */
		case R.id.fragment_join_position_president:
			mem_position = mem_position + "0" ;
			userinfo.addValue(UserInfoDataSet.Element.mem_type, mem_position);
			fragment = new JoinPresidentFragment(mDataSet);
			break;
			
		/* 직원 */
		case R.id.fragment_join_position_employee:
			mem_position = mem_position + "1" ;
			userinfo.addValue(UserInfoDataSet.Element.mem_type, mem_position);
			fragment = new JoinEmployeePhaseOneFragment(mDataSet);
			break;
			
		/* 디자이너 */
		case R.id.fragment_join_position_designer:
			// Designers get the same code and the same next screen as employees.
			mem_position = mem_position + "1" ;
			userinfo.addValue(UserInfoDataSet.Element.mem_type, mem_position);
			fragment = new JoinEmployeePhaseOneFragment(mDataSet);
			break;
		}
		// Writes the user info back into the data set that the next fragment receives.
		mDataSet.addValue(MemberShipDataSet.Element.user_info, userinfo);
		nextStep(fragment);
	}
	
	/**
	 * 다음단계로 넘어가는 프래그먼트를 설정세팅 함수 
	 * @param frag
	 */
	private void nextStep(BaseFragment frag)
	{
		try {
			// Any exception from the swap is printed and the current screen stays.
			setCurrentFragment(R.id.join_fragment_area, frag, frag.getTagName());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
