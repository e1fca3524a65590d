/*
 * Robolectric tests that drive the SDK's dialogs, play-time bookkeeping and small helpers against
 * a local SdkServer. Each test starts the server and launches GameActivity; teardown dismisses
 * dialogs and stops the server. Play-time state is read from per-uid SharedPreferences named
 * "game_time_data_" plus the uid. Dialogs are found by scanning the shown-dialog list from newest
 * to oldest. A login counts as done when a Unity message starts with "SDKKitOnResponse:2_", and
 * logout is detected by one fixed Unity message. The helpers idle the main looper after each
 * action, so posted work runs before the next assertion.
 */
package com.bravaRa.view.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravaRa.view.RyWebViewDialog;
import com.lanvadex.core.RequestManager;
import com.lanvadex.core.floatview.view.FloatMenuView;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.*;
import com.ta.utdid2.text.StringUtils;
import com.unity3d.player.UnityPlayer;
import com.velvato.game.GameActivity;
import com.velvato.game.TestSupport;
import com.velvato.game.sdks.GameSDK;
import com.velvato.server.SdkServer;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Anti-addiction, play time, real-name, user center, web, bind phone, small helpers. */
@RunWith(RobolectricTestRunner.class)
public class SdkFeaturesTest {
    /**
     * Today's date in ISO form, the same form the tests use to seed and check login_date and
     * tourist_first_login_date.
     */
    private static final String TODAY = LocalDate.now().toString();
    private SdkServer server;
    private GameActivity act;

    @Before
    public void setUp() {
        // The server is started in each setUp and stopped in tearDown, so flags a test sets on it,
        // such as isShowMsg or touristLoginTime, apply only to that test.
        server = SdkServer.start();
        act = TestSupport.launch();
    }

    @After
    public void tearDown() {
        TestSupport.dismissDialogs();
        server.stop();
    }

    @Test
    public void loginRecordsTheRulesAndTheTouristDialogStays() throws Exception {
        // With isShowMsg 1 the login still succeeds and shows an anti-addiction dialog that
        // carries server.msg2 and offers continue; a tourist limit of 60 is stored for the
        // signed-in uid.
        server.isShowMsg = 1;
        TestSupport.signIn("aa_login", "pw1234");
        Dialog d = last(RyAntiAddictionSystemDialog.class);
        assertTrue(loggedIn() && d.isShowing());
        assertEquals(server.msg2, text(d, "tv_anti_addiction_content"));
        assertTrue(canContinue(d));
        assertEquals(60, prefs(LoginInfomayi.zhognshangUid).getInt("tourist_game_time_limit", 0));
        server.isShowMsg = 0;
        // With is_force_check 2 the second login also succeeds, but its dialog hides the continue
        // button.
        server.isForceCheck = 2;
        // Cleared so that loggedIn below can only match the second sign-in's message.
        UnityPlayer.messages.clear();
        TestSupport.signIn("aa_forced", "pw1234");
        d = last(RyAntiAddictionSystemDialog.class);
        assertTrue(loggedIn() && d.isShowing() && v(d, "btn_continue_game").getVisibility() == View.GONE);
    }

    @Test
    public void recordRulesSystemOffAndMinor() throws Exception {
        // is_ext 1 switches the system off: no dialog appears, age_certification becomes 2, and
        // the seeded game_time is removed.
        prefs("u1").edit().putInt("game_time", 50).putString("login_date", TODAY).commit();
        assertNull(rec("u1", "is_ext:1,is_realname:1"));
        assertFalse(prefs("u1").getBoolean("anti_addiction_system_enable", true));
        assertEquals(2, prefs("u1").getInt("age_certification", 0));
        assertFalse(prefs("u1").contains("game_time"));
        // A minor with 91 played against a limit of 90 gets the limit dialog, and its confirm logs
        // out; certification 1 and limit 90 are saved.
        String minor = "is_ext:0,is_realname:1,today_login_time:90";
        prefs("u2").edit().putInt("game_time", 91).putString("login_date", TODAY).commit();
        Dialog d = rec("u2", minor);
        assertTrue(d instanceof RyGameTimeLimitDialog);
        click(d, "btn_limit_confirm");
        assertTrue(logout());
        assertEquals(1, prefs("u2").getInt("age_certification", 0));
        assertEquals(90, prefs("u2").getInt("game_limit_time", 0));
        // At exactly 90 of 90 no dialog shows, so the limit trips only once played time exceeds
        // it.
        prefs("u3").edit().putInt("game_time", 90).putString("login_date", TODAY).commit();
        assertNull(rec("u3", minor));
        // A login_date from an earlier day resets game_time to 0 and login_date to today, so the
        // seeded 200 no longer counts.
        prefs("u4").edit().putInt("game_time", 200).putString("login_date", "2000-01-01").commit();
        assertNull(rec("u4", minor));
        assertEquals(0, prefs("u4").getInt("game_time", -1));
        assertEquals(TODAY, prefs("u4").getString("login_date", ""));
        // is_realname 2 sets certification 2 over a stored 0.
        prefs("u5").edit().putInt("age_certification", 0).commit();
        assertNull(rec("u5", "is_ext:0,is_realname:2"));
        assertEquals(2, prefs("u5").getInt("age_certification", 0));
    }

