package com.velvato.game;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanvadex.msdk.api.LoginInfomayi;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
