/*
 * Holds the signed-in session as static strings that any code can read or write. Each instance
 * collects the form fields of one request in a map, with one fixed key per put method. getAid and
 * getPkid read the loaded settings in ZsPlatform.init and return "" while that object is still
 * null, so callers always get a non-null string from these two.
 */
package com.lanvadex.msdk.api;

import com.lanvadex.msdk.api.sdk.ZsPlatform;

import java.util.HashMap;

/**
 * The session (statics) and, per instance, the form fields of one login or registration request.
 */
public class LoginInfomayi {
    /**
     * The four session strings start as "", so reading them before they are set yields "" rather
     * than null; channel, plamId and gameId have no initializer and start null.
     */
    public static String zhognshangPhone = "";
    public static String zhognshangToken = "";
    public static String zhognshangAccount = "";
    public static String zhognshangUid = "";
    public static String channel;
    public static String plamId;
    public static String gameId;

    /**
     * Each put writes a single fixed key, so putting the same field twice replaces the earlier
     * value; a null argument is stored as a null value, which HashMap allows.
     */
    private final HashMap<String, String> fields = new HashMap<String, String>();

    public static String getAid() {
        return ZsPlatform.init == null ? "" : ZsPlatform.init.getAdid();
    }

    public static String getPkid() {
        return ZsPlatform.init == null ? "" : ZsPlatform.init.getPkid();
    }

    /** The request fields collected so far. */
    public HashMap<String, String> getFields() {
        // Returns the live map itself, so puts made after this call are seen by whoever already
        // holds the map.
        return fields;
    }

    public void putUserName(String userName) {
        fields.put("username", userName);
    }

    public void putpwWord(String password) {
        fields.put("password", password);
    }

    public void putthisIp(String ip) {
        fields.put("ip", ip);
    }

    public void putgameId(String gameId) {
        fields.put("gameId", gameId);
    }

    public void putplamId(String plamId) {
        fields.put("plamId", plamId);
    }

    public void putchannel(String channel) {
        fields.put("channel", channel);
    }

    public void putareaId(String areaId) {
        fields.put("areaId", areaId);
    }

    public void putPdata(String pdata) {
        fields.put("pdata", pdata);
    }

    public void putPkid(String pkid) {
        fields.put("pkid", pkid);
    }
}
