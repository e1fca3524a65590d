/*
 * Reads eight settings from a Properties object, each defaulting to an empty string, and also
 * holds login figures that have setters. ZSwanCore.init builds the object from the settings asset
 * and stores it in ZsPlatform.init, so a single instance is shared until init runs again. The
 * getters return the stored values without any checks.
 */
package com.lanvadex.msdk.api;

import java.util.Properties;

/**
 * The SDK's settings (from the settings file) and the figures of the last login, which the
 * statistics calls send.
 */
public class InitBeanmayi {
    private String wifiIp;
    private String gameId;
    private String platform;
    private String channel;
    private String area;
    private String version;
    private String pkid;
    private String adid;

    /**
     * 0 until setLogintime2 runs; the other login figures start as empty strings.
     */
    private long logintime2;
    private String loginmemory2 = "";
    private String status = "";
    private String info = "";

    public InitBeanmayi(Properties p) {
        // A missing key gives "" and never null, because every lookup passes a default.
        wifiIp = p.getProperty("wifiIp", "");
        gameId = p.getProperty("gameId", "");
        platform = p.getProperty("platform", "");
        channel = p.getProperty("channel", "");
        area = p.getProperty("area", "");
        version = p.getProperty("version", "");
        pkid = p.getProperty("pkid", "");
        adid = p.getProperty("adid", "");
    }

    public String getWifiIp() {
        return wifiIp;
    }

    public String getGameid() {
        return gameId;
    }

    public String getplatform() {
        return platform;
    }

    public String getchannel() {
        return channel;
    }

    public String getarea() {
        return area;
    }

    public String getversion() {
        return version;
    }

    public String getPkid() {
        return pkid;
    }

    public String getAdid() {
        return adid;
    }

    public long getLogintime2() {
        return logintime2;
    }

    public void setLogintime2(long logintime2) {
        this.logintime2 = logintime2;
    }

    public String getLoginmemory2() {
        return loginmemory2;
    }

    public void setLoginmemory2(String loginmemory2) {
        this.loginmemory2 = loginmemory2;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
