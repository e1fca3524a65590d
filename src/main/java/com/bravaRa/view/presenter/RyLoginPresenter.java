/*
 * Drives account registration, login, SMS verification-code and password-reset requests on behalf
 * of a login view. Each request method builds its request data from an InitBeanmayi and hands it
 * to RequestManager with an anonymous RequestCallBack. When the reply arrives, the callback parses
 * the JSON and reports back through loginview, either via setOnfailture with one of the int codes
 * below or via registOnsuccess/loginOnsuccess. A successful register or login writes uid, token
 * and account into static LoginInfomayi fields and ZsPlatform.realNameLimit, stores a summary JSON
 * on the InitBeanmayi, shows a welcome dialog, asks for the user's age and sends statistics.
 * Registration outcomes are also reported as events through ZsReport.
 */
package com.bravaRa.view.presenter;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.GameTimeStatisticUtil;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.soldano.report.ZsReport;
import com.bravaRa.view.com.RyLoginWelcomeDialog;
import com.bravaRa.view.imview.RyLoginView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter whose callbacks outlive the calling method: they run when RequestManager answers and
 * report to whatever loginview holds at that moment.
 */
public class RyLoginPresenter extends RyBasePresenter<RyLoginView> {
	/**
	 * Outcome codes passed as the first argument of loginview.setOnfailture. SEND_CODE_SECCUSS and
	 * CHANGE_PWD_SECCUSS mark success but travel through the same call, so the view must branch on
	 * the code. register_fail is also used for SMS-code and password-reset errors.
	 */
	public final static int register_fail = 1;
	public final static int get_account = 2;
	public final static int login_fail = 3;
	public final static int FIND_TEMP_ACCOUNT_FAIL=4;
	public final static int SEND_CODE_SECCUSS=5;
	public final static int CHANGE_PWD_SECCUSS=6;
	public final static int LOGIN_ERROR_THIRD=7;

	/**
	 * Read by every callback when the reply arrives, not when the request is sent, so replacing it
	 * redirects replies still in flight.
	 */
	public RyLoginView loginview;

	public RyLoginPresenter(RyLoginView loginview) {
		this.loginview = loginview;
	}

