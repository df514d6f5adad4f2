/*
 * A ListView that owns its adapter and shows each ticket's name and formatted value. setTicketData
 * replaces the whole list: a null list becomes empty, and a non-null list is kept as the same
 * object, so later changes to it appear on the next refresh.
 */
package com.zenvono.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvono.pay.entity.TicketEntity;
import com.zenvono.pay.utils.ResourceUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券列表：每行显示名称和抵扣金额
 */
public class TicketListView extends ListView {
	private List<TicketEntity> tickets = new ArrayList<TicketEntity>();
	private TicketAdapter adapter = new TicketAdapter();

	public TicketListView(Context context) {
		this(context, null);
	}

	public TicketListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(adapter);
	}

	public void setTicketData(List<TicketEntity> data) {
		tickets = data == null ? new ArrayList<TicketEntity>() : data;
		adapter.notifyDataSetChanged();
	}

	private class TicketAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return tickets.size();
		}

		@Override
		public Object getItem(int position) {
			return tickets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = getContext();
			if (convertView == null) {
				// Rows are reused through convertView and only a new row is inflated, but the
				// child views are looked up by name on every call.
				convertView = View.inflate(context, ResourceUtil.getLayoutId(context, "item_ticket"), null);
			}
			TicketEntity ticket = tickets.get(position);
			TextView nameView = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_ticket_name"));
			TextView valueView = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_ticket_value"));
			nameView.setText(ticket.getName());
			valueView.setText(String.format(ResourceUtil.getString(context, "af_ticket_value"),
					new DecimalFormat("0.##").format(ticket.getValue())));
			return convertView;
		}
	}
}
