/*
 * Drives the SDK account flows end to end under Robolectric, the way the engine and a player
 * would. Each test launches GameActivity through TestSupport and calls a GameSDKManager entry
 * point. It then types into and taps the latest dialog by resource id. Results are checked in
 * three places: the messages gathered in UnityPlayer.messages, the requests SdkServer records per
 * action, and the LoginInfomayi statics. Server answers arrive asynchronously, so steps that
 * depend on them wait through TestSupport.until, directly or through call and await, instead of
 * asserting right after a tap.
 */
package com.velvato.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bravaRa.view.com.RyLoginWelcomeDialog;
import com.bravaRa.view.com.RyShowActionDialog;
import com.bravaRa.view.com.RyUserInfoRealNameDialog;
import com.lanvadex.core.floatview.view.FloatViewManager;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.unity3d.player.UnityPlayer;
import com.velvato.game.sdks.GameSDKManager;
import com.velvato.server.SdkServer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The account calls as the engine starts them and a player drives the login dialog, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String PHONE = "13800000001";
    /**
     * This is the same static list the code under test appends to, so clearing it here clears the
     * engine's record. Tests clear it just before the step they check, so that index 0 is that
     * step's first message.
     */
    private final List<String> engine = UnityPlayer.messages;
    private SdkServer server;

    @Before
    public void startServer() {
        // Each test gets a fresh server, so request counts used by call start from zero.
        server = SdkServer.start();
    }

    @After
    public void stopServer() {
        // Leftover dialogs are closed before the server stops, so none remains showing when the
        // next test looks up the latest dialog.
        TestSupport.dismissDialogs();
        server.stop();
    }

    @Test
    public void initTellsTheEngineAndInitialisesTheSdk() {
        TestSupport.launch();
        GameSDKManager.init();
        TestSupport.idle();
        // The init result reaches the engine as an SDKKitOnResponse message with code 1, and the
        // SDK's own confirmation is checked in the log under the Unity tag.
        assertTrue(engine.contains("SDKKitOnResponse:1_success"));
        assertTrue(TestSupport.logged("Unity", "RYSDK-初始化成功"));
    }

    @Test
    public void registerThenLogoutInUserCenterThenLogin() throws Exception {
        GameActivity activity = TestSupport.launch();
        TestSupport.signIn("ann", "pw1");
        // The first register request and the first report request confirm that signing in created
        // the account and reported it as a success.
        assertEquals("1", call("register", 1).get("create"));
        assertEquals("1", call("report", 1).get("isRegisterSuccess"));
        String uid = LoginInfomayi.zhognshangUid;
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The float button is taken to be the last child of the content view, so any view added
        // after it would take this click instead.
        content.getChildAt(content.getChildCount() - 1).performClick(); // the float button
        TestSupport.idle();
        TestSupport.tap("tv_logout");
        assertEquals("ShowTencentLoginView:true", engine.get(engine.size() - 1));
        // Logout sets uid, token and account to empty strings, so their concatenation is empty
        // only when all three were cleared.
        assertEquals("", LoginInfomayi.zhognshangUid + LoginInfomayi.zhognshangToken + LoginInfomayi.zhognshangAccount);
        assertFalse(FloatViewManager.getFloatManager(null).isShowing());

        // The server flag is set before logging in again; the anti_addiction_system_enable
        // preference read below for this uid is the result it leads to.
        server.isExt = 1;
        engine.clear();
        GameSDKManager.login();
        // typed idles first, so the login dialog opened by login() is the latest dialog when the
        // fields are filled.
        tap(typed("et_account", "ann", "et_password", "pw1"), "btn_login");
        TestSupport.until(() -> !engine.isEmpty());
        assertEquals("pw1", call("login", 1).get("password"));
        // Logging in with the same name and password gives back the uid saved at registration,
        // together with the token the login just stored.
        assertEquals("SDKKitOnResponse:2_{\"uid\":\"" + uid + "\",\"token\":\"" + LoginInfomayi.zhognshangToken + "\"}", engine.get(0));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RyLoginWelcomeDialog);
        assertFalse(activity.getSharedPreferences("game_time_data_" + uid, 0).getBoolean("anti_addiction_system_enable", true));
        assertTrue(FloatViewManager.getFloatManager(null).isShowing());
        // The second loginInfo and loginPower requests belong to this login; the first of each
        // came earlier in the test.
        assertEquals(uid, call("loginInfo", 2).get("uid"));
        assertEquals("1", call("loginPower", 2).get("status"));
    }

    @Test
    public void phoneRegisterWithSmsCodeThenPasswordResetThenLogin() throws Exception {
        TestSupport.launch();
        GameSDKManager.login();
        // For phone registration the account field holds the phone number. The code is read back
        // from the server by that number, so the typed code is exactly the one issued.
        Dialog d = typed("et_account", PHONE, "et_password", "old");
        tap(d, "btn_get_code");
        await("验证码已发送");
        type(d, "et_code", server.smsCode(PHONE));
        tap(d, "btn_phone_register");
        TestSupport.until(() -> !engine.isEmpty());
        // The register request carries the code that was typed.
        assertEquals(server.smsCode(PHONE), call("register", 1).get("code"));
        assertEquals(PHONE, LoginInfomayi.zhognshangPhone);
        assertEquals("1", call("report", 1).get("isRegisterSuccess"));

        GameSDKManager.login();
        // The same flow then resets the password with a fresh code. btn_login on that same dialog
        // then signs in with "new", so the login callback proves the reset took effect.
        d = typed("et_account", PHONE, "et_password", "new");
        tap(d, "btn_get_code");
        await("验证码已发送");
        type(d, "et_code", server.smsCode(PHONE));
        tap(d, "btn_find_pwd");
        await("密码修改成功");
        assertEquals("new", call("findPwd", 1).get("password"));
        engine.clear();
        tap(d, "btn_login");
        TestSupport.until(() -> !engine.isEmpty());
        assertTrue(engine.get(0).startsWith("SDKKitOnResponse:2_"));
    }

    @Test
    public void logoutSwitchesAccountAndClosingSendsTheLoginView() throws Exception {
        TestSupport.launch();
        TestSupport.signIn("bob", "pw");
        String first = LoginInfomayi.zhognshangUid;
        engine.clear();
        GameSDKManager.logout();
        // Logout clears the uid at once, with no wait, before the player registers another name in
        // the dialog it opens.
        assertEquals("", LoginInfomayi.zhognshangUid);
        tap(typed("et_account", "bob2", "et_password", "pw"), "btn_register");
        TestSupport.until(() -> !engine.isEmpty());
        assertNotEquals(first, LoginInfomayi.zhognshangUid);
        assertTrue(engine.get(0).contains(LoginInfomayi.zhognshangUid));
        // Registering bob2 after a logout is logged as an account switch that names the new uid.
        assertTrue(TestSupport.logged("Unity", "RYSDK-切换账号  登录成功：" + LoginInfomayi.zhognshangUid));
        GameSDKManager.logout();
        // Called with no fields, typed only idles and returns the latest dialog. Closing that
        // dialog adds the login-view request as the engine's second message, after the login
        // callback at index 0.
        tap(typed(), "iv_close");
        assertEquals("ShowTencentLoginView:true", engine.get(1));
    }

    @Test
    public void quitGameCancelKeepsTheGameExitGivesExitCallback() {
        GameActivity activity = TestSupport.launch();
        GameSDKManager.quitGame("");
        TestSupport.idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button is a cancel: it is logged as a failed quit, and both the dialog and
        // the activity stay as they were.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertTrue(TestSupport.logged("Unity", "RYSDK-退出失败"));
        assertFalse(confirm.isShowing() || activity.isFinishing());
        // GameSDK ends the process on ExitCallback(1), so the exit is read at a listener put in its place
        List<String> calls = new ArrayList<>();
        // The proxy records each listener call as the method name followed by its first argument,
        // so ExitCallback(1) is recorded as "ExitCallback1".
        ZSwanCore.getInstance().init(activity, "", (TgPlatFormListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {TgPlatFormListener.class}, (p, m, a) -> calls.add(m.getName() + a[0])));
        GameSDKManager.quitGame("");
        TestSupport.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("ExitCallback1", calls.get(calls.size() - 1));
    }

    @Test
    public void roleEventsReachTheServerAndAJsonMissingAKeySendsNothing() throws Exception {
        TestSupport.launch();
        // The role JSON uses single quotes. Renaming the power key makes the first createRole
        // receive a JSON missing that key, which sends no request and logs the role-creation error
        // checked at the end.
        String role = "{'roleId':'r7','roleName':'Ann','level':'3','serverId':'s1','serverName':'One','diamond':'0',"
                + "'guildId':'0','guildName':'','vipLevel':'2','regTime':'99','power':'5','sex':'1','job':'1'}";
        GameSDKManager.createRole(role.replace("power", "x"));
        GameSDKManager.createRole(role);
        GameSDKManager.enterScene(role);
        GameSDKManager.roleUpgrade(role.replace("'3'", "'4'"));
        GameSDKManager.extFunc("SelectServer", "{'serverId':'s2'}");
        // The test waits for the fifth gameInfo request, so all five are recorded before the map
        // is built.
        call("gameInfo", 5);
        Map<String, String> sent = new HashMap<>();
        // Each request is keyed by its type field and reduced to one concatenated string. For
        // example, r7, Ann, 3, s1, One, 99 and 2 give "r7Ann3s1One992". A missing field
        // concatenates as "null".
        for (Map<String, String> c : server.calls("gameInfo")) {
            sent.put(c.get("type"), c.get("roleid") + c.get("rolename") + c.get("roleLevel") + c.get("serverId")
                    + c.get("serverName") + c.get("roleCTime") + c.get("vip"));
        }
        assertEquals("r7Ann3s1One992", sent.get("createRoleInfo"));
        assertEquals("r7Ann3s1One992", sent.get("loginServer"));
        assertEquals("r7Ann3s1One992", sent.get("enterGameView"));
        // roleUpgrade got the JSON with level 3 replaced by 4, so only the level part changes.
        assertEquals("r7Ann4s1One992", sent.get("postRoleLevel"));
        // SelectServer passes only serverId, so every other field reads "null" and s2 stands
        // alone.
        assertEquals("nullnullnulls2nullnullnull", sent.get("loginServerBefore"));
        // A count of exactly five shows the malformed JSON sent nothing. The map alone could not
        // show this, because it keeps one entry per type.
        assertEquals(5, server.calls("gameInfo").size());
        assertTrue(TestSupport.logged("Unity", "创建角色异常"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        TestSupport.launch();
        TestSupport.signIn("eve", "pw");
        engine.clear();
        GameSDKManager.login();
        Dialog d = typed("et_account", "eve", "et_password", "bad");
        tap(d, "btn_login");
        await("账号或密码错误");
        // After the error is confirmed, no login callback has reached the engine and the login
        // dialog is still open for another try.
        assertTrue(engine.isEmpty() && d.isShowing());
    }

    @Test
    public void takenAccountNameIsRefused() throws Exception {
        TestSupport.launch();
        TestSupport.signIn("tom", "pw");
        GameSDKManager.login();
        tap(typed("et_account", "tom", "et_password", "pw2"), "btn_register");
        await("账号已存在");
        // A name that is already taken produces a second report request, this time with
        // isRegisterSuccess set to 0.
        assertEquals("0", call("report", 2).get("isRegisterSuccess"));
    }

    @Test
    public void smsCodeNeedsAPhoneAndTheRightCode() throws Exception {
        TestSupport.launch();
        GameSDKManager.login();
        // "123" fails the phone-format check, so no code is sent. The field is then retyped with a
        // valid number on the same dialog.
        Dialog d = typed("et_account", "123", "et_password", "pw");
        tap(d, "btn_get_code");
        await("手机号格式错误");
        type(d, "et_account", PHONE);
        tap(d, "btn_get_code");
        await("验证码已发送");
        // Appending a digit to the issued code makes it wrong, so registration is refused and no
        // uid is stored.
        type(d, "et_code", server.smsCode(PHONE) + "1");
        tap(d, "btn_phone_register");
        await("验证码错误");
        assertEquals("", LoginInfomayi.zhognshangUid);
    }

    @Test
    public void anEmptyFieldGivesAMessageAndNoRequest() {
        TestSupport.launch();
        GameSDKManager.login();
        // Only the account is typed, so the password check fails before any request is made.
        tap(typed("et_account", "amy"), "btn_login");
        // a request would have shown the wait dialog after the message
        assertEquals("请输入密码", text(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void aServerNotAnsweringGivesTheNetworkMessage() throws Exception {
        TestSupport.launch();
        // The server is stopped before any request, so login and password reset each get a network
        // error, and the two show different texts.
        server.stop();
        GameSDKManager.login();
        Dialog d = typed("et_account", PHONE, "et_password", "pw", "et_code", "123456");
        tap(d, "btn_login");
        await("网络错误");
        tap(d, "btn_find_pwd");
        await("网络出错误，请重试");
    }

    @Test
    public void realNameLimitOnLoginAsksTheRealNameBeforeLoginCallback() throws Exception {
        TestSupport.launch();
        TestSupport.signIn("ray", "pw");
        // With the real-name limit set, the login halts at the real-name dialog and the engine
        // gets nothing until the form is submitted.
        server.realNameLimit = 1;
        engine.clear();
        GameSDKManager.login();
        tap(typed("et_account", "ray", "et_password", "pw"), "btn_login");
        TestSupport.until(() -> ShadowDialog.getLatestDialog() instanceof RyUserInfoRealNameDialog);
        assertTrue(engine.isEmpty());
        Dialog d = typed("et_user_name", "张三", "et_user_id_card", "110101199001011234");
        tap(d, "btn_submit");
        TestSupport.until(() -> !engine.isEmpty());
        assertTrue(engine.get(0).startsWith("SDKKitOnResponse:2_"));
        TestSupport.until(() -> !d.isShowing()); // it closes itself 2 s after the answer
    }

    /**
     * Waits until at least n requests for the action are recorded, then returns the parameters of
     * the nth one, counting from 1.
     */
    private Map<String, String> call(String action, int n) throws Exception {
        TestSupport.until(() -> server.calls(action).size() >= n);
        return server.calls(action).get(n - 1);
    }

    /** The dialog shown last, with the fields typed in. */
    private static Dialog typed(String... idText) {
        TestSupport.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        type(d, idText);
        return d;
    }

    private static void type(Dialog d, String... idText) {
        // idText holds id and text pairs, so an odd count reads past the end of the array and
        // throws.
        for (int i = 0; i < idText.length; i += 2) {
            ((EditText) d.findViewById(TestSupport.id(idText[i]))).setText(idText[i + 1]);
        }
    }

    private static void tap(Dialog d, String id) {
        d.findViewById(TestSupport.id(id)).performClick();
        // Idling after the click runs the main-looper work the click posted before the caller
        // checks anything.
        TestSupport.idle();
    }

    private static String text(Dialog d) {
        // Returns null for any other dialog type and for a hidden dialog, so await matches only
        // visible message dialogs.
        return d instanceof RyShowActionDialog && d.isShowing()
                ? ((TextView) d.findViewById(TestSupport.id("tv_action_text"))).getText().toString() : null;
    }

    /** Waits for a message dialog showing the text, then taps its OK as its reader would. */
    private static void await(String message) throws Exception {
        TestSupport.until(() -> {
            // Every shown dialog is scanned, not just the latest, because another dialog such as
            // the wait dialog may have opened after the message.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (message.equals(text(d))) {
                    tap(d, "btn_action_ok");
                    return true;
                }
            }
            return false;
        });
    }
}
