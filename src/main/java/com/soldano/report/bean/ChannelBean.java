/*
 * Plain mutable bean with three string properties, all null until set. ZsReport reads only appId
 * and channel from it.
 */
package com.soldano.report.bean;

/**
 * The channel data of the ZSmultil asset.
 */
public class ChannelBean {
    private String appId;
    private String channel;
    private String appName;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
