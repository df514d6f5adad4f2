/*
 * Shows a game's gift packs as a paged list with a header of game details. onCreateView builds the
 * list, empty view and adapter, and initView fires the first page request. The request callback
 * URL-decodes and parses the response, fills the header, merges each page into giftData and hands
 * a de-duplicated copy to the adapter. The page field is shared state: success and failure paths
 * both test page == 1 to choose between empty-view states and footer states. Load-more and the
 * empty view's retry click both call loadGiftList again.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvono.commonapi.CommonApi;
import com.zenvono.pay.adapter.GiftListAdapter;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.entity.GiftEntity;
import com.zenvono.pay.entity.GiftListResult;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.GiftActionListener;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.ImageDownloader;
import com.zenvono.pay.view.EmptyView;
import com.zenvono.pay.view.XListView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * description：游戏礼包界面
 */
 
public class GameGiftBagActivity extends BaseActivity implements GiftActionListener,
		EmptyView.NetErrorClickListener,XListView.IXListViewListener {

	// 网络请求的参考数据 ：起始页码，以及各网络请求的数据
	int page = 1;// 当前页
	/**
	 * Used both as the request size and, in the success callback, to detect the last page from the
	 * remainder of the loaded count.
	 */
	int pageSize = 5;// 每页显示数量
	UserInfo userInfo = SdkManager.getInstance().getCurrentUser();

	// 视图元素
	EmptyView emptyView;// 空视图

	private XListView listView;// 上拉控件
	// adapter及数据
	private GiftListAdapter adapter;// 适配器
	/**
	 * Replaced by the first page's result and appended to by later pages; it keeps the raw list,
	 * duplicates included.
	 */
	private GiftListResult giftData;// 列表数据 注意 需要先新建一个GiftListResult.
	private List<String> receivedCodes;// 已领礼包码数据
	/**
	 * Static, so the value from the latest response's totalCount outlives this activity instance.
	 */
	private static int giftTotal;// 全局缓存礼包总数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getAnfanTitle() {
		return SdkManager.getStringByName("af_gift");
	}

	@Override
	public View onCreateView() {
		ViewGroup viewGroup = (ViewGroup) inflateViewByXML("activity_gift_tab");
		giftData = new GiftListResult();
		receivedCodes = new ArrayList<String>();
		// 初始化控件
		initView(viewGroup);

		return viewGroup;
	}

	/**
	 * description:初始化控件
	 */
	private void initView(View view) {
		listView = (XListView) view.findViewById(ResourceUtil.getId(this, "anfan_list"));
		listView.setXListViewListener(this);

		emptyView = (EmptyView) view.findViewById(ResourceUtil.getId(this, "empty_view"));
		listView.setEmptyView(emptyView);
		emptyView.setEmptyText(getAnfanTitle());
		// Pull-to-refresh stays off, which matches the empty onRefresh.
		listView.setPullRefreshEnable(false);
		emptyView.setNetErrorListener(this);
        //初始化加载状态
		emptyView.changeEmptyViewState(0);
		// 初始化适配器
		adapter = new GiftListAdapter(this, this);
		listView.setAdapter(adapter);

		loadGiftList();
	}

	/**
	 * Expects result.data to be non-null; the only caller checks that before calling.
	 */
	private void showGameInfo(GiftListResult result) {
		ImageView icon = (ImageView) findViewById(ResourceUtil.getId(this, "icon"));
		if (result != null){
			GiftListResult.GameInfo gameInfo=result.data.gameInfo;
			ImageDownloader.getInstance(this).display(gameInfo.iconUrl, icon);
			((TextView) findViewById(ResourceUtil.getId(this, "tv_name")))
					.setText(gameInfo.name);

			String todayAddText = String.format(Locale.ENGLISH, SdkManager.getStringByName("af_gift_today_add_num"),
					result.data.todayAddNum);
			// Colors from just after the first colon to the end. For a formatted "Today:3",
			// indexOf gives 5, so characters 6 to 7 ("3") are colored; with no colon indexOf gives
			// -1 and the whole text is colored.
			int start = todayAddText.indexOf(":") + 1;
			int end = todayAddText.length();
			((TextView) findViewById(ResourceUtil.getId(this, "tv_update")))
					.setText(highlightText(todayAddText, start, end));

			String giftNumText = String
					.format(Locale.ENGLISH, SdkManager.getStringByName("af_gift_num"), result.data.giftNum);
			int giftNumStart = giftNumText.indexOf(":") + 1;
			int giftNumEnd = giftNumText.length();
			((TextView) findViewById(ResourceUtil.getId(this, "tv_total")))
					.setText(highlightText(giftNumText, giftNumStart, giftNumEnd));
		}
	}

	/**
	 * description：礼包列表网络请求
	 */
	protected void loadGiftList() {
		CommonApi.getInstance().getGiftList(this, page, pageSize,
				new com.zenvono.pay.net.ApiResponseCallback(this) {
					@Override
					public void succeedOnResponse(int code, String response) {
						listView.stopLoadMore();
						LogUtil.e(TAG, "礼包数据为：" + response);
						try {
							// A decode or parse exception lands in the catch below and is handled
							// like a network failure.
							String decoded = URLDecoder.decode(response, "UTF-8");
							LogUtil.i(TAG, "obj----" + decoded);
							GiftListResult newInfo = GiftListResult
									.parse(code, decoded);

							if (newInfo != null ) {
								if(newInfo.data != null ){
									giftTotal = newInfo.data.totalCount;

								showGameInfo(newInfo);

								// 如果网络请求正确有数据返回
								if (newInfo.data.giftList != null && newInfo.data.giftList.size() > 0){
									// Page 1 resets the data, so a retry after a first-page
									// failure starts clean.
									if (page == 1) {
										// 第一次请求需要重置容
										giftData = newInfo;
									} else {
										giftData.data.giftList.addAll(newInfo.data.giftList);
									}

									// 过滤列表用于数据展示
									List<GiftEntity> giftList = removeDuplicates(giftData);
									adapter.setGifts(giftList);
									// The page advances only when a non-empty page arrives, so an
									// empty or failed page is requested again next time.
									page++;
									// 没有更多数据
									if (giftData.data.giftList.size() % pageSize != 0) {
										listView.setPullLoadEnable(false);
										listView.getFooterView().setState(XListView.FooterView.STATE_NO_MORE);
									}
								} else {
									// 请求成功但没有数据
									if (page == 1) {
										emptyView
												.changeEmptyViewState(3);
									} else {
										emptyView
												.changeEmptyViewState(2);
										listView.setPullLoadEnable(false);
										listView.getFooterView().setState(XListView.FooterView.STATE_NO_MORE);
									}
								}
								}
							} else {
								// 出现返回情况，有可能是返回错误码,出现情况和网络出错时一样
								// 如果是首次加载失败
								this.failedOnError(0, response);

							}

						} catch (Exception ex) {
							ex.printStackTrace();
							this.failedOnError(0, response);
						}
					}

					@Override
					public void failedOnError(int errcode, String errdesc) {
						LogUtil.i(TAG, "error----" + errdesc);
						// page == 1 means nothing is on screen yet, so the empty view reports the
						// error; after that the loaded rows stay and only the footer shows
						// failure.
						if (page == 1) {
							if (AppUtil.isNetworkAvailable(GameGiftBagActivity.this)) {
								// 有网络但请求失败，显示重试
								emptyView
										.changeEmptyViewState(3);
							} else {
								// 没有联网
								emptyView
										.changeEmptyViewState(1);
							}
						} else {
							// 显示底部加载失败的文字
							listView.getFooterView().setState(XListView.FooterView.STATE_FAILED);
						}
					}

					@Override
					public void beginOnNetWork() {
					}
				});
	}

	/**
	 * description:上拉加载
	 */
	@Override
	public void onLoadMore() {
		// Load-more also resets the empty view to its loading state before requesting.
		emptyView.changeEmptyViewState(0);
		loadGiftList();
	}

	/**
	 * description:针对指定字符串 改变颜色
	 */
	public SpannableStringBuilder highlightText(String s, int start, int end) {
		// 自定义颜色 橘色
		int color = Color.parseColor("#f95903");
		// s文本 start指定文本的开始下标 end指定文本的结束下标
		SpannableStringBuilder ssb = new SpannableStringBuilder(s);
		// 设置文本的颜色
		ssb.setSpan(new ForegroundColorSpan(color), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge of the span uncolored.
		return ssb;
	}

	/**
	 * description:联网之后的数据回调
	 * 礼包领取回调
	 */
	@Override
	public void onGiftChanged(GiftEntity giftInfo) {
		LogUtil.e("GameGiftBagActivity", "需要刷新的数据:" + giftInfo.toString());
		if (giftInfo != null) {
			// This flags the GiftEntity object passed in. If it is the same instance the adapter
			// holds, notifying is enough to redraw it.
			giftInfo.received=true;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * description:空视图刷新加载
	 */
	@Override
	public void onNetErrorClick(View v) {
		// Retry uses the current page, which is still 1 if the first load failed.
		emptyView.changeEmptyViewState(0);
		loadGiftList();

	}

	@Override
	protected void bindListener() {

	}

	@Override
	protected void onMyClick(View v) {

	}

	/**
	 * description：因为礼包列表可能会出现重复的情况，需要过滤掉
	 */
	private List<GiftEntity> removeDuplicates(GiftListResult result) {

		// 在副本上过滤：已收到的列表保持原样，按它的条数判断是否还有下一页
		List<GiftEntity> giftList = new ArrayList<GiftEntity>(result.data.giftList);
		// Keeps the first entry for each id. The inner loop runs backward so removing index j
		// never shifts entries not yet checked. Example ids [7,3,7,7]: i=0 removes indexes 3 and
		// 2, giving [7,3].
		for (int i = 0; i < giftList.size() - 1; i++) {
			for (int j = giftList.size() - 1; j > i; j--) {
				if (giftList.get(j).id == giftList.get(i).id) {
					giftList.remove(j);
				}
			}
		}

		return giftList;
	}

	@Override
	public void onRefresh() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On this result code the list is only redrawn from data already held, with no new
		// request.
		if (resultCode == 155) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The window is shown on resume and hidden on pause, so it is never visible while paused.
		setVisible(true);
	}

	@Override
	protected void onPause() {
		super.onPause();

		setVisible(false);
	}
}
