/*
 * Builds the user-center screen, sends each row tap to a page or account action, and keeps the
 * unread-message and unclaimed-gift badges current. onCreateView maps every row view to its name
 * from ITEMS, and onMyClick picks the target by that name. requestData fetches the first page of
 * messages and gifts and counts the items not yet read or received. Each count is stored in
 * FloatBallManager, which the floating ball's red dot also reads. showCounts always reads the
 * badges back from FloatBallManager, never from local fields. That way a count changed on another
 * screen shows up here when onResume runs.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.commonapi.CommonApi;
import com.zenvono.pay.FloatBallManager;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.entity.GiftEntity;
import com.zenvono.pay.entity.GiftListResult;
import com.zenvono.pay.entity.MessageItem;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.net.ApiResponseCallback;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.PageNavigator;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户中心：SDK各功能界面的入口，并统计未读消息和未领礼包数量(悬浮球小红点)
 */
public class UserCenterActivity extends BaseActivity {

    // 一次取回的列表条数，用来统计未读/未领数量
    private static final int COUNT_PAGE_SIZE = 100;
    /**
     * Each name is both a view id in activity_user_center and a case label in onMyClick. A new row
     * needs an entry in both places. A name with no case still gets a listener, but tapping it
     * does nothing.
     */
    private static final String[] ITEMS = {"ll_recharge", "ll_message", "ll_card", "ll_gift", "ll_pay_record",
            "ll_more_game", "ll_bind_phone", "ll_bind_email", "ll_bind_account", "ll_real_name", "ll_change_pwd",
            "ll_son_account", "ll_custom_service", "ll_switch_account"};

    /**
     * The map is keyed by view so onMyClick can find which row was tapped. bindListener registers
     * its keys, so onCreateView must fill it first; if the map is empty, no row is bound.
     */
    private final Map<View, String> itemViews = new HashMap<>();
    private TextView userNameText, messageCountText, giftCountText;

    @Override
    public String getAnfanTitle() {
        return getString("af_user_center");
    }

    @Override
    public View onCreateView() {
        View view = inflateViewByXML("activity_user_center");
        // These three views are looked up once here. showCounts and bindListener write to them
        // later.
        userNameText = (TextView) findViewByName(view, "tv_user_name");
        messageCountText = (TextView) findViewByName(view, "tv_message_count");
        giftCountText = (TextView) findViewByName(view, "tv_gift_count");
        // Each name is looked up in the inflated view, and the view found is stored against that
        // name.
        for (String name : ITEMS) {
            itemViews.put(findViewByName(view, name), name);
        }
        return view;
    }

    @Override
    protected void bindListener() {
        // Every row view from the map is registered here, and onMyClick resolves a tapped row by
        // its name.
        bindViewListener(itemViews.keySet().toArray(new View[0]));
        UserInfo user = SdkManager.getInstance().getCurrentUser();
        if (user != null) {
            // The display name is preferred, and the username is used when the display name is
            // null or empty. With no current user, the label keeps its layout text.
            userNameText.setText(TextUtils.isEmpty(user.getDisplayName()) ? user.getUsername() : user.getDisplayName());
        }
    }

    @Override
    protected void requestData() {
        // The two requests are independent. Each success stores its own count and redraws both
        // badges, so the order in which they return does not matter.
        loadMessageCount();
        loadGiftCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 消息、礼包界面会减少数量，返回时刷新
        showCounts();
    }

