/*
 * Shows a non-cancelable time-limit notice whose text depends on the age certification stored in
 * per-uid SharedPreferences, and then either calls ZSwanCore.getInstance().zhuxiao or opens
 * RyAntiAddictionSystemDialog. The constructors set mShouldLogout and mRemainingMinutes. onCreate
 * inflates the layout, then initView fills the text and initEvent wires the outcome. The same
 * outcome runs from the confirm button or, when mRemainingMinutes is 0, from a Timer after 10
 * seconds. Both paths cancel that shared Timer first, so pressing the button stops the pending
 * timeout.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.GameTimeStatisticUtil;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class RyGameTimeLimitDialog extends RyComDialog {
	private View rootView;
	private TextView tvLimitContent;
	private Button btnLimitConfirm;
	private Context mContext;
	/**
	 * When true, both the button and the timeout call zhuxiao instead of opening the
	 * anti-addiction dialog.
	 */
	private boolean mShouldLogout;
	/**
	 * Minutes left today. A value of 0 selects the stored unauthorized message, the 10 second
	 * auto-timeout and a false flag for RyAntiAddictionSystemDialog. A positive value builds the
	 * countdown text and relabels the button.
	 */
	private int mRemainingMinutes = 0;
	private RequestManager mRequestManager;
	/**
	 * Created on first use and then reused, so a second trigger reshows the same instance rather
	 * than stacking a new one.
	 */
	private RyAntiAddictionSystemDialog mRyAntiAddictionSystemDialog;
	private String mUid;

	public RyGameTimeLimitDialog(Context context, RequestManager requestManager, int remainingMinutes, String uid) {
		super(context);
		this.mContext = context;
		this.mRequestManager = requestManager;
		this.mShouldLogout = false;
		this.mRemainingMinutes = remainingMinutes;
		this.mUid=uid;
	}

	/**
	 * Always leaves mRemainingMinutes at 0, so a dialog built this way schedules the 10 second
	 * timeout.
	 */
	public RyGameTimeLimitDialog(Context context, RequestManager requestManager, boolean shouldLogout, String  uid) {
		super(context);
		this.mContext = context;
		this.mRequestManager = requestManager;
		this.mShouldLogout = shouldLogout;
		this.mUid=uid;
		mRemainingMinutes = 0;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext.getPackageName(), mContext));
		rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_game_time_limit_dialog", "layout", mContext.getPackageName(), mContext), null);
		setContentView(rootView);
		// Not cancelable, so back presses and outside taps cannot skip the logout or verification
		// step that follows.
		setCancelable(false);
		initView();
		initEvent();
	}


	private void initView() {
		tvLimitContent = rootView.findViewById(OutilTool.getIdByName("tv_limit_content", "id", mContext.getPackageName(), mContext));
		btnLimitConfirm = rootView.findViewById(OutilTool.getIdByName("btn_limit_confirm", "id", mContext.getPackageName(), mContext));
		// Preferences are keyed by uid, so each account reads its own age certification and
		// messages.
		SharedPreferences sharedPReferences = mContext.getSharedPreferences("game_time_data_"+mUid, Context.MODE_PRIVATE);
		// The adult default matches neither branch, so the layout's own text and button label
		// stay and nothing is logged.
		int age = sharedPReferences.getInt("age_certification",GameTimeStatisticUtil.AGE_ADULT);
		if (age == GameTimeStatisticUtil.AGE_MINOR) {
			String alertMessage = sharedPReferences.getString("game_time_limit_alert_message", "游戏时长已超过限制，请合理安排时间。");
			tvLimitContent.setText(alertMessage);
			BaseZHwanCore.sendLog("未成年游戏时长限制提示："+alertMessage);
		}else if (age == GameTimeStatisticUtil.AGE_UNAUTHORIZED) {
			String alertMessage;
			// With 0 minutes the text comes from preferences, with a built-in fallback. Otherwise
			// the text is assembled around the count, so 25 yields "还有 25 分钟。" and the button
			// reads "前往认证".
			if (mRemainingMinutes == 0) {
				alertMessage = sharedPReferences.getString("game_time_limit_unauthorized_message", "未实名认证前游戏时长将受到控制，请尽快补全实名信息。");
			} else {
				alertMessage = "按照国家新闻出版局实行的网络游戏账号实名注册制度，" +
						"邀请您进行实名认证，实名认证后将不再" +
						"受游戏时长限制！\n\n" +
						"温馨提示：今日剩余游戏时间还有 " + mRemainingMinutes +
						" 分钟。";
				btnLimitConfirm.setText("前往认证");
			}
			tvLimitContent.setText(alertMessage);
			BaseZHwanCore.sendLog("未认证游戏时长限制提示："+alertMessage);
		}


	}

	private void initEvent() {
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's background thread, so the follow-up UI work is posted to the
				// top activity's UI thread. requireNonNull throws if there is no top activity.
				timer.cancel();
				dismiss();
				if(mShouldLogout){
					Objects.requireNonNull(OutilTool.getTopActivityInstance()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ZSwanCore.getInstance().zhuxiao(mContext);
						}
					});
				}else {
					Objects.requireNonNull(OutilTool.getTopActivityInstance()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mRyAntiAddictionSystemDialog == null) {
								// The timeout path always passes false here; it only runs when
								// mRemainingMinutes is 0.
								mRyAntiAddictionSystemDialog = new RyAntiAddictionSystemDialog(mContext, mRequestManager, null, false,mUid);
							}
							if (!mRyAntiAddictionSystemDialog.isShowing()) {
								mRyAntiAddictionSystemDialog.show();
							}
						}
					});
				}
			}
		};
		// Only the zero-minute case advances on its own; with minutes left, the dialog stays until
		// the button is pressed.
		if(mRemainingMinutes==0)
			timer.schedule(task, 10000);
		btnLimitConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancelling first keeps the pending timeout from firing a second logout or dialog
				// after the user has already chosen.
				timer.cancel();
				dismiss();
				if(mShouldLogout){
					ZSwanCore.getInstance().zhuxiao(mContext);
				}else {
					// The fourth constructor argument is true only when minutes remain: 25 minutes
					// gives true and 0 gives false.
					if (mRyAntiAddictionSystemDialog == null) {
						//待认证
						if (mRemainingMinutes == 0)
							mRyAntiAddictionSystemDialog = new RyAntiAddictionSystemDialog(mContext, mRequestManager, null, false,mUid);
						else
							mRyAntiAddictionSystemDialog = new RyAntiAddictionSystemDialog(mContext, mRequestManager, null, true,mUid);
					}
					if (!mRyAntiAddictionSystemDialog.isShowing()) {
						mRyAntiAddictionSystemDialog.show();
					}
				}
			}
		});
	}

}
