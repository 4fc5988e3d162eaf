/*
 * Stores in the private "nb_parent" shared preferences whether the help center has been shown: the
 * reader treats a missing key as false, and the writer sets the flag to true.
 */
package dk.velberel.bnet.utils

import android.content.Context
import androidx.core.content.edit

class PreferenceUtil {

    companion object {

        /**
         * Both names are vars, so reassigning them redirects every later read and write.
         */
        var preference_has_shown_helpcenter = "preference_has_shown_helpcenter"
        var shared_pref = "nb_parent"

        fun hasShowHelpCenter(context: Context): Boolean {
            val pref = context.getSharedPreferences(shared_pref, Context.MODE_PRIVATE)
            return when {
                pref.contains(preference_has_shown_helpcenter) -> pref.getBoolean(
                    preference_has_shown_helpcenter,
                    false
                )
                else -> false
            }
        }

        fun saveHasShownHelpCenter(context: Context){
            val pref = context.getSharedPreferences(shared_pref, Context.MODE_PRIVATE)

            pref?.let {
                // The androidx edit extension applies the change asynchronously by default instead
                // of committing it.
                it.edit {
                    putBoolean(
                        preference_has_shown_helpcenter,
                        true
                    )
                }
            }
        }
    }

}
