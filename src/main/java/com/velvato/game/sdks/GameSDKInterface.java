/*
 * GameSDKManager keeps a single instance and calls init2 with the bundle it receives right after
 * creating it. It then forwards Unity calls and the activity's lifecycle, result and permission
 * callbacks to the matching methods. Most Unity calls pass one data string through unchanged,
 * while extFunc also takes a type string.
 */
package com.velvato.game.sdks;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * One channel SDK behind the Unity bridge. The SDK calls are abstract; the lifecycle hooks do
 * nothing unless an SDK overrides them.
 */
public abstract class GameSDKInterface
{
	public abstract void init();

	/**
	 * Called by GameSDKManager right after it creates the instance, with the bundle GameActivity
	 * passed in.
	 */
	public abstract void init2(Bundle data);

	public abstract void login();

	public abstract void pay(String data);

	public abstract void logout();

	public abstract void quitGame(String data);

	public abstract void createRole(String data);

	public abstract void enterScene(String data);

	public abstract void roleUpgrade(String data);

	public abstract void extFunc(String type, String data);

	/**
	 * Empty default bodies let a subclass override only the hooks it needs.
	 */
	public void start()
	{
	}

	public void resume()
	{
	}

	public void pause()
	{
	}

	public void stop()
	{
	}

	public void restart()
	{
	}

	public void destroy()
	{
	}

	public void finish()
	{
	}

	public void onNewIntent(Intent intent)
	{
	}

	public void configurationChanged(Configuration newConfig)
	{
	}

	public void saveInstanceState(Bundle outState)
	{
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	public void onWindowFocusChanged(boolean hasFocus)
	{
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
	}
}
