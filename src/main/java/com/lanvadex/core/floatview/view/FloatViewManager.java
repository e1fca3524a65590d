/*
 * Keeps at most one float button and attaches it to the content frame of the current top activity,
 * 100dp below its top-left corner. showFloatView prefers OutilTool's tracked top activity and
 * falls back to the last context given to getFloatManager when that context is an Activity. It
 * rebuilds the button whenever the button is not already in that activity's content frame.
 * hideFloatView detaches the button and drops the reference, so isShowing reports false until the
 * next show.
 */
package com.lanvadex.core.floatview.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanvadex.means.OutilTool;

/**
 * Keeps the one FloatMenuView, laid over the content of the top activity.
 */
public class FloatViewManager {
    /**
     * Created on the first getFloatManager call without any locking.
     */
    private static FloatViewManager manager;
    /**
     * Replaced by every non-null context passed to getFloatManager; used only as the fallback
     * activity in showFloatView.
     */
    private Context context;
    /**
     * Package-private so that FloatMenuView.updateRedDot can read it.
     */
    FloatMenuView floatView;

    public static FloatViewManager getFloatManager(Context context) {
        if (manager == null) {
            manager = new FloatViewManager();
        }
        if (context != null) {
            manager.context = context;
        }
        return manager;
    }

    public void showFloatView() {
        Activity top = OutilTool.getTopActivityInstance();
        if (top == null && context instanceof Activity) {
            top = (Activity) context;
        }
        if (top == null) {
            return;
        }
        ViewGroup content = (ViewGroup) top.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        // The button already sits in this activity's frame, so it is kept instead of being
        // rebuilt.
        if (floatView != null && floatView.getParent() == content) {
            return;
        }
        // A view can have only one parent, so the old button is removed from any previous activity
        // before a new one is built with top as its context.
        hideFloatView();
        floatView = new FloatMenuView(top);
        float density = top.getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
        // On a density-2 screen this puts the button 200 px below the top edge.
        params.topMargin = (int) (100 * density);
        content.addView(floatView, params);
    }

    public boolean isShowing() {
        return floatView != null && floatView.getParent() != null;
    }

    public void hideFloatView() {
        if (floatView != null && floatView.getParent() instanceof ViewGroup) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        floatView = null;
    }
}
