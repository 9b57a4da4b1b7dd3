package com.example.regulation;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.example.regulation.Dialog.UpdateDialog;
import com.lxj.xpopup.core.BasePopupView;
import com.snail.regulation.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import unnamed.BleDevice;
import unnamed.BlePermissions;
import unnamed.CommonUtils;
import unnamed.LanguageUtils;
import unnamed.PopupFactory;

/**
 * Base of every screen. It holds the Bluetooth LE link to the ESC, the device's state and
 * settings (static, shared by the screens), builds the packets the screens send and parses the
 * ones the ESC answers.
 *
 * Two protocols:
 * - FOC devices: frames 02 len payload crc16 03, and 03 lenHi lenLo payload crc16 03 for long
 *   payloads; CRC-16/XMODEM big-endian over the payload, whose first byte is the command.
 * - Older devices: 'E' packets 45 len 14 type data..., len counting the whole packet.
 */
public class AppActivity extends Activity {
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHAR_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** A scan stops by itself after this many milliseconds. */
    public static final long SCAN_PERIOD = 10000;
    /** Bytes per BLE write; longer packets go out in pieces. */
    public static final int WRITE_CHUNK = 20;

    public interface BleCallback {
        void onDeviceFound(String name, String address, BluetoothDevice device, byte[] scanRecord);

        void onConnected(BleDevice device);

        void onDataReceived(byte[] data);

        default void onScanStart() {
        }

        void onScanStop();

        void onDisconnected();

        default void onProgressShow() {
        }
    }

    // ---- link state, shared by the screens ----
    public static BleCallback bleCallback;
    public static List<BleDevice> scannedDevices = new ArrayList<>();
    public static BleDevice connectedDevice;
    public static String deviceName = "";
    public static boolean isFocDevice;
    public static boolean isScanning;
    public static BluetoothGatt gatt;
    public static BluetoothGattCharacteristic writeCharacteristic;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ByteArrayOutputStream received = new ByteArrayOutputStream();

    public boolean connecting;
    public String name;

    // ---- device state ----
    public static int mainVersion, subVersion;
    /** The device's firmware version, "main.sub" for older devices. */
    public static String versionNum = "";
    /** The device's model and version label, shown as its local version. */
    public static String localVersion = "";
    public static int currentRating;
    public static int sensorLevel;
    /** 0 ESL, 1 ESDH, 2 ESDM. */
    public static int deviceKind;
    public static boolean newModel, highVoltage;
    public static boolean sensorConnected, motorOverTemp;
    public static boolean dataReceived;
    public static String modelName = "";
    public static int runState, throttle, erpm, demoState;
    public static long motorRpm;
    public static float voltage, mosTemp, motorTemp;
    public static float erpmRatio = 2;

    // ---- option lists (labels the screens show) ----
    public static final List<String> erpmOptions = Arrays.asList("2", "4", "6", "8", "10", "12", "14", "16", "18", "20", "22", "24");
    public static List<String> dragOptions, dragOptionsNew, lowProtectOptions, startupModeOptions, becVoltageOptions,
            maxDragOptions, maxDragOptionsNew, maxReverseOptions, initialBreakOptions, throttleOptions, enterAngleOptions,
            battNumOptions, battNumOptionsNew, operatingModeOptions, operatingModeOptionsNew, motorDirectionOptions,
            maxForwardOptions, throttleDescOptions, torsionForceOptions, trailingAccOptions, demoOptions;
    public static List<String> operModeOptions, compensateOptions, forwardOptions, reverseOptions, reverseOptionsExtended,
            dragBrakeOptions, maxBrakeOptions, neutralRangeOptions, punchOptions, punchOptionsExtended, lipoOptions,
            cutoffOptions, throttleDesOptions, calibrationOptions;

    // ---- settings of older devices: positions in their option lists ----
    public static int dragValue, lowProtectValue, startupModeValue, becVoltageValue, maxDragValue, maxReverseValue,
            initialBreakValue, throttleValue, enterAngleValue, battNumValue, operatingModeValue, motorDirectionValue,
            maxForwardValue, throttleDescValue, torsionForceValue, trailingAccValue;

    // ---- settings of FOC devices ----
    public static int operMode, compensate, maxForward, reverseForce, dragBrake, maxBrake, neutralRange, punch,
            becVoltage, motorDirection, lipoCells, cutoff, throttleDes, trailingAcc, trailingAccLevel = 1;
    public static float minThrottle, midThrottle, maxThrottle;
    /** The configurations last read from a FOC device; writes change their fields and send them back. */
    public static final int MCONF_SIZE = 64, APPCONF_SIZE = 0x01EE - 1;
    public static byte[] motorConfig = new byte[MCONF_SIZE], appConfig = new byte[APPCONF_SIZE];

