package com.quataza.websecurity.logdogcommon;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.quataza.websecurity.R;

/**
 * The common config that App builds; its values come from the settings in res/values/config.xml.
 */
public class QuataZaCommonConfig {

    private final Application application;
    private final Resources resources;

    public QuataZaCommonConfig(Application application) {
        this.application = application;
        this.resources = application.getResources();
    }

    public Context getContext() {
        return application.getApplicationContext();
    }

    public Application getApplication() {
        return application;
    }

    public String getServerUrl() {
        return resources.getString(R.string.config_server_url);
    }

    /**
     * Host and port of the server, with no scheme.
     */
    public String getServerAddress() {
        return resources.getString(R.string.config_server_address);
    }

    public String getApiBaseUrl() {
        return resources.getString(R.string.config_api_base_url);
    }

    /**
     * PEM certificate that the server must present, or null for no pinning.
     */
    public String getCertificate() {
        String certificate = resources.getString(R.string.config_certificate);
        return TextUtils.isEmpty(certificate) ? null : certificate;
    }

    public String getBillingLicenseKey() {
        return resources.getString(R.string.config_billing_license_key);
    }

    public String getApiKey() {
        return resources.getString(R.string.config_api_key);
    }

    public String getSignaturePublicKey() {
        return resources.getString(R.string.config_signature_public_key);
    }

    public String getDetectiveWebAppUrl() {
        return resources.getString(R.string.config_detective_web_app_url);
    }

    public boolean isSslErrorIgnored() {
        return resources.getBoolean(R.bool.config_ssl_error_ignored);
    }

    public boolean isPoweredByVisible() {
        return resources.getBoolean(R.bool.config_powered_by_visible);
    }

    public boolean isReadMoreHidden() {
        return resources.getBoolean(R.bool.config_read_more_hidden);
    }

    public String getAppId() {
        return application.getPackageName();
    }

    public String getAppPackageName() {
        return application.getPackageName();
    }

    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    private PackageInfo getPackageInfo() {
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
