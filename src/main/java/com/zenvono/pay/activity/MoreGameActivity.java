/*
 * Shows a paged list of games from the game API, requesting pageSize items per page as the user
 * pulls to load more. onCreate registers a package-change receiver and asks for page 1. Each
 * response is URL-decoded and parsed, then either merged into gameList and the adapter or turned
 * into an empty-view or footer state. The page counter and the static totalPages carry the paging
 * state between calls, and onLoadMore checks totalPages before asking for another page. onMyClick
 * retries by showing the loading state again, and onDestroy releases the adapter and the receiver.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.adapter.GameAdapter;
import com.zenvono.pay.entity.GameListResponse;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.XListView;
import com.game.alarm.receiver.InstallationReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MoreGameActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView listView;
	private GameAdapter adapter;
	private GameListResponse gameList;
	View emptyView;

	/**
	 * Next page to request, starting at 1. It advances only after a non-empty page is merged, so a
	 * failed or empty response leaves it on the same page.
	 */
	int page = 1;
	int pageSize = 10;
	/**
	 * Page count from the latest response: total divided by pageSize, rounded up. It is static, so
	 * all instances share it and it outlives this activity, and it is 0 until the first successful
	 * response in the process.
	 */
	private static int totalPages;

	@Override
	protected void bindListener() {
	}

	@Override
	public String getAnfanTitle() {
		return SdkManager.getStringByName("af_more_game");
	}

	@Override
	public View onCreateView() {
		View root = getLayoutInflater()
				.inflate(ResourceUtil.getLayoutId(this, "activity_more_game"),
						null);
		listView = (XListView) root.findViewById(ResourceUtil.getViewId(this,
				"anfan_list"));
		listView.setXListViewListener(this);
		emptyView = root.findViewById(ResourceUtil.getViewId(this,
				"empty_view"));
		listView.setEmptyView(emptyView);
		// Only loading further pages is offered; onRefresh does nothing.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		emptyView.findViewById(ResourceUtil.getViewId(this, "no_net"))
				.setOnClickListener(this);
		adapter = new GameAdapter(this);
		listView.setAdapter(adapter);
		// State 0 shows the loading indicator in the empty view until the first response replaces
		// it.
		updateEmptyView(0);
		return root;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerInstallReceiver();
		loadData();
	}

	/**
	 * Requests the current page. Both handleResult and failedOnError branch on page == 1 to choose
	 * between the full empty view and the list footer.
	 */
	protected void loadData() {
		ApiClient.getGameApi().loadGameList(this, page, pageSize,
				new RequestCallback() {
					@Override
					public void beginOnNetWork() {

					}

					@Override
					public void succeedOnResult(Object obj) {
						handleResult((String) obj);
					}

					@Override
					public void failedOnError(int errorCode, String errorMessage) {
						// Nothing is listed yet on the first page, so the empty view reports the
						// error: state 3 when the network is up and state 1 otherwise. Later pages
						// only mark the footer as failed and keep the rows already shown.
						if (page == 1) {
							if (AppUtil.isNetworkAvailable(MoreGameActivity.this)) {
								updateEmptyView(3);
							} else {
								updateEmptyView(1);
							}
						} else {
							listView.getFooterView().setState(XListView.FooterView.STATE_FAILED);
						}
					}

					public void handleResult(String obj) {
						// Ends the footer's loading state before any branch, including the paths
						// that fall into failedOnError.
						listView.stopLoadMore();
						try {

							// The body is URL-decoded as UTF-8 before parsing. Every Java platform
							// must support UTF-8, so the catch below is not expected to run.
							String result = URLDecoder.decode(obj, "UTF-8");
							LogUtil.e("AFMoreGame", "obj----" + result);

							GameListResponse response = GameListResponse
									.parse(result);
							if (response != null) {
								if (response.getData() == null) {
									// A response without a data block leaves page and list
									// unchanged and takes the failure path, so a retry asks for
									// the same page.
									failedOnError(0, obj);
									return;
								}
								double pages = response.getData().getTotal()
										/ (pageSize * 1.0);
								// Rounds up so a partial last page counts. For example, a total of
								// 23 with pageSize 10 gives 2.3 and then 3 pages.
								totalPages = (int) Math.ceil(pages);
								// 如果获取的数据为空
								if (response.getData().getList() == null
										|| response.getData().getList().size() <= 0) {

									// An empty first page shows the no-data view. An empty later
									// page hides the empty view, since rows are already listed,
									// and turns paging off.
									if (page == 1) {
										updateEmptyView(3);
									} else {
										updateEmptyView(2);
										listView.setPullLoadEnable(false);
										listView.getFooterView().setState(XListView.FooterView.STATE_NO_MORE);
									}
								} else {
									if (page == 1) {
										// Page 1 replaces the whole response object, and later
										// pages append their items to the list inside it. gameList
										// must therefore come from a page-1 result before any
										// later page arrives.
										gameList = response;
									} else {
										gameList.getData()
												.getList()
												.addAll(response.getData()
														.getList());
									}
									adapter.setItems(gameList.getData()
											.getList());
									adapter.notifyDataSetChanged();
									page++;

									// A size that is not a multiple of pageSize means the last page
									// was short, so paging stops.
									if (gameList.getData().getList().size()
											% pageSize != 0) {
										// For example, pages of 10, 10 and 3 give 23 and paging
										// stops here. When the total is an exact multiple of
										// pageSize, paging goes on until onLoadMore finds page
										// past totalPages or a later page comes back empty.
										listView.setPullLoadEnable(false);
										listView.getFooterView().setState(XListView.FooterView.STATE_NO_MORE);
									}
								}
							} else {
								failedOnError(0, obj);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onRefresh() {

	}

	/**
	 * After the last page is merged, page equals totalPages + 1, so this ends paging without
	 * another request. While totalPages is still 0, the first load-more also ends paging.
	 */
	@Override
	public void onLoadMore() {
		if (page > totalPages) {
			listView.setPullLoadEnable(false);
			listView.getFooterView().setState(XListView.FooterView.STATE_NO_MORE);
		} else {
			loadData();
		}
	}

	/**
	 * Maps a state code to the empty view's children: 0 loading, 1 no network, 2 hides the whole
	 * empty view, 3 no data with the game-specific text. Any other code changes nothing, and
	 * nothing happens while emptyView is null.
	 */
	protected void updateEmptyView(int emptyViewState) {
		LogUtil.d("news", "emptyViewState " + emptyViewState);
		if (emptyView != null) {
			View nodate = emptyView.findViewById(ResourceUtil.getViewId(this,
					"no_data"));
			View loading = emptyView.findViewById(ResourceUtil.getViewId(this,
					"loading"));
			View nonet = emptyView.findViewById(
					ResourceUtil.getViewId(this, "no_net"));
			TextView emptyText = (TextView) emptyView.findViewById(
					ResourceUtil.getViewId(this, "tv_empty"));
			if (emptyViewState == 0) {
				LogUtil.i("AFMoreGame", "开始加载");
				emptyView.setVisibility(View.VISIBLE);
				nodate.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
				nonet.setVisibility(View.GONE);
			} else if (emptyViewState == 1) {
				LogUtil.i("AFMoreGame", "加载失败");
				emptyView.setVisibility(View.VISIBLE);
				nodate.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				nonet.setVisibility(View.VISIBLE);
			} else if (emptyViewState == 2) {
				LogUtil.i("AFMoreGame", "开始成功");
				emptyView.setVisibility(View.GONE);
			} else if (emptyViewState == 3) {
				LogUtil.i("AFMoreGame", "没有数据");
				emptyView.setVisibility(View.VISIBLE);
				emptyText.setText(SdkManager.getStringByName("af_game_no_data"));
				loading.setVisibility(View.GONE);
				nonet.setVisibility(View.GONE);
				nodate.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onMyClick(View v) {
		// Shows the loading state and requests the current page again. After a first-page failure
		// this is still page 1.
		updateEmptyView(0);
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the adapter and the receiver registered in onCreate. installReceiver is
		// non-null only if registration ran, so the unregister call is matched.
		if (adapter != null) {
			adapter.unregister();
		}
		if (installReceiver != null) {
			unregisterReceiver(installReceiver);
		}
	}

	private InstallationReceiver installReceiver;

	private void registerInstallReceiver() {
		// The null check keeps the receiver from being registered twice by one activity.
		if (installReceiver == null) {
			installReceiver = new InstallationReceiver();
			IntentFilter filter = new IntentFilter();
			// Package broadcasts carry a package: data URI, so without this scheme the filter
			// would match none of the three actions.
			filter.addDataScheme("package");
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			registerReceiver(installReceiver, filter);
		}
	}
}
