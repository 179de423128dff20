/*
 * The online or offline choice is stored in the business part under on_offline. mem_type is built
 * as "1" plus a position digit. With the position taken as president, mem_type becomes "10", and
 * the next step is JoinRetailPresidentFragment, told whether the mall was online. The user and
 * business parts are both written back into the data set before the fragment is switched.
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
import kr.co.galdera.ddm.dataset.BizInfoDataSet;
import kr.co.galdera.ddm.dataset.MemberShipDataSet;
import kr.co.galdera.ddm.dataset.UserInfoDataSet;

/**
 * Retail step: reads the online or offline mall type, sets the member type, then moves to the
 * president or employee screens. The data set comes through the constructor and is kept in the
 * saved state, so the framework can recreate the fragment with it.
 */
@SuppressLint("ValidFragment")
public class JoinRetailPositionFragment extends BaseFragment implements View.OnClickListener
{
	public static final String TAG = "JoinRetailPositionFragment";
	
	private RadioGroup mMallTypeGroup;
	private RadioGroup mPositionGroup;
	
	private MemberShipDataSet mDataSet;
	
	
	/**
	 * Used when the framework recreates the fragment; onCreate then restores mDataSet.
	 */
	public JoinRetailPositionFragment()
	{
		setTagName(TAG);
	}
	
	public JoinRetailPositionFragment(MemberShipDataSet data)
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
			// A new data set is filled from the string that onSaveInstanceState stored under
			// "data".
			mDataSet = new MemberShipDataSet();
			mDataSet.setData(savedInstanceState.getString("data"));
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Needs mDataSet to be set, either by the constructor or by a restore in onCreate.
		outState.putString("data", mDataSet.toString());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_joinmembership_retail_position, null);
		init(view);
		return view;
	}
	
	void init(View view)
	{
		getActivity().setTitle(R.string.join_membership_title_retail);
		
		mMallTypeGroup = (RadioGroup)view.findViewById(R.id.fragment_join_retail_radiogroup_malltype);
		mPositionGroup = (RadioGroup)view.findViewById(R.id.fragment_join_retail_radiogroup_position);
		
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
		int mallid = mMallTypeGroup.getCheckedRadioButtonId();
		
		UserInfoDataSet userinfo = mDataSet.getUserInfoData();
		BizInfoDataSet business = mDataSet.getBusinessInfo();
		
		
		// If no mall button is checked, neither case runs, on_offline is left as it was, and the
		// later test treats the mall as offline.
		switch(mallid)
		{
			case R.id.fragment_join_retail_position_online:
			{
				business.addValue(BizInfoDataSet.Element.on_offline, BizInfoDataSet.MALLTYPE_ONLINE);
			}break;
			case R.id.fragment_join_retail_position_offline:
			{
				business.addValue(BizInfoDataSet.Element.on_offline, BizInfoDataSet.MALLTYPE_OFFLINE);
			}break;
		}
		
		
		// The position is fixed to president; the position group selection is not read
		int id = R.id.fragment_join_retail_position_president;
		
		BaseFragment fragment = null;
		
		// A president adds "0" to give "10"; the MD and employee cases add "1" to give "11".
		String mem_position = "1";

		
		switch(id)
		{
		case R.id.fragment_join_retail_position_president:
		{
			mem_position += "0";
			userinfo.addValue(UserInfoDataSet.Element.mem_type, mem_position);
			// Only the online button passes true; offline and no selection both pass false, which
			// picks the offline layout in the next step.
			if( mallid == R.id.fragment_join_retail_position_online )
				fragment = new JoinRetailPresidentFragment(true, mDataSet);
			else
				fragment = new JoinRetailPresidentFragment(false, mDataSet);

		}break;
		case R.id.fragment_join_retail_position_md:
		{
			mem_position += "1";
			userinfo.addValue(UserInfoDataSet.Element.mem_type, mem_position);
			fragment = new JoinRetailEmployeeFragment(mDataSet);
		}break;
		case R.id.fragment_join_retail_position_employee:
		{
			mem_position += "1";
			userinfo.addValue(UserInfoDataSet.Element.mem_type, mem_position);
			fragment = new JoinRetailEmployeeFragment(mDataSet);
		}break;
		}
		
		// Both parts are stored back, so user and business changes go forward together in the data
		// set.
		mDataSet.addValue(MemberShipDataSet.Element.user_info, userinfo);
		mDataSet.addValue(MemberShipDataSet.Element.business_info, business);
		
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
