/*
 * Stores a pending payment record in the local database and later reports the payment once the
 * server confirms the order. It also loads channel settings from an asset file. saveReportData
 * saves a JrttPayBean under the order id, built from the same info map keys that sendReportPay
 * reads. sendReportPay runs on its own thread. When the order is confirmed paid, it sends a pay
 * event through the ZsReport singleton and deletes the record stored under that order.
 * getChannelData builds a ChannelBean and sets the shared BaseZHwanCore.isReport flag.
 */
package com.soldano.report;

import android.content.Context;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.db.JrttPayBean;
import com.lanvadex.db.JrttPayDao;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.soldano.report.bean.ChannelBean;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

public class ReportData {
    /**
     * 上报支付
     */
    public void sendReportPay(final Context context,  final HashMap<String, String> info, final String payType, String payTime) {
        // The method returns at once; its outcome shows only in the log, the report event and the
        // database.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits five seconds before querying. An interrupt only prints the trace, and
                    // the query then runs early.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                RequestManager requestManager = new RequestManager(context);
                requestManager.checkPayStatus("",info.get("gameOrder"), ZsPlatform.init.getGameid(), new RequestCallBack() {
                    @Override
                    public void onRequestSuccess(String result) {
                        BaseZHwanCore.sendLog(""+info.get("gameOrder") +"支付状态[Report]："+result);
                        try {
                            JSONObject jobj = new JSONObject(result);
                            boolean status = jobj.optBoolean("status");
                            String statemsg = jobj.optString("info");
                            // Only status true with info equal to "1" counts as paid. Any other
                            // answer, or JSON that fails to parse, reports nothing and keeps the
                            // stored record.
                            if (status && "1".equals(statemsg)) {
                                // Removes a ".00" suffix so a whole amount parses: "6.00" gives 6.
                                // "6.50" fails to parse, so the reported price stays 0. A missing
                                // "money" entry throws and skips the report.
                                String s = info.get("money").replace(".00", "");
                                int price = 0;
                                try {
                                    price = Integer.parseInt(s);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                HashMap<String, String> gamePayData = new HashMap<>();
                                gamePayData.put("goodDesc", info.get("gooddescribe"));
                                gamePayData.put("goodName", info.get("goodName"));
                                gamePayData.put("goodID", info.get("goodsId"));
                                gamePayData.put("goodNum", info.get("goodsNum"));
                                gamePayData.put("peyType", payType);
                                gamePayData.put("currency", "RMB");
                                gamePayData.put("goodPrice", String.valueOf(price));
                                gamePayData.put("gameOrder", info.get("gameOrder"));
                                // The report is sent before the delete, so an exception while
                                // reporting leaves the saved record in place.
                                ZsReport.getInstance().onPayEvent(context,gamePayData);
                                JrttPayDao jrttPayDao = new JrttPayDao(context);
                                jrttPayDao.deleteJrttPayData(info.get("gameOrder"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestError(String errormsg) {
                        BaseZHwanCore.sendLog("SendReportPay ERROR");
                    }

                    @Override
                    public void onRequestTimeout(String info) {
                        BaseZHwanCore.sendLog("SendReportPay Timeout");
                    }
                });
            }
        }).start();
    }

    /**
     * A missing or non-integer "goodsNum" or "money" throws here. The failure is logged and
     * nothing is saved.
     */
    public static void saveReportData(Context context,HashMap<String,String> info,String payType,String order){
        JrttPayBean payBean = new JrttPayBean();
        try {
            payBean.setOrderId(order);
            payBean.setGoodDes(info.get("gooddescribe"));
            payBean.setGoodName(info.get("goodName"));
            payBean.setGoodId(info.get("goodsId"));
            payBean.setGoodNum(Integer.parseInt(info.get("goodsNum")));
            payBean.setPayType(payType);
            // Uses the same ".00" trimming as sendReportPay, but here "9.90" throws and aborts the
            // save.
            String price = info.get("money").replace(".00", "");
            payBean.setMomey(Integer.parseInt(price));
            JrttPayDao payDao = new JrttPayDao(context);
            payDao.saveJrttPayData(payBean);
        } catch (Exception e) {
            String msg ="保存支付信息发生异常"+e.getLocalizedMessage();
            BaseZHwanCore.sendLog(msg);
        }
    }

    /**
     * Returns null if the "ZSmultil" asset cannot be read. Missing keys become empty strings.
     */
    public static ChannelBean getChannelData(Context context){
        Properties p = new Properties();
        try {
            p.load(context.getAssets().open("ZSmultil"));
            String appName = p.getProperty("appName", "");
            String appId = p.getProperty("appId", "");
            String channel = p.getProperty("channel", "");
            // Properties.load reads the stream as ISO-8859-1, so re-encoding with that charset and
            // decoding as UTF-8 recovers a name the asset stores in UTF-8.
            appName = new String(appName.getBytes(StandardCharsets.ISO_8859_1),StandardCharsets.UTF_8);
            BaseZHwanCore.isReport = p.getProperty("isReport", "");
            ChannelBean bean = new ChannelBean();
            bean.setAppId(appId);
            bean.setChannel(channel);
            bean.setAppName(appName);
            BaseZHwanCore.sendLog("渠道上报数据初始化-------------appName=" + appName + "appId="+appId+"channel="+channel);
            return bean;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
