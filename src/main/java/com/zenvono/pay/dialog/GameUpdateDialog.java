/*
 * Update prompt that, once confirmed, downloads a new package from the given URL, shows percentage
 * progress in place of the buttons, and installs the downloaded file on success. Views are built
 * in onCreate; the progress bar and its label are created in code and added to the content layout
 * only when the download starts. With forceUpdate the cancel button is hidden and the dialog
 * cannot be cancelled, and showing the dialog finishes every tracked activity.
 */
package com.zenvono.pay.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvono.commonapi.http.DeviceInfo;
import com.zenvono.commonapi.http.HttpUtil;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.activity.BaseActivity;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.DensityUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.TitleView;

import java.io.File;

/**
 * 游戏更新对话框
 */
public class GameUpdateDialog extends BaseDialog{
	Context context;
	String url,updateInfo;
	private TitleView titleView;
	boolean forceUpdate;
	
	public GameUpdateDialog(Context context, String url, String updateInfo, boolean forceUpdate) {
		super(context);
		this.context=context;
		this.url=url;
		this.updateInfo = updateInfo;
		this.forceUpdate=forceUpdate;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view=View.inflate(context, ResourceUtil.getLayoutId(context, "dialog_game_update"),null);
		setContentView(view);
		final LinearLayout contentLayout=(LinearLayout) view.findViewById(ResourceUtil.getId(context, "ll_update_content"));
		final TextView updateText=(TextView) view.findViewById(ResourceUtil.getId(context, "tv_update"));
		// The string resource is formatted with the app's label first and the update notes second.
		updateText.setText(String.format(context.getResources().getString(ResourceUtil.getStringId(context, "anfan_update_txt")), context.getApplicationInfo().loadLabel(context.getPackageManager()).toString(),this.updateInfo));
		titleView = (TitleView) view.findViewById(ResourceUtil.getId(context, "title_view"));
		titleView.setTitleText(ResourceUtil.getStringId(context,"af_update_game"));
		titleView.setIvBackGone(true);
		final Button updateButton=(Button) view.findViewById(ResourceUtil.getId(context, "btn_update"));
		final Button cancelButton=(Button) view.findViewById(ResourceUtil.getId(context, "btn_cancel"));
		final ProgressBar progressBar=new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		
		progressBar.setProgressDrawable(context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "af_progressbar_horizontal")));

		// A max of 100 lets the download progress, a percentage, go straight into setProgress.
		progressBar.setMax(100);
		final TextView progressText=new TextView(context);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, DeviceInfo.dp2px(context, 15));
		progressText.setLayoutParams(layoutParams);
		progressText.setGravity(Gravity.CENTER);
		progressText.setTextColor(Color.parseColor("#ff000000"));
		progressText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

		setCanceledOnTouchOutside(false);
		if(forceUpdate){
			cancelButton.setVisibility(View.GONE);
			//不能返回 遮罩层
			setCancelable(false);
		}else{
			setCancelable(true);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A URL that is not http or https makes the button do nothing and leaves the
				// dialog open.
				if(!URLUtil.isNetworkUrl(url))
					return;
					/*===================下载更新========================*/
				updateText.setVisibility(View.GONE);
				 final String progressPrefix = SdkManager.getStringByName("af_update_progress");
				 progressText.setText(progressPrefix+"0%");
				// Disabling the button stops a second tap from starting a parallel download.
				updateButton.setClickable(false);
				HttpUtil.downloadFile(url, new HttpUtil.DownloadListener() {
					@Override
					public void onStart() {
						// Once the download starts, back and cancel are blocked and both buttons
						// are hidden, so the dialog closes only through success or failure.
						setCancelable(false);
						updateButton.setVisibility(View.GONE);
						cancelButton.setVisibility(View.GONE);

						// The label is added before the bar so that it comes first in the layout.
						contentLayout.addView(progressText);
						contentLayout.addView(progressBar);
						DensityUtil.setViewHeight(progressBar, DensityUtil.dp2px(context, 12));
						if(!contentLayout.isShown()){
							contentLayout.setVisibility(View.VISIBLE);
						}
					}
					@Override
					public void onSuccess(File file) {
						// The dialog closes before the install is launched; a failed download also
						// closes it, with no retry.
						dismiss();
						Toast.makeText(context, SdkManager.getStringByName("af_download_succ"), Toast.LENGTH_SHORT).show();
						AppUtil.installApk(context, file);
					}
					@Override
					public void onFailure() {
						dismiss();
						Toast.makeText(context, SdkManager.getStringByName("af_download_failed"), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onProgress(int progress) {
						// For progress 42 the bar shows 42 of 100 and the label reads the prefix
						// followed by 42%.
						progressBar.setProgress(progress);
						progressText.setText(progressPrefix + progress + "%");
					}
				});
			}
		});
	}
	
	@Override
	public void show() {
		// Every BaseActivity is finished as soon as the prompt appears.
		super.show();
		LogUtil.e(getLogTag(), "游戏更新时，所有的页面杀死");
		BaseActivity.finishAll();
	}
}
