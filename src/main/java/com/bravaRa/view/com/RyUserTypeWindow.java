/*
 * A drop-down popup that lists strings in a ListView as wide as the screen and reports a tapped
 * row through onPopListener with its position and text. The constructor does all the setup: it
 * inflates the layout, applies immersive flags when the config's isFullscreen is "0", sets size,
 * focus, background and animation, and binds the list adapter. Tapping outside dismisses the popup
 * through the PopupWindow settings, while clickOutSideClose is read only by the listener that
 * setClickDismiss installs on the content view.
 */
package com.bravaRa.view.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;

import java.util.List;
import java.util.Properties;

public class RyUserTypeWindow extends PopupWindow {

    private View view;
    private View.OnClickListener listener;
    private Context context;
    private List<String> strs;
    private ArrayAdapter arrayAdapter;
    private ListView lv;
    private onPopListener onPopListener;

    /**
     * 点击外部取消控件是否消失
     */
    private boolean clickOutSideClose = true;

    @SuppressLint("NewApi")
    public RyUserTypeWindow(Context context, List<String> strs) {

        super(context);
        this.context = context;
        this.strs = strs;
        view = View.inflate(this.context, OutilTool.getIdByName("ry_select_account_popup_dialog", "layout", this.context.getPackageName(),this.context),
                null);
        // The context must be an Activity or this cast throws ClassCastException; the width is the
        // default display's width in pixels.
        final int w = ((Activity) this.context).getWindowManager().getDefaultDisplay().getWidth(); // 获取屏幕宽度
        Properties properties = OutilTool.readPropertites(context, OutilString.CONFIG_FILE);
        // Same rule as the dialog: a missing isFullscreen key counts as "0" and turns the
        // immersive flags on for the content view.
        if ("0".equals(properties.getProperty("isFullscreen", "0"))) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        // 设置弹窗的View
        this.setContentView(view);
        System.out.println(w);
        this.setWidth(w);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // Focusable with outside touch enabled, plus the transparent background set below, so a
        // tap outside the popup dismisses it.
        this.setOutsideTouchable(true);

        this.update();
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setAnimationStyle(OutilTool.getIdByName("ry_AnimationPreview", "style", this.context.getPackageName(),this.context));
        lv = view.findViewById(OutilTool.getIdByName("listaccuont", "id", this.context.getPackageName(),this.context));

        // The adapter wraps the caller's list, so the rows and the text passed to onSucess come
        // from the same list.
        arrayAdapter = new ArrayAdapter<String>(this.context, OutilTool.getIdByName("ry_item_simple_list", "layout", context), strs);

        lv.setAdapter(arrayAdapter);
        arrayAdapter.notifyDataSetChanged();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onPopListener != null) {
                    // position indexes strs directly; with the dialog's single-item list it is
                    // always 0.
                    onPopListener.onSucess(view, position, strs.get(position));
                }
            }
        });
    }

    /**
     * Read only by the click listener from setClickDismiss, which checks it at tap time, so a
     * later change still applies.
     */
    public void clickOutSideClose(boolean close_outSide) {
        this.clickOutSideClose = close_outSide;
    }

    /**
     * Without this call, taps on the content view do not dismiss the popup, whatever
     * clickOutSideClose holds.
     */
    public void setClickDismiss() {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickOutSideClose) {
                    dismiss();
                }

            }
        });
    }

    public View getView() {
        return view;
    }

    public void setOnChageListListener(onPopListener onPopListener) {
        this.onPopListener = onPopListener;
    }

    public static interface onPopListener {

        /**
         * @param view
         * @param code 选中项的位置
         * @param account_name 对应的文字字符串
         */
        public void onSucess(View view, int code, String account_name);

        public void onFailed();
    }
}
