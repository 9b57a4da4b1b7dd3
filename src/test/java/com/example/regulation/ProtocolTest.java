/*
 * Tests AppActivity's static protocol helpers with no device: FOC framing and its CRC check,
 * version comparison, and the parsing of run-state packets and FOC values into AppActivity's
 * static fields.
 */
package com.example.regulation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProtocolTest extends AppTestBase {
    @Test
    public void focFramesCarryTheXmodemCrcTheScreensCompare() {
        // The expected frames are compared byte for byte, CRC included.
        assertArrayEquals(new byte[]{0x02, 0x01, 0x0D, (byte) 0xD1, (byte) 0xAD, 0x03}, AppActivity.focFrame(new byte[]{0x0D}));
        assertArrayEquals(new byte[]{0x02, 0x01, 0x10, 0x12, 0x31, 0x03}, AppActivity.focFrame(new byte[]{0x10}));
        assertArrayEquals(new byte[]{0x02, 0x02, 0x02, 0x01, 0x76, 0x43, 0x03}, AppActivity.focFrame(new byte[]{0x02, 0x01}));
        // A payload of 0x01EE, 494 bytes, gives the long form: start byte 0x03, then the length in
        // two bytes, high byte first.
        byte[] longPayload = new byte[0x01EE];
        longPayload[0] = 0x11;
        byte[] frame = AppActivity.focFrame(longPayload);
        assertEquals(0x03, frame[0]);
        assertEquals(0x01, frame[1]);
        assertEquals((byte) 0xEE, frame[2]);
        assertArrayEquals(longPayload, AppActivity.focPayload(frame));
        // Flipping one payload bit leaves the CRC stale, so focPayload must reject the frame with
        // null.
        frame[10] ^= 1;
        assertNull(AppActivity.focPayload(frame));
    }

    @Test
    public void versionsCompareByTheirNumbers() {
        // Parts compare as numbers, so 10 beats 9; a missing part equals zero, and an empty
        // version sorts below 2.6.
        assertTrue(AppActivity.VersionUtil.compare("4.10", "4.9") > 0);
        assertTrue(AppActivity.VersionUtil.compare("4.6", "4.6.0") == 0);
        assertTrue(AppActivity.VersionUtil.compare("", "2.6") < 0);
        assertEquals("4.9", AppActivity.versionOf("ESDM_V4.9.bin"));
        // 4.7 and 4.9 differ by 2 in the last part, and an update is needed at 4.7 but not at 4.9.
        assertEquals(2, AppActivity.versionDistance("ESDM FOC 160A V4.7", "ESDM_V4.9.bin"));
        assertTrue(AppActivity.needsUpdate("ESDM FOC 160A V4.7", "ESDM_V4.9.bin"));
        assertTrue(!AppActivity.needsUpdate("ESDM FOC 160A V4.9", "ESDM_V4.9.bin"));
    }

    @Test
    public void runStateAndFocValuesAreReadAtTheirOffsets() {
        // erpmRatio is static and is set before parsing; with 4, an erpm of 10000 is expected as
        // 5000 motor rpm.
        AppActivity.erpmRatio = 4;
        AppActivity a = new AppActivity();
        // After the first four bytes come flags 0x05, state 2, throttle -20, voltage 0x004A, which
        // is 74 tenths, two temperatures, erpm 0x002710 = 10000 in three bytes low first, and one
        // last byte, the order in which EscStandIn.runStatePacket writes them.
        a.parseRunState(new byte[]{0x45, 15, 0x14, 0, 0x05, 2, (byte) -20, 0x4A, 0x00, 41, 37, 0x10, 0x27, 0x00, 7});
        assertEquals(2, AppActivity.runState);
        assertEquals(-20, AppActivity.throttle);
        assertEquals(7.4f, AppActivity.voltage, 0.001f);
        assertEquals(10000, AppActivity.erpm);
        assertEquals(5000, AppActivity.motorRpm);
        assertTrue(AppActivity.motorOverTemp && AppActivity.sensorConnected);
        byte[] values = new byte[60];
        values[56] = (byte) 160;
        // Fields are big-endian and sit three bytes later than EscStandIn.values() writes them;
        // temperature and voltage are in tenths (0x012C = 300, 0x0094 = 148), and duty is in
        // thousandths (0xFE0C = -500), shown as throttle -50 with run state 1.
        values[3] = 0x01; values[4] = 0x2C;            // MOS 30.0 °C
        values[23] = (byte) 0xFE; values[24] = 0x0C;   // duty -0.500
        values[27] = 0x4E; values[28] = 0x20;          // eRPM 20000
        values[29] = 0x00; values[30] = (byte) 0x94;   // 14.8 V
        a.parseFocData(values);
        assertEquals(30f, AppActivity.mosTemp, 0.001f);
        assertEquals(-50, AppActivity.throttle);
        assertEquals(1, AppActivity.runState);
        assertEquals(20000, AppActivity.erpm);
        assertEquals(14.8f, AppActivity.voltage, 0.001f);
        assertEquals(160, AppActivity.currentRating);
    }
}
