/*
 * Static helpers shared by the SDK: resource ids by name, RSA encryption with OutilString's key,
 * device data as JSON, map-to-JSON conversion, the saved login in the "ry_user_info" preferences,
 * properties assets, and the top activity. The top activity is a static field that
 * trackTopActivity seeds and a lifecycle callback updates on every resume, so
 * getTopActivityInstance returns null until trackTopActivity has run once. Encryption, JSON and
 * asset errors are logged through BaseZHwanCore.sendLog and turned into empty results instead of
 * exceptions.
 */
package com.lanvadex.means;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's helpers: resources by name, encryption, device data, the saved login, the top activity.
 */
public class OutilTool {
    private static final String USER_PREFS = "ry_user_info";
    /**
     * Holds the last resumed Activity until another one resumes.
     */
    private static Activity topActivity;
    /**
     * The Application the lifecycle callback is registered on; it stops the callback from being
     * registered twice.
     */
    private static Application trackedApp;

    public static int getIdByName(String name, String type, String packageName, Context context) {
        // getIdentifier returns 0 when no resource with that name and type exists.
        return context.getResources().getIdentifier(name, type, packageName);
    }

    public static int getIdByName(String name, String type, Context context) {
        return getIdByName(name, type, context.getPackageName(), context);
    }

    /** RSA/ECB/PKCS1Padding with OutilString's public key, as Base64 without line breaks. */
    public static String encryptByPublic(String text) {
        try {
            // The key is decoded and parsed again on every call.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(OutilString.RSA_PUBLIC_KEY, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 v1.5 padding limits the input to the key's modulus length in bytes minus 11;
            // longer text throws and leads to the empty result below.
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            BaseZHwanCore.sendLog("encryptByPublic: " + e);
            // Any failure, including a null text, yields an empty string.
            return "";
        }
    }

    /** The device data sent with login and registration, as JSON text. */
    public static String addcommantinfo(Context context, String ip, String version) {
        JSONObject o = new JSONObject();
        try {
            o.put("model", Build.MODEL);
            o.put("brand", Build.BRAND);
            o.put("os", "android");
            o.put("osVersion", Build.VERSION.RELEASE);
            o.put("did", new OutilInfo().getZsandroidid(context));
            o.put("ip", ip);
            o.put("version", version);
            o.put("memory", getMemory(context));
            // Orientation is sent as 1 for portrait and 0 otherwise.
            o.put("portrait", isPortrait(context) ? 1 : 0);
        } catch (JSONException e) {
            // A failing put keeps the fields added before it, so the result can be partial JSON
            // rather than empty.
            BaseZHwanCore.sendLog("addcommantinfo: " + e);
        }
        return o.toString();
    }

    /** Available memory in MB. */
    public static String getMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // availMem is in bytes and integer division rounds down, so 1,610,612,736 bytes becomes
        // "1536".
        return String.valueOf(info.availMem / (1024 * 1024));
    }

    public static String mapToJson(HashMap<String, Object> map) {
        return toJson(map).toString();
    }

    private static JSONObject toJson(Map<?, ?> map) {
        JSONObject o = new JSONObject();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            Object value = e.getValue();
            try {
                // Nested maps become nested JSON objects, other values are passed to put as they
                // are, and keys go through String.valueOf, so a null key becomes "null".
                o.put(String.valueOf(e.getKey()), value instanceof Map ? toJson((Map<?, ?>) value) : value);
            } catch (JSONException ex) {
                // A bad entry is logged and skipped, and the remaining entries are still added.
                BaseZHwanCore.sendLog("mapToJson: " + ex);
            }
        }
        return o;
    }

    public static void setLoginInfo(Context context, String type, String uid, String token, String account) {
        // apply writes to disk in the background, but readers of the same preferences in this
        // process see the new values immediately.
        context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit()
                .putString("type", type)
                .putString("uid", uid)
                .putString("token", token)
                .putString("account", account)
                .apply();
    }

    public static UserInfo getUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        // Only the account is read back, and it is empty when nothing has been saved.
        return new UserInfo(sp.getString("account", ""));
    }

    public static Activity getTopActivityInstance() {
        return topActivity;
    }

    /** Takes current as the top activity and follows the last resumed activity of its application. */
    public static void trackTopActivity(Activity current) {
        // Assigned before the registration check, so a repeat call with another activity still
        // updates the top activity.
        topActivity = current;
        Application app = current.getApplication();
        // The callback is registered once per Application; a later call for the same app only
        // replaces topActivity.
        if (app == trackedApp) {
            return;
        }
        trackedApp = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only resumes update the field; pauses and destroys never clear it, so it can
                // refer to an activity that has already finished.
                topActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** An asset as Properties; empty when it cannot be read. */
    public static Properties readPropertites(Context context, String fileName) {
        Properties p = new Properties();
        try {
            InputStream in = context.getAssets().open(fileName);
            try {
                p.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A missing or unreadable asset yields empty Properties, so every getProperty call
            // falls back to its default.
            BaseZHwanCore.sendLog("readPropertites " + fileName + ": " + e);
        }
        return p;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
