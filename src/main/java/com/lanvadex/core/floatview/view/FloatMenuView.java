/*
 * Builds a 44dp round button with a red dot in its top-right corner and opens the user center
 * dialog when tapped. FloatViewManager creates this view and adds it to an activity, and the
 * static updateRedDot reaches the instance that the manager holds. The dot starts hidden and
 * becomes visible only when updateRedDot finds the user's stored certification age equal to
 * AGE_UNAUTHORIZED.
 */
package com.lanvadex.core.floatview.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravaRa.view.com.RyUserCenterDialog;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.GameTimeStatisticUtil;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

/**
 * The float button: a small round button with a red dot; a tap opens the user center.
 */
public class FloatMenuView extends FrameLayout {
    private View redDot;

    public FloatMenuView(Context context) {
        super(context);
        // density converts dp to pixels: on a density-3 screen the button is (int)(44 * 3) = 132
        // px and the dot (int)(10 * 3) = 30 px.
        float density = context.getResources().getDisplayMetrics().density;

        TextView button = new TextView(context);
        GradientDrawable buttonBg = new GradientDrawable();
        buttonBg.setShape(GradientDrawable.OVAL);
        buttonBg.setColor(Color.parseColor("#D69400"));
        button.setBackground(buttonBg);
        button.setGravity(Gravity.CENTER);
        button.setText("我的");
        button.setTextColor(Color.WHITE);
        button.setTextSize(12);
        int size = (int) (44 * density);
        // The frame itself is laid out as wrap-content by FloatViewManager, so the frame's size
        // follows this button.
        addView(button, new LayoutParams(size, size, Gravity.CENTER));

        redDot = new View(context);
        GradientDrawable dotBg = new GradientDrawable();
        dotBg.setShape(GradientDrawable.OVAL);
        dotBg.setColor(Color.RED);
        redDot.setBackground(dotBg);
        redDot.setVisibility(View.GONE);
        int dotSize = (int) (10 * density);
        // Added after the button so it draws over it, pinned to the frame's top-right corner.
        addView(redDot, new LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.RIGHT));

        // The listener sits on the whole frame; the inner TextView is not made clickable, so taps
        // on it pass through to this frame.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request manager and listener come from the ZSwanCore singleton, so
                // ZSwanCore.init must have run before the first tap.
                new RyUserCenterDialog(getContext(), ZSwanCore.getInstance().getRequestManager(),
                        ZSwanCore.getInstance().getListener(), ZsPlatform.init).show();
            }
        });
    }

    /**
     * Shows the dot on the shown button when the uid is not certified, hides it otherwise.
     */
    public static void updateRedDot(String uid, Context context) {
        // Acts on whichever view the manager currently holds, not on a view passed in, and does
        // nothing when none exists; passing context here also replaces the manager's stored
        // context.
        FloatMenuView view = FloatViewManager.getFloatManager(context).floatView;
        if (view == null) {
            return;
        }
        // Each uid has its own preferences file, and a missing key counts as adult, so the dot
        // stays hidden for users with no stored age.
        int age = context.getSharedPreferences("game_time_data_" + uid, Context.MODE_PRIVATE)
                .getInt("age_certification", GameTimeStatisticUtil.AGE_ADULT);
        view.redDot.setVisibility(age == GameTimeStatisticUtil.AGE_UNAUTHORIZED ? View.VISIBLE : View.GONE);
    }
}
