/*
 * Compares the version code stored in app preferences with the running build's version code. From
 * that it classifies this launch as a fresh install, an upgrade or neither, then derives one-shot
 * migration flags and a force-update action. The constructor works in a fixed order: read both
 * versions, classify, run runMigrations, then overwrite the stored version, so the next launch of
 * the same build sees no change. Callers read the results through the getters. Only the server
 * force-update switch is written straight to preferences and outlives this object.
 */
package com.quataza;

import android.app.Application;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.logging2.LogHelper;

/**
 * Hold state about the app package version. Including data about the change between versions.
 */
public class AppVersionState {
    /**
     * At most one of these two is true: a stored version of 0 marks a fresh install, a stored
     * version below the current one marks an upgrade, and an equal or higher stored version leaves
     * both false.
     */
    private boolean isFreshInstall = false;
    private boolean isUpgrade = false;
    private int savedVersion = 0;
    private int currentVersion = 0;
    private boolean legacyResetNeeded = false;
    private boolean prefMigrationNeeded = false;
    private boolean v9MigrationNeeded = false;
    private boolean showNewUserFlow = false;
    private boolean v35MigrationNeeded = false;
    private boolean v33MigrationNeeded = false;
    private boolean v64MigrationNeeded = false;
    private boolean v85MigrationNeeded = false;
    private boolean v94MigrationNeeded = false;
    private boolean v102MigrationNeeded = false;
    /**
     * Stays DONT_SET unless this is a fresh install (SET_TO_TRUE) or an upgrade onto version 23
     * (SET_TO_FALSE); the two cases cannot both hold.
     */
    private ForceUpdateAction forceUpdateAction = ForceUpdateAction.DONT_SET;
    private UpdateAction updateAction = UpdateAction.DONT_SET;

    public AppVersionState(Application application) {

        int currentVersion = QuataZaCommon.getInstance().getConfig().getVersionCode();
        int savedVersion = AppPrefs.getInstance().getPrefInt("version_check");
        LogHelper.log("savedVersion=" + savedVersion);
        if (savedVersion == 0) {
            isFreshInstall = true;
        } else if (savedVersion < currentVersion) {
            isUpgrade = true;
        }

        // Both fields must be set before runMigrations, which reads these fields rather than the
        // locals.
        this.savedVersion = savedVersion;
        this.currentVersion = currentVersion;

        // run migrations:
        runMigrations();

        // store updated version:
        AppPrefs.getInstance().setPrefInt("version_check", currentVersion);
    }

    /**
     * Each check is independent, so an upgrade from an old version sets every flag whose threshold
     * it falls under. Example: saved 50 and current 100 set v64, v85, v94 and v102 and write the
     * server force-update pref, while legacy reset, v9, v33 and v35 stay false. On a fresh install
     * only the new-user flags and the force-update settings change.
     */
    public void runMigrations() {
        if (isFreshInstall) {
            setForceUpdateFromServer(true);
            prefMigrationNeeded = true;
            showNewUserFlow = true;
            forceUpdateAction = ForceUpdateAction.SET_TO_TRUE;
        }
        if (isUpgrade && currentVersion == 23) {
            forceUpdateAction = ForceUpdateAction.SET_TO_FALSE;
        }
        if (isUpgrade && savedVersion <= 4) {
            legacyResetNeeded = true;
            prefMigrationNeeded = true;
        }

        if (isUpgrade && savedVersion <= 9) {
            v9MigrationNeeded = true;
        }

        if (isUpgrade && savedVersion <= 33) {
            v33MigrationNeeded = true;
        }

        if (isUpgrade && savedVersion <= 35) {
            v35MigrationNeeded = true;
        }

        if (isUpgrade && savedVersion <= 64) {
            v64MigrationNeeded = true;
        }

        // From here the thresholds are strict, so a saved version of exactly 85 skips this branch
        // but still passes the three below.
        if (isUpgrade && savedVersion < 85) {
            setForceUpdateFromServer(true);
            v85MigrationNeeded = true;

        }

        if (isUpgrade && savedVersion < 94) {
            v94MigrationNeeded = true;
        }

        // This also sets v85MigrationNeeded, so a saved version from 85 to 97 reports that flag
        // too.
        if (isUpgrade && savedVersion < 98) {
            setForceUpdateFromServer(true);
            v85MigrationNeeded = true;
        }

        if (isUpgrade && savedVersion < 102) {
            v102MigrationNeeded = true;
        }
    }

    public boolean isLegacyResetNeeded() {
        return legacyResetNeeded;
    }

    public boolean isV9MigrationNeeded() {
        return v9MigrationNeeded;
    }

    public boolean isUpgrade() {
        return isUpgrade;
    }

    public boolean hasVersionChange() {
        return isFreshInstall || isUpgrade;
    }

    /**
     * True only on a fresh install whose display_intro_view pref is not yet true;
     * shouldShowWelcome follows the same rule with first_time_app_launch.
     */
    public boolean shouldShowIntro() {
        return !AppPrefs.getInstance().getPrefBoolean("display_intro_view") && isFreshInstall;
    }

    public boolean isShowNewUserFlow() {
        return showNewUserFlow;
    }

    public boolean shouldShowWelcome() {
        return !AppPrefs.getInstance().getPrefBoolean("first_time_app_launch") && isFreshInstall;
    }

    public ForceUpdateAction getForceUpdateAction() {
        return forceUpdateAction;
    }

    public boolean isV35MigrationNeeded() {
        return v35MigrationNeeded;
    }

    public boolean isV64MigrationNeeded() {
        return v64MigrationNeeded;
    }

    public boolean isV85MigrationNeeded() {
        return v85MigrationNeeded;
    }


    /**
     * Written to preferences rather than a field, so the value lasts beyond this object and into
     * later launches until something writes false.
     */
    public void setForceUpdateFromServer(boolean value) {
        AppPrefs.getInstance().setPrefBoolean("need_to_force_update_from_server", value);
    }

    public boolean needsForceUpdateFromServer() {
        return AppPrefs.getInstance().getPrefBoolean("need_to_force_update_from_server");
    }

    public boolean isV94MigrationNeeded() {
        return v94MigrationNeeded;
    }

    public boolean isV102MigrationNeeded() {
        return v102MigrationNeeded;
    }

    public enum UpdateAction {
        DONT_SET, SET_TO_TRUE, SET_TO_FALSE
    }

    public enum ForceUpdateAction {
        DONT_SET, SET_TO_TRUE, SET_TO_FALSE
    }

}
