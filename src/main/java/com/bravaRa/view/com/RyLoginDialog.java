/*
 * Validates the form locally, then hands each action to RyLoginPresenter. The presenter reports
 * back through the RyLoginView methods: setOnfailture for every message, and the two success
 * methods for a finished login or registration. Account and code are trimmed, but the password is
 * used exactly as typed. The login and recovery paths pass it through OutilTool.encryptByPublic
 * first. The changeAccount flag given at construction travels into finishLogin and decides whether
 * closing answers the switch-account callback.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bravaRa.view.imview.RyLoginView;
import com.bravaRa.view.presenter.RyLoginPresenter;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;

/**
 * The login view: account or phone, password and SMS code; 登录, 注册, 获取验证码, 手机注册 and 找回密码
 * go through RyLoginPresenter. A success dismisses this dialog alone, leaving up the anti-addiction
 * dialogs the login has just shown, and hands the bundle to ZSwanCore.
 */
public class RyLoginDialog extends RyComDialog implements RyLoginView {
	private Context mContext;
	private RequestManager requestManager;
	private TgPlatFormListener listener;
	private InitBeanmayi init;
	private boolean changeAccount;
	private RyLoginPresenter presenter;
	private EditText etAccount;
	private EditText etPassword;
	private EditText etCode;

	public RyLoginDialog(Context context, RequestManager requestManager, TgPlatFormListener listener, InitBeanmayi init, boolean changeAccount) {
		super(context);
		this.mContext = context;
		this.requestManager = requestManager;
		this.listener = listener;
		this.init = init;
		this.changeAccount = changeAccount;
		this.presenter = new RyLoginPresenter(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext));
		View rootView = View.inflate(mContext, OutilTool.getIdByName("ry_login_dialog", "layout", mContext), null);
		setContentView(rootView);
		// Back does not dismiss the login; the close icon does.
		setCancelable(false);
		etAccount = rootView.findViewById(id("et_account"));
		etPassword = rootView.findViewById(id("et_password"));
		etCode = rootView.findViewById(id("et_code"));

		rootView.findViewById(id("iv_close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// close() takes down every SDK dialog showing, not just this one. Only when the
				// dialog was opened for a change of account is the listener then told, with code 0
				// and an empty Bundle.
				close();
				if (changeAccount) {
					listener.ChangeAccountCallback(0, new Bundle());
				}
			}
		});
		rootView.findViewById(id("btn_login")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The || stops at the first empty field, so with both fields empty only the
				// account prompt appears and no request is sent.
				if (missing(account(), "请输入账号或手机号") || missing(password(), "请输入密码")) {
					return;
				}
				presenter.loginAccount(mContext, requestManager, account(), OutilTool.encryptByPublic(password()), init, listener);
			}
		});
		rootView.findViewById(id("btn_register")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (missing(account(), "请输入账号") || missing(password(), "请输入密码")) {
					return;
				}
				presenter.registerAccount(mContext, requestManager, listener, account(), password(), true, init);
			}
		});
		rootView.findViewById(id("btn_get_code")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (missing(account(), "请输入手机号")) {
					return;
				}
				// The "0" is passed through to the presenter as given. Only the account field,
				// used here as the phone number, is required.
				presenter.getComfirmCode("0", requestManager, account(), mContext);
			}
		});
		rootView.findViewById(id("btn_phone_register")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (missing(account(), "请输入手机号") || missing(password(), "请输入密码") || missing(code(), "请输入验证码")) {
					return;
				}
				// This is the same presenter method as the account registration, but this overload
				// takes the SMS code in place of the boolean.
				presenter.registerAccount(mContext, requestManager, listener, account(), password(), code(), init);
			}
		});
		rootView.findViewById(id("btn_find_pwd")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Fields are checked in the order phone, code, new password, so the first missing
				// one is the one reported.
				if (missing(account(), "请输入手机号") || missing(code(), "请输入验证码") || missing(password(), "请输入新密码")) {
					return;
				}
				presenter.findPWD(mContext, requestManager, listener, account(), code(), OutilTool.encryptByPublic(password()));
			}
		});
	}

	@Override
	public void setOnfailture(int code, String msg) {
		// codes 5 (code sent) and 6 (password changed) are successes and come this way too
		BaseZHwanCore.sendLog("login view " + code + ": " + msg);
		showMessage(msg);
	}

	@Override
	public void registOnsuccess(TgPlatFormListener loginListener, Bundle bundle) {
		dismiss();
		ZSwanCore.getInstance().finishLogin(bundle, changeAccount);
	}

	@Override
	public void loginOnsuccess(TgPlatFormListener loginListener, Bundle bundle) {
		dismiss();
		ZSwanCore.getInstance().finishLogin(bundle, changeAccount);
	}

	/**
	 * Shows the prompt and returns true when value is null or empty. Callers chain it with ||, so
	 * at most one prompt is shown per click.
	 */
	private boolean missing(String value, String message) {
		if (TextUtils.isEmpty(value)) {
			showMessage(message);
			return true;
		}
		return false;
	}

	private String account() {
		return etAccount.getText().toString().trim();
	}

	private String password() {
		// Not trimmed, unlike account and code, so leading or trailing spaces are part of the
		// password.
		return etPassword.getText().toString();
	}

	private String code() {
		return etCode.getText().toString().trim();
	}

	/**
	 * Resource ids are looked up by name at run time through OutilTool, in the id type.
	 */
	private int id(String name) {
		return OutilTool.getIdByName(name, "id", mContext);
	}
}
