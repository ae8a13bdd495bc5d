package com.quataza;

import com.quataza.stubserver.StubServer;
import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.authorization.AuthorizationManager;
import com.quataza.websecurity.logdogcommon.billing.InAppBillingManager;
import com.quataza.websecurity.logdogcommon.locale.AppLocale;
import com.quataza.websecurity.logdogcommon.subscription.SubscriptionManager;

import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the program under Robolectric, its host, with the stand-in server on 127.0.0.1.
 * The manifest's App starts, and this prints what it created. Run it with the README's start command.
 */
@RunWith(HostRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(8731);
        App app = (App) RuntimeEnvironment.getApplication();
        System.out.println("Started " + app.getClass().getName() + " (" + app.getPackageName() + ")");
        System.out.println("  server: " + QuataZaCommon.getInstance().getConfig().getServerUrl());
        System.out.println("  authorization: " + AuthorizationManager.getInstance().getClass().getSimpleName()
                + ", subscription active: " + AuthorizationManager.getInstance().isSubscriptionActive());
        System.out.println("  subscription catalogue: " + SubscriptionManager.getInstance().getClass().getSimpleName());
        System.out.println("  billing: " + InAppBillingManager.getInstance().getClass().getSimpleName());
        System.out.println("  locale: " + AppLocale.getInstance().getSavedLocale());
        System.out.println("  training period: " + app.getTrainingPeriodManager().getClass().getSimpleName());
        server.stop();
    }
}
