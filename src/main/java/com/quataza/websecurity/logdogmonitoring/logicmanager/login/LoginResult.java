package com.quataza.websecurity.logdogmonitoring.logicmanager.login;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Cookie;

public class LoginResult implements ExtraParams {
    private ArrayList cookies;
    private Boolean twoFa;
    private PendingLogin state;
    private String oauthCode;
    private Boolean noPasswordDetected;

    public LoginResult(ArrayList cookies) {
        this.cookies = cookies;
    }

    public LoginResult(boolean twoFa, ArrayList cookies, PendingLogin state) {
        this.twoFa = twoFa;
        this.cookies = cookies;
        this.state = state;
    }

    public LoginResult(boolean twoFa, ArrayList cookies, PendingLogin state, String oauthCode) {
        this.twoFa = twoFa;
        this.cookies = cookies;
        this.state = state;
        this.oauthCode = oauthCode;
    }

    public LoginResult(boolean twoFa, ArrayList cookies, PendingLogin state, String oauthCode, boolean noPasswordDetected) {
        this.twoFa = twoFa;
        this.cookies = cookies;
        this.state = state;
        this.oauthCode = oauthCode;
        this.noPasswordDetected = noPasswordDetected;
    }

    public ArrayList<Cookie> getCookies() {
        return cookies;
    }

    public Boolean getTwoFa() {
        return twoFa;
    }

    public Boolean getNoPasswordDetected() {
        return noPasswordDetected;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>(1);
        if (oauthCode != null) {
            params.put("oauth2code", oauthCode);
        }
        return params;
    }
}
