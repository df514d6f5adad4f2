/*
 * Backs a list of gifts. setGifts stores the list and redraws. getView fills each recycled row
 * with a title, content, a validity range, a bind-phone or bind-mail hint, and a button styled by
 * whether the gift is received; it then tags that button with its gift. The adapter itself handles
 * every button click and uses the tagged gift to choose between opening an external app, a binding
 * dialog, a claim request and a code dialog. A claim shows the shared loading dialog while the
 * request runs, stores the returned code on the gift, shows it in a dialog whose closing reports
 * the gift to the action listener, and lowers the floating ball's gift count.
 */
package com.zenvono.pay.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.pay.FloatBallManager;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.dialog.BindMailDialog;
import com.zenvono.pay.dialog.BindPhoneDialog;
import com.zenvono.pay.dialog.GiftDrawDialog;
import com.zenvono.pay.dialog.InstallAppDialog;
import com.zenvono.pay.entity.GiftEntity;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ConfirmListener;
import com.zenvono.pay.inter.GiftActionListener;
import com.zenvono.pay.net.ApiResponseCallback;
import com.zenvono.pay.utils.AppLauncher;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.utils.ToastUtil;
import com.zenvono.pay.view.LoadingDialog;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class GiftListAdapter extends BaseAdapter implements View.OnClickListener {
    private List<GiftEntity> gifts;
    private Activity activity;
    private GiftActionListener actionListener;
    private LoadingDialog loadingDialog;
    /**
     * The current user is taken once, when the adapter is created. Both the hint in getView and
     * the routing in onClick read phone and email from this same instance.
     */
    UserInfo userInfo = SdkManager.getInstance().getCurrentUser();

    public GiftListAdapter(Activity activity, GiftActionListener listener) {
        this.activity = activity;
        this.actionListener = listener;

        // One loading dialog is built here and reused for every claim request. The back key can
        // cancel it, but a touch outside cannot.
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setMessage(SdkManager.getStringByName("af_submission"));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later edits by the caller appear on
     * the next redraw. A null list gives zero rows.
     */
    public void setGifts(List<GiftEntity> gifts) {
        this.gifts = gifts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gifts == null ? 0 : gifts.size();
    }

    @Override
    public Object getItem(int position) {
        // Needs a non-null list and a position within it; otherwise the List call throws.
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id names a position, not a particular gift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no view is offered for reuse; a reused view brings its
        // holder back through its tag.
        GiftViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "item_relation_gift"), null);
            holder = new GiftViewHolder();
            holder.titleView = (TextView) convertView.findViewById(ResourceUtil.getId(activity, "tv_gift_title"));
            holder.contentView = (TextView) convertView.findViewById(ResourceUtil.getId(activity, "tv_gift_content"));
            holder.dateView = (TextView) convertView.findViewById(ResourceUtil.getId(activity, "tv_gift_date"));
            holder.markView = (TextView) convertView.findViewById(ResourceUtil.getId(activity, "iv_gift_mark"));
            holder.actionButton = (Button) convertView.findViewById(ResourceUtil.getId(activity, "btn_get"));
            convertView.setTag(holder);
        } else {
            holder = (GiftViewHolder) convertView.getTag();
        }

        // Rows are filled only when the position falls inside the current list.
        if (gifts != null && gifts.size() > position) {
            GiftEntity gift = gifts.get(position);
            holder.titleView.setText(gift.title);
            holder.contentView.setText(gift.content);

            // The localized pattern receives the formatted start and end times. Locale.ENGLISH
            // fixes how String.format writes digits, whatever the device locale.
            String dateRange = String.format(Locale.ENGLISH, SdkManager.getStringByName("af_validity"),
                                             AppUtil.formatSecondsToDate(gift.startTime),
                                             AppUtil.formatSecondsToDate(gift.endTime));
            holder.dateView.setText(dateRange);

            // 绑定手机或绑定邮箱提示
            if (TextUtils.isEmpty(userInfo.getPhone()) && gift.needBindPhone) {
                holder.markView.setVisibility(View.VISIBLE);
                holder.markView.setText(SdkManager.getStringByName("please_bind_phone"));
            } else if (TextUtils.isEmpty(userInfo.getEmail()) && gift.needBindMail) {
                holder.markView.setVisibility(View.VISIBLE);
                holder.markView.setText(SdkManager.getStringByName("please_bind_mail"));
            } else {
                holder.markView.setVisibility(View.GONE);
            }

            // Both branches set text, text color and background, so a recycled row does not keep
            // the other state's styling.
            if (!gift.received) {
                // 可领取状态
                holder.actionButton.setText(SdkManager.getStringByName("af_draw"));
                holder.actionButton.setTextColor(Color.parseColor("#ffffff"));
                holder.actionButton.setBackgroundResource(ResourceUtil.getDrawableId(activity, "bg_btn_green"));
            } else {
                // 已领取状态
                holder.actionButton.setText(SdkManager.getStringByName("af_view"));
                holder.actionButton.setTextColor(Color.parseColor("#999999"));
                Drawable drawable = activity.getResources().getDrawable(
                    ResourceUtil.getDrawableId(activity, "bg_button_change"));
                holder.actionButton.setBackgroundDrawable(drawable);
            }
            // The gift rides on the button tag so onClick can find it; this adapter is the single
            // listener for every row.
            holder.actionButton.setTag(gift);
            holder.actionButton.setOnClickListener(this);
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // A null tag means the button was never bound to a gift, so only a toast is shown.
        GiftEntity gift = (GiftEntity) view.getTag();
        if (gift == null) {
            ToastUtil.show(activity, SdkManager.getStringByName("af_gift_not_data"));
            return;
        }

        // An unclaimed gift is checked in this order: app hand-off, missing email, missing phone,
        // then the claim request. Because email is checked before phone here, a gift needing both,
        // for a user with neither, shows the phone hint in its row but opens the mail dialog.
        if (!gift.received) {
            if (gift.openInApp) {
                openGiftApp(gift);
            } else if (TextUtils.isEmpty(userInfo.getEmail()) && gift.needBindMail) {
                // 绑定邮箱作为gift的领取跳转
                if (AppUtil.isActivityAlive(activity)) {
                    new BindMailDialog(activity).show();
                }
            } else if (TextUtils.isEmpty(userInfo.getPhone()) && gift.needBindPhone) {
                // 绑定手机作为gift的领取跳转
                if (AppUtil.isActivityAlive(activity)) {
                    new BindPhoneDialog(activity).show();
                }
            } else {
                claimGift(gift);
            }
        } else {
            // A received gift either goes to the app or opens a dialog whose confirm button copies
            // gift.code.
            if (gift.received) {
                if (gift.openInApp) {
                    openGiftApp(gift);
                } else {
                    showGiftDialog(gift, SdkManager.getStringByName("af_gift_dialog_title"));
                }
            }
        }
    }

    private void openGiftApp(GiftEntity gift) {
        // Looks for the fixed package before launching. If it is absent, an install prompt
        // appears, but only while the activity is alive.
        if (!AppLauncher.isAppInstalled(activity, "com.game.alarm")) {
            if (AppUtil.isActivityAlive(activity)) {
                new InstallAppDialog(activity).show();
            }
        } else {
            AppLauncher.openAppWithGift(activity, gift, "com.game.alarm");
        }
    }

    // 领取礼包
    private void claimGift(final GiftEntity gift) {
        // The result arrives through the callback. beginOnNetWork shows the loading dialog, and
        // both the success and the error path dismiss it first.
        ApiClient.getInstance().getGift(activity, gift.id, new ApiResponseCallback(activity) {
            @Override
            public void succeedOnResponse(int code, String json) {
                if (AppUtil.isActivityAlive(activity) && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                try {
                    // Code 1 is success: the body must be JSON carrying a string "code". If
                    // parsing fails, the exception is only logged and no dialog appears. Any other
                    // code shows the raw response text as a toast.
                    if (code == 1) {
                        JSONObject jobj = new JSONObject(json);
                        String giftCode = jobj.getString("code");

                        // This is the same GiftEntity object held in the list, so a later redraw
                        // of its row sees the new code.
                        gift.code = giftCode;
                        gift.received = false;
                        showCodeDialog(gift, gift.code, SdkManager.getStringByName("af_gift_get_succ"));

                        // 任务领取成功后将礼包悬浮球消息角标数量-1
                        refreshRedDot();
                    } else {
                        Toast.makeText(activity, json, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beginOnNetWork() {
                // 请求开始时显示进度条，请求成功或失败时取消
                if (!AppUtil.isActivityAlive(activity) || loadingDialog == null) {
                    return;
                }
                loadingDialog.show();
            }

            @Override
            public void failedOnError(int code, String msg) {
                if (AppUtil.isActivityAlive(activity) && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The server's message is not shown; the user always gets the generic failure
                // text.
                Toast.makeText(activity, SdkManager.getStringByName("af_gift_get_fail"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showCodeDialog(final GiftEntity gift, final String code, String tips) {
        // Returns without a dialog when there is no activity or it is finishing.
        if (activity == null)
            return;
        if (activity.isFinishing())
            return;
        final GiftDrawDialog dialog = new GiftDrawDialog(activity, gift, tips);
        // Both buttons dismiss the dialog and report the gift to the action listener, and the
        // dismiss listener below reports it on any dismissal too. The action listener may
        // therefore hear onGiftChanged more than once for one close.
        dialog.setCallback(new ConfirmListener() {
            @Override
            public void OnCancelListener() {
                dialog.dismiss();
                if (actionListener != null) {
                    actionListener.onGiftChanged(gift);
                }
            }

            @Override
            public void OnAffirmListener() {
                dialog.dismiss();
                // Copies the code captured when the dialog was opened.
                AppUtil.copyToClipboard(code, activity);
                ToastUtil.show(activity, SdkManager.getStringByName("af_copy3"));
                if (actionListener != null) {
                    actionListener.onGiftChanged(gift);
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (actionListener != null) {
                    actionListener.onGiftChanged(gift);
                }
            }
        });
        dialog.show();
    }

    /**
     * Same guards as showCodeDialog, but closing this dialog never notifies the action listener.
     */
    private void showGiftDialog(final GiftEntity gift, String tips) {
        if (activity == null)
            return;
        if (activity.isFinishing())
            return;
        final GiftDrawDialog dialog = new GiftDrawDialog(activity, gift, tips);
        dialog.setCallback(new ConfirmListener() {
            @Override
            public void OnCancelListener() {
                dialog.dismiss();
            }

            @Override
            public void OnAffirmListener() {
                dialog.dismiss();
                // Reads gift.code at the moment of the click.
                AppUtil.copyToClipboard(gift.code, activity);
                ToastUtil.show(activity, SdkManager.getStringByName("af_copy3"));
            }
        });
        dialog.show();
    }

    /**
     * 领取礼包后更新礼包悬浮球数量
     */
    private void refreshRedDot() {
        // Lowers the count by one only when it is positive, so the badge never goes below zero.
        // Example: 3 becomes 2 and the red point redraws, while 0 stays 0 with no redraw.
        int giftCount = FloatBallManager.getInstance().getGiftCount();
        if (giftCount > 0) {
            FloatBallManager.getInstance().setGiftCount(--giftCount);
            FloatBallManager.getInstance().refreshRedPoint();
        }
    }

    /**
     * Caches a row's views in the row tag, so recycled rows skip the findViewById lookups.
     */
    private static class GiftViewHolder {
        public TextView titleView;
        public TextView contentView;
        public TextView dateView;
        public Button actionButton;
        public TextView markView;
    }
}
