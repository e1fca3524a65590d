/*
 * Shows a real-name verification form that collects a name and an ID number for the current
 * account and submits them through the shared RequestManager. onCreate inflates the layout and
 * wires up the views and listeners. show clears both fields and applies the back-button visibility
 * from openType, so setNeedCallback has to be called before show for a new openType to take
 * effect. A successful response stores the adult or minor status in per-uid SharedPreferences and,
 * when enabled, notifies the RealNameSingleListener with loginType and an is_adult flag. The
 * dialog then closes two seconds later, and every message goes through one reusable
 * RyShowActionDialog.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.core.floatview.view.FloatMenuView;
import com.lanvadex.core.floatview.view.FloatViewManager;
import com.lanvadex.means.OutilInfo;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.GameTimeStatisticUtil;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.UserInfo;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.lanvadex.utils.KeyboardUtils;
import com.bravaRa.view.RyWebViewDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RyUserInfoRealNameDialog extends RyComDialog {
    private Context mContext;

    private View rootView;
    /**
     * When true, a successful verification and the close button both report to
     * realNameSingleListener; it is set only through setNeedCallback.
     */
    private boolean isNeedCallback = false;
    /**
     * Account shown in the header; stays empty when neither the login state nor the stored user
     * info has one.
     */
    private String account = "";//username 用户名

    private RyUserTypeWindow userTypeWindow;
    private ImageView ivBack;  //返回
    private ImageView ivClose;  //关闭
    private LinearLayout llType;  //类型按钮
    private TextView tvAccount;  //当前账号
    private TextView tvInterimMeasuresForOnlineGames;  //暂行办法

    private EditText etUserNme;  //真实姓名
    private EditText etIDCard;   //身份证号
    private Button btnSubmit;   //提交按钮

    private RequestManager requestManager;
    /** 1 隐藏返回按钮  2 返回时注销账号 */
    private int openType = 0;
    /** 登录方式，回调时传回 */
    private int loginType = 1;


    //实名回调接口
    private RealNameSingleListener realNameSingleListener;
    private RyShowActionDialog tgShowActionDialog;



    /**
     * A null listener is simply not stored, leaving the field null, which is why every callback
     * site checks for null.
     */
    public RyUserInfoRealNameDialog(Context context, RequestManager requestManager,RealNameSingleListener realNameSingleListener) {
        super(context);
        this.mContext = context;

        this.requestManager = requestManager;

        if (realNameSingleListener != null) {
            this.realNameSingleListener = realNameSingleListener;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources are looked up by name at runtime rather than through generated constants; here
        // that is the dialog style.
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog","style", this.mContext.getPackageName(),this.mContext));

        rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_user_info_realname_dialog","layout", mContext.getPackageName(),this.mContext), null);
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        initView();
        initEvent();
    }

    private void initView() {
        //返回按钮
        ivBack = rootView.findViewById(OutilTool.getIdByName("iv_back","id", mContext.getPackageName(),this.mContext));
        //关闭按钮
        ivClose = rootView.findViewById(OutilTool.getIdByName("iv_close","id", mContext.getPackageName(),this.mContext));
        //暂行办法
        tvInterimMeasuresForOnlineGames = rootView.findViewById(OutilTool.getIdByName("tv_interim_measures_for_online_games","id", mContext.getPackageName(),this.mContext));
        // Html.fromHtml renders the underline and line breaks of the notice; tapping this view
        // opens the web notice wired up in initEvent.
        tvInterimMeasuresForOnlineGames.setText(Html.fromHtml("按照国家新闻出版署发布的<u>《关于防止未成年人沉迷网络游戏的通知》</u>实行网络游戏账号实名注册制度，请使用有效身份证进行实名认证再进入游戏。<br/><br/>*您的身份信息仅用于实名认证，我们不会将此信息用于其他任何场景"));
        //姓名填写框
        etUserNme = rootView.findViewById(OutilTool.getIdByName("et_user_name","id", this.mContext));
        //身份证填写框
        etIDCard = rootView.findViewById(OutilTool.getIdByName("et_user_id_card","id", this.mContext));
        //提交按钮
        btnSubmit = rootView.findViewById(OutilTool.getIdByName("btn_submit","id", this.mContext));
        //当前账号提示
        tvAccount = rootView.findViewById(OutilTool.getIdByName("tv_user_account","id", this.mContext));
        //类型按钮
        llType = rootView.findViewById(OutilTool.getIdByName("ll_user_type","id", this.mContext));
        //传入账号
        if (TextUtils.isEmpty(LoginInfomayi.zhognshangAccount)) {
            // Reached only when the logged-in account is empty; the stored user's account is used
            // if it has one, otherwise account stays empty.
            UserInfo mUser = OutilTool.getUserInfo(mContext);
            if (!TextUtils.isEmpty(mUser.getAccount())) {
                account = mUser.getAccount();
            }
        } else {
            // The account from the current login takes priority over the stored user info.
            account = LoginInfomayi.zhognshangAccount;
        }
        tvAccount.setText(String.format("当前认证账号：%s", account));

        //设置软键盘打开和关闭事件
        KeyboardUtils.setKeyboardOpen(etIDCard);
        KeyboardUtils.setKeyboardOpen(etUserNme);


        // The type picker offers a single ID-card option, so picking it changes nothing; both
        // listener callbacks just dismiss the popup.
        List<String> list = new ArrayList<String>();

        list.add("身份证");

        // Built on the top activity because RyUserTypeWindow casts its context to Activity to read
        // the screen width.
        userTypeWindow = new RyUserTypeWindow(OutilTool.getTopActivityInstance(), list);
        userTypeWindow.clickOutSideClose(true);
        userTypeWindow.setOnChageListListener(new RyUserTypeWindow.onPopListener() {

            @Override
            public void onSucess(View view, int code, String account_name) {
                userTypeWindow.dismiss();
            }

            @Override
            public void onFailed() {
                userTypeWindow.dismiss();
            }

        });
        userTypeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // When the popup closes, the immersive full-screen flags are reapplied to this
                // dialog's window if the config's isFullscreen is "0", which is also the default
                // when the key is missing.
                Properties properties = OutilTool.readPropertites(mContext, OutilString.CONFIG_FILE);
                String isFullscreen = properties.getProperty("isFullscreen", "0");
                if ("0".equals(isFullscreen)) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });
    }

    private void initEvent() {
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                // With openType 2, leaving through the back button also logs the account out,
                // after the dialog is dismissed.
                if (openType == 2) {
                    ZSwanCore.getInstance().zhuxiao(mContext);
                }
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This path reports success with an empty Bundle, so a listener finds no is_adult
                // key here, unlike after a verified submit.
                close();
                if (isNeedCallback && realNameSingleListener != null) {
                    realNameSingleListener.onCallback_sucees(loginType, new Bundle());
                }
            }
        });
        tvInterimMeasuresForOnlineGames.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RyWebViewDialog webViewLoginFrames = new RyWebViewDialog(mContext);

                // The query carries the current login values and the device id; osid and ac are
                // fixed. The full URL is logged through sendLog before the web dialog loads it.
                StringBuilder url = new StringBuilder();
                url.append(OutilString.WebViewUrl);
                url.append("?uid=").append(LoginInfomayi.zhognshangUid);
                url.append("&token=").append(LoginInfomayi.zhognshangToken);
                url.append("&aid=").append(LoginInfomayi.getAid());
                url.append("&cid=").append(LoginInfomayi.channel);
                url.append("&pid=").append(LoginInfomayi.plamId);
                url.append("&pkid=").append(LoginInfomayi.getPkid());
                url.append("&did=").append(new OutilInfo().getZsandroidid(mContext));
                url.append("&gid=").append(LoginInfomayi.gameId);
                url.append("&osid=1");
                url.append("&ac=WalnMethod");

                BaseZHwanCore.sendLog(url.toString());

                webViewLoginFrames.setWebUrl(url.toString(), "网络游戏管理暂行办法");
                webViewLoginFrames.show();
            }
        });
        llType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                userTypeWindow.showAsDropDown(llType);
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                realName();
            }
        });

    }
    /**
     * Only emptiness is checked before sending, so input such as a single space passes, because
     * TextUtils.isEmpty returns false for it.
     */
    private void realName() {
        String p_name = etUserNme.getText().toString();

        if (TextUtils.isEmpty(p_name)) {
            showTost("请输入真实名字");
            return;
        }
        String id_number = etIDCard.getText().toString();

        if (TextUtils.isEmpty(id_number)) {
            showTost("请输入证件号码");
            return;
        }

        changeForNet(p_name, id_number);
    }


    /**
     * openType 1 hides the back button, 2 shows it and logs out on back, and any other value just
     * shows it; loginType is passed back unchanged in every listener callback.
     */
    public void setNeedCallback(boolean isNeedCallback, int mLoginType, int mOpenType) {
        this.isNeedCallback = isNeedCallback;
        this.loginType = mLoginType;
        this.openType = mOpenType;
    }

    /**
     * @param p_name 真实姓名
     * @param id_num  身份证号
     */
    private void changeForNet(final String p_name, final String id_num) {
        try {
            // Expects JSON with a boolean status; on success, info is itself a JSON string holding
            // message, is_adult and, for minors, child_msg.
            requestManager.realname(p_name, id_num, false, new RequestCallBack() {

                @Override
                public void onRequestSuccess(String content) {
                    try {
                        JSONObject mObj = new JSONObject(content);
                        if (mObj.optBoolean("status")) {
                            JSONObject mInfoObj = new JSONObject(mObj.optString("info"));
                            String message = "";
                            if (!TextUtils.isEmpty(mInfoObj.optString("message"))) {
                                // Two spaces separate the server message from the local verdict
                                // text; with message "ok" the toast reads "ok", two spaces, then
                                // the verdict.
                                message = mInfoObj.optString("message") + "  ";
                            }
                            boolean isAdult = false;
                            // Only is_adult equal to 1 counts as adult; a missing or other value
                            // takes the minor branch, which needs child_msg, and a missing
                            // child_msg makes new JSONObject throw into the generic error toast.
                            if (mInfoObj.optInt("is_adult") == 1) {
                                isAdult = true;
                            }
                            // One preferences file per uid keeps each player's age status and
                            // time-limit data apart.
                            SharedPreferences sp = mContext.getSharedPreferences("game_time_data_" + LoginInfomayi.zhognshangUid, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            if (isAdult) {
                                editor.putInt("age_certification", GameTimeStatisticUtil.AGE_ADULT);
                                showTost(message + "你已认证为成年玩家");
                            } else {
                                JSONObject childMsgObj = new JSONObject(mInfoObj.optString("child_msg"));
                                String game_time_limit_alert_message = childMsgObj.optString("msg1");
                                int today_login_time = childMsgObj.optInt("today_login_time");
                                editor.putString("game_time_limit_alert_message", game_time_limit_alert_message);
                                // The minor branch stores the alert text and today_login_time as
                                // game_limit_time before refreshing the player's online time.
                                editor.putInt("game_limit_time", today_login_time);
                                editor.putInt("age_certification", GameTimeStatisticUtil.AGE_MINOR);
                                editor.apply();

                                //同时更新玩家游戏时长
                                GameTimeStatisticUtil.updateOnlineTime(mContext, LoginInfomayi.zhognshangUid,requestManager);

                                showTost(message + "你已认证为未成年玩家");
                            }
                            // For adults this commits the age flag; for minors it applies again
                            // what was already applied above.
                            editor.apply();

                            // The Bundle's is_adult lets the caller tell an adult result from a
                            // minor one.
                            if (isNeedCallback && realNameSingleListener != null) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("is_adult", isAdult);
                                realNameSingleListener.onCallback_sucees(loginType, bundle);
                            }

                            //成功后延时关闭
                            final Timer timer = new Timer();
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    close();
                                    timer.cancel();
                                }
                            };
                            // Closes after 2000 ms so the result message stays readable. Each
                            // success creates its own Timer, ended once it has run.
                            timer.schedule(task, 2000);

                            //更新用户中心红点
                            FloatViewManager manager = FloatViewManager.getFloatManager(mContext);
                            // The red dot is refreshed only while the float menu is showing.
                            if (manager.isShowing()) {
                                FloatMenuView.updateRedDot(LoginInfomayi.zhognshangUid, mContext);
                            }

                            //获取最新年龄情况
                            requestManager.getUserAge(mContext, LoginInfomayi.zhognshangUid);

                        } else {
                            // On status false, info is shown as plain text, or an empty toast if
                            // it is missing.
                            String message = "";
                            if (!TextUtils.isEmpty(mObj.optString("info"))) {
                                message = mObj.optString("info");
                            }
                            showTost(message);
                        }
                    } catch (Exception e) {
                        // Any parse failure ends here, including a body that is not JSON or an
                        // info or child_msg field that is not a JSON object.
                        showTost("返回错误");
                    }
                }

                @Override
                public void onRequestError(String content) {
                    showTost("网络错误");
                }

                @Override
                public void onRequestTimeout(String url) {
                    showTost("网络超时");
                }
            });
        } catch (Exception e) {
            // Catches failures thrown while starting the request itself, separate from the
            // callbacks above.
            showTost("系统出错");
            e.printStackTrace();
        }
    }


    @Override
    public void show() {
        super.show();
        // Cleared on every show so a reopened dialog never shows the previous entry.
        etIDCard.setText("");  //清空身份证号信息
        etUserNme.setText("");  //清空姓名信息
        setOptionVisibility();
    }

    private void setOptionVisibility() {
        if (openType == 1) {
            ivBack.setVisibility(View.GONE);
        } else if (openType == 2) {
            ivBack.setVisibility(View.VISIBLE);
        } else {
            ivBack.setVisibility(View.VISIBLE);
        }

        // The close button is always hidden here, and the back key is blocked, so the user leaves
        // through the back button or a successful submit.
        ivClose.setVisibility(View.GONE);
    }

    /**
     * One action dialog is reused; while it is visible a new message is dropped, so a second toast
     * raised before the first is dismissed never appears.
     */
    public void showTost(String showStr) {
        if (tgShowActionDialog == null) {
            tgShowActionDialog = new RyShowActionDialog(mContext);
        }
        if (!tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText(showStr);
            tgShowActionDialog.setCancelable(false);
        }

    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Only the first back press, with repeat count 0, is consumed; repeated events fall
            // through to the default handling.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
