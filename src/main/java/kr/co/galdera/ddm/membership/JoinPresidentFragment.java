/*
 * Collects a president's company name, three-part company number, user name, id and password
 * entered twice. The checks run in order and stop at the first failure with a toast. It then
 * writes the values into the user and business parts of the data set it received and moves to
 * JoinMemberPhoneNumberFragment. The id and password fields accept only ASCII letters and digits.
 */
package kr.co.galdera.ddm.membership;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Pattern;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.BaseFragment;
import kr.co.galdera.ddm.common.CommonToast;
import kr.co.galdera.ddm.dataset.BizInfoDataSet;
import kr.co.galdera.ddm.dataset.MemberShipDataSet;
import kr.co.galdera.ddm.dataset.UserInfoDataSet;

/**
 * Account and business details for a president. The data set comes through the constructor and
 * is kept in the saved state, so the framework can recreate the fragment with it.
 */
@SuppressLint("ValidFragment")
public class JoinPresidentFragment extends BaseFragment implements View.OnClickListener
{
	public static final String TAG = "JoinPresidentFragment";
	
	private EditText mCorpName;
	
	private EditText mCorpNum1;
	private EditText mCorpNum2;
	private EditText mCorpNum3;
	
	private EditText mUserName;
	private EditText mUserId;
	private EditText mUserPw;
	private EditText mUserPwCheck;
	
	/**
	 * Rejects each edit whose inserted text is not all ASCII letters and digits: returning ""
	 * drops the whole insert, and returning null keeps it. Typing "a" passes, and pasting "ab-c"
	 * inserts nothing. A deletion has an empty source, which fails the + pattern, but replacing it
	 * with "" is still a deletion.
	 */
	protected InputFilter mFilterAlphaNum = new InputFilter()
	{
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");
			if (!ps.matcher(source).matches())
				return "";

			return null;
		}
	};
	
	/**
	 * Each step adds to this data set and hands it to the next. It is written out with toString
	 * and restored with setData across recreation.
	 */
	private MemberShipDataSet mDataSet;
	
	
	/**
	 * Used when the framework recreates the fragment; mDataSet is then filled in onCreate.
	 */
	public JoinPresidentFragment()
	{
		setTagName(TAG);
	}
	
	public JoinPresidentFragment(MemberShipDataSet data)
	{
		setTagName(TAG);
		mDataSet = data;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Recreated by the framework: the data set comes back from the saved state.
		if( savedInstanceState != null )
		{
			mDataSet = new MemberShipDataSet();
			mDataSet.setData(savedInstanceState.getString("data"));
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Written under the key "data" that onCreate reads back; this needs mDataSet to be set,
		// either by the constructor or by a restore.
		outState.putString("data", mDataSet.toString());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_joinmembership_president, null);
		init(view);
		return view;
	}
	
	void init(View view)
	{
		getActivity().setTitle(R.string.join_membership_title_president);
		
		mCorpName = (EditText)view.findViewById(R.id.fragment_join_president_corpor_name);
		
		mCorpNum1 = (EditText)view.findViewById(R.id.fragment_join_president_corpor_number1);
		mCorpNum2 = (EditText)view.findViewById(R.id.fragment_join_president_corpor_number2);
		mCorpNum3 = (EditText)view.findViewById(R.id.fragment_join_president_corpor_number3);
		
		mUserName = (EditText)view.findViewById(R.id.fragment_join_president_name);
		
		mUserId = (EditText)view.findViewById(R.id.fragment_join_president_id);
		mUserId.setFilters(new InputFilter[] { mFilterAlphaNum} );
		
		mUserPw = (EditText)view.findViewById(R.id.fragment_join_president_pw);
		// mUserPwCheck gets no filter, so a confirm entry with other characters can never equal
		// the filtered password and fails the match check.
		mUserPw.setFilters(new InputFilter[] { mFilterAlphaNum} );
		
		mUserPwCheck = (EditText)view.findViewById(R.id.fragment_join_president_pw_check);
		
		view.findViewById(R.id.fragment_confirm_btn).setOnClickListener(this);
		
	}
	
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
			case R.id.fragment_confirm_btn:
			{
				confirm();
			}break;
		}
	}
	
	private void confirm()
	{
		String corpname = mCorpName.getText().toString();
		
		String corpnum1 = mCorpNum1.getText().toString();
		String corpnum2 = mCorpNum2.getText().toString();
		String corpnum3 = mCorpNum3.getText().toString();
		
		String username = mUserName.getText().toString();
		String userid = mUserId.getText().toString();
		String userpw = mUserPw.getText().toString();
		String userpwcheck = mUserPwCheck.getText().toString();
		
		// The company number parts are checked before the other fields, so an empty part shows the
		// empty warning even when everything else is filled.
		if(corpnum1.isEmpty() || corpnum2.isEmpty() || corpnum3.isEmpty() ){
			CommonToast.makeText(getActivity(), R.string.join_warning_empty_text, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Minimum lengths are 3, 2 and 5 characters; there is no maximum and no digit check here.
		if( corpnum1.length() < 3 || corpnum2.length() < 2 || corpnum3.length() < 5)
		{
			CommonToast.makeText(getActivity(), R.string.join_warning_biznumber_length_text, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Parts are joined with no separator: "123", "45" and "67890" give "1234567890".
		String corporatenum = corpnum1 + corpnum2 + corpnum3;
		
		if( corpname.isEmpty() || username.isEmpty() || userid.isEmpty() || userpw.isEmpty() || userpwcheck.isEmpty() ){
			CommonToast.makeText(getActivity(), R.string.join_warning_empty_text, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The length is counted after filtering: "abc12" (5 characters) fails, and "abc123"
		// passes.
		if( userpw.length() < 6 )
		{
			CommonToast.makeText(getActivity(), R.string.join_warning_not_short_pw, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// An exact, case-sensitive match.
		if( !userpw.equals(userpwcheck))
		{
			CommonToast.makeText(getActivity(), R.string.join_warning_not_match_pw, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The user and business parts are taken from the data set, filled, then stored back under
		// their keys before the data set moves on.
		UserInfoDataSet userinfo = mDataSet.getUserInfoData();
		
		userinfo.addValue(UserInfoDataSet.Element.name, username);
		userinfo.addValue(UserInfoDataSet.Element.id, userid);
		userinfo.addValue(UserInfoDataSet.Element.pwd, userpw);
		// Marks this business as the user's first, using the data set's constant.
		userinfo.addValue(UserInfoDataSet.Element.business_idx, UserInfoDataSet.MEMBER_BUSINESS_INDEX_FIRST);
		
		BizInfoDataSet business = mDataSet.getBusinessInfo();
		business.addValue(BizInfoDataSet.Element.name, corpname);
		business.addValue(BizInfoDataSet.Element.corporate_num, corporatenum);
		
		mDataSet.addValue(MemberShipDataSet.Element.user_info, userinfo);
		mDataSet.addValue(MemberShipDataSet.Element.business_info, business);
		
		BaseFragment fragment = new JoinMemberPhoneNumberFragment(mDataSet);
		
		nextStep(fragment);
	}
	
	private void nextStep(BaseFragment fragment)
	{
		try
		{
			setCurrentFragment(R.id.join_fragment_area, fragment, fragment.getTagName());
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	
	
}
