/*
 * Lets the user look up a 20-character coupon code on the server and, after confirming, mark that
 * coupon as used. A search click runs inspectionData, which gates requestService. requestService
 * posts type "1" with the token and code to "luckdraw", and on success parseJson reads body.prize
 * into a CouponsInfo. setData then fills the result panel and stores the coupon id under "pid" in
 * SPUtils. A submit click opens a confirmation dialog whose positive button runs
 * requestServiceToSubmit, which posts type "2" and status "1" with that stored pid and switches
 * the panel to its used state.
 */
package net.mirerex.sixs.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import net.mirerex.sixs.Config;
import net.mirerex.sixs.R;
import net.mirerex.sixs.domain.CouponsInfo;
import net.mirerex.sixs.utils.DialogUtils;
import net.mirerex.sixs.utils.HttpHelper;
import net.mirerex.sixs.utils.JsonUtils;
import net.mirerex.sixs.utils.SPUtils;
import net.mirerex.sixs.utils.ToastUtils;
import net.mirerex.sixs.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述:我的优惠券管理 输入优惠券验证
 */
public class MyCouponsActivity extends Activity implements View.OnClickListener{

    /**
     * Each query that returns 200 fills this panel; its state sets the submit button, the used
     * marker and the status colour.
     */
    private TextView mSumbit;
    private TextView mTitle;
    private ImageView mBack;

    private EditText mInputCode;//输入优惠券验证码
    private TextView mSumbitBtn;//查询

    private String mToken;//要请求的Token