    @Test
    public void recordRulesNotCertified() throws Exception {
        // The field string ends in is_force_check:, so each call appends its own value, 1 or 2.
        String t = "is_ext:0,is_realname:0,is_show_msg:0,tourist_login_day:15,tourist_login_time:60,tourist_is_pay:1,is_force_check:";
        // A first tourist login records today as the first date, payable true and certification 0,
        // and shows no dialog.
        assertNull(rec("t1", t + 1));
        assertEquals(TODAY, prefs("t1").getString("tourist_first_login_date", ""));
        assertTrue(prefs("t1").getBoolean("tourist_payable", false));
        assertEquals(0, prefs("t1").getInt("age_certification", -1));
        // Force check 2 leaves no way to continue and stores no tourist limit.
        assertFalse(canContinue(rec("t2", t + 2)));
        assertFalse(prefs("t2").contains("tourist_game_time_limit"));
        // A first date from an earlier day is replaced by today, and continuing is allowed again.
        prefs("t3").edit().putString("tourist_first_login_date", "2000-01-01").commit();
        assertTrue(canContinue(rec("t3", t + 1)));
        assertEquals(TODAY, prefs("t3").getString("tourist_first_login_date", ""));
        // 60 already played against tourist_login_time 60 leaves no way to continue.
        prefs("t4").edit().putString("tourist_first_login_date", TODAY).putInt("tourist_game_time", 60).commit();
        assertFalse(canContinue(rec("t4", t + 1)));
    }

    @Test
    public void playTimeTickWarnsTheTourist() throws Exception {
        server.touristLoginTime = 10;
        TestSupport.signIn("pt_tick", "pw1234");
        // Moves the main looper clock five minutes ahead, which the test expects to produce
        // exactly one play-time tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // The warning shows the limit minus the time before this tick (10 − 0 = 10), while the
        // stored time is already 5.
        assertTrue(text(last(RyGameTimeLimitDialog.class), "tv_limit_content").contains("还有 10 分钟"));
        assertEquals(5, prefs(LoginInfomayi.zhognshangUid).getInt("tourist_game_time", 0));
    }

    /**
     * A tourist who certifies as a minor from the warning keeps playing, with no logout and no new
     * session.
     */
    @Test
    public void touristCertifyingAsMinorAtTheWarningPlaysOn() throws Exception {
        server.touristLoginTime = 5;
        TestSupport.signIn("pt_minor", "pw1234");
        String uid = LoginInfomayi.zhognshangUid;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Dialog warning = last(RyGameTimeLimitDialog.class);
        assertTrue(text(warning, "tv_limit_content").contains("还有 5 分钟"));
        click(warning, "btn_limit_confirm");
        click(last(RyAntiAddictionSystemDialog.class), "btn_go_certify");
        Dialog rn = last(RyUserInfoRealNameDialog.class);
        submit(rn, 10);
        assertTrue(msg().contains("你已认证为未成年玩家"));
        closed(rn);
        // The same warning object is still the newest limit dialog, so certifying opened no new
        // limit dialog.
        assertSame(warning, last(RyGameTimeLimitDialog.class));
        assertEquals(TODAY, prefs(uid).getString("login_date", ""));
        assertEquals(5, prefs(uid).getInt("tourist_game_time", 0));
        // An unchanged uid shows the session was not replaced by a fresh login.
        assertEquals(uid, LoginInfomayi.zhognshangUid);
    }

