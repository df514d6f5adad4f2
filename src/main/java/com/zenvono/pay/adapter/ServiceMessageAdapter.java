/*
 * Shows service messages in a RecyclerView. setItems swaps in a whole list and redraws, while
 * insertItem adds one message in place and reports only that single insertion. Each row shows the
 * message content and time, with the title in bold when the message type is 2. The framework
 * callbacks hand off to the public createHolder and bindHolder.
 */
package com.zenvono.pay.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvono.pay.R;
import com.zenvono.pay.entity.ServiceMessage;

import java.util.List;

public class ServiceMessageAdapter extends RecyclerView.Adapter {
    private List<ServiceMessage> items;
    private Context context;

    public ServiceMessageAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<ServiceMessage> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * setItems must have supplied a mutable list first, and position must run from 0 to the
     * current size. The list belongs to the caller, so the caller sees the new message as well.
     */
    public void insertItem(int position, ServiceMessage message) {
        items.add(position, message);
        notifyItemInserted(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bindHolder((ServiceMessageViewHolder) holder, pos);
    }

    public ServiceMessageViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout params of the layout's root are not applied.
        View contentView = LayoutInflater.from(context).inflate(R.layout.service_msg_adapter_item, null);
        return new ServiceMessageViewHolder(contentView);
    }

    public void bindHolder(ServiceMessageViewHolder holder, int pos) {
        // A null entry is skipped, and the recycled holder keeps showing its previous message.
        ServiceMessage message = items.get(pos);
        if (message != null) {
            // Type 2 switches the title to bold and other types switch it back, so a recycled
            // holder does not stay bold.
            if (message.getType() == 2) {
                holder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                holder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            holder.titleView.setText(message.getContent());
            holder.timeView.setText(message.getTime());
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to its adapter.
     */
    public class ServiceMessageViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView titleView;

        public ServiceMessageViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_content);
            timeView = (TextView) view.findViewById(R.id.content_time);
        }
    }
}
