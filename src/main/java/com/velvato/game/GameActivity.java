/*
 * Bridges a Unity game to Android services through static methods on the running activity, which
 * report back to a Unity object named "driver" with UnitySendMessage. The static This is set in
 * onCreate, and every static entry point that uses it needs onCreate to have run first. Voice
 * capture, photo capture and image saving first check runtime permissions. When a permission is
 * missing they keep their arguments in static fields, and onRequestPermissionsResult resumes them
 * by request code 1111, 1212 or 1313. Lifecycle callbacks are forwarded to GameSDKManager.
 */
package com.velvato.game;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.velvato.game.screen.ScreenManager;
import com.velvato.game.sdks.GameSDKInterface;
import com.velvato.game.sdks.GameSDKManager;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class GameActivity extends UnityPlayerActivity
{
	/**
	 * Holds the live activity, assigned in onCreate just after super.onCreate returns.
	 */
	public static GameActivity This ;
	
	//录音
    private static byte[] byteBuffer = new byte[30 * 16 * 1000];
    private static int byteBufferPosition = 0;
    /**
     * Wall-clock milliseconds taken at the very start of onCreate. It stays 0 until then, so
     * getOncreateTime returns "0" before onCreate.
     */
    private static long OncreateTimestamp = 0;
    public static String getOncreateTime()
    {
    	return String.valueOf(OncreateTimestamp);
    }
    //获运营商
    public static String getOperators() {
    	String operators = "未能识别";
        // Reads the SIM operator code and compares its prefix against four fixed codes. Codes
        // 46000 and 46002 share one label, and an empty, null or unmatched code keeps the default
        // label.
        TelephonyManager telephonyManager = (TelephonyManager) This.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = telephonyManager.getSimOperator();
        if (simOperator != null && !simOperator.equals("")) {
            if (simOperator.startsWith("46000") || simOperator.startsWith("46002")) {
            	operators = "中国移动";
            } else if (simOperator.startsWith("46001")) {
            	operators = "中国联通";
            } else if (simOperator.startsWith("46003")) {
            	operators = "中国电信";
            }
        }
        return operators;
    }
  //获电池
    private static BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra("level",0);      //电池剩余量
                int scale = intent.getIntExtra("scale", 100);
                // The level is scaled to a percentage of scale. For example, level 45 with scale
                // 50 gives 90.0 and the message "电量:90.0%". If the extras are missing, the
                // defaults of 0 and 100 give 0.0.
                float currPower = level*100f/scale;              //当前电量
                String status = "电量:"+currPower+"%";
                UnityPlayer.UnitySendMessage("driver", "OnReceiveDianLiang", status);
            }
        }
    };
    //开电池监听
        public static void RegisterBattery() 
        {
        	// Every ACTION_BATTERY_CHANGED broadcast from here on, including the sticky one
        	// delivered at registration, sends a message to Unity.
        	This.registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
    //关电池监听
        public static void UnRegisterBattery() 
        {
        	// The null check only covers calls made before onCreate has set This; a receiver never
        	// registered (RegisterBattery not called) is only logged.
        	if(This!=null)
        	{
        		try {
        			This.unregisterReceiver(mBatInfoReceiver);
        		} catch (IllegalArgumentException e) {
        			Log.e("Unity", "battery:"+e.getMessage());
        		}
        	}
        }
    private static Toast mToast;
	private static void showTip(final String str) {
		// Reuses the single Toast created in onCreate, so showTip must not run before onCreate.
		mToast.setText(str);
		mToast.show();
	}
	/**
     *  初始化监听器。
     */
    private static InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            // Logs the init code. Any nonzero code is also shown to the player as a toast.
            Log.d("Unity", "SpeechRecognizer init() code = " + code);
            if (code != 0) {
        		showTip("初始化失败，错误码：" + code);
        	}
        }
    };
    private static SpeechRecognizer mIat;
    private static RecognizerListener mRecoListener = new RecognizerListener() {
        //听写结果回调接口(返回Json格式结果)；
        //一般情况下会通过onResults接口多次返回结果，完整的识别内容是多次结果的累加；
        //isLast等于true时会话结束。
        public void onResult(RecognizerResult results, boolean isLast) {
        	// Partial results are added to recognizerResult. The final result also sets
        	// isRecognizerReturn and is sent only if StopSound has already run; otherwise
        	// StopSound sends it. Either way, whichever of the two finishes second sends the
        	// message. The format is "<byteCount>-<text>", so 32000 captured bytes with the text
        	// "你好" give "32000-你好".
        	if(!isLast)
        	{
        		recognizerResult+=JsonParser.parseIatResult(results.getResultString());
        	}
        	else
        	{
        		isRecognizerReturn = true;
        		recognizerResult+=JsonParser.parseIatResult(results.getResultString());
        		if(isStopSoundReturn)
        		{
	        		String sendStr = String.valueOf(byteBufferPosition)+"-"+recognizerResult;
					UnityPlayer
					.UnitySendMessage("driver", "SetRecognizer", sendStr);
        		}
        	}
        }

        //会话发生错误回调接口
        public void onError(SpeechError error) {
            // 获取错误码描述
            Log.e( "Unity","error:"+ error.getPlainDescription(true));
        }

        //开始录音
        public void onBeginOfSpeech() {
        	Log.e( "Unity","begin of speech");
        }

        //音量变化，同时收集录音数据
        public void onVolumeChanged(int volume, byte[] data) {
        	// An oversized chunk is dropped whole, not truncated, and later smaller chunks may
        	// still fit.
        	if(byteBufferPosition+data.length>byteBuffer.length)
        	{
        		Log.e("Unity", "sound data is too long");
        		return;
        	}
        	// Appends the chunk at the current write position, so the buffer holds the session's
        	// audio in arrival order.
        	System.arraycopy(data, 0, byteBuffer, byteBufferPosition, data.length);
            byteBufferPosition += data.length;
        }
        //结束录音
        public void onEndOfSpeech() {
        	Log.e( "Unity","end of speech");
        }

        //扩展用接口
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        	Log.e( "Unity","event:"+eventType+" "+arg1+" "+arg2);
        }
    };
    /**
     * True while a recognition session started by toStartSound is running. StopSound clears it,
     * and so does a restart that cancels the old session.
     */
    private static Boolean isSounding=false;
    public static void StartSound()
    {
    	This.runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
                // From API 23, both RECORD_AUDIO and WRITE_EXTERNAL_STORAGE must already be
                // granted. Otherwise a request goes out with code 1111, and the 1111 result handler
                // starts recording once both are granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    int requestCode = 1111;
                	int audioState = This.checkSelfPermission("android.permission.RECORD_AUDIO");
                    int storageState = This.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
                    if(audioState == PackageManager.PERMISSION_GRANTED&&storageState==PackageManager.PERMISSION_GRANTED) 
                    {
                    	Log.d("Unity", "RECORD_AUDIO已授权");
                    	// A session that is still running is cancelled first, so the new one
                    	// replaces it and the old one's result never reaches mRecoListener.
                    	if(isSounding )
                    	{
                    		Log.e("Unity", "Sound is Starting now");
                    		isSounding = false;
                    		mIat.cancel();
                    	}
            			toStartSound();
                    }
                    else 
                    {
                    	Log.d("Unity", "RECORD_AUDIO需要授权");
                    	This.requestPermissions(permissions_AUDIO,requestCode);
                    }
                }
                else
                {
                	Log.d("Unity", "RECORD_AUDIO不用授权");
                	if(isSounding )
                	{
                		Log.e("Unity", "Sound is Starting now");
                		isSounding = false;
                		mIat.cancel();
                	}
        			toStartSound();
                }
			}
		});

    }
    /**
     * Starts a session unless one is already running. It builds a new recognizer each time and
     * sets its parameters. It then resets the byte count, both handshake flags and the accumulated
     * text before startListening, so nothing from the previous session carries over.
     */
    public static void toStartSound()
    {
    	Log.e("Unity","Sound Starting");
		if(isSounding )
		{
			Log.e("Unity", "Sound is Starting now");
			return;
		}
		isSounding = true;
        // The recognizer uses the base context, and this inline listener only logs an init
        // failure; it does not show it to the player.
        mIat = SpeechRecognizer.createRecognizer(This.getBaseContext(), new InitListener() {

            @Override
            public void onInit(int code) {
                Log.d("Unity", "SpeechRecognizer init() code = " + code);
                if (code != 0) {
                	Log.d("Unity", "初始化失败，错误码：" + code+",请点击网址https://www.xfyun.cn/document/error-code" +
                            "查询解决方案");
                }
            }
        });
        mIat.setParameter("domain", "iat");
        mIat.setParameter("cloud_grammar", null);
        mIat.setParameter("subject", null);
        mIat.setParameter("result_type", "json");
        mIat.setParameter("engine_type", "cloud");
        mIat.setParameter("language", "zh_cn");
        mIat.setParameter("accent", "mandarin");
        mIat.setParameter("vad_bos", "5000");
        mIat.setParameter("vad_eos", "1800");
        mIat.setParameter("sample_rate", "8000");
        mIat.setParameter("volume", "100");//调节音量
        mIat.setParameter("asr_ptt", "1");
        // The reset has to happen before startListening, because audio chunks and results can
        // start arriving as soon as listening begins.
        byteBufferPosition = 0;
        isStopSoundReturn = false;
        isRecognizerReturn = false;
        recognizerResult="";
        mIat.startListening(mRecoListener);
    }
    /**
     * Stops the session and writes the captured bytes to fileUrl, replacing any existing file. It
     * does nothing when no session is running.
     */
    public static void StopSound(final String fileUrl)
    {
    	This.runOnUiThread(new Runnable()
		{

			@Override
			public void run() 
			{
		    	if(!isSounding )
				{
					Log.e("Unity", "Sound is not Starting now");
					return;
				}
				Log.e("Unity", "call StopSound...");
				// Clearing isSounding first means a second StopSound call returns early, and a
				// later StartSound starts a new session without cancelling this one.
				isSounding = false;
				mIat.stopListening();
				File file = new File(fileUrl);
				try
				{
					FileOutputStream fos = new FileOutputStream(file);
					// Copies only the bytes captured in this session, so the file length equals
					// byteBufferPosition even though the buffer is larger.
					byte[] content = new byte[byteBufferPosition];
					System.arraycopy(byteBuffer, 0, content, 0, byteBufferPosition);
					fos.write(content);
					fos.close();
				}
				catch(Exception e)
				{
					Log.e("Unity",  "exception:"+e.getMessage());
				}
				Log.e("Unity",  "myLength:"+byteBufferPosition);
				// Set after the file write, so the final-result callback in mRecoListener can tell
				// that StopSound has run; a final result that came first is sent here.
				isStopSoundReturn = true;
				if(isRecognizerReturn)
				{
					UnityPlayer
					.UnitySendMessage("driver", "SetRecognizer", String.valueOf(byteBufferPosition)+"-"+recognizerResult);
				}
			}
		});
    }
    /**
     * Request code 1111 asks for both of these together, and recording resumes only if neither is
     * denied.
     */
    static String[] permissions_AUDIO = {
	 "android.permission.RECORD_AUDIO", 
	 "android.permission.WRITE_EXTERNAL_STORAGE"
	};
    /**
     * These three fields carry the handshake between StopSound and the final recognition result.
     * toStartSound resets all three.
     */
    private static boolean isStopSoundReturn = false;
    private static boolean isRecognizerReturn = false;
    private static String recognizerResult="";
    
    
    //拍照
    static String[] permissions_CAMERA = {
	 "android.permission.CAMERA", 
	 "android.permission.WRITE_EXTERNAL_STORAGE"
	};
    /**
     * These hold TakePhoto's arguments so that toCamera, which may run later from the 1212
     * permission callback, can read them.
     */
    private static String type;
    private static String roleID;
    private static String path;
    private static int size;
    private static int quality;
    public static void TakePhoto(final String type, final String roleID,final String path,final int size,final int quality) 
	{
		// Stores the arguments before the permission check, so both the direct path and the
		// deferred 1212 path launch the camera with the same values.
		This.runOnUiThread(new Runnable(){
			@Override
			public void run() 
			{
				Log.e("Unity", "TakePhoto "+type);
				GameActivity.type = type;
				GameActivity.roleID=roleID;
				GameActivity.path=path;
				GameActivity.size=size;
				GameActivity.quality=quality;

		            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		            {
		                int requestCode = 1212;
		            	int cameraState = This.checkSelfPermission("android.permission.CAMERA");
		                int storageState = This.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
		                if(cameraState == PackageManager.PERMISSION_GRANTED&&storageState==PackageManager.PERMISSION_GRANTED) {
		                	Log.d("Unity", "CAMERA已授权");
		                    toCamera();
		                } else {
		                	Log.d("Unity", "CAMERA需要授权");
		                    This.requestPermissions(permissions_CAMERA,requestCode);
		                }
		            }
		            else
		            {
		            	Log.d("Unity", "CAMERA不用授权");
		                toCamera();
		            }
			}
		});
	}
    public static void toCamera()
    {
    	// Passes the stored values to TakePhotoActivity as extras under the same key names.
    	Intent intent = new Intent(This,	TakePhotoActivity.class);
    	intent.putExtra("type", type);  
    	intent.putExtra("size", size);  
    	intent.putExtra("roleID", roleID);  
    	intent.putExtra("path", path);
    	intent.putExtra("quality", quality);
    	This.startActivity(intent);
    }
    
    //保存项目内图片到相册
    static String imgNameUrl ="";
    /**
     * Unlike the sound and photo calls, this runs on the caller's thread rather than through
     * runOnUiThread.
     */
    public static void SaveImage(String imgNameUrl) {
		GameActivity.imgNameUrl = imgNameUrl;
    	Log.d("Unity","---imgNameUrl--"+ GameActivity.imgNameUrl);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int requestCode = 1313;
			int storageState = This
					.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
			if (storageState == PackageManager.PERMISSION_GRANTED) {
				Log.d("Unity", "存储已授权");
				toSaveImg(imgNameUrl);
			} else {
				Log.d("Unity", "存储需要授权");
				This.requestPermissions(new String[] { "android.permission.WRITE_EXTERNAL_STORAGE"},
						requestCode);
			}
		} else {
			Log.d("Unity", "不需要授权");
			toSaveImg(imgNameUrl);
		}
	}

	public static void toSaveImg(String fileName) {
		Log.i("Unity", "------toSaveImg-----");
		Bitmap bitmap = null;
		// Looks first in the "update" folder under the app's external files directory. If no file
		// is there, it opens an asset of the same relative name.
		String upFile = This.getExternalFilesDir("update") + File.separator + fileName;
		Log.d("Unity", "upFile--" + upFile);
		boolean hasUpdateFile = fileIsExists(upFile);
		if (hasUpdateFile) {
			Log.d("Unity", "---update--");
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(new File(upFile));
				bitmap = BitmapFactory.decodeStream(fis);
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Log.d("Unity", "---assets--");
			InputStream assetFile = null;
			try {
				assetFile = This.getResources().getAssets().open(fileName);
				bitmap = BitmapFactory.decodeStream(assetFile);
				assetFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A missing file or asset, or data that BitmapFactory cannot decode, leaves bitmap null,
		// and nothing is written.
		if (bitmap == null) {
			Log.d("Unity", "---保存失败---");
			return;
		}
		String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "DCIM"
				+ File.separator;
		File file = new File(path);
		if (!file.exists()) {
			// mkdir creates only the last folder level and its result is not checked. If creation
			// fails, the stream below throws and the error is logged.
			file.mkdir();
		}
		// The file name is the current millisecond count plus ".jpg", so each save gets a new file
		// and nothing is overwritten.
		String pic = System.currentTimeMillis() + ".jpg";
		File appFile = new File(file, pic);

		try {
			FileOutputStream fos = new FileOutputStream(appFile);
			// JPEG at quality 80. compressed reports the compress result, and the media scan is
			// requested either way.
			boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.flush();
			fos.close();
			// Frees the bitmap's pixels once it has been written. The bitmap must not be used
			// after this.
			bitmap.recycle();
			Uri uri = Uri.fromFile(appFile);
			This.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			if (compressed) {
				Log.d("Unity", "---保存成功---");
			} else {
				Log.d("Unity", "---保存失败---");
			}
		} catch (IOException e) {
			Log.w("Unity", e.toString());
		}

	}

	/**
	 * Any exception, such as a SecurityException from exists, counts as "not found".
	 */
	public static boolean fileIsExists(String path) {
		try {
			File f = new File(path);
			if (!f.exists()) {
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
    //qq游戏圈
    public static void qqInviteList()
	{
		
		try {
			Log.e("Unity", "qq now");
			String url="http://gameopt.qq.com/GetMyappInviteForApp?action=getInviteList&pkgname=com.tencent.tmgp.dz";
			// Percent-encodes the web address as UTF-8 and puts it into the url parameter of a
			// custom-scheme URI. If no app handles that scheme, an ActivityNotFoundException is
			// logged and nothing else happens.
			String targetUrl="tmast://webview?url="+URLEncoder.encode(url, "UTF-8");
			This.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl)));
		} catch (UnsupportedEncodingException | ActivityNotFoundException e) {
			Log.e("Unity", "qq:"+e.getMessage());
			e.printStackTrace();
		}
	}
    //初始化 别名，版本号
	public static void getSDKType()
	{
		// The SDK type message is always sent. The version-name message is skipped if the package
		// lookup throws.
		UnityPlayer
		.UnitySendMessage("driver", "SetSDKType", GameSDKManager.getSDKType());
		
		try {
			UnityPlayer
			.UnitySendMessage("driver", "SetApkInfo", String.valueOf(This.getPackageManager().getPackageInfo(This.getPackageName(), 0).versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	//设置最大音量
	private static int _currentVolume;
	private static boolean _currentVolumeSetted=false;
	public static void SetAudioVolume(int vol)
	{
		AudioManager audioManager = (AudioManager)This.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Only zero versus nonzero matters; the value of vol is otherwise ignored. For example,
		// with current volume 5 and maximum 15, SetAudioVolume(1) saves 5 and sets 15. A second
		// nonzero call keeps the saved 5, and SetAudioVolume(0) restores 5 and clears the flag. A
		// zero call with nothing saved does nothing.
		if(vol==0)
		{
			Log.e("Unity", "default:"+maxVolume+"   "+currentVolume);
			if(_currentVolumeSetted)
			{
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,_currentVolume , 0);
				_currentVolumeSetted=false;
			}
		}
		else
		{
			Log.e("Unity", "max:"+maxVolume+"   "+currentVolume);
			if(_currentVolumeSetted==false)
			{
				_currentVolume = currentVolume;
				_currentVolumeSetted=true;
			}
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,maxVolume , 0);
		}
		
	}
	/**
	 * Set from outside this class. When both fields are empty, the message sent is just "|".
	 */
	public static String pushUserId="";
	public static String pushChannelId="";
	public static void getPushInfo()
	{
		UnityPlayer
		.UnitySendMessage("driver", "SetPushInfo", pushUserId+"|"+pushChannelId);
	}
	public static void InitBaiDuBos(String appid,String key) 
	{
	}
	public static void GetProcessInfo(String keyList,String separator)
	{
		try
		{
	    	// The separator is taken literally, so "|" or "." need no escaping.
	    	String[] allKey = keyList.split(java.util.regex.Pattern.quote(separator));
	        ActivityManager am = (ActivityManager) This.getSystemService(Context.ACTIVITY_SERVICE);
	        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
	        // Walks each running process and each package in it, and checks every key against that
	        // package.
	        for (int i = 0; i < infos.size(); i++) 
	        {
	            ActivityManager.RunningAppProcessInfo info = infos.get(i);
	            for(int j=0;j<info.pkgList.length;j++)
	            {
			        for(int k =0;k<allKey.length;k++)
			        {
			        	String key = allKey[k];
			        	if(key.equals(info.pkgList[j]))
			        	{
		            		UnityPlayer
		        			.UnitySendMessage("driver", "OnGetProcessInfo", info.pkgList[j]);
		            		// Reports only the first package that matches and then stops. If
		            		// nothing matches, no message is sent.
		            		return;
			        	}
			        }
	            }
	        }
		}
		catch (Exception e) 
		{
			Log.e("Unity", "外挂检测失败："+e.getMessage());
		}
	}
	public static void getSystemMemory()
	{
        ActivityManager am = (ActivityManager)This.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Shifting right by 20 divides by 1,048,576 and rounds down, giving whole MiB. For
        // example, availMem 2,147,483,648, not low, with threshold 268,435,456 gives "2048;0;256".
        String memoryInfo = String.valueOf(info.availMem >> 20);
        if(info.lowMemory)
        {
        	memoryInfo+=";1";
        }
        else
        {
        	memoryInfo+=";0";
        }
        memoryInfo+=";"+String.valueOf(info.threshold >> 20);
		UnityPlayer
		.UnitySendMessage("driver", "SetMemoryInfo", memoryInfo);
	}
	public static void getApkVersionAndName()
	{
		String vName = "v";
		try {
			// Prefixes the version name with "v", so "1.2.3" becomes "v1.2.3". If the lookup
			// fails, Unity receives just "v".
			vName += GameActivity.This.getPackageManager().getPackageInfo(
					GameActivity.This.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		UnityPlayer.UnitySendMessage("driver", "SetVersion",
				vName);
}
	public static void CopyToClipboard(final String str) {
		This.runOnUiThread(new Runnable(){
			@Override
			public void run() 
			{	
				ClipboardManager cmb = (ClipboardManager) This.getSystemService(Context.CLIPBOARD_SERVICE); 

				// Puts plain text on the clipboard under the label "playerId", replacing the
				// current primary clip.
				ClipData clipData = ClipData.newPlainText("playerId", str);

				cmb.setPrimaryClip(clipData);
			}
		});
	}
	 /**
     * 获取meta
     **/
    public static String getMetaValue(String cmd) {
    	Log.d("Unity","get meta:"+cmd);
    	// Prefers the application context held by GameSDKManager and falls back to the current
    	// Unity activity's application context.
    	Context ctx = GameSDKManager.MyApp;
    	if(GameSDKManager.MyApp ==null)
    	{
    		ctx = UnityPlayer.currentActivity.getApplicationContext();
    	}
		// A null key or context returns null. In every other case a missing key or failed lookup
		// returns the empty string.
		if (ctx == null || cmd == null)
			return null;
		String metaValue = null;
		Bundle metaData = null;
		try {
			ApplicationInfo ai = ctx.getPackageManager()
					.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			if (null != ai) 
			{
				metaData = ai.metaData;
			}
			if (null != metaData) {
				Object object = metaData.get(cmd);
				if (null != object) {
					// Non-string metadata, such as an integer, comes back in its toString form, so
					// 5 becomes "5".
					metaValue = object.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("Unity","get meta:"+cmd+" error:");
		}
		if(metaValue!=null){
			Log.d("Unity","get meta:"+cmd+" :"+metaValue);
		}
		Log.d("Unity","get meta:"+cmd+" :"+metaValue);
		if(metaValue==null){
			metaValue="";
		}
		return metaValue;
	}
	/**
	 * This base activity supplies no SDK instance and always returns null.
	 */
	public GameSDKInterface GetSDKInstance() {
		Log.d("Unity", "common GetSDKInstance");
		return null;
	}

	/**
	 * The default handler the process had before this class was loaded.
	 */
	private static final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

	@Override
	protected void onCreate(Bundle bundle) 
	{
		// Taken before super.onCreate so the timestamp marks the start of creation.
		OncreateTimestamp = System.currentTimeMillis();
		super.onCreate(bundle);
		This = this;
		ScreenManager.Debug(true);
		ScreenManager.isUnity=true;
		ScreenManager.Create(this);
		// The handler logs, then hands the exception on to the platform's default handler, which
		// ends the process.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
	        @Override
	        public void uncaughtException(Thread thread, Throwable ex) {
	        	Log.e( "Unity","UncaughtException");
	        	Log.e( "Unity",""+ex.getLocalizedMessage());
	        	Log.e( "Unity",""+ex.getMessage());
	        	ex.printStackTrace();
	        	if (previousHandler != null) {
	        		previousHandler.uncaughtException(thread, ex);
	        	}
	        }
	    });
	        
	        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		// The SDK type must be set from the "sdk_type" metadata before init2, which receives the
		// saved-state bundle.
		GameSDKManager.setSDKType(getMetaValue("sdk_type"));
		GameSDKManager.init2(bundle);
	}

	/**
	 * 进程的重启
	 * */
	public void doRestart(int c)
	{
	    Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
	    // Schedules the app's launch intent on AlarmManager with the RTC clock, c milliseconds
	    // from now; for example, c = 1000 relaunches after about one second. The alarm outlives
	    // this process, which is then finished and killed.
	    PendingIntent restartIntent = PendingIntent.getActivity(this, 0, i, 0);
	    AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
	    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + c, restartIntent); // c 毫秒后重启应用
	    finish();
	    android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e( "Unity","---onRestart---");
		GameSDKManager.restart();
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		Log.e( "Unity","---onStart---");
		// Forwards a focus-gained event on every start, so the SDK manager is told about focus
		// even if the system callback has not arrived yet.
		this.onWindowFocusChanged(true);
		GameSDKManager.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.e( "Unity","---onResume---");
		GameSDKManager.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e( "Unity","---onPause---");
		GameSDKManager.pause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e( "Unity","---onStop---");
		GameSDKManager.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e( "Unity","---onDestroy---");
		GameSDKManager.destroy();
		// Stops battery updates. If RegisterBattery was never called, UnRegisterBattery only logs
		// the resulting exception.
		UnRegisterBattery();
	}

	@Override
	public void finish() {
		super.finish();
		Log.e( "Unity","---finish---");
		GameSDKManager.finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.e( "Unity","---onNewIntent---");
		// Replaces the stored intent so later getIntent calls return the newest one.
		this.setIntent(intent);
		GameSDKManager.onNewIntent(intent);
	}
	
	@Override
	public void onConfigurationChanged(Configuration config)
	{
		super.onConfigurationChanged(config);
		Log.e( "Unity","---onConfigurationChanged---");
		GameSDKManager.configurationChanged(config);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	    super.onSaveInstanceState(outState);
	    Log.e( "Unity","---onSaveInstanceState---");
		GameSDKManager.saveInstanceState(outState);
	}
	
	@Override
	public void setRequestedOrientation(int requestedOrientation) 
	{
		super.setRequestedOrientation(requestedOrientation);
		Log.e( "Unity","---setRequestedOrientation---");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.e( "Unity","---onActivityResult---");
		GameSDKManager.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.e( "Unity","---onWindowFocusChanged---hasFocus:"+hasFocus);
		GameSDKManager.onWindowFocusChanged(hasFocus);
	}
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		Log.e( "Unity","---onBackPressed---");
	}
	/**
	 * Only PERMISSION_DENIED counts as refusal. An empty result array, as for a cancelled
	 * request, counts as granted.
	 */
	private boolean hasAllPermissionsGranted(int[] grantResults) {
		for (int grantResult:grantResults)
		{
			if(grantResult==PackageManager.PERMISSION_DENIED)
			{
				return false;
			}
		}
		return true;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults)
	{
		Log.e( "Unity","---onRequestPermissionsResult---");
		// Every result goes to GameSDKManager first, and only the three codes below are then
		// handled here.
		GameSDKManager.onRequestPermissionsResult(requestCode,permissions,grantResults);
		if (requestCode != 1111&&requestCode!=1212&&requestCode!=1313)
		{
			return;
		}
		if (!hasAllPermissionsGranted(grantResults)) {
			Log.i("Unity", "------onRequestPermissionsResult---弹窗未允许,用戶拒絕了權限");
			// A refusal only shows a toast. The pending recording, photo or save is dropped, and
			// the caller has to ask again.
			Toast.makeText(This, "用户拒绝了相关权限", Toast.LENGTH_SHORT).show();
		} else {
			Log.i("Unity", "------onRequestPermissionsResult---已授权");
			
			// A 1111 grant cancels a running session and starts recording, as StartSound does.
			if (requestCode ==1111) {
				if(isSounding )
            	{
            		Log.e("Unity", "Sound is Starting now");
            		isSounding = false;
            		mIat.cancel();
            	}
				toStartSound();
			}else if (requestCode ==1212) {
				Log.e("Unity", "------totakephoto1212-----");
				// Uses the values TakePhoto stored before it asked for permission.
				toCamera();
			}else if (requestCode ==1313) {
				Log.i("Unity", "------toSaveImg1313-----");
				// Uses the name SaveImage stored before it asked for permission.
				toSaveImg(imgNameUrl);
			}
		}

	}
}