    @Test
    public void updateOnlineTimeRules() throws Exception {
        // Minor case: 95 played with a limit of 90; one tick adds 5, giving 100, and shows the
        // limit dialog whose confirm logs out.
        prefs("m").edit().putBoolean("anti_addiction_system_enable", true).putInt("age_certification", 1)
                .putString("login_date", TODAY).putInt("game_time", 95).putInt("game_limit_time", 90).commit();
        Dialog d = tick("m");
        assertEquals(100, prefs("m").getInt("game_time", 0));
        click(d, "btn_limit_confirm");
        assertTrue(logout());
        // Tourist case: 50 of 60 played. Successive ticks show 10 and then 5 minutes left; at 60
        // the stored message m2 replaces the countdown, and its confirm logs out.
        prefs("t").edit().putBoolean("anti_addiction_system_enable", true).putInt("age_certification", 0)
                .putString("tourist_first_login_date", TODAY).putInt("tourist_game_time_limit", 60)
                .putString("game_time_limit_unauthorized_message", "m2").putInt("tourist_game_time", 50).commit();
        d = tick("t");
        assertTrue(text(d, "tv_limit_content").contains("还有 10 分钟"));
        click(d, "btn_limit_confirm");
        // Confirming the first warning still leaves an anti-addiction dialog that lets the tourist
        // continue.
        assertTrue(canContinue(last(RyAntiAddictionSystemDialog.class)));
        assertTrue(text(tick("t"), "tv_limit_content").contains("还有 5 分钟"));
        d = tick("t");
        assertEquals("m2", text(d, "tv_limit_content"));
        // Cleared so that the next logout check can only match the final confirm.
        UnityPlayer.messages.clear();
        click(d, "btn_limit_confirm");
        assertTrue(logout());
    }

    @Test
    public void realNameAtLoginRefusesThenCertifiesAdult() throws Exception {
        // With realNameLimit 1, the login-success log is held back until the real-name form
        // passes.
        server.realNameLimit = 1;
        TestSupport.signIn("rn_login", "pw1234");
        assertFalse(TestSupport.logged("Unity", "RYSDK-登录成功"));
        Dialog d = last(RyUserInfoRealNameDialog.class);
        // An empty name is refused first, then an empty id number, then an invalid id, each shown
        // by its own message in that order.
        click(d, "btn_submit");
        assertEquals("请输入真实名字", msg());
        set(d, "et_user_name", "张三");
        click(d, "btn_submit");
        assertEquals("请输入证件号码", msg());
        set(d, "et_user_id_card", "110101200013450011");
        click(d, "btn_submit");
        assertEquals("身份证号码有误", msg());
        // Age 30 yields certification 2, and only then does the held-back login log appear.
        submit(d, 30);
        assertTrue(msg().contains("你已认证为成年玩家"));
        closed(d);
        assertEquals(2, prefs(LoginInfomayi.zhognshangUid).getInt("age_certification", 0));
        assertTrue(TestSupport.logged("Unity", "RYSDK-登录成功"));
    }

    @Test
    public void realNameMinorTypePopupAndNotice() throws Exception {
        TestSupport.signIn("rn_minor", "pw1234");
        String uid = LoginInfomayi.zhognshangUid;
        final Bundle[] got = new Bundle[1];
        // Built directly, with a callback that keeps the result bundle so is_adult can be checked
        // after submit.
        RyUserInfoRealNameDialog d = new RyUserInfoRealNameDialog(act, rm(), (type, b) -> got[0] = b);
        d.setNeedCallback(true, 3, 0);
        d.show();
        click(d, "ll_user_type");
        PopupWindow p = shadowOf(act.getApplication()).getLatestPopupWindow();
        assertTrue(p instanceof RyUserTypeWindow && p.isShowing());
        p.dismiss();
        click(d, "tv_interim_measures_for_online_games");
        Dialog w = last(RyWebViewDialog.class);
        assertEquals("网络游戏管理暂行办法", text(w, "tv_web_title"));
        // Only the start of the URL is compared, up to the uid and the token key; the token value
        // itself is not checked.
        assertTrue(url(w).startsWith("http://127.0.0.1:18080/web?uid=" + uid + "&token="));
        submit(d, 10);
        assertTrue(msg().contains("你已认证为未成年玩家"));
        closed(d);
        // Age 10 gives is_adult false in the bundle, and the server's msg1 and limit 90 are stored
        // for the uid.
        assertFalse(got[0].getBoolean("is_adult", true));
        assertEquals(1, prefs(uid).getInt("age_certification", 0));
        assertEquals(server.msg1, prefs(uid).getString("game_time_limit_alert_message", ""));
        assertEquals(90, prefs(uid).getInt("game_limit_time", 0));
    }

