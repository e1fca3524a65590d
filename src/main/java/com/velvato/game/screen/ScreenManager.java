package com.velvato.game.screen;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ScreenManager
{
	/**
	 * True when the host is the Unity engine's activity; then the window may draw into the display cutout.
	 */
	public static boolean isUnity = false;
	private static boolean isDebug = false;

	public static void Debug(boolean debug)
	{
		isDebug = debug;
	}

	/**
	 * Hides the status and navigation bars (immersive sticky) and, on API 28+ when isUnity, lets the window
	 * use the short edges of the display cutout.
	 */
	public static void Create(Activity activity)
	{
		Window window = activity.getWindow();
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		if (isUnity && Build.VERSION.SDK_INT >= 28)
		{
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			window.setAttributes(lp);
		}
		if (isDebug)
		{
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			Log.d("Unity", "screen size:" + dm.widthPixels + "x" + dm.heightPixels);
		}
	}
}
