/*
 * Shows one order's details and up to five of its inquiry comments, and lets the user send a new
 * inquiry or phone the number in the order detail. onCreate reads the order index from the
 * "KEY_IDX" extra and wires the clicks. Each onResume asks the server for the order detail through
 * a RequestDialog, and onServerResultComplete routes every answer by its request id. The detail
 * answer is parsed into mDataSet and drawn by updateLayout, which then asks for the comment list;
 * the comment answer is drawn by showCommentList; and an accepted send asks for the list again.
 * mDataSet is shared with call(), which can only dial once a detail answer has arrived.
 */
package kr.co.galdera.ddm.mypage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import kr.co.galdera.ddm.DDMApplication;
import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.common.TitleBarActivity;
import kr.co.galdera.ddm.common.dialog.RequestDialog;
import kr.co.galdera.ddm.dataset.JSONArrayDataSet;
import kr.co.galdera.ddm.dataset.JSONDataSet;
import kr.co.galdera.ddm.dataset.OptionDataSet;
import kr.co.galdera.ddm.dataset.OrderCommentDataSet;
import kr.co.galdera.ddm.dataset.OrderDetailDataSet;
import kr.co.galdera.ddm.db.DbManager;
import kr.co.galdera.ddm.main.CommonCommentInterface;
import kr.co.galdera.ddm.main.CommonCommentItem;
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

/**
 * 주문상세 정보 보기
 */
