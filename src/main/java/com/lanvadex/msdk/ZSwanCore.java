/*
 * Single instance that the game drives: init loads the settings asset into ZsPlatform.init and
 * LoginInfomayi and reports through the TgPlatFormListener, and login and changeAccount show the
 * login dialog, whose result arrives at finishLogin. completeLogin sets onlineUid, which starts a
 * main-thread Handler task that calls GameTimeStatisticUtil.updateOnlineTime every five minutes.
 * onPause saves the time left until the next tick, and onResume reschedules with that remainder
 * and shows the float button again. endSession, used by logout and account change, clears the
 * login fields, stops the counter and removes the button. init must run first, because login, pay
 * and the callbacks use the requestManager and listener it sets.
 */
package com.lanvadex.msdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bravaRa.view.com.RyLoginDialog;
import com.bravaRa.view.com.RyUserInfoRealNameDialog;
import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.core.floatview.view.FloatMenuView;
import com.lanvadex.core.floatview.view.FloatViewManager;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.GameTimeStatisticUtil;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.soldano.report.ReportData;
import com.soldano.wxminpay.activity.MiniProgramPayActivity;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

/**
 * The SDK's entry point: init, login, account change, logout, exit, pay, game events and the
 * host activity's lifecycle. Play time is counted every 5 minutes on the main thread while a
 * user is logged in and the game is in the foreground.
 */
public class ZSwanCore extends BaseZHwanCore {
    /**
     * Five minutes is 300,000 ms.
     */
    private static final long ONLINE_PERIOD = 5 * 60 * 1000;
    /**
     * Created on the first getInstance call without any locking.
     */
    private static ZSwanCore instance;

    private Activity activity;
    private String appKey;
    private TgPlatFormListener listener;
    private RequestManager requestManager;

    /**
     * Bound to the main looper, so onlineTask always runs on the main thread, whichever thread
     * scheduled it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The logged-in uid whose play time is counted; null when no one is logged in. */
    private String onlineUid;
    /**
     * True from an onPause until the next onResume, and set only while a user is logged in.
     */
    private boolean paused;
    /**
     * The SystemClock.uptimeMillis time at which the pending tick is due, set by schedule.
     */
    private long nextTick;
    /**
     * The time that was left until the next tick when onPause stopped the counter; onResume uses
     * it as the delay.
     */
    private long pausedLeft;
    private final Runnable onlineTask = new Runnable() {
        @Override
        public void run() {
            GameTimeStatisticUtil.updateOnlineTime(currentContext(), onlineUid, requestManager);
            // The task reschedules itself, so ticks repeat every five minutes until onPause or
            // stopCounting removes it.
            schedule(ONLINE_PERIOD);
        }
    };

    public static ZSwanCore getInstance() {
        if (instance == null) {
            instance = new ZSwanCore();
        }
        return instance;
    }

    public void init(Activity activity, String appKey, TgPlatFormListener listener) {
        this.activity = activity;
        this.appKey = appKey;
        this.listener = listener;
        // This has to happen before any float button is shown, because showFloatView asks
        // OutilTool for the top activity.
        OutilTool.trackTopActivity(activity);
        Properties properties = OutilTool.readPropertites(activity, OutilString.CONFIG_FILE);
        InitBeanmayi init = new InitBeanmayi(properties);
        ZsPlatform.init = init;
        LoginInfomayi.gameId = init.getGameid();
        LoginInfomayi.channel = init.getchannel();
        LoginInfomayi.plamId = init.getplatform();
        // Empty when the asset has no webUrl entry.
        OutilString.WebViewUrl = properties.getProperty("webUrl", "");
        requestManager = new RequestManager(activity);
        sendLog("init gameId=" + LoginInfomayi.gameId + " channel=" + LoginInfomayi.channel + " platform=" + LoginInfomayi.plamId);
        // An empty gameId, which is also the result of a missing asset, reports failure with code
        // 0; any other value reports 1, with an empty Bundle in both cases.
        if (TextUtils.isEmpty(LoginInfomayi.gameId)) {
            listener.InitCallback(0, new Bundle());
        } else {
            listener.InitCallback(1, new Bundle());
        }
    }

