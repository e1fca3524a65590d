/*
 * Shows a web page inside a full-screen SDK dialog. setWebUrl stores the address and heading.
 * onCreate, which runs on the first show(), builds the view, sets the heading, wires the close
 * icon to dismiss() and loads the stored address. Being a RyComDialog, it is also taken down by
 * close() on any other SDK dialog.
 */
package com.bravaRa.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravaRa.view.com.RyComDialog;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;

/**
 * A titled page: a close icon and a WebView with JavaScript on. Call setWebUrl before show().
 */
public class RyWebViewDialog extends RyComDialog {
	private Context mContext;
	private String url = "";
	private String title = "";

	public RyWebViewDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	/**
	 * The values are only stored here and read once in onCreate, so changes made after the first
	 * show() do not reach the page.
	 */
	public void setWebUrl(String url, String title) {
		this.url = url;
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext));
		View rootView = View.inflate(mContext, OutilTool.getIdByName("ry_web_view_dialog", "layout", mContext), null);
		setContentView(rootView);
		// MATCH_PARENT on both sides makes the window fill the screen instead of wrapping the
		// layout.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		((TextView) rootView.findViewById(OutilTool.getIdByName("tv_web_title", "id", mContext))).setText(title);
		ImageView ivClose = rootView.findViewById(OutilTool.getIdByName("iv_web_close", "id", mContext));
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		WebView webView = rootView.findViewById(OutilTool.getIdByName("web_view", "id", mContext));
		webView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links the page opens load inside this WebView instead of being
		// handed to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		BaseZHwanCore.sendLog("WebView: " + title);
		webView.loadUrl(url);
	}
}
