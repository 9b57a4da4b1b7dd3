package unnamed;

import android.bluetooth.BluetoothDevice;

/**
 * One device found by a scan: its advertised name, address, the platform device to connect to and
 * the raw scan record. A name with "FOC" in it marks a FOC controller, which speaks the CRC-framed
 * protocol instead of the 'E' packets.
 */
public class BleDevice {
    private final String name;
    private final String address;
    private final BluetoothDevice device;
    private final byte[] scanRecord;

    public BleDevice(String name, String address, BluetoothDevice device, byte[] scanRecord) {
        this.name = name;
        this.address = address;
        this.device = device;
        this.scanRecord = scanRecord;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getDisplayName() {
        return name == null || name.isEmpty() ? address : name;
    }

    public boolean isFoc() {
        return name != null && name.toUpperCase().contains("FOC");
    }
}
