/*
 * Collects potentially harmful app findings from SafetyNet Verify Apps, together with a list of
 * launcher apps, and reports both to the server as one JSON document. acquireData chains two
 * asynchronous SafetyNet calls: it checks whether Verify Apps is enabled and, only if it is, lists
 * the harmful apps. That result is handled on a new thread, where each finding and each launcher
 * activity becomes a ServerPHAData record filled in by PackageManager helpers. Every path updates
 * the PHADaaStatus and calls the callback once with null arguments. The account id from
 * setAccountID is sent with the report.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor.daa;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.google.android.gms.safetynet.HarmfulAppsData;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogmonitoring.activitiestracker.QuataZaActivitiesTracker;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;
import com.quataza.websecurity.logdogmonitoring.monitors.api.SendActivityData;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.DaaAsyncToSync;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.IDaa;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.IDaaAsync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DaaPHA implements IDaa, IDaaAsync
{
    /**
     * Returned by getMonitorInterval: 600000 ms. The field is public, static and not final, so an
     * assignment affects all instances.
     */
    public static long DAA_INTERVAL = 10 * 60 * 1000; // 10 minutes

    private String accountId;

    /**
     * Gson writes these fields under the snake_case names in the annotations. harmfulCategory
     * stays 0 for entries built by getAllApps, because that method never sets it.
     */
    public class ServerPHAData
    {
        @SerializedName("app_name")
        public String appName;
        @SerializedName("package_name")
        public String packageName;
        @SerializedName("install_time_milli")
        public long installTimeMilli;
        @SerializedName("installer_package_name")
        public String installerPackageName;
        @SerializedName("harmful_category")
        public int harmfulCategory;
    }

    /**
     * Besides the error flag, it records whether Verify Apps is disabled, so a disabled service
     * can be told apart from other failures.
     */
    private PHADaaStatus status;

    public DaaPHA()
    {
        status = new PHADaaStatus();
    }

    @Override
    public String getName()
    {
        return "pha_daa";
    }

    @Override
    public IDaa.IStatus getStatus()
    {
        return status;
    }

    @Override
    public void acquireData(final CallbackTask.Callback<Object> callback)
    {
        Context appContext = QuataZaCommon.getInstance().getConfig().getContext();
        Task<SafetyNetApi.VerifyAppsUserResponse> t = SafetyNet.getClient(appContext).isVerifyAppsEnabled();
        t.addOnCompleteListener(new OnCompleteListener<SafetyNetApi.VerifyAppsUserResponse>()
        {
            @Override
            public void onComplete(Task<SafetyNetApi.VerifyAppsUserResponse> task)
            {
                // A failed task is handled before any result is read, because getResult on a
                // failed Task throws.
                if (!task.isSuccessful())
                {
                    LogbackLogger.getRootLogger().error(getName() + " : A general error occurred.");

                    status.setHadErrorsAcquiringData(true);

                    callback.run(null, null);
                    return;
                }

                // A disabled feature is recorded as both serviceDisabled and an acquisition error,
                // and the harmful-apps list is never requested.
                if (!task.getResult().isVerifyAppsEnabled())
                {
                    LogbackLogger.getRootLogger().error(getName() + " : The Verify Apps feature is disabled.");

                    status.setServiceDisabled(true);
                    status.setHadErrorsAcquiringData(true);

                    callback.run(null, null);
                    return;
                }

                LogbackLogger.getRootLogger().info(getName() + " : The Verify Apps feature is enabled.");

                // Reset here so that a disabled state from an earlier run does not remain once the
                // feature is enabled.
                status.setServiceDisabled(false);

                // Requested only after the enabled check has passed, matching the error log below,
                // which ties a failure of this call to the user's consent.
                Task<SafetyNetApi.HarmfulAppsResponse> t = SafetyNet.getClient(QuataZaCommon.getInstance().getConfig().getContext()).listHarmfulApps();
                t.addOnCompleteListener(new OnCompleteListener<SafetyNetApi.HarmfulAppsResponse>()
                {
                    @Override
                    public void onComplete(final Task<SafetyNetApi.HarmfulAppsResponse> task)
                    {
                        // The package lookups, the Gson encoding and the send run on a new thread
                        // instead of the thread that delivers Task completion events.
                        Thread t = new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                LogbackLogger.getRootLogger().info(getName() + " : Received listHarmfulApps() result");

                                if (!task.isSuccessful())
                                {
                                    LogbackLogger.getRootLogger().info(getName() + " : An error occurred. Call isVerifyAppsEnabled() to ensure that the user has consented.");
                                    status.setHadErrorsAcquiringData(true);
                                    callback.run(null, null);
                                }
                                else
                                {
                                    List<HarmfulAppsData> list = task.getResult().getHarmfulAppsList();

                                    // The two lists are built independently, so one app can appear
                                    // in both harmful_apps and all_apps.
                                    List<ServerPHAData> listToServer = getHarmfulApps(list);
                                    List<ServerPHAData> allAppsListToServer = getAllApps();

                                    // Gives JSON shaped like
                                    // {"harmful_apps":[{...}],"all_apps":[{...}]}, each element
                                    // using the annotated keys. HashMap does not fix the order of
                                    // the two keys.
                                    HashMap<String, Object> hashMap = new HashMap<>();
                                    hashMap.put("harmful_apps", listToServer);
                                    hashMap.put("all_apps", allAppsListToServer);

                                    Gson gson = new Gson();
                                    String encodeResult = gson.toJson(hashMap);

                                    LogbackLogger.getRootLogger().info(getName() + " json : " + encodeResult);

                                    SendActivityData sendActivityData = new SendActivityData(
                                            Providers.PHA,
                                            getName(),
                                            accountId,
                                            encodeResult,
                                            "",
                                            true,
                                            null
                                    );
                                    sendActivityData.call();

                                    status.setHadErrorsAcquiringData(false);

                                    callback.run(null, null);
                                }
                            }
                        });
                        t.start();
                    }
                });
            }
        });
    }

    /**
     * Maps each SafetyNet finding to a record: the category comes from apkCategory, and the name,
     * install time and installer come from PackageManager helpers. An empty input list yields an
     * empty list and only a log line.
     */
    private List<ServerPHAData> getHarmfulApps(List<HarmfulAppsData> harmfulAppsDataList)
    {
        List<ServerPHAData> data = new ArrayList<>();

        if (!harmfulAppsDataList.isEmpty())
        {
            LogbackLogger.getRootLogger().info(getName() + " : Potentially harmful apps are installed!");

            for (HarmfulAppsData harmfulApp : harmfulAppsDataList)
            {
                ServerPHAData appData = new ServerPHAData();
                appData.packageName = harmfulApp.apkPackageName;
                appData.appName = getAppNameFromPackageName(harmfulApp.apkPackageName);
                appData.installTimeMilli = getAppInstallTime(harmfulApp.apkPackageName);
                appData.harmfulCategory = harmfulApp.apkCategory;
                appData.installerPackageName = getInstallerPackageName(harmfulApp.apkPackageName);

                data.add(appData);
            }
        }
        else
        {
            LogbackLogger.getRootLogger().info(getName() + " : There are no known potentially harmful apps installed.");
        }

        return data;
    }

    /**
     * Queries every activity that handles ACTION_MAIN with CATEGORY_LAUNCHER. A package with
     * several launcher activities gives one entry per activity, so a package name can repeat.
     */
    private List<ServerPHAData> getAllApps()
    {
        List<ServerPHAData> data = new ArrayList<>();

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        Context context = QuataZaCommon.getInstance().getConfig().getContext();
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = manager.queryIntentActivities(mainIntent, 0);

        for (ResolveInfo ri : resolveInfoList)
        {
            String activityPackageName = ri.activityInfo.packageName;
            // This is the activity's label, which can differ from the application label that
            // getAppNameFromPackageName falls back to.
            String appName = ri.loadLabel(manager).toString();

            ServerPHAData d = new ServerPHAData();
            d.appName = appName;
            d.packageName = activityPackageName;
            d.installTimeMilli = getAppInstallTime(activityPackageName);
            d.installerPackageName = getInstallerPackageName(activityPackageName);

            data.add(d);
        }

        return data;
    }

    /**
     * Returns the installer's package name, or "" when PackageManager reports no installer, or
     * "-1" when the lookup throws anything, for example for a package that is not installed.
     */
    private String getInstallerPackageName(String packageName)
    {
        String installerPackageName;
        PackageManager pm = QuataZaCommon.getInstance().getConfig().getContext().getPackageManager();
        try
        {
            installerPackageName = pm.getInstallerPackageName(packageName);
            if (installerPackageName == null)
            {
                installerPackageName = "";
            }
        }
        catch (Throwable e)
        {
            installerPackageName = "-1";
        }

        return installerPackageName;
    }

    /**
     * Returns firstInstallTime in epoch milliseconds only for non-system packages. System apps and
     * packages that cannot be found both give 0.
     */
    private long getAppInstallTime(String packageName)
    {
        long time = 0L;

        PackageManager pm = QuataZaCommon.getInstance().getConfig().getContext().getPackageManager();

        try
        {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            // FLAG_SYSTEM marks apps on the system image, and their install time is left at 0.
            boolean isSystemPackage = ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            if ((packageInfo != null) && (!isSystemPackage))
            {
                time = packageInfo.firstInstallTime;
            }
        }
        catch (PackageManager.NameNotFoundException e1)
        {
            e1.printStackTrace();
        }

        return time;
    }

    /**
     * Uses the label of a launcher activity resolved in the package. If no activity resolves, it
     * returns "". If the label is empty, it falls back to the application label, and it keeps ""
     * when the package cannot be found.
     */
    private String getAppNameFromPackageName(String packageName)
    {
        String appName = "";

        PackageManager pm = QuataZaCommon.getInstance().getConfig().getContext().getPackageManager();
        Intent intent = new Intent();
        intent .setPackage(packageName);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        ResolveInfo info = pm.resolveActivity(intent, 0);
        if (info == null)
        {
            return appName;
        }

        appName = info.loadLabel(pm).toString();

        if (TextUtils.isEmpty(appName))
        {
            ApplicationInfo ai;
            try
            {
                ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                appName = pm.getApplicationLabel(ai).toString();
            }
            catch (PackageManager.NameNotFoundException e1)
            {
                e1.printStackTrace();
            }
        }

        return appName;
    }

    @Override
    public void acquireData()
    {
        DaaAsyncToSync.acquireData(this);
    }

    @Override
    public long getMonitorInterval()
    {
        return DAA_INTERVAL;
    }

    @Override
    public void setCredentials(ICredentials credentials)
    {

    }

    @Override
    public void setAccountID(String accountID)
    {
        this.accountId = accountID;
    }

    @Override
    public boolean shouldSkipSendOn3G()
    {
        return false;
    }

    @Override
    public void setActivitiesTracker(QuataZaActivitiesTracker activitiesTracker)
    {

    }
}
