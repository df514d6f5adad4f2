/*
 * Shows order history on two pages of one ViewPager, pay records and recharge records. Each page
 * has its own list view, empty view, adapter, record list and page counter, and the two sets never
 * interact. onCreateView builds both pages from the same record layout and hides the tab strip.
 * bindListener then finds each page's views and wires load-more, long-press delete and retry, and
 * requestData starts page 1 of both lists. Each load appends parsed rows to the matching list and
 * advances its counter, while a long press deletes one record on the server before removing it
 * locally.
 */
package com.zenvono.pay.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.AdapterView;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.adapter.PagerTabAdapter;
import com.zenvono.pay.adapter.PayRecordAdapter;
import com.zenvono.pay.dialog.CommonDialog;
import com.zenvono.pay.entity.PayRecord;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ConfirmListener;
import com.zenvono.pay.net.ApiResponseCallback;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.EmptyView;
import com.zenvono.pay.view.LoadingDialog;
import com.zenvono.pay.view.XListView;
import com.game.alarm.widget.MyViewPager;
import com.game.alarm.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayRecordActivity extends BaseActivity implements
		EmptyView.NetErrorClickListener {

	/**
	 * Next page to request for each list, starting at 1. Each advances only after a non-empty page
	 * is appended, so a failed or empty response retries the same page.
	 */
	int payPage = 1;
	int rechargePage = 1;
	int pageSize = 10;
	public final String payUrl = "order/pay/v3.0";
	public final String rechargeUrl = "order/anfan/v3.0";

	XListView payListView, rechargeListView;

	private List<PayRecord> payRecords;
	private List<PayRecord> rechargeRecords;

	private EmptyView payEmptyView, rechargeEmptyView;

	private PayRecordAdapter payAdapter, rechargeAdapter;

	View payView, rechargeView;

	PagerSlidingTabStrip tabStrip;

	private MyViewPager viewPager;

	private PagerTabAdapter pagerAdapter;

	private CommonDialog confirmDialog;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContainerBackgroundWhite();
	}

	@Override
	public String getAnfanTitle() {
		return SdkManager.getStringByName("af_bill");
	}

	@Override
	public View onCreateView() {
		View pagerView = inflateViewByXML("activity_tab");
		payView = this.inflateViewByXML("activity_pay_record");
		// Both pages inflate the same layout, so their views share names. Lookups such as
		// anfan_anfan_record_lv are made inside payView or rechargeView, not across the whole
		// window.
		rechargeView = this.inflateViewByXML("activity_pay_record");
		tabStrip = (PagerSlidingTabStrip) findViewByName(pagerView, "tabs");
		viewPager = (MyViewPager) findViewByName(pagerView, "mvp");
		pageViews = new ArrayList<View>();
		String[] titles = new String[2];
		titles[0] = getString("pay_record");
		titles[1] = getString("recharge_record");
		pageViews.add(payView);
		pageViews.add(rechargeView);
		pagerAdapter = new PagerTabAdapter(pageViews, titles);
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		confirmDialog = new CommonDialog(this, null, null,
				SdkManager.getStringByName("af_delete_tip"));
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage(SdkManager.getStringByName("af_submission"));
		// With two pages, a limit of 1 keeps the page beside the visible one alive, so both lists
		// keep their loaded rows when switching.
		viewPager.setOffscreenPageLimit(1);
		// The strip stays bound to the pager above but is hidden, so its two titles do not show.
		tabStrip.setVisibility(View.GONE);
		return pagerView;
	}

	/**
	 * Shows the loading state on both empty views and starts both first requests. Either may
	 * finish first, since each callback touches only its own list's views and fields.
	 */
	@Override
	protected void requestData() {
		payEmptyView.changeEmptyViewState(0);
		loadPayRecords();
		rechargeEmptyView.changeEmptyViewState(0);
		loadRechargeRecords();
	}

	protected void loadPayRecords() {
		ApiClient.getOrderApi().loadPayList(this, payPage, pageSize,
				new ApiResponseCallback(this) {

					@Override
					public void succeedOnResponse(int code, String response) {
						// Stopped first so every branch, including the catch that routes to
						// failedOnError, leaves the footer out of its loading state.
						payListView.stopLoadMore();
						LogUtil.e(TAG, "response：" + response);
						try {
							// Code 1 is success. Any other code on the first page sets state 1
							// directly, without the connectivity check that failedOnError makes.
							if (code == 1) {
								JSONObject object = new JSONObject(response);
								// getJSONArray throws when list is missing or is not an array, and
								// the catch then takes the failure path.
								JSONArray array = object.getJSONArray("list");
								// Reads count only so a body without it throws and falls into the
								// catch, which takes the failure path.
								object.getInt("count");
								if (array != null && array.length() > 0) {
									int len = array.length();
									PayRecord pr;
									// Rows that PayRecord.fromJson returns as null are skipped, so
									// a page may add fewer rows than the array holds; the page
									// still counts as loaded.
									for (int i = 0; i < len; i++) {
										pr = PayRecord.fromJson(array
												.getJSONObject(i));
										if (pr != null) {
											payRecords.add(pr);
										}
									}
									payEmptyView.changeEmptyViewState(2);
									payAdapter.notifyDataSetChanged();
									payPage++;
									// The short-page test uses the array length, not the rows
									// kept. For example, 7 items against pageSize 10 stops paging,
									// while a full 10 leaves paging on, so the next request may
									// come back empty and end paging in the else branch.
									if (array.length() < pageSize) {
										payListView.setPullLoadEnable(false);
										payListView
												.getFooterView()
												.setState(XListView.FooterView.STATE_NO_MORE);
									}
								} else {
									// An empty first page shows state 3. An empty later page only
									// ends paging, since rows are already shown.
									if (payPage == 1) {
										payEmptyView
												.changeEmptyViewState(3);
									} else {
										payListView.setPullLoadEnable(false);
										payListView
												.getFooterView()
												.setState(XListView.FooterView.STATE_NO_MORE);
									}
								}
							} else {
								if (payPage == 1) {
									payEmptyView
											.changeEmptyViewState(1);
								} else {
									payListView.getFooterView().setState(XListView.FooterView.STATE_FAILED);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Any parse failure, such as a missing count or a malformed row, is
							// reported the same way as a network error.
							failedOnError(0, response);
						}
					}

					@Override
					public void failedOnError(int errorCode, String errorMessage) {
						payListView.stopLoadMore();
						// With nothing loaded yet, the empty view tells a reachable network (state
						// 3, as for an empty result) from none (state 1). Later pages only mark
						// the footer failed and keep the rows shown.
						if (payPage == 1) {
							if (AppUtil.isNetworkAvailable(PayRecordActivity.this)) {
								payEmptyView
										.changeEmptyViewState(3);
							} else {
								payEmptyView
										.changeEmptyViewState(1);
							}
						} else {
							payListView.getFooterView().setState(XListView.FooterView.STATE_FAILED);
						}
					}

					@Override
					public void beginOnNetWork() {

					}
				});
	}

	/**
	 * Mirrors loadPayRecords for the recharge list, using rechargePage, rechargeRecords,
	 * rechargeAdapter and the recharge views. The two methods are kept as parallel copies.
	 */
	protected void loadRechargeRecords() {
		ApiClient.getOrderApi().loadRechargeList(this, rechargePage, pageSize,
				new ApiResponseCallback(this) {

					@Override
					public void succeedOnResponse(int code, String response) {
						rechargeListView.stopLoadMore();
						try {
							if (code == 1) {
								JSONObject object = new JSONObject(response);
								JSONArray array = object.getJSONArray("list");
								object.getInt("count");
								if (array != null && array.length() > 0) {
									int len = array.length();
									PayRecord pr;
									for (int i = 0; i < len; i++) {
										pr = PayRecord.fromJson(array
												.getJSONObject(i));
										if (pr != null) {
											rechargeRecords.add(pr);
										}
									}
									rechargeEmptyView
											.changeEmptyViewState(2);
									rechargeAdapter.notifyDataSetChanged();
									rechargePage++;
									if (array.length() < pageSize) {
										rechargeListView.setPullLoadEnable(false);
										rechargeListView
												.getFooterView()
												.setState(XListView.FooterView.STATE_NO_MORE);
									}
								} else {
									if (rechargePage == 1) {
										rechargeEmptyView
												.changeEmptyViewState(3);
									} else {
										rechargeListView.setPullLoadEnable(false);
										rechargeListView
												.getFooterView()
												.setState(XListView.FooterView.STATE_NO_MORE);
									}
								}
							} else {
								if (rechargePage == 1) {
									rechargeEmptyView
											.changeEmptyViewState(1);
								} else {
									rechargeListView.getFooterView().setState(XListView.FooterView.STATE_FAILED);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							failedOnError(0, response);
						}
					}

					@Override
					public void failedOnError(int errorCode, String errorMessage) {
						rechargeListView.stopLoadMore();
						if (rechargePage == 1) {
							if (AppUtil.isNetworkAvailable(PayRecordActivity.this)) {
								rechargeEmptyView
										.changeEmptyViewState(3);
							} else {
								rechargeEmptyView
										.changeEmptyViewState(1);
							}
						} else {
							rechargeListView.getFooterView().setState(XListView.FooterView.STATE_FAILED);
						}
					}

					@Override
					public void beginOnNetWork() {

					}
				});
	}

	/**
	 * Asks for confirmation and, on affirm, deletes the record on the server by its id.
	 * requestType 0 picks the pay list and 1 the recharge list, which decides the list, adapter
	 * and empty view updated afterwards. Both lists share one dialog, so each call replaces the
	 * callback set by the previous one.
	 */
	private void showDeleteDialog(final PayRecord record, final int requestType) {
		// Colours just the title after the fixed prefix; start is the prefix length and end adds
		// the title length, e.g. the 18-character prefix and a 5-character title give 18 to 23.
		SpannableStringBuilder builder = AppUtil
				.foregroundColorText("确定删除该条记录将无法恢复？\n购买 "
						+ record.getTitle(), Color.parseColor("#06be77"), "确定删除该条记录将无法恢复？\n购买 ".length(), "确定删除该条记录将无法恢复？\n购买 ".length()+ record.getTitle().length());
		confirmDialog.setMessageSpanned(builder);
		// The dialog is shown only while the activity is available, but the message and callback
		// are set either way.
		if (activityIsAvailable()) {
			if (!confirmDialog.isShowing()) {
				confirmDialog.show();
			}
		}
		confirmDialog.setCallback(new ConfirmListener() {

			@Override
			public void OnCancelListener() {
				dismissDialogs();
			}

			@Override
			public void OnAffirmListener() {
				ApiClient.getOrderApi().deleteRecord(PayRecordActivity.this,
						record.getId(), new RequestCallback() {

							@Override
							public void succeedOnResult(Object obj) {
								handleDeleteResult((String) obj);
							}

							@Override
							public void beginOnNetWork() {
								// The loading dialog appears over the confirm dialog, and
								// dismissDialogs closes both on each outcome.
								loadingDialog.show();
							}

							@Override
							public void failedOnError(int errorCode,
									String errorMessage) {
								dismissDialogs();
								showShortToast("删除失败");
							}

							public void handleDeleteResult(String response) {
								dismissDialogs();
								try {
									JSONObject object = new JSONObject(response);
									// A code other than 1 closes the dialogs without a toast and
									// leaves the record in place. A body that is not JSON is only
									// logged.
									int code = object.getInt("code");
									if (code == 1) {
										// 从记录所在的列表移除：requestType 0 为支付记录，1 为充值记录
										List<PayRecord> records = requestType == 0 ? payRecords : rechargeRecords;
										// Removes the record object taken from this list at
										// long-press time. For example, deleting the only row
										// leaves size 0 and shows state 3.
										records.remove(record);
										if (records == null
												|| records.size() == 0) {
											(requestType == 0 ? payEmptyView : rechargeEmptyView)
													.changeEmptyViewState(3);
										}
										(requestType == 0 ? payAdapter : rechargeAdapter).notifyDataSetChanged();
										showShortToast("删除成功");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			}
		});
	}

	/**
	 * Each dismiss runs only while activityIsAvailable is true and that dialog is showing. The two
	 * checks are independent, so either dialog can be closed alone.
	 */
	private void dismissDialogs() {
		if (activityIsAvailable()) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
		if (activityIsAvailable()) {
			if (confirmDialog.isShowing()) {
				confirmDialog.dismiss();
			}
		}
	}

	/**
	 * Sets up both pages the same way. It reads payView and rechargeView, so it needs onCreateView
	 * to have run first. It also creates the record lists the load callbacks append to, so loads
	 * must not start before it.
	 */
	@Override
	protected void bindListener() {
		payListView = (XListView) findViewByName(payView, "anfan_anfan_record_lv");
		payEmptyView = (EmptyView) findViewByName(payView, "empty_view");
		payEmptyView.setEmptyText(getString("pay_record"));
		payEmptyView.setNetErrorListener(this);
		payListView.setEmptyView(payEmptyView);
		payListView.setPullRefreshEnable(false);
		payListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				// Shows the loading state and requests payPage, which still names the page that
				// last failed or else the next unseen one.
				payEmptyView.changeEmptyViewState(0);
				loadPayRecords();
			}
		});
		payListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list view's position is one more than the record index, so position 1
				// selects payRecords[0]. The size check ignores presses while the list is empty,
				// and returning true consumes the long press.
				if (payRecords != null && payRecords.size() > 0) {
					PayRecord record = payRecords.get(position - 1);
					showDeleteDialog(record, 0);
				}
				return true;
			}
		});
		// The list is created here and passed to the adapter. The load callbacks and the delete
		// handler change this list and then notify the adapter.
		payRecords = new ArrayList<PayRecord>();
		payAdapter = new PayRecordAdapter(this, payRecords, 0);
		payEmptyView.changeEmptyViewState(0);
		payListView.setAdapter(payAdapter);

		rechargeListView = (XListView) findViewByName(rechargeView, "anfan_anfan_record_lv");
		rechargeEmptyView = (EmptyView) findViewByName(rechargeView, "empty_view");
		rechargeEmptyView.setEmptyText(getString("recharge_record"));
		rechargeEmptyView.setNetErrorListener(this);
		rechargeListView.setEmptyView(rechargeEmptyView);
		rechargeListView.setPullRefreshEnable(false);
		rechargeListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				rechargeEmptyView.changeEmptyViewState(0);
				loadRechargeRecords();
			}

		});
		rechargeListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						if (rechargeRecords != null && rechargeRecords.size() > 0) {
							PayRecord record = rechargeRecords.get(position - 1);
							showDeleteDialog(record, 1);
						}
						return true;
					}
				});
		rechargeRecords = new ArrayList<PayRecord>();
		rechargeAdapter = new PayRecordAdapter(this,
				rechargeRecords, 1);
		rechargeEmptyView.changeEmptyViewState(0);
		rechargeListView.setAdapter(rechargeAdapter);
	}

	private UserInfo userInfo = SdkManager.getInstance().getCurrentUser();

	private List<View> pageViews = null;

	/**
	 * Both empty views send retries here. The clicked view is compared with each one's no_net
	 * child so that only its own list reloads, and a view matching neither is ignored.
	 */
	@Override
	public void onNetErrorClick(View view) {
		if (rechargeEmptyView.findViewById(ResourceUtil.getViewId(this, "no_net")) == view) {
			rechargeEmptyView.changeEmptyViewState(0);
			loadRechargeRecords();
		} else if (payEmptyView.findViewById(ResourceUtil.getViewId(this, "no_net")) == view) {
			payEmptyView.changeEmptyViewState(0);
			loadPayRecords();
		}
	}
}
