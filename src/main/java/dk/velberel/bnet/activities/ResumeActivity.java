/*
 * Restores a signed-in session from a token passed in the launch intent. The token is installed on
 * the shared request queue, the current user's profile is fetched, and login data is then loaded
 * through the app cache. When the cache reports back through doneLoading, the fetched profile
 * becomes the current user and the activity finishes with RESULT_OK. With no token, or when the
 * profile request fails, the user is logged out instead.
 */
package dk.velberel.bnet.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ViewUtils;

public class ResumeActivity extends AppCompatActivity implements AppCacheUtils.OnLoadListener {

    /**
     * Holds the profile from the network response until doneLoading publishes it; it is null
     * before getMe succeeds.
     */
    public Profile profileData;

    @Override
    public void doneLoading(boolean force) {
        Profile.setSelf(profileData);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume);

        // Stays true unless a token extra is found, in which case the final check below does not
        // log the user out.
        boolean del = true;
        Intent intent = getIntent();

        Profile profile = Profile.getInstance();
        if (intent != null && intent.getExtras() != null) {
            String loadToken = intent.getExtras().getString("token", null);
            if (loadToken != null) {
                // The token is set before the profile request is issued.
                VolleySingleton.getInstance().setToken(loadToken);
                profile = Profile.getInstance();
                del = false;
                new VolleyFeedHandles(this).getMe(new NetworkListener<Profile>() {
                    @Override
                    public void onError(String message, int errorCode) {
                        ViewUtils.logUserOut(ResumeActivity.this);
                    }

                    @Override
                    public void acceptResponse(Profile resume) {
                        profileData = resume;
                        // This activity is passed as the load listener, so finishing waits for the
                        // cache load to complete.
                        AppCacheUtils.getInstance(ResumeActivity.this).loadLoginData(ResumeActivity.this, false);
                    }
                });
            }
        }
        if (del) ViewUtils.logUserOut(this);
    }
}
