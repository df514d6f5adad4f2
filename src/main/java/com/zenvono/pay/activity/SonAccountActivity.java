/*
 * Sub-account screen: requestData loads the server's list into accounts for the adapter, and the
 * create button asks the server for a new sub-account while the count is below
 * SdkConfig.getAllowSubNum. refreshCount updates the count text and the button's enabled state
 * after each load and each create. Non-1 codes and network failures are shown as toasts.
 */
package com.zenvono.pay.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.adapter.SonAccountAdapter;
import com.zenvono.pay.entity.SonAccount;
import com.zenvono.pay.net.ApiResponseCallback;
import com.zenvono.pay.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 小号管理：列出当前用户的小号，未达上限时可创建新小号
 */
public class SonAccountActivity extends BaseActivity {

    private ListView accountListView;
    private TextView countText;
    private Button createButton;
    /**
     * Handed to the adapter, then cleared and refilled on each successful load.
     */
    private final List<SonAccount> accounts = new ArrayList<>();
    private SonAccountAdapter adapter;

    @Override
    public String getAnfanTitle() {
        return getString("son_account");
    }

    @Override
    public View onCreateView() {
        View view = inflateViewByXML("activity_son_account");
        accountListView = (ListView) findViewByName(view, "lv_son_account");
        countText = (TextView) findViewByName(view, "tv_son_account_count");
        createButton = (Button) findViewByName(view, "btn_create_son_account");
        adapter = new SonAccountAdapter(this, accounts);
        accountListView.setAdapter(adapter);
        return view;
    }

    @Override
    protected void bindListener() {
        bindViewListener(createButton);
        // Runs before any data arrives, so the count first shows 0 of the allowed number.
        refreshCount();
    }

    @Override
    protected void requestData() {
        ApiClient.accountApi().listSubUsers(this, new ApiResponseCallback(this) {
            @Override
            public void beginOnNetWork() {
                showLoading();
            }

            @Override
            public void succeedOnResponse(int code, String data) {
                dismissLoading();
                if (code != 1) {
                    showShortToast(data);
                    return;
                }
                try {
                    JSONArray array = new JSONArray(data);
                    // Cleared only after the body parses as an array; if an element fails partway,
                    // the entries read before it are kept.
                    accounts.clear();
                    for (int i = 0; i < array.length(); i++) {
                        accounts.add(parse(array.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    LogUtil.e(getTag(), "小号列表解析失败", e);
                }
                // The list and count refresh even when parsing failed.
                adapter.notifyDataSetChanged();
                refreshCount();
            }

            @Override
            public void failedOnError(int errorCode, String msg) {
                dismissLoading();
                showShortToast(msg);
            }
        });
    }

    @Override
    protected void onMyClick(View v) {
        // A click does nothing once the list size has reached the allowed number.
        if (v == createButton && accounts.size() < SdkConfig.getAllowSubNum()) {
            createSonAccount();
        }
    }

    private void createSonAccount() {
        ApiClient.accountApi().createSubUser(this, new ApiResponseCallback(this) {
            @Override
            public void beginOnNetWork() {
                createButton.setClickable(false);
                showLoading();
            }

            @Override
            public void succeedOnResponse(int code, String data) {
                dismissLoading();
                createButton.setClickable(true);
                if (code != 1) {
                    showShortToast(data);
                    return;
                }
                try {
                    adapter.addAccount(parse(new JSONObject(data)));
                    adapter.notifyDataSetChanged();
                    refreshCount();
                    showShortToast(getString("son_account_create_succ"));
                } catch (Exception e) {
                    // A parse failure is only logged, so no success toast is shown.
                    LogUtil.e(getTag(), "小号解析失败", e);
                }
            }

            @Override
            public void failedOnError(int errorCode, String msg) {
                dismissLoading();
                createButton.setClickable(true);
                showShortToast(msg);
            }
        });
    }

    private static SonAccount parse(JSONObject json) {
        // Missing keys give empty strings and status 0 through optString and optInt.
        return new SonAccount(json.optString("id"), json.optString("account_no"), json.optInt("status"));
    }

    private void refreshCount() {
        int allowed = SdkConfig.getAllowSubNum();
        // The format takes the current count then the allowed count, for example 2 and 3.
        countText.setText(String.format(getString("son_account_count"), accounts.size(), allowed));
        // The button disables when the size reaches the limit, for example at 3 of 3.
        createButton.setEnabled(accounts.size() < allowed);
    }
}
