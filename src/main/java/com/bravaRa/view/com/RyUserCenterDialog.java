/*
 * Shows the logged-in account and uid from LoginInfomayi and opens the related dialogs on top of
 * itself. The unread dot follows a flag in the preferences file ry_user_center_msg, stored under a
 * key built from the current uid. Each uid therefore has its own read state, and a new uid starts
 * with the dot shown. The message row passes this dialog to RyUserCenterMsgDialog;
 * upDateUnreadCount sets the flag and hides the dot. Logout takes down every SDK dialog before
 * ZSwanCore.zhuxiao runs.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;

/**
 * The float button's user center: account and uid, and the rows 实名认证, 绑定手机, 消息 (with a dot
 * while the uid's message is unread) and 注销.
 */
public class RyUserCenterDialog extends RyComDialog {
	private Context mContext;
	private RequestManager requestManager;
	private TgPlatFormListener listener;
	private InitBeanmayi init;
	private View ivMsgDot;

	public RyUserCenterDialog(Context context, RequestManager requestManager, TgPlatFormListener listener, InitBeanmayi init) {
		super(context);
		this.mContext = context;
		this.requestManager = requestManager;
		this.listener = listener;
		this.init = init;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext));
		View rootView = View.inflate(mContext, OutilTool.getIdByName("ry_user_center_dialog", "layout", mContext), null);
		setContentView(rootView);
		((TextView) rootView.findViewById(id("tv_user_account"))).setText("账号：" + LoginInfomayi.zhognshangAccount);
		((TextView) rootView.findViewById(id("tv_user_uid"))).setText("UID：" + LoginInfomayi.zhognshangUid);
		ivMsgDot = rootView.findViewById(id("iv_msg_dot"));
		// No stored flag counts as unread, so the dot is visible by default.
		ivMsgDot.setVisibility(messagePrefs().getBoolean(readKey(), false) ? View.GONE : View.VISIBLE);

		rootView.findViewById(id("iv_close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		rootView.findViewById(id("tv_realname")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opened with a null listener, unlike the anti-addiction path, which passes its
				// RealNameSingleListener.
				new RyUserInfoRealNameDialog(mContext, requestManager, null).show();
			}
		});
		rootView.findViewById(id("tv_bind_phone")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new RyBandingPhoneDialog(mContext).show();
			}
		});
		rootView.findViewById(id("ll_msg")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new RyUserCenterMsgDialog(mContext, requestManager, listener, init, RyUserCenterDialog.this).show();
			}
		});
		rootView.findViewById(id("tv_logout")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// close() runs first, so no SDK dialog, this one included, stays up when zhuxiao
				// runs.
				close();
				ZSwanCore.getInstance().zhuxiao(mContext);
			}
		});
	}

	/** Records the uid's message as read and hides the dot. */
	public void upDateUnreadCount() {
		messagePrefs().edit().putBoolean(readKey(), true).apply();
		// ivMsgDot is null until onCreate. The flag is still saved, so a later onCreate hides the
		// dot.
		if (ivMsgDot != null) {
			ivMsgDot.setVisibility(View.GONE);
		}
	}

	private SharedPreferences messagePrefs() {
		return mContext.getSharedPreferences("ry_user_center_msg", Context.MODE_PRIVATE);
	}

	private String readKey() {
		// Read at each call, so the key follows whatever uid LoginInfomayi holds then; for uid 42
		// the key is msg_read_42.
		return "msg_read_" + LoginInfomayi.zhognshangUid;
	}

	private int id(String name) {
		return OutilTool.getIdByName(name, "id", mContext);
	}
}
