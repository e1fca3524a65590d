/*
 * Greets the player after login with the account and uid, then takes itself down after two
 * seconds. It carries the ry_style_dialog style like the SDK dialogs but has no place in their
 * shared showing list.
 */
package com.bravaRa.view.com;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;

/**
 * "欢迎" with the account and uid, gone after 2 s. A plain Dialog, not a RyComDialog, so that
 * RyComDialog.close() does not take it down.
 */
public class RyLoginWelcomeDialog extends Dialog {
	private Context mContext;
	private String account;
	private String uid;

	public RyLoginWelcomeDialog(Context context, String account, String uid) {
		super(context, OutilTool.getIdByName("ry_style_dialog", "style", context));
		this.mContext = context;
		this.account = account;
		this.uid = uid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View rootView = View.inflate(mContext, OutilTool.getIdByName("ry_login_welcome_dialog", "layout", mContext), null);
		setContentView(rootView);
		TextView tvWelcome = rootView.findViewById(OutilTool.getIdByName("tv_welcome", "id", mContext));
		tvWelcome.setText("欢迎 " + account + "（UID：" + uid + "）");
	}

	@Override
	public void show() {
		super.show();
		BaseZHwanCore.sendLog("欢迎 " + account + " uid=" + uid);
		// Each show() posts its own 2000 ms timer on the main looper. The isShowing check makes
		// the timer do nothing when the dialog was already dismissed.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isShowing()) {
					dismiss();
				}
			}
		}, 2000);
	}
}
