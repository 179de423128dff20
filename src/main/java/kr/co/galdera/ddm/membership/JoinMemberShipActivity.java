/*
 * Hosts the join flow. It sets the title bar to NONE mode and puts the sale type step into the
 * join fragment area. Each step then replaces the area's content with the next one. Fragments
 * change the title by calling setTitle with a string id.
 */
package kr.co.galdera.ddm.membership;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.TitleBarActivity;

public class JoinMemberShipActivity extends TitleBarActivity implements View.OnClickListener
{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_membership);
		init();
	}


	void init()
	{
		setTitleBarMode(TitleBarMode.NONE);
		
		FragmentManager fragmentManager = getSupportFragmentManager();   
		FragmentTransaction ft = fragmentManager.beginTransaction();
		
		// A recreated activity gets its steps back from the saved state.
		if( fragmentManager.findFragmentById(R.id.join_fragment_area) == null )
			ft.add(R.id.join_fragment_area, new JoinMemberSaleTypeFragment());
		
		ft.commit();
	}
	
	/**
	 * Fragments call getActivity().setTitle with a string id; it is resolved here and shown in the
	 * title bar.
	 */
	@Override
	public void setTitle(int titleId)
	{				
		setTitleBarTitleName(getString(titleId));
	}

	@Override
	public void onClick(View v)
	{
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	public int getFragmentArea()
	{
		return R.id.join_fragment_area;
	}
}
