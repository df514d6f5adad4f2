/*
 * Shows the accounts on this device as a list whose rows each have a clear control. Tapping clear
 * opens a CommonDialog; confirming removes the account from the shown list and from UserDao, then
 * tells the delete or empty listener. Tapping a row otherwise passes its user to the item
 * listener. The adapter holds the same list object as mUsers, so a removal through either is seen
 * by both. setAccountData creates the adapter, so it must run before rows are shown or
 * refreshUserData changes the list.
 */
package com.zenvono.pay.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zenvono.pay.SdkManager;
import com.zenvono.pay.dao.UserDao;
import com.zenvono.pay.dialog.CommonDialog;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ConfirmListener;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.DensityUtil;
import com.zenvono.pay.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class AccountListView extends ListView {
	protected static final String TAG = "AccountListView";
	/**
	 * Shared with the adapter by reference; setAccountData appends to it and never clears it.
	 */
	List<UserInfo> mUsers = new ArrayList<>();
	AccountAdapter mAdapter;
	/**
	 * Left padding for each row, set by setAccountData; the other three sides use a fixed 10dp.
	 */
	int mLeftPadding;
	Context mContext;
	private OnDataEmptyListener listener;
	AccountListView.OnItemClickListener mOnItemClickListener;
	private OnDeleteListener onDeleteListener;
	public AccountListView(Context context) {
		super(context);
		mContext = context;
	}
	public AccountListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

	}
	/**
	 * Each call replaces the adapter, but the new one wraps the same mUsers list.
	 */
	private void init() {
		mAdapter = new AccountAdapter(mUsers);
		setAdapter(mAdapter);
	}
	/**
	 * The adapter is created before users are added, so notifyDataSetChanged always has an adapter
	 * to call.
	 */
	public void setAccountData(List<UserInfo> users, int leftPadding) {
		init();
		mLeftPadding = leftPadding;
		mUsers.addAll(users);
		mAdapter.notifyDataSetChanged();
	}
	public void setOnItemClickListener(AccountListView.OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	/**
	 * The nickname is preferred and the username used when it is empty; the name sits in its own
	 * colour between the tip text and a full-width question mark.
	 */
	private Spanned buildDeleteMessage(UserInfo userInfo){
		String name = "";
		if (TextUtils.isEmpty(userInfo.getNickname())){
			name = userInfo.getUsername();
		}else {
			name = userInfo.getNickname();
		}

		String coloredName = "<font color=\"#ff3600\">"+name+"</font>";
		String tipText = "<font color=\"#999999\">"+ SdkManager.getStringByName("af_delete_account_tip") +"</font>";
		String questionMark = "<font color=\"#999999\">"+ "？" +"</font>";

		Spanned msg = Html.fromHtml(tipText+coloredName+questionMark);

		return msg;
	}

	public interface OnItemClickListener {
		void onItemClick(UserInfo user);
	}


	private class AccountAdapter extends BaseAdapter {
		private List<UserInfo> users;

		@Override
		public Object getItem(int i) {
			return getUser(i);
		}

		public AccountAdapter(List<UserInfo> users) {
			this.users = users;
		}

		@Override
		public int getCount() {
			return users.size();
		}
		public UserInfo getUser(int position) {
			return users.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, ResourceUtil.getLayoutId(mContext, "item_account"), null);
			}
			int padding = DensityUtil.dp2px(mContext, 10.0F);


			// The item_account layout's root must be a ClearTextView, or this cast fails.
			ClearTextView row = (ClearTextView) convertView;
			row.setPadding(mLeftPadding, padding, padding, padding);
			UserInfo user = getUser(position);

			String name = "";
			if (TextUtils.isEmpty(user.getNickname())){
				name = user.getUsername();
			}else {
				name = user.getNickname();
			}

			row.setText(name);
			convertView.setBackgroundColor(Color.parseColor("#e2c89b"));
			row.setOnClearClickListener(new ClearTextView.OnClearTextViewClickListener() {
				@Override
				public void onClearClick(boolean isClear) {
					// A clear tap with isClear true asks to delete; otherwise the tap counts as
					// choosing the row.
					if (isClear) {
						final CommonDialog dialog = new CommonDialog(mContext, null, null, SdkManager.getStringByName("af_delete"));
						dialog.setMessageSpanned(buildDeleteMessage(users.get(position)));
						dialog.setCallback(new ConfirmListener() {

							@Override
							public void OnCancelListener() {
								dialog.dismiss();
							}

							@Override
							public void OnAffirmListener() {
								// The row's bound position picks the entry; notifying afterwards
								// rebinds the rows so later positions shift down by one.
								UserInfo user = users.remove(position);
								String uid = user.getUid();
								String username = user.getUsername();
								// The stored account is deleted by both uid and username before
								// the list refresh and the callbacks.
								UserDao.getInstance(mContext).deleteUser(uid, username);
								LogUtil.e(TAG, "点击删除了" + uid);
								mAdapter.notifyDataSetChanged();


								// onDeleteListener has no null check, so it must be set before a
								// delete can leave rows behind.
								if (!users.isEmpty()) {
									onDeleteListener.onDelete(users, user);
								}

								// Exactly one of the two callbacks runs: delete while rows remain,
								// empty once the last row is gone.
								if (users.isEmpty() && listener != null) {
									listener.onDataEmpty();
								}
								dialog.dismiss();
							}
						});
						dialog.show();
					} else {
						if (mOnItemClickListener != null)
							mOnItemClickListener.onItemClick(mUsers.get(position));
					}
				}
			});
			return convertView;
		}

	}

	public OnDataEmptyListener getListener() {
		return listener;
	}

	public void setListener(OnDataEmptyListener listener) {
		this.listener = listener;
	}

	public interface OnDataEmptyListener {
		void onDataEmpty();
	}
	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}
	public interface OnDeleteListener{
		void onDelete(List<UserInfo> uList, UserInfo user);
	}

	public void refreshUserData(String uid) {
		if(!mUsers.isEmpty()) {
			for (UserInfo user : mUsers) {
				// Matches on username despite the parameter name, and removes only the first match
				// before leaving the loop.
				if (user.getUsername().equals(uid)) {
					mUsers.remove(user);
					break;
				}
			}
			mAdapter.notifyDataSetChanged();
			// The current uid is reset whenever the list was non-empty, even when no user matched.
			UserDao.getInstance(mContext).setCurrentUid("");
		}
	}
}
