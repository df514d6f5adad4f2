/*
 * Shows one card taken from the launching intent: title, amount rounded to a whole number after a
 * ¥ sign, the game or gift line, use rules and validity dates. When the intent carries no card,
 * the bare layout is returned with nothing filled in.
 */
package com.zenvono.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvono.pay.SdkManager;
import com.zenvono.pay.entity.CardInfo;
import com.zenvono.pay.utils.AppUtil;

import java.util.Locale;

/**
 * 卡券详情：CardActivity 以 extra "CardDetailActivity" 传入 CardInfo
 */
public class CardDetailActivity extends BaseActivity {

    @Override
    public String getAnfanTitle() {
        return SdkManager.getStringByName("af_card_detail");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerBackgroundWhite();
    }

    @Override
    public View onCreateView() {
        View view = inflateViewByXML("activity_card_detail");
        CardInfo card = (CardInfo) getIntent().getSerializableExtra("CardDetailActivity");
        if (card == null) {
            return view;
        }
        ((TextView) findViewByName(view, "tv_card_title")).setText(card.getTitle());
        ((TextView) findViewByName(view, "tv_card_sum")).setText("¥" + Math.round(card.getAmount()));
        // 礼品卡显示礼包名，游戏代金券显示游戏名和使用规则
        TextView gameView = (TextView) findViewByName(view, "tv_card_game");
        TextView ruleView = (TextView) findViewByName(view, "tv_card_rule");
        // Type 1 is the only value that hides the rule view and shows the gift name; every other
        // type shows the game name and the rule text.
        if (card.getType() == 1) {
            gameView.setText(SdkManager.getStringByName("af_gift_game") + card.getGiftName());
            ruleView.setVisibility(View.GONE);
        } else {
            gameView.setText(SdkManager.getStringByName("af_gift_game") + card.getGameName());
            ruleView.setText(card.getRule());
        }
        TextView timeView = (TextView) findViewByName(view, "tv_card_time");
        // Dates are shown only when the card is not permanent and both start and end are non-zero;
        // a zero at either end falls back to the undated text.
        if (card.isPermanent() || card.getStartTime() == 0 || card.getEndTime() == 0) {
            timeView.setText(SdkManager.getStringByName("af_date_used2"));
        } else {
            // The format receives the start date then the end date, each from
            // AppUtil.formatSecondsToDate; Locale.ENGLISH fixes how the format itself is applied.
            timeView.setText(String.format(Locale.ENGLISH, SdkManager.getStringByName("af_date_used"),
                    AppUtil.formatSecondsToDate(card.getStartTime()),
                    AppUtil.formatSecondsToDate(card.getEndTime())));
        }
        return view;
    }
}