    @Test
    public void userCenterRedDotMessagesAndCertify() throws Exception {
        TestSupport.signIn("uc_user", "pw1234");
        FloatMenuView f = floatView();
        // The float view's second child is visible after this sign-in and hidden after certifying,
        // as checked below.
        assertEquals(View.VISIBLE, f.getChildAt(1).getVisibility());
        f.performClick();
        Dialog uc = last(RyUserCenterDialog.class);
        assertEquals("UID：" + LoginInfomayi.zhognshangUid, text(uc, "tv_user_uid"));
        assertEquals(View.VISIBLE, v(uc, "iv_msg_dot").getVisibility());
        click(uc, "ll_msg");
        ListView lv = (ListView) v(last(RyUserCenterMsgDialog.class), "list_msg");
        assertEquals(1, lv.getCount());
        // performItemClick with a null view still fires the item listener for position 0.
        lv.performItemClick(null, 0, 0);
        TestSupport.idle();
        assertTrue(url(last(RyWebViewDialog.class)).endsWith("&ac=Weal"));
        // Reading the only message hides the user center's dot without reopening the dialog.
        assertEquals(View.GONE, v(uc, "iv_msg_dot").getVisibility());
        click(uc, "tv_realname");
        Dialog rn = last(RyUserInfoRealNameDialog.class);
        submit(rn, 40);
        // Reads and dismisses the success message without checking its text.
        msg();
        closed(rn);
        assertEquals(View.GONE, f.getChildAt(1).getVisibility());
        f.performClick();
        assertEquals(View.GONE, v(last(RyUserCenterDialog.class), "iv_msg_dot").getVisibility());
    }

    @Test
    public void bindPhoneWithSmsCode() throws Exception {
        TestSupport.signIn("bp_user", "pw1234");
        floatView().performClick();
        click(last(RyUserCenterDialog.class), "tv_bind_phone");
        Dialog b = last(RyBandingPhoneDialog.class);
        // Empty phone and empty code are each refused before any code is requested; a wrong code
        // is refused too.
        click(b, "btn_bind");
        assertEquals("请输入手机号", msg());
        set(b, "et_phone", "13800000008");
        click(b, "btn_bind");
        assertEquals("请输入验证码", msg());
        click(b, "btn_get_code");
        assertEquals("验证码已发送", msg());
        set(b, "et_code", "x");
        click(b, "btn_bind");
        assertEquals("验证码错误", msg());
        set(b, "et_code", server.smsCode("13800000008"));
        click(b, "btn_bind");
        assertEquals("绑定成功", msg());
        assertEquals("13800000008", LoginInfomayi.zhognshangPhone);
        assertFalse(b.isShowing());
    }

    @Test
    public void halfScreenWebSizeAndBridge() throws Exception {
        RyHalfScreenWebDialog h = new RyHalfScreenWebDialog(act, "http://127.0.0.1:18080/web", rm());
        h.show();
        // Integer division comes first: for a height of 1920 this gives 1920 / 3 * 2 = 640 * 2 =
        // 1280.
        assertEquals(act.getResources().getDisplayMetrics().heightPixels / 3 * 2, h.getWindow().getAttributes().height);
        assertEquals("http://127.0.0.1:18080/web", shadowOf(h.webView).getLastLoadedUrl());
        RyHalfScreenWebDialog.WebScriptInterface js =
                (RyHalfScreenWebDialog.WebScriptInterface) shadowOf(h.webView).getJavascriptInterface("android");
        js.realNameCertify();
        TestSupport.idle();
        assertTrue(last(RyUserInfoRealNameDialog.class).isShowing());
        js.bindPhone();
        TestSupport.idle();
        assertTrue(last(RyBandingPhoneDialog.class).isShowing());
        js.fromWebClose(0, "");
        assertFalse(h.isShowing());
        // Switches to landscape before building a second dialog, whose width must then be width /
        // 5 * 4.
        RuntimeEnvironment.setQualifiers("+land");
        h = new RyHalfScreenWebDialog(act, "http://127.0.0.1:18080/web", rm());
        h.show();
        assertEquals(act.getResources().getDisplayMetrics().widthPixels / 5 * 4, h.getWindow().getAttributes().width);
    }

