package com.soldano.wxminpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bravaRa.view.com.RyWaitProgressDialog;

import unnamed.BaseReq;
import unnamed.BaseResp;
import unnamed.IWXAPI;

/**
 * 微信小程序支付的页面
 */
public class MiniProgramPayActivity extends Activity {

        private Boolean runInnerPluginFlag;
        private IWXAPI wxApi;
        private String gameOrder;
        private RyWaitProgressDialog waitDialog;
        private Activity activity;
        private int flag;

    /**
     * Each member throws java.lang.Error, which is not an Exception, so a catch (Exception) around
     * starting this activity will not stop it.
     */
    public MiniProgramPayActivity() {
        // The class was built with unresolved dependencies, so every member fails at run time.
        throw new Error("Unresolved compilation problems: \n\tThe import com.ipaynow cannot be resolved\n\tThe import com.ipaynow cannot be resolved\n\tThe import com.tencent.mm cannot be resolved\n\tThe import com.tencent.mm cannot be resolved\n\tThe import com.tencent.mm cannot be resolved\n\tThe import com.tencent.mm cannot be resolved\n\tThe import com.tencent.mm cannot be resolved\n\tThe import com.tencent.mm cannot be resolved\n\tIWXAPIEventHandler cannot be resolved to a type\n\tIWXAPI cannot be resolved to a type\n\tIWXAPI cannot be resolved to a type\n\tWXAPIFactory cannot be resolved\n\tIWXAPI cannot be resolved to a type\n\tIWXAPI cannot be resolved to a type\n\tMessageCache cannot be resolved\n\tIWXAPI cannot be resolved to a type\n\tWXLaunchMiniProgram cannot be resolved to a type\n\tWXLaunchMiniProgram cannot be resolved to a type\n\tIWXAPI cannot be resolved to a type\n\tBaseReq cannot be resolved to a type\n\tBaseResp cannot be resolved to a type\n\tWXLaunchMiniProgram cannot be resolved to a type\n\tWXLaunchMiniProgram cannot be resolved to a type\n");
    }

    /**
     * The constructor already throws, so an instance never exists and this lifecycle method is
     * never reached.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        throw new Error("Unresolved compilation problems: \n\tIWXAPI cannot be resolved to a type\n\tWXAPIFactory cannot be resolved\n\tIWXAPI cannot be resolved to a type\n");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        throw new Error("Unresolved compilation problem: \n\tIWXAPI cannot be resolved to a type\n");
    }

    public void bindView() {
        throw new Error("Unresolved compilation problems: \n\tMessageCache cannot be resolved\n\tIWXAPI cannot be resolved to a type\n\tWXLaunchMiniProgram cannot be resolved to a type\n\tWXLaunchMiniProgram cannot be resolved to a type\n\tIWXAPI cannot be resolved to a type\n");
    }

    public void onReq(BaseReq req) {
        throw new Error("Unresolved compilation problem: \n\tBaseReq cannot be resolved to a type\n");
    }

    @Override
    protected void onResume() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void onResp(BaseResp resp) {
        throw new Error("Unresolved compilation problems: \n\tBaseResp cannot be resolved to a type\n\tWXLaunchMiniProgram cannot be resolved to a type\n\tWXLaunchMiniProgram cannot be resolved to a type\n");
    }

    private void checkStatus() {
        throw new Error("Unresolved compilation problem: \n");
    }

    private void showProgress() {
        throw new Error("Unresolved compilation problem: \n");
    }

    private void dismissProgress() {
        throw new Error("Unresolved compilation problem: \n");
    }
}