	/**
	 * 账号注册接口
	 */
	public void registerAccount(final Context context, RequestManager rManager,
			final TgPlatFormListener loginListener, String userName,
			String userpassWord, String verifyCode, final InitBeanmayi init) {
		// Cleared before the request so a phone left over from an earlier login does not survive a
		// failed registration; only the success branch sets it again.
		LoginInfomayi.zhognshangPhone = "";
		final LoginInfomayi loginInfomayi = new LoginInfomayi();
		loginInfomayi.putUserName(userName);
		// The password is encrypted with the public key before it goes into the request object.
		loginInfomayi.putpwWord(OutilTool.encryptByPublic(userpassWord));
		loginInfomayi.putthisIp(init.getWifiIp());
		loginInfomayi.putgameId(init.getGameid());
		loginInfomayi.putplamId(init.getplatform());
		loginInfomayi.putchannel(init.getchannel());
		loginInfomayi.putareaId(init.getarea());
		// Built once and reused for the request and for both statistics calls in the callback, so
		// all three carry the same device data.
		String pdata = OutilTool.addcommantinfo(context,
				init.getWifiIp(), init.getversion());
		loginInfomayi.putPdata(pdata);
		rManager.loginRegist(init, loginInfomayi, verifyCode,
				new RequestCallBack() {

					@Override
					public void onRequestTimeout(String response) {
						loginview.setOnfailture(register_fail,
								"网络超时");
						HashMap<String, String> eventsMap = new HashMap<String, String>();
						eventsMap.put("isRegisterSuccess", "0");
						eventsMap.put("registerType", "mobile");
						//上报
						ZsReport.getInstance().onRegisterEvent(context, eventsMap);
					}

					@Override
					public void onRequestSuccess(String response) {
						try {
							// Time and memory are recorded before parsing, so they are set even
							// when the server refuses or the reply fails to parse.
							init.setLogintime2(System.currentTimeMillis());
							init.setLoginmemory2(OutilTool.getMemory(context));
							JSONObject responseObj = new JSONObject(response);
							// getBoolean throws JSONException if status is missing or not a
							// boolean, which lands in the catch and reports "失败".
							boolean status = responseObj.getBoolean("status");
							if (!status) {
								// On refusal the server's info text is stored on init with status
								// "0", and the static token is emptied so no later step reads a
								// token from a previous session.
								init.setStatus("0");
								init.setInfo(responseObj.getString("info")+"");
								LoginInfomayi.zhognshangToken = "";
								loginview.setOnfailture(register_fail,
										responseObj.getString("info"));
								HashMap<String, String> eventsMap = new HashMap<String, String>();
								eventsMap.put("isRegisterSuccess", "0");
								eventsMap.put("registerType", "mobile");
								//上报
								ZsReport.getInstance().onRegisterEvent(context, eventsMap);
							} else {
								init.setStatus("1");
								JSONObject infoObj = responseObj.getJSONObject("info");
								// realnamelimit3 holds JSON as a string and is parsed into its own
								// object; if it is missing or malformed the whole success branch
								// throws and the view gets a failure instead.
								JSONObject limitObj=new JSONObject(infoObj.getString("realnamelimit3"));
								String uid=infoObj.getString("uid");
								GameTimeStatisticUtil.recordGameLimitInfo(limitObj,uid,context,rManager);
								// Builds the summary stored on init as JSON: {status, flag, url,
								// info:{uid, account}}. In this overload the account slot is
								// filled from the phone field.
								HashMap<String, Object> result = new HashMap<String, Object>();
								HashMap<String, Object> resultInfo = new HashMap<String, Object>();
								result.put("status", responseObj.get("status"));
								result.put("flag", responseObj.get("flag"));
								result.put("url", responseObj.get("url"));
								resultInfo.put("uid", infoObj.get("uid"));
								resultInfo.put("account",infoObj.get("phone"));
								result.put("info", resultInfo);
								String resultJson = OutilTool
										.mapToJson(result);
								LoginInfomayi.zhognshangPhone = infoObj.getString("phone");

								init.setInfo(resultJson);
								
								// The welcome dialog shows the phone number as the user's name.
								new RyLoginWelcomeDialog(context, infoObj.getString("phone"), infoObj.getString("uid")).show();	
								rManager.getUserAge(context,uid);
								// The bundle handed to registOnsuccess carries uid, token and
								// name, where name is the phone.
								Bundle bundle = new Bundle();
								bundle.putString("uid", "" + infoObj.getString("uid"));
								bundle.putString("token", "" + infoObj.getString("token"));
								bundle.putString("name", "" + infoObj.getString("phone"));
								
								System.out.println("account:"+infoObj.getString("account")+
										"   uid:"+infoObj.getString("uid"));
								// The static account, uid and token must be set before
								// setLoginInfo below, which reads them directly from
								// LoginInfomayi.
								LoginInfomayi.zhognshangAccount = infoObj
										.getString("account");
								LoginInfomayi.zhognshangUid = infoObj
										.getString("uid");
								LoginInfomayi.zhognshangToken = infoObj.getString("token");
								logininfo(rManager, context, init, pdata);
								// optInt yields 0 when realnamelimit is absent, so a missing value
								// does not abort the success path the way getString does.
								ZsPlatform.realNameLimit=infoObj.optInt("realnamelimit");
								
								loginview.registOnsuccess(loginListener, bundle);
							    OutilTool.setLoginInfo(context, "1001",
										LoginInfomayi.zhognshangUid,
										LoginInfomayi.zhognshangToken,
										LoginInfomayi.zhognshangAccount);
								// Only this branch reports isRegisterSuccess "1"; every other path
								// in the method reports "0".
								HashMap<String, String> eventsMap = new HashMap<String, String>();
								eventsMap.put("isRegisterSuccess", "1");
								eventsMap.put("registerType", "mobile");
								//上报
								ZsReport.getInstance().onRegisterEvent(context, eventsMap);

							}
							// Runs after both the success and refusal branches, but not on
							// timeout, network error or a parse exception, since those never reach
							// this line.
							loginPower(rManager, context, init, pdata);
						} catch (JSONException e) {
							// Only JSONException is caught here, so another exception thrown on
							// the success path is not turned into a register_fail report.
							loginview.setOnfailture(register_fail, "失败");
							HashMap<String, String> eventsMap = new HashMap<String, String>();
							eventsMap.put("isRegisterSuccess", "0");
							eventsMap.put("registerType", "mobile");
							//上报
							ZsReport.getInstance().onRegisterEvent(context, eventsMap);
						}

					}

					@Override
					public void onRequestError(String response) {
						loginview.setOnfailture(register_fail,
								"网络错误");
						HashMap<String, String> eventsMap = new HashMap<String, String>();
						eventsMap.put("isRegisterSuccess", "0");
						eventsMap.put("registerType", "mobile");
						//上报
						ZsReport.getInstance().onRegisterEvent(context, eventsMap);
					}

				}, true);
	}

