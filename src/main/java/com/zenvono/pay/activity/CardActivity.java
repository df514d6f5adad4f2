/*
 * Shows the current user's cards in a list that grows through load-more, fetching pageSize items
 * per request. loadCards is the single fetch path, called on creation, on load-more and on the
 * empty view's retry. Its callback appends results, advances pageIndex and decides what the empty
 * view and list footer show. Tapping a row opens CardDetailActivity with the chosen card.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.adapter.CardAdapter;
import com.zenvono.pay.entity.CardInfo;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.net.ApiResponseCallback;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.EmptyView;
import com.zenvono.pay.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class CardActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, EmptyView.NetErrorClickListener, XListView.IXListViewListener {
    XListView listView;
    EmptyView emptyView;
    private CardAdapter cardAdapter;
    private List<CardInfo> cardList;
    UserInfo userInfo = SdkManager.getInstance().getCurrentUser();
    /**
     * 1-based number of the next page to fetch; it advances only after a non-empty page, so a
     * failed request retries the same page.
     */
    private int pageIndex = 1;
    private final int pageSize = 5; // 默认每页显示

    @Override
    public String getAnfanTitle() {
        return SdkManager.getStringByName("af_card");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called from BaseActivity.onCreate; the first fetch starts before this returns, and cardList
     * is created just before that call so the callback has a list to append to.
     */
    @Override
    public View onCreateView() {
        View view = getLayoutInflater().inflate(
                ResourceUtil.getLayoutId(this, "activity_card"), null);
        listView = (XListView) view.findViewById(ResourceUtil.getId(this,
                "anfan_list"));
        listView.setXListViewListener(this);

        emptyView = (EmptyView) view.findViewById(ResourceUtil.getId(this,
                "empty_view"));
        emptyView.setEmptyText(getAnfanTitle());
        emptyView.setNetErrorListener(this);
        listView.setEmptyView(emptyView);
        // Only load-more is used; onRefresh is empty.
        listView.setPullRefreshEnable(false);
        // Empty-view state 0 is set before every fetch: here, on load-more and on retry.
        emptyView.changeEmptyViewState(0);

        cardAdapter = new CardAdapter(this);
        listView.setAdapter(cardAdapter);
        listView.setOnItemClickListener(this);

        cardList = new ArrayList<CardInfo>();
        loadCards();
        return view;
    }

    protected void loadCards() {
        ApiClient.getCardClient().getCardList(this, pageIndex, pageSize,
                new ApiResponseCallback(this) {

                    @Override
                    public void succeedOnResponse(int code, String desc) {
                        // Load-more is stopped on every successful response before the body is
                        // examined.
                        listView.stopLoadMore();
                        try {
                            if (code == 1) {
                                List<CardInfo> tempList = CardInfo.parseList(code,
                                        desc);
                                // With 12 cards, pages 1 and 2 each add 5 and pageIndex reaches 3;
                                // page 3 adds 2, fewer than 5, so load-more is turned off and the
                                // footer shows no more. With exactly 10 cards the third page is
                                // empty, and the else branch ends paging instead.
                                if (tempList != null && tempList.size() > 0) {
                                    emptyView
                                            .changeEmptyViewState(2);
                                    cardList.addAll(tempList);
                                    // The adapter is given the whole accumulated list, not just
                                    // the new page.
                                    cardAdapter.setCards(cardList);
                                    pageIndex++;
                                    if (tempList.size() < pageSize) {
                                        listView.setPullLoadEnable(false);
                                        listView.getFooterView()
                                                .setState(XListView.FooterView.STATE_NO_MORE);
                                    }
                                } else {
                                    // An empty first page sets state 3; an empty later page keeps
                                    // the existing rows under state 2 and stops paging.
                                    if (pageIndex == 1) {
                                        emptyView
                                                .changeEmptyViewState(3);
                                    } else {
                                        emptyView.changeEmptyViewState(2);
                                        listView.setPullLoadEnable(false);
                                        listView.getFooterView()
                                                .setState(XListView.FooterView.STATE_NO_MORE);
                                    }
                                }
                            } else {
                                // A code other than 1 on the first page sets state 3; on later
                                // pages the footer shows failure and pageIndex stays, so the next
                                // load-more asks for the same page.
                                if (pageIndex == 1) {
                                    emptyView
                                            .changeEmptyViewState(3);
                                } else {
                                    listView.getFooterView()
                                            .setState(XListView.FooterView.STATE_FAILED);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failedOnError(int statusCode,
                                              String responseString) {
                        LogUtil.i(TAG, "s----没有消息数据");
                        if (pageIndex == 1) {
                            // On the first page the network check picks the state: 3 when a
                            // connection exists, 1 when it does not.
                            if (AppUtil.isNetworkAvailable(CardActivity.this)) {
                                emptyView.changeEmptyViewState(3);
                            } else {
                                emptyView.changeEmptyViewState(1);
                            }
                        } else {
                            listView.getFooterView().setState(
                                    XListView.FooterView.STATE_FAILED);
                        }
                    }

                    @Override
                    public void beginOnNetWork() {
                    }
                });

    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        emptyView.changeEmptyViewState(0);
        loadCards();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (cardList != null && cardList.size() > 0) {
            // position is reduced by one, so list position 1 opens the first card, which is passed
            // under the extra key "CardDetailActivity".
            CardInfo info = cardList.get(position - 1);
            Intent intent = new Intent(CardActivity.this, CardDetailActivity.class);
            intent.putExtra("CardDetailActivity", info);
            startActivity(intent);
        }
    }

    @Override
    public void onNetErrorClick(View v) {
        // Retries from the current pageIndex, which is still 1 when the first page never loaded.
        emptyView.changeEmptyViewState(0);
        loadCards();
    }

    /**
     * Empty overrides, so no extra views are bound and no other clicks are handled.
     */
    @Override
    protected void bindListener() {
    }

    @Override
    protected void onMyClick(View v) {
    }

}
