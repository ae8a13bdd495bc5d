package com.quataza.websecurity.logdogui.fonts;

/**
 * A country of the card protector lists: display name, ISO code and flag drawable.
 */
public class Country {

    private String name;
    private String code;
    private int flag;

    public Country(String name, String code, int flag) {
        this.name = name;
        this.code = code;
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
