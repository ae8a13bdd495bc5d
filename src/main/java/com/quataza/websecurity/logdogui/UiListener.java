package com.quataza.websecurity.logdogui;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Callbacks raised by the UI library for the host application. Every method
 * does nothing by default; subclasses override the ones they need.
 */
public abstract class UiListener {

    /**
     * All hooks are empty, so a subclass need override only the events it handles.
     */
    public void onCreate() {
    }

    public void onStart() {

    }

    public void onFinish() {
    }

    public void onStop() {

    }

    public void onDestroy() {

    }

    public void onAttach(Context context) {

    }

    public void onTripleReceived(String title, String url, String code) {

    }

    public void onItemsLoaded(ArrayList<String> items) {

    }

    public void onGroupReceived(String id, String username, ArrayList<String> groupIds) {

    }

    public void onListReceived(int select, JSONArray connections) {

    }

    public void onTimeout() {

    }

    public void onReset() {

    }

    public void onHashed(String hash) {

    }

    public void onBlocked(String message) {

    }

    public void onGranted(String accessToken) {

    }

    public void onFailed(String message) {

    }

    public void onWarning(String message) {

    }

    public void onCancelled(String message) {

    }

    public void onSessionStart() {

    }

    public void onPairGranted(String code, String subdomain) {

    }

    public void onLoaded(String counts) {

    }

    public void onQuit() {

    }

    public void onEmpty(String key) {

    }

    public void onTokenUpdated(String token) {

    }

    public void onPause() {

    }

    public void onSyncStarted(String count) {

    }

    public void onListSelected(ArrayList<String> choices, int choice, String part) {

    }

    public void onDetected(String hash) {

    }

    public void onVisibilityChanged(boolean visible) {

    }

    public void onCodeChanged(int code) {

    }

    public void onRetry() {

    }

    public void onToggle(boolean on) {

    }

    public void onStateChanged(boolean state) {

    }

    public void onKeyChanged(String hash) {

    }

    public void onProgress(int progress) {

    }

    public void onPairReceived(String code, String subdomain) {

    }

    public void onMessage(String message) {

    }

    public void onStatusChanged(String status, boolean update) {

    }

    public void onAccountReady(String userid, String instanceId, boolean payment, String plan, String subscribeUuid, String email, boolean appGDPR) {

    }

    public void onUpdateFound(String downloadUrl) {

    }

    public void onNone() {
    }

    public void onQueued(String devices) {
    }

    public void onResult(String resourceUrl) {
    }

    public void onOffline() {
    }

    public void onCountChanged(int poams) {
    }

    public void onScanComplete(String authorities,
                               String createdTmp,
                               int num_alarms,
                               String zipFileName,
                               boolean serviceDown,
                               String url) {
    }

    public void onenabled(boolean enabled) {
    }

    public void onIdentified(String plan) {
    }

    public void onNoticeShown(String notice) {
    }
}
