/*
 * Static bridge between the game host and one GameSDKInterface. init2 stores the application
 * context in MyApp, creates a GameSDK and hands it the bundle. Every later static call goes to
 * that same instance. Any call made before init2 has assigned sdk does nothing beyond its log
 * line, so GameActivity must call init2 before a Unity call is expected to act. sdkType is only
 * stored and returned here.
 */
package com.velvato.game.sdks;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.velvato.game.GameActivity;

/**
 * Holds the one GameSDK. GameActivity forwards its lifecycle here, and the Unity engine calls the
 * bridge statics. Every forward does nothing while no SDK has been created.
 */
public class GameSDKManager
{
	/**
	 * Null until init2 runs, so code reading it must run after that.
	 */
	public static Context MyApp;
	/**
	 * Starts as "", so getSDKType returns "" rather than null until a type is set.
	 */
	private static String sdkType = "";
	/**
	 * The single shared instance; every forward below checks it for null.
	 */
	private static GameSDKInterface sdk;

	public static void setSDKType(String type)
	{
		Log.d("Unity", "setSDKType:" + type);
		sdkType = type;
	}

	public static String getSDKType()
	{
		return sdkType;
	}

	/**
	 * Called from GameActivity.onCreate after GameActivity.This is set.
	 */
	public static void init2(Bundle bundle)
	{
		Log.d("Unity", "GameSDKManager init2");
		// Reads GameActivity.This, so calling init2 before that field is set throws a
		// NullPointerException before any SDK is created.
		MyApp = GameActivity.This.getApplicationContext();
		// A second init2 replaces the earlier instance without calling its destroy, and later
		// calls reach only the new one.
		sdk = new GameSDK();
		// sdk is assigned before its init2 runs, so if init2 throws, the instance is still kept
		// and later forwards reach it.
		sdk.init2(bundle);
	}

	//生命周期
	public static void restart()
	{
		// The lifecycle forwards log nothing and are silent no-ops until init2 has set sdk.
		if (sdk != null) sdk.restart();
	}

	public static void start()
	{
		if (sdk != null) sdk.start();
	}

	public static void resume()
	{
		if (sdk != null) sdk.resume();
	}

	public static void pause()
	{
		if (sdk != null) sdk.pause();
	}

	public static void stop()
	{
		if (sdk != null) sdk.stop();
	}

	public static void destroy()
	{
		if (sdk != null) sdk.destroy();
	}

	public static void finish()
	{
		if (sdk != null) sdk.finish();
	}

	public static void onNewIntent(Intent intent)
	{
		if (sdk != null) sdk.onNewIntent(intent);
	}

	public static void configurationChanged(Configuration config)
	{
		if (sdk != null) sdk.configurationChanged(config);
	}

	public static void saveInstanceState(Bundle outState)
	{
		if (sdk != null) sdk.saveInstanceState(outState);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (sdk != null) sdk.onActivityResult(requestCode, resultCode, data);
	}

	public static void onWindowFocusChanged(boolean hasFocus)
	{
		if (sdk != null) sdk.onWindowFocusChanged(hasFocus);
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (sdk != null) sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	//Unity 调用
	public static void init()
	{
		Log.d("Unity", "GameSDKManager init");
		// Each Unity-facing call logs before the null check, so the log line appears even when no
		// SDK exists to receive the call.
		if (sdk != null) sdk.init();
	}

	public static void login()
	{
		Log.d("Unity", "GameSDKManager login");
		if (sdk != null) sdk.login();
	}

	public static void pay(String data)
	{
		Log.d("Unity", "GameSDKManager pay:" + data);
		if (sdk != null) sdk.pay(data);
	}

	public static void logout()
	{
		Log.d("Unity", "GameSDKManager logout");
		if (sdk != null) sdk.logout();
	}

	public static void quitGame(String data)
	{
		Log.d("Unity", "GameSDKManager quitGame:" + data);
		if (sdk != null) sdk.quitGame(data);
	}

	public static void createRole(String data)
	{
		Log.d("Unity", "GameSDKManager createRole:" + data);
		if (sdk != null) sdk.createRole(data);
	}

	public static void enterScene(String data)
	{
		Log.d("Unity", "GameSDKManager enterScene:" + data);
		if (sdk != null) sdk.enterScene(data);
	}

	public static void roleUpgrade(String data)
	{
		Log.d("Unity", "GameSDKManager roleUpgrade:" + data);
		if (sdk != null) sdk.roleUpgrade(data);
	}

	public static void extFunc(String type, String data)
	{
		Log.d("Unity", "GameSDKManager extFunc:" + type + "|" + data);
		// type and data are joined with "|" only in the log; they reach the SDK as two separate
		// arguments.
		if (sdk != null) sdk.extFunc(type, data);
	}
}
