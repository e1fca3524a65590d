/*
 * Collects a phone number and an SMS code and sends them through the RequestManager held by
 * ZSwanCore, which is fetched anew for each click. The code button sends its request with an
 * Answer that carries no phone. The bind button sends phone and code with an Answer that carries
 * the phone. In Answer, that difference alone decides whether a successful reply binds and closes
 * or only reports that the code was sent. Every outcome, network errors included, is reported
 * through showMessage.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilInfo;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;

import org.json.JSONObject;

/**
 * Binds a phone to the logged-in account: an SMS code, then bindPhone. Success keeps the phone in
 * LoginInfomayi.zhognshangPhone.
 */
public class RyBandingPhoneDialog extends RyComDialog {
	private Context mContext;
	private EditText etPhone;
	private EditText etCode;

	public RyBandingPhoneDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext));
		View rootView = View.inflate(mContext, OutilTool.getIdByName("ry_banding_phone_dialog", "layout", mContext), null);
		setContentView(rootView);
		etPhone = rootView.findViewById(OutilTool.getIdByName("et_phone", "id", mContext));
		etCode = rootView.findViewById(OutilTool.getIdByName("et_code", "id", mContext));
		rootView.findViewById(OutilTool.getIdByName("iv_close", "id", mContext)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		rootView.findViewById(OutilTool.getIdByName("btn_get_code", "id", mContext)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String phone = etPhone.getText().toString().trim();
				// Only emptiness is checked; no format check is made before the request.
				if (TextUtils.isEmpty(phone)) {
					showMessage("请输入手机号");
					return;
				}
				// The type, device id and find values are passed as they stand. Answer(null) makes
				// even a successful reply only show the sent-code message.
				requestManager().Smcode("", phone, new OutilInfo().getZsandroidid(mContext), "0", new Answer(null), true);
			}
		});
		rootView.findViewById(OutilTool.getIdByName("btn_bind", "id", mContext)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String phone = etPhone.getText().toString().trim();
				String code = etCode.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					showMessage("请输入手机号");
					return;
				}
				if (TextUtils.isEmpty(code)) {
					showMessage("请输入验证码");
					return;
				}
				requestManager().bindPhone(phone, code, new Answer(phone), true);
			}
		});
	}

	private RequestManager requestManager() {
		return ZSwanCore.getInstance().getRequestManager();
	}

	/** Shows the server's answer; with a phone (the bind call) a success also binds and closes. */
	private class Answer implements RequestCallBack {
		private final String phone;

		Answer(String phone) {
			this.phone = phone;
		}

		@Override
		public void onRequestSuccess(String response) {
			try {
				JSONObject obj = new JSONObject(response);
				boolean status = obj.optBoolean("status");
				// A success on the SMS call (phone null) falls to the else branch and shows the
				// sent-code text. A failure shows the server's info field, or 失败 when that field
				// is absent.
				if (status && phone != null) {
					LoginInfomayi.zhognshangPhone = phone;
					dismiss();
					showMessage("绑定成功");
				} else {
					showMessage(status ? "验证码已发送" : obj.optString("info", "失败"));
				}
			} catch (Exception e) {
				// Covers a body that is not JSON, so a malformed reply still leaves the dialog
				// open with a message.
				showMessage("返回错误");
			}
		}

		@Override
		public void onRequestError(String response) {
			showMessage("网络错误");
		}

		@Override
		public void onRequestTimeout(String response) {
			showMessage("网络超时");
		}
	}
}
