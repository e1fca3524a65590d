/*
 * Shows a web page in a half-screen dialog whose JavaScript can close the dialog or open the
 * real-name or phone-binding dialogs. onCreate sizes the window by orientation, configures the
 * WebView with JavaScript enabled, exposes WebScriptInterface under the name "android", and loads
 * url. show() then forces immersive full-screen flags and reapplies them whenever the system UI
 * visibility changes. requestManager is only passed on to RyUserInfoRealNameDialog.
 */
package com.bravaRa.view.com;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;

public class RyHalfScreenWebDialog extends Dialog {

    String url;
    WebView webView;
    RequestManager requestManager;

    public RyHalfScreenWebDialog(@NonNull Context context, String url, RequestManager requestManager) {
        super(context);
        this.url = url;
        this.requestManager = requestManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, since Dialog requires window features to be requested
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = View.inflate(getContext(), OutilTool.getIdByName("ry_half_screen_web_dialog", "layout", getContext()), null);
        setContentView(rootView);

        Window window = getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            boolean isPort = OutilTool.isPortrait(getContext());
            // Portrait gives a bottom sheet two thirds of the screen height, so heightPixels 1920
            // gives 1280. Landscape gives a left-anchored panel four fifths of the width, so 2400
            // gives 1920. The integer division runs first, so a height of 1000 gives 333*2 = 666.
            if (isPort) {
                window.setGravity(Gravity.BOTTOM);
                layoutParams.height = (dm.heightPixels / 3) * 2;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            } else {
                window.setGravity(Gravity.START);
                layoutParams.width = (dm.widthPixels / 5) * 4;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            }
        }

        webView = rootView.findViewById(OutilTool.getIdByName("half_screen_web_view", "id", getContext()));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // Page scripts reach the methods below as window.android.<name>; only methods annotated
        // @JavascriptInterface are exposed.
        webView.addJavascriptInterface(new WebScriptInterface(), "android");
        webView.loadUrl(url);

        BaseZHwanCore.sendLog("HalfScreenWeb: " + url);
    }

    @Override
    public void show() {
        super.show();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Reapplying the flags in this listener hides the bars again whenever the system clears
        // those flags, for example after the user swipes the bars in.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        });
    }

    /**
     * JavaScript interface methods run on a WebView background thread, not the main thread, so the
     * two opener methods post their dialog creation to the main looper.
     */
    class WebScriptInterface
    {
        /**
         * Closes this dialog; resultCode and data are not read.
         */
        @JavascriptInterface
        public void fromWebClose(int resultCode,String data)
        {
            dismiss();
        }
        //打开实名认证
        @JavascriptInterface
        public void realNameCertify()
        {
            BaseZHwanCore.sendLog("H5 请求打开实名认证窗口");
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable(){
                @Override
                public void run(){
                    new RyUserInfoRealNameDialog(getContext(), requestManager, null).show();
                }
            } );
        }
        //打开绑定手机
        @JavascriptInterface
        public void bindPhone()
        {
            BaseZHwanCore.sendLog("H5 请求打开手机绑定窗口");
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable(){
                @Override
                public void run(){
                    new RyBandingPhoneDialog(getContext()).show();
                }
            } );
        }

    }
}
