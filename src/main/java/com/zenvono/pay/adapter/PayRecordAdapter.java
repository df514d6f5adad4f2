/*
 * Fills PayRecordActivity's payment-record list, one row per PayRecord, with the order id,
 * creation time, a highlighted amount and a fee. The fee's format depends on recordType, which is
 * fixed at construction. View lookups go through the activity's findViewByName, so the adapter
 * needs that activity type rather than any context.
 */
package com.zenvono.pay.adapter;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvono.pay.SdkManager;
import com.zenvono.pay.activity.PayRecordActivity;
import com.zenvono.pay.entity.PayRecord;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.ResourceUtil;

import java.util.List;

public class PayRecordAdapter extends BaseAdapter {

    private PayRecordActivity activity;

    private List<PayRecord> records;

    //记录类型
    private int recordType;

    public PayRecordAdapter(PayRecordActivity activity, List<PayRecord> records, int recordType){
        this.activity = activity;
        this.records = records;
        this.recordType = recordType;
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    /**
     * Returns null for a null list; getItem delegates here.
     */
    public PayRecord getRecord(int position){
        return records == null ? null : records.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getCount is 0 for a null list, so no row is requested then.
        PayRecord record = records.get(position);
        PayRecordViewHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(activity)
                    .inflate(ResourceUtil.getLayoutId(activity, "item_pay_record"), null);
            holder = new PayRecordViewHolder();

            holder.orderIdView = (TextView) activity.findViewByName(convertView, "anfan_record_anfannum");
            holder.nameView = (TextView) activity.findViewByName(convertView, "anfan_record_name");
            holder.timeView = (TextView) activity.findViewByName(convertView, "anfan_record_time");
            holder.feeView = (TextView) activity.findViewByName(convertView, "anfan_record_fee");

            convertView.setTag(holder);
        }else{
            holder = (PayRecordViewHolder) convertView.getTag();
        }

        holder.orderIdView.setText(SdkManager.getStringByName("af_order_id") + record.getOrderId());
        holder.timeView.setText(AppUtil.formatSecondsToDateTime(record.createTime));
        String sumStr = SdkManager.getStringByName("af_pay2");
        // Only the amount is colored: the span starts after the af_pay2 prefix and ends after the
        // amount, e.g. a 4-character prefix and amount "30" color characters 4 to 6.
        SpannableStringBuilder sb = AppUtil.foregroundColorText(sumStr +
                record.amount, Color.parseColor("#ff3600"), sumStr.length(),
                sumStr.length()+record.amount.length());
        holder.nameView.setText(sb);
        // For types other than 0 and 1, feeView keeps whatever the recycled row last showed.
        switch (recordType){
            case 0:
                // Type 0 puts the currency text in front and removes ".00", e.g. "12.00" shows as
                // the currency plus "12", while "12.50" stays unchanged.
                holder.feeView.setText(SdkManager.getStringByName("af_currency")
                        + record.getFeeText().replace(".00", ""));
                break;
            case 1:
                StringBuffer fee=new StringBuffer(record.getFeeText());
                // Type 1 shows the fee without its decimal point plus the platform coin name, e.g.
                // "10.00" becomes "1000"; a fee text without two decimals is shown as it is.
                if (fee.length() >= 3 && fee.charAt(fee.length()-3) == '.')
                    fee.deleteCharAt(fee.length()-3);
                holder.feeView.setText(fee+SdkManager.getStringByName("anfan_fmoney"));
                break;
        }
        return convertView;
    }

    private static class PayRecordViewHolder{
        public TextView orderIdView;
        public TextView nameView;
        public TextView timeView;
        public TextView feeView;
    }
}
