/*
 * Both public events go through one private path. That path loads the channel bean on first use,
 * stops with a log line while reporting is off, and otherwise sends a copy of the caller's map
 * with appId and channel added. The loaded flag, not a null check, marks the read, so a null bean
 * is not retried; empty strings are then sent for appId and channel.
 */
package com.soldano.report;

import android.content.Context;

import com.lanvadex.core.RequestManager;
import com.lanvadex.msdk.BaseZHwanCore;
import com.soldano.report.bean.ChannelBean;

import java.util.HashMap;

/**
 * Channel report of register and pay events. The channel data is read once from the ZSmultil
 * asset; events go to the server only when its isReport is "1".
 */
public class ZsReport {
    private static ZsReport instance;
    private ChannelBean channelBean;
    private boolean loaded;

    public static ZsReport getInstance() {
        if (instance == null) {
            instance = new ZsReport();
        }
        return instance;
    }

    public void onRegisterEvent(Context context, HashMap<String, String> info) {
        report(context, "register", info);
    }

    public void onPayEvent(Context context, HashMap<String, String> info) {
        report(context, "pay", info);
    }

    private void report(Context context, String event, HashMap<String, String> info) {
        if (!loaded) {
            channelBean = ReportData.getChannelData(context);
            loaded = true;
        }
        // The asset is read before this check, so it is loaded even while reporting stays off.
        if (!"1".equals(BaseZHwanCore.isReport)) {
            BaseZHwanCore.sendLog("上报未开启：" + event + " " + info);
            return;
        }
        // Copying leaves the caller's map unchanged; a caller key named appId or channel is
        // overwritten below, and a null info throws here.
        HashMap<String, String> map = new HashMap<String, String>(info);
        map.put("appId", channelBean == null ? "" : channelBean.getAppId());
        map.put("channel", channelBean == null ? "" : channelBean.getChannel());
        BaseZHwanCore.sendLog("上报：" + event + " " + map);
        // A new RequestManager is built per event, and null is passed as the last argument, so no
        // result of the request is handled here.
        new RequestManager(context).report(event, map, null);
    }
}
