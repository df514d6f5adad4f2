/*
 * Collects a real name and an ID number, checks them locally and submits them for real-name
 * authentication through ApiClient. onClick validates in order: the name must be non-empty and at
 * least two characters, then the ID must be non-empty and valid. When forceAuth is set, a final
 * adult check sends minors to AuthConfirmDialog before submission. On success submitAuth's
 * callback updates the current user and dismisses; on failure it reshows this dialog if its
 * Activity is still alive and toasts the server message. resultJson records the outcome as a
 * status/msg JSON string that starts as cancel.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.inter.ConfirmListener;
import com.zenvono.pay.inter.SimpleCallback;
import com.zenvono.pay.net.ApiResponseCallback;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.LoadingDialog;
import com.zenvono.pay.view.TitleView;

public class RealNameDialog extends BaseDialog implements View.OnClickListener {
    /**
     * When false, the back key cannot close the dialog and the cancel button is hidden.
     */
    private boolean cancelable;
    EditText realNameInput;
    EditText idNumberInput;
    Button confirmButton;
    private Button cancelButton;
    private Context context;
    private LoadingDialog loadingDialog;
    private ZenvoNoSDKListener sdkListener;
    /**
     * Extra callback taken from SdkManager, invoked after each successful submission when it is
     * non-null.
     */
    private SimpleCallback authListener;
    UserInfo userInfo;
    private TitleView titleView;
    /**
     * Hold the last values read by onClick; the confirm path of showAuthConfirm submits these
     * fields.
     */
    String realName = "";
    String idNumber = "";
    /**
     * Starts as a cancel result and is replaced with success or fail JSON by submitAuth's
     * callback.
     */
    private String resultJson = "{\"status\":\"cancel\",\"msg\":\"" + SdkManager.getStringByName("af_real_name_auth_cancel") + "\"}";
    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT)
             .show();
    }
    private boolean forceAuth;
    public RealNameDialog(Context context, boolean cancelable, boolean forceAuth) {
        super(context);
        // Captured when the dialog is built, so a user switched in later is not the one updated on
        // success.
        userInfo = SdkManager.getInstance().getCurrentUser();
        sdkListener = SdkManager.getInstance().getListener();
        this.authListener=SdkManager.getInstance().getExtraListener();
        this.cancelable=cancelable;
        this.context=context;
        this.forceAuth=forceAuth;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(context, ResourceUtil.getLayoutId(context, "dialog_proving_real_name"), null);
        setContentView(view);
        realNameInput = (EditText) view.findViewById(ResourceUtil.getId(context, "et_real_name"));
        idNumberInput = (EditText) view.findViewById(ResourceUtil.getId(context, "et_id_number"));
        confirmButton = (Button) view.findViewById(ResourceUtil.getId(context, "btn_affirm"));
        cancelButton = (Button) view.findViewById(ResourceUtil.getId(context, "btn_cancel"));
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage(SdkManager.getStringByName("af_submission"));
        loadingDialog.setCanceledOnTouchOutside(true);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        titleView= (TitleView) view.findViewById(ResourceUtil.getId(context,"title_view"));
        titleView.setTitleText(ResourceUtil.getString(context,"real_name"));
        titleView.setIvBackGone(true);
        // Outside touches never close the dialog, while back-key cancelling follows the cancelable
        // flag.
        setCanceledOnTouchOutside(false);
        setCancelable(cancelable);
        if(!cancelable){
            cancelButton.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            // Example: input "  A " trims to "A" with length 1, so the too-short toast is shown
            // and nothing is submitted.
            realName = realNameInput.getText().toString().trim();
            if (TextUtils.isEmpty(realName)) {
                showToast(SdkManager.getStringByName("af_input_name"));
                return;
            } else if (realName.length() < 2) {
                showToast(SdkManager.getStringByName("af_input_real_name"));
                return;
            }
            idNumber = idNumberInput.getText().toString().trim();
            if (TextUtils.isEmpty(idNumber)) {
                showToast(SdkManager.getStringByName("af_input_id_card"));
                return;
            } else if (!AppUtil.isValidIdCard(idNumber)) {
                showToast(SdkManager.getStringByName("af_input_real_id_card"));
                return;
            } else if (!AppUtil.isAdult(idNumber)&&forceAuth) {
                showAuthConfirm();
                return;
            }
            submitAuth(realName,idNumber);


        } else if (cancelButton == v) {
            dismiss();
        }
    }
    private void showAuthConfirm() {
        // Cancel returns to this dialog if the Activity is still alive, and confirm submits the
        // values already stored in realName and idNumber.
        final AuthConfirmDialog authConfirmDialog = new AuthConfirmDialog(context, this);
        authConfirmDialog.setConfirmListener(new ConfirmListener() {
            @Override
            public void OnCancelListener() {
                authConfirmDialog.dismiss();
                if (isContextAlive()) {
                    RealNameDialog.this.show();
                }
            }

            @Override
            public void OnAffirmListener() {
                authConfirmDialog.dismiss();
                submitAuth(realName,idNumber);
            }
        })
            .show();
    }

    /**
     * 提交认证
     */
    public void submitAuth(final String realName, final String idNumber) {
        // ApiResponseCallback has already handled codes 101, 102 and 110 before this runs, so here
        // code 1 means accepted and any other code arrives with the server's msg as response.
        ApiClient.getInstance().realNameAuth(context, realName, idNumber, new ApiResponseCallback(context) {
            @Override
            public void succeedOnResponse(int code, String response) {
                try {
                    if (code == 1) {
                        showToast(getString("commit_succeed"));
                        resultJson = "{\"status\":\"success\",\"msg\":\"" + SdkManager.getStringByName("af_real_name_auth_succ") + "\"}";
                        if(authListener!=null){
                            authListener.invoke();
                        }
                        if(userInfo!=null){
                            userInfo.setRealName(realName);
                            userInfo.setIdNumber(idNumber);
                            userInfo.setRealNameAuthed(true);
                        }
                        dismiss();
                    } else {
                        resultJson = "{\"status\":\"fail\",\"msg\":\"" + SdkManager.getStringByName("af_real_name_auth_fail") + "\"}";
                        // Reshowing is skipped when the context is null or the Activity is
                        // finishing.
                        if (isContextAlive()) {
                            RealNameDialog.this.show();
                        }
                        showToast(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // Network and parse errors, as well as codes 101, 102 and 110, end here and leave this
            // dialog and resultJson unchanged.
            @Override
            public void failedOnError(int errorCode, String error) {

            }

            @Override
            public void beginOnNetWork() {

            }

        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    public boolean isContextAlive() {
        // The context must be an Activity, because this cast throws for any other non-null
        // context.
        return !(context == null || ((Activity) context).isFinishing());
    }

}
