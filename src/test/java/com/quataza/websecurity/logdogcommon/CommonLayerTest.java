package com.quataza.websecurity.logdogcommon;

import android.content.Context;
import android.content.SharedPreferences;

import com.quataza.HostRunner;
import com.quataza.websecurity.logdogcommon.authorization.Authorization.AuthorizeResult;
import com.quataza.websecurity.logdogcommon.authorization.AuthorizationManager;
import com.quataza.websecurity.logdogcommon.authorization.AuthorizationPrefs;
import com.quataza.websecurity.logdogcommon.subscription.Program;
import com.quataza.websecurity.logdogcommon.subscription.SubscriptionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The common layer as App creates it, fed through the data-sync listeners with server-shaped JSON.
 */
@RunWith(HostRunner.class)
public class CommonLayerTest {

    private static final String CATALOGUE = "{'subscription_programs_list': ["
            + "{'name': 'free', 'type': 'free', 'upsale': 'plus', 'services': {'monitors_count': 0}, 'iab_data': []},"
            + "{'name': 'plus', 'type': 'paid', 'upsale': 'unlimited', 'services': {'monitors_count': 3, 'accounts_plus': true},"
            + "  'iab_data': [{'id': 1, 'product_id': 'plus_annual', 'period': 'annually'}]},"
            + "{'name': 'family', 'type': 'paid', 'services': {'monitors_count': 6},"
            + "  'iab_data': [{'id': 1, 'product_id': 'family_annual', 'period': 'annually'}]},"
            + "{'name': 'unlimited', 'type': 'paid', 'services': {'monitors_count': -1},"
            + "  'iab_data': [{'id': 1, 'product_id': 'unlimited_annual', 'period': 'annually'}]}]}";

    private static void sync(String programsJson, String source, long date) throws Exception {
        SubscriptionManager.getInstance().dataChanged(new JSONObject(programsJson));
        AuthorizationManager.getInstance().dataChanged(new JSONObject(
                "{'subscription': {'source': '" + source + "', 'free_subscription_source': 'free',"
                        + " 'subscription_state': 'activated', 'date': " + date + "}}"));
    }

    @Test
    public void subscriptionIsActiveForLifetimeAndUntilItsDate() throws Exception {
        AuthorizationManager authorization = AuthorizationManager.getInstance();
        assertFalse("no sync yet", authorization.isSubscriptionActive());

        sync(CATALOGUE, "plus", -1);
        assertTrue("lifetime", authorization.isSubscriptionActive());
        assertNull(authorization.getRemainingDays());
        sync(CATALOGUE, "plus", 0);
        assertFalse("never synced", authorization.isSubscriptionActive());
        sync(CATALOGUE, "plus", System.currentTimeMillis() - 60000);
        assertFalse("expired", authorization.isSubscriptionActive());
        sync(CATALOGUE, "plus", System.currentTimeMillis() + 36 * 3600 * 1000L);
        assertTrue("until its date", authorization.isSubscriptionActive());
        assertEquals(Integer.valueOf(2), authorization.getRemainingDays());
    }

    @Test
    public void addingFollowsTheActiveProgramAndFallsBackToTheFreeOne() throws Exception {
        AuthorizationManager authorization = AuthorizationManager.getInstance();
        assertEquals("no program known", AuthorizeResult.NOT_AUTHORIZE, authorization.checkAuthorizeToAdd("gmail"));

        sync(CATALOGUE, "plus", System.currentTimeMillis() + 3600 * 1000L);
        assertEquals(AuthorizeResult.AUTHORIZE_TO_ADD_MONITOR, authorization.checkAuthorizeToAdd("gmail"));
        assertTrue(authorization.isPaidProgram());

        sync(CATALOGUE, "plus", System.currentTimeMillis() - 3600 * 1000L);
        assertEquals("expired: the free program allows none", AuthorizeResult.NOT_AUTHORIZE, authorization.checkAuthorizeToAdd("gmail"));
        assertTrue("the paid source still names the program", authorization.isPaidProgram());
    }

    @Test
    public void selectProgramOffersTheSmallestPaidProgramThatFits() throws Exception {
        sync(CATALOGUE, "free", -1);
        SubscriptionManager subscriptions = SubscriptionManager.getInstance();

        assertEquals("the free program's upsale covers one monitor", "plus",
                subscriptions.selectProgram("free", "plus", 1, 0).getName());
        Program pick = subscriptions.selectProgram("free", "free", 4, 0);
        assertEquals("five needed: the first paid program with room", "family", pick.getName());
        assertEquals("family_annual", pick.findIabData(1).getProductId());
        assertEquals("upsale of a paid program that covers the need", "unlimited",
                subscriptions.selectProgram("plus", "free", 2, 0).getName());
        assertNull("unknown program", subscriptions.selectProgram("gold", "free", 1, 0));

        SubscriptionManager.getInstance().dataChanged(new JSONObject(CATALOGUE.replace(
                "'name': 'family', 'type': 'paid',", "'name': 'family', 'type': 'paid', 'is_preferred_subscription': true,")));
        assertEquals("a preferred program wins", "family", subscriptions.selectProgram("free", "free", 1, 0).getName());
    }

    @Test
    public void encryptedPrefsKeepValuesForANewInstanceAndHideThem() {
        new AuthorizationPrefs().setPrefString("authorization_manager_subscription_source", "plus");

        assertEquals("plus", new AuthorizationPrefs().getPrefString("authorization_manager_subscription_source"));
        SharedPreferences file = RuntimeEnvironment.getApplication().getSharedPreferences(
                "com.quataza.websecurity.quataza_authorization_manager_pref", Context.MODE_PRIVATE);
        assertEquals(1, file.getAll().size());
        String stored = file.getAll().keySet().iterator().next() + file.getAll().values().iterator().next();
        assertFalse(stored.contains("plus") || stored.contains("subscription_source"));
    }
}