    public void login(Activity activity) {
        sendLog("login");
        // The last argument is false here and true in changeAccount.
        new RyLoginDialog(activity, requestManager, listener, ZsPlatform.init, false).show();
    }

    public void changeAccount(Activity activity) {
        sendLog("changeAccount");
        // The old session ends before the dialog opens, so the old user's counter and button stop
        // even if the dialog is cancelled.
        endSession(activity);
        new RyLoginDialog(activity, requestManager, listener, ZsPlatform.init, true).show();
    }

    /**
     * Called by the login view after it closed itself. A user who must be certified and is not
     * goes through the real-name dialog first.
     */
    public void finishLogin(final Bundle bundle, final boolean changeAccount) {
        String uid = bundle.getString("uid");
        // Uses the same per-uid lookup as updateRedDot, so the real-name dialog is shown only when
        // realNameLimit is 1 and the stored age is AGE_UNAUTHORIZED; a missing key counts as
        // adult.
        int age = currentContext().getSharedPreferences("game_time_data_" + uid, Context.MODE_PRIVATE)
                .getInt("age_certification", GameTimeStatisticUtil.AGE_ADULT);
        sendLog("finishLogin uid=" + uid + " realNameLimit=" + ZsPlatform.realNameLimit + " age=" + age);
        if (ZsPlatform.realNameLimit == 1 && age == GameTimeStatisticUtil.AGE_UNAUTHORIZED) {
            RyUserInfoRealNameDialog dialog = new RyUserInfoRealNameDialog(currentContext(), requestManager, new RealNameSingleListener() {
                @Override
                public void onCallback_sucees(int loginType, Bundle result) {
                    // Login completes only through this success callback; if the dialog closes any
                    // other way, this method sends no login callback.
                    completeLogin(bundle, changeAccount);
                }
            });
            dialog.setNeedCallback(true, 1, 1);
            dialog.show();
        } else {
            completeLogin(bundle, changeAccount);
        }
    }

    private void completeLogin(Bundle bundle, boolean changeAccount) {
        // Setting onlineUid starts the counting: a login at uptime 1,000,000 gives nextTick
        // 1,300,000. The float button is not shown here; onResume shows it only after a pause
        // while a user is logged in.
        onlineUid = bundle.getString("uid");
        // Cleared so that the next onPause records the remaining time.
        paused = false;
        schedule(ONLINE_PERIOD);
        if (changeAccount) {
            listener.ChangeAccountCallback(1, bundle);
        } else {
            listener.LoginCallback(1, bundle);
        }
    }

    public void zhuxiao(Context context) {
        sendLog("zhuxiao");
        endSession(context);
        listener.LoginOutCallback(1, new Bundle());
    }

    private void endSession(Context context) {
        // Clears the static login fields, so later code finds no logged-in user.
        LoginInfomayi.zhognshangUid = "";
        LoginInfomayi.zhognshangToken = "";
        LoginInfomayi.zhognshangAccount = "";
        LoginInfomayi.zhognshangPhone = "";
        stopCounting();
        FloatViewManager.getFloatManager(context).hideFloatView();
    }

