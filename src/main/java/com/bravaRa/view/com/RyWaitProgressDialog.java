/*
 * Blocks the screen while a RequestManager call with showDialog true runs. RequestManager creates
 * and dismisses it on the main thread, and as a RyComDialog it also falls to close().
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lanvadex.means.OutilTool;

/**
 * A spinner and "请稍候..." while a request runs; not cancelable.
 */
public class RyWaitProgressDialog extends RyComDialog {
	private Context mContext;

	public RyWaitProgressDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(View.inflate(mContext, OutilTool.getIdByName("ry_wait_progress_dialog", "layout", mContext), null));
		setCancelable(false);
	}
}
