/*
 * Tracks play time for the anti-addiction rules, keeping all state per user in a SharedPreferences
 * file named game_time_data_ plus the uid. recordGameLimitInfo reads a server response, stores its
 * messages, switch, age class and limits, resets counters for a new day or tourist period, and may
 * show a limit or verification dialog. updateOnlineTime is called repeatedly afterwards, adds 5 to
 * the minor's daily count or the tourist's count while the day or period is current, and shows
 * limit or warning dialogs as limits are reached. It changes nothing until recordGameLimitInfo has
 * turned the switch on for that uid.
 */
package com.lanvadex.msdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.lanvadex.core.RequestManager;
import com.lanvadex.core.floatview.view.FloatMenuView;
import com.lanvadex.core.floatview.view.FloatViewManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.bravaRa.view.com.RyAntiAddictionSystemDialog;
import com.bravaRa.view.com.RyGameTimeLimitDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GameTimeStatisticUtil {
    /**
     * Shared by both methods; each trigger replaces it with a newly built dialog, so the isShowing
     * check after it runs on that new dialog.
     */
    private static RyGameTimeLimitDialog gameTimeLimitDialog;
    //实名认证情况：0表示未实名，1表示未成年人，2表示成年人
    public static final int AGE_UNAUTHORIZED = 0;
    /**
     * Stored under age_certification; updateOnlineTime counts time only for AGE_MINOR and
     * AGE_UNAUTHORIZED, and treats a missing value as AGE_ADULT.
     */
    public static final int AGE_MINOR = 1;
    public static final int AGE_ADULT = 2;

    //用于存储防沉迷设置JSON对象数据到SharedPreferences的方法
    public static void recordGameLimitInfo(JSONObject response, String uid, Context context, RequestManager requestManager) {
        // Stores the server's anti-addiction settings for uid and shows any dialog they call for.
        // If msg, msg1 or msg2 is missing, a JSONException is thrown before apply(), so nothing is
        // saved; if an int field read with getInt is missing, only the messages are saved. Either
        // way the float view is not shown.
        try {
            //从入参中获取msg1、msg2、msg3字段，并放入SharedPreferences中
            JSONObject responseMsg = response.getJSONObject("msg");
            String gameTimeLimitMessage = responseMsg.getString("msg1");
            String gameTimeUnauthorizedMessage = responseMsg.getString("msg2");
            // The same per-uid file is read by updateOnlineTime, so both methods must keep these
            // key names in step.
            SharedPreferences preferences = context.getSharedPreferences("game_time_data_" + uid, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("game_time_limit_alert_message", gameTimeLimitMessage);
            editor.putString("game_time_limit_unauthorized_message", gameTimeUnauthorizedMessage);
            Log.v("===zss===", response.toString());
            String touristToastMessage = responseMsg.optString("msg3");
            // optString gives an empty string when msg3 is absent, which selects the welcome text
            // built from the account name.
            if (TextUtils.isEmpty(touristToastMessage)) {
                touristToastMessage = "欢迎" + LoginInfomayi.zhognshangAccount + "进入游戏，祝您游戏愉快！";
            }
            //游客时弹窗的信息
            editor.putString("tourist_toast_message", touristToastMessage);
            // The messages are saved before any dialog below is built, as the dialogs read them.
            editor.apply();

            //判断防沉迷系统开关是否打开
            if (response.getInt("is_ext") == 1) {
                //若防沉迷系统开关关闭，则关闭防沉迷，并将其他存储在SharedPreferences中的防沉迷数据全部remove掉
                editor.putBoolean("anti_addiction_system_enable", false);
                // Dropping these keys discards all counters and limits, so if the switch is turned
                // on again, minors and tourists start from empty dates and zero time.
                editor.remove("login_date");
                editor.remove("game_time");
                editor.remove("game_limit_time");
                editor.remove("tourist_payable");
                editor.remove("tourist_game_days_limit");
                editor.remove("tourist_game_time_limit");
                editor.remove("tourist_first_login_date");
                editor.remove("tourist_game_time");
                //根据是否实名认证，将用户实名状态存入SharedPreferences
                if (response.getInt("is_realname") == 0) {
                    // With the switch off, any is_realname other than 0 is recorded as adult;
                    // nothing is counted for either class because updateOnlineTime checks the
                    // switch first.
                    editor.putInt("age_certification", GameTimeStatisticUtil.AGE_UNAUTHORIZED);
                } else {
                    editor.putInt("age_certification", GameTimeStatisticUtil.AGE_ADULT);
                }
            } else {
                //若防沉迷系统开关打开，将防沉迷开关状态打开存入SharedPreferences
                editor.putBoolean("anti_addiction_system_enable", true);

                //判断status字段
                if (response.getInt("status") == 1) {
                    //获取当前的日期
                    Date todayDate = new Date(System.currentTimeMillis());
                    // Dates are stored as yyyy-MM-dd strings in the device's default time zone, so
                    // string equality means the same calendar day and daysBetween can parse them
                    // back.
                    SimpleDateFormat todayDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String todayDateStr = todayDateFormat.format(todayDate);

                    //判断是否实名认证
                    if (response.getInt("is_realname") == 1) {
                        //对于实名过的未成年用户
                        //获取关键判断值：登录日期、已游戏时长、当天允许游戏时长
                        String loginDate = preferences.getString("login_date", "");
                        int gameTime = preferences.getInt("game_time", 0);
                        // today_login_time is the day's allowance, saved below as game_limit_time
                        // for updateOnlineTime to compare against.
                        int gameLimitTime = response.getInt("today_login_time");

                        BaseZHwanCore.sendLog("当前用户：未成年，gameTime=" + gameTime + "，gameLimitTime=" + gameLimitTime);

                        //若今日日期与SharedPreferences中登录日期一致
                        if (loginDate.equals(todayDateStr)) {
                            //若此时用户游戏时长大于允许游戏时长，则弹出游戏时长限制弹窗
                            if (gameTime > gameLimitTime) {
                                // The comparison is strict: with a limit of 60, a stored time of
                                // 60 shows nothing and 65 shows the dialog.
                                gameTimeLimitDialog = new RyGameTimeLimitDialog(OutilTool.getTopActivityInstance(), requestManager, true, uid);
                                if (!gameTimeLimitDialog.isShowing()) {
                                    gameTimeLimitDialog.show();
                                }
                            }
                        } else {
                            //若日期与当前日期不同，则将登录日期改为当前日期，重置游戏当前时长为0
                            editor.putString("login_date", todayDateStr);
                            // A new day resets the count without any dialog, however far over the
                            // limit the previous day ended.
                            editor.putInt("game_time", 0);
                        }
                        //存储实名认证情况、允许游戏时长参数到SharedPreferences
                        editor.putInt("age_certification", GameTimeStatisticUtil.AGE_MINOR);
                        editor.putInt("game_limit_time", gameLimitTime);
                    } else if (response.getInt("is_realname") == 0) {
                        //对于未认证用户

                        //判断is_force_check字段，若为2则表示需要强制验证，否则为false，表示不需要强制验证
                        boolean isForcedVerified = response.getInt("is_force_check") == 2;
                        //判断is_show_msg字段，若为1表示立即显示防沉迷弹窗
                        boolean showAntiAddictionDialogImmediately = response.getInt("is_show_msg") == 1;

                        // When verification is forced, the tourist limits below are neither read
                        // nor stored, so these zero values drive the branches further down.
                        String firstLoginDate;
                        int touristGameTimeLimit = 0;
                        int touristGameDaysLimit = 0;
                        boolean touristPayable = false;

                        // With forced verification the day limit is 0, so a first-login date from
                        // an earlier day gives daysBetween > 0 and takes the reset branch, while
                        // on the same day touristGameTime >= 0 always holds; a dialog is shown on
                        // every such call.
                        if (!isForcedVerified) {
                            touristGameDaysLimit = response.getInt("tourist_login_day");
                            touristGameTimeLimit = response.getInt("tourist_login_time");
                            touristPayable = (response.getInt("tourist_is_pay") == 1);
                            editor.putInt("tourist_game_days_limit", touristGameDaysLimit);
                            editor.putInt("tourist_game_time_limit", touristGameTimeLimit);
                            editor.putBoolean("tourist_payable", touristPayable);
                        }

                        //将未实名状态存入SharedPreferences
                        editor.putInt("age_certification", GameTimeStatisticUtil.AGE_UNAUTHORIZED);

                        //获取本地SharedPreferences中的tourist_first_login_date字段，若为0000-00-00则表明游客首次登录
                        firstLoginDate = preferences.getString("tourist_first_login_date", "0000-00-00");

                        BaseZHwanCore.sendLog("当前用户：未认证，isForcedVerified=" + isForcedVerified + "，showAntiAddictionDialogImmediately=" + showAntiAddictionDialogImmediately
                                + "，touristGameDaysLimit" + touristGameDaysLimit + "，touristGameTimeLimit=" + touristGameTimeLimit + "，touristPayable=" + touristPayable);

                        //判断是游客首次登录，还是距首次登录已超过允许的游客天数
                        //这两种情况下都将首次登录日期设为当前日期，并且清空当前游戏时长

                        if (firstLoginDate.equals("0000-00-00")) {
                            //游客首次登录，将首次登录日期设置为当前日期，并且清空当前游戏时长

                            editor.putString("tourist_first_login_date", todayDateStr);
                            editor.putInt("tourist_game_time", 0);
                            // Only on the very first tourist login: forced verification passes
                            // false as the fourth argument, an immediate prompt passes true, and
                            // with neither no dialog is shown.
                            if (isForcedVerified) {
                                new RyAntiAddictionSystemDialog(OutilTool.getTopActivityInstance(), requestManager, null, false, uid).show();
                            } else if (showAntiAddictionDialogImmediately) {
                                new RyAntiAddictionSystemDialog(OutilTool.getTopActivityInstance(), requestManager, null, true, uid).show();
                            }
                        } else if (GameTimeStatisticUtil.daysBetween(firstLoginDate, todayDateStr) > touristGameDaysLimit) {
                            //距首次登录已超过允许的游客天数，重置首次登录日期并清空当前游戏时长
                            editor.putString("tourist_first_login_date", todayDateStr);
                            editor.putInt("tourist_game_time", 0);
                            // Example: with a day limit of 2, a first login three days back gives
                            // daysBetween 3 > 2, so the period restarts today with zero time and
                            // the dialog opens.
                            new RyAntiAddictionSystemDialog(OutilTool.getTopActivityInstance(), requestManager, null, true, uid).show();
                        } else {
                            //否则比较用户当前游戏时长与允许时长，若超过则弹出防沉迷弹窗；若没有超过判断是否强制实名认证，若强制则
                            //弹出防沉迷弹窗，若不强制则判断是否需要立即显示弹窗
                            int touristGameTime = preferences.getInt("tourist_game_time", 0);
                            // Unlike the strict test for minors, this uses >=, so a tourist whose
                            // time equals the limit already gets the dialog.
                            if (touristGameTime >= touristGameTimeLimit) {
                                new RyAntiAddictionSystemDialog(OutilTool.getTopActivityInstance(), requestManager, null, false, uid).show();
                            } else if (isForcedVerified) {
                                new RyAntiAddictionSystemDialog(OutilTool.getTopActivityInstance(), requestManager, null, false, uid).show();
                            } else if (showAntiAddictionDialogImmediately) {
                                new RyAntiAddictionSystemDialog(OutilTool.getTopActivityInstance(), requestManager, null, true, uid).show();
                            }
                        }
                    } else {
                        //对于实名过的成年用户
                        editor.putInt("age_certification", GameTimeStatisticUtil.AGE_ADULT);
                    }
                }
            }
            //最后确认更新数据并显示悬浮窗
            editor.apply();
            // The second apply commits everything written after the first one: the switch, age
            // class, limits and counter resets.
            FloatViewManager.getFloatManager(context).showFloatView();

            if (FloatViewManager.getFloatManager(context).isShowing()) {
                FloatMenuView.updateRedDot(uid, context);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //记录游戏时长
    public static void updateOnlineTime(Context context, String uid, RequestManager requestManager) {
        // Same per-uid file as recordGameLimitInfo; this method only reads limits from it and
        // writes counters and dates back.
        SharedPreferences preferences = context.getSharedPreferences("game_time_data_" + uid, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Defaults to false, so until recordGameLimitInfo has stored the switch for this uid
        // nothing is counted and the final apply commits an empty edit.
        boolean antiAddictionSystemEnable = preferences.getBoolean("anti_addiction_system_enable", false);
        //若防沉迷系统已经开启
        if (antiAddictionSystemEnable) {
            //获取当前日期与上次登陆日期
            String loginDate = preferences.getString("login_date", "");
            SimpleDateFormat todayDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String todayDateStr = todayDateFormat.format(new Date(System.currentTimeMillis()));
            BaseZHwanCore.sendLog("记录游戏时长：");
            //获取实名认证情况，若为成年人则ageCertification=2
            int ageCertification = preferences.getInt("age_certification", GameTimeStatisticUtil.AGE_ADULT);
            // Adults and any other stored value fall through without counting.
            if (ageCertification == GameTimeStatisticUtil.AGE_MINOR) {
                if (todayDateStr.equals(loginDate)) {
                    // Each call adds 5 to the day's total, so the caller's call interval sets how
                    // fast the count grows.
                    int newGameTime = 5;
                    int gameTime = preferences.getInt("game_time", 0);
                    editor.putInt("game_time", newGameTime + gameTime);

                    int gameLimitTime = preferences.getInt("game_limit_time", 1440);
                    BaseZHwanCore.sendLog("AGE_MINOR: gameTime=" + gameTime + " gameLimitTime=" + gameLimitTime + " ageCertification=" + ageCertification);
                    // The test uses gameTime read before the increment: with a limit of 60, a
                    // stored 60 becomes 65 without a dialog and the next call, reading 65, shows
                    // it; a limit of 0 blocks on every call.
                    if (gameTime > gameLimitTime || gameLimitTime == 0) {
                        Activity topActivityInstance = OutilTool.getTopActivityInstance();
                        BaseZHwanCore.sendLog("Context=" + topActivityInstance + " gameLimitTime=" + gameLimitTime + " uid=" + uid);
                        gameTimeLimitDialog = new RyGameTimeLimitDialog(topActivityInstance, requestManager, true, uid);

                        if (!gameTimeLimitDialog.isShowing()) {
                            gameTimeLimitDialog.show();
                        }
                    }
                } else {
                    // The first call on a new day only resets the count and date; no time is added
                    // for it.
                    editor.putInt("game_time", 0);
                    editor.putString("login_date", todayDateStr);
                }
            } else if (ageCertification == GameTimeStatisticUtil.AGE_UNAUTHORIZED) {
                String touristFirstLoginDate = preferences.getString("tourist_first_login_date", "0000-00-00");
                // The 9999 defaults apply when the tourist limits were never stored, for instance
                // after forced verification skipped them.
                int touristGameDaysLimit = preferences.getInt("tourist_game_days_limit", 9999);
                int touristGameTimeLimit = preferences.getInt("tourist_game_time_limit", 9999);
                BaseZHwanCore.sendLog("AGE_UNAUTHORIZED: touristFirstLoginDate=" + touristFirstLoginDate + " touristGameDaysLimit=" + touristGameDaysLimit + " touristGameTimeLimit=" + touristGameTimeLimit);
                // A missing first-login date starts the tourist period today; that call adds no
                // time.
                if (touristFirstLoginDate.equals("0000-00-00")) {
                    editor.putString("tourist_first_login_date", todayDateStr);
                    editor.putInt("tourist_game_time", 0);
                } else if (GameTimeStatisticUtil.daysBetween(touristFirstLoginDate, todayDateStr) >
                        touristGameDaysLimit) {
                    // Past the allowed days the limit dialog shows on every call and no time is
                    // added; unlike recordGameLimitInfo, this branch does not restart the period.
                    gameTimeLimitDialog = new RyGameTimeLimitDialog(OutilTool.getTopActivityInstance(), requestManager, true, uid);

                    if (!gameTimeLimitDialog.isShowing()) {
                        gameTimeLimitDialog.show();
                    }
                } else {
                    int touristGameTime = preferences.getInt("tourist_game_time", 0);
                    BaseZHwanCore.sendLog("AGE_UNAUTHORIZED: touristGameTime=" + touristGameTime);
                    int newTouristGameTime = touristGameTime + 5;
                    editor.putInt("tourist_game_time", newTouristGameTime);
                    // The block test uses the time before this call's 5 is added, the warnings
                    // look at both values. With a limit of 30: 20 becomes 25 and shows the 10
                    // warning, 25 becomes 30 and shows the 5 warning, and 30 shows the limit
                    // dialog.
                    if (touristGameTime >= touristGameTimeLimit) {
                        gameTimeLimitDialog = new RyGameTimeLimitDialog(OutilTool.getTopActivityInstance(), requestManager, true, uid);

                        if (!gameTimeLimitDialog.isShowing()) {
                            gameTimeLimitDialog.show();
                        }
                    } else if ((touristGameTime + 10 >= touristGameTimeLimit) && (newTouristGameTime < touristGameTimeLimit)) {
                        //剩余游戏时长不超过10分钟时提示
                        gameTimeLimitDialog = new RyGameTimeLimitDialog(OutilTool.getTopActivityInstance(), requestManager, 10, uid);

                        if (!gameTimeLimitDialog.isShowing()) {
                            gameTimeLimitDialog.show();
                        }
                    } else if (newTouristGameTime >= touristGameTimeLimit) {
                        //剩余游戏时长不超过5分钟时提示
                        gameTimeLimitDialog = new RyGameTimeLimitDialog(OutilTool.getTopActivityInstance(), requestManager, 5, uid);

                        if (!gameTimeLimitDialog.isShowing()) {
                            gameTimeLimitDialog.show();
                        }
                    }
                }
            }
        }
        // Runs on every path, committing the increments and resets after any dialog has been
        // built.
        editor.apply();
    }

    //计算两个日期之间相差的天数
    private static int daysBetween(String smdate, String bdate) {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // If a string fails to parse, its date keeps the current time, so two bad strings give 0
        // and one bad string counts from or to today.
        Date sDate = new Date();
        Date bDate = new Date();
        try {
            sDate = sdf.parse(smdate);
            bDate = sdf.parse(bdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        Calendar bcal = Calendar.getInstance();
        cal.setTime(sDate);
        bcal.setTime(bDate);
        // Clearing the time of day lines both dates up on midnight; parsed dates already are, but
        // a fallback current time is not.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        bcal.set(Calendar.HOUR_OF_DAY, 0);
        bcal.set(Calendar.MINUTE, 0);
        bcal.set(Calendar.SECOND, 0);
        long time1 = cal.getTime().getTime() / 1000;
        // Example: dates three days apart give 259200 seconds, and 259200 / 86400 = 3.
        long time2 = bcal.getTime().getTime() / 1000;
        // Rounded, so a day of 23 or 25 hours across a daylight saving change still counts as one.
        return (int) Math.round((time2 - time1) / (3600 * 24.0));
    }
}
