/*
 * beginBeaconMonitoring turns each child's institution beacons into AltBeacon regions and starts
 * watching them, and unbind stops them again. The library's didEnterRegion and didExitRegion flip
 * that region's entry in statuses. They then hand beaconMap (child id to regions) and statuses to
 * the listener on the activity's UI thread.
 */
package dk.velberel.bnet.utils.NBToolbox

import android.app.Activity
import android.content.Context
import dk.velberel.bnet.models.profile.Profile
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.MonitorNotifier
import org.altbeacon.beacon.Region

/**
 * Watches the beacons of the children's institutions (AltBeacon region monitoring) and reports,
 * per child, which of its regions the phone is in.
 */
class BeaconUtil(context: Context, private val activity: Activity, private val listener: OnBeaconActivity) : MonitorNotifier {

    interface OnBeaconActivity {
        fun sendNotification()
        fun updateCheckinItems(checkedInChildren: Map<Int, ArrayList<Region>>, statuses: Map<String, Boolean>)
    }

    private val beaconManager = BeaconManager.getInstanceForApplication(context.applicationContext)
    private val beaconMap = HashMap<Int, ArrayList<Region>>()
    private val statuses = HashMap<String, Boolean>()

    fun getBeaconMap(): Map<Int, ArrayList<Region>> = beaconMap

    fun beaconStatusKeyBuilder(region: Region): String = region.uniqueId

    fun beginBeaconMonitoring() {
        beaconManager.addMonitorNotifier(this)
        for (child in Profile.getInstance().childList) {
            // Children with no institution or a null beacon list get no beaconMap entry; an empty
            // list gives an empty one.
            val beacons = child.institution?.Beacons ?: continue
            val regions = ArrayList<Region>()
            for (beacon in beacons) {
                // Null major and minor match any beacon with the UUID. The child id in the unique
                // id keeps a UUID shared by two children as separate regions and statuses.
                val region = Region("beacon_${child.id}_${beacon.Uuid}", Identifier.fromUuid(beacon.Uuid), null, null)
                statuses[beaconStatusKeyBuilder(region)] = false
                regions.add(region)
                beaconManager.startMonitoring(region)
            }
            beaconMap[child.id] = regions
        }
    }

    fun unbind() {
        for (region in beaconMap.values.flatten()) {
            beaconManager.stopMonitoring(region)
        }
        beaconManager.removeMonitorNotifier(this)
    }

    /**
     * The status is set before the posted block runs, and the listener gets the live maps rather
     * than copies.
     */
    override fun didEnterRegion(region: Region) {
        statuses[beaconStatusKeyBuilder(region)] = true
        activity.runOnUiThread {
            listener.sendNotification()
            listener.updateCheckinItems(beaconMap, statuses)
        }
    }

    override fun didExitRegion(region: Region) {
        statuses[beaconStatusKeyBuilder(region)] = false
        activity.runOnUiThread { listener.updateCheckinItems(beaconMap, statuses) }
    }

    override fun didDetermineStateForRegion(state: Int, region: Region) {}
}
