/*
 * Immutable holder of one account string, set once by the constructor and only read after that.
 */
package com.lanvadex.msdk.api;

/**
 * The saved login (OutilTool.setLoginInfo / getUserInfo).
 */
public class UserInfo {
    private final String account;

    public UserInfo(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
