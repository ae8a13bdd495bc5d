package com.quataza.websecurity.logdogcommon;

import com.quataza.HostRunner;
import com.quataza.ShellTest;
import com.quataza.Tasks;
import com.quataza.stubserver.StubServer;
import com.quataza.websecurity.logdogcommon.authorization.Authorization.ProgramType;
import com.quataza.websecurity.logdogcommon.authorization.AuthorizationManager;
import com.quataza.websecurity.logdogcommon.datasync.DataSyncManager;
import com.quataza.websecurity.logdogcommon.session.UserSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The session and the data sync against the stand-in server.
 */
@RunWith(HostRunner.class)
public class ServerSessionTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(8731);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A device registered with the server, as the app's setup stores it.
     */
    public static void registerDevice() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8731/service/client/setup").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write("{\"msg_type\":\"setup\"}".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            JSONObject answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            UserSession.getInstance().setUserId(answer.getString("user_id"));
            UserSession.getInstance().setSid(answer.getString("sid"));
            UserSession.getInstance().setSecretKey(answer.getString("secret_key"));
        }
    }

    @Test
    public void syncBringsTheFreeProgramAndAnOldSessionIsRenewed() throws Exception {
        registerDevice();
        String firstSid = UserSession.getInstance().getSid();
        server.setSessionTimes(0, 24 * 3600 * 1000L, 30 * 24 * 3600 * 1000L);

        Tasks.await(DataSyncManager.getInstance()::sync);

        assertTrue(AuthorizationManager.getInstance().isSubscriptionActive());
        assertEquals(ProgramType.FREE_PROGRAM, AuthorizationManager.getInstance().getProgramType());
        ShellTest.until(() -> !firstSid.equals(UserSession.getInstance().getSid()));
        Tasks.await(DataSyncManager.getInstance()::sync);
        assertNotEquals("the renewed session is accepted", firstSid, UserSession.getInstance().getSid());
    }
}
