/*
 * Collects a retail president's shop details: an address is always required, and an online shop
 * also needs a site name and a site address. It stores them in the business part and moves to
 * JoinPresidentFragment. The online flag chooses the layout and also which fields are bound and
 * checked, so those choices must match. Empty required fields stop the step with a toast.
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
 * The president's shop details. The online layout adds site name and site address fields; the
 * offline layout binds only the address. The flag and the data set come through the constructor
 * and are kept in the saved state, so the framework can recreate the fragment with them.
 */
@SuppressLint("ValidFragment")
public class JoinRetailPresidentFragment extends BaseFragment implements View.OnClickListener
{
	public static final String TAG = "JoinRetailPresidentFragment";
	
	private EditText mSiteName;
	private EditText mSiteAddress;
	
	private EditText mAddress;
	
	/**
	 * Defaults to false, so a fragment built without the flag shows the offline layout.
	 */
	private boolean isOnline = false;
	private MemberShipDataSet mDataSet;
	
	/**
	 * Used when the framework recreates the fragment; onCreate restores the data set and the flag
	 * from the saved state.
	 */
	public JoinRetailPresidentFragment()
	{
		setTagName(TAG);
	}
	
	public JoinRetailPresidentFragment(boolean online, MemberShipDataSet data)
	{
		setTagName(TAG);
		mDataSet = data;
		isOnline = online;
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
			// getBoolean returns false when the key is absent, which gives the offline layout.
			isOnline = savedInstanceState.getBoolean("online");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("data", mDataSet.toString());
		outState.putBoolean("online", isOnline);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		
		int layout;
		
		// Only the online layout is expected to hold the site fields; init looks them up only when
		// isOnline is true.
		if( isOnline ) layout = R.layout.fragment_joinmembership_retail_president;
		else layout = R.layout.fragment_joinmembership_retail_president_offline;
		
		View view = inflater.inflate(layout, null);
		init(view);
		return view;
	}
	
	void init(View view)
	{
		getActivity().setTitle(R.string.join_membership_title_president);
		
		mAddress = (EditText)view.findViewById(R.id.fragment_join_president_address);
		
		if(isOnline)
		{
			// In offline mode these stay null; confirm reads them only when isOnline is true.
			mSiteName = (EditText)view.findViewById(R.id.fragment_join_president_site_name);
			mSiteAddress = (EditText)view.findViewById(R.id.fragment_join_president_site_address);
		}
		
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
		String address = mAddress.getText().toString();
		
		// The address is checked first, before any site field.
		if( address == null || address.isEmpty() )
		{
			CommonToast.makeText(getActivity(), R.string.join_warning_empty_text, Toast.LENGTH_SHORT).show();
			return;
		}
		
		BizInfoDataSet business = mDataSet.getBusinessInfo();
		
		if(isOnline)
		{
			String sitename = mSiteName.getText().toString();
			String siteaddress = mSiteAddress.getText().toString();
			
			// Both site fields must be non-empty; if either is empty, the same warning shows and
			// nothing is written.
			if( sitename == null || siteaddress==null || sitename.isEmpty() || siteaddress.isEmpty() )
			{
				CommonToast.makeText(getActivity(), R.string.join_warning_empty_text, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Site values are written only after every check has passed, so a failed check leaves
			// the business part unchanged.
			business.addValue(BizInfoDataSet.Element.site_name, sitename);
			business.addValue(BizInfoDataSet.Element.site_url, siteaddress);
		}
		
		// Stored for both online and offline shops.
		business.addValue(BizInfoDataSet.Element.addr, address);
		
		mDataSet.addValue(MemberShipDataSet.Element.business_info, business);
		
		// The president's account form comes next, with the shop data already in the data set.
		BaseFragment fragment = new JoinPresidentFragment(mDataSet);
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
