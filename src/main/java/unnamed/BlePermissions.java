/*
 * Each check picks its permission by API level. Level 31 and above use the dedicated Bluetooth
 * connect and scan permissions, while older levels use the legacy Bluetooth permission and fine
 * location.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/** Tells whether the runtime permissions that Bluetooth LE needs on this Android version are held. */
public class BlePermissions {
    public static boolean hasBluetoothPermission(Context context) {
        return granted(context, Build.VERSION.SDK_INT >= 31 ? Manifest.permission.BLUETOOTH_CONNECT : Manifest.permission.BLUETOOTH);
    }

    public static boolean hasScanPermission(Context context) {
        return granted(context, Build.VERSION.SDK_INT >= 31 ? Manifest.permission.BLUETOOTH_SCAN : Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static boolean granted(Context context, String permission) {
        // Checks only whether the permission is already held; nothing here asks the user for it.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
