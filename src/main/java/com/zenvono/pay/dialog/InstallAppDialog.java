/*
 * Common dialog inviting the user to install an app; confirming opens the configured download URL
 * in a browser, and cancel just closes it.
 */
package com.zenvono.pay.dialog;

import android.content.Context;

import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.SdkManager;
import com.zenvono.pay.inter.ConfirmListener;
import com.zenvono.pay.utils.AppUtil;

public class InstallAppDialog extends CommonDialog {
	/**
	 * Loaded once per class; entries 0 to 2 give the title, cancel and affirm labels.
	 */
	private static String [] installHints=SdkManager.getStringArrayByName("af_install_app");

	public InstallAppDialog(Context context) {
		super(context, installHints[0], installHints[1], installHints[2]);
		setMessageText(getString("install_af_hint_content"));
		setCallback(new ConfirmListener() {
			
			@Override
			public void OnCancelListener() {
				dismiss();
			}
			
			@Override
			public void OnAffirmListener() {
				dismiss();
				AppUtil.openInBrowser(context, SdkConfig.getDownloadUrl());
			}
		});
	}

}
