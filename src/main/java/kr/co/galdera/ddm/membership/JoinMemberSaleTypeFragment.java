/*
 * First step of the join flow: a new MemberShipDataSet is started, and the checked radio button
 * decides its type and the next step. Wholesale also sets the user's mem_type to "00" and goes
 * straight to JoinAddressFragment. Retail passes the data set to JoinRetailPositionFragment, which
 * asks for the rest. The next fragment replaces this one in the activity's join area.
 */
package kr.co.galdera.ddm.membership;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.BaseFragment;
import kr.co.galdera.ddm.dataset.MemberShipDataSet;
import kr.co.galdera.ddm.dataset.UserInfoDataSet;

public class JoinMemberSaleTypeFragment extends BaseFragment implements View.OnClickListener
{
	public static final String TAG = "JoinMemberSaleTypeFragment";
	
	private RadioGroup mSaleGroup;
	
	
	public JoinMemberSaleTypeFragment()
	{
		setTagName(TAG);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_joinmembership_saletype, null);
		init(view);
		return view;
	}
	
	void init(View view)
	{
		getActivity().setTitle(R.string.join_membership_title);
		
		mSaleGroup = (RadioGroup)view.findViewById(R.id.fragment_join_saletype_radiogroup);
		// The selection is read from the group in confirm when the button is pressed, not here.
		mSaleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup radio, int position)
			{
			
			}
		});
		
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
			break;
		}
		}
	}
	
	private void confirm()
	{
		int id = mSaleGroup.getCheckedRadioButtonId();
		
		// Stays null when no button is checked; nextStep then throws on getTagName, its catch
		// prints the exception, and the screen does not change.
		BaseFragment fragment = null;
				
		// A new data set is made on every confirm, so nothing from an earlier pass through this
		// screen is carried over.
		MemberShipDataSet data = new MemberShipDataSet();
		
		switch(id)
		{
		case R.id.fragment_join_saletype_wholesale:
		{
			data.addValue(MemberShipDataSet.Element.type, MemberShipDataSet.MEMBER_TYPE_WHOLESALE);
			
			// The user info is changed and then stored back under user_info, so the change is in
			// the data set that moves on.
			UserInfoDataSet userinfo = data.getUserInfoData();
			String mem_position = "";
			mem_position = "00";
			userinfo.addValue(UserInfoDataSet.Element.mem_type, mem_position);
			
			data.addValue(MemberShipDataSet.Element.user_info, userinfo);
			
			fragment = new JoinAddressFragment(data);

		}break;
		case R.id.fragment_join_saletype_retail:
		{
			data.addValue(MemberShipDataSet.Element.type, MemberShipDataSet.MEMBER_TYPE_RETAIL);
			
			fragment = new JoinRetailPositionFragment(data);

		}break;
		}
		
		nextStep(fragment);
	}
	
	/**
	 * Replaces the join area's content through BaseFragment.setCurrentFragment, tagged with the
	 * next fragment's tag name; any exception, a null fragment included, is printed and dropped.
	 */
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
