/*
 * Wraps Android runtime permission work as static helpers: location requests, manifest lookups,
 * grant checks and rationale queries. The API 28 and 29 location helpers first test grant state
 * through checkSinglePermission and call ActivityCompat.requestPermissions only when something is
 * missing. The user's answer then arrives later in the activity's permission-result callback,
 * under the request code that was passed in. The other helpers are stateless queries against
 * PackageManager and ContextCompat.
 */
package dk.velberel.bnet.utils.Permission

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionManager {

    companion object {
        @JvmStatic
        @TargetApi(30)
        fun Context.checkBackgroundLocationPermissionAPI30(activity : Activity, backgroundLocationRequestCode: Int){
            // Requests background location without checking its state first, so a request is
            // issued on every call, even when the permission is already granted.
            ActivityCompat.requestPermissions(activity,
                arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), backgroundLocationRequestCode)
        }

        @JvmStatic
        @TargetApi(28)
        fun Context.checkLocationPermissionAPI28(activity: Activity, locationRequestCode: Int){
            if (!checkSinglePermission(activity,Manifest.permission.ACCESS_FINE_LOCATION)){
                ActivityCompat.requestPermissions(activity,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), locationRequestCode)
            }
        }

        @JvmStatic
        @TargetApi(29)
        fun Context.checkLocationPermissionAPI29(activity: Activity, locationRequestCode: Int){
            // Missing either permission re-requests both together in a single call under
            // locationRequestCode.
            if (!checkSinglePermission(activity,Manifest.permission.ACCESS_FINE_LOCATION) ||
                !checkSinglePermission(activity,Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            ){
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_BACKGROUND_LOCATION), locationRequestCode)
            }
        }

        @JvmStatic
        fun doesPermissionExistInManifest(context: Context, permissions : List<String>): Boolean{
            // requestedPermissions is null when the manifest requests no permissions, and the !!
            // then throws before the empty-list check below is reached.
            val manifestPermissions = context.packageManager.getPackageInfo(context.packageName,
                PackageManager.GET_PERMISSIONS).requestedPermissions!!
            if (permissions.isEmpty()) return false
            // intersect returns a set, so duplicates count once. For [CAMERA, CAMERA] with CAMERA
            // in the manifest, the sizes are 1 and 2, giving false. A true result needs every
            // entry present and no repeats.
            return (manifestPermissions.intersect(permissions).size == permissions.size)
        }

        @JvmStatic
        fun isPermissionGranted(context: Context, permission : String): Boolean {
            // Only PERMISSION_GRANTED yields true; denied and any other code both give false, and
            // checkSelfPermission may run twice.
            return when {
                ContextCompat.checkSelfPermission(
                    context,
                    permission
                ) == PackageManager.PERMISSION_GRANTED -> {
                    true
                }
                ContextCompat.checkSelfPermission(
                    context,
                    permission
                ) == PackageManager.PERMISSION_DENIED -> {
                    false
                }
                else -> {
                    false
                }
            }
        }

        @JvmStatic
        fun shouldShowRatinalForPermission(activity: Activity, permission : String):Boolean{
            return ActivityCompat.shouldShowRequestPermissionRationale(activity,permission)
        }

        /**
         * Counts as granted only on exactly PERMISSION_GRANTED, checked against the receiver
         * Context.
         */
        private fun Context.checkSinglePermission(context : Context, permission : String): Boolean{
            return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
        }
    }
}
