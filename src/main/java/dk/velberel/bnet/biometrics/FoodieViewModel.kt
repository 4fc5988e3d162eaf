/*
 * Exposes a token read once, at construction, from the private "preference_key" preferences file,
 * defaulting to an empty string.
 */
package dk.velberel.bnet.biometrics

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel

class FoodieViewModel(application: Application) : AndroidViewModel(application) {

    var sharedpreferences = getApplication<Application>().getSharedPreferences("preference_key", Context.MODE_PRIVATE)
    var token: String? = sharedpreferences.getString("token", "")

}
