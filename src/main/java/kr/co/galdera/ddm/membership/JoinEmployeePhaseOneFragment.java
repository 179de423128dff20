/*
 * First employee join step: the user searches the server for a company by name and must pick one
 * from a radio list before moving on. The search button sends the typed text through a
 * RequestDialog, with this fragment as the query listener. onServerResultComplete wraps each
 * element of the reply's "data" array as a CompanyDataSet and opens the selection dialog. A pick
 * writes the name into the edit field and into mSelectedCorporateName. confirm needs that value
 * before it stores the name in the business info and opens JoinEmployeePhaseSecondFragment with
 * the same data set.
 */
package kr.co.galdera.ddm.membership;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.BaseFragment;
import kr.co.galdera.ddm.common.CommonToast;
import kr.co.galdera.ddm.common.LoadingProgressActivity;
import kr.co.galdera.ddm.common.dialog.CommonDialogRadioType;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.dataset.BizInfoDataSet;
import kr.co.galdera.ddm.dataset.BuildingInfoDataSet;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.JSONDataSet;
import kr.co.galdera.ddm.dataset.MemberShipDataSet;
import kr.co.galdera.ddm.dataset.response.CompanyDataSet;
import kr.co.galdera.ddm.network.HttpRequestAsyncTask;
import kr.co.galdera.ddm.network.RequestID;
import kr.co.galdera.ddm.network.ServerAPI;
import kr.co.galdera.ddm.network.ServerUtils;
import kr.co.galdera.ddm.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class JoinEmployeePhaseOneFragment extends BaseFragment implements View.OnClickListener, ServerUtils.OnQueryProcessListener {

    public static final String TAG = "JoinEmployeePhaseOneFragment";

    private MemberShipDataSet mDataSet;

    private EditText mBuildingName;
    private EditText mBuildingFloor;
    private EditText mBuildingRoom;
    private EditText mCorporateName; //회사명
    private ImageButton mBuildingNameBtn; //빌딩 검색
    private ImageButton mBuildingFloorBtn;
    private ImageButton mBuildingRoomBtn;
    private Button mCorporateNameBtn; //회사명 검색
    /**
     * Set only when a company is picked in the dialog; typing in mCorporateName afterwards does
     * not change it, so confirm uses the picked name, not the edited text.
     */
    private String mSelectedCorporateName; // 선택한 회사명
    /**
     * Kept so the result handler can dismiss it; each new search replaces the reference with a new
     * dialog.
     */
    private RequestDialog mRequestDialog;

    // BuildingList
    private BuildingInfoDataSet mBuildInfoDataSet;
    private BuildingInfoDataSet.BuildingIndexDataSet mCorpNameDataSet = null;

    /**
     * Handles a building list query. On success it replaces mBuildInfoDataSet with a set parsed
     * from the result text. It shows and hides a touch-locking progress, and the cast requires the
     * host activity to be a LoadingProgressActivity, or a ClassCastException is thrown.
     */
    private ServerUtils.OnServerQueryListener mRequestlistener = new ServerUtils.OnServerQueryListener() {

        @Override
        public void onServerResultComplete(boolean error, int id, Object result) {
            if (!error) {
                // A failed query leaves any earlier building list in place.
                mBuildInfoDataSet = new BuildingInfoDataSet();
                mBuildInfoDataSet.setData(result.toString());
            }
        }

        @Override
        public void onServerLoadingStart(int id) {
            ((LoadingProgressActivity) (getActivity())).showLoadingProgressWithTouchLock();
        }

        @Override
        public void onServerLoadingEnd(int id) {
            ((LoadingProgressActivity) (getActivity())).hideLoadingProgress();
        }
    };

    @SuppressLint("ValidFragment")
    public JoinEmployeePhaseOneFragment(MemberShipDataSet data) {
        setTagName(TAG);
        mDataSet = data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_joinmembership_employee, null);
        init(view);
        return view;
    }

    void init(View view) {
        getActivity().setTitle(R.string.join_membership_title_employee);

        // EditTexts
        mBuildingName = (EditText)view.findViewById(R.id.fragment_join_employee_building_name);
        mBuildingFloor = (EditText)view.findViewById(R.id.fragment_join_employee_building_floor);
        mBuildingRoom = (EditText)view.findViewById(R.id.fragment_join_employee_building_room);

        mCorporateName = (EditText) view.findViewById(R.id.fragment_join_employee_corporate_name);
        mBuildingNameBtn = (ImageButton) view.findViewById(R.id.fragment_join_employee_building_name_btn);
        mBuildingNameBtn.setOnClickListener(this);
        mBuildingFloorBtn = (ImageButton) view.findViewById(R.id.fragment_join_employee_building_floor_btn);
        mBuildingFloorBtn.setOnClickListener(this);
        mBuildingRoomBtn = (ImageButton) view.findViewById(R.id.fragment_join_employee_building_room_btn);
        mBuildingRoomBtn.setOnClickListener(this);
        mCorporateNameBtn = (Button) view.findViewById(R.id.fragment_join_employee_corporate_search_btn);
        mCorporateNameBtn.setOnClickListener(this);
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

    /**
     * Request id ID_COMPANY_SEARCH must match the id checked in onServerResultComplete to show the
     * company list.
     * The search key is sent through ServerUtils.getEncodedStr, and an empty key is sent as is.
     */
    private void requestCompanyList(String key) {
        ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("business_name",
                ServerUtils.getEncodedStr(key)));
        mRequestDialog = new RequestDialog(getActivity(), this,
                ServerAPI.requestSearchBusinessInfo(), data, RequestID.ID_COMPANY_SEARCH);
        mRequestDialog.show();
    }

    @Override
    public void onClick(View view) {
        // Only the company search and confirm buttons have cases; clicks from the three building
        // buttons match neither and do nothing.
        switch(view.getId()){
            case R.id.fragment_join_employee_corporate_search_btn:
                requestCompanyList(mCorporateName.getText().toString());

                break;
            case R.id.fragment_confirm_btn:
                confirm();
                break;
        }
    }

    /**
     * Returns null while no building list has been loaded. With keyname set it narrows the
     * building entry for name to its main items, passing skipindex through; with keyname null it
     * returns the whole entry.
     */
    private JSONArrayDataSet getData(String name, String keyname, int skipindex)
    {
        JSONArrayDataSet array = null;
        if (mBuildInfoDataSet != null) {
            if (keyname != null) {
                array = mBuildInfoDataSet.getBuildingInfo(name)
                        .getMainItem(keyname, skipindex);
            } else {
                array = mBuildInfoDataSet.getBuildingInfo(name);
            }

        }
        return array;
    }

    private void showBusinessCompanyList(final JSONArrayDataSet array) {
        // Titles keep the array order, so the position the dialog reports indexes the same element
        // in array.
        ArrayList<String> list = array.getTitleArrayList();
        CommonDialogRadioType<String> corpnameList = new CommonDialogRadioType<String>(
                getActivity(),
                getString(R.string.join_dialog_title_find_corporate_name),
                list);
        corpnameList.setDialogListener(new CommonDialogRadioType.DialogRadioTypeListener<String>() {

            @Override
            public void onClick(DialogInterface dialog, int checkedresid,
                                int position, String obj) {
                // A null obj means nothing was picked, and the current selection stays as it was.
                if (obj != null) {
                    try {
                        // The cast holds because the array was built with the CompanyDataSet
                        // factory in onServerResultComplete; any failure is printed and the pick
                        // is dropped.
                        CompanyDataSet data = (CompanyDataSet) array
                                .getJSONDataSet(position);
                        if (data != null) {
                            String name = (String) data
                                    .getValue(CompanyDataSet.Element.name);
                            mCorporateName.setText(name);
                            mSelectedCorporateName = name;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        corpnameList.show();
    }

    private void confirm() {
        // Empty or null means no company has been picked since this fragment was created.
        if (mSelectedCorporateName == null || mSelectedCorporateName.isEmpty()) {
            CommonToast.makeText(getActivity(), R.string.join_warning_empty_text, Toast.LENGTH_SHORT).show();
        } else {
            // The next fragment gets the same data set; the name is added to the business info
            // before the transaction runs, and JoinEmployeePhaseSecondFragment shows it from there
            // in its init.
            BaseFragment nextFragment = new JoinEmployeePhaseSecondFragment(mDataSet);

            BizInfoDataSet business = mDataSet.getBusinessInfo();
            business.addValue(BizInfoDataSet.Element.name, mSelectedCorporateName);
            nextStep(nextFragment);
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

    @Override
    public void onServerLoadingStart(int id) {
    }

    @Override
    public void onServerLoadingEnd(int id) {
    }

    @Override
    public void onServerResultComplete(HttpRequestAsyncTask task, int id,
                                       int result, Object resultData) {
        // Non-200 results and replies that fail the JSON check are ignored, and in those cases the
        // request dialog stays open.
        if (result == HttpURLConnection.HTTP_OK) {
            String raw = resultData.toString();
            if (Utils.isVaildJson(raw)) {

                // Dismissed on any valid JSON reply, before the request id is checked.
                if (mRequestDialog != null && mRequestDialog.isShowing()) {
                    mRequestDialog.dismiss();
                }

                // ID_COMPANY_SEARCH is the company search. Each element of the "data" array is
                // wrapped as a CompanyDataSet. If "data" is missing, the JSONException is printed
                // and no list is shown.
                if (id == RequestID.ID_COMPANY_SEARCH) {
                    try {
                        JSONObject obj = new JSONObject(raw);
                        JSONArray array = obj.getJSONArray("data");
                        JSONArrayDataSet JsonArray = new JSONArrayDataSet(
                                array, new JSONArrayDataSet.DataSetClassInterface() {

                            @Override
                            public JSONDataSet getDataSetType() {
                                return new CompanyDataSet();
                            }
                        });
                        showBusinessCompanyList(JsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    @Override
    public void onErrorMessage(HttpRequestAsyncTask task, int reqid,
                               int result, String errormsg) {
    }
}
