/*
 * Tests that a token stored in preferences brings a session back. BNetActivity, given an empty
 * profile and a stored lastKnownToken, starts ResumeActivity for a result with that token.
 * ResumeActivity then loads /users/me with it and finishes with RESULT_OK, and BNetActivity, given
 * that result, starts itself again.
 */
package dk.velberel.bnet.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import dk.velberel.bnet.utils.PrefUtils;
import stubs.backend.BackendStub;

/** A session resumed from the token BNetActivity stored when it was paused. */
@RunWith(AppTestRunner.class)
public class ResumeActivityTest {

    @After
    public void tearDown() {
        // The profile is a process-wide static that the resumed session replaces.
        Profile.setSelf(null);
    }

    @Test
    public void storedTokenResumesTheSession() throws Exception {
        BackendStub backend = Backend.fresh().on("GET", "/users/me", 200,
                "{\"Id\":7,\"Name\":\"Mette Hansen\",\"Children\":[{\"Id\":11,\"Name\":\"Anna\",\"State\":\"CheckedIn\",\"Institution\":{\"InstitutionId\":100,\"Beacons\":[]}}]}");
        // An empty profile with a stored token is what sends BNetActivity to ResumeActivity below.
        Profile.setSelf(new Profile());
        PrefUtils.saveToPrefs(RuntimeEnvironment.getApplication(), "lastKnownToken", "token-9");
        BNetActivity main = Robolectric.buildActivity(BNetActivity.class).setup().get();
        Intent resume = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("token-9", resume.getStringExtra("token"));

        ResumeActivity resumed = Robolectric.buildActivity(ResumeActivity.class, resume).setup().get();
        // ResumeActivity finishes only after /users/me has been answered.
        Backend.await(resumed::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(resumed).getResultCode());
        // The stored token is sent as the session header.
        assertEquals("token-9", backend.last("GET", "/users/me").header("X-SessionToken"));
        // The profile now comes from the /users/me answer, whose Id is 7.
        assertEquals(7, Profile.getInstance().id);

        // Feeding RESULT_OK back to the main screen makes it start BNetActivity again.
        shadowOf(main).receiveResult(resume, Activity.RESULT_OK, null);
        assertEquals(BNetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
