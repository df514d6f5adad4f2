/*
 * Lists SonAccount entries for a SonAccountActivity, which also supplies lookup of views by name.
 * Each row shows the account number, an id formatted through a string resource, and a status text.
 * It also has a radio button, checked when the entry is the current user's SonAccountNo and
 * disabled for status 1. The list is the caller's own, and addAccount appends to it without
 * redrawing.
 */
package com.zenvono.pay.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvono.pay.SdkManager;
import com.zenvono.pay.activity.SonAccountActivity;
import com.zenvono.pay.entity.SonAccount;
import com.zenvono.pay.utils.ResourceUtil;

import java.util.List;

/**
 * 小号Item适配器
 */
public class SonAccountAdapter extends BaseAdapter {
    private SonAccountActivity activity;
    private List<SonAccount> accounts;

    @Override
    public Object getItem(int position) {
        return getAccount(position);
    }

    public SonAccountAdapter(SonAccountActivity activity, List<SonAccount> accounts) {
        this.activity = activity;
        this.accounts = accounts;
    }

    /**
     * Does not call notifyDataSetChanged; the caller must call it after adding for the row to
     * appear.
     */
    public void addAccount(SonAccount son) {
        accounts.add(son);
    }

    @Override
    public int getCount() {
        return accounts == null ? 0 : accounts.size();
    }

    public SonAccount getAccount(int position) {
        // Returns null only when no list is set; a position out of range still throws.
        return accounts == null ? null : accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The framework asks only for positions below getCount, so whenever a row exists the list
        // is non-null here.
        final SonAccount account = accounts.get(position);
        SonAccountViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the row keeps its layout params.
            convertView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "item_son_account"), parent, false);
            holder = new SonAccountViewHolder();
            holder.idView = (TextView) activity.findViewByName(convertView, "tv_son_account_id");
            holder.numberView = (TextView) activity.findViewByName(convertView, "tv_son_account_no");
            holder.statusView = (TextView) activity.findViewByName(convertView, "tv_last_status");
            holder.selectRadio = (RadioButton) activity.findViewByName(convertView, "rb_change");
            convertView.setTag(holder);
        } else {
            holder = (SonAccountViewHolder) convertView.getTag();
        }

        // Compares strings with the current user's SonAccountNo, read fresh on every bind, so each
        // account number must be non-null. Both branches set the checked state so a recycled row
        // does not keep an old check.
        if (account.getAccountNo().equals(SdkManager.getInstance().getCurrentUser().getSonAccountNo())) {
            holder.selectRadio.setChecked(true);
        } else {
            holder.selectRadio.setChecked(false);
        }
        holder.numberView.setText(account.getAccountNo());

        // Status 1 disables selection, while status 2 and every other value keep it enabled, each
        // with its own label. Example: status 2 shows the af_unused text with the radio enabled.
        if (account.getStatus() == 1) {
            holder.statusView.setText(SdkManager.getStringByName("af_frost"));
            holder.selectRadio.setEnabled(false);
        } else if (account.getStatus() == 2) {
            holder.statusView.setText(SdkManager.getStringByName("af_unused"));
            holder.selectRadio.setEnabled(true);
        } else {
            holder.statusView.setText(SdkManager.getStringByName("af_normal"));
            holder.selectRadio.setEnabled(true);
        }
        // The resource string is used as a format pattern that receives the account id.
        holder.idView.setText(String.format(activity.getResources().getString(ResourceUtil.getStringId(activity, "son_account_id")), account.getId()));
        return convertView;
    }

    private static class SonAccountViewHolder {
        public TextView idView;
        public TextView numberView;
        public TextView statusView;
        public RadioButton selectRadio;
    }
}
