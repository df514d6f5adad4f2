/*
 * Displays the current user's messages in a paged list and reports each newly read message to the
 * server. onCreateView wires an adapter over an empty list and starts loadMessages. loadMessages
 * requests one page, appends the results, and advances page only when the page is non-empty. The
 * empty view's state depends on whether the first page or a later one failed or came back empty.
 * Clicking an unread message lowers the float ball count and sends a read receipt. The receipt is
 * retried every 500 ms through the handler until the server answers code 1, and the message then
 * opens according to its type.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.FloatBallManager;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.adapter.MessageAdapter;
import com.zenvono.pay.entity.MessageItem;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.net.ApiResponseCallback;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.EmptyView;
import com.zenvono.pay.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener, EmptyView.NetErrorClickListener, XListView.IXListViewListener {
	private XListView listView;
	private MessageAdapter adapter;
	private List<MessageItem> messageList;
	/**
	 * Next page to request, starting at 1. It grows only after a non-empty page is appended, so a
	 * failed request asks for the same page again.
	 */
	private int page = 1;
	/**
	 * A returned page with fewer items than this is taken as the last one.
	 */
	private final int pageSize = 5;
	EmptyView emptyView;
    UserInfo account = SdkManager.getInstance().getCurrentUser();//获取当前用户信息
    /**
     * confirmMessageRead reads this field at every attempt, including delayed retries.
     */
    private MessageItem currentMessage;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public String getAnfanTitle() {
		return SdkManager.getStringByName("af_msg_center");
	}

	@Override
	public View onCreateView() {
		View view = getLayoutInflater().inflate(ResourceUtil.getLayoutId(this, "activity_card"), null);
		listView = (XListView) view.findViewById(ResourceUtil.getViewId(this, "anfan_list"));
		listView.setXListViewListener(this);
		emptyView = (EmptyView) view.findViewById(ResourceUtil.getViewId(this, "empty_view"));
		emptyView.setNetErrorListener(this);
		emptyView.setEmptyText(SdkManager.getStringByName("af_msg"));
		listView.setEmptyView(emptyView);
		// Pull-to-refresh is off and onRefresh is empty; only load-more paging runs.
		listView.setPullRefreshEnable(false);
		// State 0 is set before the first request; onLoadMore and onNetErrorClick set it again
		// before reloading.
		emptyView.changeEmptyViewState(0);
		messageList = new ArrayList<MessageItem>();
	    adapter = new MessageAdapter(this, messageList);
        listView.setAdapter(adapter);
        loadMessages();
        return view;
	}
	
	@Override
	protected void bindListener() {
		listView.setOnItemClickListener(this);
	}

	protected void loadMessages() {
		ApiClient.getMessageApi().getMessageList(this, page, pageSize, new ApiResponseCallback(this) {

			@Override
			public void succeedOnResponse(int code, String json) {
				listView.stopLoadMore();
				LogUtil.e(TAG, "消息列表："+json);
				try {
					if (code == 1) {
						List<MessageItem> messageItems = MessageItem.parseList(code, json);
						// With pageSize 5, a page of 3 items is appended, page goes from 1 to 2,
						// and further loading is turned off with the footer set to no-more.
						if (messageItems != null && messageItems.size() > 0) {
							emptyView.changeEmptyViewState(2);
							messageList.addAll(messageItems);
							adapter.notifyDataSetChanged();
							page++;
							if (messageItems.size() < pageSize) {
								listView.setPullLoadEnable(false);
								listView.getFooterView().setState(XListView.FooterView.STATE_NO_MORE);
							}
						} else {
							// An empty result on page 1 sets state 3. On a later page it keeps the
							// list with state 2 and ends paging.
							if (page == 1) {
								emptyView.changeEmptyViewState(3);
							} else {
								emptyView.changeEmptyViewState(2);
								listView.setPullLoadEnable(false);
								listView.getFooterView().setState(XListView.FooterView.STATE_NO_MORE);
							}
						}
					} else {
						// A non-1 code sets state 3 on the first page and marks the footer failed
						// on later pages. page is left unchanged so the next load-more repeats it.
						if (page == 1) {
							emptyView.changeEmptyViewState(3);
						} else {
							listView.getFooterView().setState(XListView.FooterView.STATE_FAILED);
						}
					}
					
					

				} catch (Exception e) {
					// Exceptions from parsing or view updates are only printed, leaving the list
					// as it was after stopLoadMore.
					e.printStackTrace();
				}
			}

			@Override
			public void failedOnError(int errorCode, String msg) {
				LogUtil.i(TAG, "s----没有消息数据");
				if (page == 1) {
					// Only for page 1 does a network check choose between state 3 and state 1.
					if (AppUtil.isNetworkAvailable(MessageActivity.this)) {
						emptyView.changeEmptyViewState(3);
					} else {
						emptyView.changeEmptyViewState(1);
					}
					
				} else {
					listView.getFooterView().setState(XListView.FooterView.STATE_FAILED);
				}
			}

			@Override
			public void beginOnNetWork() {
			}
		});

	}

	
	@Override
	public void onLoadMore() {
		emptyView.changeEmptyViewState(0);
		loadMessages();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are shifted down by one before indexing messageList, so position 1 reads item
		// 0.
		currentMessage = messageList.get(position - 1);
        //显示时如果发现是未读则减少通知数
        if (!currentMessage.isRead()){
            int count = FloatBallManager.getInstance().getMessageCount();
            // The count is decremented only when above zero, so it cannot go negative. The
            // confirmation request is sent for unread messages only.
            if (count > 0){
                FloatBallManager.getInstance().setMessageCount(count - 1);
                FloatBallManager.getInstance().refreshRedPoint();
            }
            confirmMessageRead();
        }
        // The local read flag is set at once, whether or not the server confirms.
        currentMessage.setRead(true);
        messageList.set(position-1,currentMessage);//设置本地消息已读状态

		// Type 1 opens the URL in WebActivity; type 2 passes the content as HTML to
		// MessageDetailsActivity; other types are only marked read.
		if(currentMessage.getType()==1){
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", currentMessage.getUrl());
			intent.putExtra("title", currentMessage.getTitle());
			startActivity(intent);
		}else if(currentMessage.getType()==2){
			Intent intent = new Intent(this, MessageDetailsActivity.class);
			intent.putExtra("html", currentMessage.getContent());
			intent.putExtra("content_title", currentMessage.getTitle());
			startActivity(intent);
		}
        // The adapter is refreshed 500 ms later rather than immediately.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        },500);

	}

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 0xff is acted on; it is the retry message that confirmMessageRead posts on
            // failure.
            if (msg.what == 0xff) {
                confirmMessageRead();
            }
        }
    };
    /**
     * 通知服务器该消息已读，失败时延时重试
     */
    public void confirmMessageRead() {
        if (currentMessage == null) return;
        ApiClient.getMessageApi().markMessageRead(MessageActivity.this, currentMessage.getId(), new RequestCallback() {
            @Override
            public void succeedOnResult(Object o) {
                handleResult((String) o);
            }

            @Override
            public void beginOnNetWork() {

            }

            @Override
            public void failedOnError(int code, String msg) {
                LogUtil.e("MessageActivity","上传服务器通知该消息已读失败,进行轮询处理");
                // A retry is queued only while the activity is available, and each failure queues
                // exactly one more attempt 500 ms later.
                if (activityIsAvailable()) handler.sendEmptyMessageDelayed(0xff, 500);
            }

            // A body that is not JSON, lacks code, or has a code other than 1 counts as a failure
            // and is retried; code 1 clears pending retries.
            public void handleResult(String json) {
                try {
                    JSONObject result = new JSONObject(json);
                    int statusCode = result.getInt("code");
                    LogUtil.e("MessageActivity","上传服务器通知该消息已读成功");

                    if (statusCode == 1) {
                        handler.removeMessages(0xff);
                    } else {
                        failedOnError(0, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    failedOnError(0, "");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending retries are dropped, so no confirmation is sent after the activity is destroyed.
        handler.removeMessages(0xff);

    }

    @Override
	public void onNetErrorClick(View view) {
    	emptyView.changeEmptyViewState(0);
		loadMessages();
	}

}
