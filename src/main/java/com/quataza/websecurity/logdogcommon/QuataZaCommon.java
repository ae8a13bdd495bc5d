/*
 * Holds the process-wide common config: create stores one instance exactly once, and getInstance
 * and getConfig throw until a config has been supplied. The public constructor builds unregistered
 * instances that getInstance never returns.
 */
package com.quataza.websecurity.logdogcommon;

public class QuataZaCommon {

    private static QuataZaCommon instance = null;

    // Config container
    private QuataZaCommonConfig config;

    public static void create(QuataZaCommonConfig config) {
        if (instance != null) {
            throw new RuntimeException("Don't call QuataZa common create more than once");
        }
        instance = new QuataZaCommon(config);
    }

    public static QuataZaCommon getInstance() {
        if (instance == null) {
            throw new RuntimeException("Not initialized QuataZa Common Config");
        }
        return instance;
    }

    public QuataZaCommon(QuataZaCommonConfig config) {
        this.config = config;
    }

    public QuataZaCommonConfig getConfig() {
        if (config == null) {
            throw new RuntimeException("QuataZaCommonConfig not initialized");
        }
        return config;
    }
}
