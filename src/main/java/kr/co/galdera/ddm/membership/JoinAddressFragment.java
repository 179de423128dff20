/*
 * Collects one address line as a step of the membership join and passes the shared
 * MemberShipDataSet on to JoinPresidentFragment. onCreateView inflates the layout and init wires
 * the confirm button. confirm reads the field and rejects an empty value with a toast. Otherwise
 * it writes the address into the business info, puts that business info back into the data set and
 * swaps the fragment shown in join_fragment_area.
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
 * 소매 대표자의 경우 주소지를 EditText로 입력하게 된다.
 *
 */
@SuppressLint("ValidFragment")
public class JoinAddressFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "JoinAddressFragment";

    private boolean isOnline = false;
    private MemberShipDataSet mDataSet;

    // EditTexts
    private EditText mAddress;

    @SuppressLint("ValidFragment")
    public JoinAddressFragment(MemberShipDataSet data)
    {
        setTagName(TAG);
        // Only the reference is kept, so later join steps work on the same data set object that
        // this step writes into.
        mDataSet = data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        int layout = 	R.layout.fragment_joinmembership_retail_president_offline ;
        // The layout is inflated with a null parent, so layout parameters from the container are
        // not applied to the root view.
        View view = inflater.inflate(layout, null);
        init(view);
        return view;
    }

    void init(View view)
    {
        getActivity().setTitle(R.string.join_retail_president_address_title);
        // EditTexts
        mAddress = (EditText)view.findViewById(R.id.fragment_join_president_address);
        // Buttons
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
        switch(view.getId()){
            case R.id.fragment_confirm_btn:
                confirm();
                break;
        }
    }

    /**
     * 입력 된 데이터를 JoinPresidentFragment로 전달
     */
    private void confirm(){
        String address = mAddress.getText().toString();
        // Only an empty string blocks the step; text made of spaces passes and is stored as the
        // address.
        if (address == null || address.isEmpty()) {
            CommonToast.makeText(getActivity(), R.string.join_warning_empty_text, Toast.LENGTH_SHORT).show();
        } else {
            BizInfoDataSet business = mDataSet.getBusinessInfo();
            business.addValue(BizInfoDataSet.Element.addr, address);
            // The business info is stored back under business_info after the address is added, so
            // the next step reads the updated values.
            mDataSet.addValue(MemberShipDataSet.Element.business_info, business);

            BaseFragment fragment = new JoinPresidentFragment(mDataSet);
            nextStep(fragment);
        }
    }

    private void nextStep(BaseFragment fragment)
    {
        try {
            // Replaces the fragment in join_fragment_area and tags it with the new fragment's tag
            // name; any exception is printed and the screen stays on this step.
            setCurrentFragment(R.id.join_fragment_area, fragment,  fragment.getTagName());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
