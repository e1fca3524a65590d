/*
 * Turns each SDK operation into a named server action with its form fields and passes them to
 * post. The fields come from the arguments, from the session statics in LoginInfomayi, or from
 * InitBeanmayi. post optionally shows a wait dialog, runs send on a new thread and posts at most
 * one callback per call back to the main looper. send encodes the fields, reads apiUrl from the
 * config file on every call and turns any non-200 status into an exception. Only the context and
 * the main-thread handler are shared between calls.
 */
package com.lanvadex.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bravaRa.view.com.RyWaitProgressDialog;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's server calls: each POSTs form fields to apiUrl + "/" + action on a background thread and
 * answers on the main thread (success with the body on HTTP 200, timeout on a socket time-out, error
 * otherwise). A true showDialog shows RyWaitProgressDialog while the call runs.
 */
public class RequestManager {
    /**
     * Used for both the connect and the read timeout. Running out of either raises
     * SocketTimeoutException, which post reports through onRequestTimeout.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * Used to show the wait dialog, only when it is an Activity, and to read the config file in
     * send.
     */
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestManager(Context context) {
        this.context = context;
    }

    /** Registration; verifyCode is the SMS code of a phone registration. */
    public void loginRegist(InitBeanmayi init, LoginInfomayi info, String verifyCode, RequestCallBack callBack, boolean showDialog) {
        // The puts go to a copy, so the map returned by getFields is left as it was.
        HashMap<String, String> fields = new HashMap<String, String>(info.getFields());
        fields.put("code", verifyCode);
        // This overload always sends create 0; the one below sends 1 or 0 from isCreate.
        fields.put("create", "0");
        post("register", fields, callBack, showDialog);
    }

    /** Registration of an account name without a code. */
    public void loginRegist(InitBeanmayi init, LoginInfomayi info, RequestCallBack callBack, boolean showDialog, boolean isCreate) {
        HashMap<String, String> fields = new HashMap<String, String>(info.getFields());
        fields.put("create", isCreate ? "1" : "0");
        post("register", fields, callBack, showDialog);
    }

    public void loginRequst(InitBeanmayi init, LoginInfomayi info, RequestCallBack callBack, boolean showDialog) {
        post("login", new HashMap<String, String>(info.getFields()), callBack, showDialog);
    }

    public void statisticsLoginInfo(InitBeanmayi init, RequestCallBack callBack, String pData) {
        HashMap<String, String> fields = initFields(init, pData);
        // Sends whatever uid LoginInfomayi holds when this runs; a null uid goes out as an empty
        // value.
        fields.put("uid", LoginInfomayi.zhognshangUid);
        post("loginInfo", fields, callBack, false);
    }

    public void statisticsLoginPower(InitBeanmayi init, RequestCallBack callBack, String pData) {
        HashMap<String, String> fields = initFields(init, pData);
        fields.put("loginTime", String.valueOf(init.getLogintime2()));
        fields.put("memory", init.getLoginmemory2());
        fields.put("status", init.getStatus());
        fields.put("info", init.getInfo());
        post("loginPower", fields, callBack, false);
    }

    /** Asks the uid's certification and keeps it as age_certification in game_time_data_uid. */
    public void getUserAge(final Context context, final String uid) {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("uid", uid);
        // No wait dialog is shown for this background lookup.
        post("userAge", fields, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // Only a reply with status true is stored. A missing info object or
                    // age_certification key throws, and the catch below turns that into a log line
                    // with nothing stored.
                    if (obj.optBoolean("status")) {
                        int age = obj.getJSONObject("info").getInt("age_certification");
                        // Written to game_time_data_<uid>, the same per-uid file that
                        // RyAntiAddictionSystemDialog reads its message from.
                        context.getSharedPreferences("game_time_data_" + uid, Context.MODE_PRIVATE)
                                .edit().putInt("age_certification", age).apply();
                    }
                } catch (Exception e) {
                    BaseZHwanCore.sendLog("userAge: " + e);
                }
            }

            @Override
            public void onRequestError(String response) {
                BaseZHwanCore.sendLog("userAge error: " + response);
            }

