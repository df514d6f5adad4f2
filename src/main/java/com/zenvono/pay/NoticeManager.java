/*
 * Loads notices from the server, parses the JSON reply into NoticeEntity objects and presents them
 * one at a time as a text dialog, an image dialog or a web page. The fetch callback stores the
 * list and an iterator over it, and showNotice and the cancel listeners advance that shared
 * iterator. A notice with a nonzero frequency setting is shown only when AppUtil allows a key
 * built from its id, the current date and that setting. currentDialog holds the latest dialog so
 * the cancel listener can be attached to it.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.commonapi.http.DeviceInfo;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.activity.WebActivity;
import com.zenvono.pay.dialog.NoticeDialog;
import com.zenvono.pay.dialog.NoticeImageDialog;
import com.zenvono.pay.entity.NoticeEntity;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.DensityUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.utils.UserIconLoader;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告管理器
 */
public class NoticeManager {

  private static UserInfo currentUser;
  public static NoticeManager instance = new NoticeManager();
  /**
   * Cursor over notices, replaced on every successful fetch and advanced by showNotice and the
   * dialog cancel listeners.
   */
  Iterator<NoticeEntity> noticeIterator;
  private ArrayList<NoticeEntity> notices;
  private Dialog currentDialog;

  private NoticeManager() {
  }

  /**
   * 获取公告管理器
   *
   * @return 公告管理器
   */
  public static NoticeManager getInstance() {
    // Each call also refreshes currentUser from SdkManager before returning the eagerly created
    // instance.
    currentUser = SdkManager.getInstance().getCurrentUser();
    return instance;
  }

