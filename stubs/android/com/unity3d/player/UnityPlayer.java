// Stands for the Unity engine's player class (the engine is not rebuilt here). A plain stand-in:
// it keeps the current activity and records every message sent to the engine's scripts.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer
{
	public static Activity currentActivity;

	/** Every message sent, in order, as method + ":" + message (e.g. "SDKKitOnResponse:1_success"). */
	public static final List<String> messages = new ArrayList<String>();

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.d("Unity", "UnitySendMessage " + gameObject + "." + method + ": " + message);
		messages.add(method + ":" + message);
	}
}