            @Override
            public void onRequestTimeout(String response) {
                BaseZHwanCore.sendLog("userAge timeout");
            }
        }, false);
    }

    public void Smcode(String type, String phone, String deviceId, String find, RequestCallBack callBack, boolean showDialog) {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("type", type);
        fields.put("phone", phone);
        fields.put("deviceId", deviceId);
        fields.put("find", find);
        post("smsCode", fields, callBack, showDialog);
    }

    public void findPwd(Context context, String phone, String code, String pwd, RequestCallBack callBack) {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("phone", phone);
        fields.put("code", code);
        fields.put("password", pwd);
        post("findPwd", fields, callBack, false);
    }

    public void realname(String name, String idNum, boolean showDialog, RequestCallBack callBack) {
        // The uid and token are taken from LoginInfomayi at call time; a null one is sent as an
        // empty value.
        HashMap<String, String> fields = sessionFields();
        fields.put("name", name);
        fields.put("idcard", idNum);
        post("realname", fields, callBack, showDialog);
    }

    public void checkPayStatus(String type, String order, String gameId, RequestCallBack callBack) {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("type", type);
        fields.put("order", order);
        fields.put("gameId", gameId);
        post("payStatus", fields, callBack, false);
    }

    public void order(HashMap<String, String> payMap, RequestCallBack callBack, boolean showDialog) {
        // Copied before the thread starts, so later changes to payMap by the caller do not reach
        // the request.
        post("order", new HashMap<String, String>(payMap), callBack, showDialog);
    }

    public void gameInfo(String type, HashMap<String, String> info, RequestCallBack callBack) {
        HashMap<String, String> fields = new HashMap<String, String>(info);
        // Put after copying, so a "type" key already in info is replaced by the type argument.
        fields.put("type", type);
        post("gameInfo", fields, callBack, false);
    }

    public void bindPhone(String phone, String code, RequestCallBack callBack, boolean showDialog) {
        HashMap<String, String> fields = sessionFields();
        fields.put("phone", phone);
        fields.put("code", code);
        post("bindPhone", fields, callBack, showDialog);
    }

    public void report(String event, HashMap<String, String> info, RequestCallBack callBack) {
        HashMap<String, String> fields = new HashMap<String, String>(info);
        // As in gameInfo, an "event" key in info is replaced by the event argument.
        fields.put("event", event);
        post("report", fields, callBack, false);
    }

    private HashMap<String, String> sessionFields() {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("uid", LoginInfomayi.zhognshangUid);
        fields.put("token", LoginInfomayi.zhognshangToken);
        return fields;
    }

    /**
     * Every key is put even when its getter returns null; send turns such values into empty
     * strings.
     */
    private HashMap<String, String> initFields(InitBeanmayi init, String pData) {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("gameId", init.getGameid());
        fields.put("plamId", init.getplatform());
        fields.put("channel", init.getchannel());
        fields.put("areaId", init.getarea());
        fields.put("version", init.getversion());
        fields.put("pkid", init.getPkid());
        fields.put("adid", init.getAdid());
        fields.put("pdata", pData);
        return fields;
    }

    /** Does every call: the POST on a new thread, the answer and the wait dialog on the main thread. */
    private void post(final String action, final Map<String, String> fields, final RequestCallBack callBack, boolean showDialog) {
        // A one-element array lets the inner runnables share the dialog that is only created later
        // on the main thread.
        final RyWaitProgressDialog[] dialog = new RyWaitProgressDialog[1];
        // A Dialog needs a live Activity window. With any other Context, or a finishing Activity,
        // no dialog is shown but the call still runs.
        if (showDialog && context instanceof Activity && !((Activity) context).isFinishing()) {
            // Posted before the worker thread starts, so the main looper runs this before the
            // answer runnable and the dismiss below finds the dialog.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dialog[0] = new RyWaitProgressDialog(context);
                    dialog[0].show();
                }
            });
        }
        // One new thread per call, with no pool and no cancel; the thread name carries the action.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int kind;
                String text;
                try {
                    text = send(action, fields);
                    kind = 0;
                } catch (SocketTimeoutException e) {
                    text = "timeout";
                    kind = 2;
                } catch (Exception e) {
                    // String.valueOf turns a null message into the text "null"; an HTTP failure
                    // gives, for example, "HTTP 500".
                    text = String.valueOf(e.getMessage());
                    kind = 1;
                }
                // Logs, for example, "login answered" on success or "login -> HTTP 500" on
                // failure.
                BaseZHwanCore.sendLog(action + (kind == 0 ? " answered" : " -> " + text));
                final int result = kind;
                final String body = text;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed before the callback, and whether or not there is one. The
                        // isShowing check skips a dialog already taken down, for example by
                        // close().
                        if (dialog[0] != null && dialog[0].isShowing()) {
                            dialog[0].dismiss();
                        }
                        // A null callBack makes the call fire-and-forget; the outcome is only
                        // logged.
                        if (callBack == null) {
                            return;
                        }
                        if (result == 0) {
                            callBack.onRequestSuccess(body);
                        } else if (result == 2) {
                            callBack.onRequestTimeout(body);
                        } else {
                            callBack.onRequestError(body);
                        }
                    }
                });
            }
        }, "RequestManager-" + action).start();
    }

    /** The body of an HTTP 200 answer; any other answer throws. */
    private String send(String action, Map<String, String> fields) throws Exception {
        // Builds an application/x-www-form-urlencoded body: the fields {name="a b", id="7"} become
        // "name=a+b&id=7", in the HashMap's iteration order, and a null value is sent as an empty
        // string.
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        // Read from the config file on every call; no URL is cached between calls.
        String apiUrl = OutilTool.readPropertites(context, OutilString.CONFIG_FILE).getProperty("apiUrl", "");
        HttpURLConnection conn = (HttpURLConnection) new URL(apiUrl + "/" + action).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // Any status other than 200, 201 and 204 included, throws, so post reports it through
            // onRequestError.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // The whole body is read into memory in 4096-byte chunks and decoded as UTF-8.
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } finally {
            // Runs on every path, including the throw for a non-200 status.
            conn.disconnect();
        }
    }
}
