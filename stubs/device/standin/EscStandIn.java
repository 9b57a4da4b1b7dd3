// Stand-in for the ESC (electronic speed controller) device, which can't be had on this host.
// It runs on Robolectric's Bluetooth shadows: advertises a name and address, accepts the GATT
// connection with the service and characteristic that AppActivity uses, sees each packet the app
// writes and answers by the protocol AppActivity defines, from the state below, which a run sets
// and the app's writes change. It can drop the link.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.example.regulation.AppActivity;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EscStandIn {
    public final String name, address;
    public final boolean foc;
    public final BluetoothDevice device;
    public BluetoothGatt gatt;
    public BluetoothGattCallback app;
    public BluetoothGattCharacteristic characteristic;
    /** Every packet the app wrote, whole. */
    public final List<byte[]> received = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    // ---- older device state ('E' packets) ----
    public int mainVersion = 2, subVersion = 5, rating = 120, sensorLevel = 10, kind = 1;
    public boolean newModel, highVoltage, bootMode, saveOk = true, motorCheckOk = true, answer = true;
    public byte[] params = {3, 3, 4, 0, 1, 0, 0, 1, 3, 0, 1, 0, 3, 3, 0, 6};
    public int runFlags = 0x01, runState = 0, throttle = 0, erpm = 0, mosTemp = 30, motorTemp = 28;
    public float voltage = 7.4f;
    public int handSetStep = -1;
    /** The firmware the device has taken, byte by byte at its offset. */
    public byte[] firmware = new byte[0];
    public int expectedSize, nextOffset;

    // ---- FOC device state ----
    public byte[] motorConfig = new byte[AppActivity.MCONF_SIZE], appConfig = new byte[AppActivity.APPCONF_SIZE];
    public int duty = 0, stateFlags = 0, detectResult = 1;
    public float throttlePulse = 1.5f;
    public boolean jumped;

    public EscStandIn(String name, String address, boolean foc) {
        this.name = name;
        this.address = address;
        this.foc = foc;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        byte[] c = motorConfig;
        c[0] = 0; c[1] = 3; c[2] = 1; c[3] = 6; c[4] = 2; c[5] = 2; c[6] = 0; c[7] = 2;
        byte[] a = appConfig;
        a[0] = 1; a[1] = 2; a[2] = 5; a[3] = 3; a[4] = 7; a[5] = 0;
        AppActivity.putInt32(a, 6, 1_000_000);
        AppActivity.putInt32(a, 10, 1_500_000);
        AppActivity.putInt32(a, 14, 2_000_000);
        a[31] = (byte) 160;
        setAscii(a, 32, "4.7", 8);
        setAscii(a, 40, name + " V4.7", 16);
    }

    public static void setAscii(byte[] d, int at, String s, int len) {
        Arrays.fill(d, at, at + len, (byte) 0);
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, d, at, Math.min(len, b.length));
    }

    /** Advertises: the next scan finds this device, and so does one already running. */
    public void advertise() {
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        byte[] ad = new byte[nameBytes.length + 5];
        ad[0] = 2; ad[1] = 0x01; ad[2] = 0x06;
        ad[3] = (byte) (nameBytes.length + 1); ad[4] = 0x09;
        System.arraycopy(nameBytes, 0, ad, 5, nameBytes.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(ad), -50, SystemClock.elapsedRealtimeNanos());
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(result);
        for (ScanCallback cb : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks())) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private void accept(BluetoothGatt g) {
        gatt = g;
        BluetoothGattService service = new BluetoothGattService(AppActivity.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(AppActivity.CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(AppActivity.CCCD_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadowOf(g).addDiscoverableService(service);
        shadowOf(g).allowCharacteristicNotification(characteristic);
        app = shadowOf(g).getGattCallback();
        shadowOf(g).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                byte[] piece = shadowOf(g).getLatestWrittenBytes();
                app.onCharacteristicWrite(g, ch, status);
                // The device takes each piece inside the shadow's write callback, right after the
                // app's own onCharacteristicWrite, and any reply reaches the app's
                // onCharacteristicChanged on that same thread before this callback returns. On
                // Android the Bluetooth stack delivers notifications to the app separately, not
                // nested inside its write callback.
                take(piece);
            }
        });
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(g).notifyConnection(address));
    }

    /** The link drops, as when the device is switched off. */
    public void dropLink() {
        shadowOf(device).simulateGattConnectionChange(0x13, BluetoothProfile.STATE_DISCONNECTED);
    }

    /** Sends bytes to the app as notifications of 20 bytes at most. */
    public synchronized void notifyApp(byte[] packet) {
        for (int i = 0; i < packet.length; i += AppActivity.WRITE_CHUNK) {
            byte[] piece = Arrays.copyOfRange(packet, i, Math.min(packet.length, i + AppActivity.WRITE_CHUNK));
            characteristic.setValue(piece);
            app.onCharacteristicChanged(gatt, characteristic);
        }
    }

    private synchronized void take(byte[] piece) {
        for (byte[] packet : AppActivity.split(pending, piece)) {
            received.add(packet);
            if (answer) {
                if (foc) answerFoc(AppActivity.focPayload(packet));
                else answerE(packet);
            }
        }
    }

    // ---------------------------------------------------------------- 'E' packets

    public byte[] status() {
        if (bootMode) return AppActivity.ePacket(AppActivity.E_STATUS, (byte) 0xFF);
        return AppActivity.ePacket(AppActivity.E_STATUS, (byte) mainVersion, (byte) subVersion, (byte) rating,
                (byte) sensorLevel, (byte) kind, (byte) ((newModel ? 1 : 0) | (highVoltage ? 2 : 0)));
    }

    /** The status followed by the sixteen settings. */
    public byte[] paramsPacket() {
        byte[] s = status();
        s = Arrays.copyOf(s, s.length + params.length);
        System.arraycopy(params, 0, s, 10, params.length);
        s[1] = (byte) s.length;
        return s;
    }

    public byte[] runStatePacket() {
        int v = Math.round(voltage * 10);
        return AppActivity.ePacket(AppActivity.E_RUN_STATE, (byte) runFlags, (byte) runState, (byte) throttle,
                (byte) v, (byte) (v >> 8), (byte) mosTemp, (byte) motorTemp, (byte) erpm, (byte) (erpm >> 8),
                (byte) (erpm >> 16), (byte) sensorLevel);
    }

    private void answerE(byte[] p) {
        int type = p[3] & 0xFF;
        switch (type) {
            case AppActivity.E_RUN_STATE:
                notifyApp(runStatePacket());
                break;
            case AppActivity.E_STATUS:
                notifyApp(p.length > 4 && p[4] == 1 && !bootMode ? paramsPacket() : status());
                break;
            case AppActivity.E_SAVE:
                if (saveOk) params = Arrays.copyOfRange(p, 4, 4 + params.length);
                notifyApp(AppActivity.ePacket(type, (byte) (saveOk ? 1 : 0)));
                break;
            case AppActivity.E_HAND_SET:
                handSetStep = p[4];
                notifyApp(AppActivity.ePacket(type, p[4]));
                break;
            case AppActivity.E_MOTOR_CHECK:
                notifyApp(AppActivity.ePacket(type, (byte) (motorCheckOk ? 0 : 1)));
                break;
            case AppActivity.E_UPGRADE:
                bootMode = p[4] == 1;
                if (bootMode) notifyApp(AppActivity.ePacket(type, (byte) 1));
                break;
            case AppActivity.E_WRITE: {
                int offset = (p[4] & 0xFF) | (p[5] & 0xFF) << 8;
                store(offset, Arrays.copyOfRange(p, 6, p.length));
                notifyApp(AppActivity.ePacket(AppActivity.E_UPGRADE, p[4], p[5]));
                break;
            }
            case AppActivity.E_CHUNK:
                expectedSize = (p[4] & 0xFF) | (p[5] & 0xFF) << 8;
                nextOffset = 0;
                firmware = new byte[0];
                notifyApp(AppActivity.ePacket(type, (byte) 0, (byte) 0));
                break;
            case AppActivity.E_CHUNK_DATA: {
                int offset = (p[4] & 0xFF) | (p[5] & 0xFF) << 8;
                if (offset == nextOffset) {
                    store(offset, Arrays.copyOfRange(p, 6, p.length));
                    nextOffset = offset + p.length - 6;
                }
                if (nextOffset >= expectedSize) {
                    notifyApp(AppActivity.ePacket(AppActivity.E_CHUNK, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
                } else {
                    notifyApp(AppActivity.ePacket(AppActivity.E_CHUNK, (byte) nextOffset, (byte) (nextOffset >> 8)));
                }
                break;
            }
        }
    }

    private void store(int offset, byte[] data) {
        if (firmware.length < offset + data.length) firmware = Arrays.copyOf(firmware, offset + data.length);
        System.arraycopy(data, 0, firmware, offset, data.length);
    }

    // ---------------------------------------------------------------- FOC frames

    public void notifyFoc(int command, byte... data) {
        byte[] payload = new byte[data.length + 1];
        payload[0] = (byte) command;
        System.arraycopy(data, 0, payload, 1, data.length);
        notifyApp(AppActivity.focFrame(payload));
    }

    /** A config reply, always as a long frame. */
    private void notifyLong(int command, byte[] data) {
        byte[] payload = new byte[data.length + 1];
        payload[0] = (byte) command;
        System.arraycopy(data, 0, payload, 1, data.length);
        byte[] frame = AppActivity.focFrame(payload);
        if (frame[0] == 0x02) {
            byte[] f = new byte[frame.length + 1];
            f[0] = 0x03;
            f[2] = frame[1];
            System.arraycopy(frame, 2, f, 3, frame.length - 2);
            frame = f;
        }
        notifyApp(frame);
    }

    public byte[] values() {
        byte[] v = new byte[54];
        putInt16(v, 0, mosTemp * 10);
        putInt16(v, 2, motorTemp * 10);
        putInt16(v, 20, duty);
        AppActivity.putInt32(v, 22, erpm);
        putInt16(v, 26, Math.round(voltage * 10));
        v[52] = (byte) stateFlags;
        v[53] = (byte) (appConfig[31]);
        return v;
    }

    private static void putInt16(byte[] d, int i, int v) {
        d[i] = (byte) (v >> 8);
        d[i + 1] = (byte) v;
    }

    private void answerFoc(byte[] p) {
        if (p == null || p.length == 0) return;
        int command = p[0] & 0xFF;
        byte[] data = Arrays.copyOfRange(p, 1, p.length);
        switch (command) {
            case AppActivity.FOC_GET_VALUES:
                notifyFoc(command, values());
                break;
            case AppActivity.FOC_GET_MCONF:
                notifyLong(command, motorConfig);
                break;
            case AppActivity.FOC_GET_APPCONF:
                notifyLong(command, appConfig);
                break;
            case AppActivity.FOC_SET_MCONF:
                motorConfig = data;
                notifyFoc(command);
                break;
            case AppActivity.FOC_SET_APPCONF:
                appConfig = data;
                notifyFoc(command);
                break;
            case AppActivity.FOC_GET_THROTTLE: {
                byte[] t = new byte[8];
                AppActivity.putInt32(t, 4, Math.round(throttlePulse * 1e6f));
                notifyFoc(command, t);
                break;
            }
            case AppActivity.FOC_DETECT_MOTOR:
                if (detectResult > 0) stateFlags &= ~0x03;
                notifyFoc(command, (byte) 0, (byte) detectResult);
                break;
            case AppActivity.FOC_ERASE:
                firmware = new byte[AppActivity.int32(data, 0)];
                notifyFoc(command, (byte) 1);
                break;
            case AppActivity.FOC_WRITE:
                store(AppActivity.int32(data, 0), Arrays.copyOfRange(data, 4, data.length));
                notifyFoc(command, (byte) 1, data[0], data[1], data[2], data[3]);
                break;
            case AppActivity.FOC_JUMP_TO_APP:
                jumped = true;
                break;
        }
    }
}
