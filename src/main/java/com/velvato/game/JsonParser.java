package com.velvato.game;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser
{
	/**
	 * The text of one dictation result: for each element of "ws", the "w" of its first "cw", joined.
	 * "" when the text is not such JSON.
	 */
	public static String parseIatResult(String json)
	{
		StringBuilder ret = new StringBuilder();
		try
		{
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++)
			{
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				ret.append(items.getJSONObject(0).getString("w"));
			}
		}
		catch (Exception e)
		{
			return "";
		}
		return ret.toString();
	}
}
