/*
 * Shows a non-cancelable dialog with scrollable permission text and an underlined continue label.
 * Tapping the label runs the caller's listener and then dismisses the dialog. onCreate applies the
 * theme, inflates the layout and sizes the permission area from the display before wiring the
 * click. show() sets the text each time the dialog appears.
 */
package com.bravaRa.view.com;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;

public class RyPermissionDialog
		extends RyComDialog {
	private View rootView;

	private TextView tvSubmit;

	private TextView tvText;

	private Context mContext;

	private String permissionText;

	private RelativeLayout rlPer;

	private RyPermissionListener listener;

	public RyPermissionDialog(Context context, String permissionText, RyPermissionListener listener) {
		super(context);
		this.mContext = context;
		this.permissionText = permissionText;
		this.listener = listener;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(
				OutilTool.getIdByName("ry_style_dialog", "style", this.mContext.getPackageName(), this.mContext));
		this.rootView = View.inflate(this.mContext,
				OutilTool.getIdByName("ry_landport_permission_dialog", "layout", this.mContext.getPackageName(),
						this.mContext),
				null);
		setContentView(this.rootView);
		initView();
		initEvent();
		setCancelable(false);
	}

	private void initView() {
		this.tvSubmit = this.rootView.findViewById(OutilTool.getIdByName("tv_continue", "id", this.mContext));

		this.tvText = this.rootView.findViewById(OutilTool.getIdByName("tv_text", "id", this.mContext));

		this.rlPer = this.rootView.findViewById(OutilTool.getIdByName("rl_permission", "id", this.mContext));

		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException here.
		WindowManager windowManager = ((Activity) this.mContext).getWindowManager();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		int widthPixels = displayMetrics.widthPixels;
		int heightPixels = displayMetrics.heightPixels;

		// Portrait uses a fifth of the height, so 2000 gives 400. Landscape uses height/2.5
		// truncated, so 1080 gives 432. The cast below assumes rl_permission sits inside a
		// LinearLayout.
		int height = heightPixels / 5;
		BaseZHwanCore.sendLog(widthPixels + "----" + heightPixels);
		// landscape: give the permission area a larger share of the height
		if (widthPixels > heightPixels) {
			height = (int) (heightPixels / 2.5);
		}

		((LinearLayout.LayoutParams) this.rlPer.getLayoutParams()).height = height;

		// Lets long permission text scroll inside the fixed-height area set above.
		this.tvText.setMovementMethod(ScrollingMovementMethod.getInstance());
		// The underline is added to the existing paint flags.
		this.tvSubmit.getPaint().setFlags(this.tvSubmit.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	private void initEvent() {
		this.tvSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The listener may be null; the dialog still dismisses, and any listener runs
				// before the dismissal.
				if (listener != null) {
					listener.onClick(view);
				}
				RyPermissionDialog.this.dismiss();
			}
		});
	}

	public void show() {
		super.show();
		// super.show() runs onCreate on the first show, so tvText exists by this point, and every
		// show picks up the stored permissionText.
		this.tvText.setText(this.permissionText);
	}

	public interface RyPermissionListener {
		void onClick(View view);
	}
}
