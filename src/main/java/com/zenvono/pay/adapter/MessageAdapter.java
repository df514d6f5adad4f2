/*
 * Binds a list of MessageItem to rows of item_message. Each row shows the title, which is grey
 * once read, and an unread dot. A row's looked-up views are kept in a holder stored in the view's
 * tag, so a recycled row skips the id lookups.
 */
package com.zenvono.pay.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvono.pay.entity.MessageItem;
import com.zenvono.pay.utils.ResourceUtil;

import java.util.List;

/**
 * 消息中心列表：标题，未读时显示红点
 */
public class MessageAdapter extends BaseAdapter {

    private Context context;

    private List<MessageItem> messages;

    public MessageAdapter(Context context, List<MessageItem> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView and getItem are never asked for a position.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id; the adapter keeps no stable id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        // A new row is inflated only when there is no recycled view. In that case its two views
        // are found by resource name and cached in the holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(ResourceUtil.getLayoutId(context, "item_message"), parent, false);
            holder = new MessageViewHolder();
            holder.titleView = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_msg_title"));
            holder.unreadView = convertView.findViewById(ResourceUtil.getId(context, "iv_msg_unread"));
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }

        MessageItem message = messages.get(position);
        holder.titleView.setText(message.getTitle());
        // 已读的标题变灰，未读的显示红点
        holder.titleView.setTextColor(Color.parseColor(message.isRead() ? "#999999" : "#333333"));
        // The dot is set on every bind, like the colour, because a recycled row still carries the
        // state of the message it showed before.
        holder.unreadView.setVisibility(message.isRead() ? View.GONE : View.VISIBLE);
        return convertView;
    }

    private static class MessageViewHolder {
        public TextView titleView;
        public View unreadView;
    }
}
