/*
 * Bridges a Unity game to the ZSwanCore SDK on Android. Each game-facing call (login, pay, role
 * events, logout, quit) posts work to the UI thread of the shared GameActivity. Where one is
 * given, it parses a JSON string from Unity and passes a map to the SDK. Results come back through
 * the listener registered in init2, which reports login data and view requests to Unity. The role
 * and server fields are shared state: the role-event methods and pay overwrite them, and later
 * calls send whatever was stored last. Most lifecycle hooks are passed on to the SDK after the
 * base class handles them.
 */
package com.velvato.game.sdks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.velvato.game.GameActivity;
import com.velvato.game.HaoyueUtils;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSDK extends GameSDKInterface{
	private String TAG = "Unity";
	/**
	 * Taken from the static GameActivity.This when the object is built, so that field must already
	 * be set. Every UI-thread post and SDK call below uses this activity.
	 */
	private Activity activity = GameActivity.This;
	private boolean isDebug = true;
	/**
	 * Set only by a successful login or account-switch callback, and sent with every payment. Both
	 * uid and token stay null until then.
	 */
	private String uid;
	private String token;
	/**
	 * These fields hold the last known role profile. createRole, enterScene, roleUpgrade and pay
	 * each overwrite the subset they parse, and later calls read them when they build SDK maps.
	 */
	private String roleId = "";        //角色ID
	private String roleName = "";    //角色名字
	private String roleLevel = "";    //等级
	private String serverId = "";    //服务器ID
	private String serverName = ""; //服务器名
	private String diamond = "";
	/**
	 * Guild, sex and job start as placeholder values and keep them until createRole or enterScene
	 * sets them. roleUpgrade only logs job and sex.
	 */
	private String guildId = "0";
	private String guildName = "无";
	private String vipLevel = "";
	private String regTime = "";
	private String sex = "无";
	private String jobId = "0";
	private String job = "无";
	private String power = "";
    /**
     * Reports success to the Unity "driver" object at once, without touching the SDK. The SDK
     * itself is set up in init2.
     */
    @Override
    public void init(){
    	showLog("---init---");
    	activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showLog("init to Unity");
				UnityPlayer.UnitySendMessage("driver","SDKKitOnResponse", "1_success");
			}
		});

    }

    /**
     * Sets up the SDK and registers the single listener whose callbacks carry the login, payment,
     * account-switch, logout and exit results that the methods below depend on.
     */
    @Override
    public void init2(Bundle data) {
    	showLog("---OnCreate---");
    	activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	String appKey = "";
		    	ZSwanCore.getInstance().init(activity,appKey,new TgPlatFormListener() {

					@Override
					public void InitCallback(int code, Bundle msg) {
						// In every callback here, code 1 is treated as success and any other code
						// as failure.
						if (code == 1){
                            showLog("RYSDK-初始化成功");
	                    }else{
                            showLog("RYSDK-初始化失败");
	                    }
					}

					@Override
					public void LoginCallback(int code, Bundle msg) {
						if(code == 1) {
							// The Bundle values under "uid" and "token" are kept for pay and
							// forwarded to Unity through HaoyueUtils.
							uid = msg.getString("uid");
							token = msg.getString("token");
							showLog("RYSDK-登录成功："+uid);
							HaoyueUtils.unitySendLoginInfo(uid, token);
						}else {
							showLog("RYSDK-登录失败");
						}
					}

					@Override
					public void payCallback(int code, Bundle msg) {
						if(code == 1) {
							showLog("RYSDK-支付成功");
						}else {
							showLog("RYSDK-支付失败");
						}
					}

					@Override
					public void ChangeAccountCallback(int code, Bundle msg) {
						// A successful switch replaces uid and token and reports them the same way
						// as a login. A failure asks Unity to show its login view.
						if(code == 1) {
							uid = msg.getString("uid");
							token = msg.getString("token");
							showLog("RYSDK-切换账号  登录成功："+uid);

							HaoyueUtils.unitySendLoginInfo(uid, token);
						}else {

							showLog("RYSDK-切换账号失败");
							UnityPlayer.UnitySendMessage("driver","ShowTencentLoginView", "true");

						}
					}

					@Override
					public void LoginOutCallback(int code, Bundle msg) {
						// Sent before the code check, so Unity goes back to its login view whether
						// the logout succeeded or not.
						UnityPlayer.UnitySendMessage("driver","ShowTencentLoginView", "true");

						if(code == 1) {
							showLog("RYSDK-注销成功");
						}else {
							showLog("RYSDK-注销失败");
						}
						
					}

					@Override
					public void ExitCallback(int code, Bundle msg) {
						// On success the activity is finished and the process ends with
						// System.exit, so nothing after this runs. On failure the game keeps
						// running.
						if(code == 1) {
                        	showLog("RYSDK-退出成功");
                            activity.finish();
                            System.exit(0);
                        }else {
                            showLog("RYSDK-退出失败");
                        }
						
					}
		    	});	
			}
		});
    }


    @Override
    public void login() {
    	showLog("---login---");
    	activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "SDK start login");
				// This call returns nothing. uid and token are set only in LoginCallback or
				// ChangeAccountCallback.
				ZSwanCore.getInstance().login(activity);		

			}
		});

    }

    /**
     * Expects JSON with goodsCode, orderId, an integer amount, productNum, productName, the role
     * and server fields, vipLevel, power and itemType. A missing key or a wrong type throws
     * JSONException, which is logged, and no payment starts. Role fields that were read before the
     * failure stay updated.
     */
    @Override
    public void pay(final String data) {
    	showLog("---pay---");
        activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        try {
					JSONObject obj = new JSONObject(data);
					
					String productId = obj.getString("goodsCode");
					String order = obj.getString("orderId");
					int amount = obj.getInt("amount");
					String productNum = obj.getString("productNum");
					String productName = obj.getString("productName");
					
					roleId = obj.getString("roleId");        //角色ID
					roleName = obj.getString("roleName");    //角色名字
					roleLevel = obj.getString("roleLevel");    //等级
					serverId = obj.getString("serverId");      //服务器ID
					serverName = obj.getString("serverName"); //服务器名
					vipLevel = obj.getString("vipLevel");
					power = obj.getString("power");
					int itemType = obj.getInt("itemType"); //商品类型
					
					
					
					// Packs the SDK type, server, item type and role into one underscore-joined
					// string that is sent as pext. For example, type 3, server "s1", item type 2
					// and role "r9" give "3_s1_2_r9".
					final String extParam = String.valueOf(GameSDKManager.getSDKType()) + "_" + serverId + "_" + itemType + "_" + roleId;
					if(productId.equals("")||null == productId) {
                    	Toast.makeText(activity, "商品编码为空", Toast.LENGTH_SHORT).show();
                    }
					// Any product name that contains the diamond word is replaced before it is
					// sent as both the name and the description.
					if(productName.contains("钻石")) {
						productName = "玉帛";
					}
					Log.e(TAG,"支付参数->productId:"+productId+",order:"+order+",amount:"+amount+",productNum:"+productNum+",productName:"+productName+",roleId:"+roleId+",roleName:"+roleName+",roleLevel:"+roleLevel+",serverId:"+serverId+",serverName:"+serverName+",extParam:"+extParam);

		        	Log.d(TAG, "SDK start buy");

					HashMap<String, String> payMap = new HashMap<String, String>();

					payMap.put("gameOrder", order);
					payMap.put("server", serverId);
					// The integer amount is sent as its decimal text, so 600 becomes "600".
					payMap.put("money", String.valueOf(amount));
					payMap.put("goodsId", productId);
					payMap.put("goodName", productName);
					payMap.put("gooddescribe", productName);
					payMap.put("goodsNum", productNum);
					payMap.put("roleLevel", roleLevel);
					payMap.put("rolename", roleName);
					payMap.put("roleid", roleId);
					payMap.put("serverName", serverName);
					payMap.put("pext", extParam);
					payMap.put("vipLevel", vipLevel);
					// Taken from the last login callback, so a payment made before any login puts
					// null for both uid and token.
					payMap.put("uid",uid);
					payMap.put("token",token);

					ZSwanCore.getInstance().pay(activity, payMap);

				} catch (JSONException e) {
					Log.e(TAG,"支付数据解析异常->data:"+data);
					e.printStackTrace();
				}

			}
		});
    }

    /**
     * Logout goes through the SDK's changeAccount call rather than a separate logout call.
     */
    @Override
    public void logout() {
    	showLog("---logout---");
    	activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ZSwanCore.getInstance().changeAccount(activity);

			}
		});

 
    }

    /**
     * The data argument is not used. The SDK's exit flow runs, and ExitCallback ends the process
     * on code 1.
     */
    @Override
    public void quitGame(String data) {
    	showLog("---quitGame---");

    	activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ZSwanCore.getInstance().exitGame(activity);
			}
		});
    }

    /**
     * Reads the level under the key "level", not "roleLevel", along with sex and job codes. Every
     * key read is required: getString throws on a missing one, and the catch then skips the SDK
     * report. Fields assigned before that key still keep their new values.
     */
    @Override
    public void createRole(final String data){
    	showLog("---createRole---");
    	activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject obj = new JSONObject(data);
					roleId = obj.getString("roleId");        //角色ID
					roleName = obj.getString("roleName");    //角色名字
					roleLevel = obj.getString("level");    //等级
					serverId = obj.getString("serverId");      //服务器ID
					serverName = obj.getString("serverName"); //服务器名
					diamond = obj.getString("diamond");
					guildId = obj.getString("guildId");                    //帮派ID
					guildName = obj.getString("guildName");                //帮派名字
					vipLevel = obj.getString("vipLevel");
					regTime = obj.getString("regTime");
					power  = obj.getString("power");
					String sexString = obj.getString("sex");
					jobId = obj.getString("job");
					// Sex code "1" maps to the male label; every other value maps to the female
					// label.
					if(sexString.equals("1")) {
						sex = "男";
					}else {
						sex = "女";
					}
					
					// Job code "1" gives the swordsman label, "2" the mage label, and any other
					// value the archer label.
					if(jobId.equals("1")) {
						job = "剑士";
					}else if(jobId.equals("2")) {
						job = "法师";
					}else {
						job = "弓手";
					}
					showLog("createRole->"+"roleId:"+roleId+",roleName:"+roleName+",roleLevel:"+roleLevel+",serverId:"+serverId+",serverName:"+serverName+",diamond:"+diamond+",guildName:"+guildName+",vipLevel:"+vipLevel+",regTime:"+regTime
							+",power:"+power+",job:"+job+",jobId:"+jobId+",sex:"+sex);
					HashMap<String, String> gameInfoMap = new HashMap<String, String>();     
					gameInfoMap.put("serverId", serverId);
					gameInfoMap.put("serverName", serverName);
					gameInfoMap.put("roleid", roleId);
					gameInfoMap.put("rolename", roleName);
					gameInfoMap.put("roleLevel",roleLevel);
					gameInfoMap.put("roleCTime",regTime);
					// Current time in whole seconds: milliseconds divided by 1000 with integer
					// truncation, so 5,999 ms becomes "5".
					gameInfoMap.put("roleLevelMTime",String.valueOf((System.currentTimeMillis() / 1000)));
					gameInfoMap.put("vip", vipLevel);
					ZSwanCore.getInstance().sendInfoAboutGame("createRoleInfo", gameInfoMap);
				} catch (JSONException e) {			
					Log.e(TAG,"创建角色异常->data:"+data);
					e.printStackTrace();
				}
				
			}
		});

    }
    
    /**
     * Parses the same keys as createRole and updates the same shared fields, then reports the role
     * twice.
     */
    @Override
    public void enterScene(final String data){
    	showLog("---enterScene---");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    JSONObject obj = new JSONObject(data);
                    roleId = obj.getString("roleId");        //角色ID
                    roleName = obj.getString("roleName");    //角色名字
                    roleLevel = obj.getString("level");    //等级
                    serverId = obj.getString("serverId");      //服务器ID
                    serverName = obj.getString("serverName"); //服务器名
                    diamond = obj.getString("diamond");
                    guildId = obj.getString("guildId");                    //帮派ID
                    guildName = obj.getString("guildName");                //帮派名字
                    vipLevel = obj.getString("vipLevel");

                    regTime = obj.getString("regTime");

                    power  = obj.getString("power");
                    String sexString = obj.getString("sex");
                    jobId = obj.getString("job");
                    if(sexString.equals("1")) {
                        sex = "男";
                    }else {
                        sex = "女";
                    }

                    if(jobId.equals("1")) {
                        job = "剑士";
                    }else if(jobId.equals("2")) {
                        job = "法师";
                    }else {
                        job = "弓手";
                    }

                    showLog("enterScene->"+"roleId:"+roleId+",roleName:"+roleName+",roleLevel:"+roleLevel+",serverId:"+serverId+",serverName:"+serverName+",diamond:"+diamond+",guildName:"+guildName+",vipLevel:"+vipLevel+",regTime:"+regTime
                            +",power:"+power+",job:"+job+",jobId:"+jobId+",sex:"+sex);
                    HashMap<String, String> gameInfoMap = new HashMap<String, String>();
                    gameInfoMap.put("serverId", serverId);
                    gameInfoMap.put("serverName", serverName);
                    gameInfoMap.put("roleid", roleId);
                    gameInfoMap.put("rolename", roleName);
                    gameInfoMap.put("roleLevel",roleLevel);
                    gameInfoMap.put("roleCTime",regTime);
					gameInfoMap.put("roleLevelMTime",String.valueOf((System.currentTimeMillis() / 1000)));
                    gameInfoMap.put("vip", vipLevel);
                    // The same map is sent as two events in a fixed order: loginServer first, then
                    // enterGameView.
                    ZSwanCore.getInstance().sendInfoAboutGame("loginServer", gameInfoMap);
                 	ZSwanCore.getInstance().sendInfoAboutGame("enterGameView", gameInfoMap);
                } catch (JSONException e) {
                    Log.e(TAG,"进入游戏异常->data:"+data);
                    e.printStackTrace();
                }

            }
        });
    }
    
    /**
     * Reads only part of createRole's keys, leaving regTime, sex and job unparsed. So roleCTime
     * carries the value stored by the last createRole or enterScene, or the field's initial value
     * if neither has run.
     */
    @Override
    public void roleUpgrade(final String data){
    	showLog("---roleUpgrade---");
    	activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject obj = new JSONObject(data);
					roleId = obj.getString("roleId");        //角色ID
					roleName = obj.getString("roleName");    //角色名字
					roleLevel = obj.getString("level");    //等级
					serverId = obj.getString("serverId");      //服务器ID
					serverName = obj.getString("serverName"); //服务器名
					diamond = obj.getString("diamond");
					guildId = obj.getString("guildId");                    //帮派ID
					guildName = obj.getString("guildName");                //帮派名字
					vipLevel = obj.getString("vipLevel");
					power  = obj.getString("power");
		
					showLog("roleUpgrade->"+"roleId:"+roleId+",roleName:"+roleName+",roleLevel:"+roleLevel+",serverId:"+serverId+",serverName:"+serverName+",diamond:"+diamond
							+",guildName:"+guildName+",vipLevel:"+vipLevel+",regTime:"+regTime
							+",power:"+power+",job:"+job+",jobId:"+jobId+",sex:"+sex);
					HashMap<String, String> gameInfoMap = new HashMap<String, String>();    
					gameInfoMap.put("serverId", serverId);
					gameInfoMap.put("serverName", serverName);
					gameInfoMap.put("roleid", roleId);
					gameInfoMap.put("rolename", roleName);
					gameInfoMap.put("roleLevel",roleLevel);
					gameInfoMap.put("roleCTime",regTime);
					gameInfoMap.put("roleLevelMTime",String.valueOf((System.currentTimeMillis() / 1000)));
					gameInfoMap.put("vip", vipLevel);
					ZSwanCore.getInstance().sendInfoAboutGame("postRoleLevel", gameInfoMap);
				} catch (JSONException e) {			
					Log.e(TAG,"角色升级异常->data:"+data);
					e.printStackTrace();
				}
				
			}
		});

    }

    /**
     * Only the type "SelectServer" is acted on: it stores serverId and sends it alone as
     * loginServerBefore. Any other type is logged and then ignored.
     */
    @Override
    public void extFunc(final String type,final String data) {
        showLog("---extFunc---type="+type+"|data="+data);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                	if(type.equals("SelectServer")) {
                		JSONObject obj = new JSONObject(data);
                		serverId = obj.getString("serverId");
                		HashMap<String, String> gameInfoMap = new HashMap<String, String>();
                		gameInfoMap.put("serverId", serverId);
                		 ZSwanCore.getInstance().sendInfoAboutGame("loginServerBefore", gameInfoMap);
                	}
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Logs at debug level only while isDebug is set. isDebug is true here, so every one of these
     * messages is written.
     */
    private void showLog(String msg){
    	if(isDebug){
    		Log.d(TAG, msg);
    	}
    }
    

	/**
	 * This hook and the ones below first call the base class, then the matching ZSwanCore hook.
	 */
	@Override
	public void start() {
		super.start();
		ZSwanCore.getInstance().onStart();
	}

	@Override
	public void resume() {
		super.resume();
		ZSwanCore.getInstance().onResume();
	}

	@Override
	public void pause() {
		super.pause();
		ZSwanCore.getInstance().onPause();
	}

	@Override
	public void stop() {
		super.stop();
		ZSwanCore.getInstance().onStop();
	}

	@Override
	public void restart() {
		super.restart();
		ZSwanCore.getInstance().onRestart();
	}

	@Override
	public void destroy() {
		super.destroy();
		ZSwanCore.getInstance().onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ZSwanCore.getInstance().onNewIntent(intent);
	}

	@Override
	public void configurationChanged(Configuration newConfig) {
		super.configurationChanged(newConfig);
		ZSwanCore.getInstance().onConfigurationChanged(newConfig);
	}

	/**
	 * The only lifecycle hook here that is not passed on to the SDK.
	 */
	@Override
	public void saveInstanceState(Bundle outState) {
		super.saveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ZSwanCore.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ZSwanCore.getInstance().onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		ZSwanCore.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	/**
	 * 读取hyconfig.properties属性文件
	 */
	public Properties getHyConfig(){
		// Loads hyconfig.properties from the app assets as UTF-8. Any failure is caught and
		// printed, and the possibly empty Properties is returned instead of throwing.
		Properties pps = new Properties();
        try {
            InputStream is = activity.getApplicationContext().getAssets().open("hyconfig.properties");
            pps.load(new InputStreamReader(is, "utf-8"));
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
		return pps;
	}

	/**
	 * 获取应用名称
	 */
	public static synchronized String getAppName(Context context) {
		// Looks up the app label through its resource id and returns null on any failure. A label
		// given as plain text has labelRes 0, so getString throws and the result is also null.
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			int labelRes = packageInfo.applicationInfo.labelRes;

			return context.getResources().getString(labelRes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
