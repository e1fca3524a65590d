package com.velvato.game;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class HaoyueUtils
{
	/**
	 * Sends "2_" + {"uid":..,"token":..} to the "driver" object, the code_payload form of init's "1_success".
	 */
	public static void unitySendLoginInfo(String uid, String token)
	{
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("uid", uid);
			obj.put("token", token);
		}
		catch (JSONException e)
		{
			Log.e("Unity", "login info:" + e.getMessage());
		}
		UnityPlayer.UnitySendMessage("driver", "SDKKitOnResponse", "2_" + obj.toString());
	}
}