  /**
   * 获取公告信息
   *
   * @param context activity
   */
  public void fetchNotices(final Activity context) {

    // On success the raw reply string is parsed and shown; on failure the error is only logged.
    ApiClient.getInstance().requestNoticeList(context, new RequestCallback() {

      @Override
      public void succeedOnResult(Object t) {
        parseNotices((String) t);
      }

      @Override
      public void failedOnError(int err, String errMsg) {
        LogUtil.i("NoticeMgr","获取"+errMsg);
      }

      @Override
      public void beginOnNetWork() {

      }

      public void parseNotices(String responseStr) {
        try {
          JSONObject responseJsonObject = new JSONObject(responseStr);
          // getInt and getString throw JSONException when code, msg or data is absent, which ends
          // parsing in the catch below without showing anything.
          int code = responseJsonObject.getInt("code");
          responseJsonObject.getString("msg");
          String result = responseJsonObject.getString("data");
          // Only code 1 with a non-empty data array goes on to build the list.
          if (code == 1) {
            if (!AppUtil.isEmptyJson(result)) {
              JSONArray noticeArray = new JSONArray(result);
              if (noticeArray.length() > 0) {
                notices = new ArrayList<>();
                for (int i = 0; i < noticeArray.length(); i++) {
                  JSONObject noticeObject = noticeArray.getJSONObject(i);
                  // Entries that NoticeEntity.parse returns as null are skipped; if every entry is
                  // skipped, no notice is shown.
                  final NoticeEntity noticeEntity = NoticeEntity.parse(noticeObject);
                  if (noticeEntity != null) {
                    notices.add(noticeEntity);
                  }
                }
                if (!notices.isEmpty()) {
                  noticeIterator = notices.iterator();
                  // The first notice is shown now; the rest follow through the iterator.
                  showNotice(noticeIterator.next(), context);
                }
              }
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * 显示公告
   *
   * @param noticeEntity 公告实体
   * @param activity     activity
   */
  public void showNotice(final NoticeEntity noticeEntity, final Activity activity) {
    // noticeWay 1 opens a text dialog, 2 an image dialog and 3 a web page; any other value shows
    // nothing. freConfig 0 skips the frequency check.
    int noticeWay = noticeEntity.getNoticeWay();
    int freConfig = noticeEntity.getFreConfig();

    if (freConfig == 0) {
      switch (noticeWay) {
        case 1:
          currentDialog = new NoticeDialog(activity, noticeEntity);
	        // Returning here also skips wiring the cancel listener.
	        if (activity.isFinishing()){
		        return;
	        }
          currentDialog.show();
          break;

        case 2:
          showImageNotice(activity, noticeEntity);
          break;

        case 3:
          openWebNotice(activity, noticeEntity);
          break;
        default:
          break;
      }
    } else {
      // For example, id 12 with freConfig 1 gives the key "12," followed by the current date
      // string and ",1".
      String noticeId = noticeEntity.getId() + "," + AppUtil.currentDateString() + "," + freConfig;
      LogUtil.e("NoticeMgr","n_id:"+noticeId);
      boolean shouldShowNotice = AppUtil.shouldShowNotice(activity, noticeId);
      if (shouldShowNotice) {
        switch (noticeWay) {
          case 1:
            currentDialog = new NoticeDialog(activity, noticeEntity);
	          if (activity.isFinishing()){
		          return;
	          }
            currentDialog.show();
            break;
          case 2:
            showImageNotice(activity, noticeEntity);
            break;
          case 3:
            openWebNotice(activity, noticeEntity);
            break;
          default:
            break;
        }
      } else if (noticeIterator.hasNext()) {
        // A notice that is not allowed is skipped straight to the next one; the return avoids
        // attaching a listener for the skipped notice.
        showNotice(noticeIterator.next(), activity);
        return;
      }
    }
    if (currentDialog != null) {
      // Only cancelling a dialog (text or image) advances to the next notice. Web notices do not
      // set currentDialog.
      currentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override public void onCancel(DialogInterface dialog) {
          if (noticeIterator.hasNext()) {
            showNotice(noticeIterator.next(), activity);
          }
        }
      });
    }
  }

  /**
   * 展示图片公告
   *
   * @param activity
   * @param noticeEntity
   */
  private void showImageNotice(final Activity activity, final NoticeEntity noticeEntity) {
    // Builds an image dialog sized to the screen and shows it only after its image has loaded.
    final ViewGroup viewGroup = (ViewGroup) activity.getLayoutInflater().inflate(ResourceUtil.getLayoutId(activity, "dialog_activity"), null);
    final ImageView ivImage = (ImageView) viewGroup.findViewById(ResourceUtil.getViewId(activity, "iv_main"));
    ImageView ivClose = (ImageView) viewGroup.findViewById(ResourceUtil.getViewId(activity, "iv_close"));

    int imageHeight;
    int imageWidth;

    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      // Landscape takes 75% of the screen height, and portrait takes 90% of the width (for example
      // 972 px on a 1080 px screen); DensityUtil derives the other side.
      imageHeight = (int) (0.75 * DeviceInfo.getScreenHeight(activity));
      imageWidth = DensityUtil.getImageWidth(imageHeight);
    } else {
      imageWidth = (int) (0.9 * DeviceInfo.getScreenWidth(activity));
      imageHeight = DensityUtil.getImageHeight(imageWidth);
    }
    LogUtil.e("NoticeMgr","imageHeight:"+imageHeight);
    LogUtil.e("NoticeMgr","imageWidth:"+imageWidth);
    final NoticeImageDialog noticeImageDialog = new NoticeImageDialog(activity);
    // Assigned before returning to showNotice so the cancel listener there attaches to this
    // dialog.
    currentDialog = noticeImageDialog;
    //设置点击屏幕Dialog不消失
    noticeImageDialog.setCanceledOnTouchOutside(false);
    // Transparent window background, so only the inflated layout is visible.
    noticeImageDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    UserIconLoader.getInstance(activity)
        .displayWithListener(noticeEntity.getImageUrl(), ivImage, imageWidth, imageHeight,
            new UserIconLoader.UserIconLoadListener() {
              @Override
              public void onLoadSuccess() {
              	LogUtil.e("NoticeMgr", "图片加载成功");
	              if (activity.isFinishing()){
		              return;
	              }
                noticeImageDialog.show();
                // The content view is set on the dialog's window after show.
                noticeImageDialog.getWindow().setContentView(viewGroup);
                // Clears the listener on the shared loader instance once this image is displayed.
                UserIconLoader.getInstance(activity).setListener(null);
              }

              @Override
              public void onLoadFailed() {
              }
            });


   // Opens the notice link with its title, then dismisses the dialog. dismiss does not fire the
   // OnCancelListener, so this path does not advance to the next notice.
   ivImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        Intent webIntent = new Intent(activity, WebActivity.class);
        webIntent.putExtra("title",noticeEntity.getTitle());
        webIntent.putExtra("url",noticeEntity.getUrl());
        activity.startActivity(webIntent);
	     if (!activity.isFinishing() && noticeImageDialog.isShowing()) {
		     noticeImageDialog.dismiss();
	     }
      }
    });

    // cancel fires the OnCancelListener set in showNotice, which moves on to the next notice.
    ivClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
		    if (!activity.isFinishing() && noticeImageDialog.isShowing()) {
			    noticeImageDialog.cancel();
      }
      }
    });
  }

  /**
   * Opens the web page at once with no dialog; nothing starts if the activity is finishing.
   */
  private void openWebNotice(Activity activity, NoticeEntity noticeEntity) {

    Intent webNoticeintent = new Intent(activity, WebActivity.class);
    webNoticeintent.putExtra("url",noticeEntity.getUrl());
    webNoticeintent.putExtra("title",noticeEntity.getTitle());
	  if (activity.isFinishing()){
		  return;
	  }
    activity.startActivity(webNoticeintent); //不等用户点击，直接展示网页
  }
}