    @Test
    public void permissionDialogShowsTextAndContinues() {
        final View[] hit = new View[1];
        RyPermissionDialog p = new RyPermissionDialog(act, "需要存储权限", view -> hit[0] = view);
        p.show();
        assertEquals("需要存储权限", text(p, "tv_text"));
        // The permission panel's height is a fifth of the screen height, with integer division.
        assertEquals(act.getResources().getDisplayMetrics().heightPixels / 5, v(p, "rl_permission").getLayoutParams().height);
        click(p, "tv_continue");
        // tv_continue passes the clicked view to the listener and then dismisses the dialog.
        assertNotNull(hit[0]);
        assertFalse(p.isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void permissionAndRealNameDialogsShowWholeOnPhoneScreens() {
        // Three phone screens, two landscape and one portrait, each with both dialogs checked for
        // clipped text.
        for (String screen : new String[] {"w740dp-h360dp-land", "w533dp-h320dp-land", "w360dp-h640dp-port"}) {
            RuntimeEnvironment.setQualifiers(screen);
            // A fresh activity per qualifier, so resources and metrics follow that screen.
            GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().get();
            Dialog p = new RyPermissionDialog(a, "需要存储权限以保存游戏图片", null);
            p.show();
            TestSupport.idle();
            shownWhole(p.getWindow().getDecorView(), screen);
            Dialog r = new RyUserInfoRealNameDialog(a, rm(), null);
            r.show();
            TestSupport.idle();
            shownWhole(r.getWindow().getDecorView(), screen);
        }
    }

    @Test
    public void redPacketRowsByStatus() {
        // Statuses 2 and 3 give grey buttons with their own labels; status 1 gives an amber button
        // only when the user joined, and grey with the same label when not.
        List<RedPacketItem> items = Arrays.asList(new RedPacketItem("1元", "a", 2, true, true),
                new RedPacketItem("2元", "b", 1, true, true), new RedPacketItem("3元", "c", 3, true, true),
                new RedPacketItem("4元", "d", 1, true, false));
        RedPacketItemAdapter a = new RedPacketItemAdapter(act,
                act.getResources().getIdentifier("ry_item_red_packet", "layout", act.getPackageName()), items);
        ViewGroup parent = new FrameLayout(act);
        View row = a.getView(0, null, parent);
        button(row, "已领取", 0xFFB4B4B4);
        // assertSame shows that the adapter rebinds a passed row instead of inflating a new one.
        assertSame(row, a.getView(1, row, parent));
        button(row, "领取", 0xFFD69400);
        assertEquals("2元", ((TextView) row.findViewById(TestSupport.id("tv_benefit_task_money"))).getText().toString());
        button(a.getView(2, row, parent), "已过期", 0xFFB4B4B4);
        button(a.getView(3, row, parent), "领取", 0xFFB4B4B4);
    }

    @Test
    public void banOffDelayByLevelRange() throws Exception {
        BanOffDetection b = BanOffDetection.getInstance();
        b.setJsonArray(new JSONArray("[{level_start:1,level_end:10,time:5},{level_start:10,level_end:20,time:15}]"));
        // Ranges include level_start and exclude level_end: levels 1 and 9 give 5 minutes (300000
        // ms) and 10 gives 15; level 20 matches no range and gets 600000.
        assertEquals(300000, b.getDelayMillis(1));
        assertEquals(300000, b.getDelayMillis(9));
        assertEquals(900000, b.getDelayMillis(10));
        assertEquals(600000, b.getDelayMillis(20));
    }

    @Test
    public void stringUtilsAndAppConfig() {
        assertTrue(StringUtils.isEmpty(null) && StringUtils.isEmpty(""));
        // Only null and "" count as empty, so a single space does not.
        assertFalse(StringUtils.isEmpty(" "));
        assertEquals("anti-addiction system".hashCode(), StringUtils.hashString("anti-addiction system"));
        assertEquals("1001", new GameSDK().getHyConfig().getProperty("gameId"));
        assertEquals("游戏", GameSDK.getAppName(act));
    }

    private RequestManager rm() {
        return ZSwanCore.getInstance().getRequestManager();
    }

    private SharedPreferences prefs(String uid) {
        // A separate store per uid; mode 0 is Context.MODE_PRIVATE.
        return act.getSharedPreferences("game_time_data_" + uid, 0);
    }

    /** The dialog recordGameLimitInfo showed, or null. */
    private Dialog rec(String uid, String fields) throws Exception {
        // Counting before the call separates a dialog shown by this call from older ones.
        int n = ShadowDialog.getShownDialogs().size();
        // Wraps the fields in a status 1 body with msg1 m1 and msg2 m2; the unquoted keys and
        // values are accepted by org.json's lenient parser.
        GameTimeStatisticUtil.recordGameLimitInfo(new JSONObject("{msg:{msg1:m1,msg2:m2},status:1," + fields + "}"), uid, act, rm());
        TestSupport.idle();
        return ShadowDialog.getShownDialogs().size() > n ? ShadowDialog.getLatestDialog() : null;
    }

    private Dialog tick(String uid) {
        GameTimeStatisticUtil.updateOnlineTime(act, uid, rm());
        TestSupport.idle();
        // Returns the newest limit dialog, which may be an older one if this tick showed none.
        return last(RyGameTimeLimitDialog.class);
    }

    private static boolean loggedIn() {
        // Any recorded SDKKitOnResponse message carrying the 2_ login code counts, from any
        // earlier sign-in unless the list was cleared.
        return UnityPlayer.messages.stream().anyMatch(m -> m.startsWith("SDKKitOnResponse:2_"));
    }

    /** Waits for the real-name dialog's own close, 2 s after a success, so that no later test meets it. */
    private static void closed(Dialog d) throws Exception {
        TestSupport.until(() -> !d.isShowing());
    }

    private static boolean logout() {
        return UnityPlayer.messages.contains("ShowTencentLoginView:true");
    }

    private static boolean canContinue(Dialog d) {
        // The continue button's visibility is what separates a dialog the player may leave from
        // one that blocks play.
        return d instanceof RyAntiAddictionSystemDialog && v(d, "btn_continue_game").getVisibility() == View.VISIBLE;
    }

    private static void submit(Dialog d, int age) {
        set(d, "et_user_name", "张三");
        set(d, "et_user_id_card", "110101" + LocalDate.now().minusYears(age).format(DateTimeFormatter.BASIC_ISO_DATE) + "0011");
        click(d, "btn_submit");
    }

    /** Waits for the message dialog, reads it and taps its OK. */
    private static String msg() throws Exception {
        // Waits first, because the message dialog may appear only after posted work has run.
        TestSupport.until(() -> last(RyShowActionDialog.class) != null && last(RyShowActionDialog.class).isShowing());
        Dialog d = last(RyShowActionDialog.class);
        String t = text(d, "tv_action_text");
        click(d, "btn_action_ok");
        return t;
    }

    private FloatMenuView floatView() {
        ViewGroup content = act.findViewById(android.R.id.content);
        // Only the content view's direct children are searched, not deeper descendants.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FloatMenuView) {
                return (FloatMenuView) content.getChildAt(i);
            }
        }
        throw new AssertionError("no float view");
    }