	 /**
     * 账号注册接口
     */
    public void registerAccount(final Context context, RequestManager rManager,
                                final TgPlatFormListener loginListener, String userName,
                                String userpassWord, boolean isCreate, final InitBeanmayi init) {
        // Same flow as the verify-code overload, but the account field replaces phone in the
        // summary, dialog and bundle. zhognshangPhone stays empty after this success.
        LoginInfomayi.zhognshangPhone = "";
        final LoginInfomayi loginInfomayi = new LoginInfomayi();
        loginInfomayi.putUserName(userName);
        loginInfomayi.putpwWord(OutilTool.encryptByPublic(userpassWord));
        loginInfomayi.putthisIp(init.getWifiIp());
        loginInfomayi.putgameId(init.getGameid());
        loginInfomayi.putplamId(init.getplatform());
        loginInfomayi.putchannel(init.getchannel());
        loginInfomayi.putareaId(init.getarea());
        String pdata = OutilTool.addcommantinfo(context,
                init.getWifiIp(), init.getversion());
        loginInfomayi.putPdata(pdata);
        // Sends no verification code; isCreate is passed through to loginRegist along with the
        // callback.
        rManager.loginRegist(init, loginInfomayi,
                new RequestCallBack() {

                    @Override
                    public void onRequestTimeout(String response) {
                        loginview.setOnfailture(register_fail,
                                "网络超时");
                        HashMap<String, String> eventsMap = new HashMap<String, String>();
                        eventsMap.put("isRegisterSuccess", "0");
                        eventsMap.put("registerType", "mobile");
                        //上报
                        ZsReport.getInstance().onRegisterEvent(context, eventsMap);
                    }

                    @Override
                    public void onRequestSuccess(String response) {
                        try {
                            init.setLogintime2(System.currentTimeMillis());
                            init.setLoginmemory2(OutilTool.getMemory(context));
                            JSONObject responseObj = new JSONObject(response);
                            boolean status = responseObj.getBoolean("status");
                            if (!status) {
                                init.setStatus("0");
                                init.setInfo(responseObj.getString("info")+"");
                                LoginInfomayi.zhognshangToken = "";
                                loginview.setOnfailture(register_fail,
                                        responseObj.getString("info"));
                                HashMap<String, String> eventsMap = new HashMap<String, String>();
                                eventsMap.put("isRegisterSuccess", "0");
                                eventsMap.put("registerType", "mobile");
                                //上报
                                ZsReport.getInstance().onRegisterEvent(context, eventsMap);
                            } else {
                                init.setStatus("1");
                                JSONObject infoObj = responseObj.getJSONObject("info");
                                // As above, a missing or unparsable realnamelimit3 sends a reply
                                // with status true into the failure report.
                                JSONObject limitObj=new JSONObject(infoObj.getString("realnamelimit3"));
                                String uid=infoObj.getString("uid");
                                GameTimeStatisticUtil.recordGameLimitInfo(limitObj,uid,context,rManager);
                                HashMap<String, Object> result = new HashMap<String, Object>();
                                HashMap<String, Object> resultInfo = new HashMap<String, Object>();
                                result.put("status", responseObj.get("status"));
                                result.put("flag", responseObj.get("flag"));
                                result.put("url", responseObj.get("url"));
                                resultInfo.put("uid", infoObj.get("uid"));
                                // The summary's account comes from the account field, not the
                                // phone field.
                                resultInfo.put("account", infoObj.get("account"));
                                result.put("info", resultInfo);
                                String resultJson = OutilTool
                                        .mapToJson(result);

                                init.setInfo(resultJson);
                                new RyLoginWelcomeDialog(context, infoObj.getString("account"), infoObj.getString("uid")).show();
                                rManager.getUserAge(context,uid);
                                Bundle bundle = new Bundle();
                                bundle.putString("uid", "" + infoObj.getString("uid"));
                                bundle.putString("token", "" + infoObj.getString("token"));
                                bundle.putString("name", "" + infoObj.getString("account"));
                                // Adds an explicit "account" key besides "name"; both hold the
                                // same account value.
                                bundle.putString("account", "" + infoObj.getString("account"));
                                System.out.println("account:"+infoObj.getString("account")+
										"   uid:"+infoObj.getString("uid"));
                                LoginInfomayi.zhognshangAccount = infoObj
                                        .getString("account");
                                LoginInfomayi.zhognshangUid = infoObj
                                        .getString("uid");
                                LoginInfomayi.zhognshangToken = infoObj.getString("token");
                                logininfo(rManager, context, init, pdata);
                                ZsPlatform.realNameLimit=infoObj.optInt("realnamelimit");
                                loginview.registOnsuccess(loginListener, bundle);
                                OutilTool.setLoginInfo(context, "1001",
                                        LoginInfomayi.zhognshangUid,
                                        LoginInfomayi.zhognshangToken,
                                        LoginInfomayi.zhognshangAccount);
        						// Success event; the registerType is "mobile" here too.
        						HashMap<String, String> eventsMap = new HashMap<String, String>();
        						eventsMap.put("isRegisterSuccess", "1");
        						eventsMap.put("registerType", "mobile");
        						//上报
        						ZsReport.getInstance().onRegisterEvent(context, eventsMap);
                            }
                            // Phone-info statistics go out whether the server accepted or refused
                            // the registration.
                            loginPower(rManager, context, init, pdata);
                        } catch (Exception e) {
                            loginview.setOnfailture(register_fail, "失败");
                            HashMap<String, String> eventsMap = new HashMap<String, String>();
                            eventsMap.put("isRegisterSuccess", "0");
                            eventsMap.put("registerType", "mobile");
                            //上报
                            ZsReport.getInstance().onRegisterEvent(context, eventsMap);
                        }

                    }

                    @Override
                    public void onRequestError(String response) {
                        loginview.setOnfailture(register_fail,
                                "网络错误");
                        HashMap<String, String> eventsMap = new HashMap<String, String>();
                        eventsMap.put("isRegisterSuccess", "0");
                        eventsMap.put("registerType", "mobile");
                        //上报
                        ZsReport.getInstance().onRegisterEvent(context, eventsMap);
                    }

                }, true, isCreate);
    }

