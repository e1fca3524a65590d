/*
 * Exercises the GameActivity statics the engine calls and the lifecycle callbacks Android drives.
 * Robolectric shadows stand in for telephony, memory, battery broadcasts, audio, clipboard,
 * processes, alarms and permissions. Results are read from UnityPlayer.messages, the logs, files
 * written under the app's directories, and private statics reached through ReflectionHelpers.
 * Permission flows are finished by calling onRequestPermissionsResult directly with the request
 * code the activity used. Most tests start through TestSupport.launch; the lifecycle test builds
 * its own ActivityController so it can step through each callback.
 */
package com.velvato.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.unity3d.player.UnityPlayer;
import com.velvato.server.SdkServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The GameActivity statics the engine calls and the lifecycle Android drives. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityHostTest {
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();

    private static int recorded() {
        // The voice tests treat this static as the number of audio bytes buffered so far, and poll
        // it above zero to know recording has started.
        return ReflectionHelpers.<Integer>getStaticField(GameActivity.class, "byteBufferPosition");
    }

    private static boolean sent(String message) {
        return UnityPlayer.messages.contains(message);
    }

    @Test
    public void lifecycleReachesTheSdkAndDestroysWithoutBattery() throws Exception {
        // The activity is built here instead of through launch, so the controller can drive each
        // later lifecycle step.
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity b = c.get();
        SdkServer server = SdkServer.start();
        try {
            TestSupport.signIn("turner", "pw");
            Configuration turned = new Configuration(b.getResources().getConfiguration());
            turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
            // Width and height in dp are swapped to mimic a rotation. assertSame then shows the
            // activity handled the change itself and was not recreated.
            turned.screenWidthDp = b.getResources().getConfiguration().screenHeightDp;
            turned.screenHeightDp = b.getResources().getConfiguration().screenWidthDp;
            c.configurationChange(turned);
            assertSame(b, c.get());
            // Five minutes of main-looper time pass, and the signed-in uid's tourist_game_time
            // preference then reads 5, one per minute.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
            assertEquals(5, b.getSharedPreferences("game_time_data_" + LoginInfomayi.zhognshangUid, 0).getInt("tourist_game_time", 0));
            TestSupport.dismissDialogs();
        } finally {
            server.stop();
        }
        // Each step is driven in order. The two result calls that follow use request codes 7 and
        // 9, which must appear in the log as requestCode=7 and requestCode=9.
        c.pause().stop().restart().newIntent(new Intent("x")).saveInstanceState(new Bundle());
        b.onActivityResult(7, 0, null);
        b.onRequestPermissionsResult(9, new String[0], new int[0]);
        // Destroy runs even though RegisterBattery was never called in this test.
        c.destroy();
        for (String s : new String[] {"onStart", "onResume", "onWindowFocusChanged true", "onPause", "onStop",
                "onRestart", "onNewIntent", "onConfigurationChanged", "requestCode=7", "requestCode=9", "onDestroy"}) {
            assertTrue(s, TestSupport.logged("ZSwanSDK", s));
        }
        assertTrue(TestSupport.logged("Unity", "---onSaveInstanceState---"));
        // newIntent replaced the activity's intent, so its action is now "x".
        assertEquals("x", b.getIntent().getAction());
    }

    @Test
    public void deviceAndAppFacts() {
        TestSupport.launch();
        assertTrue(Long.parseLong(GameActivity.getOncreateTime()) > 0);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Each SIM operator code set in turn must give the name at the same index. Both the empty
        // code and the last code give the same fallback text.
        String[] sims = {"46002", "46001", "46003", "", "46011"};
        String[] names = {"中国移动", "中国联通", "中国电信", "未能识别", "未能识别"};
        for (int i = 0; i < sims.length; i++) {
            shadowOf(tm).setSimOperator(sims[i]);
            assertEquals(names[i], GameActivity.getOperators());
        }
        ActivityManager.MemoryInfo m = new ActivityManager.MemoryInfo();
        // 1536L << 20 is 1536 MiB in bytes. The engine receives "1536;1;216": available memory in
        // MiB, lowMemory as 1, and the threshold in MiB.
        m.availMem = 1536L << 20;
        m.lowMemory = true;
        m.threshold = 216L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(m);
        GameActivity.getSystemMemory();
        GameActivity.getApkVersionAndName();
        GameActivity.getSDKType();
        GameActivity.getPushInfo();
        assertEquals(Arrays.asList("SetMemoryInfo:1536;1;216", "SetVersion:v1.0", "SetSDKType:1",
                "SetApkInfo:1.0", "SetPushInfo:|"), UnityPlayer.messages);
        assertEquals("1", GameActivity.getMetaValue("sdk_type"));
        // A meta-data key that does not exist gives an empty string, not null.
        assertEquals("", GameActivity.getMetaValue("none"));
    }

    @Test
    public void batteryReportsTheFractionUntilUnregistered() {
        TestSupport.launch();
        GameActivity.RegisterBattery();
        // Level 1 of scale 3 is reported as 1/3 of 100 in float precision, which is 33.333332. The
        // second broadcast comes after unregistering, so only one message exists.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 1).putExtra("scale", 3);
        app.sendBroadcast(battery);
        TestSupport.idle();
        GameActivity.UnRegisterBattery();
        app.sendBroadcast(battery);
        TestSupport.idle();
        assertEquals(Arrays.asList("OnReceiveDianLiang:电量:33.333332%"), UnityPlayer.messages);
    }

    @Test
    public void voiceRecordsUntilTheBufferIsExactlyFull() throws Exception {
        TestSupport.launch();
        shadowOf(app).grantPermissions(AUDIO, WRITE);
        GameActivity.StartSound();
        TestSupport.until(() -> recorded() > 0);
        RecognizerListener l = ReflectionHelpers.getStaticField(GameActivity.class, "mRecoListener");
        // The listener is fed exactly the bytes still missing from 480000, which fills the buffer
        // completely. The file and the message then both show 480000.
        l.onVolumeChanged(0, new byte[480000 - recorded()]);
        File f = new File(app.getFilesDir(), "v.pcm");
        GameActivity.StopSound(f.getPath());
        TestSupport.idle();
        assertEquals(480000, f.length());
        assertEquals(Arrays.asList("SetRecognizer:480000-"), UnityPlayer.messages);
        File none = new File(app.getFilesDir(), "n.pcm");
        // With no new recording, StopSound writes no file.
        GameActivity.StopSound(none.getPath());
        assertFalse(none.exists());
        UnityPlayer.messages.clear();
        GameActivity.StartSound();
        TestSupport.until(() -> recorded() > 0);
        // Stopping the recognizer directly ends the recording early. StopSound still writes what
        // was buffered and reports the file's length.
        ReflectionHelpers.<SpeechRecognizer>getStaticField(GameActivity.class, "mIat").stopListening();
        TestSupport.idle();
        GameActivity.StopSound(f.getPath());
        TestSupport.idle();
        assertEquals(Arrays.asList("SetRecognizer:" + f.length() + "-"), UnityPlayer.messages);
        UnityPlayer.messages.clear();
        GameActivity.StartSound();
        TestSupport.until(() -> recorded() > 0);
        // A second StartSound during a recording still ends with a single message after stop.
        GameActivity.StartSound();
        TestSupport.until(() -> recorded() > 0);
        GameActivity.StopSound(f.getPath());
        TestSupport.idle();
        assertEquals(Arrays.asList("SetRecognizer:" + f.length() + "-"), UnityPlayer.messages);
    }

    @Test
    public void recordingPermissionRefusedThenGranted() throws Exception {
        GameActivity a = TestSupport.launch();
        GameActivity.StartSound();
        // Without the permissions granted, StartSound asks for them with code 1111.
        assertEquals(1111, shadowOf(a).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        // One result of -1 is a denial, which shows the toast and leaves isSounding false.
        // Granting both afterwards starts recording.
        a.onRequestPermissionsResult(1111, asked, new int[] {-1, 0});
        assertEquals("用户拒绝了相关权限", ShadowToast.getTextOfLatestToast());
        assertFalse(ReflectionHelpers.<Boolean>getStaticField(GameActivity.class, "isSounding"));
        a.onRequestPermissionsResult(1111, asked, new int[] {0, 0});
        TestSupport.until(() -> recorded() > 0);
        GameActivity.StopSound(new File(app.getFilesDir(), "g.pcm").getPath());
        TestSupport.idle();
        assertTrue(new File(app.getFilesDir(), "g.pcm").length() > 0);
    }

    @Test
    public void photoAfterCameraGrantIsScaledToPath() {
        GameActivity a = TestSupport.launch();
        File out = new File(app.getFilesDir(), "p/head.jpg");
        // The first call asks for permissions with code 1212. After the grant, TakePhotoActivity
        // is started, and it launches the camera. A 400x200 bitmap returned with result -1 is
        // written to the given path with width 100.
        GameActivity.TakePhoto("head", "r1", out.getPath(), 100, 80);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        assertEquals(1212, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(1212, new String[0], new int[] {0, 0});
        Intent take = shadowOf(a).getNextStartedActivity();
        assertEquals(TakePhotoActivity.class.getName(), take.getComponent().getClassName());
        TakePhotoActivity p = Robolectric.buildActivity(TakePhotoActivity.class, take).setup().get();
        Intent camera = shadowOf(p).getNextStartedActivity();
        shadowOf(p).receiveResult(camera, -1,
                new Intent().putExtra("data", Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
        assertEquals(100, BitmapFactory.decodeFile(out.getPath()).getWidth());
        assertTrue(p.isFinishing());
    }

    @Test
    public void saveImageCopiesTheUpdateFileIntoDcim() throws Exception {
        GameActivity a = TestSupport.launch();
        // The source image is placed in the app's external "update" files directory, which is
        // where SaveImage looks it up by name.
        FileOutputStream fos = new FileOutputStream(new File(a.getExternalFilesDir("update"), "s.png"));
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();
        GameActivity.SaveImage("s.png");
        // Granting code 1313 saves exactly one non-empty .jpg into DCIM, and the last broadcast
        // asks the media scanner to scan it.
        a.onRequestPermissionsResult(1313, new String[] {WRITE}, new int[] {0});
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
        shadowOf(app).grantPermissions(WRITE);
        // With the permission already granted, a file name that does not exist adds nothing to
        // DCIM.
        GameActivity.SaveImage("none.png");
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "DCIM").listFiles().length);
    }

    @Test
    public void volumeClipboardProcessesAndLink() {
        GameActivity a = TestSupport.launch();
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // Starting at 3, a first call with 0 leaves 3. Two calls with 5 bring the stream to its
        // maximum, and a later call with 0 brings it back to 3.
        GameActivity.SetAudioVolume(0);
        assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        GameActivity.SetAudioVolume(5);
        GameActivity.SetAudioVolume(5);
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), am.getStreamVolume(AudioManager.STREAM_MUSIC));
        GameActivity.SetAudioVolume(0);
        assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));

        GameActivity.CopyToClipboard("id42");
        ClipboardManager cb = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("id42", cb.getPrimaryClip().getItemAt(0).getText());

        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
        p.pkgList = new String[] {"a.b", "c.d"};
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(p));
        // The query is split on the separator and compared with the running processes' package
        // lists. No match sends no message.
        GameActivity.GetProcessInfo("x.y", "|");
        assertTrue(UnityPlayer.messages.isEmpty());
        // Both c.d and a.b are running, yet only a.b is sent.
        GameActivity.GetProcessInfo("x.y|c.d|a.b", "|");
        assertEquals(Arrays.asList("OnGetProcessInfo:a.b"), UnityPlayer.messages);

        GameActivity.qqInviteList();
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link is a VIEW intent whose data begins with a URL-encoded http address.
        assertTrue(link.getDataString().startsWith("tmast://webview?url=http%3A%2F%2F"));
        // With checkActivities on, starting an intent that no activity resolves fails, and the
        // second call is expected to handle that without throwing.
        shadowOf(app).checkActivities(true);
        GameActivity.qqInviteList();
    }

    @Test
    public void restartSchedulesTheLaunchAndEndsTheProcess() {
        GameActivity a = TestSupport.launch();
        long before = System.currentTimeMillis();
        // doRestart(2000) schedules an alarm 2000 ms ahead, bounded by the clock before and after
        // the call. The alarm's intent relaunches GameActivity, and the activity then finishes and
        // kills its own process.
        a.doRestart(2000);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= before + 2000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 2000);
        Intent launch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(GameActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
