/*
 * Collects a company name and a three-part registration number for a retail MD or employee. It
 * stores them in the business part of the data set passed in and moves to
 * JoinEmployeePhaseOneFragment. An empty field stops the step with a toast, and the parts get no
 * length check. The data set arrives only through the constructor.
 */
package kr.co.galdera.ddm.membership;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.BaseFragment;
import kr.co.galdera.ddm.common.CommonToast;
import kr.co.galdera.ddm.dataset.BizInfoDataSet;
import kr.co.galdera.ddm.dataset.MemberShipDataSet;

/**
 * Only the one-argument constructor exists, so a data set is needed to build this step.
 */
@SuppressLint("ValidFragment")
public class JoinRetailEmployeeFragment extends BaseFragment implements View.OnClickListener
{
	public static final String TAG = "JoinRetailEmployeeFragment";
	
	private EditText mCorpName;
	
	private EditText mRegNum1;
	private EditText mRegNum2;
	private EditText mRegNum3;
	
	/**
	 * Set by the constructor, then read and written by confirm and handed to the next step.
	 */
	private MemberShipDataSet mDataSet;
	
	
	public JoinRetailEmployeeFragment(MemberShipDataSet data)
	{
		setTagName(TAG);
		mDataSet = data;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_joinmembership_retail_employee, null);
		init(view);
		return view;
	}
	
	void init(View view)
	{
		getActivity().setTitle(R.string.join_membership_title_employee);
		
		mCorpName = (EditText)view.findViewById(R.id.fragment_join_employee_corpor_name);
		
		mRegNum1 = (EditText)view.findViewById(R.id.fragment_join_employee_corpor_reg1);
		mRegNum2 = (EditText)view.findViewById(R.id.fragment_join_employee_corpor_reg2);
		mRegNum3 = (EditText)view.findViewById(R.id.fragment_join_employee_corpor_reg3);
		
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
		
		String reg1 = mRegNum1.getText().toString();
		String reg2 = mRegNum2.getText().toString();
		String reg3 = mRegNum3.getText().toString();
		
		// An empty part stops the step before the name is looked at; a part that holds only
		// whitespace counts as filled.
		if( reg1 == null || reg2 == null || reg3 == null || reg1.isEmpty() || reg2.isEmpty() || reg3.isEmpty() )
		{
			CommonToast.makeText(getActivity(), R.string.join_warning_empty_text, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Parts are joined with no separator: "12", "345" and "6789" give "123456789".
		String corp_reg_num = reg1 + reg2 + reg3;
		
		if( corpname == null || corpname.isEmpty() )
		{
			CommonToast.makeText(getActivity(), R.string.join_warning_empty_text, Toast.LENGTH_SHORT).show();
			return;
		}
		
		BizInfoDataSet business = mDataSet.getBusinessInfo();
		
		business.addValue(BizInfoDataSet.Element.name, corpname);
		business.addValue(BizInfoDataSet.Element.corporate_num, corp_reg_num);
		
		// Stored back under business_info before the data set is handed on.
		mDataSet.addValue(MemberShipDataSet.Element.business_info, business);
		
		BaseFragment fragment = new JoinEmployeePhaseOneFragment(mDataSet);
		
		nextStep(fragment);
	}
	
	/**
	 * Replaces the join area's content with the next step under its tag name; any exception is
	 * printed and the screen stays.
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
