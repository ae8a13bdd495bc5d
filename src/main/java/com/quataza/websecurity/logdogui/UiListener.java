/*
 * Collects the callbacks the UI library can raise toward the host app, covering screens, dialogs,
 * feedback, ratings, monitors and sessions. Every method has an empty body, so a subclass
 * overrides only the hooks it needs, and any hook left alone drops the call. The class is abstract
 * though it declares no abstract method, so it cannot be created directly. UiContext keeps the one
 * instance passed to init and returns it from getListener.
 */
package com.quataza.websecurity.logdogui;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Callbacks raised by the UI library for the host application. Every hook
 * does nothing by default; subclasses override the ones they need.
 */
public abstract class UiListener {

    /**
     * Shown and hidden status-bar notifications arrive through separate hooks, so an override that
     * tracks visibility needs both.
     */
    public void onStatusBarNotificationHidden() {
    }

    public void onNewOspFeedbackClicked() {

    }

    public void onNoOspFeedbackClicked() {
    }

    public void onMissingOspsFeedbackClicked() {

    }

    public void onStatusBarNotificationShown() {

    }

    /**
     * Receives a plain Context, so an override that needs Activity methods must check and cast it.
     */
    public void onActivityCreated(Context activity) {

    }

    public void onTripleReceived(String title, String url, String code) {

    }

    public void onItemsLoaded(ArrayList<String> items) {

    }

    public void onScreenSelection(String screenName, String button, ArrayList<String> monitorNames) {

    }

    /**
     * size is passed separately from ospList, and nothing here ties it to the array's length.
     */
    public void onMissingOspsShown(int size, JSONArray ospList) {

    }

    public void onFeedbackClosed() {

    }

    public void onSettingsOpened() {

    }

    public void onNewOspShown(String ospName) {

    }

    public void onLocaleChanged(String language) {

    }

    public void onMissingOspClicked(String ospName) {

    }

    public void onNewOspDismissed(String ospName) {

    }

    public void onWarning(String message) {

    }

    public void trackBlockDetectiveEvent(String choice) {

    }

    public void onAccountSettingsShown(String monitorName) {

    }

    public void onMonitorSelectionEvent(String action, String monitorName) {

    }

    public void onNewOspLogoClicked(String ospName) {

    }

    public void onMaybeLater() {

    }

    public void onMissingOspsDismissed(String ospName) {

    }

    public void onSessionExpired(String monitorName) {

    }

    public void onRateDialogClosed() {

    }

    public void onRiskPopupShown(String monitorName) {

    }

    public void onListSelected(ArrayList<String> choices, int choice, String part) {

    }

    public void onNoOspDismissed(String ospName) {

    }

    public void onWeeklyReportDismissed(boolean withAlerts) {

    }

    public void onCodeChanged(int code) {

    }

    public void onFeedbackFocused() {

    }

    public void onWeeklyFeedbackClicked(boolean withAlerts) {

    }

    public void onStateChanged(boolean state) {

    }

    public void onNoOspClicked(String ospName) {

    }

    public void onNoOspShown(int size) {

    }

    public void trackScreen(String screenName, String subScreenName) {

    }

    public void onLoginWebViewOpened(String monitorName) {

    }

    public void onWeeklyAlertMonitorClicked(String monitorName, boolean withAlerts) {

    }

    /**
     * Seven positional parameters mix Strings and flags, so an override must keep their order:
     * monitor, alert type, certified, severity, screen, action, blurred.
     */
    public void trackEvent(String monitorName, String alertType, boolean certified, String severity, String screenName, String action, boolean blurred) {

    }

    public void onFeedbackSent(String subject) {

    }

    public void onSendFeedback() {
    }

    public void onQueued(String devices) {
    }

    public void onReenterPasswordClicked(String monitorName) {
    }

    public void onRateContinue() {
    }

    public void onRatingSelected(int stars) {
    }

    /**
     * The arguments are positional Strings mixed with a count and a flag, so an override depends
     * on the order shown.
     */
    public void onMonitorSelected(String monitorName,
                               String source,
                               int monitorCount,
                               String authorizationType,
                               boolean authorizationValid,
                               String subscriptionType) {
    }

    public void onWeeklyReportShown(boolean withAlerts) {
    }

    public void onNewOspProtectClicked(String ospName) {
    }

    public void onLoginClosed(String monitorName) {
    }

    /**
     * Despite its setter-style name it is a hook like the rest and stores nothing here.
     */
    public void setSessionExpired(boolean expired) {
    }

    public void onRateDialogShown() {
    }

    public void onAboutAppShown() {
    }

    public void onGeneralMessageShown() {
    }
}
