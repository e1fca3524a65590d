/*
 * Displays one line of text until OK is pressed. RyComDialog.showMessage reuses one instance per
 * owning dialog and changes its text in place.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;

/**
 * A message with an OK button that dismisses it.
 */
public class RyShowActionDialog extends RyComDialog {
	private Context mContext;
	private TextView tvText;
	/**
	 * Holds the text until onCreate, which runs at the first show(), creates tvText and copies the
	 * text into it.
	 */
	private String text = "";

	public RyShowActionDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext));
		View rootView = View.inflate(mContext, OutilTool.getIdByName("ry_show_action_dialog", "layout", mContext), null);
		setContentView(rootView);
		tvText = rootView.findViewById(OutilTool.getIdByName("tv_action_text", "id", mContext));
		tvText.setText(text);
		Button btnOk = rootView.findViewById(OutilTool.getIdByName("btn_action_ok", "id", mContext));
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	/** May be called before or after show(). */
	public void setActionText(String text) {
		this.text = text;
		// tvText stays null until onCreate; before that, only the field is updated and onCreate
		// applies it.
		if (tvText != null) {
			tvText.setText(text);
		}
	}
}
