/*
 * Base for the app's screens: it applies the stored locale and tries to restore a session while
 * the profile id is 0. onResume then launches ResumeActivity with the saved "lastKnownToken" under
 * request code 71. A successful result restarts BNetActivity in a cleared task and forwards any
 * "followUpClass" from the last intent given to onNewIntent. Subclasses override handleIntent,
 * which onNewIntent calls only when a profile is loaded.
 */
package dk.velberel.bnet.activities;

import common.util.debug.log.DebugLogger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.MyContextWrapper;
import dk.velberel.bnet.utils.PrefUtils;

public class BaseActivity extends AppCompatActivity {

    public Intent oldIntent;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, ApplicationContext.getInstance().getLocale()));
    }

    /**
     * Does nothing when no token is saved.
     */
    private void startResume() {

        /* Do we have a remember me token? */
        final String tkn = PrefUtils.getFromPrefs(this, "lastKnownToken", null);

        if (tkn != null) {
            Intent intent = new Intent( this, ResumeActivity.class );
            intent.putExtra("token", tkn );
            startActivityForResult(intent, 71);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        /* Try to resume the session if not logged in */
        if ( Profile.getInstance().id == 0 )
            startResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        DebugLogger.log( "onActivityResult in BaseActivity: ", requestCode );

        if(requestCode==71 && resultCode== Activity.RESULT_OK ){
            Intent bnetActivity = new Intent(BaseActivity.this, BNetActivity.class);
            // The new-task and clear-task flags drop every screen in the current task, so the
            // resumed session starts from BNetActivity alone.
            bnetActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            /* Transfer data to the new activity, mainly what is going to be rebuilt afterwards */
            if ( oldIntent != null && oldIntent.getExtras() != null )
                bnetActivity.putExtra("followUpClass", oldIntent.getExtras().getSerializable("followUpClass"));

            startActivity(bnetActivity);
        }
    }

    public void handleIntent(Intent intent) {}

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        /* Let the extending classes read this information if they need to */
        oldIntent = intent;

        // While no profile is loaded, the intent is only kept in oldIntent, so its followUpClass
        // can be forwarded after a successful resume.
        if ( Profile.getInstance().id != 0 )
            handleIntent( intent );
    }
}
