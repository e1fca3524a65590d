// Stands for the Unity engine's host activity (the engine is not rebuilt here). A plain stand-in:
// it records itself as the current activity and shows an empty view where the engine would draw.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class UnityPlayerActivity extends Activity
{
	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		UnityPlayer.currentActivity = this;
		setContentView(new View(this));
	}
}
