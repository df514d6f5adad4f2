/*
 * Shows vouchers (CardInfo) in a list, one row each. Each row gets a validity text, type-dependent
 * game or gift text, a title and a rounded amount, bound through a view holder kept in the row's
 * tag. setCards replaces the list and refreshes; with no list set, getCount reports zero rows.
 */
package com.zenvono.pay.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvono.pay.SdkManager;
import com.zenvono.pay.entity.CardInfo;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.ResourceUtil;

import java.util.List;
import java.util.Locale;

public class CardAdapter extends BaseAdapter {

    //代金券集合
    private List<CardInfo> cards;
    private Activity activity;

    public CardAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Stores the given list and notifies the view so it rebuilds the rows; a null list yields zero
     * rows.
     */
    public void setCards(List<CardInfo> cards) {
        this.cards = cards;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cards == null ? 0 : cards.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for a null list; a position outside the list throws from List.get.
        return cards == null ? null : cards.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // No null check is needed: getCount returns 0 for a null list, so no row is requested
        // then.
        final CardInfo card = cards.get(i);
        CardViewHolder holder;
        // A new row is inflated and its six views are looked up once; a recycled row reuses the
        // holder saved in its tag.
        if(view == null){
            view = LayoutInflater.from(activity).inflate(
                    ResourceUtil.getLayoutId(activity, "item_card"), null);
            holder = new CardViewHolder();

            holder.stateView = (ImageView) ResourceUtil.findView(activity, view, "iv_state");
            holder.gameView = (TextView) ResourceUtil.findView(activity, view, "af_card_game");
            holder.ruleView = (TextView) ResourceUtil.findView(activity, view, "af_card_rule");
            holder.sumView = (TextView) ResourceUtil.findView(activity, view, "af_card_sum");
            holder.timeView = (TextView) ResourceUtil.findView(activity, view, "af_card_time");
            holder.titleView = (TextView) ResourceUtil.findView(activity, view, "af_card_title");
            view.setTag(holder);
        }else{
            holder = (CardViewHolder) view.getTag();
        }

        // A permanent card, or one whose start or end time is 0, shows the fixed text instead of a
        // date range.
        if(card.isPermanent() || card.getStartTime() == 0 || card.getEndTime() == 0){
            holder.timeView.setText(SdkManager.getStringByName("af_date_used2"));
        }else{
            // Start and end times are formatted to dates and placed into the af_date_used format
            // string.
            holder.timeView.setText(String.format(Locale.ENGLISH,
                    SdkManager.getStringByName("af_date_used"),
                    AppUtil.formatSecondsToDate(card.getStartTime()),
                    AppUtil.formatSecondsToDate(card.getEndTime())));
        }

        // Type 1 shows the gift name and the state icon, and type 2 shows the game name and the
        // rule. For any other type these views keep what the recycled row last showed.
        if(card.getType() == 1){
            holder.gameView.setText(SdkManager.getStringByName("af_gift_game") + card.getGiftName());
            holder.stateView.setVisibility(View.VISIBLE);
            holder.ruleView.setVisibility(View.GONE);
        }else if(card.getType() == 2){
            holder.gameView.setText(SdkManager.getStringByName("af_gift_game") + card.getGameName());
            holder.stateView.setVisibility(View.GONE);
            holder.ruleView.setVisibility(View.VISIBLE);
            holder.ruleView.setText(card.getRule());
        }

        holder.titleView.setText(card.getTitle());
        // The amount is rounded to a whole number, e.g. 9.5 shows as ¥10.
        holder.sumView.setText("¥" + Math.round(card.getAmount()));

        return view;
    }

    private static class CardViewHolder{
        public ImageView stateView;   //状态
        public TextView gameView;     //游戏
        public TextView ruleView;     //规则
        public TextView timeView;     //有效使用时间
        public TextView sumView;      //代金券金额
        public TextView titleView;    //标题
    }
}