    public void exitGame(Activity activity) {
        sendLog("exitGame");
        // With setCancelable(false), neither the back key nor an outside tap dismisses the dialog,
        // so the listener always gets 1 or 0 from one of the two buttons.
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 1 means the user confirmed; actually closing the game is left to the
                        // listener.
                        listener.ExitCallback(1, new Bundle());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.ExitCallback(0, new Bundle());
                    }
                })
                .show();
    }

    public void pay(final Activity activity, final HashMap<String, String> payMap) {
        sendLog("pay " + payMap);
        requestManager.order(payMap, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String response) {
                sendLog("order: " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // A false or missing "status", or a body that does not parse, falls through to
                    // payCallback(0).
                    if (obj.optBoolean("status")) {
                        String order = obj.optString("info");
                        ReportData.saveReportData(activity, payMap, "wxminipay", order);
                        Intent intent = new Intent(activity, MiniProgramPayActivity.class);
                        intent.putExtra("order", order);
                        activity.startActivity(intent);
                        // Seconds since the epoch as text, so 1,234,567,890,123 ms becomes
                        // "1234567890".
                        String time = String.valueOf(System.currentTimeMillis() / 1000);
                        new ReportData().sendReportPay(activity, payMap, "wxminipay", time);
                        // On success this method sends no payCallback.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.payCallback(0, new Bundle());
            }

            @Override
            public void onRequestError(String response) {
                sendLog("order error: " + response);
                listener.payCallback(0, new Bundle());
            }

            @Override
            public void onRequestTimeout(String response) {
                sendLog("order timeout: " + response);
                listener.payCallback(0, new Bundle());
            }
        }, true);
    }

    public void sendInfoAboutGame(String type, HashMap<String, String> info) {
        sendLog("sendInfoAboutGame " + type + " " + info);
        // The callback is null, so the result of this request is not reported.
        requestManager.gameInfo(type, info, null);
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    public TgPlatFormListener getListener() {
        return listener;
    }

    private Context currentContext() {
        Activity top = OutilTool.getTopActivityInstance();
        // Falls back to the activity given to init when no top activity is tracked.
        return top != null ? top : activity;
    }

    private void schedule(long delay) {
        // Removing the task first keeps at most one tick pending.
        handler.removeCallbacks(onlineTask);
        nextTick = SystemClock.uptimeMillis() + delay;
        handler.postDelayed(onlineTask, delay);
    }

    private void stopCounting() {
        handler.removeCallbacks(onlineTask);
        onlineUid = null;
        paused = false;
    }

    public void onStart() {
        sendLog("onStart");
    }

    public void onResume() {
        sendLog("onResume");
        // Only counting that onPause stopped is resumed; without a login or a prior pause, nothing
        // changes, and that includes the float button.
        if (onlineUid != null && paused) {
            paused = false;
            // With nextTick 1,300,000 and a pause at 1,180,000, pausedLeft is 120,000, so the tick
            // fires two minutes after the resume and every five minutes after that.
            schedule(pausedLeft);
            FloatViewManager manager = FloatViewManager.getFloatManager(currentContext());
            manager.showFloatView();
            // The red dot is updated only when the button was really attached, since showFloatView
            // returns early when it finds no activity or content frame.
            if (manager.isShowing()) {
                FloatMenuView.updateRedDot(onlineUid, currentContext());
            }
        }
    }

    public void onPause() {
        sendLog("onPause");
        if (onlineUid != null && !paused) {
            paused = true;
            handler.removeCallbacks(onlineTask);
            // Math.max keeps the delay at 0 or more when the tick was already overdue.
            pausedLeft = Math.max(0, nextTick - SystemClock.uptimeMillis());
        }
        // The button is hidden on every pause, whether or not a user is logged in.
        FloatViewManager.getFloatManager(currentContext()).hideFloatView();
    }

    public void onStop() {
        sendLog("onStop");
    }

    public void onRestart() {
        sendLog("onRestart");
    }

    public void onDestroy() {
        sendLog("onDestroy");
        // Stops the counting and forgets the user, so a later onResume does not restart it until
        // the next login.
        stopCounting();
        FloatViewManager.getFloatManager(currentContext()).hideFloatView();
    }

    public void onNewIntent(Intent intent) {
        sendLog("onNewIntent");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        sendLog("onConfigurationChanged");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        sendLog("onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        sendLog("onWindowFocusChanged " + hasFocus);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        sendLog("onRequestPermissionsResult requestCode=" + requestCode);
    }
}
