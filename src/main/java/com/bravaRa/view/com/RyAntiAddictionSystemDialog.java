/*
 * Warns a player who lacks real-name certification and offers a way to certify. The text comes
 * from the per-uid preferences file game_time_data_<uid>. The certify button opens
 * RyUserInfoRealNameDialog with the same RequestManager and listener. The continue button, shown
 * only when allowed, dismisses this notice alone. Back cannot close it, so without the continue
 * button it stays until a close() takes the SDK dialogs down.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;

/**
 * Non-cancelable notice for an uncertified player: the uid's stored unauthorized message, "前往认证"
 * and, only when canContinue, "继续游戏". It stays under the real-name dialog, whose close() after a
 * certification takes both down.
 */
public class RyAntiAddictionSystemDialog extends RyComDialog {
	private Context mContext;
	private RequestManager mRequestManager;
	private RealNameSingleListener mListener;
	private boolean mCanContinue;
	private String mUid;

	public RyAntiAddictionSystemDialog(Context context, RequestManager requestManager, RealNameSingleListener listener, boolean canContinue, String uid) {
		super(context);
		this.mContext = context;
		this.mRequestManager = requestManager;
		this.mListener = listener;
		this.mCanContinue = canContinue;
		this.mUid = uid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext));
		View rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_anti_addiction_dialog", "layout", mContext), null);
		setContentView(rootView);
		// Blocks back and outside taps; with canContinue false, no button in this dialog dismisses
		// it.
		setCancelable(false);

		// This is the same per-uid file in which RequestManager.getUserAge keeps
		// age_certification. When no message is stored there, the built-in default text is shown.
		String message = mContext.getSharedPreferences("game_time_data_" + mUid, Context.MODE_PRIVATE)
				.getString("game_time_limit_unauthorized_message", "未实名认证前游戏时长将受到控制，请尽快补全实名信息。");
		((TextView) rootView.findViewById(OutilTool.getIdByName("tv_anti_addiction_content", "id", mContext))).setText(message);
		BaseZHwanCore.sendLog("防沉迷提示：" + message);

		Button btnCertify = rootView.findViewById(OutilTool.getIdByName("btn_go_certify", "id", mContext));
		btnCertify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The new dialog opens on top while this one stays showing and stays listed for
				// close().
				new RyUserInfoRealNameDialog(mContext, mRequestManager, mListener).show();
			}
		});
		Button btnContinue = rootView.findViewById(OutilTool.getIdByName("btn_continue_game", "id", mContext));
		btnContinue.setVisibility(mCanContinue ? View.VISIBLE : View.GONE);
		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}
}
