package com.velvato.game;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lanvadex.msdk.api.LoginInfomayi;
import com.unity3d.player.UnityPlayer;
import com.velvato.game.sdks.GameSDKManager;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Shared steps of the tests: the start as Android makes it, and waiting for the server's answers. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Launches the launcher activity as Android does, with a clean engine inbox and session. */
    public static GameActivity launch() {
        UnityPlayer.messages.clear();
        ShadowLog.clear();
        LoginInfomayi.zhognshangUid = LoginInfomayi.zhognshangToken = "";
        LoginInfomayi.zhognshangAccount = LoginInfomayi.zhognshangPhone = "";
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, launch).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as the app's background calls answer. */
    public static void until(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (condition.call()) {
                return;
            }
        }
        fail("condition not met in 10 s");
    }

    /** Types into a field of the dialog shown last, found by its id name. */
    public static void type(String id, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(id(id))).setText(text);
    }

    /** Taps a view of the dialog shown last, found by its id name. */
    public static void tap(String id) {
        ShadowDialog.getLatestDialog().findViewById(id(id)).performClick();
        idle();
    }

    public static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
                RuntimeEnvironment.getApplication().getPackageName());
    }

    /** As the engine starts login: registers a new account in the login dialog and waits for the session. */
    public static void signIn(String account, String password) throws Exception {
        LoginInfomayi.zhognshangUid = "";
        GameSDKManager.login();
        idle();
        type("et_account", account);
        type("et_password", password);
        tap("btn_register");
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !LoginInfomayi.zhognshangUid.isEmpty();
            }
        });
    }

    /** Ends the dialogs the test left showing, so that no later test meets them. */
    public static void dismissDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        idle();
    }

    /** Whether a log line of the tag contains the text. */
    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
