package dk.velberel.bnet.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * State of the device's Bluetooth, which the beacon check-in needs.
 */
public class BluetoothUtils {
    public static boolean isBluetoothSupported(Context context) {
        // Requires Bluetooth LE and a default adapter. The methods below use the adapter without a
        // null check, so call this first.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && BluetoothAdapter.getDefaultAdapter() != null;
    }

    public static boolean isBluetoothEnabled() {
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    /**
     * Turns Bluetooth on when off and off when on.
     *
     * @return the new state
     */
    public static boolean switchBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter.isEnabled()) {
            // disable and enable only request the change; the returned value is the state asked
            // for, which may not be reached yet.
            adapter.disable();
            return false;
        }
        adapter.enable();
        return true;
    }
}
