package com.bravaRa.view.com;

import android.app.Dialog;
import android.content.Context;

import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the SDK dialogs: the ry_style_dialog theme, and a list of the ones showing so that close()
 * can take down the whole SDK window stack, where back or dismiss() only takes down one.
 */
public class RyComDialog extends Dialog {
	private static final List<RyComDialog> showing = new ArrayList<RyComDialog>();
	private RyShowActionDialog messageDialog;

	public RyComDialog(Context context) {
		super(context, OutilTool.getIdByName("ry_style_dialog", "style", context));
	}

	@Override
	public void show() {
		super.show();
		synchronized (showing) {
			if (!showing.contains(this)) {
				showing.add(this);
			}
		}
	}

	@Override
	public void dismiss() {
		synchronized (showing) {
			showing.remove(this);
		}
		super.dismiss();
	}

	/** Dismisses every RyComDialog still showing, this one included. */
	public void close() {
		List<RyComDialog> all;
		synchronized (showing) {
			all = new ArrayList<RyComDialog>(showing);
		}
		for (RyComDialog dialog : all) {
			try {
				dialog.dismiss();
			} catch (RuntimeException e) {
				// a dialog whose window is already gone (its activity ended unseen): just forget it
				BaseZHwanCore.sendLog("close: " + e);
			}
		}
	}

	/** Shows text in this dialog's message dialog, opening it when it is not showing. */
	protected void showMessage(String text) {
		if (messageDialog == null) {
			messageDialog = new RyShowActionDialog(getContext());
		}
		messageDialog.setActionText(text);
		if (!messageDialog.isShowing()) {
			messageDialog.show();
		}
	}
}
