/*
 * Checks how the app's Bluetooth link turns incoming bytes into packets and reports a lost link.
 * Each test connects a FOC EscStandIn from the main screen, then installs a recorder callback that
 * keeps every data packet and counts disconnects. The tests then drive the link and assert on what
 * the recorder collected and on the shared AppActivity state.
 */
package com.example.regulation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;

import com.example.regulation.Layout.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import standin.EscStandIn;
import unnamed.BleDevice;

public class BleLinkTest extends AppTestBase {
    private final List<byte[]> packets = new ArrayList<>();
    private int disconnects;
    /**
     * Only data packets and disconnects are recorded; found, connected and scan-stop events are
     * ignored.
     */
    private final AppActivity.BleCallback recorder = new AppActivity.BleCallback() {
        public void onDeviceFound(String name, String address, BluetoothDevice device, byte[] scanRecord) {
        }

        public void onConnected(BleDevice device) {
        }

        public void onDataReceived(byte[] data) {
            packets.add(data);
        }

        public void onScanStop() {
        }

        public void onDisconnected() {
            disconnects++;
        }
    };
    private EscStandIn esc;
    private MainActivity main;

    @Before
    public void connect() {
        esc = new EscStandIn("ESDM FOC 160A", "C4:7F:51:00:00:02", true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.connect(esc.device);
        idle(100);
        // The recorder is installed only after the connection has had 100 ms to settle, so the
        // packets counted in each test come from that test's own steps.
        main.setBleCallback(recorder);
    }

    @Test
    public void aLongFrameSentInPiecesArrivesWhole() {
        assertTrue(AppActivity.isFocDevice);
        main.openAdvancedSettings();
        idle(10);
        assertEquals(1, packets.size());
        // The expected length is 0x01EE + 6, or 500 bytes, in one packet, so the pieces must have
        // been joined before delivery.
        assertEquals(0x01EE + 6, packets.get(0).length);
        assertEquals(0x11, packets.get(0)[3]);
    }

    @Test
    public void joinedPacketsAreSplitAndStrayBytesDropped() {
        byte[] status = AppActivity.ePacket(AppActivity.E_HAND_SET, (byte) 2);
        byte[] ack = AppActivity.focFrame(new byte[]{0x10});
        byte[] joined = new byte[status.length + ack.length + 1];
        // A stray leading 0x7F, then a status packet, then an acknowledgement, all in one
        // notification; exactly those two packets must come out, byte for byte.
        joined[0] = 0x7F;
        System.arraycopy(status, 0, joined, 1, status.length);
        System.arraycopy(ack, 0, joined, 1 + status.length, ack.length);
        esc.notifyApp(joined);
        idle(10);
        assertEquals(2, packets.size());
        assertArrayEquals(status, packets.get(0));
        assertArrayEquals(ack, packets.get(1));
    }

    @Test
    public void aDroppedLinkReachesTheScreen() {
        esc.dropLink();
        idle(10);
        // A dropped link must call onDisconnected exactly once and clear the shared connected
        // device.
        assertEquals(1, disconnects);
        assertNull(AppActivity.connectedDevice);
    }
}