    /** Each shown text of the view, buttons and fields too, has the height its lines need. */
    private static void shownWhole(View v, String screen) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Fails when the laid-out text is taller than the view's height minus its compound top
            // and bottom padding, meaning a line would be cut off.
            assertTrue(screen + ": " + t.getText(), t.getLayout().getHeight()
                    <= t.getHeight() - t.getCompoundPaddingTop() - t.getCompoundPaddingBottom());
        }
        // Only visible groups are searched, because a hidden view returned above.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            shownWhole(((ViewGroup) v).getChildAt(i), screen);
        }
    }

    private static void button(View row, String text, int color) {
        TextView b = row.findViewById(TestSupport.id("btn_get_reward"));
        assertEquals(text, b.getText().toString());
        // The background must be a plain ColorDrawable, or the cast throws.
        assertEquals(color, ((ColorDrawable) b.getBackground()).getColor());
    }

    private static Dialog last(Class<?> type) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        // Walks from newest to oldest, so the latest dialog of the type wins whether or not it is
        // still showing.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (type.isInstance(all.get(i))) {
                return all.get(i);
            }
        }
        return null;
    }

    private static String url(Dialog web) {
        return shadowOf((WebView) v(web, "web_view")).getLastLoadedUrl();
    }

    private static View v(Dialog d, String id) {
        return d.findViewById(TestSupport.id(id));
    }

    private static String text(Dialog d, String id) {
        return ((TextView) v(d, id)).getText().toString();
    }

    private static void set(Dialog d, String id, String text) {
        ((EditText) v(d, id)).setText(text);
    }

    private static void click(Dialog d, String id) {
        v(d, id).performClick();
        // Idles the main looper so that handlers posted by the click run before the caller
        // asserts.
        TestSupport.idle();
    }
}