    /**
	 * 账号登录接口
	 */
	public void loginAccount(final Context context, RequestManager rManager,
			String userName, String userpassWord, final InitBeanmayi init,
			final TgPlatFormListener loginListener) {
		// Besides the fields registration sends, login also carries the pkid from init.
		final LoginInfomayi loginInfomayi = new LoginInfomayi();
		loginInfomayi.putUserName(userName);
		// The password is stored exactly as the caller passes it.
		loginInfomayi.putpwWord(userpassWord);
		loginInfomayi.putthisIp(init.getWifiIp());
		loginInfomayi.putgameId(init.getGameid());
		loginInfomayi.putplamId(init.getplatform());
		loginInfomayi.putchannel(init.getchannel());
		loginInfomayi.putareaId(init.getarea());
		loginInfomayi.putPkid(init.getPkid());
		String pdata = OutilTool.addcommantinfo(context,
				init.getWifiIp(), init.getversion());
		loginInfomayi.putPdata(pdata);

		// Cleared after the request data is built and before sending; only a reply with a real
		// phone sets it again.
		LoginInfomayi.zhognshangPhone = "";
		rManager.loginRequst(init, loginInfomayi,
				new RequestCallBack() {

					@Override
					public void onRequestTimeout(String response) {
						// Login timeouts and errors reach the view but send no ZsReport event,
						// unlike registration.
						loginview.setOnfailture(login_fail,
								"网络超时");

					}

					@Override
					public void onRequestSuccess(String response) {
						try {
							
							init.setLogintime2(System.currentTimeMillis());
							init.setLoginmemory2(OutilTool.getMemory(context));
							JSONObject responseObj = new JSONObject(response);
							boolean status = responseObj.getBoolean("status");
							if (status) {
								init.setStatus("1");
								JSONObject infoObj = responseObj.getJSONObject("info");
								JSONObject limitObj=new JSONObject(infoObj.getString("realnamelimit3"));
		   						String uid=infoObj.getString("uid");
		   						GameTimeStatisticUtil.recordGameLimitInfo(limitObj,uid,context,rManager);
								// Prefers the phone as the display account. Android's
								// JSONObject.getString turns a JSON null into the text "null",
								// which is why that string is checked. For example, phone "" makes
								// account the value of the account field, and zhognshangPhone
								// stays empty.
								String account = infoObj.getString("phone");
								if(account== null || "null".equals(account) || "".equals(account)){
									account =infoObj.getString("account");							
								}else{
									LoginInfomayi.zhognshangPhone=account;
								}
								HashMap<String, Object> result = new HashMap<String, Object>();
								HashMap<String, Object> resultInfo = new HashMap<String, Object>();
								result.put("status", responseObj.get("status"));
								result.put("flag", responseObj.get("flag"));
								result.put("url", responseObj.get("url"));
								resultInfo.put("uid", infoObj.get("uid"));
								// Whichever value won above (the phone or the account field) goes
								// into the summary, the dialog and the bundle's name.
								resultInfo.put("account", account);
								result.put("info", resultInfo);
								String resultJson = OutilTool
										.mapToJson(result);
								init.setInfo(resultJson);
								
								new RyLoginWelcomeDialog(context, account, infoObj.getString("uid")).show();	
								rManager.getUserAge(context,uid);
								Bundle bundle = new Bundle();
								bundle.putString("uid", "" + infoObj.getString("uid"));
								bundle.putString("name", "" + account);
								bundle.putString("token", "" + infoObj.getString("token"));
								// The static account is always the account field, even when the
								// phone was shown as the name.
								LoginInfomayi.zhognshangAccount = infoObj
										.getString("account");
								LoginInfomayi.zhognshangUid = infoObj
										.getString("uid");
								LoginInfomayi.zhognshangToken = infoObj.getString("token");
								logininfo(rManager, context, init, pdata);
								ZsPlatform.realNameLimit=infoObj.optInt("realnamelimit");
								// Called before setLoginInfo persists the session; both read the
								// static fields set just above.
								loginview.loginOnsuccess(loginListener, bundle);
								OutilTool.setLoginInfo(context, "1001",
										LoginInfomayi.zhognshangUid,
										LoginInfomayi.zhognshangToken,
										LoginInfomayi.zhognshangAccount);


							} else {
								// A refused login stores the server's info with status "0", clears
								// the token and passes the info text to the view.
								init.setStatus("0");
								init.setInfo(responseObj.getString("info")+"");
								LoginInfomayi.zhognshangToken = "";
								loginview.setOnfailture(login_fail,
										responseObj.getString("info") + "");

							}

							// As with registration, phone-info statistics run for both accepted
							// and refused logins.
							loginPower(rManager, context, init, pdata);
						} catch (Exception e) {
							// Any exception while handling the reply, including a missing
							// realnamelimit3, becomes login_fail "失败".
							loginview.setOnfailture(login_fail, "失败");
						}

					}

					@Override
					public void onRequestError(String response) {
						loginview.setOnfailture(login_fail,
								"网络错误");

					}

				}, true);
	}

