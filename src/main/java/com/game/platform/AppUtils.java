/*
 * Reads and writes plain-text clipboard contents through the activity held by PlatformZhangyou,
 * using android.text.ClipboardManager.
 */
package com.game.platform;

import android.content.Context;
import android.text.ClipboardManager;

/**
 * 该类提供最基础的App调用
 */
public class AppUtils {


	public static String getClipText() {
		ClipboardManager clipboard = (ClipboardManager) PlatformZhangyou
				.getGameActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		return clipboard.getText().toString();
	}

	public static void setClipText(final String text) {
		// Writes are posted to the UI thread and any exception is only printed, while getClipText
		// reads on the caller's thread.
		PlatformZhangyou.getGameActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {
					ClipboardManager clipboard = (ClipboardManager) PlatformZhangyou
							.getGameActivity().getSystemService(
									Context.CLIPBOARD_SERVICE);
					clipboard.setText(text);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