    // ---- firmware ----
    public static BasePopupView updatePopup;
    public static UpdateDialog updateDialog;
    public static final String FIRMWARE_DIR = "firmware";
    public static byte[] firmwareData;
    /** Older devices' hex update: packets from firmwareStart, firmwareEnd bytes each. */
    public static int firmwareStart = 0, firmwareEnd = 128;
    /** Bytes of firmware in one chunk the device asks for. */
    public static int chunkSize = 64;
    /** FOC update: the image is written in pages of pageSize bytes. */
    public static int pageSize = 256, packetCount;
    /** Addresses of devices whose firmware the app holds. */
    public static List<String> supportedDevices = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context base) {
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(new Locale(LanguageUtils.getLanguage(base)));
        super.attachBaseContext(base.createConfigurationContext(config));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.appContext = getApplicationContext();
        initOptions();
        List<String> missing = new ArrayList<>();
        if (!BlePermissions.hasScanPermission(this)) {
            missing.add(Build.VERSION.SDK_INT >= 31 ? Manifest.permission.BLUETOOTH_SCAN : Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (!BlePermissions.hasBluetoothPermission(this)) {
            missing.add(Build.VERSION.SDK_INT >= 31 ? Manifest.permission.BLUETOOTH_CONNECT : Manifest.permission.BLUETOOTH);
        }
        if (!missing.isEmpty()) {
            requestPermissions(missing.toArray(new String[0]), 1);
        }
    }

    public void initWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void setBleCallback(BleCallback callback) {
        bleCallback = callback;
    }

    public void removeBleCallback() {
        bleCallback = null;
    }

    public void switchLanguage(String language) {
        getSharedPreferences(LanguageUtils.PREFS, MODE_PRIVATE).edit().putString(LanguageUtils.KEY, language).apply();
        recreate();
    }

    public void showNotConnectedTip() {
        CommonUtils.showTip(this, getString(R.string.connectno));
    }

    /** A preference key of the connected device. */
    public String getPrefKey(String key) {
        return key + "_" + getDeviceAddress();
    }

    public String getDeviceAddress() {
        return connectedDevice == null ? "" : connectedDevice.getAddress();
    }

    // ---------------------------------------------------------------- scan

    private static final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            String address = device.getAddress();
            for (BleDevice d : scannedDevices) {
                if (d.getAddress().equals(address)) return;
            }
            String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
            if (name == null) name = device.getName();
            byte[] record = result.getScanRecord() != null ? result.getScanRecord().getBytes() : null;
            scannedDevices.add(new BleDevice(name, address, device, record));
            if (bleCallback != null) bleCallback.onDeviceFound(name, address, device, record);
        }
    };

    private static final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            stopScanning();
        }
    };

    public void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || !BlePermissions.hasScanPermission(this)) {
            if (bleCallback != null) bleCallback.onScanStop();
            return;
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (isScanning) scanner.stopScan(scanCallback);
        mainHandler.removeCallbacks(scanTimeout);
        isScanning = true;
        if (bleCallback != null) bleCallback.onScanStart();
        scanner.startScan(scanCallback);
        mainHandler.postDelayed(scanTimeout, SCAN_PERIOD);
    }

    public void stopScan() {
        stopScanning();
    }

    private static void stopScanning() {
        mainHandler.removeCallbacks(scanTimeout);
        if (!isScanning) return;
        isScanning = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.getBluetoothLeScanner() != null) {
            adapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
        if (bleCallback != null) bleCallback.onScanStop();
    }

    // ---------------------------------------------------------------- connection

    private static final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                g.close();
                if (g != gatt) return;
                gatt = null;
                writeCharacteristic = null;
                boolean wasConnected = connectedDevice != null;
                connectedDevice = null;
                synchronized (received) {
                    received.reset();
                }
                if (wasConnected) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bleCallback != null) bleCallback.onDisconnected();
                        }
                    });
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE_UUID);
            BluetoothGattCharacteristic ch = service == null ? null : service.getCharacteristic(CHAR_UUID);
            if (ch == null) {
                g.disconnect();
                return;
            }
            writeCharacteristic = ch;
            g.setCharacteristicNotification(ch, true);
            BluetoothGattDescriptor cccd = ch.getDescriptor(CCCD_UUID);
            if (cccd != null) {
                cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                g.writeDescriptor(cccd);
            }
            BluetoothDevice device = g.getDevice();
            BleDevice found = null;
            for (BleDevice d : scannedDevices) {
                if (d.getAddress().equals(device.getAddress())) found = d;
            }
            connectedDevice = found != null ? found : new BleDevice(device.getName(), device.getAddress(), device, null);
            deviceName = connectedDevice.getName() == null ? "" : connectedDevice.getName();
            isFocDevice = connectedDevice.isFoc();
            if (isFirmwareMatch(deviceName, getFirmwareName()) && !supportedDevices.contains(device.getAddress())) {
                supportedDevices.add(device.getAddress());
            }
            final BleDevice connected = connectedDevice;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (bleCallback != null) bleCallback.onConnected(connected);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            for (final byte[] packet : assemble(ch.getValue())) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bleCallback != null) bleCallback.onDataReceived(packet);
                    }
                });
            }
        }
    };

    public void connect(BluetoothDevice device) {
        stopScan();
        if (gatt != null) {
            BluetoothGatt old = gatt;
            gatt = null;
            connectedDevice = null;
            old.disconnect();
            old.close();
        }
        gatt = device.connectGatt(getApplicationContext(), false, gattCallback);
    }

    public void disconnect() {
        if (gatt != null) gatt.disconnect();
    }

    /** Adds received bytes and returns the packets they complete. */
    public static List<byte[]> assemble(byte[] bytes) {
        synchronized (received) {
            return split(received, bytes);
        }
    }

    /**
     * Adds bytes to a buffer and takes out the whole packets it then holds, leaving the start of
     * an incomplete one. Bytes may carry part of a packet, or more than one; bytes that start no
     * known packet are dropped.
     */
    public static List<byte[]> split(ByteArrayOutputStream buffer, byte[] bytes) {
        List<byte[]> packets = new ArrayList<>();
        buffer.write(bytes, 0, bytes.length);
        byte[] buf = buffer.toByteArray();
        int pos = 0;
        while (pos < buf.length) {
            int left = buf.length - pos;
            int first = buf[pos] & 0xFF;
            int total;
            if (first == 0x02 && left >= 2) {
                total = (buf[pos + 1] & 0xFF) + 5;
            } else if (first == 0x03 && left >= 3) {
                total = ((buf[pos + 1] & 0xFF) << 8 | (buf[pos + 2] & 0xFF)) + 6;
            } else if (first == 0x45 && left >= 2) {
                total = buf[pos + 1] & 0xFF;
                if (total < 4) {
                    pos++;
                    continue;
                }
            } else if (first == 0x02 || first == 0x03 || first == 0x45) {
                break;
            } else {
                pos++;
                continue;
            }
            if (left < total) break;
            packets.add(Arrays.copyOfRange(buf, pos, pos + total));
            pos += total;
        }
        buffer.reset();
        buffer.write(buf, pos, buf.length - pos);
        return packets;
    }

    /** Writes a packet to the ESC, in pieces of WRITE_CHUNK bytes. */
    public static synchronized boolean send(byte[] packet) {
        BluetoothGatt g = gatt;
        BluetoothGattCharacteristic ch = writeCharacteristic;
        if (g == null || ch == null) return false;
        ch.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        for (int i = 0; i < packet.length; i += WRITE_CHUNK) {
            ch.setValue(Arrays.copyOfRange(packet, i, Math.min(packet.length, i + WRITE_CHUNK)));
            if (!g.writeCharacteristic(ch)) return false;
        }
        return true;
    }

    // ---------------------------------------------------------------- FOC frames

    /** CRC-16/XMODEM: polynomial 0x1021, initial value 0. */
    public static int crc16(byte[] data, int from, int to) {
        int crc = 0;
        for (int i = from; i < to; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return crc;
    }

    /** Frames a payload: 02 len ... for up to 255 bytes, else 03 lenHi lenLo ...; then crc16 and 03. */
    public static byte[] focFrame(byte[] payload) {
        boolean isLong = payload.length > 255;
        int head = isLong ? 3 : 2;
        byte[] frame = new byte[head + payload.length + 3];
        frame[0] = (byte) (isLong ? 0x03 : 0x02);
        if (isLong) {
            frame[1] = (byte) (payload.length >> 8);
            frame[2] = (byte) payload.length;
        } else {
            frame[1] = (byte) payload.length;
        }
        System.arraycopy(payload, 0, frame, head, payload.length);
        int crc = crc16(payload, 0, payload.length);
        frame[head + payload.length] = (byte) (crc >> 8);
        frame[head + payload.length + 1] = (byte) crc;
        frame[frame.length - 1] = 0x03;
        return frame;
    }

    /** The payload of a FOC frame, or null when its framing or CRC is wrong. */
    public static byte[] focPayload(byte[] frame) {
        if (frame.length < 5) return null;
        int head = frame[0] == 0x03 ? 3 : 2;
        int len = head == 3 ? ((frame[1] & 0xFF) << 8 | (frame[2] & 0xFF)) : frame[1] & 0xFF;
        if (frame.length != head + len + 3 || frame[frame.length - 1] != 0x03) return null;
        int crc = crc16(frame, head, head + len);
        if ((frame[head + len] & 0xFF) != (crc >> 8) || (frame[head + len + 1] & 0xFF) != (crc & 0xFF)) return null;
        return Arrays.copyOfRange(frame, head, head + len);
    }

    public static boolean sendFoc(int command, byte... data) {
        byte[] payload = new byte[data.length + 1];
        payload[0] = (byte) command;
        System.arraycopy(data, 0, payload, 1, data.length);
        return send(focFrame(payload));
    }

    /** FOC commands. */
    public static final int FOC_JUMP_TO_APP = 0x01, FOC_ERASE = 0x02, FOC_WRITE = 0x03, FOC_GET_VALUES = 0x04,
            FOC_SET_MCONF = 0x0D, FOC_GET_MCONF = 0x0E, FOC_SET_APPCONF = 0x10, FOC_GET_APPCONF = 0x11,
            FOC_GET_THROTTLE = 0x1F, FOC_DETECT_MOTOR = 0x3A;

    // ---------------------------------------------------------------- 'E' packets

    /** Packet types of the older devices (4th byte). */
    public static final int E_RUN_STATE = 0x00, E_STATUS = 0x01, E_SAVE = 0x02, E_HAND_SET = 0x03,
            E_CHUNK = 0xCA, E_UPGRADE = 0xCB, E_WRITE = 0xCC, E_CHUNK_DATA = 0xCD, E_MOTOR_CHECK = 0xFA;
    public static final int E_ID = 0x14;

    /** 45 len 14 type data..., len counting the whole packet. */
    public static byte[] ePacket(int type, byte... data) {
        byte[] packet = new byte[data.length + 4];
        packet[0] = 0x45;
        packet[1] = (byte) packet.length;
        packet[2] = E_ID;
        packet[3] = (byte) type;
        System.arraycopy(data, 0, packet, 4, data.length);
        return packet;
    }

    // ---------------------------------------------------------------- polling and parsing

    /** Asks an older device for its status once the dashboard starts polling. */
    public void startPolling() {
        if (!isFocDevice) send(ePacket(E_STATUS, (byte) 0));
    }

    public void pollStatus() {
        send(ePacket(E_RUN_STATE));
    }

    public void pollFocStatus() {
        sendFoc(FOC_GET_VALUES);
    }

    public void checkVoltage() {
        send(ePacket(E_STATUS, (byte) 0));
    }

    /** Asks an older device for its parameters (the long status packet). */
    public void requestSettings() {
        send(ePacket(E_STATUS, (byte) 1));
    }

    /** First step of a FOC device's settings: its motor configuration. */
    public void enterFocSettings() {
        sendFoc(FOC_GET_MCONF);
    }

    /** Second step of a FOC device's settings: its app configuration and device info. */
    public void openAdvancedSettings() {
        sendFoc(FOC_GET_APPCONF);
    }

    public void queryDeviceState() {
        sendFoc(FOC_GET_VALUES);
    }

    public void requestThrottle() {
        sendFoc(FOC_GET_THROTTLE);
    }

    public static int int16(byte[] d, int i) {
        return (short) ((d[i] & 0xFF) << 8 | (d[i + 1] & 0xFF));
    }

    public static int int32(byte[] d, int i) {
        return (d[i] & 0xFF) << 24 | (d[i + 1] & 0xFF) << 16 | (d[i + 2] & 0xFF) << 8 | (d[i + 3] & 0xFF);
    }

    public static void putInt32(byte[] d, int i, int v) {
        d[i] = (byte) (v >> 24);
        d[i + 1] = (byte) (v >> 16);
        d[i + 2] = (byte) (v >> 8);
        d[i + 3] = (byte) v;
    }

    /**
     * A FOC values frame (command 04 at index 2): MOS and motor temperature x10 at 3 and 5, duty
     * x1000 at 23, eRPM at 25, input voltage x10 at 29, state flags at 55, current rating at 56.
     */
    public void parseFocData(byte[] data) {
        mosTemp = int16(data, 3) / 10f;
        motorTemp = int16(data, 5) / 10f;
        int duty = int16(data, 23);
        throttle = duty / 10;
        runState = duty > 0 ? 2 : duty < 0 ? 1 : 0;
        erpm = int32(data, 25);
        voltage = int16(data, 29) / 10f;
        motorRpm = rpmOf(erpm);
        currentRating = data[56] & 0xFF;
    }

    private static long rpmOf(int erpm) {
        return erpmRatio >= 2 ? (long) (erpm / (erpmRatio / 2)) : erpm;
    }

    /**
     * Run state of an older device (4th byte 0): flags at 4 (0x40 throttle off neutral, 0x10 low
     * voltage, 0x08 MOS over-temperature, 0x04 motor over-temperature, 0x01 sensor connected),
     * run state at 5, throttle % at 6 (signed), voltage x10 at 7-8 (little-endian), MOS and motor
     * temperature at 9 and 10, eRPM at 11-13 (little-endian), sensor level at 14.
     */
    public void parseRunState(byte[] data) {
        if (data.length < 15) return;
        int flags = data[4] & 0xFF;
        motorOverTemp = (flags & 0x04) != 0;
        sensorConnected = (flags & 0x01) != 0;
        runState = data[5] & 0xFF;
        throttle = data[6];
        demoState = throttle;
        voltage = ((data[7] & 0xFF) | (data[8] & 0xFF) << 8) / 10f;
        mosTemp = data[9] & 0xFF;
        motorTemp = data[10] & 0xFF;
        erpm = (data[11] & 0xFF) | (data[12] & 0xFF) << 8 | (data[13] & 0xFF) << 16;
        motorRpm = rpmOf(erpm);
        sensorLevel = data[14] & 0xFF;
    }

    /**
     * Status of an older device (4th byte 1): main and sub version at 4 and 5, current rating at
     * 6, sensor level at 7, kind (0 ESL, 1 ESDH, 2 ESDM) at 8, flags at 9 (0x01 new model, 0x02
     * high voltage). The longer parameter packet adds the sixteen settings at 10 to 25.
     */
    public void parseStatus(byte[] data) {
        if (data.length < 5) return;
        mainVersion = data[4] & 0xFF;
        if (data.length < 10) return;
        subVersion = data[5] & 0xFF;
        versionNum = mainVersion == 0xFF ? "" : mainVersion + "." + subVersion;
        localVersion = deviceName + " V" + versionNum;
        currentRating = data[6] & 0xFF;
        sensorLevel = data[7] & 0xFF;
        deviceKind = data[8] & 0xFF;
        newModel = (data[9] & 0x01) != 0;
        highVoltage = (data[9] & 0x02) != 0;
        if (data.length < 26) return;
        int[] v = new int[16];
        for (int i = 0; i < 16; i++) v[i] = data[10 + i];
        dragValue = v[0];
        lowProtectValue = v[1];
        startupModeValue = v[2];
        becVoltageValue = v[3];
        maxDragValue = v[4];
        maxReverseValue = v[5];
        initialBreakValue = v[6];
        throttleValue = v[7];
        enterAngleValue = v[8];
        battNumValue = v[9];
        operatingModeValue = v[10];
        motorDirectionValue = v[11];
        maxForwardValue = v[12];
        throttleDescValue = v[13];
        torsionForceValue = v[14];
        trailingAccValue = v[15];
    }

    /** The sixteen settings of an older device, in the order of the parameter packet. */
    public static byte[] paramBytes() {
        int[] v = {dragValue, lowProtectValue, startupModeValue, becVoltageValue, maxDragValue, maxReverseValue,
                initialBreakValue, throttleValue, enterAngleValue, battNumValue, operatingModeValue, motorDirectionValue,
                maxForwardValue, throttleDescValue, torsionForceValue, trailingAccValue};
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    public static boolean isNewModel() {
        return newModel;
    }

    public static boolean isEsdh() {
        return deviceKind == 1;
    }

    public static boolean isEsdm() {
        return deviceKind == 2;
    }

    /** 1 for ESL devices, whose eRPM ratio defaults to 4 poles. */
    public static int getDeviceType(String name) {
        return name != null && name.toUpperCase().startsWith("ESL") ? 1 : 0;
    }

    public void setModelName(String name) {
        modelName = name;
    }

    public String getVoltageText() {
        return String.format(Locale.ENGLISH, "%.1fV", voltage);
    }

    public String getMosTempText() {
        return String.format(Locale.ENGLISH, "%d°C", (int) mosTemp);
    }

    public String getMotorTempText() {
        return String.format(Locale.ENGLISH, "%d°C", (int) motorTemp);
    }

    // ---------------------------------------------------------------- settings of older devices

    public void sendSaveCommand() {
        send(ePacket(E_SAVE, paramBytes()));
    }

    public void sendHandSet(int step) {
        send(ePacket(E_HAND_SET, (byte) step));
    }

    /** Polls the run state, which carries the hand-set state, while the hand-set dialog shows. */
    public void sendDemoQuery() {
        send(ePacket(E_RUN_STATE));
    }

    /** The defaults of an older device's settings. */
    public void resetParams() {
        dragValue = newModel ? 6 : 0;
        lowProtectValue = 4;
        startupModeValue = 4;
        becVoltageValue = 0;
        maxDragValue = 1;
        maxReverseValue = 0;
        initialBreakValue = 0;
        throttleValue = 1;
        enterAngleValue = 3;
        battNumValue = 0;
        operatingModeValue = newModel ? 2 : 1;
        motorDirectionValue = 0;
        maxForwardValue = 3;
        throttleDescValue = 3;
        torsionForceValue = 0;
        trailingAccValue = 6;
    }

    /** Motor check: FOC devices run motor detection (0x3A), older devices the 0xFA check. */
    public void startMotorCheck() {
        if (isFocDevice) sendFoc(FOC_DETECT_MOTOR);
        else send(ePacket(E_MOTOR_CHECK));
    }

    // ---------------------------------------------------------------- settings of FOC devices

    /**
     * Motor configuration (0x0E, long frame): motor direction, max forward, reverse force, drag
     * brake, max brake, cutoff, LiPo cells and compensation at payload bytes 1 to 8.
     */
    public void parseAdvancedData(byte[] data) {
        byte[] p = focPayload(data);
        if (p == null || p.length < MCONF_SIZE + 1) return;
        motorConfig = Arrays.copyOfRange(p, 1, MCONF_SIZE + 1);
        motorDirection = motorConfig[0];
        maxForward = motorConfig[1];
        reverseForce = motorConfig[2];
        dragBrake = motorConfig[3];
        maxBrake = motorConfig[4];
        cutoff = motorConfig[5];
        lipoCells = motorConfig[6];
        compensate = motorConfig[7];
    }

    /**
     * App configuration and device info (0x11, long frame of 0x01EE bytes): operating mode,
     * neutral range, punch, throttle description, trailing acceleration level and BEC voltage at
     * payload bytes 1 to 6; min, mid and max throttle x1e6 at 7, 11 and 15; the reset flag at 19;
     * current rating at 32; the firmware version (8 ASCII bytes) at 33 and the model label (16
     * ASCII bytes) at 41.
     */
    public void parseDeviceInfo(byte[] data) {
        byte[] p = focPayload(data);
        if (p == null || p.length < APPCONF_SIZE + 1) return;
        appConfig = Arrays.copyOfRange(p, 1, APPCONF_SIZE + 1);
        operMode = appConfig[0];
        neutralRange = appConfig[1];
        punch = appConfig[2];
        throttleDes = appConfig[3];
        trailingAccLevel = appConfig[4];
        trailingAcc = levelToPosition(trailingAccLevel);
        becVoltage = appConfig[5];
        minThrottle = int32(appConfig, 6) / 1e6f;
        midThrottle = int32(appConfig, 10) / 1e6f;
        maxThrottle = int32(appConfig, 14) / 1e6f;
        currentRating = appConfig[31] & 0xFF;
        versionNum = ascii(appConfig, 32, 8);
        localVersion = ascii(appConfig, 40, 16);
    }

    private static String ascii(byte[] d, int from, int len) {
        int end = from;
        while (end < from + len && d[end] != 0) end++;
        return new String(d, from, end - from, java.nio.charset.StandardCharsets.US_ASCII);
    }

    /** Sends the motor configuration (0x0D); the device acknowledges with 02 01 0D crc 03. */
    public void requestWrite() {
        byte[] c = motorConfig.clone();
        c[0] = (byte) motorDirection;
        c[1] = (byte) maxForward;
        c[2] = (byte) reverseForce;
        c[3] = (byte) dragBrake;
        c[4] = (byte) maxBrake;
        c[5] = (byte) cutoff;
        c[6] = (byte) lipoCells;
        c[7] = (byte) compensate;
        motorConfig = c;
        sendFoc(FOC_SET_MCONF, c);
    }

    /** Sends the app configuration (0x10); the device acknowledges with 02 01 10 crc 03. */
    public void writeSettings(boolean reset) {
        byte[] c = appConfig.clone();
        c[0] = (byte) operMode;
        c[1] = (byte) neutralRange;
        c[2] = (byte) punch;
        c[3] = (byte) throttleDes;
        c[4] = (byte) trailingAccLevel;
        c[5] = (byte) becVoltage;
        putInt32(c, 6, Math.round(minThrottle * 1e6f));
        putInt32(c, 10, Math.round(midThrottle * 1e6f));
        putInt32(c, 14, Math.round(maxThrottle * 1e6f));
        c[18] = (byte) (reset ? 1 : 0);
        appConfig = c;
        sendFoc(FOC_SET_APPCONF, c);
    }

    /** The defaults of a FOC device's settings. */
    public void resetDefaults() {
        operMode = 1;
        compensate = 2;
        maxForward = 3;
        reverseForce = 1;
        dragBrake = 6;
        maxBrake = 2;
        neutralRange = 2;
        punch = 5;
        becVoltage = 0;
        motorDirection = 0;
        lipoCells = 0;
        cutoff = 2;
        throttleDes = 3;
        trailingAccLevel = 7;
        trailingAcc = levelToPosition(trailingAccLevel);
    }

    public static int levelToPosition(int level) {
        return Math.max(0, level - 1);
    }

    /** Firmware 4.0 and up offers the longer reverse force and punch lists. */
    public static boolean useExtendedOptions() {
        return VersionUtil.compare(versionNum, "4.0") >= 0;
    }

    // ---------------------------------------------------------------- versions

    /** Compares dotted version strings by their numbers: negative, zero or positive. */
    public static class VersionUtil {
        public static int compare(String a, String b) {
            String[] x = numbers(a), y = numbers(b);
            for (int i = 0; i < Math.max(x.length, y.length); i++) {
                int p = i < x.length ? parse(x[i]) : 0;
                int q = i < y.length ? parse(y[i]) : 0;
                if (p != q) return Integer.compare(p, q);
            }
            return 0;
        }

        private static String[] numbers(String v) {
            String digits = v == null ? "" : v.replaceAll("^[^0-9]*", "").replaceAll("[^0-9.].*$", "");
            return digits.isEmpty() ? new String[0] : digits.split("\\.");
        }

        private static int parse(String s) {
            return s.isEmpty() ? 0 : Integer.parseInt(s);
        }
    }

    /** The version in a label or file name such as "ESDM_V4.9.bin": "4.9". */
    public static String versionOf(String name) {
        if (name == null) return "";
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[Vv](\\d+(\\.\\d+)*)").matcher(name);
        String found = "";
        while (m.find()) found = m.group(1);
        return found;
    }

    /** How many minor versions the firmware is ahead of the device (per major version, 10). */
    public static int versionDistance(String local, String firmware) {
        return minors(versionOf(firmware)) - minors(versionOf(local));
    }

    private static int minors(String version) {
        String[] p = version.isEmpty() ? new String[]{"0"} : version.split("\\.");
        return Integer.parseInt(p[0]) * 10 + (p.length > 1 ? Integer.parseInt(p[1]) : 0);
    }

    /** The device's version is older than the firmware the app holds. */
    public static boolean needsUpdate(String local, String firmware) {
        return VersionUtil.compare(versionOf(local), versionOf(firmware)) < 0;
    }

    // ---------------------------------------------------------------- firmware

    /**
     * Builds the update popup once for each screen, since a popup shows in the window of the screen
     * that built it; its Confirm dismisses it and shows the screen's progress.
     */
    public static void buildUpdatePopup(Activity activity) {
        if (updatePopup != null && updateDialog.getContext() == activity) return;
        updateDialog = new UpdateDialog(activity);
        updatePopup = new PopupFactory.Builder(activity).setDismissOnTouchOutside(false).asCustom(updateDialog);
        updateDialog.SetClick(v -> {
            if (bleCallback != null) {
                updateDialog.dismiss();
                bleCallback.onProgressShow();
            }
        });
    }

    /** The firmware the app holds for the connected device (assets/firmware/MODEL_Vx.y.ext), or "". */
    public static String getFirmwareName() {
        try {
            String best = "";
            for (String f : CommonUtils.appContext.getAssets().list(FIRMWARE_DIR)) {
                if (isFirmwareMatch(deviceName, f) && (best.isEmpty() || VersionUtil.compare(versionOf(f), versionOf(best)) > 0)) {
                    best = f;
                }
            }
            return best;
        } catch (IOException | NullPointerException e) {
            return "";
        }
    }

    public static String getNewVersion() {
        return versionOf(getFirmwareName());
    }

    /** A firmware file is for a device whose name starts with the file's model (the part before "_"). */
    public static boolean isFirmwareMatch(String device, String firmware) {
        if (device == null || firmware == null || !firmware.contains("_")) return false;
        return device.toUpperCase().startsWith(firmware.substring(0, firmware.indexOf('_')).toUpperCase());
    }

    public static boolean isHexFirmware() {
        return getFirmwareName().toLowerCase().endsWith(".hex");
    }

    public static boolean containsDevice(List<String> devices, String address) {
        for (String d : devices) {
            if (d.equalsIgnoreCase(address)) return true;
        }
        return false;
    }

    public static byte[] readAsset(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(FIRMWARE_DIR + "/" + name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /** Intel HEX text to the image it describes, from its lowest address. */
    public static byte[] parseHex(String text) {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        int base = 0, start = -1;
        for (String line : text.split("\\r?\\n")) {
            line = line.trim();
            if (!line.startsWith(":")) continue;
            int count = Integer.parseInt(line.substring(1, 3), 16);
            int address = Integer.parseInt(line.substring(3, 7), 16);
            int type = Integer.parseInt(line.substring(7, 9), 16);
            byte[] data = new byte[count];
            for (int i = 0; i < count; i++) data[i] = (byte) Integer.parseInt(line.substring(9 + 2 * i, 11 + 2 * i), 16);
            if (type == 0x04) {
                base = ((data[0] & 0xFF) << 8 | (data[1] & 0xFF)) << 16;
            } else if (type == 0x00) {
                int at = base + address;
                if (start < 0) start = at;
                while (image.size() < at - start) image.write(0xFF);
                image.write(data, 0, count);
            } else if (type == 0x01) {
                break;
            }
        }
        return image.toByteArray();
    }

    /** A firmware image from the app's assets, cut into packets from a start offset. */
    public static class FirmwareFile {
        public final List<byte[]> packets = new ArrayList<>();
        private final int packetSize;

        public FirmwareFile(Context context, String name, int start, int packetSize) {
            this.packetSize = packetSize;
            try {
                byte[] raw = readAsset(context, name);
                byte[] image = name.toLowerCase().endsWith(".hex") ? parseHex(new String(raw, java.nio.charset.StandardCharsets.US_ASCII)) : raw;
                for (int i = start; i < image.length; i += packetSize) {
                    packets.add(Arrays.copyOfRange(image, i, Math.min(image.length, i + packetSize)));
                }
            } catch (IOException | RuntimeException e) {
                packets.clear();
            }
            packetCount = packets.size();
        }

        public boolean isLoaded() {
            return !packets.isEmpty();
        }

        public int getPacketSize() {
            return packetSize;
        }
    }

    /** Loads a raw firmware image for the chunk-requested update. */
    public boolean loadFirmware(String name) {
        try {
            firmwareData = readAsset(this, name);
            return firmwareData.length > 0;
        } catch (IOException e) {
            firmwareData = null;
            return false;
        }
    }

    public byte[] getFirmwareChunk(int offset) {
        if (firmwareData == null || offset >= firmwareData.length) return new byte[0];
        return Arrays.copyOfRange(firmwareData, offset, Math.min(firmwareData.length, offset + chunkSize));
    }

    private static byte[] withOffset(int offset, byte[] data) {
        byte[] b = new byte[data.length + 2];
        b[0] = (byte) offset;
        b[1] = (byte) (offset >> 8);
        System.arraycopy(data, 0, b, 2, data.length);
        return b;
    }

    /** Sends the chunk at an offset the device asked for; returns the packet sent. */
    public byte[] sendFirmwarePacket(short offset, byte[] data) {
        byte[] packet = ePacket(E_CHUNK_DATA, withOffset(offset & 0xFFFF, data));
        send(packet);
        return packet;
    }

    /** Asks the device to take the raw image; it answers with the offsets it wants. */
    public void sendUpgradeRequest(String name) {
        int size = firmwareData == null ? 0 : firmwareData.length;
        send(ePacket(E_CHUNK, (byte) size, (byte) (size >> 8)));
    }

    /** Boot mode on (before a hex update) or off (after it). */
    public void sendUpgradeCommand(boolean on) {
        send(ePacket(E_UPGRADE, (byte) (on ? 1 : 0)));
    }

    public void writeFirmware(int offset, byte[] data) {
        send(ePacket(E_WRITE, withOffset(offset, data)));
    }

    /** FOC update: erases the device's update area for the image (02 size); acknowledged 02 01. */
    public void startUpgrade() {
        int size = 0;
        try {
            size = readAsset(this, getFirmwareName()).length;
        } catch (IOException ignored) {
        }
        byte[] b = new byte[4];
        putInt32(b, 0, size);
        sendFoc(FOC_ERASE, b);
    }

    /** FOC update: writes one page at an address (03 address data); acknowledged 03 01 address. */
    public void writePacket(long address, byte[] data) {
        byte[] b = new byte[data.length + 4];
        putInt32(b, 0, (int) address);
        System.arraycopy(data, 0, b, 4, data.length);
        sendFoc(FOC_WRITE, b);
    }

    /** FOC update done: the device starts the new image. */
    public void finishUpgrade() {
        sendFoc(FOC_JUMP_TO_APP);
    }

    public boolean isLastPacket(byte[] packet) {
        return packet == null || packet.length == 0;
    }

    // ---------------------------------------------------------------- option lists

    private static List<String> levels(int count) {
        List<String> l = new ArrayList<>();
        for (int i = 1; i <= count; i++) l.add("Level " + i);
        return l;
    }

    private static List<String> percents(int from, int to, int step) {
        List<String> l = new ArrayList<>();
        for (int i = from; i <= to; i += step) l.add(i + "%");
        return l;
    }

    private List<String> list(Object... items) {
        List<String> l = new ArrayList<>();
        for (Object o : items) l.add(o instanceof Integer ? getString((Integer) o) : (String) o);
        return l;
    }

    /** Builds the option lists in the current language. */
    public void initOptions() {
        dragOptions = percents(0, 100, 5);
        dragOptionsNew = percents(0, 100, 10);
        lowProtectOptions = list(R.string.noprotect, "2.8V/Cell", "3.0V/Cell", "3.2V/Cell", "3.4V/Cell");
        startupModeOptions = levels(9);
        becVoltageOptions = list("6.0V", "7.4V", "8.4V");
        maxDragOptions = percents(25, 100, 25);
        maxDragOptionsNew = percents(0, 100, 10);
        maxReverseOptions = percents(25, 100, 25);
        initialBreakOptions = list(R.string.equalinit, "0%", "20%", "40%");
        throttleOptions = list("6%", "9%", "12%");
        enterAngleOptions = list("0°", "5°", "10°", "15°", "20°", "25°", "30°");
        battNumOptions = list(R.string.auto, "2S", "3S", "4S");
        battNumOptionsNew = list(R.string.auto, "2S", "3S", "4S", "5S", "6S");
        operatingModeOptions = list(R.string.mode1, R.string.mode2, R.string.mode3);
        operatingModeOptionsNew = list(R.string.mode3, R.string.mode1);
        motorDirectionOptions = list("CW", "CCW");
        maxForwardOptions = percents(25, 100, 25);
        throttleDescOptions = levels(9);
        torsionForceOptions = list(R.string.low, R.string.middle, R.string.hight);
        trailingAccOptions = levels(9);
        demoOptions = list(R.string.hansetip1, R.string.hansetip2, R.string.hansetip3);
        operModeOptions = list(R.string.mode4, R.string.mode2);
        compensateOptions = list(R.string.sate0, R.string.sate1, R.string.sate2, R.string.sate3);
        forwardOptions = percents(25, 100, 25);
        reverseOptions = percents(25, 100, 25);
        reverseOptionsExtended = percents(0, 100, 10);
        dragBrakeOptions = percents(0, 100, 10);
        maxBrakeOptions = percents(50, 100, 10);
        neutralRangeOptions = list("3%", "6%", "9%", "12%");
        punchOptions = levels(9);
        punchOptionsExtended = levels(16);
        lipoOptions = list(R.string.auto, "2S", "3S", "4S", "5S", "6S");
        cutoffOptions = list(R.string.noprotect, "2.8V/Cell(" + getString(R.string.low) + ")",
                "3.0V/Cell(" + getString(R.string.middle) + ")", "3.2V/Cell(" + getString(R.string.hight) + ")");
        throttleDesOptions = levels(9);
        calibrationOptions = demoOptions;
    }
}
