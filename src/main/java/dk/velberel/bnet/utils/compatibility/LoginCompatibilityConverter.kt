/*
 * Migrates legacy fingerprint login preferences to the biometrics keys, but only when
 * fingerprintHasBeenAsked is set.
 */
package dk.velberel.bnet.utils.compatibility

import android.content.SharedPreferences

import dk.velberel.bnet.biometrics.BiometricsState

class LoginCompatibilityConverter {
    private val TAG= "login_activity"
    fun convertBiometricsStatusFromOldFingerprint(prefs: SharedPreferences){
        val savedUsername = prefs.getString("username_storage","")
        val fingerPrintHasBeenAsked = prefs.getBoolean("fingerprintHasBeenAsked",false)

        //If existing data in fingerprint -> transform it to biometrics and delete all legacy keys
        if (fingerPrintHasBeenAsked){
            val prefsEditor = prefs.edit()
            // A missing or empty saved username leaves nothing to carry over, so biometrics
            // becomes Off. Otherwise the username moves to the new key and biometrics becomes On.
            // Both branches drop the legacy keys, so a later run finds the flag false and does
            // nothing.
            if (savedUsername.isNullOrEmpty()){
                prefsEditor.putString("biometrics_state_status",BiometricsState.Off.name)
                prefsEditor.remove("username_storage")
                prefsEditor.remove("fingerprintHasBeenAsked")
            }else{
                prefsEditor.putString("username_storage_new",savedUsername)
                prefsEditor.putString("biometrics_state_status",BiometricsState.On.name)
                prefsEditor.remove("username_storage")
                prefsEditor.remove("fingerprintHasBeenAsked")
            }
            prefsEditor.apply()
        }
    }
}