	/**
	 * 终端统计-登录信息
	 */
	public void logininfo(RequestManager manager, Context context,
			InitBeanmayi lo, String pData) {
		// Forwards init and pdata to the login-info statistic, with null as the second argument.
		manager.statisticsLoginInfo(lo, null, pData);
	}
	/**
	 * 终端统计 -手机信息
	 */
	public void loginPower(RequestManager manager, Context context,
						   InitBeanmayi lo, String pData) {
		// Same shape as logininfo, but posts the phone-info statistic.
		manager.statisticsLoginPower(lo, null, pData);
	}

	/**
	 * 获取短信验证码
	 */
	public void getComfirmCode(String find, RequestManager manager, String phone, Context context) {
		// Sends the trimmed phone, the device's Settings.Secure ANDROID_ID and the find value as
		// given; a phone with surrounding spaces is trimmed before sending.
		manager.Smcode("", phone.trim(), Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) , find, new RequestCallBack() {

			@Override
			public void onRequestTimeout(String response) {
				loginview.setOnfailture(register_fail,
						"网络超时");
			}

			@Override
			public void onRequestSuccess(String response) {
				try {
				JSONObject obj = new JSONObject(response);
				boolean status = obj.getBoolean("status");
				String info = obj.getString("info");
				// On success the server's info text goes to the view with SEND_CODE_SECCUSS; on
				// refusal it goes with register_fail.
				if (status) {
					loginview.setOnfailture(SEND_CODE_SECCUSS,info);
				} else {
					loginview.setOnfailture(register_fail,
							info);
				}
				} catch (JSONException e) {
					// A reply that is not JSON, or that lacks status or info, gives "验证码获取失败"
					// (failed to get verification code).
					e.printStackTrace();
					loginview.setOnfailture(register_fail,	"验证码获取失败");
				}
			}

			@Override
			public void onRequestError(String response) {
				// Network errors report "网络出错误，请重试" (network error, please retry).
				loginview.setOnfailture(register_fail,
						"网络出错误，请重试");
			
			}
		}, true);		
	}

	/**
	 * 找回密码
	 */
	public void findPWD(final Context context, RequestManager manager, final TgPlatFormListener loginListener, final String phone, String phoneCode,
			String pwd) {
		// Sends phone, SMS code and new password to findPwd; unlike the other requests, no
		// trailing flag is passed.
		manager.findPwd(context, phone, phoneCode, pwd, new RequestCallBack() {

			@Override
			public void onRequestError(String response) {
				loginview.setOnfailture(register_fail,
						"网络出错误，请重试");
			}

			@Override
			public void onRequestSuccess(String response) {
				try {
				JSONObject obj = new JSONObject(response);
				boolean status = obj.getBoolean("status");
				String info = obj.getString("info");
				// On success the server's info goes to the view with CHANGE_PWD_SECCUSS; otherwise
				// it goes with register_fail.
				if (status) {
					loginview.setOnfailture(CHANGE_PWD_SECCUSS,info);
				} else {
					loginview.setOnfailture(register_fail,
							info);
				}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure here shows the same verification-code failure text as
					// getComfirmCode.
					loginview.setOnfailture(register_fail,	"验证码获取失败");
				}
			}

			@Override
			public void onRequestTimeout(String response) {
				loginview.setOnfailture(register_fail,
						"网络超时");
			}
		});
	}
}