    /**
     * Starts INVISIBLE and is made VISIBLE by each successful query; no code here hides it again,
     * so later failed queries leave the previous result on screen.
     */
    private RelativeLayout mCouponsUseResult;
    private TextView mCouponsType;
    private TextView mCouponsStatue;
    private TextView mCouponsInfo;
    private TextView mCouponsCodeInfo;
    private TextView mCouponsReceiverName;
    private TextView mPhoneNumber;
    private TextView mReceiveDate;
    /**
     * Shown in place of the submit button once the coupon counts as used, whether from a query or
     * a successful submit.
     */
    private TextView mUsedBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupons);

        mTitle = (TextView) findViewById(R.id.title_text);
        mTitle.setText("优惠券管理");

        mBack = (ImageView) findViewById(R.id.btn_back);

        mSumbit = (TextView) findViewById(R.id.used_sumbit);

        mInputCode = (EditText) findViewById(R.id.input_verification_code);
        mSumbitBtn = (TextView) findViewById(R.id.coupons_search);

        // Each result view is looked up inside rl_search_coupons_result, so these ids are resolved
        // within that block rather than across the whole layout.
        mCouponsUseResult = (RelativeLayout) findViewById(R.id.rl_search_coupons_result).findViewById(R.id.result_info);
        mCouponsUseResult.setVisibility(View.INVISIBLE);

        mCouponsType = (TextView) findViewById(R.id.rl_search_coupons_result).findViewById(R.id.coupons_type_name);
        mCouponsStatue = (TextView) findViewById(R.id.rl_search_coupons_result).findViewById(R.id.coupons_state_name);
        mCouponsInfo = (TextView) findViewById(R.id.rl_search_coupons_result).findViewById(R.id.coupons_info);
        mCouponsCodeInfo = (TextView) findViewById(R.id.rl_search_coupons_result).findViewById(R.id.coupons_code_info);
        mCouponsReceiverName = (TextView) findViewById(R.id.rl_search_coupons_result).findViewById(R.id.coupons_receiver_name);
        mPhoneNumber = (TextView) findViewById(R.id.rl_search_coupons_result).findViewById(R.id.phone_info);
        mReceiveDate = (TextView) findViewById(R.id.rl_search_coupons_result).findViewById(R.id.receive_date_info);

        mUsedBtn = (TextView) findViewById(R.id.rl_search_coupons_result).findViewById(R.id.used);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Both buttons share onClick, which picks the action by view id; the back button has its
        // own listener.
        mSumbit.setOnClickListener(this);
        mSumbitBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.coupons_search://检查数据
                inspectionData();
                break;
            case R.id.used_sumbit:
                showUseDailog();//显示是否确定修改优惠券状态
                break;
        }
    }
    /**
     * The trimmed code must be non-empty and exactly 20 characters. For example, "  12345  " trims
     * to 5 characters and only shows a toast. The progress dialog is shown only when a request is
     * actually sent, and both callbacks of requestService dismiss it.
     */
    private void inspectionData() {
        String content = mInputCode.getText().toString().trim();
        if (!TextUtils.isEmpty(content) && content != null) {
            if(content.length() != 20){
                ToastUtils.showToast(this, "请输入正确的验证码");
            }else{
                DialogUtils.showProcessDialog(this, "正在查询...");
                requestService();
            }

        } else {
            ToastUtils.showToast(this, "请输入验证码");
        }
    }

    /**
     * Reads the code from the field again at send time and the token from SPUtils on every call,
     * with "" as the default when none is stored.
     */
    private void requestService() {
        mToken = (String) SPUtils.get(UIUtils.getContext(),"token","");
        JSONObject makeJson = JsonUtils.makeJson("token", mToken,"type","1","prize_code",mInputCode.getText().toString().trim());
        HttpHelper.sendPost("luckdraw", makeJson, new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                DialogUtils.dismissProcessDialog();
                JSONObject deEncryptJson = JsonUtils.deEncryptJson(responseResult.result);
                // The status code is read from the raw result, while the parsed fields come from
                // the decrypted JSON. A status of -203 gets a toast; any other non-success code
                // just closes the dialog without a message.
                if (JsonUtils.getHeadStatusCode(responseResult.result) == Config.STATUS_SUCCESS){
                    mCouponsUseResult.setVisibility(View.VISIBLE);
                    // If parseJson hits a JSONException, it still returns the object with only the
                    // fields read before the failing key.
                    CouponsInfo couponsInfo = parseJson(deEncryptJson);
                    setData(couponsInfo);
                }else if(JsonUtils.getHeadStatusCode(responseResult.result) == -203){
                    ToastUtils.showToast(UIUtils.getContext(), "请输入有效验证码");
                }
            }
        }, new HttpHelper.FailureCallBack() {
            @Override
            public void onFailure(HttpException e, String msg) {
                DialogUtils.dismissProcessDialog();
                ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.net_problem));
            }
        });
    }

    private void setData(CouponsInfo couponsInfo) {
        mCouponsType.setText(couponsInfo.getPrize_type());
        // Only "0" counts as unused. Any other status hides submit, shows the used marker and
        // recolours the status; "0" brings them back, as an earlier query may have changed them.
        if(couponsInfo.getStatus().equals("0")){
            mSumbit.setVisibility(View.VISIBLE);
            mUsedBtn.setVisibility(View.GONE);
            mCouponsStatue.setText("未使用");
            mCouponsStatue.setTextColor(UIUtils.getResource().getColor(R.color.arrived));
        }else{
            mSumbit.setVisibility(View.GONE);
            mUsedBtn.setVisibility(View.VISIBLE);
            mCouponsStatue.setText("已使用");
            mCouponsStatue.setTextColor(UIUtils.getResource().getColor(R.color.coupons_text_color));
        }
        mCouponsInfo.setText(couponsInfo.getPrize_name());
        mCouponsCodeInfo.setText(couponsInfo.getPrize_code());
        mCouponsReceiverName.setText(couponsInfo.getUname());
        mPhoneNumber.setText(couponsInfo.getMobile());
        mReceiveDate.setText(couponsInfo.getAdd_time());
        // The stored pid is what requestServiceToSubmit sends, so submitting always acts on the
        // last coupon that was queried successfully.
        SPUtils.put(this,"pid",couponsInfo.getId());
    }

    /**
     * Expects body.prize in the decrypted response. getString throws on the first missing key, so
     * the setters stop at that point and the remaining fields keep their CouponsInfo defaults; the
     * exception is only printed.
     */
    private CouponsInfo parseJson(JSONObject deEncryptJson) {
        CouponsInfo couponsInfo = new CouponsInfo();
        try {
            JSONObject infoJson = deEncryptJson.getJSONObject("body").getJSONObject("prize");
            couponsInfo.setAdd_time(infoJson.getString("add_time"));
            couponsInfo.setMobile(infoJson.getString("mobile"));
            couponsInfo.setPrize_code(infoJson.getString("prize_code"));
            couponsInfo.setPrize_name(infoJson.getString("prize_name"));
            couponsInfo.setPrize_type(infoJson.getString("prize_type"));
            couponsInfo.setStatus(infoJson.getString("status"));
            couponsInfo.setId(infoJson.getString("id"));
            couponsInfo.setUse_time(infoJson.getString("use_time"));
            couponsInfo.setUname(infoJson.getString("uname"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return couponsInfo;
    }
    /**
     * Only the positive button sends the request; the negative button has no listener and just
     * closes the dialog.
     */
    private void showUseDailog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = View.inflate(this, R.layout.dialog_remind, null);
        TextView remindContent = (TextView) v.findViewById(R.id.remind_content);
        remindContent.setText("您确定修改此优惠券的状态吗?");
        // Padding values are raw pixels, 30 above and 30 below the message.
        remindContent.setPadding(0, 30, 0, 30);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogUtils.showProcessDialog(MyCouponsActivity.this,"正在提交...");
                requestServiceToSubmit();
            }
        });
        builder.setNegativeButton("取消",  null);
        builder.setView(v);
        builder.create().show();
    }
    /**
     * Does not use the fields shown on screen: the coupon is identified only by the pid that
     * setData stored.
     */
    private void requestServiceToSubmit(){
        //获取pid
        String id = (String) SPUtils.get(UIUtils.getContext(),"pid","");
        mToken = (String) SPUtils.get(UIUtils.getContext(),"token","");
        JSONObject makeJson = JsonUtils.makeJson("token", mToken,"type","2","status","1","pid",id);
        HttpHelper.sendPost("luckdraw", makeJson, new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                DialogUtils.dismissProcessDialog();
                // On any non-success code the dialog is dismissed and the panel is left unchanged,
                // with no message.
                if (JsonUtils.getHeadStatusCode(responseResult.result) == Config.STATUS_SUCCESS) {
                    JsonUtils.deEncryptJson(responseResult.result);
                    // These steps mirror the used branch of setData; keep both in step.
                    mSumbit.setVisibility(View.GONE);
                    mUsedBtn.setVisibility(View.VISIBLE);
                    mCouponsStatue.setText("已使用");
                    mCouponsStatue.setTextColor(UIUtils.getResource().getColor(R.color.coupons_text_color));
                    ToastUtils.showToast(UIUtils.getContext(),"提交成功");
                }
            }
        }, new HttpHelper.FailureCallBack() {
            @Override
            public void onFailure(HttpException e, String msg) {
                // A network failure only dismisses the progress dialog and shows the shared
                // net_problem toast; the panel keeps its previous state.
                DialogUtils.dismissProcessDialog();
                ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.net_problem));
            }
        });
    }
}
