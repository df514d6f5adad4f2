/*
 * Dialog listing tickets in a TicketListView that reports the tapped ticket to a
 * TicketSelectListener; it does not dismiss itself on selection.
 */
package com.zenvono.pay.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zenvono.pay.entity.TicketEntity;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.DensityUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.TicketListView;

import java.util.List;

public class TicketDialog extends BaseDialog implements AdapterView.OnItemClickListener {
    private Context context;
    private TicketListView ticketList;
    private List<TicketEntity> tickets;
    private TicketSelectListener listener;

    public TicketDialog(Context context, List<TicketEntity> tickets) {
        super(context);
        this.context=context;
        this.tickets=tickets;
        // The layout's root is the list view itself; it gets 10dp padding on the left and right
        // and is used directly as the dialog content.
        ticketList = (TicketListView) ResourceUtil.inflateLayout(this.context, "dialog_ticket");
        ticketList.setPadding(DensityUtil.dp2px(this.context, 10),0, DensityUtil.dp2px(this.context, 10),0);
        ticketList.setTicketData(tickets);

        ticketList.setOnItemClickListener(this);
        LogUtil.e("dia", ticketList.toString());
        // A touch outside closes the dialog without selecting anything.
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ticketList);
        AppUtil.setDialogWidth(context, this);
    }

    public TicketDialog setTicketSelectListener(TicketSelectListener listener){
        this.listener=listener;
        return this;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TicketEntity ticket = tickets.get(position);
        listener.onTicketSelected(ticket);
    }

    /**
     * Implemented by callers that receive the chosen ticket.
     */
    public interface TicketSelectListener{
        public void onTicketSelected(TicketEntity ticket);
    }
}
