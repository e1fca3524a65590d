/*
 * Launches a WeChat mini program for the order passed in the "order" extra, then asks the server
 * whether that order was paid. It passes the result to the platform listener and finishes. The
 * status check can start from bindView when the launch was not sent, from onResume when the user
 * returns, or from onResp when WeChat answers. The stage field lets only the first of these run.
 * Both the API app id and the mini program id come from the same config file.
 */
package com.soldano.wxminpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bravaRa.view.com.RyWaitProgressDialog;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Properties;

import org.json.JSONObject;

/**
 * 微信小程序支付的页面
 */
public class MiniProgramPayActivity extends Activity implements IWXAPIEventHandler {

        private Boolean runInnerPluginFlag;
        private IWXAPI wxApi;
        private String gameOrder;
        private RyWaitProgressDialog waitDialog;
        private Activity activity;
        private int stage;

    /**
     * stage: 0 created, 1 resumed once (waiting for WeChat), 2 the status check has started.
     */
    public MiniProgramPayActivity() {
        stage = 0;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activity = this;
        // The same order id feeds the mini program path, the status query and the result bundle.
        gameOrder = getIntent().getStringExtra("order");
        Properties properties = OutilTool.readPropertites(this, OutilString.CONFIG_FILE);
        wxApi = WXAPIFactory.createWXAPI(this, properties.getProperty("wxAppId", ""), false);
        // If the launching intent carries a WeChat message, the API hands it to onReq or onResp.
        wxApi.handleIntent(getIntent(), this);
        bindView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return the one WeChat sent back.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    public void bindView() {
        Properties properties = OutilTool.readPropertites(this, OutilString.CONFIG_FILE);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = properties.getProperty("wxMiniProgramId", "");
        // For example, order "A1" opens "pages/index/index?order=A1" in the release build.
        req.path = "pages/index/index?order=" + gameOrder;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        // sendReq reports true even when WeChat is absent, so that counts as not sent.
        runInnerPluginFlag = wxApi.isWXAppInstalled() && wxApi.sendReq(req);
        BaseZHwanCore.sendLog("小程序支付 order=" + gameOrder + " sent=" + runInnerPluginFlag);
        // Here the check starts from onCreate and sets stage to 2, so the following onResume does
        // nothing.
        if (!runInnerPluginFlag) {
            checkStatus();
        }
    }

    public void onReq(BaseReq req) {
        BaseZHwanCore.sendLog("小程序支付 onReq");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume comes right after onCreate and only records that the launch happened. A
        // second resume means the user came back from WeChat.
        if (stage == 0) {
            stage = 1;
        } else if (stage == 1 && Boolean.TRUE.equals(runInnerPluginFlag)) {
            checkStatus();
        }
    }

    public void onResp(BaseResp resp) {
        // Responses of any other type are ignored, and the activity keeps waiting.
        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchResp = (WXLaunchMiniProgram.Resp) resp;
            BaseZHwanCore.sendLog("小程序支付 onResp extMsg=" + launchResp.extMsg);
            checkStatus();
        }
    }

    private void checkStatus() {
        // Makes the check run once when both onResp and onResume fire for the same return.
        if (stage == 2) {
            return;
        }
        stage = 2;
        showProgress();
        // Uses the core singleton's shared manager and builds a local one only when it is null.
        RequestManager requestManager = ZSwanCore.getInstance().getRequestManager();
        if (requestManager == null) {
            requestManager = new RequestManager(this);
        }
        requestManager.checkPayStatus("", gameOrder, ZsPlatform.init.getGameid(), new RequestCallBack() {
            @Override
            public void onRequestSuccess(String response) {
                BaseZHwanCore.sendLog(gameOrder + "支付状态：" + response);
                boolean paid = false;
                try {
                    JSONObject obj = new JSONObject(response);
                    // JSON that fails to parse leaves paid false.
                    paid = obj.optBoolean("status") && "1".equals(obj.optString("info"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                payResult(paid ? 1 : 0);
            }

            @Override
            public void onRequestError(String response) {
                payResult(0);
            }

            @Override
            public void onRequestTimeout(String response) {
                payResult(0);
            }
        });
    }

    /**
     * Code 1 means paid, and 0 covers unpaid, error and timeout. The activity finishes even when
     * no listener is registered.
     */
    private void payResult(int code) {
        dismissProgress();
        Bundle bundle = new Bundle();
        bundle.putString("order", gameOrder);
        TgPlatFormListener listener = ZSwanCore.getInstance().getListener();
        if (listener != null) {
            listener.payCallback(code, bundle);
        }
        activity.finish();
    }

    private void showProgress() {
        // The dialog is created once and reused, so repeated calls never stack dialogs.
        if (waitDialog == null) {
            waitDialog = new RyWaitProgressDialog(this);
        }
        if (!waitDialog.isShowing()) {
            waitDialog.show();
        }
    }

    private void dismissProgress() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }
}