    @Override
    protected void onMyClick(View v) {
        String name = itemViews.get(v);
        // Views not in the map, such as the title bar, give a null name and are ignored.
        if (name == null) {
            return;
        }
        switch (name) {
            case "ll_recharge":
                PageNavigator.openRecharge(this);
                break;
            case "ll_message":
                PageNavigator.openMessages(this);
                break;
            case "ll_card":
                PageNavigator.openCards(this);
                break;
            case "ll_gift":
                PageNavigator.openGiftBags(this);
                break;
            case "ll_pay_record":
                startActivity(new Intent(this, PayRecordActivity.class));
                break;
            case "ll_more_game":
                startActivity(new Intent(this, MoreGameActivity.class));
                break;
            case "ll_bind_phone":
                PageNavigator.openBindPhone(this);
                break;
            case "ll_bind_email":
                PageNavigator.openBindEmail(this);
                break;
            case "ll_bind_account":
                startActivity(new Intent(this, BindAccountActivity.class));
                break;
            case "ll_real_name":
                startActivity(new Intent(this, RealNameActivity.class));
                break;
            case "ll_change_pwd":
                startActivity(new Intent(this, RevisePasswordActivity.class));
                break;
            case "ll_son_account":
                startActivity(new Intent(this, SonAccountActivity.class));
                break;
            case "ll_custom_service":
                startActivity(new Intent(this, KefuActivity.class));
                break;
            case "ll_switch_account":
                // Switching the account is left to SdkManager, and this screen opens no page
                // itself.
                SdkManager.getInstance().changeAccount(this);
                break;
        }
    }

    private void loadMessageCount() {
        // Only page 1 with up to 100 items is counted. For example, with 150 messages only the
        // first 100 are checked, so unread ones beyond them add nothing to the badge.
        ApiClient.getMessageApi().getMessageList(this, 1, COUNT_PAGE_SIZE, new ApiResponseCallback(this) {
            @Override
            public void beginOnNetWork() {
            }

            @Override
            public void succeedOnResponse(int code, String json) {
                List<MessageItem> items = MessageItem.parseList(code, json);
                // An unparsable reply leaves the stored count and badges as they were.
                if (items == null) {
                    return;
                }
                int unread = 0;
                for (MessageItem item : items) {
                    if (!item.isRead()) {
                        unread++;
                    }
                }
                // The count is stored before the red dot and badges are refreshed, because both
                // read it back from FloatBallManager.
                FloatBallManager.getInstance().setMessageCount(unread);
                FloatBallManager.getInstance().refreshRedPoint();
                showCounts();
            }

            @Override
            public void failedOnError(int errorCode, String msg) {
                // On failure the error is only logged, and the previous counts stay on screen.
                LogUtil.e(getTag(), "获取消息数量失败:" + msg);
            }
        });
    }

    private void loadGiftCount() {
        CommonApi.getInstance().getGiftList(this, 1, COUNT_PAGE_SIZE, new ApiResponseCallback(this) {
            @Override
            public void beginOnNetWork() {
            }

            @Override
            public void succeedOnResponse(int code, String json) {
                GiftListResult result;
                try {
                    // The gift reply is URL-decoded as UTF-8 before parsing, which the message
                    // reply is not. Any exception from decoding or parsing counts as no result.
                    result = GiftListResult.parse(code, URLDecoder.decode(json, "UTF-8"));
                } catch (Exception e) {
                    result = null;
                }
                if (result == null) {
                    return;
                }
                int unclaimed = 0;
                // Only gifts whose received flag is false are counted.
                for (GiftEntity gift : result.data.giftList) {
                    if (!gift.received) {
                        unclaimed++;
                    }
                }
                FloatBallManager.getInstance().setGiftCount(unclaimed);
                FloatBallManager.getInstance().refreshRedPoint();
                showCounts();
            }

            @Override
            public void failedOnError(int errorCode, String msg) {
                LogUtil.e(getTag(), "获取礼包数量失败:" + msg);
            }
        });
    }

    private void showCounts() {
        showCount(messageCountText, FloatBallManager.getInstance().getMessageCount());
        showCount(giftCountText, FloatBallManager.getInstance().getGiftCount());
    }

    private void showCount(TextView view, int count) {
        view.setText(String.valueOf(count));
        // A count of zero or less hides the badge, while a count of 3 shows "3". The text is set
        // even while the badge is hidden.
        view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
