/*
 * Shows a message list in which tapping a row opens a web page and asks the parent user center to
 * refresh its unread count. onCreate inflates the layout, binds objects to a CommonAdapter that
 * draws an unread icon per row, and wires the back, close and item clicks. show() rebuilds
 * objects, and setMsg then toggles between the list and the empty notice. Item clicks build a
 * query URL from LoginInfomayi's session fields and the init bean's ids.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilInfo;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.bravaRa.view.RyWebViewDialog;
import com.bravaRa.view.com.adapter.CommonAdapter;
import com.bravaRa.view.com.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RyUserCenterMsgDialog
		extends RyComDialog {
	private View rootView;

	private ImageView ivBack;

	private ImageView ivClose;

	private ListView lvMsg;

	private TextView tvEmpty;

	/**
	 * Handed to msgAdapter when the adapter is created, and rebuilt in show().
	 */
	List<JSONObject> objects = new ArrayList<>();

	private CommonAdapter msgAdapter;

	private Context mContext;

	private RequestManager requestManager;

	private TgPlatFormListener loginlistener;

	private InitBeanmayi init;

	private RyUserCenterDialog userCenterDialog;

	public RyUserCenterMsgDialog(Context context, RequestManager requestManager, TgPlatFormListener loginlistener, InitBeanmayi init, RyUserCenterDialog userCenterDialog) {
		super(context);
		this.mContext = context;
		this.requestManager = requestManager;
		this.loginlistener = loginlistener;
		this.init = init;
		this.userCenterDialog = userCenterDialog;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", this.mContext));

		this.rootView = View.inflate(this.mContext, OutilTool.getIdByName("ry_user_center_msg_dialog", "layout", this.mContext), null);
		setContentView(this.rootView);
		initView();
		initEvent();
	}

	private void initView() {
		this.ivBack = this.rootView.findViewById(OutilTool.getIdByName("iv_back", "id", this.mContext));

		this.ivClose = this.rootView.findViewById(OutilTool.getIdByName("iv_close", "id", this.mContext));

		this.lvMsg = this.rootView.findViewById(OutilTool.getIdByName("list_msg", "id", this.mContext));

		this.tvEmpty = this.rootView.findViewById(OutilTool.getIdByName("tv_empty_msg", "id", this.mContext));

		this.lvMsg.setAdapter(this.msgAdapter = new CommonAdapter<JSONObject>(this.mContext, this.objects, OutilTool.getIdByName("ry_item_user_center_msg", "layout", this.mContext)) {

			public void convert(ViewHolder holder, JSONObject object) {
				// Every row gets the unread logo, whatever the JSONObject contains.
				holder.setImageResource(OutilTool.getIdByName("iv_msg_list_icon", "id", RyUserCenterMsgDialog.this.mContext), OutilTool.getIdByName("ry_ic_msg_logo_unread", "drawable", RyUserCenterMsgDialog.this.mContext));
			}
		});
	}

	private void initEvent() {
		// Back dismisses only this dialog, while the close icon below calls close() instead.
		this.ivBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				RyUserCenterMsgDialog.this.dismiss();
			}
		});

		this.ivClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				RyUserCenterMsgDialog.this.close();
			}
		});

		this.lvMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RyWebViewDialog dialog = new RyWebViewDialog(RyUserCenterMsgDialog.this.mContext);

				// The result has the form
				// WebViewUrl?uid=…&token=…&aid=…&cid=…&pid=…&pkid=…&did=…&gid=…&osid=1&ac=Weal,
				// with the values taken at click time.
				String url = OutilString.WebViewUrl + "?uid=" + LoginInfomayi.zhognshangUid + "&token=" + LoginInfomayi.zhognshangToken
						+ "&aid=" + init.getAdid() + "&cid=" + init.getchannel() + "&pid=" + init.getplatform() + "&pkid=" + init.getPkid()
						+ "&did=" + new OutilInfo().getZsandroidid(mContext) + "&gid=" + init.getGameid() + "&osid=1&ac=Weal";

				// keep the session token out of the log
				BaseZHwanCore.sendLog(url.replaceAll("token=[^&]*", "token=***"));
				dialog.setWebUrl(url, "消息详情");
				dialog.show();

				// Runs right after the web dialog is shown, so the parent's unread count is
				// updated once per tap.
				RyUserCenterMsgDialog.this.userCenterDialog.upDateUnreadCount();
			}
		});
	}

	public void show() {
		super.show();
		// The list is cleared and refilled with one empty JSONObject before setMsg, so after show
		// the list branch is taken with a single row.
		objects.clear();
		objects.add(new JSONObject());
		setMsg();
	}

	private void setMsg() {
		// Exactly one of the list and the empty notice is shown.
		if (this.objects.size() == 0) {
			this.lvMsg.setVisibility(View.GONE);
			this.tvEmpty.setVisibility(View.VISIBLE);
		} else {
			this.lvMsg.setVisibility(View.VISIBLE);
			this.tvEmpty.setVisibility(View.GONE);
			// Only the non-empty branch notifies the adapter; the empty branch just hides the
			// list.
			this.msgAdapter.notifyDataSetChanged();
		}
	}
}
