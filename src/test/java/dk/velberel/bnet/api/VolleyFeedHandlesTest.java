/*
 * Tests VolleyFeedHandles, the network calls the screens make, against a scripted BackendStub that
 * records each request with its headers and body. Each call gets a NetworkListener from into(),
 * which puts either the parsed response or the error status code into one AtomicReference. The
 * test polls until that reference is filled, then checks the returned object and what the backend
 * received. The session token lives in VolleySingleton and is reset before every test.
 */
package dk.velberel.bnet.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.android.volley.NetworkResponse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.dataobjects.AbsenceData;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import stubs.backend.BackendStub;

/** The network layer as the screens call it, against the backend stand-in. */
@RunWith(AppTestRunner.class)
public class VolleyFeedHandlesTest {
    /**
     * A fresh recording backend for each test, from setUp.
     */
    private BackendStub backend;
    private Application app;
    private VolleyFeedHandles handles;

    @Before
    public void setUp() throws Exception {
        backend = Backend.fresh();
        app = RuntimeEnvironment.getApplication();
        handles = new VolleyFeedHandles(app);
        // VolleySingleton keeps the token across tests, so it is cleared to stop one test's token
        // from riding on another's requests.
        VolleySingleton.getInstance().setToken(null);
    }

    /**
     * Success stores the response object and failure stores the status code as an Integer, so one
     * reference serves both paths; a 401 ends up as Integer 401, which the expired-session test
     * compares with assertEquals.
     */
    private static <T> NetworkListener<T> into(AtomicReference<Object> result) {
        return new NetworkListener<T>() {
            @Override
            public void acceptResponse(T response) {
                result.set(response);
            }

            @Override
            public void onError(String message, int statusCode) {
                result.set(statusCode);
            }
        };
    }

    @Test
    public void getMeReadsTheProfileAndItsChildren() throws Exception {
        // The JSON fields Id, DisplayName and Children must land in profile.id, displayName and
        // childList, giving 7, "Anne Hansen" and two children.
        backend.on("GET", "/users/me", 200, "{\"Id\":7,\"DisplayName\":\"Anne Hansen\","
                + "\"Children\":[{\"Id\":11,\"Name\":\"Ida\"},{\"Id\":12,\"Name\":\"Bo\"}]}");
        AtomicReference<Object> result = new AtomicReference<>();

        handles.getMe(into(result));
        Backend.await(() -> result.get() != null);

        Profile profile = (Profile) result.get();
        assertEquals(7, profile.id);
        assertEquals("Anne Hansen", profile.displayName);
        assertEquals(2, profile.childList.size());
    }

    @Test
    public void theTokenFromLoginGoesOutOnTheNextRequest() throws Exception {
        backend.on("POST", "/auth/logon", 200, "{\"SessionToken\":\"token-1\"}")
                .on("GET", "/users/me", 200, "{\"Id\":7}");
        AtomicReference<Object> login = new AtomicReference<>();
        AtomicReference<Object> me = new AtomicReference<>();

        // The login must be answered before getMe is sent, so the SessionToken "token-1" it
        // returns is expected on the next request as the X-SessionToken header.
        handles.postLogin("anne", "secret", "guid-1", into(login));
        Backend.await(() -> login.get() != null);
        handles.getMe(into(me));
        Backend.await(() -> me.get() != null);

        JSONObject sent = new JSONObject(backend.last("POST", "/auth/logon").bodyText());
        assertEquals("anne", sent.getString("Username"));
        assertEquals("guid-1", sent.getString("InstanceGuid"));
        assertEquals("token-1", backend.last("GET", "/users/me").header("X-SessionToken"));
    }

    @Test
    public void postAbsenceSendsOneAbsencePerChild() throws Exception {
        // Two absences, each posted to the path built from its own UserId; the second has no
        // Comment, and the test only checks that it was sent.
        backend.on("POST", "/users/11/absence", 200, "{}").on("POST", "/users/12/absence", 200, "{}");
        AbsenceData first = new AbsenceData();
        first.UserId = 11;
        first.Type = "Illness";
        first.Comment = "fever";
        AbsenceData second = new AbsenceData();
        second.UserId = 12;
        second.Type = "Illness";
        AtomicReference<Object> result = new AtomicReference<>();

        handles.postAbsence(new AbsenceData[]{first, second}, into(result));
        Backend.await(() -> result.get() != null);

        JSONObject sent = new JSONObject(backend.last("POST", "/users/11/absence").bodyText());
        assertEquals("fever", sent.getString("Comment"));
        assertEquals(11, sent.getInt("UserId"));
        assertNotNull(backend.last("POST", "/users/12/absence"));
    }

    @Test
    public void anExpiredSessionLogsTheUserOut() throws Exception {
        // A stored token of "old" and a 401 reply must together clear the token and start the
        // app's launch activity with FLAG_ACTIVITY_CLEAR_TASK.
        VolleySingleton.getInstance().setToken("old");
        backend.on("GET", "/users/me", 401, "{\"Message\":\"Session expired\"}");
        AtomicReference<Object> result = new AtomicReference<>();

        handles.getMe(into(result));
        Backend.await(() -> result.get() != null);

        assertEquals(401, result.get());
        assertNull(VolleySingleton.getInstance().getToken());
        Intent login = shadowOf(app).getNextStartedActivity();
        // The expected screen is whatever the package manager gives as the launch intent, so the
        // test does not name the login activity itself.
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                login.getComponent());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void putPictureSendsTheImageAsAMultipartPart() throws Exception {
        backend.on("PUT", "/users/7/profilepicture", 200, "{}");
        AtomicReference<Object> result = new AtomicReference<>();

        // For user 7 the part is expected to be named avatar with the filename "7.jpg", and a
        // success hands back the raw NetworkResponse, not parsed JSON.
        handles.putPicture(7, new byte[]{1, 2, 3}, into(result));
        Backend.await(() -> result.get() != null);

        BackendStub.Recorded sent = backend.last("PUT", "/users/7/profilepicture");
        assertTrue(sent.header("Content-Type").startsWith("multipart/form-data;boundary="));
        String body = sent.bodyText();
        assertTrue(body, body.contains("name=\"avatar\"; filename=\"7.jpg\""));
        assertTrue(body, body.contains("Content-Type: image/jpeg"));
        assertTrue(result.get() instanceof NetworkResponse);
    }
}
