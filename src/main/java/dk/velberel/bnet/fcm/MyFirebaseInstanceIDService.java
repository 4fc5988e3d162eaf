/*
 * Saves the Firebase registration token under "firebaseToken" in the app's default shared
 * preferences whenever it is refreshed, so other code can read the latest token from there.
 */
package dk.velberel.bnet.fcm;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        String tokenMessage = "Firebase token: " + refreshedToken;

        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        edit.putString("firebaseToken", refreshedToken);
        // commit() writes synchronously, so the new token is on disk before this callback returns.
        edit.commit();
    }

}