public class OrderDetailActivity extends TitleBarActivity
        implements View.OnClickListener, ServerUtils.OnQueryProcessListener {
    /**
     * Text box for a new inquiry; it is emptied as soon as a send is dispatched.
     */
    private EditText mCommentInput = null;
    private String TAG = "[" + this.getClass().getSimpleName() + "]";
    private Context mContext = null;
    /**
     * Stays null until the first detail answer is parsed; while it is null, call() does nothing.
     */
    private OrderDetailDataSet mDataSet = null;
    /**
     * Sum of count times unit price over the product rows, rebuilt from 0 on every redraw; for
     * example 2 × 3000 plus 1 × 5000 gives 11000.
     */
    private long mTotalPrice = 0;
    /**
     * Stays 0 when the extra is absent, and both server requests are skipped while it is 0.
     */
    private int mOrderIdx = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.mypage_order_detail_activity);
        setTitleBarTitleName(getString(R.string.mypage_order_detail_title));

        Intent intent = getIntent();
        // Without the extra the index keeps its 0 default, so the screen never loads anything.
        if(intent.hasExtra("KEY_IDX")) {
            mOrderIdx = intent.getIntExtra("KEY_IDX", 0);
        }

        LinearLayout call = (LinearLayout)findViewById(R.id.call);
        call.setOnClickListener(this);

        TextView more_comment = (TextView)findViewById(R.id.more_comment);
        more_comment.setOnClickListener(this);

        mCommentInput = (EditText)findViewById(R.id.comment_input);
        mCommentInput.setOnClickListener(this);

        Button sendBtn = (Button)findViewById(R.id.send_btn);
        sendBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means returning from the full comment screen shows fresh
        // detail and comments.
        requestDataSet();
    }

    /**
     * 주문상세정보를 화면에 업데이트 한다.
     * @param data
     */
    private void updateLayout(OrderDetailDataSet data) {
        // Runs only after a detail answer has been parsed, and overwrites every field, so repeated
        // loads do not pile up text.
        TextView building = (TextView)findViewById(R.id.building);
        building.setText(data.getAddress());

        TextView name = (TextView)findViewById(R.id.name);
        name.setText(data.getBusinessName());

        TextView date = (TextView)findViewById(R.id.date);
        date.setText(Utils.getDate(data.getDate()));

        TextView no = (TextView)findViewById(R.id.no);
        String strNo = data.getOrderNumber();
        SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(strNo);
        mSpannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkcyan)), 0, strNo.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Appended after the label, which each load sets anew. The whole order number is coloured
        // darkcyan.
        no.setText(R.string.mypage_productinfo_no);
        no.append(mSpannableStringBuilder);

        // Rebuilds the product table and recomputes mTotalPrice from the option array.
        makeOrderInfoLayout(data);

        TextView vat = (TextView)findViewById(R.id.vat);
        // Formatted price followed by the currency suffix string, appended to the label.
        vat.setText(getString(R.string.mypage_productinfo_vat) + " ");
        // The figure shown is the server's order price from getPrice(), not the mTotalPrice summed
        // from the rows.
        vat.append(Utils.getDecimalFormat(data.getPrice()) + getString(R.string.common_price));

        TextView pay_state = (TextView)findViewById(R.id.pay_state);
        TextView option_info = (TextView)findViewById(R.id.option_info);

        // Payment code 0 shows a visit label and clears the extra info; code 1 shows "name :
        // number" from the option JSON; code 2 shows "bank : account, holder". Any other code
        // leaves both views as they were.
        int payment = data.getPayment();
        JSONObject optional =  data.getPayOptionInfo();

        switch (payment) {
            case 0:
                pay_state.setText(R.string.mypage_my_order_list_visit);
                option_info.setText(null);
                break;
            case 1:
                pay_state.setText(R.string.mypage_my_order_list_indirect);
                try {
                    // If a key is missing, the JSONException is printed and option_info keeps its
                    // earlier text.
                    String payname = optional.getString("name");
                    String paynumber = optional.getString("number");
                    option_info.setText(payname + " : " + paynumber);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                pay_state.setText(R.string.mypage_my_order_list_transfer);
                try {
                    String bankName = optional.getString("bankName");
                    String accountName = optional.getString("accountName");
                    String account = optional.getString("account");
                    option_info.setText(bankName +" : " + account + ", " + accountName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

        TextView delivery_comment = (TextView)findViewById(R.id.delivery_comment);
        delivery_comment.setText(data.getDeliveryComment());

        // 문의가 있는지 확인하기 위해서 요청한다
        requestCommentList();
    }


    /**
     * 서버에 주문상세 정보를 요청한다.
     */
    private void requestDataSet() {
        // No request is sent for index 0, which is what a missing extra leaves.
        if (mOrderIdx != 0) {
            // The request's "type" is the opposite of the stored type's first character: a stored
            // "01" sends "1", a stored "10" sends "0", and a null stored type sends a null value.
            String type = DbManager.getInstance().getMemberType(this);
            String membertype  = null;
            if(type != null) {
                if (type.substring(0, 1).equals("0")) {
                    membertype = "1";
                } else {
                    membertype = "0";
                }
            }
            ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
            post.add(new BasicNameValuePair("idx", Integer.toString(mOrderIdx)));
            post.add(new BasicNameValuePair("type", membertype));
            // The answer comes back to onServerResultComplete under RequestID.ID_ORDER_DETAIL.
            RequestDialog dialog = new RequestDialog(this, this, ServerAPI.requestOrderDetailInfo(), post, RequestID.ID_ORDER_DETAIL);
            dialog.show();
        }
    }


    /**
     * 서버에 해당 주문의 문의 목록을 요청한다.
     */
    private void requestCommentList() {
        if (mOrderIdx != 0) {
            ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
            post.add(new BasicNameValuePair("product_order_idx", Integer.toString(mOrderIdx)));
            // A last_idx of 0 asks for the list from the start; the answer comes back under id 33
            // and goes to showCommentList.
            post.add(new BasicNameValuePair("last_idx", Integer.toString(0)));
            RequestDialog dialog = new RequestDialog(this, this, ServerAPI.requestOrderComment(), post, 33);
            dialog.show();
        }
    }


    /**
     * 주문한 상품에 정보 레이아웃을 만든다.
     * @param data
     */
    private void  makeOrderInfoLayout(OrderDetailDataSet data) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout productInfo = (LinearLayout)findViewById(R.id.productinfo);
        JSONArray array = data.getOptionData();
        // The old rows are cleared and the total reset, so a reload replaces the table instead of
        // adding to it.
        productInfo.removeAllViews();
        mTotalPrice = 0;

        // With no option array the table stays empty, without even the header row.
        if (array != null) {
            // The first row keeps the layout's own texts and serves as the header, with white cell
            // backgrounds.
            LinearLayout firstRow = (LinearLayout)inflater.inflate(R.layout.mypage_order_detail_product_info, null);

            firstRow.findViewById(R.id.item).setBackgroundColor(getResources().getColor(R.color.white));
            firstRow.findViewById(R.id.option).setBackgroundColor(getResources().getColor(R.color.white));
            firstRow.findViewById(R.id.count).setBackgroundColor(getResources().getColor(R.color.white));
            firstRow.findViewById(R.id.unit_price).setBackgroundColor(getResources().getColor(R.color.white));
            firstRow.findViewById(R.id.amount).setBackgroundColor(getResources().getColor(R.color.white));

            productInfo.addView(firstRow);

            for (int i = 0; i < array.length(); i++) {
                OptionDataSet obj = new OptionDataSet();

                try {
                    // If this throws a JSONException the trace is printed and the row is still
                    // added, using whatever obj holds without data.
                    obj.setData((JSONObject)array.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                LinearLayout itemRow = (LinearLayout)inflater.inflate(R.layout.mypage_order_detail_product_info, null);
                TextView item = (TextView)itemRow.findViewById(R.id.item);
                TextView option = (TextView)itemRow.findViewById(R.id.option);
                TextView count = (TextView)itemRow.findViewById(R.id.count);
                TextView price = (TextView)itemRow.findViewById(R.id.unit_price);
                TextView amount = (TextView)itemRow.findViewById(R.id.amount);

                String opt = new String();
                mTotalPrice += (obj.getCount()*obj.getPrice());

                // Colour and size are joined with a slash: "Black" and "M" give "Black/M", colour
                // alone gives "Black/", and size alone gives "M".
                String optionvalue = obj.getColor();
                if (optionvalue != null && !optionvalue.isEmpty()) {
                    opt += optionvalue + "/";
                }
                optionvalue = obj.getSize();
                if (optionvalue != null && !optionvalue.isEmpty()) {
                    opt += optionvalue;
                }

                item.setText(obj.getName());
                option.setText(opt);
                count.setText(Integer.toString(obj.getCount()));
                price.setText(Utils.getDecimalFormat(obj.getPrice()));
                // Line amount is count times unit price; for example 3 × 1500 gives 4500 before
                // formatting.
                amount.setText(Utils.getDecimalFormat(obj.getCount()*obj.getPrice()));

                productInfo.addView(itemRow);
            }

        }

    }


    /**
     * 붙어있는 코멘트를 화면에 업데이트 한다.
     * @param array
     */
    private void showCommentList(JSONArrayDataSet array) {
        LinearLayout comment = (LinearLayout)findViewById(R.id.comment);
        TextView product_qna = (TextView)findViewById(R.id.product_qna);

        // The header count is the full list size even though at most five rows are drawn; 8
        // comments show "(8)" above five rows.
        int size = array.getSize();
        product_qna.setText(getString(R.string.order_detail_qna) + "(" + size + ")");
        // Old rows are removed first, so a reload after sending replaces the list.
        comment.removeAllViews();

        if (array != null && size > 0){
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // At most five comments are drawn here; the rest are reached through the full comment
            // screen.
            int maxsize = 5;
            if (size < maxsize) {
                maxsize = size;
            }
            for (int i = 0; i< maxsize; i++){
                OrderCommentDataSet dataset = (OrderCommentDataSet)array.getJSONDataSet(i);
                LinearLayout view = (LinearLayout)inflater.inflate(R.layout.itemview_comment, null);
                // The reply and delete callbacks are empty, so those actions do nothing on this
                // screen.
                CommonCommentItem item = new CommonCommentItem(view, dataset, new CommonCommentInterface() {
                    @Override
                    public void reply(String name, int idx) {}

                    @Override
                    public void delete(int idx) {
                    }
                });
                // The item object is kept as the row's tag, which ties it to the row view.
                view.setTag(item);
                comment.addView(view);
            }

        }
    }


    /**
     * Sends a non-empty inquiry as one "payload" form field holding JSON, for the order this screen
     * was opened with, even before its details have loaded.
     */
    private void sendComment() {
        String comment = mCommentInput.getText().toString();
        // An empty input sends nothing and leaves the box as it is.
        if(comment != null && !comment.isEmpty()) {
            DbManager db = DbManager.getInstance();

            // The sender's user index, business index and corporate name come from the local
            // database, not from the order.
            int useridx = db.getUserUniqueId(this);
            int bizidx = db.getUserBusinessIdx(this);
            String name = db.getBusinessDataSet(this).getCorporateName();

            JSONObject data = new JSONObject();
            try {
                // The order index goes in as a number, while the member and business indexes go in
                // as strings.
                data.put("product_order_idx", mOrderIdx);
                data.put("member_idx", Integer.toString(useridx));
                data.put("business_idx", Integer.toString(bizidx));
                // Comment and name are URL-encoded before being placed inside the JSON.
                data.put("comment", Utils.getUrlEncoded(comment));
                data.put("name", Utils.getUrlEncoded(name));

            } catch (JSONException e) {
                // On a JSONException the trace is printed and the partly filled object is still
                // sent.
                e.printStackTrace();
            }

            ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
            post.add(new BasicNameValuePair("payload", data.toString()));

            // The answer returns under id 34, which makes onServerResultComplete request the
            // comment list again.
            RequestDialog dialog = new RequestDialog(this, this, ServerAPI.insertOrderComment(), post, 34);
            dialog.show();

            DDMApplication application = (DDMApplication) getApplication();
            // The analytics label carries the order index and the comment text as typed, before
            // encoding.
            DDMApplication.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("주문 문의")
                    .setAction("click")
                    .setLabel("구매넘버:" + mOrderIdx + " 주문 문의:" + comment)
                    .build());
            // The box is emptied right after dispatch, before the server has answered.
            mCommentInput.setText("");
        }

    }


    /**
     * Opens the full comment screen for the order this screen was opened with, even before its
     * details have loaded.
     */
    private void showMoreComment(){
        Intent intent = new Intent(this, OrderCommentSendActivity.class);
        intent.putExtra("KEY_IDX", mOrderIdx);
        startActivity(intent);
    }


    /**
     * Dials the number from the loaded order detail with ACTION_CALL; nothing happens before the
     * detail loads or when it has no number.
     */
    private void call() {
        String num = null;
        if (mDataSet != null) {
            num = mDataSet.getTelnum();
        }
        if (num != null) {
            try{
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:"+num));
                startActivity(callIntent);

                // The analytics event is only sent if startActivity returned without an
                // ActivityNotFoundException.
                DDMApplication application = (DDMApplication) getApplication();
                DDMApplication.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("전화하기")
                        .setAction("click")
                        .setLabel(num)
                        .build());

            } catch(ActivityNotFoundException e) {
                Log.e(TAG, "전화걸기에 실패했습니다", e);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // The comment box is registered for clicks but has no case here, so a tap on it does
        // nothing more.
        switch (v.getId()) {
            case R.id.more_comment:
                showMoreComment();
                break;

            case R.id.send_btn:
                sendComment();
                break;

            case R.id.call:
                call();
                break;
        }
    }


    /**
     * No loading hooks are used; RequestDialog is shown by the request methods.
     */
    @Override
    public void onServerLoadingStart(int reqid) {

    }


    @Override
    public void onServerLoadingEnd(int reqid) {

    }


    @Override
    public void onServerResultComplete(HttpRequestAsyncTask task, int reqid, int result, Object resultData) {
        // Answers that are not HTTP 200 or not valid JSON are dropped without any change on
        // screen.
        if (result == HttpURLConnection.HTTP_OK) {
            String raw = resultData.toString();

            if (Utils.isVaildJson(raw)) {
                // Request ids decide the handling: the detail id draws the screen, 33 draws
                // comments, 34 reloads comments.
                if (reqid == RequestID.ID_ORDER_DETAIL) {
                    if (Utils.isVaildJson(raw)) {
                        try {
                            JSONObject object = new JSONObject(raw);
                            // The order detail sits under the "data" key of the answer.
                            JSONObject data = object.getJSONObject("data");
                            mDataSet = new OrderDetailDataSet();
                            mDataSet.setData(data);
                            updateLayout(mDataSet);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (reqid == 33) {
                    try {
                        JSONObject object = new JSONObject(raw);
                        // Each element of the "data" array is wrapped in a fresh
                        // OrderCommentDataSet made by this factory.
                        JSONArrayDataSet array = new JSONArrayDataSet(object.getJSONArray("data"), new JSONArrayDataSet.DataSetClassInterface() {
                            @Override
                            public JSONDataSet getDataSetType() {
                                return new OrderCommentDataSet();
                            }
                        });
                        showCommentList(array);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (reqid == 34) {
                    try {
                        // Reloading after an accepted send makes the new inquiry appear in the
                        // list.
                        requestCommentList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Errors are ignored here, so a failed request leaves the screen unchanged with no message.
     */
    @Override
    public void onErrorMessage(HttpRequestAsyncTask task, int reqid,
                               int result, String errormsg) {


    }
}
